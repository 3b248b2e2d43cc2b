/*
 * Robolectric tests cover the pay screen: re-buying a cancelled order with a new coupon, paying
 * again for that order while it is unpaid, and the two buttons on the pay-success screen.
 * PayStandIn.setPaid decides whether a pay attempt reports success, and the @After step sets it
 * back to false so each test starts unpaid. rebuyCancelledOrder reaches the pay screen through the
 * orders tab and the time step from BookingTest, and tapRowButton finds a list row by its joined
 * texts.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daldevel.R;
import com.daldevel.wxapi.WXPayEntryActivity;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.ui.CouponActivity;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.order.OrderInfoTimeActivity;
import com.velvozo.oto.ui.order.PaySuccessActivity;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.Callable;

import stubs.pay.PayStandIn;

/** The pay screen and pay success. */
public class PayTest extends AppTestBase {

    @After
    public void unpaidAgain() {
        // Payment success is shared static state, so it is reset after each test.
        PayStandIn.setPaid(false);
    }

    @Test
    public void rebuyWithACouponThenPayTheUnpaidOrder() throws Exception {
        signIn("13800000000");
        WXPayEntryActivity pay = rebuyCancelledOrder("19:00");
        // 1004 付了 108、用过 20 元券：新订单按原价 128，不再减旧券
        assertEquals(20, ((CreateOrderData) pay.getIntent().getSerializableExtra("orderData")).getDiscount());
        assertEquals("选择优惠券", text(pay, R.id.coupon_title));
        assertEquals("￥128", text(pay, R.id.total_price));
        // 选优惠券：只列出门槛不高于 128 的券
        pay.findViewById(R.id.choose_coupon).performClick();
        Intent select = shadowOf(pay).getNextStartedActivity();
        // The coupon screen gets the order total of 128 and lists only coupons that total can use.
        assertEquals(128, select.getIntExtra("price", 0));
        final CouponActivity coupons = start(CouponActivity.class, select);
        final ListView rows = (ListView) coupons.findViewById(R.id.lv_coupon);
        // The coupon list loads asynchronously, so the test waits for a row beyond the header and
        // footer.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 2;
            }
        });
        assertEquals(4, rows.getAdapter().getCount());   // 新人立减券、无门槛5元券，加列表头尾
        // Position 1 is the first coupon after the header.
        rows.performItemClick(null, 1, 1);
        // The coupon screen's result is handed to the pay screen by hand with its own result code
        // and intent, since each screen here was started separately.
        shadowOf(pay).receiveResult(select, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("优惠券：-￥20", text(pay, R.id.coupon_title));
        // The original price 128 less the chosen 20 coupon gives 108.
        assertEquals("￥108", text(pay, R.id.total_price));
        BookingTest.payUnpaid(pay);

        // 订单列表里这张未支付的订单：按“立即支付”再付，优惠不能再改
        MainPageActivity main = BookingTest.ordersTab();
        tapRowButton(main, "陈静|肩背推拿x1|未支付");
        WXPayEntryActivity again = next(main, WXPayEntryActivity.class);
        assertEquals("优惠券：-￥20", text(again, R.id.coupon_title));
        assertEquals("￥108", text(again, R.id.total_price));
        again.findViewById(R.id.choose_coupon).performClick();
        // For an order already placed, tapping choose_coupon starts nothing, so its discount stays
        // fixed.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        // Set to paid only now, so this commit is the one that succeeds and leads to the success
        // screen.
        PayStandIn.setPaid(true);
        again.findViewById(R.id.commit_and_pay).performClick();
        Intent success = shadowOf(again).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        CreateOrderData paid = (CreateOrderData) success.getSerializableExtra("order");
        assertEquals(108, paid.getPrice());
        assertEquals(20, paid.getDiscount());
        assertTrue(again.isFinishing());
    }

    @Test
    public void paySuccessOpensTheOrdersOrTheHomeTab() throws Exception {
        signIn("13800000000");
        PayStandIn.setPaid(true);
        WXPayEntryActivity pay = rebuyCancelledOrder("20:00");
        pay.findViewById(R.id.commit_and_pay).performClick();
        settle();
        Intent paid = shadowOf(pay).getNextStartedActivity();
        // The success screen is started from the captured intent, so both button paths below can
        // use the same order.
        PaySuccessActivity success = start(PaySuccessActivity.class, paid);
        success.findViewById(R.id.pay_btn_check).performClick();
        MainPageActivity orders = next(success, MainPageActivity.class);
        assertTrue(orders.findViewById(R.id.fw_tab_order).isSelected());
        assertTrue(orders.findViewById(R.id.myOrder_lv).isShown());
        assertTrue(success.isFinishing());

        success = start(PaySuccessActivity.class, paid);
        success.findViewById(R.id.pay_btn_back_page).performClick();
        MainPageActivity home = next(success, MainPageActivity.class);
        assertTrue(home.findViewById(R.id.fw_tab_page).isSelected());
        // No myOrder_lv view means the orders tab's views were not built when the home tab opened.
        assertEquals(null, home.findViewById(R.id.myOrder_lv));
        assertTrue(orders.isFinishing());   // 只留一个主页
    }

    // ---- steps ----

    /** Taps the action button of the first row reading "technician|item x count|state". */
    static void tapRowButton(MainPageActivity main, String row) {
        ListView list = (ListView) main.findViewById(R.id.myOrder_lv);
        // Positions 1 to count minus 2 skip the header and the footer; only the first matching row
        // is clicked.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (BookingTest.row(v).equals(row)) {
                v.findViewById(R.id.btn_action).performClick();
                return;
            }
        }
        // Fails the test with the row text that was not found.
        throw new AssertionError("no row " + row);
    }

    /** 重新购买 on the cancelled order 1004 (陈静, 肩背推拿, 128 less a 20 coupon), tomorrow at start: the pay screen of the new order. */
    static WXPayEntryActivity rebuyCancelledOrder(String start) throws Exception {
        MainPageActivity main = BookingTest.ordersTab();
        tapRowButton(main, "陈静|肩背推拿x1|已取消");
        // timeLoaded waits for the time step that the re-buy button opened.
        OrderInfoTimeActivity time = BookingTest.timeLoaded(main);
        BookingTest.pickSlot(time, start);
        return next(time, WXPayEntryActivity.class);
    }
}
