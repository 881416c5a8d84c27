/*
 * Stand-in for the publisher's SDK: the app's listener for init, sign-in, billing and ad results.
 */
package com.mar.sdk.platform;

import com.mar.sdk.verify.UToken;

public interface MARInitListener {
    void onInitResult(int resultCode, String msg);

    void onLoginResult(int resultCode, UToken token);

    void onPayResult(int resultCode, String msg);

    void onSwitchAccount(UToken token);

    void onLogout();

    void onRedeemResult(String msg);

    void onResult(int resultCode, String msg);
}
