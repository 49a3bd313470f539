/*
 * Robolectric tests of the about screen and the account-cancel screen, using the inherited login,
 * awaitToast and idleUntil helpers. The about test checks the version text and that the agreement
 * link starts WebActivity. The call tests follow one flow. A tap shows a confirm dialog,
 * confirming requests CALL_PHONE with code 10010, and the permission result decides whether
 * ACTION_DIAL is started. The int is_aggrement_call in the preferences file tracks this state and
 * is read through flag. It is 0 before confirming, 1 once the permission is granted, and 2 after a
 * denial.
 */
package com.example.haixing_driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.example.haixing_driver.ui.aboutus.AboutUsActivity;
import com.example.haixing_driver.ui.login.AccountCancelActivity;
import com.example.haixing_driver.ui.login.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndCancelTest extends AppTest {
    private static final String CALL = Manifest.permission.CALL_PHONE;
    private static final String NO_PERMISSION = "您好，当前应用缺少必要权限，请到 “应用信息 -> 权限” 中授予所需权限。";

    @Test
    public void aboutUsShowsInstalledVersionAndOpensAgreement() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The label is a fixed prefix joined to the installed version name, which is expected to
        // be 1.0.0 here.
        assertEquals("当前版本：1.0.0", ((TextView) activity.findViewById(R.id.currentVersion)).getText().toString());
        activity.findViewById(R.id.user_aggrement).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmedAndGrantedCallDials() {
        login();
        AccountCancelActivity activity = Robolectric.buildActivity(AccountCancelActivity.class).setup().get();
        // After login the number is masked, with the middle four of its 11 digits shown as
        // asterisks.
        assertEquals("138****5678", ((TextView) activity.findViewById(R.id.phone)).getText().toString());
        activity.findViewById(R.id.tv_phone).performClick();
        confirm(activity);
        // Confirming only asks for the permission. confirm already took the request intent, so
        // nothing has been dialled before the result arrives.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The shadow application grants the permission first, so the system state matches the
        // result that is passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        activity.onRequestPermissionsResult(10010, new String[]{CALL}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result sets the flag to 1 and dials at once.
        assertEquals(1, flag());
        assertDialed(activity);
    }

    @Test
    public void deniedCallStopsAskingUntilGrantedElsewhere() {
        login();
        Application app = RuntimeEnvironment.getApplication();
        AccountCancelActivity activity = Robolectric.buildActivity(AccountCancelActivity.class).setup().get();
        // The customer-service number goes through the same confirm flow as the phone number.
        activity.findViewById(R.id.tv_phone_kf).performClick();
        AlertDialog dialog = confirm(activity);
        shadowOf(app).denyPermissions(CALL);
        activity.onRequestPermissionsResult(10010, new String[]{CALL}, new int[]{PackageManager.PERMISSION_DENIED});
        awaitToast(NO_PERMISSION);
        // A denial stores 2 and shows the missing-permission toast.
        assertEquals(2, flag());

        // With the flag at 2, taps on either number show no new dialog and request nothing. The
        // latest dialog is still the first one, now hidden, and no activity is started.
        activity.findViewById(R.id.tv_phone).performClick();
        activity.findViewById(R.id.tv_phone_kf).performClick();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // granted later in the system settings: the next tap dials at once
        shadowOf(app).grantPermissions(CALL);
        // With the flag at 2 and the permission now held, the tap dials without any dialog and
        // sets the flag back to 1.
        activity.findViewById(R.id.tv_phone).performClick();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertDialed(activity);
        assertEquals(1, flag());
    }

    /**
     * Checks that the dialog is showing with the flag at 0, taps OK and waits until the dialog
     * closes. It then asserts the CALL_PHONE request with code 10010 and takes Robolectric's
     * permission-request intent, so later getNextStartedActivity calls see only what follows.
     * Returns the dialog so callers can check its identity.
     */
    private static AlertDialog confirm(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, flag());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismissal may be queued on the main looper, so the test idles until the dialog is
        // gone instead of asserting right away.
        idleUntil(() -> !dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10010, request.requestCode);
        assertEquals(CALL, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        return dialog;
    }

    private static void assertDialed(Activity activity) {
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    /**
     * Reads the same "preferences" file that PreferencesUtils writes, and returns 0 when the key
     * is absent.
     */
    private static int flag() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getInt("is_aggrement_call", 0);
    }
}
