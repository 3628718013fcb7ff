package com.pritatix.example;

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
        final ExampleGameActivity game = startInitializedGame();
        loginThroughPages(game, "player1", "secret1");
        waitFor(() -> game.callbacks.stream().anyMatch(c -> c.startsWith("loginCallBack")));

        PritatixSDK.getInstance().quit(game);
        waitFor(() -> game.callbacks.stream().anyMatch(c -> c.startsWith("quitCallBack")));
        for (String callback : game.callbacks) {
            System.out.println("[ExampleGame] " + callback);
        }
    }
}
