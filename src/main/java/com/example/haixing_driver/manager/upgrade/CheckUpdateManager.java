/*
 * Asks the server for the latest version and decides how to offer it. checkUpdate sends the
 * installed version code, orgId and "1". When the reply's version code is higher and its name is
 * not the stored ignored one, it works out whether the update is forced. It then shows a dialog
 * leading to UpgradeActivity if no listed market app is installed, or else the PopupMenuUtil
 * popup. The listener's unNeedUpdate runs when nothing is offered, and the wait dialog, built only
 * when showDialog is true, is dismissed on every callback path.
 */
package com.example.haixing_driver.manager.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import cn.com.syrabex.common.utils.AppUtils;
import cn.com.syrabex.common.utils.DialogHelper;
import cn.com.syrabex.common.utils.JsonUtils;

import com.example.haixing_driver.Constants;
import com.example.haixing_driver.application.App;
import com.example.haixing_driver.bean.VersionInfo;
import com.example.haixing_driver.http.HICallback;
import com.example.haixing_driver.http.HiApi;
import com.example.haixing_driver.utils.PopupMenuUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * @Description: 应用程序 更新管理器
 */
public class CheckUpdateManager {
    private boolean mIsShowDialog;
    private ProgressDialog mWaitDialog;
    private Context mContext;
    /**
     * Installed version code, read once in the constructor and sent with each request.
     */
    private int versionCode;
    private boolean isForce;
    private OnCheckUpdateManagerListener lisenter;

    private AppMarketUpgradeManager upgradeManager;

    private String orgId = "";
    private boolean result = false;
    private List<PackageInfo> datas = new ArrayList<>();

    public CheckUpdateManager(Context context, boolean showDialog) {
        mContext = context;
        mIsShowDialog = showDialog;
        // 当前版本号
        versionCode = AppUtils.getVersionCode(mContext);
        upgradeManager = new AppMarketUpgradeManager(context);
        if (mIsShowDialog) {
            mWaitDialog = DialogHelper.getWaitDialog(mContext, "正在检查中...");
            mWaitDialog.setCancelable(false);
            mWaitDialog.setCanceledOnTouchOutside(false);
        }
    }

    public boolean checkUpdate() {
        // mWaitDialog exists only when showDialog was true, hence the guard here and in
        // dismissDialog.
        if (mIsShowDialog) mWaitDialog.show();
        HiApi
                .Companion
                .getInstance()
                .getApiService()
                .getVersionInfo(versionCode, orgId, "1")
                .enqueue(new HICallback() {
                    @Override
                    public void onSuccess(Call<String> call, String data) {
                        VersionInfo versionInfo = JsonUtils.parse(data, VersionInfo.class);
                        isForce = false;
                        if (versionCode < versionInfo.getVersionCode()) {
                            // When nothing is stored the default is the installed version name;
                            // only a server name equal to the stored or default value counts as
                            // ignored.
                            String ignoredVersion = App.get(Constants.UPDATE_IGNOR_VERSION, AppUtils.getVersionName(mContext));
                            if (ignoredVersion.equals(versionInfo.getVersionName())) {
                                if(lisenter!=null)
                                    lisenter.unNeedUpdate();
                                dismissDialog();
                                return;
                            }
                            // isForce is reset to false above so a value from an earlier check
                            // does not carry over.
                            isForce = forceUpdate(versionInfo.getVersionName());
                            datas = upgradeManager.getData();
                            // Both branches cast mContext to Activity, so this manager needs an
                            // Activity context once an update is found.
                            if (datas.size() == 0) {
                                DialogHelper.getMessageDialog(
                                        mContext,
                                        "未检测出相应的应用市场，请选择应用内更新程序",
                                        (dialog, which) -> UpgradeActivity.show((Activity) mContext, versionInfo, isForce))
                                        .show();
                            } else {
                                PopupMenuUtil.getInstance().setMessage(versionInfo.getVersionDesc(), isForce, versionInfo.getVersionName());
                                PopupMenuUtil.getInstance()._show((Activity) mContext);
                            }
                            result = true;
                        } else {
                            if(lisenter!=null)
                                lisenter.unNeedUpdate();
                            if (mIsShowDialog) {
                                DialogHelper.getMessageDialog(mContext, "已经是新版本了").show();
                                result = false;
                            }
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onError(Call<String> call, int code, String msg) {
                        if(lisenter!=null)
                            lisenter.unNeedUpdate();
                        if (mIsShowDialog) {
                            DialogHelper.getMessageDialog(mContext, msg).show();
                        }
                        dismissDialog();
                    }
                });
        return result;
    }

    private void dismissDialog() {
        if (mIsShowDialog && mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Compares single characters at fixed positions of the two names, first the main and then the
     * second digit, and returns true as soon as the new one is larger. E.g. current "1.2.0" and
     * new "v1.3.0" read 1 and 1, then 2 and 3, giving true. A name too short throws
     * StringIndexOutOfBoundsException and a non-digit throws NumberFormatException, neither caught
     * here.
     */
    private boolean forceUpdate(String newVersionName) {
        String currentVersionName = AppUtils.getVersionName(mContext);
        //主版本号
        int currentMainVersion = Integer.parseInt(currentVersionName.substring(0, 1));
        int newMainVersion = Integer.parseInt(newVersionName.substring(1, 2));
        if (newMainVersion > currentMainVersion) {
            return true;
        }
        //次版本号
        int currentSecondVersion = Integer.parseInt(currentVersionName.substring(2, 3));
        int newSecondVersion = Integer.parseInt(newVersionName.substring(3, 4));
        if (newSecondVersion > currentSecondVersion) {
            return true;
        }
        return false;
    }

    /**
     * 接口回调
     */
    public interface OnCheckUpdateManagerListener {
        /**
         * Called when no update will be offered: no newer version, an ignored version, or a failed
         * request.
         */
        void unNeedUpdate();
    }

    /**
     * Optional; every call site checks the listener for null.
     */
    public void setUpdateListner(OnCheckUpdateManagerListener listener) {
        this.lisenter = listener;
    }
}
