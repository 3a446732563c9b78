/*
 * Models a JSON error reply from the server; the constructor looks up its optional error field.
 */
package com.velvalio.networking;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse {

    public ErrorResponse (JSONObject response) throws JSONException {
        response.opt("error");
    }

}
