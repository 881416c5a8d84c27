/*
 * Stand-in for the publisher's SDK: told when the player leaves the game.
 */
package com.mar.sdk.platform;

public interface MARExitListener {
    void onGameExit();
}
