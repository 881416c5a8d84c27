/*
 * Stand-in for the publisher's ad control: there is no ad server, so every kind of ad is ready
 * once the control info has been asked for.
 */
package com.mar.sdk.gg.control;

public class MggControl {
    private static final MggControl instance = new MggControl();
    private boolean requested;

    public static MggControl getInstance() {
        return instance;
    }

    public void reqAdControlInfo() {
        requested = true;
    }

    public boolean isReady() {
        return requested;
    }
}
