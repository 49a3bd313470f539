/*
 * Robolectric tests of the app's shared screen base classes and of BusRouteOverlay, each driven
 * through a small subclass or host declared here. Screen exposes BaseActivity's protected helpers.
 * ListScreen and ListPart give the list activity and the list fragment a string adapter and a
 * Pages presenter that records each page asked for. Part counts how often the hidden fragment
 * builds its view and loads its data. checkPaging runs the same empty, load-more and refresh
 * sequence on both list variants, and busRouteOverlay draws two generated legs on a real MapView
 * hosted by MapScreen.
 */
package com.example.haixing_driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.*;
import android.view.View;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.com.syrabex.tripbus.base.*;
import com.amap.api.maps2d.*;
import com.amap.api.maps2d.model.*;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkRouteResult;
import com.chad.library.adapter.base.*;
import com.example.haixing_driver.application.App;
import com.example.haixing_driver.map.*;
import com.example.haixing_driver.map.overlay.BusRouteOverlay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasePartsTest extends AppTest {
    /**
     * A minimal BaseActivity over the home layout whose initView puts up the toolbar with a back
     * icon. locate and empty reach protected members, and located is set only after the base class
     * has handled the location failure.
     */
    public static class Screen extends BaseActivity {
        String located;
        @Override protected int getLayoutId() { return R.layout.activity_main; }
        @Override protected void initView(Bundle b) { initActionBar(findViewById(R.id.main_toolbar), R.drawable.icon_back, true); }
        @Override public void onLocationFailure(int code, String info) { super.onLocationFailure(code, info); located = "failed"; }
        void locate() { initLocation(); }
        View empty(String m) { return getEmptyView(m); }
    }

    /**
     * A presenter that loads nothing and records, in order, every page number it is asked for.
     */
    static class Pages implements BaseListContract.Presenter<String> {
        final List<Integer> asked = new ArrayList<>();
        public void start() {}
        public void initData(int page) { asked.add(page); }
    }

    /**
     * Gives the recycler a vertical LinearLayoutManager and binds a one-line text row adapter to
     * it, so both list variants show the same rows.
     */
    static BaseQuickAdapter<String, BaseViewHolder> adapter(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        BaseQuickAdapter<String, BaseViewHolder> a = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override protected void convert(BaseViewHolder h, String s) { h.setText(android.R.id.text1, s); }
        };
        a.bindToRecyclerView(rv);
        return a;
    }

    /**
     * The presenter is set before the refresh and load-more listeners and the empty view are
     * installed, so page requests made through those listeners are recorded by pages.
     */
    static void wire(BaseListContract.View<String> screen, Pages pages) {
        screen.setPresenter(pages);
        screen.setRefreshListener(); screen.setLoadMoreListener(); screen.setEmptyView();
    }

    /**
     * mAdapter and mBaseRecycler are base-class fields; the adapter is made after super.initView,
     * and initData replaces the rows with a copy of the list.
     */
    public static class ListScreen extends BaseListActivity<String> {
        final Pages pages = new Pages();
        @Override protected int getLayoutId() { return R.layout.layout_base_recycler; }
        @Override protected void initView(Bundle b) { super.initView(b); mAdapter = adapter(mBaseRecycler); wire(this, pages); }
        @Override public void setPresenter(BaseListContract.Presenter<String> p) { mPresenter = p; }
        @Override public void initData(List<? extends String> list) { mAdapter.setNewData(new ArrayList<>(list)); }
        @Override public void onItemClick(BaseQuickAdapter a, View v, int i) {}
    }

    public static class ListPart extends BaseListFragment<String> {
        final Pages pages = new Pages();
        @Override protected void initView() { super.initView(); mAdapter = adapter(mBaseRecycler); wire(this, pages); }
        @Override public void setPresenter(BaseListContract.Presenter<String> p) { mPresenter = p; }
        @Override public void initData(List<? extends String> list) { mAdapter.setNewData(new ArrayList<>(list)); }
        @Override public void onItemClick(BaseQuickAdapter a, View v, int i) {}
    }

    /**
     * views counts initView calls made while a view exists, loads counts initData calls, and
     * bundle keeps the last value getMBundle returned.
     */
    public static class Part extends BaseHiddenFragment {
        int views, loads;
        Bundle bundle;
        @Override protected int getLayoutId() { return R.layout.adapter_no_more; }
        @Override protected void initView() { if (getView() != null) views++; bundle = getMBundle(); }
        @Override protected void initData() { loads++; }
    }

    /**
     * A plain Activity hosting a MapView; the map's onCreate runs before the map is set as the
     * content.
     */
    public static class MapScreen extends Activity {
        MapView map;
        @Override protected void onCreate(Bundle b) { super.onCreate(b); map = new MapView(this); map.onCreate(null); setContentView(map); }
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    static <T extends Activity> T open(Class<T> c) { return Robolectric.buildActivity(c).setup().get(); }

    /**
     * idleFor advances the looper's clock by 100 ms, so delayed tasks posted within that time also
     * run.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    @Test
    public void arrowAndBackKeyCloseTheScreen() {
        Screen a = open(Screen.class);
        Toolbar bar = a.findViewById(R.id.main_toolbar);
        // The toolbar's navigation arrow is its ImageButton child.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(a.isFinishing());
        // The first screen is already finishing, so the back key is tried on a new one.
        a = open(Screen.class);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void dialogToastsEmptyViewAndLocation() throws Exception {
        Screen a = open(Screen.class);
        a.showProgressDialog("wait");
        Dialog d = ShadowDialog.getLatestDialog();
        a.showProgressDialog("more");
        // A second call reuses the dialog already showing and only changes its text.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertTrue(d.isShowing());
        assertEquals("more", ((TextView) d.findViewById(R.id.loading_text)).getText().toString());
        a.dismissProgressDialog();
        assertFalse(d.isShowing());
        a.showToast("a"); a.showInfoToast("b"); a.showErrorToast("c");
        assertTrue(ShadowToast.showedToast("a") && ShadowToast.showedToast("b") && ShadowToast.showedToast("c"));
        // The empty view is a TextView that uses the no-more row's id and shows the given message.
        TextView empty = (TextView) a.empty("none");
        assertEquals(R.id.adapter_no_more_text, empty.getId());
        assertEquals("none", empty.getText().toString());
        // Shown first so the test can check that a location failure closes it.
        a.showProgressDialog("locating");
        a.locate();
        // the location library works on its own thread and needs the clock to move
        long end = System.currentTimeMillis() + 60000;
        // Polls for up to 60 seconds, moving the clock 100 ms per round, until the failure
        // callback has set located.
        while (a.located == null && System.currentTimeMillis() < end) { idle(); Thread.sleep(20); }
        assertEquals("failed", a.located);
        assertFalse(d.isShowing());
        // The base class reports the failure with this toast, which says that location failed.
        assertEquals("对不起，定位失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartedProcessHandsOverToMain() {
        // Status 0 marks a restarted process; AppTest sets it back to 1 before every test.
        App.Companion.setAPP_STATUS(0);
        Screen a = open(Screen.class);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The base screen hands over to MainActivity with home action 0 and never inflates its own
        // layout, so the toolbar lookup below finds nothing.
        assertEquals(0, next.getIntExtra("key_home_action", -1));
        assertNull(a.findViewById(R.id.main_toolbar));
    }

    @Test
    public void listScreensPage() throws Exception {
        ListScreen screen = open(ListScreen.class);
        checkPaging(screen, screen.getWindow().getDecorView(), screen.pages);
        ListPart part = new ListPart();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        open(FragmentActivity.class).getSupportFragmentManager().beginTransaction().add(android.R.id.content, part).commitNow();
        assertTrue(part.getView() instanceof SwipeRefreshLayout);
        checkPaging(part, part.getView(), part.pages);
    }

    private void checkPaging(BaseListContract.View<String> screen, View root, Pages pages) throws Exception {
        SwipeRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        RecyclerView list = root.findViewById(R.id.baseRecycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        idle();
        // Before any data is set, the list's only child is the empty view with its default "no
        // data" text.
        assertEquals("暂无数据", ((TextView) list.getChildAt(0)).getText().toString());
        screen.initData(asList("x", "y"));
        idle();
        // Once two rows are bound and the looper has run, load-more asks for page 2, and the
        // adapter stays loading until loadComplete is called.
        assertEquals(asList(2), pages.asked);
        assertTrue(adapter.isLoading());
        screen.loadComplete();
        assertFalse(adapter.isLoading());
        refresh.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling it
        // directly acts like a pull, without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh asks for page 1, recorded after the earlier 2.
        assertEquals(asList(2, 1), pages.asked);
        screen.loadComplete();
        // loadComplete also ends the refresh spinner.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void hiddenFragmentLoadsOnFirstReveal() {
        FragmentManager fm = open(FragmentActivity.class).getSupportFragmentManager();
        Part part = new Part();
        part.setArguments(new Bundle());
        fm.beginTransaction().add(android.R.id.content, part).commitNow();
        // Adding the fragment builds its view once but loads nothing yet.
        assertEquals(1, part.views);
        assertEquals(0, part.loads);
        for (int i = 0; i < 2; i++) {
            fm.beginTransaction().hide(part).commitNow();
            fm.beginTransaction().show(part).commitNow();
            // The first hide and show loads the data once; the second round does not load again.
            assertEquals(1, part.loads);
        }
        // back from the back stack only the view is made again; the arguments still reach initView
        fm.beginTransaction().replace(android.R.id.content, new Part()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        // Popping the back stack builds a second view for the same fragment instance.
        assertEquals(2, part.views);
        assertSame(part.getArguments(), part.bundle);
    }

    static BusLineItem leg(String name, double lat, double lng) {
        BusLineItem leg = new BusLineItem();
        // Each leg gets two points, the second 0.05 degrees north and east of the first, and one
        // station per point named by leg and 1-based index. Leg A at 34.70,113.60 therefore gives
        // A1 there and A2 at 34.75,113.65.
        leg.setDirectionsCoordinates(asList(new LatLonPoint(lat, lng), new LatLonPoint(lat + .05, lng + .05)));
        List<BusStationItem> stations = new ArrayList<>();
        for (LatLonPoint at : leg.getPoints()) {
            BusStationItem s = new BusStationItem();
            s.setBusStationName(name + (stations.size() + 1));
            s.setLatLonPoint(at);
            stations.add(s);
        }
        leg.setBusStations(stations);
        return leg;
    }

    @Test
    public void busRouteOverlay() {
        MapScreen s = open(MapScreen.class);
        AMap map = s.map.getMap();
        BusLineItem one = leg("A", 34.70, 113.60), two = leg("B", 34.80, 113.70);
        List<PolylineOptions> lines = new ArrayList<>();
        // start and end lie inside the legs' span: only a zoom over all points shows every station
        BusRouteOverlay overlay = new BusRouteOverlay(s, map, asList(one, two), new LatLonPoint(34.76, 113.66), new LatLonPoint(34.79, 113.69)) {
            // Records every polyline the overlay adds before drawing it.
            @Override protected void addPolyLine(PolylineOptions o) { lines.add(o); super.addPolyLine(o); }
        };
        overlay.addToMap();
        overlay.zoomToSpan();
        idle();
        Set<String> titles = new HashSet<>(), transfers = new HashSet<>();
        Bitmap same = BitmapDescriptorFactory.fromResource(R.mipmap.icon_samesite1).getBitmap();
        for (Marker m : map.getMapScreenMarkers()) {
            titles.add(m.getTitle());
            // A marker counts as a transfer when its first icon has the same pixels as
            // icon_samesite1.
            if (m.getIcons().get(0).getBitmap().sameAs(same)) transfers.add(m.getTitle());
        }
        assertEquals(new HashSet<>(asList("A1", "A2", "B1", "B2", "起点", "终点")), titles);
        // Only the end of leg A and the start of leg B, where the two legs meet, get the transfer
        // icon.
        assertEquals(new HashSet<>(asList("A2", "B1")), transfers);
        // One polyline per leg.
        assertEquals(2, lines.size());
        // walks: start to first leg, between the legs, last leg to end
        idleUntil(() -> ShadowToast.shownToastCount() == 3);
        // Each walk search fails and shows this toast, which reports a walk-plan request error.
        assertEquals("步行方案请求出错", ShadowToast.getTextOfLatestToast());
        // a walk reply without paths joins its two ends with a dotted line
        WalkRouteResult noPath = new WalkRouteResult();
        noPath.setPaths(null);
        noPath.setStartPos(new LatLonPoint(34.76, 113.66));
        noPath.setTargetPos(new LatLonPoint(34.70, 113.60));
        lines.clear();
        // 1000 is passed as the result code together with the pathless result.
        overlay.onWalkRouteSearched(noPath, 1000);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).isDottedLine());
        map.clear(); lines.clear();
        // After the map is cleared, addToMapOneLine draws only the first leg's points, as a single
        // line.
        overlay.addToMapOneLine();
        assertEquals(1, lines.size());
        assertEquals(AMapUtil.convertArrList(one.getPoints()), lines.get(0).getPoints());
        // Only two markers are on the cleared map.
        assertEquals(2, map.getMapScreenMarkers().size());
    }
}
