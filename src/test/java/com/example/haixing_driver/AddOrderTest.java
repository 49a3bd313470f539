/*
 * Robolectric tests of the order-entry screen against a fresh StubServer for each test. They cover
 * how the two stop pickers narrow each other, the passenger counter and total, the checks run on
 * submit, and what a successful or refused submit leaves behind. Each test logs in and builds
 * AddOrderActivity. The private helpers read fields, click views, and open a stop field's popup to
 * read its choices or pick one from the latest PopupWindow. Stored orders are checked by asking
 * the server directly for the bus1/shift1 order list.
 */
package com.example.haixing_driver;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.example.haixing_driver.ui.addorder.AddOrderActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddOrderTest extends AppTest {
    private AddOrderActivity activity;

    @Test
    public void entersOrderAndResetsForm() throws Exception {
        open();
        // With one passenger the total equals the unit price of ￥12.5 that open waited for.
        assertEquals("￥12.5", text(R.id.addOrder_sum));
        pick(R.id.addOrder_start, "人民广场");
        // Once a start is chosen, the end list offers only that stop and the stops after it; the
        // earlier stop drops out.
        assertEquals(Arrays.asList("人民广场", "火车站", "东湖公园"), items(R.id.addOrder_end));
        pick(R.id.addOrder_end, "火车站");
        // In the same way, the chosen end cuts the start list off after that stop.
        assertEquals(Arrays.asList("汽车站", "人民广场", "火车站"), items(R.id.addOrder_start));
        // The counter never goes below one, so reducing from 1 leaves 1.
        click(R.id.addOrder_reduce);
        assertEquals("1", text(R.id.addOrder_num));
        // Starting from 1, three adds and one reduce give 3.
        for (int id : new int[]{R.id.addOrder_add, R.id.addOrder_add, R.id.addOrder_add, R.id.addOrder_reduce}) click(id);
        assertEquals("3", text(R.id.addOrder_num));
        // 3 passengers × ￥12.5 = ￥37.5.
        assertEquals("￥37.5", text(R.id.addOrder_sum));
        ((EditText) activity.findViewById(R.id.addOrder_name)).setText("陈先生");
        ((EditText) activity.findViewById(R.id.addOrder_phone)).setText("13900009999");
        click(R.id.addOrder_submit);
        awaitToast("录单成功");

        // A successful submit clears the name, the phone and both stops, and resets the counter
        // and total.
        for (int id : new int[]{R.id.addOrder_name, R.id.addOrder_phone, R.id.addOrder_start, R.id.addOrder_end})
            assertEquals("", text(id));
        assertEquals("1", text(R.id.addOrder_num));
        assertEquals("￥12.5", text(R.id.addOrder_sum));
        // After the reset both pickers offer all four stops again.
        List<String> all = Arrays.asList("汽车站", "人民广场", "火车站", "东湖公园");
        assertEquals(all, items(R.id.addOrder_start));
        assertEquals(all, items(R.id.addOrder_end));

        JsonArray orders = post("app/getOrderList.ap?busId=bus1&shiftId=shift1").getAsJsonArray("data");
        // The seed holds two orders for this shift, so the new one makes three and sits last, at
        // index 2.
        assertEquals(3, orders.size());
        JsonObject order = orders.get(2).getAsJsonObject();
        // The fields are joined into one string so a single assertion shows every mismatch;
        // totalPay read as a double prints 37.5.
        assertEquals("人民广场→火车站 3 37.5 陈先生 13900009999", order.get("origin").getAsString() + "→"
                + order.get("destination").getAsString() + " " + order.get("peopleNum").getAsInt() + " "
                + order.get("totalPay").getAsDouble() + " " + order.get("publisher").getAsString() + " "
                + order.get("phone").getAsString());
    }

    @Test
    public void noShiftDisablesCounting() {
        // bus9 has no shift in the seed, so the screen warns and disables counting.
        login("bus9");
        activity = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        awaitToast("该车辆无班次信息,不能录单！");
        assertFalse(activity.findViewById(R.id.addOrder_add).isEnabled());
        assertFalse(activity.findViewById(R.id.addOrder_reduce).isEnabled());
    }

    @Test
    public void checksBlockSubmit() throws Exception {
        open();
        pick(R.id.addOrder_start, "人民广场");
        // Only the start is filled, so the completeness check fires.
        click(R.id.addOrder_submit);
        awaitToast("请填写完整信息");
        // The end list includes the chosen start itself, so start and end can coincide and the
        // submit check must reject that.
        pick(R.id.addOrder_end, "人民广场");
        click(R.id.addOrder_submit);
        awaitToast("起始地和目的地不能一样");
        pick(R.id.addOrder_end, "火车站");
        ((EditText) activity.findViewById(R.id.addOrder_phone)).setText("1381234");
        // With both stops now valid, a seven-digit phone fails the number check.
        click(R.id.addOrder_submit);
        awaitToast("请输入正确的手机号码！");
        // None of the refused submits reached the server: the shift still has its two seeded
        // orders.
        assertEquals(2, post("app/getOrderList.ap?busId=bus1&shiftId=shift1").getAsJsonArray("data").size());
    }

    @Test
    public void refusalShowsMessage() throws Exception {
        open();
        pick(R.id.addOrder_start, "汽车站");
        pick(R.id.addOrder_end, "火车站");
        // the server restarts on the same address without today's shift
        restartServer(server.port(), seed -> seed.replace("\"shift1\"", "\"shift7\""));
        // The screen still sends shift1, which the restarted server no longer knows, so the
        // server's refusal text is shown as a toast.
        click(R.id.addOrder_submit);
        awaitToast("班次不存在");
        // Unlike a success, a refusal leaves the form filled.
        assertEquals("汽车站", text(R.id.addOrder_start));
    }

    private void open() {
        login();
        activity = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        // The price comes from the server on another thread; idleUntil keeps running the main
        // looper until it is shown, so every test starts with the price loaded.
        idleUntil(() -> "￥12.5".equals(text(R.id.addOrder_price)));
    }

    private String text(int id) {
        // EditText is a TextView, so this also reads the input fields.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Opens the field's popup list and returns its list view. */
    private ListView popup(int field) {
        click(field);
        // Robolectric records the last popup shown in the application; clicking a stop field opens
        // one whose content is the list of stops.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) window.getContentView();
    }

    private List<String> items(int field) {
        ListView list = popup(field);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((String) list.getAdapter().getItem(i));
        // Closes the popup again, so reading the choices does not leave it open over the form.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return out;
    }

    private void pick(int field, String stop) {
        ListView list = popup(field);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (stop.equals(list.getAdapter().getItem(i))) {
                // Clicks row i without an item view, with both position and id set to i; the field
                // should then show the chosen stop.
                list.performItemClick((View) null, i, i);
                assertEquals(stop, text(field));
                return;
            }
        // Reached only when the stop is not offered, for example a stop before the chosen start.
        throw new AssertionError(stop + " not offered");
    }
}
