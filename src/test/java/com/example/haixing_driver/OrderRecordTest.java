/*
 * Drives the order-record screens through Robolectric against the server that AppTest restarts and
 * stops. One test loads the current month, checks the header and its single row, and follows that
 * row into the shift detail screen to check its orders. Another seeds twelve shifts to exercise
 * paging, a failed next page and its retry. The last picks other months through the date dialog
 * and checks the empty view, both for an empty month and for a failed request. Each test calls
 * login() before building an activity, and it waits with idleUntil because replies arrive
 * asynchronously.
 */
package com.example.haixing_driver;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.tripbus.manager.LoginManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.haixing_driver.ui.OrderRecord.OrderRecordActivity;
import com.example.haixing_driver.ui.recorddetail.RecordDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.function.UnaryOperator;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderRecordTest extends AppTest {

    /**
     * Reads a view's current text as a String; a view that is not a TextView throws
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric runs no layout pass for the test, so this measures and lays out the list at a
     * fixed 480×300 to make it create holders for visible rows. Without it,
     * findViewHolderForAdapterPosition gives null. Calling it again after a scroll or a data
     * change binds the newly visible rows, and binding the last row is what asks for the next
     * page.
     */
    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 300);
        return rv;
    }

    /**
     * The raw cast lets tests read getItemCount and isLoading whatever the item and holder types
     * are.
     */
    private static BaseQuickAdapter<?, ?> adapter(View root) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(R.id.record_recycler)).getAdapter();
    }

    /**
     * Opens the month picker through the header's date button and confirms it. DatePicker months
     * are zero-based, so pick(activity, 2020, 3) calls updateDate(2020, 2, 1). The day is fixed at
     * 1 because only the year and month are checked.
     */
    private static void pick(OrderRecordActivity activity, int year, int month) {
        activity.findViewById(R.id.header_action_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(year, month - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsCurrentMonthAndOpensShiftDetail() throws Exception {
        // the second order is not a carpool one
        restartServer(0, seed -> seed.replace("\"state\": \"2\", \"type\": 1}", "\"state\": \"2\", \"type\": 2}"));
        login();
        OrderRecordActivity activity = Robolectric.buildActivity(OrderRecordActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // With this seed the current month holds one shift, so one row marks the first load as
        // done.
        idleUntil(() -> adapter(root).getItemCount() == 1);
        YearMonth now = YearMonth.now();
        // The month is not zero-padded: March 2025 reads 2025年3月.
        assertEquals(now.getYear() + "年" + now.getMonthValue() + "月", text(root, R.id.header_date));
        assertEquals("总收入¥37.5", text(root, R.id.header_amount));
        RecyclerView rv = list(root, R.id.record_recycler);
        // This holder exists only because list() laid the rows out first.
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1路 08:00", text(row, R.id.item_record_state));
        assertEquals("+37.5", text(row, R.id.item_record_amount));
        row.performClick();
        // Robolectric only records the started intent, so the detail screen is built from it by
        // hand below.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shift1", next.getStringExtra("shiftId"));

        View detail = Robolectric.buildActivity(RecordDetailActivity.class, next).setup().get().getWindow().getDecorView();
        // A filled rd_num marks the detail request as answered.
        idleUntil(() -> !text(detail, R.id.rd_num).isEmpty());
        assertEquals("￥37.5", text(detail, R.id.rd_income));
        assertEquals("3人", text(detail, R.id.rd_num));
        assertEquals("1路", text(detail, R.id.rd_lines));
        // The detail joins today's ISO date with a time that includes seconds, e.g. 2025-03-07
        // 08:00:00, while the list row shows only 08:00.
        assertEquals(LocalDate.now() + " 08:00:00", text(detail, R.id.rd_time));
        RecyclerView orders = list(detail, R.id.rd_recycler);
        assertEquals(2, orders.getAdapter().getItemCount());
        assertEquals("汽车站——东湖公园", text(orders.findViewHolderForAdapterPosition(0).itemView, R.id.item_drive_location));
        RecyclerView.ViewHolder plain = orders.findViewHolderForAdapterPosition(1);
        assertEquals("人民广场——火车站", text(plain.itemView, R.id.item_drive_location));
        assertEquals(View.GONE, plain.itemView.findViewById(R.id.item_drive_btn).getVisibility());
        assertEquals("￥12.5", text(plain.itemView, R.id.item_drive_money));
        // recycled for the carpool order, the row shows its boarding button again
        ((RecyclerView.Adapter) orders.getAdapter()).bindViewHolder(plain, 0);
        assertEquals(View.VISIBLE, plain.itemView.findViewById(R.id.item_drive_btn).getVisibility());

        // with nobody logged in no request is sent, and the wait dialog goes away
        LoginManager.Companion.getInstance(activity).clearLoginState();
        Robolectric.buildActivity(RecordDetailActivity.class, next).setup();
        // Only the latest dialog is checked: it is the one this build showed, and it must already
        // be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scrollingToTheEndLoadsNextPagesUntilAnEmptyOne() throws Exception {
        // Builds shifts s1 to s12 on days 1 to 12 of the current month, each at 07:00 with fare
        // 10, joined by commas with none before the first.
        StringBuilder shifts = new StringBuilder();
        YearMonth now = YearMonth.now();
        for (int day = 1; day <= 12; day++) {
            shifts.append(day > 1 ? "," : "").append(String.format(
                    "{\"shiftId\":\"s%d\",\"lineId\":\"line1\",\"busId\":\"bus1\",\"date\":\"%s\",\"time\":\"07:00\",\"fare\":10}",
                    day, now.atDay(day)));
        }
        // (?s) lets .*? cross line breaks, and the lazy match stops at the first "],", so only the
        // seed's shifts array is swapped. replaceFirst leaves any later match alone.
        UnaryOperator<String> twelveShifts = seed -> seed.replaceFirst("(?s)\"shifts\": \\[.*?\\],", "\"shifts\": [" + shifts + "],");
        restartServer(0, twelveShifts);
        login();
        OrderRecordActivity activity = Robolectric.buildActivity(OrderRecordActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        BaseQuickAdapter<?, ?> adapter = adapter(root);
        // The first page stops at 10 of the 12 shifts.
        idleUntil(() -> adapter.getItemCount() == 10);
        RecyclerView rv = list(root, R.id.record_recycler);
        // a failed next page keeps the loaded rows, and the same page is asked for again
        int port = server.port();
        server.stop();
        // Scrolling to row 9 and laying out again binds the last loaded row, which asks for page
        // two while the server is down.
        rv.scrollToPosition(9);
        list(root, R.id.record_recycler);
        awaitToast("连接不上服务器，请检查网络链接！");
        // Rows are still shown, so the empty view stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.empty_view_order).getVisibility());
        assertEquals(10, adapter.getItemCount());
        // The port read before stop() is passed back, so the server returns at the address it had
        // before.
        restartServer(port, twelveShifts);
        // Rebinding the last loaded row is what retries the same page.
        adapter.notifyItemChanged(9);
        list(root, R.id.record_recycler);
        // Page two brings the remaining 2 rows: 10 + 2 = 12.
        idleUntil(() -> adapter.getItemCount() == 12);
        // Binding row 11 asks for another page. The server has nothing more, so the wait is for
        // the request to finish, not for new rows.
        rv.scrollToPosition(11);
        list(root, R.id.record_recycler);
        idleUntil(() -> !adapter.isLoading());
        assertEquals(12, adapter.getItemCount());
        // The last row, 11, holds day 1's shift.
        assertEquals(now.atDay(1) + " 07:00:00", ((TextView) adapter.getViewByPosition(11, R.id.item_record_time)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.empty_view_order).getVisibility());
        assertEquals(View.VISIBLE, rv.getVisibility());
    }

    @Test
    public void pickedMonthReloadsAndEmptyOrFailedLoadShowsEmptyView() {
        login();
        OrderRecordActivity activity = Robolectric.buildActivity(OrderRecordActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        View empty = root.findViewById(R.id.empty_view_order);
        // The current month's load is awaited first, so the picks below start from a settled
        // screen.
        idleUntil(() -> adapter(root).getItemCount() == 1);
        pick(activity, 2020, 3);
        // The seed has no shifts in March 2020, so the empty view shows, the total reads ¥0 and
        // the list is hidden.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("2020年3月", text(root, R.id.header_date));
        assertEquals("总收入¥0", text(root, R.id.header_amount));
        assertEquals(View.GONE, root.findViewById(R.id.record_recycler).getVisibility());

        // November 2026 holds one seeded shift at 09:30 with the same 37.5 income.
        pick(activity, 2026, 11);
        idleUntil(() -> empty.getVisibility() == View.GONE);
        assertEquals("2026年11月", text(root, R.id.header_date));
        assertEquals("总收入¥37.5", text(root, R.id.header_amount));
        RecyclerView rv = list(root, R.id.record_recycler);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("1路 09:30", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.item_record_state));

        // A failed month load gives the toast and the same empty view as an empty month, and it
        // hides the list still showing November.
        server.stop();
        pick(activity, 2026, 10);
        awaitToast("连接不上服务器，请检查网络链接！");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
    }
}
