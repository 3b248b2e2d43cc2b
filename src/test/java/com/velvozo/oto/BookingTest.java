/*
 * Drives bookings through Robolectric, from a product or technician detail through the address,
 * time and technician steps to the payment screen, and checks that the result shows as an unpaid
 * row in the orders tab. Each static helper performs one user step and waits for that step's
 * asynchronous loading before it returns, so callers can chain them: the address step comes first,
 * timeStep or timeLoaded follows, and a slot is picked before the next screen is taken.
 * Robolectric does not deliver activity results between activities that are started separately, so
 * the helpers read the result of each finished child and feed it to its parent by hand.
 * getNextStartedActivity removes the intent it returns, so each started screen can be taken only
 * once.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldevel.R;
import com.daldevel.wxapi.WXPayEntryActivity;
import com.velvozo.oto.entity.CheckItem;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.entity.MassagerData;
import com.velvozo.oto.entity.UserAddressData;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.address.UserAddAddressActivity;
import com.velvozo.oto.ui.address.UserSetAddressActivity;
import com.velvozo.oto.ui.order.OrderInfoAddressActivity;
import com.velvozo.oto.ui.order.OrderInfoTechnicianActivity;
import com.velvozo.oto.ui.order.OrderInfoTimeActivity;
import com.velvozo.oto.ui.product.ProductDetailActivity;
import com.velvozo.oto.ui.technician.TechnicianDetailActivity;
import com.velvozo.oto.ui.technician.TechnicianListActivity;
import com.velvozo.oto.utils.PSConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The address, time and technician steps of an order, and whole bookings that end unpaid in the orders tab. */
public class BookingTest extends AppTestBase {

    @Test
    public void bookFromProductWithAnotherAddressAndAChosenTechnician() throws Exception {
        signIn("13800000000");
        // orderProduct(2) opens product 2, taps its order button and returns the address step once
        // the account's first address has loaded; the next assertion checks that address.
        final OrderInfoAddressActivity address = orderProduct(2);
        assertEquals("上海市黄浦区人民广场3号楼1201室", text(address, R.id.addressInfo));
        // 从地址簿换成陆家嘴
        address.findViewById(R.id.commonAddress).performClick();
        // The same intent object is later passed to receiveResult, which uses it to match the
        // result to the original request.
        Intent pick = shadowOf(address).getNextStartedActivity();
        final UserSetAddressActivity book = start(UserSetAddressActivity.class, pick);
        final ListView rows = (ListView) book.findViewById(R.id.addressList);
        // The address list fills asynchronously, and the wait ends only when it holds more than
        // three rows, so that the row clicked at position 2 exists.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 3;
            }
        });
        // The click makes the address book set its result; that result is then copied back to the
        // address step, and the step's address line changes to the chosen address.
        rows.performItemClick(null, 2, 2);
        shadowOf(address).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals("上海市浦东新区陆家嘴环球中心18楼", text(address, R.id.addressInfo));

        String day = tomorrow();
        // The time step opens on tomorrow's tab, so the slot picked next is tomorrow at 17:00;
        // this item ends one hour later, at 18:00.
        OrderInfoTimeActivity time = timeStep(address);
        pickSlot(time, "17:00");
        // A booking started from a product has no technician yet, so the time step leads to the
        // technician step rather than to payment.
        OrderInfoTechnicianActivity step = next(time, OrderInfoTechnicianActivity.class);
        assertEquals("服务时间：" + day + " 17:00到18:00", text(step, R.id.service_time));
        assertEquals("[静静, 小丽, 娜娜, 阿伟]", technicians(step).toString());   // 陆家嘴：全职在前，再按距离
        // 点列表头：没有选中的技师，支付页不收订单
        ListView list = (ListView) step.findViewById(R.id.engineer_list);
        // Position 0 is the list's header row (technicians() unwraps a HeaderViewListAdapter), so
        // this click selects no technician, and the next button still starts the payment screen.
        list.performItemClick(null, 0, 0);
        step.findViewById(R.id.btn_next).performClick();
        Intent none = shadowOf(step).getNextStartedActivity();
        // The payment screen refuses the order while it is being created: it shows a toast and
        // finishes itself.
        Activity refused = start(WXPayEntryActivity.class, none);
        assertEquals("请先选择技师", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // With the header at position 0, position 2 is the second technician in the list printed
        // above.
        list.performItemClick(null, 2, 2);
        step.findViewById(R.id.btn_next).performClick();
        WXPayEntryActivity pay = next(step, WXPayEntryActivity.class);
        // Each assertion uses the full list of visible texts as its message, so a failed contains
        // check prints what the screen actually showed.
        List<String> shown = visibleTexts(pay.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("技师：张丽"));
        assertTrue(shown.toString(), shown.contains("服务时间：" + day + " 17:00到18:00"));
        assertTrue(shown.toString(), shown.contains("上海市浦东新区陆家嘴环球中心18楼"));
        // payUnpaid ends at the unpaid answer, and the order must still have been created, so
        // orderRows finds it in the orders tab.
        payUnpaid(pay);
        assertTrue(orderRows().contains("张丽|肩背推拿x1|未支付"));
    }

    @Test
    public void bookFromTechnicianRefusesABookedSlot() throws Exception {
        signIn("13800000000");
        // A booking started from a technician already names that technician, so the time step here
        // goes straight to payment.
        OrderInfoAddressActivity address = orderTechnician("小丽");
        assertEquals("上海市黄浦区人民广场3号楼1201室", text(address, R.id.addressInfo));
        String day = tomorrow();
        // before the slots come, the day tabs take no tap
        address.findViewById(R.id.btn_next).performClick();
        // Peeking leaves the intent queued for timeLoaded below, and the activity created from it
        // has not received its slots yet, so its tomorrow tab is checked while it still cannot be
        // clicked.
        OrderInfoTimeActivity waiting = created(OrderInfoTimeActivity.class, shadowOf(address).peekNextStartedActivity()).get();
        assertFalse(waiting.findViewById(R.id.time_two_info).isClickable());
        OrderInfoTimeActivity time = timeLoaded(address);
        // 订单 1001：明天 14:00 起已约了小丽
        pickSlot(time, "14:00");
        assertEquals("当前时间已被预约", ShadowToast.getTextOfLatestToast());
        // The booked slot starts nothing, so the queue of started activities stays empty.
        assertEquals(null, shadowOf(time).getNextStartedActivity());
        pickSlot(time, "19:00");
        WXPayEntryActivity pay = next(time, WXPayEntryActivity.class);
        List<String> shown = visibleTexts(pay.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("技师：张丽"));
        assertTrue(shown.contains("服务时间：" + day + " 19:00到19:45"));   // 头部舒缓 45 分钟
        payUnpaid(pay);
        assertTrue(orderRows().contains("张丽|头部舒缓x1|未支付"));
    }

    @Test
    public void addressOutOfAPartTimeTechniciansRangeIsRefused() throws Exception {
        signIn("13700000009");   // 新顾客，没有地址
        OrderInfoAddressActivity address = orderTechnician("阿伟");   // 兼职，中山公园
        // The new customer has no addresses, so the step shows its empty layout.
        assertEquals(View.VISIBLE, address.findViewById(R.id.no_data_layout).getVisibility());
        // addAddress goes through the address editor and feeds the result back to the step; an
        // address outside the part-time technician's range is refused with a toast, and the step
        // stays empty with its bottom bar hidden.
        addAddress(address, "莘庄");   // 约 12 公里
        assertEquals("您添加的地址超过技师服务范围，请重新选择服务地址或者服务技师！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, address.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(View.GONE, address.findViewById(R.id.bottom_layout).getVisibility());
        addAddress(address, "静安寺");
        assertEquals(View.VISIBLE, address.findViewById(R.id.bottom_layout).getVisibility());
        // The address line joins the picked place with the door number "1号" that addAddress types.
        assertEquals("静安寺1号", text(address, R.id.addressInfo));
        address.findViewById(R.id.btn_next).performClick();
        // The next step receives the order as the serializable extra "orderData"; its address is
        // the place name, and the x of its geopoint is the longitude, checked within 0.001.
        CreateOrderData order = (CreateOrderData) shadowOf(address).getNextStartedActivity().getSerializableExtra("orderData");
        assertEquals("静安寺", order.getAddress());
        assertEquals(121.4453, order.getGeopoint().getX(), 0.001);
        // an address the book holds without coordinates is taken as it is
        address.findViewById(R.id.commonAddress).performClick();
        UserAddressData bare = new UserAddressData();
        bare.setContact("陈先生");
        bare.setLocation("愚园路");
        bare.setDoorCode("9号");
        // The result is passed directly, with code 101 and a UserAddressData under "address" that
        // has no coordinates; the address line then joins location and door: 愚园路 + 9号.
        shadowOf(address).receiveResult(shadowOf(address).getNextStartedActivity(), 101, new Intent().putExtra("address", bare));
        assertEquals("愚园路9号", text(address, R.id.addressInfo));
        assertEquals(View.VISIBLE, address.findViewById(R.id.bottom_layout).getVisibility());
    }

    /** 按项目约：技师页只列出该时段空闲、在地址附近的同级技师；结束时间按项目时长和人数算 */
    @Test
    public void slotsAndTheTechniciansFreeInThem() throws Exception {
        signIn("13800000000");
        ProductDetailActivity product = productDetail(7);   // 全身推拿 90 分钟
        product.findViewById(R.id.order_multiplier_add).performClick();   // 两人：180 分钟
        OrderInfoAddressActivity address = addressStep(product);
        // 今天已过的时段都不能约（时刻在时段生成之前读）
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String day = tomorrow();
        OrderInfoTimeActivity time = timeStep(address);
        // time_one_info is today's tab; each grid item is a list of start time and availability
        // flag, and any slot starting at or before now must carry "0". Comparing the zero-padded
        // "HH:mm" strings orders them like clock times, for example "09:30" < "10:00".
        time.findViewById(R.id.time_one_info).performClick();
        AdapterView<?> grid = (AdapterView<?>) time.findViewById(R.id.time_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            List<?> slot = (List<?>) grid.getAdapter().getItem(i);
            if (slot.get(0).toString().compareTo(now) <= 0) {
                assertEquals(slot.toString(), "0", slot.get(1));
            }
        }
        // Back on tomorrow's tab before the slots are picked.
        time.findViewById(R.id.time_two_info).performClick();
        // 12:00 plus 180 minutes ends at 15:00, which overlaps the 14:00 booking, so that
        // technician is missing from the list below.
        pickSlot(time, "12:00");   // 12:00-15:00，小丽明天 14:00 有约
        OrderInfoTechnicianActivity busy = next(time, OrderInfoTechnicianActivity.class);
        assertEquals("服务时间：" + day + " 12:00到15:00", text(busy, R.id.service_time));
        assertEquals("[静静, 娜娜, 阿伟]", technicians(busy).toString());
        // The same time activity is used again, and next takes the technician step it starts now;
        // 08:30 plus 180 minutes gives 11:30.
        pickSlot(time, "08:30");
        OrderInfoTechnicianActivity early = next(time, OrderInfoTechnicianActivity.class);
        assertEquals("服务时间：" + day + " 08:30到11:30", text(early, R.id.service_time));
        assertEquals("[小丽, 静静, 娜娜, 阿伟]", technicians(early).toString());   // 全职在前，再按距离
        // The popularity tab reloads the list under a new adapter, so the wait is for the adapter
        // object to change, not just to be present, to avoid reading the old order.
        early.findViewById(R.id.popularity_tab).performClick();
        final ListView list = (ListView) early.findViewById(R.id.engineer_list);
        final ListAdapter before = list.getAdapter();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != before;
            }
        });
        assertEquals("[静静, 小丽, 娜娜, 阿伟]", technicians(early).toString());   // 按接单数
    }

    // ---- steps a user takes, shared with PayTest ----

    static String tomorrow() {
        // Calendar.add rolls over month and year, so on the last day of a year the result is the
        // first of January, formatted as yyyy-MM-dd like the service time labels.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static ProductDetailActivity productDetail(int id) throws Exception {
        final ProductDetailActivity product = start(ProductDetailActivity.class, new Intent().putExtra("id", id));
        // A non-empty title means the product's details have loaded, so callers can tap its order
        // button.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(product, R.id.productTitle).length() > 0;
            }
        });
        return product;
    }

    /** Product detail's 预约, then the address step with its first address loaded. */
    static OrderInfoAddressActivity orderProduct(int id) throws Exception {
        return addressStep(productDetail(id));
    }

    static OrderInfoAddressActivity addressStep(ProductDetailActivity product) throws Exception {
        product.findViewById(R.id.commit).performClick();
        return addressLoaded(product);
    }

    /** The address step that from started, with its first address loaded. */
    static OrderInfoAddressActivity addressLoaded(Activity from) throws Exception {
        final OrderInfoAddressActivity address = next(from, OrderInfoAddressActivity.class);
        // The wait ends on either a filled contact or the visible empty layout, so accounts
        // without an address do not block it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(address, R.id.contact).length() > 0
                        || address.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE;
            }
        });
        return address;
    }

    /** Technician list near 人民广场 (the fix the launch stored), the named technician's detail, 预约 and the popup's 提交. */
    static OrderInfoAddressActivity orderTechnician(final String name) throws Exception {
        // Both coordinates are stored before the list activity starts, so its first load uses this
        // location.
        PSConfig.getInstance(RuntimeEnvironment.getApplication()).setLongitude(121.4737f);
        PSConfig.getInstance(RuntimeEnvironment.getApplication()).setLatitude(31.2304f);
        final TechnicianListActivity list = start(TechnicianListActivity.class, new Intent());
        // Matches only the row whose item is a MassagerData with exactly this name; the wait
        // repeats the search until that technician is listed, then the row is looked up once more
        // for the click.
        final Match named = new Match() {
            public boolean is(Object item) {
                return item instanceof MassagerData && name.equals(((MassagerData) item).getName());
            }
        };
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(list, R.id.lv_technicianlist, named) >= 0;
            }
        });
        int row = rowOf(list, R.id.lv_technicianlist, named);
        ((ListView) list.findViewById(R.id.lv_technicianlist)).performItemClick(null, row, row);
        final TechnicianDetailActivity detail = next(list, TechnicianDetailActivity.class);
        final ListView items = (ListView) detail.findViewById(R.id.lv_techniciandetail);
        // The detail's list fills asynchronously; more than two rows are awaited before its order
        // button is tapped.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items.getAdapter() != null && items.getAdapter().getCount() > 2;
            }
        });
        detail.findViewById(R.id.commit).performClick();
        // The order button opens a popup; its commitOrder button is what starts the address step.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.commitOrder).performClick();
        return addressLoaded(detail);
    }

    /** The address step's 下一步, then the time step with its slots loaded, on tomorrow's tab. */
    static OrderInfoTimeActivity timeStep(OrderInfoAddressActivity address) throws Exception {
        address.findViewById(R.id.btn_next).performClick();
        return timeLoaded(address);
    }

    /** The time step that from started, with its slots loaded, on tomorrow's tab. */
    static OrderInfoTimeActivity timeLoaded(Activity from) throws Exception {
        final OrderInfoTimeActivity time = next(from, OrderInfoTimeActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((AdapterView<?>) time.findViewById(R.id.time_gv)).getAdapter() != null;
            }
        });
        // Tapping time_two_info selects tomorrow's tab, which pickSlot callers depend on.
        time.findViewById(R.id.time_two_info).performClick();
        return time;
    }

    /**
     * Scans the grid in order for the first slot whose start string equals start and clicks it; if
     * no slot matches, an AssertionError names the missing slot.
     */
    static void pickSlot(OrderInfoTimeActivity time, String start) {
        AdapterView<?> grid = (AdapterView<?>) time.findViewById(R.id.time_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((List<?>) grid.getAdapter().getItem(i)).get(0).equals(start)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no slot " + start);
    }

    /** The technicians the technician step lists, once loaded. */
    static List<String> technicians(final OrderInfoTechnicianActivity step) throws Exception {
        final ListView list = (ListView) step.findViewById(R.id.engineer_list);
        // The wait also ends when the no-fit layout is shown, not only when an adapter is present.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null
                        || step.findViewById(R.id.no_fit_massager_layout).getVisibility() == View.VISIBLE;
            }
        });
        List<String> names = new ArrayList<String>();
        // Unwrapping skips the header, so names start at the first technician; each row is a
        // CheckItem whose object is the MassagerData.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((MassagerData) ((CheckItem) rows.getItem(i)).getObject()).getName());
        }
        return names;
    }

    /** Adds an address at the named place through the address editor the address step opens. */
    static void addAddress(OrderInfoAddressActivity address, String place) throws Exception {
        address.findViewById(R.id.btn_add_newaddress).performClick();
        Intent add = shadowOf(address).getNextStartedActivity();
        final UserAddAddressActivity editor = start(UserAddAddressActivity.class, add);
        ((EditText) editor.findViewById(R.id.contact)).setText("陈先生");
        ((EditText) editor.findViewById(R.id.num)).setText("13700000009");
        // Tapping the address field opens the search box; the typed place brings a list of
        // suggestions, and the first one is picked.
        editor.findViewById(R.id.address).performClick();
        ((EditText) editor.findViewById(R.id.search_layout).findViewById(R.id.search)).append(place);
        final ListView tips = (ListView) editor.findViewById(R.id.address_listview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tips.getAdapter() != null && tips.getAdapter().getCount() > 0;
            }
        });
        tips.performItemClick(null, 0, 0);
        // Lets the work started by picking the suggestion finish before the door number is typed.
        settle();
        ((EditText) editor.findViewById(R.id.addressDetail)).setText("1号");
        editor.findViewById(R.id.commit).performClick();
        // The editor finishes once the address is saved; its result is then given back to the
        // step, matched by the same intent, add.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        ShadowActivity done = shadowOf(editor);
        shadowOf(address).receiveResult(add, done.getResultCode(), done.getResultIntent());
    }

    /** 确认支付 with the payment stand-in answering unpaid. */
    static void payUnpaid(final WXPayEntryActivity pay) throws Exception {
        // The unpaid outcome finishes the payment screen, shows "支付未完成" and starts nothing else.
        pay.findViewById(R.id.commit_and_pay).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    /** The orders tab, once its list has loaded. */
    static MainPageActivity ordersTab() throws Exception {
        // The extra "fragment" 2 opens the orders tab; more than two rows means at least one order
        // lies between the first and last rows that orderRows skips.
        MainPageActivity main = start(MainPageActivity.class, new Intent().putExtra("fragment", 2));
        final ListView list = (ListView) main.findViewById(R.id.myOrder_lv);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        return main;
    }

    /** An orders tab row as "technician|item x count|state". */
    static String row(View v) {
        // For example "technician|肩背推拿x1|未支付": name, item with count, and state, separated by '|'.
        return text(v, R.id.myOrder_name) + "|" + text(v, R.id.myOrder_product) + "|" + text(v, R.id.myOrder_state);
    }

    static List<String> orderRows() throws Exception {
        ListView list = (ListView) ordersTab().findViewById(R.id.myOrder_lv);
        List<String> rows = new ArrayList<String>();
        // Skips the first and last adapter positions, so with five positions only 1 to 3 are read.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            // A null convertView makes the adapter build a new row view, so rows are read whether
            // or not they are on screen.
            rows.add(row(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }
}
