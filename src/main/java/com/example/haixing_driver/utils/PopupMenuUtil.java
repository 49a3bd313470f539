/*
 * One shared instance holds the values last passed to setMessage, and _show builds a full-screen
 * popup from them over the activity's decor view. The store list comes from
 * AppMarketUpgradeManager.getData. Tapping a row asks that manager to open this app's package in
 * the chosen store. For a forced update the close button is hidden. Otherwise, closing stores the
 * version name under UPDATE_IGNOR_VERSION and then dismisses the popup.
 */
package com.example.haixing_driver.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.haixing_driver.Constants;
import com.example.haixing_driver.R;
import com.example.haixing_driver.adapter.MarketAdapter;
import com.example.haixing_driver.application.App;
import com.example.haixing_driver.manager.upgrade.AppMarketUpgradeManager;

import java.util.List;

/**
 * The update offer through app stores: the new version's description and the installed stores;
 * choosing one opens this app's page in it. An update that is not forced may be closed, which
 * keeps its version from being offered again.
 */
public class PopupMenuUtil {
    private static final PopupMenuUtil INSTANCE = new PopupMenuUtil();
    private String desc;
    private boolean isForce;
    private String versionName;

    public static PopupMenuUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Call this before _show. The fields live in the singleton, so a later _show without a new
     * call reuses the previous values.
     */
    public void setMessage(String desc, boolean isForce, String versionName) {
        this.desc = desc;
        this.isForce = isForce;
        this.versionName = versionName;
    }

    public void _show(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_market, null);
        // Both dimensions are MATCH_PARENT, so the popup covers the whole window.
        PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) view.findViewById(R.id.market_version)).setText(versionName);
        ((TextView) view.findViewById(R.id.market_desc)).setText(desc);

        AppMarketUpgradeManager markets = new AppMarketUpgradeManager(activity);
        List<PackageInfo> stores = markets.getData();
        RecyclerView recycler = view.findViewById(R.id.market_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        MarketAdapter adapter = new MarketAdapter(R.layout.item_market);
        // The position indexes into stores, the same list that is passed to setNewData, so each
        // row matches its package.
        adapter.setOnItemClickListener((a, v, position) ->
                markets.launchAppDetail(activity.getPackageName(), stores.get(position).packageName));
        adapter.bindToRecyclerView(recycler);
        adapter.setNewData(stores);

        View close = view.findViewById(R.id.market_close);
        close.setVisibility(isForce ? View.GONE : View.VISIBLE);
        close.setOnClickListener(v -> {
            App.set(Constants.UPDATE_IGNOR_VERSION, versionName);
            popupWindow.dismiss();
        });
        // Shown centred with no offset; the decor view only anchors the popup to the activity's
        // window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
