/*
 * Source-retained IntDef that lets lint restrict annotated ints to EXTERNAL (0) or INTERNAL (1);
 * it has no runtime effect.
 */
package com.velvalio.interfaces;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ENKReminderMode.EXTERNAL, ENKReminderMode.INTERNAL})
@Retention(RetentionPolicy.SOURCE)
public @interface ENKReminderMode {
    int EXTERNAL = 0;
    int INTERNAL = 1;
}
