package com.pritatix.example;

import android.app.Dialog;
import android.widget.EditText;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkTestBase;

import org.junit.Test;

/**
 * Plays the example game on Robolectric against the stand-in server: start and init (agreeing to
 * the privacy dialog), log in with an account through the login page, then quit. Every callback
 * the game gets is printed.
 */
public class ExampleGame extends SdkTestBase {

    @Test
    public void play() throws Exception {
        server.addAccount("player1", "secret1");
        final ExampleGameActivity game = startGame();
        agreePrivacyAndGrant(game);
        waitFor(() -> game.callbacks.contains("initCommplete true"));

        PritatixSDK.getInstance().login(game);
        idle();
        view(latestDialog(), "registered_login").performClick();
        idle();
        Dialog login = latestDialog();
        ((EditText) view(login, "username")).setText("player1");
        ((EditText) view(login, "password")).setText("secret1");
        view(login, "login_submit_text").performClick();
        waitFor(() -> latestDialog() != login && view(latestDialog(), "lt_policy_btn_agree") != null);
        view(latestDialog(), "lt_policy_btn_agree").performClick();
        waitFor(() -> game.callbacks.stream().anyMatch(c -> c.startsWith("loginCallBack")));

        PritatixSDK.getInstance().quit(game);
        waitFor(() -> game.callbacks.stream().anyMatch(c -> c.startsWith("quitCallBack")));
        for (String callback : game.callbacks) {
            System.out.println("[ExampleGame] " + callback);
        }
    }
}
