/*
 * Robolectric tests of SDK start-up: the first-run privacy dialog with its permission list, and
 * remembered consent on a later run. They also cover init failure when the server ties the game to
 * another package, declining privacy until the app exits, and loading a newer privacy page
 * downloaded from the server. Each test starts the example game, works the dialogs and waits for
 * the initCommplete callback the game records.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pritatix.example.ExampleGameActivity;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PrivacyPermissionAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

public class InitTest extends SdkTestBase {
    @Test
    public void firstRunShowsPrivacyDialogThenInitCompletes() throws Exception {
        // Saving true for LOCATION before start lets the test check that the optional entry
        // restores it.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "LOCATION", true);
        final ExampleGameActivity game = startGame();
        Dialog privacy = latestDialog();
        assertTrue(privacy.isShowing());
        assertTrue(shadowOf((WebView) view(privacy, "webview")).getLastLoadedUrl().endsWith("html/protocolTips.html"));

        RecyclerView list = view(privacy, "rl_per");
        PrivacyPermissionAdapter adapter = (PrivacyPermissionAdapter) list.getAdapter();
        assertEquals(3, adapter.getData().size());
        assertEquals("LOCATION", adapter.getData().get(2).getKey());
        assertTrue(adapter.getData().get(0).isMust() && adapter.getData().get(0).isChoose());
        assertTrue(adapter.getData().get(1).isMust() && adapter.getData().get(1).isChoose());
        assertFalse(adapter.getData().get(2).isMust());
        assertTrue("LOCATION restores its saved choice", adapter.getData().get(2).isChoose());

        // The list is measured and laid out at 1000 by 1000 so the RecyclerView creates its row
        // views; before layout, getChildAt(0) has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        Button agree = view(privacy, "lt_btn_positive");
        View storage = list.getChildAt(0).findViewById(ResUtil.getId(game, "rl_layout"));
        // Unticking the first, required entry must disable agree, and ticking it again must enable
        // it.
        storage.performClick();
        assertFalse("a must entry unticked disables agree", agree.isEnabled());
        storage.performClick();
        assertTrue(agree.isEnabled());

        // Agreeing and granting permissions lets init finish with the flag set, the consent stored
        // and the dialog closed.
        agreePrivacyAndGrant(game);
        waitFor(() -> game.callbacks.contains("initCommplete true"));
        assertTrue(PritatixSDK.getInitFlag());
        assertTrue(SdkConfigManager.getInstanse().isPrivacyPolicyExist(game));
        assertFalse(privacy.isShowing());
    }

    @Test
    public void secondRunRemembersConsent() throws Exception {
        final ExampleGameActivity first = startGame();
        agreePrivacyAndGrant(first);
        waitFor(() -> first.callbacks.contains("initCommplete true"));
        controller.destroy();

        newProcess();
        // Dialogs from the first run are cleared, so a null latestDialog means the second run
        // showed none.
        ShadowDialog.reset();
        final ExampleGameActivity second = startGame();
        waitFor(() -> second.callbacks.contains("initCommplete true"));
        assertNull("no privacy dialog on the second run", latestDialog());
    }

    @Test
    public void abnormalPackageFailsInitWithBlockingDialog() throws Exception {
        // The server ties game demo to a different package, so init must fail with a blocking,
        // non-cancelable dialog.
        server.registerPackage("demo", "com.other.game");
        final ExampleGameActivity game = startGame();
        agreePrivacyAndGrant(game);
        waitFor(() -> game.callbacks.contains("initCommplete false"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(ResUtil.getResId(game, "string", "lt_package_abnormal_msg")),
                shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Passes as long as the flag and the finish marker are not both set.
        assertFalse(PritatixSDK.getInitFlag() && PritatixSDK.mInitFinnish);
    }

    @Test
    public void decliningPrivacyAsksAgainThenEndsTheApp() throws Exception {
        ExampleGameActivity game = startGame();
        Dialog privacy = latestDialog();
        // The first refusal asks again, and the positive button keeps the privacy dialog open.
        view(privacy, "lt_btn_negative").performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResUtil.getString(game, "lt_cancel_privacy_policy_msg"), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue("staying keeps the privacy dialog", privacy.isShowing());

        view(privacy, "lt_btn_negative").performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        SecurityManager previous = System.getSecurityManager();
        // System.exit is turned into a SecurityException carrying the status so the test can read
        // it, while other permission checks are allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        String exit = null;
        try {
            again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(previous);
        }
        // exit stays null if no exit happened, so this also fails when the app does not exit.
        assertEquals("exit 0", exit);
        assertTrue(game.isFinishing());
    }

    @Test
    public void newerPrivacyPageFromServerIsUsedNextTime() throws Exception {
        // The server offers a newer protocolTips page, which is saved under files/html after
        // agreeing.
        server.publishProtocolPage("<html><body>v2</body></html>");
        final ExampleGameActivity game = startGame();
        agreePrivacyAndGrant(game);
        final File page = new File(game.getFileStreamPath("html"), "protocolTips.html");
        waitFor(() -> page.exists());
        assertEquals("<html><body>v2</body></html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));

        controller.destroy();
        newProcess();
        // Clearing this preference file makes the privacy dialog appear again, and it must now
        // load the downloaded copy through a file URL rather than the page from assets.
        game.getSharedPreferences("policy_exist_file_23", 0).edit().clear().commit();
        startGame();
        WebView web = view(latestDialog(), "webview");
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
    }
}
