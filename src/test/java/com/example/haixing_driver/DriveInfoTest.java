/*
 * Robolectric tests of DriveInfoActivity, opened with type 1, for the logged-in bus's current
 * shift. They cover the route map with its markers and camera, the ticket rows whose button marks
 * a passenger as boarded on the server, and the empty view shown when there is no shift or no
 * server. Rows and map are filled from server replies on other threads, so each test waits with
 * idleUntil before asserting.
 */
package com.example.haixing_driver;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;


import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.example.haixing_driver.ui.drive.DriveInfoActivity;

import com.google.gson.JsonElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DriveInfoTest extends AppTest {

    private static DriveInfoActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DriveInfoActivity.class).putExtra("type", 1);
        return Robolectric.buildActivity(DriveInfoActivity.class, i).setup().get();
    }

    private static Button button(RecyclerView rv, int position) {
        // Works only for a position whose row is already laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_drive_btn);
    }

    @Test
    public void checksTicketsOfTodaysShift() throws Exception {
        login();
        DriveInfoActivity a = open();
        AMap map = ((MapView) a.findViewById(R.id.drive_map)).getMap();
        RecyclerView rv = a.findViewById(R.id.drive_recycer);
        // the route search fails offline; its callback still draws the line and zooms to the stops
        idleUntil(() -> rv.getChildCount() == 2
                && Math.abs(map.getCameraPosition().target.latitude - 33.76525) < 1e-3
                && Math.abs(map.getCameraPosition().target.longitude - 114.32105) < 1e-3);

        Map<String, LatLng> markers = new HashMap<>();
        // Markers are keyed by title, so a repeated title would overwrite an entry and the size
        // check would fail.
        for (Marker m : map.getMapScreenMarkers()) markers.put(m.getTitle(), m.getPosition());
        // The start and end markers plus one marker per stop.
        assertEquals(4, markers.size());
        // The camera target waited for above is the midpoint of start and end: (33.7412 + 33.7893)
        // / 2 = 33.76525 and (114.2635 + 114.3786) / 2 = 114.32105.
        assertEquals(new LatLng(33.7412, 114.2635), markers.get(a.getString(R.string.start)));
        assertEquals(new LatLng(33.7893, 114.3786), markers.get(a.getString(R.string.end)));
        assertEquals(new LatLng(33.7568, 114.3011), markers.get("人民广场"));
        assertEquals(new LatLng(33.7724, 114.3402), markers.get("火车站"));
        // The loaded shift's id is stored in the "preferences" file.
        assertEquals("shift1", a.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("shiftId", null));

        // Row 0's passenger has not boarded and row 1's already has; a boarded row's button is
        // disabled.
        Button notBoarded = button(rv, 0), boarded = button(rv, 1);
        assertEquals("未上车", notBoarded.getText().toString());
        assertTrue(notBoarded.isEnabled());
        assertEquals("已上车", boarded.getText().toString());
        assertFalse(boarded.isEnabled());

        notBoarded.performClick();
        // The click goes to the server, and the button changes only once the reply is handled.
        idleUntil(() -> "已上车".equals(notBoarded.getText().toString()));
        assertFalse(notBoarded.isEnabled());
        // bound again, the row stays boarded
        rv.getAdapter().notifyDataSetChanged();
        // Waits until the adapter change has been laid out, so the rows are bound again.
        idleUntil(() -> !rv.hasPendingAdapterUpdates());
        assertEquals("已上车", button(rv, 0).getText().toString());
        assertFalse(button(rv, 0).isEnabled());
        // After the click, every order of the shift has state "2", the seeded boarded one
        // included.
        for (JsonElement order : post("app/getOrderList.ap?busId=bus1&shiftId=shift1").getAsJsonArray("data"))
            assertEquals("2", order.getAsJsonObject().get("state").getAsString());
    }

    @Test
    public void lineWithOneStopShowsItsPassengers() throws Exception {
        // Deletes site2's entry where it is the last element of its array, leaving the line with
        // one stop.
        restartServer(0, seed -> seed.replaceFirst("(?s),\\s*\\{\"siteId\": \"site2\".*?\\}\\s*\\]", "]"));
        login();
        DriveInfoActivity a = open();
        RecyclerView rv = a.findViewById(R.id.drive_recycer);
        idleUntil(() -> rv.getChildCount() == 2);
        // Both passengers are still listed, and the map shows only two markers.
        assertEquals(2, ((MapView) a.findViewById(R.id.drive_map)).getMap().getMapScreenMarkers().size());
    }

    @Test
    public void showsEmptyViewWithoutShiftOrServer() {
        login("bus9");
        DriveInfoActivity a = open();
        // bus9 has no shift in the seed.
        awaitToast("该车辆无班次信息");
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view_drver).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.drive_recycer).getVisibility());

        login();
        // With the server stopped the request cannot connect, and the same empty view appears.
        server.stop();
        a = open();
        awaitToast("连接不上服务器，请检查网络链接！");
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view_drver).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.drive_recycer).getVisibility());
    }
}
