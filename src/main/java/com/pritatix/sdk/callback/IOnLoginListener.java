/*
 * Listener for login and logout events, each given one string.
 */
package com.pritatix.sdk.callback;

public interface IOnLoginListener {
    void onLogin(String str);

    void onLogout(String str);
}
