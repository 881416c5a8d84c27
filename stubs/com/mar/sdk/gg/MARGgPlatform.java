/*
 * Stand-in for the publisher's ads: there is no ad network. Ads are ready once MggControl has its
 * control info; an interstitial reports its end (101) and a video its result (100: "1" shown, "0" not)
 * to the listener that MARPlatform.init was given; the rest keeps what is shown and logs it.
 */
package com.mar.sdk.gg;

import android.util.Log;

import com.mar.sdk.gg.control.MggControl;
import com.mar.sdk.platform.MARPlatform;

import java.util.HashMap;
import java.util.Map;

public class MARGgPlatform {
    private static final String TAG = "MARSDK-Gg";
    private static final MARGgPlatform instance = new MARGgPlatform();
    private final Map<String, String> shown = new HashMap<String, String>();

    public static MARGgPlatform getInstance() {
        return instance;
    }

    public boolean getIntersFlag() {
        return MggControl.getInstance().isReady();
    }

    public boolean getVideoFlag() {
        return MggControl.getInstance().isReady();
    }

    public boolean getFloatIconFlag() {
        return MggControl.getInstance().isReady();
    }

    public boolean getBigNativeFlag() {
        return MggControl.getInstance().isReady();
    }

    public void showInters() {
        MARPlatform.getInstance().getInitListener().onResult(101, "inters closed");
    }

    public void showVideo() {
        MARPlatform.getInstance().getInitListener().onResult(100, getVideoFlag() ? "1" : "0");
    }

    public void showBanner(int position) {
        show("banner", String.valueOf(position));
    }

    public void hideBanner() {
        hide("banner");
    }

    public void showFloatIcon(double x, double y) {
        show("floatIcon", x + "," + y);
    }

    public void hideFloatIcon() {
        hide("floatIcon");
    }

    public void showBigNative() {
        show("bigNative", "");
    }

    public void hideBigNative() {
        hide("bigNative");
    }

    public void setUserProperty(String user) {
        Log.d(TAG, "setUserProperty: " + user);
    }

    private void show(String kind, String where) {
        shown.put(kind, where);
        Log.d(TAG, "shown: " + shown);
    }

    private void hide(String kind) {
        shown.remove(kind);
        Log.d(TAG, "shown: " + shown);
    }
}
