/*
 * Robolectric tests drive the orders tab of the main screen and the order detail screen, and check
 * the intents, toasts and texts that result. Each test signs an account in and opens the orders
 * tab through ordersTab, which starts the main screen on fragment 2. The tab is ready, as loaded
 * decides, once it shows either its empty view or at least one order row. placeOrder posts an
 * unpaid order with the signed-in token, so the next load or pullToRefresh lists it. rowOf, row
 * and detail find a row by order id, so that order must already be on a loaded page.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.daldevel.R;
import com.daldevel.wxapi.WXPayEntryActivity;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.order.OrderInfoTimeActivity;
import com.velvozo.oto.ui.order.detail.OrderDetailServiceActivity;
import com.velvozo.oto.ui.technician.CommentActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The orders tab and the order detail, as the user reaches them from the orders tab. */
public class OrdersTest extends AppTestBase {

    /** Signs in and opens the orders tab; waits for its first page (or its empty view). */
    static MainPageActivity ordersTab(String phone) throws Exception {
        // Signing in first means the tab's first load carries a token; the "fragment" extra 2
        // opens the orders tab, as the first test checks through fw_tab_order being selected.
        signIn(phone);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class);
        start.putExtra("fragment", 2);
        final MainPageActivity main = start(MainPageActivity.class, start);
        loaded(main);
        return main;
    }

    /**
     * Waits until the tab has finished its first load and then lets queued work run, so callers
     * can read rows at once.
     */
    static void loaded(final Activity main) throws Exception {
        final XListView list = (XListView) main.findViewById(R.id.myOrder_lv);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count includes the list's header and footer, so more than 2 means at
                // least one order row: 20 orders give a count of 22, as the paging test shows.
                return main.findViewById(R.id.no_order_data).getVisibility() == View.VISIBLE
                        || (list.getAdapter() != null && list.getAdapter().getCount() > 2);
            }
        });
        settle();
    }

    /** The user scrolls to the top of the list, drags it down and lets go. */
    static void pullToRefresh(Activity main) throws Exception {
        XListView list = (XListView) main.findViewById(R.id.myOrder_lv);
        // Scrolls back by a distance longer than any list here so the drag starts with the first
        // row at the top.
        list.scrollListBy(-100000);
        // Running the main looper applies the scroll before the touch events arrive.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; down at y 100 and move to y 600 make a 500-pixel
        // downward drag, and up at y 600 releases it.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        settle();
    }

    /**
     * Gives the adapter position of the row whose CreateOrderData has this id, or -1 when no row
     * matches; position 0 is the header, so a real row is above 0.
     */
    static int rowOf(Activity main, final String orderId) {
        return rowOf(main, R.id.myOrder_lv, new Match() {
            public boolean is(Object item) {
                return item instanceof CreateOrderData && orderId.equals(((CreateOrderData) item).getId());
            }
        });
    }

    static View row(Activity main, String orderId) {
        XListView list = (XListView) main.findViewById(R.id.myOrder_lv);
        // Builds a fresh row view with no view to recycle, so it shows the adapter's current data;
        // calling it again after a click shows whether that row's order changed.
        return list.getAdapter().getView(rowOf(main, orderId), null, list);
    }

    /** Opens an order's detail as a tap on its row does. */
    static OrderDetailServiceActivity detail(Activity main, String orderId) {
        tapRow(main, R.id.myOrder_lv, rowOf(main, orderId));
        return next(main, OrderDetailServiceActivity.class);
    }

    static CreateOrderData orderData(Intent intent) {
        // The pay and re-buy intents both carry the order under the "orderData" key.
        return (CreateOrderData) intent.getSerializableExtra("orderData");
    }

    /** An unpaid order, placed for the signed-in customer as the pay step places it. */
    static String placeOrder() throws Exception {
        // Posts the order as JSON with the stored token, then keeps only the digits of the quoted
        // "id" in the response. If the pattern does not match, replaceAll returns the whole
        // response unchanged. The posted price 296 is the total: two of a ¥158 item less the
        // discount of 20, which the detail test reads back.
        return post("/api/v1/szm/biz/myOrder",
                PSConfig.getInstance(RuntimeEnvironment.getApplication()).getToken(),
                "{\"massagerId\":1,\"massagerName\":\"张丽\",\"itemId\":7,\"itemName\":\"全身推拿\",\"amount\":2,"
                + "\"price\":296,\"discount\":20,\"orderTime\":\"2030-01-01 14:00:00\",\"contact\":\"赵六\","
                + "\"phone\":\"13800000031\",\"address\":\"上海市黄浦区人民广场\",\"doorCode\":\"1号\",\"paidWay\":\"wx\"}")
                .replaceAll(".*\"id\"\\s*:\\s*\"(\\d+)\".*", "$1");
    }

    @Test
    public void ordersTabListsMyOrdersWithAButtonByStatus() throws Exception {
        // This account has the seeded orders 1001 to 1004, one for each status the test checks.
        MainPageActivity main = ordersTab("13800000000");
        assertTrue(main.findViewById(R.id.fw_tab_order).isSelected());
        // A row's first three visible texts are the technician, the status and the item with its
        // count.
        assertEquals("[张丽, 已支付, 全身推拿x1]", visibleTexts(row(main, "1001")).subList(0, 3).toString());
        assertEquals("已完成", visibleTexts(row(main, "1003")).get(1));
        assertEquals("已取消", visibleTexts(row(main, "1004")).get(1));

        // a paid order's button does nothing
        row(main, "1001").findViewById(R.id.btn_action).performClick();
        // No started activity means the paid order's button does nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // 待评价 → comment
        View toComment = row(main, "1002");
        assertEquals("待评价", visibleTexts(toComment).get(1));
        toComment.findViewById(R.id.btn_action).performClick();
        Intent comment = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1002", ((CreateOrderData) comment.getSerializableExtra("order")).getId());

        // finished → re-buy: the time step with the order as a new one
        row(main, "1003").findViewById(R.id.btn_action).performClick();
        Intent rebuy = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderInfoTimeActivity.class.getName(), rebuy.getComponent().getClassName());
        assertTrue(rebuy.getBooleanExtra("isChooseMassager", false));
        assertTrue(rebuy.getBooleanExtra("rebuy", false));
        // The re-buy order has an empty id and status 10, so it goes through the time step as a
        // new order rather than reusing 1003.
        assertEquals("", orderData(rebuy).getId());
        assertEquals(10, orderData(rebuy).getStatus());
        assertEquals("足底按摩", orderData(rebuy).getItemName());
        // the row keeps its own order
        assertEquals("已完成", visibleTexts(row(main, "1003")).get(1));

        // the item opens its detail
        assertEquals("已支付", text(detail(main, "1001"), R.id.order_state));
    }

    @Test
    public void noOrdersShowsTheEmptyViewThenAnUnpaidOrderCanBePaid() throws Exception {
        // An account with no orders, so the first load ends on the empty view.
        MainPageActivity main = ordersTab("13800000021");
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_order_data).getVisibility());

        String id = placeOrder();
        // The order was placed after the tab loaded, so only a refresh brings it into the list.
        pullToRefresh(main);
        assertEquals(View.GONE, main.findViewById(R.id.no_order_data).getVisibility());
        View unpaid = row(main, id);
        assertEquals("[张丽, 未支付, 全身推拿x2]", visibleTexts(unpaid).subList(0, 3).toString());
        unpaid.findViewById(R.id.btn_action).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        // The default is true, so reading false proves that the pay intent sets "rebuy" to false.
        assertFalse(pay.getBooleanExtra("rebuy", true));
        assertEquals(id, orderData(pay).getId());
        assertEquals(10, orderData(pay).getStatus());
        // The pay intent carries the posted total of 296.
        assertEquals(296, orderData(pay).getPrice());

        // 去首页看看 on the empty view goes to the home tab
        main.findViewById(R.id.btn_go_page).performClick();
        settle();
        // settle lets the tab switch finish before the home tab's state is read.
        assertTrue(main.findViewById(R.id.fw_tab_page).isSelected());
    }

    @Test
    public void ordersComeInPagesOfTwenty() throws Exception {
        // Signing in before placing the orders puts all 21 under this account's token; 21 is one
        // more than a page of 20.
        signIn("13800000022");
        for (int i = 0; i < 21; i++) {
            placeOrder();
        }
        MainPageActivity main = ordersTab("13800000022");
        XListView list = (XListView) main.findViewById(R.id.myOrder_lv);
        // A first page of 20 orders plus the header and footer rows.
        assertEquals(20 + 2, list.getAdapter().getCount());
        // the footer loads the next page, the last one
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        settle();
        assertEquals(21 + 2, list.getAdapter().getCount());
        assertEquals("所有订单加载完毕", ShadowToast.getTextOfLatestToast());
        pullToRefresh(main);
        // A refresh loads only the first page again, so the count falls back from 23 to 22.
        assertEquals(20 + 2, list.getAdapter().getCount());
    }

    @Test
    public void anExpiredSessionAsksForLoginAgain() throws Exception {
        signIn("13800000000");
        // Replacing the token makes the tab's first request fail as an expired session.
        PSConfig.getInstance(RuntimeEnvironment.getApplication()).setToken("expired");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class);
        start.putExtra("fragment", 2);
        MainPageActivity main = start(MainPageActivity.class, start);
        settle();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // the user gives up (back in LoginActivity answers 400): logged out, home tab
        shadowOf(main).receiveResult(login, 400, null);
        settle();
        assertFalse(PSConfig.getInstance(main).isLogin());
        assertTrue(main.findViewById(R.id.fw_tab_page).isSelected());
    }

    @Test
    public void withoutNetworkTheTabSaysSoAndRetries() throws Exception {
        // The network is off before the tab is opened, so its first load fails and shows the
        // no-network view.
        network(false);
        signIn("13800000000");
        // An intent with no extras opens the default tab, so the test switches to orders by
        // clicking its tab.
        MainPageActivity main = start(MainPageActivity.class, new Intent());
        main.findViewById(R.id.fw_tab_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_network).getVisibility());
        network(true);
        // With the network back, retry runs the load again, and loaded waits for it to finish.
        main.findViewById(R.id.btn_try_again).performClick();
        loaded(main);
        assertEquals(View.GONE, main.findViewById(R.id.no_network).getVisibility());
        assertTrue(rowOf(main, "1001") > 0);
    }

    @Test
    public void orderDetailShowsPricesAndStateThenCommentAndReBuy() throws Exception {
        MainPageActivity main = ordersTab("13800000000");
        OrderDetailServiceActivity detail = detail(main, "1002");
        assertEquals("待评价", text(detail, R.id.order_state));
        assertEquals("1002", text(detail, R.id.order_id));
        assertEquals("￥298", text(detail, R.id.product_price));
        // Unit price 298 times one, less the 20 coupon, gives the real pay of 278.
        assertEquals("￥298x1=￥298", text(detail, R.id.sum_price));
        assertEquals("-￥20", text(detail, R.id.coupon_price));
        assertEquals("￥278", text(detail, R.id.real_pay));
        assertEquals("上海市浦东新区陆家嘴环球中心18楼", text(detail, R.id.address));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_comment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_pay).getVisibility());

        detail.findViewById(R.id.btn_comment).performClick();
        // The comment screen is started for a result, and the detail updates its state when that
        // result arrives.
        Intent comment = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        // the comment screen answers 190: the order shows as done
        shadowOf(detail).receiveResult(comment, 190, null);
        assertEquals("完成", text(detail, R.id.order_state));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_reBuy).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_delete).getVisibility());

        detail.findViewById(R.id.btn_reBuy).performClick();
        Intent rebuy = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderInfoTimeActivity.class.getName(), rebuy.getComponent().getClassName());
        assertTrue(rebuy.getBooleanExtra("rebuy", false));
        assertEquals("", orderData(rebuy).getId());
        assertEquals("精油推拿", orderData(rebuy).getItemName());
    }

    @Test
    public void unpaidOrderCanBePaidOrCancelledThenDeleted() throws Exception {
        signIn("13800000023");
        String id = placeOrder();
        MainPageActivity main = ordersTab("13800000023");
        OrderDetailServiceActivity detail = detail(main, id);
        // A second detail screen for the same order keeps its state from before the cancel, so the
        // repeated cancel later reaches the server and is refused.
        OrderDetailServiceActivity stale = detail(main, id);
        assertEquals("已创建", text(detail, R.id.order_state));
        assertEquals("￥158", text(detail, R.id.product_price));
        // Two of the unit price 158 make 316, and the discount of 20 brings the real pay to 296.
        assertEquals("￥296", text(detail, R.id.real_pay));

        detail.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(id, orderData(pay).getId());
        assertFalse(pay.getBooleanExtra("rebuy", true));

        // Cancelling closes the detail; the pay click above only started the pay screen and did
        // not change the order.
        detail.findViewById(R.id.btn_cancle).performClick();
        settle();
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // the same order cancelled again (a screen opened before) is refused
        stale.findViewById(R.id.btn_cancle).performClick();
        settle();
        assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(stale.isFinishing());

        // The list still holds the order as it was before the cancel until a refresh reloads it.
        pullToRefresh(main);
        assertEquals("已取消", visibleTexts(row(main, id)).get(1));
        detail = detail(main, id);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_delete).getVisibility());
        // a re-buy started from here leaves this order as it is: it can still be deleted
        detail.findViewById(R.id.btn_reBuy).performClick();
        // started returns the intent for the time step; an empty id there shows the re-buy is a
        // new order.
        assertEquals("", orderData(started(detail, OrderInfoTimeActivity.class)).getId());
        detail.findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        pullToRefresh(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_order_data).getVisibility());
        // After the delete the account has no orders again: the empty view shows and rowOf finds
        // no row.
        assertEquals(-1, rowOf(main, id));
    }

    @Test
    public void paidOrderCallsTheServicePhone() throws Exception {
        MainPageActivity main = ordersTab("13800000000");
        OrderDetailServiceActivity detail = detail(main, "1001");
        assertEquals("订单已支付，技师会在服务前一小时联系您", text(detail, R.id.order_status_info));
        detail.findViewById(R.id.btn_goPhone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        // ACTION_CALL dials straight away rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());   // 未启动过：内置的客服电话
    }
}
