/*
 * Declares only a private log tag and no behavior.
 */
package com.zalretra.deadlychambers;

public class LicensingManager {

    private static final String TAG = "LicensingManager";
}
