package com.example.haixing_driver.manager.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppMarketUpgradeManager {
    Context context;
    List<String> pakages = new ArrayList<>();

    public AppMarketUpgradeManager(Context context) {
        this.context = context;
        pakages.add("com.tencent.android.qqdownloader");
        pakages.add("com.qihoo.appstore");
        pakages.add("com.baidu.appsearch");
        pakages.add("com.xiaomi.market");
        pakages.add("com.huawei.appmarket");
        pakages.add("com.oppo.market");
        pakages.add("com.bbk.appstore");
    }

    /**
     * Result order follows the installed-package list, not the fixed list; the result is empty,
     * never null, when nothing matches.
     */
    public List<PackageInfo> getData() {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfos = pManager
                .getInstalledPackages(0);
        List<PackageInfo> datas = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if (pakages.contains(packName)) {
                    datas.add(packageInfos.get(i));
                }
            }
        }
        return datas;
    }

    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            // An empty package name does nothing; an empty market package leaves the intent
            // unpinned so the system picks a handler.
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg );
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg);
            // Needed because the held context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no activity handling the intent, is printed and swallowed.
            e.printStackTrace();
        }
    }
}
