/*
 * Downloads a newer APK through the system DownloadManager and installs it once it checks out.
 * startDown reuses an already downloaded file whose version code matches the target and otherwise
 * deletes it. It refuses to start while the stored task is pending, running or paused; if not, it
 * enqueues a request and saves its id under DOWNLOAD_TASK_ID. Two receivers registered there
 * handle completion and notification clicks. Installation only goes ahead when the file's package
 * name and signatures equal the running app's, and unInit must follow startDown.
 */
package com.example.haixing_driver.manager.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.com.syrabex.common.widget.CustomToast;

import com.example.haixing_driver.Constants;
import com.example.haixing_driver.application.App;
import com.example.haixing_driver.bean.VersionInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * @Description: APP 更新逻辑控制
 */
public class AppUpgradeManager {
    /**
     * Application context, so the process-wide singleton holds no Activity.
     */
    private Context appContext;
    /**
     * Obtained lazily in startDown; DownloadReceiver ignores broadcasts while it is still null.
     */
    private DownloadManager downloader;
    private DownloadReceiver mDownloaderReceiver;
    private NotificationClickReceiver mNotificationClickReceiver;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AppUpgradeManager sAppUpgradeManager;
    private VersionInfo latestVersion;
    /**
     * Set only by startDown; installApk refuses to run while it is empty.
     */
    private String downloadApkPath;
    /**
     * One name serves both the existence check and the download destination, so the check looks at
     * the file the download writes.
     */
    private String apkName = "bus.apk";

    private AppUpgradeManager(Context context, VersionInfo version) {
        appContext = context.getApplicationContext();
        latestVersion = version;
        mDownloaderReceiver = new DownloadReceiver();
        mNotificationClickReceiver = new NotificationClickReceiver();
    }

    /**
     * Only the first call builds the instance; later calls return it and their context and version
     * are not used.
     */
    public static AppUpgradeManager getInstance(Context context,VersionInfo version) {
        if (sAppUpgradeManager == null) {
            synchronized (AppUpgradeManager.class) {
                if (sAppUpgradeManager == null) {
                    sAppUpgradeManager = new AppUpgradeManager(context,version);
                }
            }
        }
        return sAppUpgradeManager;
    }

    public void startDown() {
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Adds a separator only when the directory lacks one, e.g. "/sdcard/Download" becomes
        // "/sdcard/Download/bus.apk".
        downloadApkPath = dir + (dir.endsWith(File.separator) ? "" : File.separator) + apkName;
        // 如果已下载最新版本APK，则直接进行安装
        File downloadApk = new File(downloadApkPath);
        if (downloadApk.exists()) {
            PackageManager pkgManager = appContext.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageArchiveInfo(downloadApkPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String localVersionCode = String.valueOf(packageInfo.versionCode);
                // Version codes are compared as decimal strings, so equal ints match: a local 12
                // and a target 12 both give "12" and the file is installed without downloading.
                if (String.valueOf(latestVersion.getVersionCode()).equals(localVersionCode)) {
                    installApk();
                    return;
                }
            }
        }
        // Reached when the file cannot be read as a package or has another version code; removing
        // it frees the name for the new download.
        if (downloadApk.exists()) {
            downloadApk.delete();
        }
        if (downloader == null)
            downloader = (DownloadManager)appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //检查是否已存在下载任务
        DownloadManager.Query query = new DownloadManager.Query();
        //设置根据任务ID去筛选，任务 ID保存在偏好文件里面
        query.setFilterById(App.get(Constants.DOWNLOAD_TASK_ID, 0L));
        //调用DownloadManager对象的query（）方法，传入query对象，得到一个cursor
        Cursor cursor = downloader.query(query);
        // With no stored id the filter uses 0L. Only paused, pending or running tasks stop here; a
        // successful or failed task falls through and a new download starts.
        if (cursor.moveToFirst()) {
            //获取文件下载的状态
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    cursor.close();
                    CustomToast.info(appContext, "更新任务已在后台进行中，无需重复更新");
                    return;
            }
        }
        cursor.close();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(latestVersion.getVersionUrl()));
        request.setTitle("最新版本:" + latestVersion.getVersionName());
        request.setDescription(latestVersion.getVersionDesc());
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification is shown while downloading and stays after completion; title and
        // description come from the target version.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Without mounted external storage no destination is set and the download manager chooses
        // its own location.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
        }
        //加入下载队列
        App.set(Constants.DOWNLOAD_TASK_ID, downloader.enqueue(request));
        // 注册广播监听系统的下载完成事件
        appContext.registerReceiver(mDownloaderReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Both receivers are registered only after the task id is saved, since DownloadReceiver
        // compares each broadcast's id with the stored one.
        appContext.registerReceiver(mNotificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }

    /**
     * Handles only the broadcast for the stored task id: installs on success, shows an error toast
     * otherwise, then clears the stored id so the next startDown finds no running task.
     */
    class DownloadReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (downloader == null) return;
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long downloadId = App.get(Constants.DOWNLOAD_TASK_ID, 0L);
            if (id != downloadId) {
                return;
            }
            //构建下载查询对象
            DownloadManager.Query query = new DownloadManager.Query();
            //设置根据任务ID去筛选
            query.setFilterById(downloadId);
            Cursor cursor = downloader.query(query);
            //判断查询结果是否为空
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                installApk();
            } else {
                CustomToast.error(appContext, "下载App最新版本失败!");
            }
            // 移除任务ID
            App.remove(Constants.DOWNLOAD_TASK_ID);
            // 关闭cursor
            cursor.close();
        }
    }

    /**
     * Must follow a startDown that registered both receivers; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void unInit() {
        appContext.unregisterReceiver(mDownloaderReceiver);
        appContext.unregisterReceiver(mNotificationClickReceiver);
    }

    /**
     * 下载未完成时，点击通知栏，跳转到系统下载页面
     */
    public class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With a click-id list present the downloads page opens only if it contains the stored
            // id; with no list or an empty one it opens regardless.
            long[] extraId = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            long downloadId = App.get(Constants.DOWNLOAD_TASK_ID, 0L);
            if (extraId != null && extraId.length > 0) {
                for (long id : extraId) {
                    if (id == downloadId) {
                        openDownloadsPage(appContext);
                        break;
                    }
                }
            }
            else {
                openDownloadsPage(appContext);
            }
        }

        private void openDownloadsPage(Context context) {
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is required because the activity is started from the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 安装APK
     */
    private void installApk() {
        // Each failed check shows the same toast and returns without launching anything.
        if (TextUtils.isEmpty(downloadApkPath)) {
            CustomToast.info(appContext, "APP安装文件不存在或已损坏");
            return;
        }
        // For a plain absolute path Uri.getPath returns the path unchanged.
        File downloadFile = new File(Uri.parse(downloadApkPath).getPath());
        if (!downloadFile.exists()) {
            CustomToast.info(appContext, "APP安装文件不存在或已损坏");
            return;
        }
        if (!isSignedAsInstalledApp(downloadFile)) {
            CustomToast.info(appContext, "APP安装文件不存在或已损坏");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On Android N and later a file URI handed to another app throws FileUriExposedException,
        // so a FileProvider content URI with a read grant is used; its authority must match a
        // provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(appContext, "cn.com.syrabex.tripbus.provider", downloadFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else {
            intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        appContext.startActivity(intent);
    }

    /**
     * 校验APK包名与签名是否与当前应用一致
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        PackageManager pm = appContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed or has another package name is rejected before
        // signatures are read.
        if (archiveInfo == null || !appContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archiveInfo.signatures;
            Signature[] installedSigs = installedInfo.signatures;
            // An unsigned archive is rejected, so an empty installed set can never match.
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
                return false;
            }
            // Set comparison ignores order and duplicates; Signature equality compares the
            // signature bytes.
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
