/*
 * Offers SimpleCallback, a Picasso Callback whose success and error handlers do nothing, for image
 * loads that need no follow-up.
 */
package com.velvalio.utils;

import com.squareup.picasso.Callback;

public class ENKImageUtil {


    public static class SimpleCallback implements Callback {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(Exception e) {

        }

    }
}
