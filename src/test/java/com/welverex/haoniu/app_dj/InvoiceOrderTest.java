/*
 * Checks the invoice screens and the user's order list against the test server. The invoice tests
 * fill ApplyInvoiceActivity's five fields in the order of INVOICE_FIELDS and submit. They then
 * read the result at the server and in InvoiceRecordActivity's list, and check that a failed
 * refresh keeps the rows. The order tests open OrderInfoActivity for a seed user and wait until
 * its RecyclerView holds that user's orders plus two header rows. They then exercise the header,
 * load-more, selection and deletion. One test calls MyOrderInfosAdapter directly to check the
 * views of a recycled row.
 */
package com.welverex.haoniu.app_dj;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import adapter.MyOrderInfosAdapter;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import entity.DriverInfo;
import entity.OrderInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invoices and my orders.
 */
public class InvoiceOrderTest extends BackendTest {

    /**
     * Form fields in the order the screen validates them; eachEmptyInvoiceFieldIsRefusedInOrder
     * pairs index i with the i-th tip.
     */
    private static final int[] INVOICE_FIELDS = {R.id.edEdu, R.id.edTaitou, R.id.edRecipient, R.id.edPhoneI, R.id.edAddressI};

    /** The row at an adapter position, scrolled to and laid out. */
    private View row(final RecyclerView list, final int position) {
        // A row that is off screen has no view holder, so the list is scrolled first and the
        // holder is awaited. A position past the end never gets a holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String next(Activity from) {
        // Takes the next started intent off the queue, so each call returns a later start. If none
        // is left, the chained calls throw a NullPointerException.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void invoiceIsAppliedForAndListed() {
        logIn("10001", "13800000001");
        ApplyInvoiceActivity apply = Robolectric.buildActivity(ApplyInvoiceActivity.class).setup().get();
        apply.findViewById(R.id.ll_right).performClick();
        // The right-hand button opens the record list; the intent is kept so that screen can be
        // built from it later.
        Intent record = shadowOf(apply).getNextStartedActivity();
        assertEquals(InvoiceRecordActivity.class.getName(), record.getComponent().getClassName());

        String[] values = {"120", "北京好牛科技有限公司", "小明", "13800000001", "北京市东城区东长安街1号"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) apply.findViewById(INVOICE_FIELDS[i])).setText(values[i]);
        }
        apply.findViewById(R.id.tvSubmitI).performClick();
        waitFor(apply::isFinishing);
        assertEquals(ApplyInvoiceSuccessActivity.class.getName(), next(apply));
        // The new invoice comes first in the server's list for this user.
        assertEquals("北京好牛科技有限公司", server.invoices("10001").get(0).getString("invoiceTitle"));

        InvoiceRecordActivity records = Robolectric.buildActivity(InvoiceRecordActivity.class, record).setup().get();
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerView);
        View added = row(list, 0);
        assertEquals("北京好牛科技有限公司", text(added, R.id.tvNameI));
        // The money column adds a plus sign, shows the amount as a decimal and appends 元, so a
        // typed 120 shows +120.0元. The seed invoice at position 1 shows +44.0元.
        assertEquals("+120.0元", text(added, R.id.tvMoneyI));
        assertEquals("未办理", text(added, R.id.tvTypeI));
        View seeded = row(list, 1);
        assertEquals("+44.0元", text(seeded, R.id.tvMoneyI));
        assertEquals("已办理", text(seeded, R.id.tvTypeI));
        assertEquals(2, list.getAdapter().getItemCount());

        server.stop(); // a refresh that fails keeps the rows
        ((BGARefreshLayout) records.findViewById(R.id.mRefreshLayout)).beginRefreshing();
        // The failed refresh shows a toast, and the list keeps both rows with their old content.
        waitForToast("网络连接失败");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("+44.0元", text(row(list, 1), R.id.tvMoneyI));
    }

    @Test
    public void eachEmptyInvoiceFieldIsRefusedInOrder() {
        logIn("10001", "13800000001");
        ApplyInvoiceActivity apply = Robolectric.buildActivity(ApplyInvoiceActivity.class).setup().get();
        String[] tips = {"发票额度不能为空!", "发票抬头不能为空!", "收件人不能为空!", "手机号不能为空!", "收件地址不能为空!"};
        for (int i = 0; i < tips.length; i++) {
            // Pressing submit with field i empty and every earlier field filled must give tip i.
            // The last pass fills the fifth field but does not submit again.
            apply.findViewById(R.id.tvSubmitI).performClick();
            assertEquals(tips[i], latestTip());
            ((EditText) apply.findViewById(INVOICE_FIELDS[i])).setText("1");
        }
        // Lets queued work run before counting, which shows that no request added an invoice.
        shadowOf(apply.getMainLooper()).idle();
        assertEquals(1, server.invoices("10001").size()); // the seed one only
    }

    private OrderInfoActivity openOrders(String userId, String phone, final int rows) {
        logIn(userId, phone);
        final OrderInfoActivity orders = Robolectric.buildActivity(OrderInfoActivity.class).setup().get();
        waitForRows(orders, rows);
        return orders;
    }

    private void waitForRows(OrderInfoActivity orders, final int rows) {
        final RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView);
        // Two header rows come before the orders, so 2 orders mean 4 items. The adapter may be
        // null until the first answer sets it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows + 2); // + two headers
    }

    private View orderRow(OrderInfoActivity orders, int index) {
        // Order index 0 is adapter position 2.
        return row((RecyclerView) orders.findViewById(R.id.recyclerView), index + 2);
    }

    /** Drags the list up past its end, as a user asks for more. */
    private void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // DOWN at y 400, then MOVE to 200 and UP at 200, 50 ms apart at x 100: a 200-pixel upward
        // drag.
        float[] ys = {400, 200, 200};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            // Returns the event to MotionEvent's pool once it has been dispatched.
            event.recycle();
        }
    }

    @Test
    public void myOrdersAreListedLoadedMoreAndDeleted() {
        final OrderInfoActivity orders = openOrders("10001", "13800000001", 2);
        assertEquals("北京西站", text(orderRow(orders, 0), R.id.tvEndO));
        assertEquals("北京站", text(orderRow(orders, 1), R.id.tvStartO));

        row((RecyclerView) orders.findViewById(R.id.recyclerView), 0).performClick(); // the first-order header
        // The header opens payment for order 1001 with driver 20003 once its request answers.
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1001", pay.getStringExtra("orderId"));
        assertEquals("20003", ((DriverInfo) pay.getSerializableExtra("driverInfo")).getUserId());

        orderRow(orders, 1); // at the end of the list
        final XRefreshView refresh = orders.findViewById(R.id.xRefreshView);
        pullUp(refresh);
        // Loading starts as soon as the drag ends at the end of the list, and stops when its
        // request answers.
        assertTrue(refresh.isLoadingMore());
        waitFor(() -> !refresh.isLoadingMore());
        waitForRows(orders, 2); // the unpaged answer replaces the rows

        // Edit mode shows the bottom bar and a checkbox area in every order row.
        orders.findViewById(R.id.ll_right).performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.llBottom).getVisibility());
        assertEquals(View.VISIBLE, orderRow(orders, 0).findViewById(R.id.rlCheckBox).getVisibility());
        // the list, now wrapping its rows, keeps the screen's full width
        assertEquals(orders.getWindow().getDecorView().getWidth(), orders.findViewById(R.id.recyclerView).getWidth());
        orders.findViewById(R.id.llSelectAll).performClick();
        // Select-all toggles, so a second press clears every box.
        waitFor(() -> ((CheckBox) orderRow(orders, 1).findViewById(R.id.checkBoxO)).isChecked());
        orders.findViewById(R.id.llSelectAll).performClick();
        waitFor(() -> !((CheckBox) orderRow(orders, 1).findViewById(R.id.checkBoxO)).isChecked());

        orders.findViewById(R.id.llSelectAll).performClick();
        orderRow(orders, 1).findViewById(R.id.checkBoxO).performClick(); // unchecked after select-all
        // After select-all, unchecking the second row leaves only the first row checked. Deleting
        // removes order 1001 and keeps 1000.
        orders.findViewById(R.id.llDelect).performClick();
        waitForRows(orders, 1);
        assertEquals("1", server.order("1001").getString("userDeleteState"));
        assertNotEquals("1", server.order("1000").getString("userDeleteState"));

        // Cancel leaves edit mode and shows the remaining row's right area again.
        orders.findViewById(R.id.llCancle).performClick();
        assertEquals(View.GONE, orders.findViewById(R.id.llBottom).getVisibility());
        assertEquals(View.VISIBLE, orderRow(orders, 0).findViewById(R.id.rlRight).getVisibility());

        orders.findViewById(R.id.ll_right).performClick();
        orderRow(orders, 0).findViewById(R.id.checkBoxO).performClick();
        orders.findViewById(R.id.llDelect).performClick();
        waitForRows(orders, 0);
        row((RecyclerView) orders.findViewById(R.id.recyclerView), 0).performClick(); // the header, no order left
        // With no orders left, the header starts nothing.
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    @Test
    public void selectionModeGivesAnUnfinishedOrderItsRightAreaInARecycledRow() {
        // Row 0 has order state 3 and shows the checkbox area. Row 1, with state 1, is built in
        // row 0's recycled view and must swap that area for the right one.
        MyOrderInfosAdapter adapter = new MyOrderInfosAdapter(app,
                JSON.parseArray("[{orderState:'3'},{orderState:'1'}]", OrderInfo.class), 1);
        View finished = adapter.getView(0, null, new LinearLayout(app));
        assertEquals(View.VISIBLE, finished.findViewById(R.id.rlCheckBox).getVisibility());
        View unfinished = adapter.getView(1, finished, new LinearLayout(app));
        assertEquals(View.VISIBLE, unfinished.findViewById(R.id.rlRight).getVisibility());
        assertEquals(View.GONE, unfinished.findViewById(R.id.rlCheckBox).getVisibility());
    }

    @Test
    public void deleteNeedsACheckedFinishedOrderAndEditNeedsOrders() {
        // User 10002 has one order, 1002, which the server first holds as unfinished.
        OrderInfoActivity orders = openOrders("10002", "13800000002", 1);
        orders.findViewById(R.id.ll_right).performClick();
        orders.findViewById(R.id.llDelect).performClick();
        // Delete with nothing checked is refused with a toast.
        assertEquals("请选择您要删除的订单!", ShadowToast.getTextOfLatestToast());

        orders.findViewById(R.id.llSelectAll).performClick();
        orders.findViewById(R.id.llDelect).performClick();
        // The server refuses to delete the unfinished order, and its row stays.
        waitForToast("未完成的订单不能删除");
        waitForRows(orders, 1);

        // Status 9 lets the same, still checked order be deleted.
        server.setOrderStatus("1002", 9, null);
        orders.findViewById(R.id.llDelect).performClick();
        waitForRows(orders, 0);
        orders.findViewById(R.id.llCancle).performClick();
        orders.findViewById(R.id.ll_right).performClick();
        // With no orders, edit mode is refused with a toast, the bottom bar stays hidden and the
        // screen stays open.
        assertEquals("暂无数据!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, orders.findViewById(R.id.llBottom).getVisibility());
        assertFalse(orders.isFinishing());
    }
}
