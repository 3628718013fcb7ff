/*
 * Robolectric tests that drive the account flow of PritatixSDK against a test server whose
 * accounts and replies each test sets up. They cover login input checks, failed and successful
 * logins, auto login from a saved user, guest play, the privacy agreement after login, the
 * saved-name popup, logout, switch, quit, the web account pages and loginNotify. Each test starts
 * the example game activity, calls the SDK and pumps the main looper with idle or waitFor. It then
 * checks the callback strings the game records, the dialogs, toasts and server request counts.
 * Several tests start a new process to check what survives a restart.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritatix.example.ExampleGameActivity;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.channel.pritatix.object.AccountObject;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AccountTest extends SdkTestBase {

    private static String str(ExampleGameActivity game, String name) {
        return ResUtil.getString(game, name);
    }

    /**
     * Callback records are a name, a space, then JSON: loginCallBack {"userName":"player1"} parses
     * as the object after the first space; with no space, indexOf gives -1 and the whole string is
     * parsed.
     */
    private static JSONObject lastJson(ExampleGameActivity game) throws Exception {
        String last = lastCallback(game);
        return new JSONObject(last.substring(last.indexOf(' ') + 1));
    }

    @Test
    public void loginPageChecksInputAndLogsIn() throws Exception {
        server.addAccount("player1", "secret1");
        final ExampleGameActivity game = startInitializedGame();
        PritatixSDK.getInstance().login(game);
        idle();
        assertNotNull("guest login on: home has the visitor button", dialogWith("visitor"));
        click("registered_login");
        Dialog login = dialogWith("login_submit_text");
        // Submitting with empty fields must only toast, first for the user name and then for the
        // password, and no login request may reach the server before both are filled.
        view(login, "login_submit_text").performClick();
        assertEquals(str(game, "lt_input_username_msg"), ShadowToast.getTextOfLatestToast());
        ((EditText) view(login, "username")).setText("player1");
        view(login, "login_submit_text").performClick();
        assertEquals(str(game, "lt_input_password_msg"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/sdk/login"));

        // A wrong password yields status 1001, and the toast shows the memo from the same
        // callback.
        submitLogin("player1", "wrong");
        JSONObject fail = lastJson(game);
        assertEquals("1001", fail.getString("status"));
        assertEquals(fail.getString("memo"), ShadowToast.getTextOfLatestToast());

        submitLogin("player1", "secret1");
        // The login result reaches the game only after the policy dialog shown after login is
        // agreed to.
        click("lt_policy_btn_agree");
        JSONObject ok = lastJson(game);
        assertEquals("0", ok.getString("statusCode"));
        assertEquals("player1", ok.getString("userName"));
        assertEquals("100001", ok.getString("channelNo"));
        assertEquals("demo", ok.getString("game"));
        assertFalse(ok.getString("userId").isEmpty() || ok.getString("token").isEmpty());
        TextView welcome = view(dialogWith("lt_welcome_text"), "lt_welcome_text");
        assertTrue(welcome.getText().toString().contains("player1"));
        assertEquals("player1", DbUtil.defaultDB().getSavedAccount(game).get(0).getUsername());
        // The stored preference must not hold the plain name, yet UserManager still reads player1
        // back as the auto-login user.
        String saved = PreferencesUtil.getPreferences(game, "jys", "AUTO_USER");
        assertFalse(saved.contains("player1"));
        assertEquals("player1", UserManager.getInstance().getAutoLoginUser(game).getUsername());
    }

    @Test
    public void savedUserLogsInAutomaticallyUnlessTokenIsRefused() throws Exception {
        server.addAccount("player1", "secret1");
        ExampleGameActivity game = startInitializedGame();
        loginThroughPages(game, "player1", "secret1");
        controller.destroy();

        // A new process with the same saved data: login should check the token once and answer
        // without showing the home page.
        newProcess();
        final ExampleGameActivity second = startGame();
        waitFor(() -> second.callbacks.contains("initCommplete true"));
        PritatixSDK.getInstance().login(second);
        waitFor(() -> lastCallback(second).startsWith("loginCallBack"));
        assertEquals("player1", lastJson(second).getString("userName"));
        assertEquals(1, server.requestCount("/sdk/check_login"));
        assertNull("no home page", dialogWith("registered_login"));

        // Once the server refuses the token, the callback carries status 1003, the home page comes
        // back and the memo is toasted.
        server.revokeToken("player1");
        newProcess();
        final ExampleGameActivity third = startGame();
        waitFor(() -> third.callbacks.contains("initCommplete true"));
        PritatixSDK.getInstance().login(third);
        waitFor(() -> lastCallback(third).startsWith("loginCallBack"));
        assertEquals("1003", lastJson(third).getString("status"));
        assertNotNull("falls back to the home page", dialogWith("registered_login"));
        assertEquals(lastJson(third).getString("memo"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestPlayRegistersOnceAndReminds() throws Exception {
        // Text set on the server must win over the local resource for the reminder message.
        server.setResValue("lt_fast_login_toast_msg1", "server text first");
        final ExampleGameActivity game = startInitializedGame();
        PritatixSDK.getInstance().login(game);
        idle();
        click("visitor");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(game, "lt_fast_login_title"), shadowOf(remind).getTitle().toString());
        assertEquals("server text first", shadowOf(remind).getMessage().toString());
        // The negative button carries on with guest play here, leading to the policy dialog.
        remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        click("lt_policy_btn_agree");
        JSONObject guest = lastJson(game);
        assertEquals("1", guest.getString("isGuest"));
        String name = guest.getString("userName");
        // The guest data file must be written both to internal storage and to a pritatix folder on
        // external storage.
        assertTrue(new File(game.getFilesDir(), ".jys.data").exists());
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "pritatix"), ".jys.data").exists());

        newProcess();
        setProperty("visitorRemind", "1");
        final ExampleGameActivity second = startGame();
        waitFor(() -> second.callbacks.contains("initCommplete true"));
        // Clearing old alert dialogs makes the null check below reflect only the second run.
        ShadowAlertDialog.reset();
        PritatixSDK.getInstance().fastRegister(second);
        waitFor(() -> lastCallback(second).startsWith("loginCallBack"));
        assertEquals(name, lastJson(second).getString("userName"));
        // The same guest name comes back and the register count stays at one, so the second run
        // did not register again.
        assertEquals(1, server.requestCount("/sdk/guest_register"));
        assertNull("visitorRemind 1 skips the reminder", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void protocolDialogIsAskedOnceAndReportsGoOnce() throws Exception {
        server.addAccount("player1", "secret1");
        final ExampleGameActivity game = startInitializedGame();
        loginThroughPages(game, "player1", "secret1");
        // The first login sends two privacy reports; the test waits for both before logging in
        // again.
        waitFor(() -> server.getPrivacyReports().size() == 2);
        PritatixSDK.getInstance().logout(game);
        loginThroughPages(game, "player1", "secret1");
        assertTrue(lastCallback(game).contains("\"statusCode\":\"0\""));
        // The pause and idle give any late report time to arrive before the count is checked.
        Thread.sleep(200);
        idle();
        assertEquals("reports go to the server once", 2, server.getPrivacyReports().size());
        assertNull("agreement is remembered", dialogWith("lt_policy_btn_agree"));
    }

    @Test
    public void refusingTheProtocolReportsAndEndsTheApp() throws Exception {
        server.addAccount("player1", "secret1");
        final ExampleGameActivity game = startInitializedGame();
        PritatixSDK.getInstance().login(game);
        idle();
        click("registered_login");
        submitLogin("player1", "secret1");
        // Refusing must send a report with agree "2" and finish the activity; the exit that
        // follows is caught below.
        view(dialogWith("lt_policy_btn_refuse"), "lt_policy_btn_refuse").performClick();
        SecurityManager previous = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException, and its empty checkPermission
        // lets every other check pass, including restoring the previous manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // The condition never holds, so this only ends as expected when pending work calls
            // System.exit and the exception escapes.
            waitFor(() -> false);
        } catch (SecurityException expected) {
            // the process ends from the report callback
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("2", server.getPrivacyReports().get(0).get("agree"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void adultTwoOnChannel110001GetsRealNameReminderFirst() throws Exception {
        server.addAccount("kid", "secret1");
        // With these adult values and channel type 110001, a real-name reminder must appear before
        // any login callback.
        server.setAdult("kid", "2", "0");
        setProperty("channelType", "110001");
        final ExampleGameActivity game = startInitializedGame();
        loginThroughPages(game, "kid", "secret1");
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(game, "lt_realname_auth_toast_msg1"), shadowOf(remind).getMessage().toString());
        assertFalse(lastCallback(game).startsWith("loginCallBack"));
        // Dismissing the reminder with the negative button lets the login finish after the policy
        // agreement.
        remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        click("lt_policy_btn_agree");
        assertEquals("kid", lastJson(game).getString("userName"));
    }

    @Test
    public void historyPopupFillsAndDeletesSavedNames() throws Exception {
        server.addAccount("player1", "secret1");
        server.addAccount("player2", "secret2");
        final ExampleGameActivity game = startInitializedGame();
        loginThroughPages(game, "player1", "secret1");
        PritatixSDK.getInstance().logout(game);
        loginThroughPages(game, "player2", "secret2");
        PritatixSDK.getInstance().switchAccount(game);
        idle();
        click("registered_login");
        Dialog login = dialogWith("push");
        view(login, "push").performClick();
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(ResUtil.getId(game, "listView1"));
        // Two logins leave two saved names, and the later one, player2, is listed first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player2", list.getAdapter().getItem(0));
        // Picking the second row copies player1 into the user name field.
        list.performItemClick(null, 1, 1);
        assertEquals("player1", ((EditText) view(login, "username")).getText().toString());
        // A freshly built row for position 0; its last child is the delete control, whose click
        // asks for confirmation before player2 is removed from the database.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        row.getChildAt(row.getChildCount() - 1).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DbUtil.defaultDB().queryByUsername(game, "player2"));
        assertNotNull(DbUtil.defaultDB().queryByUsername(game, "player1"));
    }

    @Test
    public void logoutSwitchAndQuitAnswerTheGame() throws Exception {
        server.addAccount("player1", "secret1");
        final ExampleGameActivity game = startInitializedGame();
        loginThroughPages(game, "player1", "secret1");
        // Logout reports a success memo and clears both the current login and the auto-login user.
        PritatixSDK.getInstance().logout(game);
        idle();
        assertTrue(lastCallback(game).startsWith("loginOutCallBack"));
        assertEquals(str(game, "lt_logout_success_msg"), lastJson(game).getString("memo"));
        assertFalse(UserManager.getInstance().isUserLogin());
        assertNull(UserManager.getInstance().getAutoLoginUser(game));

        // Switching account also reports a logout and then shows the home page.
        PritatixSDK.getInstance().switchAccount(game);
        idle();
        assertTrue(lastCallback(game).startsWith("loginOutCallBack"));
        assertNotNull(dialogWith("registered_login"));

        PritatixSDK.getInstance().quit(game);
        idle();
        assertTrue(lastCallback(game).startsWith("quitCallBack"));
    }

    @Test
    public void switchAccountKeepsTheGameForFog() throws Exception {
        setProperty("game", "fog");
        final ExampleGameActivity game = startInitializedGame();
        // With game set to fog, the switch still reports a logout but no home page opens.
        PritatixSDK.getInstance().switchAccount(game);
        idle();
        assertTrue(lastCallback(game).startsWith("loginOutCallBack"));
        assertNull(dialogWith("registered_login"));
    }

    @Test
    public void accountPagesOpenWithTheUserAndJsObject() throws Exception {
        server.addAccount("player1", "secret1");
        final ExampleGameActivity game = startInitializedGame();
        // Before any login, the account center reports a logout and opens the home page instead.
        PritatixSDK.getInstance().accountCenter(game);
        idle();
        assertTrue("not logged in: logout and home page", lastCallback(game).startsWith("loginOutCallBack"));
        assertNotNull(dialogWith("registered_login"));

        loginThroughPages(game, "player1", "secret1");
        String[][] pages = {{"accountCenter", "account_center.html"}, {"register", "register.html"},
                {"findPwd", "find_password.html"}, {"protocol", "protocol.html"}};
        for (String[] page : pages) {
            // Cleared each round so getNextStartedActivity returns only the intent from this call.
            shadowOf(game).clearNextStartedActivities();
            // Each page method is looked up by name with an IPritaTixCallback parameter and called
            // with the game activity.
            PritatixSDK.getInstance().getClass().getMethod(page[0], com.pritatix.sdk.callback.IPritaTixCallback.class)
                    .invoke(PritatixSDK.getInstance(), game);
            Intent intent = shadowOf(game).getNextStartedActivity();
            // Each page opens SdkActivity with its URL under /mobile/sdk/, the AccountObject class
            // name and the logged-in user's JSON.
            assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18765/mobile/sdk/" + page[1], intent.getStringExtra("url"));
            assertEquals(AccountObject.class.getName(), intent.getStringExtra("objectName"));
            assertEquals("player1", new JSONObject(intent.getStringExtra("userInfo")).getString("username"));
        }
    }

    @Test
    public void loginNotifyLogsInOrReportsBadData() throws Exception {
        final ExampleGameActivity game = startInitializedGame();
        PritatixSDK.getInstance().login(game);
        // Text that is not JSON gives status -3 with the data-format memo.
        PritatixSDK.getInstance().loginNotify("{not json");
        idle();
        JSONObject fail = lastJson(game);
        assertEquals("-3", fail.getString("status"));
        assertEquals(str(game, "lt_data_format_msg"), fail.getString("memo"));

        // A well-formed notice logs that user in once the policy dialog is agreed to.
        PritatixSDK.getInstance().loginNotify("{\"username\":\"notified\",\"sid\":\"77\",\"token\":\"t\",\"status\":\"1\"}");
        idle();
        click("lt_policy_btn_agree");
        assertEquals("notified", lastJson(game).getString("userName"));
        assertTrue(UserManager.getInstance().isUserLogin());
    }

    @Test
    public void instanceInitFlagAndDestroy() throws Exception {
        startInitializedGame();
        assertTrue(PritatixSDK.getInitFlag());
        // The instance named pritatix is the default one, and no service exists under the name
        // channel.
        assertEquals(PritatixSDK.getInstance(), PritatixSDK.getInstance("pritatix"));
        assertNull("no channel service ships", PritatixSDK.getInstance("channel"));
        // destroy clears the default instance and the init flag but leaves the named service
        // cached.
        PritatixSDK.destroy();
        assertNull(PritatixSDK.getInstance());
        assertFalse(PritatixSDK.getInitFlag());
        assertNotNull("the service stays cached", PritatixSDK.getInstance("pritatix"));
    }
}
