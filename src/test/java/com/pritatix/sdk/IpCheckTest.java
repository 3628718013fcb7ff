/*
 * Checks that SocketHooker is set up at SDK init only when the server's plug config for ipCheck
 * sets isNeed, and that its onConnect answers depend on the country the server reports for each
 * address. hookActivity reads SocketHooker's static mActivity by reflection as the sign that the
 * hook's Run was reached. newProcess clears that static state between phases, so a second start
 * behaves like a new process. The last phase restarts and checks that earlier answers are reused
 * without new server requests.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pritatix.example.ExampleGameActivity;
import com.pritatix.lthook.SocketHooker;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The IP check: the server's ipCheck.isNeed sets up SocketHooker at init (the device library is
 * not here, so its load and Run fail, are logged, and init still completes), and onConnect asks https://login.sdk.example (the stand-in server,
 * through the test JVM's hosts file and trust store) once per address.
 */
public class IpCheckTest extends SdkTestBase {

    /**
     * mActivity stays null until the hook runs with a context, and SdkTestBase resets it between
     * tests, so null here means no hook was set up.
     */
    private static Object hookActivity() throws Exception {
        Field field = SocketHooker.class.getDeclaredField("mActivity");
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void initSetsUpTheHookOnlyWhenTheServerAsks() throws Exception {
        assertNull(hookActivity());
        startInitializedGame();
        // The first start has no isNeed in the plug config, so init completes without touching
        // SocketHooker.
        assertNull("isNeed not set: no hook", hookActivity());
        controller.destroy();

        // Clears the SDK statics so the next start runs init again and reads the new ipCheck
        // config.
        newProcess();
        server.setPlugConfig("ipCheck", "isNeed", "1");
        ExampleGameActivity game = startGame();
        waitFor(() -> game.callbacks.contains("initCommplete true"));
        assertSame("Run was reached with the game as context", game, hookActivity());
    }

    @Test
    public void channel31SkipsTheHook() throws Exception {
        // With channelType 310002 the hook stays unset even though the server asks for it.
        setProperty("channelType", "310002");
        server.setPlugConfig("ipCheck", "isNeed", "1");
        ExampleGameActivity game = startGame();
        waitFor(() -> game.callbacks.contains("initCommplete true"));
        assertNull(hookActivity());
    }

    @Test
    public void onConnectAllowsCnAndUnknownRefusesOthersAskingOncePerAddress() throws Exception {
        server.setPlugConfig("ipCheck", "isNeed", "1");
        server.setIpCountry("198.51.100.7", "US");
        server.setIpCountry("198.51.100.8", "CN");
        ExampleGameActivity game = startInitializedGame();

        // The mapped IPv6 form and the plain form of the US address are both refused, yet the
        // count below is 1, so both forms share one lookup.
        assertFalse(SocketHooker.onConnect("::ffff:198.51.100.7", "1"));
        assertFalse(SocketHooker.onConnect("198.51.100.7", "1"));
        assertTrue(SocketHooker.onConnect("198.51.100.8", "1"));
        // This address has no country on the server and is allowed; the repeat call is answered
        // without a second request.
        assertTrue(SocketHooker.onConnect("192.0.2.1", "1"));
        assertTrue(SocketHooker.onConnect("192.0.2.1", "1"));
        // Allowed with no request at all, as the assertion message below states.
        assertTrue(SocketHooker.onConnect("203.0.113.46", "1"));
        assertEquals(1, server.ipRequestCount("198.51.100.7"));
        assertEquals(1, server.ipRequestCount("198.51.100.8"));
        assertEquals(1, server.ipRequestCount("192.0.2.1"));
        assertEquals("the server's own address is never asked", 0, server.ipRequestCount("203.0.113.46"));
        // The file holds only the refused address as an "address=country" line; the allowed
        // addresses are not written to it.
        File record = new File(game.getFilesDir(), "ipCheck.txt");
        assertEquals("198.51.100.7=US\n", new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));

        // the answers are kept in SQLite: a new process asks no more
        controller.destroy();
        newProcess();
        ExampleGameActivity again = startGame();
        waitFor(() -> again.callbacks.contains("initCommplete true"));
        // Same answers as before the restart, and the request counts below stay at 1.
        assertFalse(SocketHooker.onConnect("198.51.100.7", "1"));
        assertTrue(SocketHooker.onConnect("198.51.100.8", "1"));
        assertEquals(1, server.ipRequestCount("198.51.100.7"));
        assertEquals(1, server.ipRequestCount("198.51.100.8"));
    }
}
