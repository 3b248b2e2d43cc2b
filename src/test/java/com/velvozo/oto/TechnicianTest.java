/*
 * Robolectric tests that drive the technician screens from the home tile: the list with its tabs
 * and sorts, the detail page and its booking popup, the certificate page and the ratings page. The
 * @Before step pins the device position, and the list() and detail() helpers bring a test to a
 * loaded list or to one technician's loaded detail. Where a screen starts another for a result,
 * the test takes the recorded intent, starts that activity itself if it needs it, and hands the
 * result back with receiveResult. The names, counts, distances and prices asserted are the data
 * the app's requests return.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldevel.R;
import com.velvozo.oto.entity.CheckItem;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.entity.MassagerData;
import com.velvozo.oto.entity.MassagerRatingData;
import com.velvozo.oto.entity.MassagerServiceItemData;
import com.velvozo.oto.entity.UserAddressData;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.address.UserSetAddressActivity;
import com.velvozo.oto.ui.order.OrderInfoAddressActivity;
import com.velvozo.oto.ui.technician.MassagerCertificationActivity;
import com.velvozo.oto.ui.technician.MassagerRatingActivity;
import com.velvozo.oto.ui.technician.TechnicianDetailActivity;
import com.velvozo.oto.ui.technician.TechnicianListActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The technician list, its detail, certificate and ratings. */
public class TechnicianTest extends AppTestBase {

    /**
     * Runs before every test, so each one starts with the device at People's Square, longitude
     * 121.4737 first and latitude 31.2304 second (the same order as the 121.5055 longitude checked
     * in chosenAddressAfterLogin); list distances are measured from here until another address is
     * chosen.
     */
    @Before
    public void atPeoplesSquare() {
        deviceAt(121.4737, 31.2304);
    }

    /**
     * Gives names in display order over data rows only, so a position from this list needs +1
     * before tapRow, because the pull header sits at row 0.
     */
    static List<String> names(Activity list) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object m : rows(list, R.id.lv_technicianlist)) {
            names.add(((MassagerData) m).getName());
        }
        return names;
    }

    /** Home tile to the list; its first page goes out before the first fix, so the user pulls to refresh. */
    static TechnicianListActivity list() throws Exception {
        MainPageActivity main = home();
        tap(main, R.id.item_choose_technician);
        final TechnicianListActivity list = next(main, TechnicianListActivity.class);
        settle();
        // Called directly, as a pull gesture would, so the second request goes out once the fix is
        // known; the settle that follows lets its reply fill the rows.
        list.onRefresh();
        settle();
        return list;
    }

    static TechnicianDetailActivity detail(TechnicianListActivity list, String name) throws Exception {
        // The name must be on the current tab: indexOf gives -1 for a missing name, and +1 then
        // turns it into row 0, the header, so the tap does not fail at this line.
        tapRow(list, R.id.lv_technicianlist, names(list).indexOf(name) + 1);
        final TechnicianDetailActivity detail = next(list, TechnicianDetailActivity.class);
        // An empty service zone means the detail request has not answered yet, so the test waits
        // for text there before it reads the page.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.service_zone).length() > 0;
            }
        });
        return detail;
    }

    @Test
    public void technicianList() throws Exception {
        MainPageActivity main = home();
        tap(main, R.id.item_choose_technician);
        TechnicianListActivity list = next(main, TechnicianListActivity.class);
        settle();
        // no fix yet when the first page was asked for: nobody near; the fix then fills the address
        assertEquals(View.VISIBLE, list.findViewById(R.id.time_empty_layout).getVisibility());
        assertEquals("上海黄浦区人民广场", text(list, R.id.technicianlist_location));
        list.onRefresh();
        settle();
        // 高手 by distance, full-time first
        assertEquals(Arrays.asList("小丽", "静静", "娜娜", "阿伟"), names(list));
        assertEquals(View.GONE, list.findViewById(R.id.time_empty_layout).getVisibility());
        XListView view = (XListView) list.findViewById(R.id.lv_technicianlist);
        // Position 1 is the first data row; a null convertView makes the adapter build a fresh
        // row. The distance text starts with a space.
        assertTrue(visibleTexts(view.getAdapter().getView(1, null, view)).containsAll(
                Arrays.asList("小丽", "舒心推拿馆", "接单:  356单", " 1.3km")));

        tap(list, R.id.technician_popularity_soft);
        // Sorting by popularity swaps the first two full-time technicians and keeps the last two
        // in place.
        assertEquals(Arrays.asList("静静", "小丽", "娜娜", "阿伟"), names(list));
        // tapping the tab already chosen reloads nothing
        tap(list, R.id.technician_popularity_soft);
        // Only the list's visibility is checked after the second tap on the same tab.
        assertEquals(View.VISIBLE, view.getVisibility());
        // 大师 within 10 km (周师傅 is farther); back to 高手, the sort is kept
        tap(list, R.id.killer_btn);
        // Switching tabs replaces the rows with another set of technicians.
        assertEquals(Arrays.asList("芳姐", "赵老师", "刘师傅"), names(list));
        tap(list, R.id.masster_btn);
        assertEquals(Arrays.asList("静静", "小丽", "娜娜", "阿伟"), names(list));
        tap(list, R.id.technician_distance_soft);
        // The distance sort puts back the order from the first load.
        assertEquals(Arrays.asList("小丽", "静静", "娜娜", "阿伟"), names(list));

        // Row 1 is 小丽, the first data row after the header; the started intent is then read from
        // the shadow and is not run.
        tapRow(list, R.id.lv_technicianlist, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TechnicianDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("小丽", ((MassagerData) open.getSerializableExtra("massager")).getName());
    }

    @Test
    public void offlineTheListAndTheDetailLeaveNoLoadingDialog() throws Exception {
        network(false);
        start(TechnicianListActivity.class, new Intent());
        settle();
        // Passes when no dialog was ever created, and also when the latest one was dismissed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The detail screen reads a "massager" extra, and an empty MassagerData is enough here
        // because no request can succeed offline.
        start(TechnicianDetailActivity.class, new Intent().putExtra("massager", new MassagerData()));
        settle();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Only the latest toast is read, so this checks the text of the last screen's offline
        // message.
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenAddressAfterLogin() throws Exception {
        TechnicianListActivity list = list();
        // The user is not signed in yet, so the address button asks for login first and waits for
        // its result.
        tap(list, R.id.btn_set_address);
        ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        signIn("13800000000");
        // Result code 200 from login makes the list go on to the address book, started for a
        // result in "select" mode.
        shadowOf(list).receiveResult(login.intent, 200, new Intent());
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("select", pick.intent.getStringExtra("mode"));
        // The address book is started by the test with the list's own intent, so it gets the same
        // "select" extra.
        UserSetAddressActivity book = start(UserSetAddressActivity.class, pick.intent);
        List<Object> addresses = rows(book, R.id.addressList);
        assertEquals("常用地址设置", visibleTexts(book.findViewById(R.id.title_address_set)).get(0));
        int row = 0;
        // Looks for the row by its location ending; without such a row, get() throws once row runs
        // past the end.
        while (!((UserAddressData) addresses.get(row)).getLocation().endsWith("陆家嘴")) {
            row++;
        }
        // row + 1 skips the address list's pull header.
        tapRow(book, R.id.addressList, row + 1);
        assertEquals(101, shadowOf(book).getResultCode());
        // Picking an address stores its longitude as the order address; the float is compared with
        // a 1e-4 tolerance.
        assertEquals(121.5055f, PSConfig.getInstance(book).getOrderAddressLon(), 1e-4);
        // The book's result intent is handed to the list by hand, which is how the list learns the
        // chosen address.
        shadowOf(list).receiveResult(pick.intent, 101, shadowOf(book).getResultIntent());
        assertEquals("上海市浦东新区陆家嘴", text(list, R.id.technicianlist_location));
        // The location text changes at once, but the reload around the new centre is asynchronous,
        // so the test settles before reading the rows.
        settle();
        // the list now centres on the chosen address
        assertEquals(Arrays.asList("静静", "小丽", "娜娜", "阿伟"), names(list));
        XListView view = (XListView) list.findViewById(R.id.lv_technicianlist);
        // The first row, 静静, is 0 m from the chosen point, which also moves him ahead of 小丽.
        assertTrue(visibleTexts(view.getAdapter().getView(1, null, view)).contains(" 0m"));
    }

    @Test
    public void technicianDetailBooksAfterLogin() throws Exception {
        TechnicianDetailActivity detail = detail(list(), "娜娜");
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(
                "李娜", "女", "接单：128单", "位置：静安区静安寺", "静安区、长宁区")));
        List<Object> items = rows(detail, R.id.lv_techniciandetail);
        // Five service items, with the first one checked by default.
        assertEquals(5, items.size());
        assertTrue(((CheckItem) items.get(0)).getCheck());
        // choose 足底按摩 (98 a head, 60 min)
        tapRow(detail, R.id.lv_techniciandetail, 3);   // row 0 is the pull header
        // Data row 2 is the tapped row 3 with the header taken off.
        assertEquals("足底按摩", ((MassagerServiceItemData) ((CheckItem) rows(detail, R.id.lv_techniciandetail).get(2))
                .getObject()).getName());
        tap(detail, R.id.commit);
        // The booking popup is looked up through the application shadow, as it is not a dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        assertEquals("足底按摩", ((TextView) pop.findViewById(R.id.unitName)).getText().toString());
        // From 1 to 2 units: 98 × 2 = 196 yuan and 60 × 2 = 120 minutes.
        pop.findViewById(R.id.order_multiplier_add).performClick();
        assertEquals("￥196元", ((TextView) pop.findViewById(R.id.price)).getText().toString());
        assertEquals("120分钟", ((TextView) pop.findViewById(R.id.period)).getText().toString());
        // not below the minimum of one
        pop.findViewById(R.id.order_multiplier_remove).performClick();
        // Two removes from 2 go to 1 and then stay at 1; the add that follows puts the amount back
        // to 2 for the order.
        pop.findViewById(R.id.order_multiplier_remove).performClick();
        assertEquals("1", ((TextView) pop.findViewById(R.id.order_multiplier)).getText().toString());
        pop.findViewById(R.id.order_multiplier_add).performClick();

        // Ordering while signed out sends the user to login first, for a result.
        pop.findViewById(R.id.commitOrder).performClick();
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        signIn("13800000000");
        shadowOf(detail).receiveResult(login.intent, 200, new Intent());
        // After login succeeds the order page is started with a plain startActivity, not for a
        // result.
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderInfoAddressActivity.class.getName(), order.getComponent().getClassName());
        CreateOrderData data = (CreateOrderData) order.getSerializableExtra("orderData");
        assertEquals(5, data.getItemId());
        assertEquals(3, data.getMassagerId());
        assertEquals("李娜", data.getMassagerName());
        assertEquals(2, data.getAmount());
        // The price is the total for both units (98 × 2), not the unit price.
        assertEquals(196, data.getPrice());
        assertEquals(20, data.getLevel());
        assertEquals(120, order.getIntExtra("time", 0));
        assertTrue(order.getBooleanExtra("isChooseMassager", false));
        // part-time: the address step checks the distance
        assertEquals("0", order.getStringExtra("isFullTime"));
        // The popup is dismissed once the order page has been started.
        assertFalse(popup.isShowing());
    }

    @Test
    public void certificate() throws Exception {
        TechnicianListActivity list = list();
        // 芳姐 is only on the 大师 tab, so the test switches tabs before detail() looks her up by
        // name.
        tap(list, R.id.killer_btn);
        TechnicianDetailActivity detail = detail(list, "芳姐");
        tap(detail, R.id.qualification);
        MassagerCertificationActivity cert = next(detail, MassagerCertificationActivity.class);
        settle();
        assertEquals("按摩技师资格证", text(cert, R.id.certification_title));
        assertEquals("技师等级证书，另有芳香疗法培训结业证", text(cert, R.id.certification_supplement));
        assertEquals(View.VISIBLE, cert.findViewById(R.id.certification_image1).getVisibility());
        assertEquals(View.VISIBLE, cert.findViewById(R.id.certification_image2).getVisibility());
        // Her certificate has two images, so the third image view stays hidden.
        assertEquals(View.GONE, cert.findViewById(R.id.certification_image3).getVisibility());

        // 娜娜 has none
        tap(list, R.id.masster_btn);
        detail = detail(list, "娜娜");
        tap(detail, R.id.qualification);
        cert = next(detail, MassagerCertificationActivity.class);
        assertEquals(View.VISIBLE, cert.findViewById(R.id.no_certification).getVisibility());
        assertEquals(View.GONE, cert.findViewById(R.id.scroll_certification).getVisibility());
    }

    @Test
    public void ratings() throws Exception {
        TechnicianDetailActivity detail = detail(list(), "小丽");
        tap(detail, R.id.detail_comment);
        MassagerRatingActivity rating = next(detail, MassagerRatingActivity.class);
        List<Object> rows = rows(rating, R.id.lv_massager_rating);
        // 小丽 has two ratings; rows() counts data items only.
        assertEquals(2, rows.size());
        XListView view = (XListView) rating.findViewById(R.id.lv_massager_rating);
        // The rater's name and phone number are shown masked.
        assertEquals(Arrays.asList("陈**", "(137****0002)", "准时到达，服务认真"),
                visibleTexts(view.getAdapter().getView(1, null, view)).subList(0, 3));
        assertEquals("王**", visibleTexts(view.getAdapter().getView(2, null, view)).get(0));

        // 刘师傅 has no ratings
        Intent none = new Intent(rating, MassagerRatingActivity.class).putExtra("id", 4);
        MassagerRatingActivity empty = start(MassagerRatingActivity.class, none);
        final View noComment = empty.findViewById(R.id.no_comment_data);
        // The empty state shows only after the reply arrives, so the test polls for it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return noComment.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Pages of 20, load more to the end, and pull to refresh showing a new rating. */
    @Test
    public void ratingPagesAndRefresh() throws Exception {
        String token = signIn("13800000000");
        // customer 1's finished order 1002 was served by 芳姐 (id 2), who has one rating
        for (int i = 0; i < 20; i++) {
            // Twenty new ratings with times 0 to 19 minutes from now, which with the existing one
            // makes 21 in all.
            rate(token, "第" + i + "条", i);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MassagerRatingActivity.class).putExtra("id", 2);
        final MassagerRatingActivity rating = start(MassagerRatingActivity.class, start);
        // The first page holds 20 rows, and the visible footer shows that more remain.
        assertEquals(20, rows(rating, R.id.lv_massager_rating).size());
        assertEquals(View.VISIBLE, rating.findViewById(R.id.xlistview_footer_content).getVisibility());
        final XListView view = (XListView) rating.findViewById(R.id.lv_massager_rating);
        // The last adapter position is the XListView footer, and clicking it loads the next page.
        view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // 23 = 21 ratings + header + footer, because the adapter count takes in both extra
                // rows.
                return view.getAdapter().getCount() == 23;
            }
        });
        assertEquals("所有评论加载完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rating.findViewById(R.id.xlistview_footer_content).getVisibility());

        // Dated 30 minutes ahead, later than every earlier rating, so it heads the refreshed first
        // page.
        rate(token, "最新一条. 下次再约", 30);
        rating.onRefresh();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((MassagerRatingData) view.getAdapter().getItem(1)).getComment().equals("最新一条. 下次再约");
            }
        });
        // Refresh replaces the rows with a fresh first page of 20 and does not append to the 21
        // already shown.
        assertEquals(20, rows(rating, R.id.lv_massager_rating).size());
    }

    /** Rates order 1002 as CommentActivity does, the given minutes from now. */
    private static void rate(String token, String comment, int minutes) throws Exception {
        // The 60000L literal makes the product a long; the format uses the JVM's default locale
        // and time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
        // Order 1002 and 4 stars are fixed; the comment and the time go into the JSON body exactly
        // as given.
        post("/api/v1/szm/biz/myRating", token,
                "{\"orderId\":\"1002\",\"star\":\"4\",\"comment\":\"" + comment + "\",\"rateTime\":\"" + time + "\"}");
    }
}
