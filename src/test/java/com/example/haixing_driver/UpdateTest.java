/*
 * Tests the update check and the in-app upgrade screen against the server, whose offered version
 * reseed can change. openMain logs in and opens MainActivity. With no app store installed, the
 * check there shows a dialog, and accepting it leads to UpgradeActivity. The tests drive its
 * download button through Robolectric's DownloadManager and package manager shadows, covering
 * duplicate downloads, the signature check before install, ignoring a version, offering an
 * installed store, and when a check stays silent. Before each test the static upgrade manager is
 * cleared, so no download state carries over from an earlier test.
 */
package com.example.haixing_driver;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.example.haixing_driver.application.App;
import com.example.haixing_driver.manager.upgrade.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {
    /**
     * CORRUPT is the toast for a missing or unusable APK, and DESC is the seeded release
     * description.
     */
    private static final String CORRUPT = "APP安装文件不存在或已损坏", DESC = "修复若干问题，提升稳定性";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
    /**
     * Set by openMain. checkShowsNothing builds its CheckUpdateManager on it, so openMain must run
     * first.
     */
    private MainActivity main;

    @Before
    public void resetUpgradeManager() throws Exception {
        // Nulls the private static sAppUpgradeManager by reflection. Being static, it would
        // otherwise keep the previous test's manager within the same JVM.
        Field field = AppUpgradeManager.class.getDeclaredField("sAppUpgradeManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void reseed(int code, String name) throws Exception {
        // The default seed offers versionCode 2, v1.1.0. With code 1 the app counts as current, as
        // the last test shows through its "already newest" dialog.
        restartServer(0, seed -> seed.replace("\"versionCode\": 2, \"versionName\": \"v1.1.0\"",
                "\"versionCode\": " + code + ", \"versionName\": \"" + name + "\""));
    }

    private MainActivity openMain() {
        login();
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog awaitDialog(String message) {
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The message is matched as well, since the latest dialog may belong to another step.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private UpgradeActivity openUpgrade() {
        openMain();
        awaitDialog("未检测出相应的应用市场，请选择应用内更新程序").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started intent is read and used to build the
        // upgrade screen.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(UpgradeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
    }

    private void complete(long id) {
        // Marks the request successful and sends the completion broadcast. complete is only used
        // while no parsable APK is present, so the app answers with CORRUPT. Resetting toasts
        // first keeps an older CORRUPT toast from satisfying the wait.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowToast.reset();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        awaitToast(CORRUPT);
    }

    private void archive(File apk, String signature) {
        // Registers what the package manager reports when parsing the file at that path: this
        // app's package, versionCode 2 and the given signature. The file itself stays three bytes.
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.versionCode = 2;
        info.signatures = new Signature[]{new Signature(signature)};
        pm.setPackageArchiveInfo(apk.getPath(), info);
    }

    /**
     * Runs a check directly, waits for its listener, then reports whether no dialog shown during
     * the check is still showing. Counting the shown dialogs first skips those from earlier steps.
     * showDialog is passed straight to CheckUpdateManager.
     */
    private boolean checkShowsNothing(boolean showDialog) {
        boolean[] answered = {false};
        int shown = ShadowDialog.getShownDialogs().size();
        CheckUpdateManager check = new CheckUpdateManager(main, showDialog);
        check.setUpdateListner(() -> answered[0] = true);
        check.checkUpdate();
        idleUntil(() -> answered[0]);
        return ShadowDialog.getShownDialogs().stream().skip(shown).noneMatch(Dialog::isShowing);
    }

    @Test
    public void newVersionWithoutStoreOffersInAppDownload() {
        UpgradeActivity upgrade = openUpgrade();
        View root = upgrade.getWindow().getDecorView();
        assertEquals("v1.1.0", text(root, R.id.upgrade_version));
        assertEquals(DESC, text(root, R.id.upgrade_desc));
        // The ignore button is hidden for the default v1.1.0, while the v1.0.1 seed below lets it
        // be used.
        assertEquals(View.GONE, upgrade.findViewById(R.id.upgrade_ignore).getVisibility());
        upgrade.findViewById(R.id.upgrade_update).performClick();
        // download_task_id holds the DownloadManager id of the request just queued, and its URL is
        // built from the version name.
        assertEquals("http://127.0.0.1/GGCX/download/driver-v1.1.0.apk",
                shadowOf(downloads().getRequest(App.get("download_task_id", 0L))).getUri().toString());
    }

    @Test
    public void downloadRunsOnceAndOnlyTheAppsOwnApkIsInstalled() throws Exception {
        // device-like storage: the public Downloads folder lies under the external storage root
        Path root = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View update = openUpgrade().findViewById(R.id.upgrade_update);
        update.performClick();
        long id = App.get("download_task_id", 0L);
        // While the first request reports RUNNING, a second tap only shows a toast and queues
        // nothing, so the count stays 1.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        update.performClick();
        awaitToast("更新任务已在后台进行中，无需重复更新");
        assertEquals(1, downloads().getRequestCount());
        // Completion with no file on disk ends in CORRUPT.
        complete(id);

        // The first download has finished, so this tap queues a second one. The file is then
        // written to Downloads/bus.apk, but it has no archive info yet, so completion still gives
        // CORRUPT.
        update.performClick();
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bus.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        complete(App.get("download_task_id", 0L));

        // a downloaded file of the latest version is installed at once, if signed as the app
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        // The app is signed 0a0b and the APK 0c0d, so the tap ends in CORRUPT and no install
        // intent.
        archive(apk, "0c0d");
        ShadowToast.reset();
        update.performClick();
        awaitToast(CORRUPT);
        assertNull(shadowOf(app).getNextStartedActivity());
        archive(apk, "0a0b");
        // Once the signatures match, the tap installs the file at once through ACTION_VIEW on a
        // content URI, and no third download is queued.
        update.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://cn.com.syrabex.tripbus.provider/download/bus.apk", install.getDataString());
        assertEquals(2, downloads().getRequestCount());
    }

    @Test
    public void notForcedUpdateCanBeIgnoredAndIsThenSkipped() throws Exception {
        reseed(2, "v1.0.1");
        UpgradeActivity upgrade = openUpgrade();
        // Ignoring stores the version name and closes the screen. A later check, even with
        // showDialog true, then shows nothing for that version.
        upgrade.findViewById(R.id.upgrade_ignore).performClick();
        assertEquals("v1.0.1", App.get("update_ignore_version", ""));
        assertTrue(upgrade.isFinishing());
        assertTrue(checkShowsNothing(true));
    }

    @Test
    public void installedStoreIsOfferedInPopup() throws Exception {
        reseed(2, "v1.0.1");
        // Registers an installed package with a label and an icon, so the app lists it as a store
        // in its popup.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.xiaomi.market";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.nonLocalizedLabel = "小米应用商店";
        pm.installPackage(store);
        pm.setApplicationIcon(store.packageName, new ColorDrawable());
        openMain();
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View view = popup.getContentView();
        assertEquals("v1.0.1", text(view, R.id.market_version));
        assertEquals(DESC, text(view, R.id.market_desc));
        RecyclerView stores = view.findViewById(R.id.market_recycler);
        idleUntil(() -> stores.getChildCount() > 0);
        View row = stores.getChildAt(0);
        assertEquals("小米应用商店", text(row, R.id.market_item_tv));
        row.performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.haixing_driver", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());
        // Closing the popup also records the version as ignored.
        view.findViewById(R.id.market_close).performClick();
        assertFalse(popup.isShowing());
        assertEquals("v1.0.1", App.get("update_ignore_version", ""));
    }

    @Test
    public void currentVersionAndFailureShownOnlyByVisibleCheck() throws Exception {
        reseed(1, "v1.0.0");
        openMain();
        // When the app is current, a silent check shows nothing while the button's check reports
        // it. After the server stops, the same holds for the connection failure.
        assertTrue(checkShowsNothing(false));
        main.findViewById(R.id.main_check_update).performClick();
        awaitDialog("已经是新版本了");
        server.stop();
        assertTrue(checkShowsNothing(false));
        main.findViewById(R.id.main_check_update).performClick();
        awaitDialog("连接不上服务器，请检查网络链接！");
    }
}
