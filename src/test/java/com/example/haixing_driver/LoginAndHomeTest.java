/*
 * Robolectric tests of the login screen, the home screen and the restarted-process path. Login
 * tests fill the four inputs with fill and press the login button, using the seed's account. Home
 * tests save a user through login() first, then press each entry and read the next started
 * activity. The update check is expected to end in the no-app-store dialog both when it runs on
 * its own as home opens and when the user asks for it.
 */
package com.example.haixing_driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.syrabex.common.widget.LoadingDialog;
import cn.com.syrabex.tripbus.manager.LoginManager;
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity;
import cn.com.syrabex.tripbus.ui.start.StartActivity;

import com.example.haixing_driver.application.App;
import com.example.haixing_driver.bean.User;
import com.example.haixing_driver.ui.OrderRecord.OrderRecordActivity;
import com.example.haixing_driver.ui.aboutus.AboutUsActivity;
import com.example.haixing_driver.ui.addorder.AddOrderActivity;
import com.example.haixing_driver.ui.drive.DriveInfoActivity;
import com.example.haixing_driver.ui.login.AccountCancelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest extends AppTest {
    /**
     * Message of the update dialog when no app market is found, telling the user to pick the
     * in-app update instead.
     */
    private static final String NO_STORE = "未检测出相应的应用市场，请选择应用内更新程序";

    private static AccountLoginActivity loginScreen() {
        return Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
    }

    /**
     * Sets every input on each call, so one case never inherits a value from the case before.
     */
    private static void fill(Activity a, String phone, String pass, String plate, boolean agree) {
        ((EditText) a.findViewById(R.id.edit_name)).setText(phone);
        ((EditText) a.findViewById(R.id.edit_pass)).setText(pass);
        ((EditText) a.findViewById(R.id.edit_plate_num)).setText(plate);
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(agree);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void assertStarts(Activity a, int button, Class<?> screen) {
        a.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the screen that
        // the latest click started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginSavesUserAndOpensHome() {
        AccountLoginActivity a = loginScreen();
        // The seed's driver account, with the agreement checked.
        fill(a, "13812345678", "123456", "豫A12345", true);
        a.findViewById(R.id.button_login).performClick();
        // The login reply arrives on another thread; peeking waits for a started screen while
        // keeping its intent for the next line.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        LoginManager lm = LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        User user = lm.getUser();
        assertTrue(lm.isLogin());
        assertTrue(user.isLogin());
        // The saved user carries the bus and shift that the server returned.
        assertEquals("bus1", user.getBusId());
        assertEquals("shift1", user.getShiftId());
    }

    @Test
    public void savedUserIsFilledInAndEachInputCheckShowsItsToast() {
        // A saved user is filled into the login screen.
        login();
        AccountLoginActivity a = loginScreen();
        assertEquals("13812345678", text(a, R.id.edit_name));
        assertEquals("123456", text(a, R.id.edit_pass));
        assertEquals("豫A12345", text(a, R.id.edit_plate_num));
        // Each row breaks exactly one input: phone, password, plate, the agreement flag (empty
        // means unchecked), then the expected toast.
        String[][] cases = {
                {"13812345678", "123456", "豫A12345", "", "请阅读并同意隐私政策"},
                {"13812345678", "123456", "", "y", "请输入车牌号！"},
                {"13812345678", "", "豫A12345", "y", "请输入密码！"},
                {"12812345678", "123456", "豫A12345", "y", "请输入正确的手机号码！"},
                {"", "123456", "豫A12345", "y", "请输入您的手机号码！"}};
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2], !c[3].isEmpty());
            a.findViewById(R.id.button_login).performClick();
            awaitToast(c[4]);
        }
        // These checks fail before any progress dialog or request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void refusedLoginShowsServerMessageAndClosesProgress() {
        AccountLoginActivity a = loginScreen();
        // A wrong password for the seed's account.
        fill(a, "13812345678", "654321", "豫A12345", true);
        a.findViewById(R.id.button_login).performClick();
        // The loading dialog is already showing right after the click, before the reply arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof LoadingDialog && progress.isShowing());
        awaitToast("手机号、密码或车牌号错误");
        assertFalse(progress.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A refused login saves no logged-in user.
        assertFalse(LoginManager.Companion.getInstance(a).isLogin());
    }

    @Test
    public void homeEntriesOpenTheirScreensAndCheckForUpdates() {
        login();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening home starts an update check on its own, which ends in the NO_STORE dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog silent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NO_STORE, shadowOf(silent).getMessage().toString());
        silent.dismiss();

        a.findViewById(R.id.main_drive).performClick();
        Intent drive = shadowOf(a).getNextStartedActivity();
        assertEquals(DriveInfoActivity.class.getName(), drive.getComponent().getClassName());
        // The drive entry opens the ticket screen with type 1, the same value DriveInfoTest opens
        // it with.
        assertEquals(1, drive.getIntExtra("type", 0));
        assertStarts(a, R.id.main_add_order, AddOrderActivity.class);
        assertStarts(a, R.id.main_order_record, OrderRecordActivity.class);
        assertStarts(a, R.id.main_about_us, AboutUsActivity.class);
        assertStarts(a, R.id.main_account_cancel, AccountCancelActivity.class);

        // A manual check shows a progress dialog first.
        a.findViewById(R.id.main_check_update).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        // Waits for an alert newer than the one dismissed above.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != silent);
        AlertDialog visible = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(visible.isShowing());
        assertEquals(NO_STORE, shadowOf(visible).getMessage().toString());
        // The progress dialog is closed by the time the result dialog shows.
        assertFalse(wait.isShowing());
    }

    @Test
    public void restartedProcessGoesHomeThenThroughStartScreen() {
        // Status 0 is the state after a restarted process, in which a screen hands over to home.
        App.Companion.setAPP_STATUS(0);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Intent home = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home action 0 makes MainActivity go through StartActivity.
        assertEquals(0, home.getIntExtra("key_home_action", -1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Main finishes after starting the start screen and starts nothing else.
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
