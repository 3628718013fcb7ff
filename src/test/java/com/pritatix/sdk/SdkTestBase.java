package com.pritatix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pritatix.example.ExampleGameActivity;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server, runs the example game as the host, and clears the SDK's static
 * state after each test so the next test starts as a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    private static final String[] SINGLETONS = {
            "com.pritatix.sdk.PritatixSDK", "com.pritatix.sdk.SdkConfigManager", "com.pritatix.sdk.util.PropertiesUtil",
            "com.pritatix.sdk.plug.PlugManager", "com.pritatix.sdk.channel.pritatix.UserManager",
            "com.pritatix.sdk.service.DownloadHtmlManager", "com.pritatix.sdk.pay.PritatixPay",
            "com.pritatix.sdk.filter.CommonFilter", "com.pritatix.sdk.util.DbUtil", "com.pritatix.sdk.util.IpRecordDbUtil",
            "com.pritatix.sdk.util.ProgressUtil", "com.pritatix.sdk.dialog.DialogStack", "com.pritatix.lthook.SocketHooker"};

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    protected static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResUtil.getId(dialog.getContext(), id));
    }

    /** Agrees to the privacy dialog, confirms the permission message and grants the request. */
    protected static void agreePrivacyAndGrant(ExampleGameActivity game) {
        Dialog privacy = latestDialog();
        view(privacy, "lt_btn_positive").performClick();
        idle();
        Dialog message = latestDialog();
        message.findViewById(ResUtil.getId(game, "btn_positive")).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Fragment request = game.getFragmentManager().findFragmentByTag("PermissionUtil");
        int[] granted = new int[PERMISSIONS.length];
        request.onRequestPermissionsResult(260, PERMISSIONS, granted);
        idle();
    }

    protected StubServer server;
    private boolean propertiesChanged;
    protected ActivityController<ExampleGameActivity> controller;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
        // the host device has free storage (Robolectric reports none by default)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void clearProcessState() throws Exception {
        newProcess();
    }

    /** Clears every static singleton of the SDK, as a process restart does. */
    protected static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
    }

    /**
     * Sets a value of assets/pritatix.properties for the next start of the game. The first call
     * of a test clears what the Application read, so the SDK reads the changed values again.
     */
    protected void setProperty(String key, String value) throws Exception {
        if (!propertiesChanged) {
            newProcess();
            propertiesChanged = true;
        }
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        Field field = PropertiesUtil.class.getDeclaredField("sProperties");
        field.setAccessible(true);
        ((Properties) field.get(null)).setProperty(key, value);
    }

    protected ExampleGameActivity startGame() {
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Starts the example game, agrees to privacy and permissions and waits for init. */
    protected ExampleGameActivity startInitializedGame() throws Exception {
        final ExampleGameActivity game = startGame();
        agreePrivacyAndGrant(game);
        waitFor(() -> game.callbacks.contains("initCommplete true"));
        return game;
    }

    /** The latest dialog still showing that has the view, or null. */
    protected static Dialog dialogWith(String id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && view(dialog, id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Clicks a view of the latest showing dialog that has it, then runs the main looper. */
    protected static void click(String id) {
        view(dialogWith(id), id).performClick();
        idle();
    }

    /** Submits the login page and waits until the server's answer is handled. */
    protected void submitLogin(String name, String password) throws Exception {
        Dialog login = dialogWith("login_submit_text");
        ((EditText) view(login, "username")).setText(name);
        ((EditText) view(login, "password")).setText(password);
        final int before = server.requestCount("/sdk/login");
        view(login, "login_submit_text").performClick();
        waitFor(() -> server.requestCount("/sdk/login") > before && dialogWith("lt_tv_message") == null);
    }

    /** Logs in through the home and login pages and agrees to the protocol dialog if it shows. */
    protected void loginThroughPages(ExampleGameActivity game, String name, String password) throws Exception {
        PritatixSDK.getInstance().login(game);
        idle();
        click("registered_login");
        submitLogin(name, password);
        if (dialogWith("lt_policy_btn_agree") != null) {
            click("lt_policy_btn_agree");
        }
    }

    protected static String lastCallback(ExampleGameActivity game) {
        return game.callbacks.isEmpty() ? null : game.callbacks.get(game.callbacks.size() - 1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
