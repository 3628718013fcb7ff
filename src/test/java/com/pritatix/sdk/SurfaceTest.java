/*
 * Exercises SDK entry points beyond login and pay, each through the example game: the
 * AccountObject that the account centre's WebView exposes as "jsObject", activate, the
 * customer-service and analytics plugs, RealNameAuthorityDialog validation, PreCheck.isIdCard and
 * the HotFix version shown after ten taps. openAccountPage builds the SdkActivity from the intent
 * the SDK starts and keeps it in page. js runs a call on a separate thread named JavaBridge, then
 * drains the main looper, so UI work posted by the object is done before the assertions.
 * restartWithPlugs destroys the running game, clears statics and sets the plugs property for a
 * fresh init. PatchedApplication places patch files before the SDK's Application attaches.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.pritatix.example.ExampleGameActivity;
import com.pritatix.hotfix.HotFix;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.channel.pritatix.object.AccountObject;
import com.pritatix.sdk.plug.KochavaPlug;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.RealNameAuthorityDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The rest of the SDK's surface, each through its own joins: the account pages' JS object, account
 * activation, the customer-service and analytics plugs, the real-name dialog and the hot-fix version.
 */
public class SurfaceTest extends SdkTestBase {
    /**
     * The latest page built by openAccountPage; each call overwrites it, so tests copy it before
     * opening another page.
     */
    private SdkActivity page;

    /** Opens the account centre as the game does and builds the started SdkActivity; returns its JS object. */
    private AccountObject openAccountPage(ExampleGameActivity game) {
        PritatixSDK.getInstance().accountCenter(game);
        // The SDK only records the start; the activity is built from this intent below.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue(intent.getStringExtra("url").endsWith("/mobile/sdk/account_center.html"));
        // setup runs the page's lifecycle, so its WebView and JS object exist before they are
        // read.
        page = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        // The WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return (AccountObject) shadowOf(web).getJavascriptInterface("jsObject");
    }

    /** Calls the page's object as the WebView does: on a JavaBridge thread of its own. */
    private static <T> T js(Callable<T> call) throws Exception {
        // get waits at most ten seconds, and any exception from the call is rethrown wrapped in an
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        T result = task.get(10, TimeUnit.SECONDS);
        // Runs what the call posted to the main thread before the result is checked.
        idle();
        return result;
    }

    /**
     * Wraps a Runnable as a Callable that returns null, so void methods use the same thread and
     * idle handling.
     */
    private static void js(Runnable call) throws Exception {
        js(() -> {
            call.run();
            return null;
        });
    }

    private static Dialog openLoginPage(ExampleGameActivity game) {
        PritatixSDK.getInstance().login(game);
        idle();
        click("registered_login");
        // The login page is the dialog that has the image_person view.
        return dialogWith("image_person");
    }

    private ExampleGameActivity restartWithPlugs(String plugs) throws Exception {
        // controller is null when no game has started yet in this test.
        if (controller != null) {
            controller.destroy();
        }
        // setProperty clears the statics only on its first call in a test, so a second restart
        // depends on this explicit clear.
        newProcess();
        setProperty("plugs", plugs);
        ExampleGameActivity game = startGame();
        waitFor(() -> game.callbacks.contains("initCommplete true"));
        return game;
    }

    @Test
    public void accountPageObject() throws Exception {
        server.addAccount("amy", "pw1");
        server.addAccount("bob", "pw2");
        server.setPhone("amy", "13800000000");
        ExampleGameActivity game = startInitializedGame();
        loginThroughPages(game, "amy", "pw1");
        AccountObject account = openAccountPage(game);
        SdkActivity first = page;

        // The signature for this name and time is fixed, so any change to getAccountSign breaks
        // this value.
        assertEquals("431fe874936fd2607750641676e185cb", account.getAccountSign("amy", "1700000000"));
        // encrypt's output differs from the input and decrypts back to it with DesUtil under the
        // same key string.
        String cookie = account.encrypt("sid=10001");
        assertNotEquals("sid=10001", cookie);
        assertEquals("sid=10001", DesUtil.decrypt(cookie, "YOUR_MOBILE_KEY"));
        // The bound-phone status is "1" after setPhone, and the number comes back as set on the
        // server.
        assertEquals("1", js(account::getBindPhoneStatus));
        assertEquals("13800000000", account.getBindPhoneNumber());
        assertEquals("0", account.getAuthGuide());
        // No customer-service plug is configured, so the page is told to hide that entry and
        // findGm opens nothing.
        assertFalse(account.isShowGm());
        Dialog before = latestDialog();
        js(account::findGm);
        assertSame("no customer-service plug: nothing opens", before, latestDialog());
        // goProtocol returns an empty string and starts another page whose url ends with
        // protocol.html.
        assertEquals("", js(account::goProtocol));
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("url").endsWith("/mobile/sdk/protocol.html"));

        int count = game.callbacks.size();
        // An empty register result changes nothing: no callback, and the page stays open.
        js(() -> account.registerResult(""));
        assertEquals(count, game.callbacks.size());
        assertFalse(first.isFinishing());
        // A real-name success reports a loginCallBack for the current user "amy" and finishes the
        // page.
        js(() -> account.realNameAuthSuccess("{}"));
        waitFor(() -> game.callbacks.size() > count);
        assertTrue(lastCallback(game).startsWith("loginCallBack {") && lastCallback(game).contains("\"userName\":\"amy\""));
        assertTrue(first.isFinishing());

        AccountObject register = openAccountPage(game);
        // Register credentials log in as that account, which becomes the login user, and the page
        // finishes.
        js(() -> register.registerResult("{\"username\":\"bob\",\"password\":\"pw2\"}"));
        waitFor(() -> lastCallback(game).contains("\"userName\":\"bob\""));
        assertTrue(page.isFinishing());
        assertEquals("bob", UserManager.getInstance().getLoginUser().getUsername());

        AccountObject bind = openAccountPage(game);
        SdkActivity bindPage = page;
        // A second page stays open, so switchAccount can be called after bindResult has logged
        // out.
        AccountObject other = openAccountPage(game);
        // A false bind result leaves the page open; true shows a toast, logs out and finishes the
        // page.
        js(() -> bind.bindResult(false));
        assertFalse(bindPage.isFinishing());
        js(() -> bind.bindResult(true));
        assertEquals("升级成功，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(lastCallback(game).startsWith("loginOutCallBack"));
        assertFalse(UserManager.getInstance().isUserLogin());
        assertTrue(bindPage.isFinishing());

        int before2 = game.callbacks.size();
        // switchAccount reports a logout, shows the home page and finishes the page it came from.
        js(other::switchAccount);
        assertTrue(game.callbacks.size() > before2 && lastCallback(game).startsWith("loginOutCallBack"));
        assertTrue("the home page shows", view(latestDialog(), "registered_login").isShown());
        assertTrue(page.isFinishing());
    }

    @Test
    public void activateUnlocksTheLoggedInAccount() throws Exception {
        server.addAccount("amy", "pw1");
        ExampleGameActivity game = startInitializedGame();
        // Before login, activate only shows the no-login toast.
        PritatixSDK.getInstance().activate(game);
        assertEquals(ResUtil.getString(game, "lt_no_login_msg"), ShadowToast.getTextOfLatestToast());

        loginThroughPages(game, "amy", "pw1");
        // The server locks amy, and only code K42 unlocks the account.
        server.lockAccount("amy", "K42");
        PritatixSDK.getInstance().activate(game);
        idle();
        Dialog dialog = latestDialog();
        ((EditText) view(dialog, "lt_activate_code")).setText("bad");
        // A wrong code leaves the dialog open and shows the server's error toast.
        view(dialog, "lt_activate_submit").performClick();
        waitFor(() -> "激活码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        ((EditText) view(dialog, "lt_activate_code")).setText(" K42 ");
        view(dialog, "lt_activate_submit").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("解禁成功", ShadowToast.getTextOfLatestToast());
        assertEquals("loginCallBack {\"status\":\"1\",\"memo\":\"解禁成功\"}", lastCallback(game));
        assertEquals("K42", server.getRequests("/sdk/account/activate").get(1).get("code"));

        // Logging out and in again shows that the unlock holds on the server.
        PritatixSDK.getInstance().logout(game);
        loginThroughPages(game, "amy", "pw1");
        assertTrue("unlocked: the login goes through", lastCallback(game).contains("\"userName\":\"amy\""));
    }

    @Test
    public void helperOpensTheNamedCustomerServicePlug() throws Exception {
        ExampleGameActivity game = startInitializedGame();
        Dialog before = latestDialog();
        // With no customer-service plug named, both helper calls open nothing.
        PritatixSDK.getInstance().helperUnLogin(game);
        PritatixSDK.getInstance().helper("role", "1", "s1", game);
        idle();
        assertSame("neither plug named: nothing opens", before, latestDialog());
        Dialog login = openLoginPage(game);
        // The login page hides both customer-service rows when no such plug is configured.
        assertEquals(View.GONE, view(login, "findGm_line").getVisibility());
        assertEquals(View.GONE, view(login, "findGm_ly").getVisibility());

        // The list names Sobot before Aihelp, yet the AIHelp alert opens, so list order does not
        // pick the plug.
        game = restartWithPlugs("Sobot,Aihelp,Kochava");
        PritatixSDK.getInstance().helperUnLogin(game);
        idle();
        assertEquals("Aihelp comes first", "AIHelp", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        login = openLoginPage(game);
        assertEquals(View.VISIBLE, view(login, "findGm_ly").getVisibility());
        view(login, "findGM").performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // CALLS is static and survives across tests, so it is cleared before checking for reports.
        KochavaPlug.CALLS.clear();
        PritatixSDK.getInstance().createRoleReport("{\"roleId\":\"r1\"}", game);
        // The Kochava plug is loaded, but createRoleReport reaches it only on channel 310002.
        assertTrue("not channel 310002: no report", KochavaPlug.CALLS.isEmpty());

        game = restartWithPlugs("Sobot");
        PritatixSDK.getInstance().helper("role", "1", "s1", game);
        idle();
        // With Sobot alone, both helper and helperUnLogin open the Sobot alert.
        assertEquals("Sobot", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void kochavaGetsCreateRoleAndTheCallbacksJson() throws Exception {
        server.addAccount("amy", "pw1");
        server.markPaid("order1");
        // The first setProperty clears the statics once, and all three values apply to the next
        // start.
        setProperty("channelType", "310002");
        setProperty("plugs", "Kochava");
        setProperty("visitorRemind", "1");
        KochavaPlug.CALLS.clear();
        ExampleGameActivity game = startGame();
        waitFor(() -> game.callbacks.contains("initCommplete true"));
        // Init completes here without the privacy steps; the permissions are granted directly
        // afterward.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        PritatixSDK.getInstance().createRoleReport("{\"roleId\":\"r1\"}", game);
        // The role report reaches the plug as an event named CreateRole with the game's JSON
        // unchanged.
        assertEquals("eventReport CreateRole {\"roleId\":\"r1\"}", KochavaPlug.CALLS.get(0));

        PritatixSDK.getInstance().fastRegister(game);
        waitFor(() -> view(latestDialog(), "lt_policy_btn_agree") != null);
        view(latestDialog(), "lt_policy_btn_agree").performClick();
        waitFor(() -> KochavaPlug.CALLS.size() > 1);
        // Each event carries the same JSON text the game received in its callback, in the order
        // register, logout, login, pay.
        assertEquals("register " + lastCallback(game).substring("loginCallBack ".length()), KochavaPlug.CALLS.get(1));

        PritatixSDK.getInstance().logout(game);
        idle();
        assertEquals("logout " + lastCallback(game).substring("loginOutCallBack ".length()), KochavaPlug.CALLS.get(2));
        loginThroughPages(game, "amy", "pw1");
        waitFor(() -> KochavaPlug.CALLS.size() > 3);
        assertEquals("login " + lastCallback(game).substring("loginCallBack ".length()), KochavaPlug.CALLS.get(3));
        // order1 was marked paid before the start, so the billing check for this order answers
        // paid.
        PritatixSDK.getInstance().pay("{\"cpOrderId\":\"order1\",\"money\":\"6\",\"currency\":\"CNY\"}", game);
        waitFor(() -> KochavaPlug.CALLS.size() > 4);
        assertEquals("pay " + lastCallback(game).substring("payCallBack ".length()), KochavaPlug.CALLS.get(4));
    }

    @Test
    public void realNameDialogChecksBeforeSubmit() throws Exception {
        ExampleGameActivity game = startGame();
        final List<String> events = new ArrayList<>();
        // The listener records calls in order, so the list shows which of them, if any, ran.
        RealNameAuthorityDialog dialog = RealNameAuthorityDialog.getInstance();
        dialog.setEventListener(new RealNameAuthorityDialog.OnEventListener() {
            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onSubmit(String realName, String idCardNumber) {
                events.add(realName + " " + idCardNumber);
            }
        });
        dialog.show(game.getFragmentManager(), "realName");
        idle();
        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        // Each row gives a name, an id number and the toast expected: empty name, empty id, blank
        // name, then a bad check digit.
        String[][] cases = {{"", "11010519491231002X", "请输入姓名"}, {"张三", "", "请输入身份证号"},
                {"  ", "11010519491231002X", "请输入真实姓名"}, {"张三", "110105194912310021", "请输入正确的身份证号"}};
        for (String[] c : cases) {
            ((EditText) view(shown, "real_name_input_view")).setText(c[0]);
            ((EditText) view(shown, "id_card_number_input_view")).setText(c[1]);
            view(shown, "real_name_authority_submit_button").performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No failed check reached onSubmit.
        assertTrue(events.isEmpty());
        ((EditText) view(shown, "real_name_input_view")).setText("张三");
        ((EditText) view(shown, "id_card_number_input_view")).setText("11010519491231002X");
        // A valid pair reaches onSubmit once, and the dialog stays showing; closing it is left to
        // the listener.
        view(shown, "real_name_authority_submit_button").performClick();
        assertEquals("[张三 11010519491231002X]", events.toString());
        assertTrue(shown.isShowing());

        // Cancel calls onCancel, dismisses the dialog and removes the fragment from the manager.
        view(shown, "real_name_authority_cancel_button").performClick();
        idle();
        assertEquals("cancel", events.get(1));
        assertFalse(shown.isShowing());
        assertNull(game.getFragmentManager().findFragmentByTag("realName"));
    }

    @Test
    public void idCardRule() {
        // The last character may be X in either case; 29 February 2000 is a valid date.
        assertTrue(PreCheck.isIdCard("11010519491231002X"));
        assertTrue(PreCheck.isIdCard("11010519491231002x"));
        assertTrue(PreCheck.isIdCard("110105200002290013"));
        assertFalse("check digit", PreCheck.isIdCard("110105194912310021"));
        // Invalid dates, wrong lengths, a second X and null are all rejected.
        assertFalse("no 30 February", PreCheck.isIdCard("110105194902300013"));
        assertFalse("17 digits", PreCheck.isIdCard("11010519491231002"));
        assertFalse("15-digit old number", PreCheck.isIdCard("110105491231002"));
        assertFalse(PreCheck.isIdCard("1101051949123100XX"));
        assertFalse(PreCheck.isIdCard(null));
    }

    /** The SDK's Application, started with patches already in its folder (as downloaded in an earlier run). */
    public static class PatchedApplication extends PritatixApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // The files are in place before super.attachBaseContext, so the SDK finds them when
            // its Application attaches.
            File dir = new File(base.getFilesDir(), "pritatixSdk");
            dir.mkdirs();
            try {
                for (String name : new String[]{"3.patch", "7.patch", "beta.patch"}) {
                    new File(dir, name).createNewFile();
                }
            } catch (Exception e) {
                // attachBaseContext cannot throw the checked IOException, so it is wrapped.
                throw new IllegalStateException(e);
            }
            super.attachBaseContext(base);
        }
    }

    @Test
    @Config(application = PatchedApplication.class)
    public void tenTapsShowTheHotfixVersionWithThePatch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Of the three files, 7.patch is the one applied, and "7" is saved as the version.
        assertEquals("7", app.getSharedPreferences("PatchInfo", Context.MODE_PRIVATE).getString("version", null));
        Field applied = HotFix.class.getDeclaredField("sPatch");
        applied.setAccessible(true);
        assertEquals("7.patch", ((File) applied.get(null)).getName());

        ExampleGameActivity game = startInitializedGame();
        View person = view(openLoginPage(game), "image_person");
        // Nine taps show nothing, and the tenth shows the version with the patch number 7 as its
        // last part.
        for (int i = 0; i < 9; i++) {
            person.performClick();
        }
        assertNull(ShadowToast.getLatestToast());
        person.performClick();
        assertEquals("v1.0.7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenTapsWithoutPatchShowThePlainVersion() throws Exception {
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("PatchInfo", Context.MODE_PRIVATE).getString("version", null));
        ExampleGameActivity game = startInitializedGame();
        View person = view(openLoginPage(game), "image_person");
        for (int i = 0; i < 10; i++) {
            person.performClick();
        }
        // Without a patch the last part of the version is 0.
        assertEquals("v1.0.0", ShadowToast.getTextOfLatestToast());
    }
}
