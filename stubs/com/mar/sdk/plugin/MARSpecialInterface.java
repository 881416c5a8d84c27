/*
 * Stand-in for the publisher's special interface: there is no "more games" page here.
 */
package com.mar.sdk.plugin;

import android.util.Log;

public class MARSpecialInterface {
    private static final MARSpecialInterface instance = new MARSpecialInterface();

    public static MARSpecialInterface getInstance() {
        return instance;
    }

    public void gotoMoreGame() {
        Log.d("MARSDK-Special", "gotoMoreGame");
    }
}
