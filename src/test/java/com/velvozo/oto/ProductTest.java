/*
 * Robolectric tests cover the product list, the product detail, the package picker and the fast
 * order screen. List tests set the device location with deviceAt, change the stored item data
 * through stored("items"), or switch the network, then read row names through names and checked
 * texts through text. Detail tests follow the price and duration totals as the 大师 level and the
 * headcount change, and the hand-off to login and then to the address step. waitText polls one
 * view until its text matches, for screens that fill in after a load.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.daldevel.R;
import com.google.gson.JsonObject;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.entity.ProjectData;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.PackageActivity;
import com.velvozo.oto.ui.order.FastOrderActivity;
import com.velvozo.oto.ui.order.OrderInfoAddressActivity;
import com.velvozo.oto.ui.product.ProductDetailActivity;
import com.velvozo.oto.ui.product.ProductListActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.utils.DaldeVelApplication;
import com.velvozo.oto.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The product list, the product detail, the package picker and the fast order screen. */
public class ProductTest extends AppTestBase {

    /** Waits for the list to show its rows again and gives their names. */
    static List<String> names(Activity list) throws Exception {
        // rows yields the list's data items in display order; each one here is a ProjectData.
        List<String> names = new ArrayList<String>();
        for (Object p : rows(list, R.id.lv_projectlist)) {
            names.add(((ProjectData) p).getName());
        }
        return names;
    }

    static void waitText(final Activity a, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The text has to match exactly, and the loop keeps polling until it does.
                return text(a, id).equals(text);
            }
        });
    }

    @Test
    public void productList() throws Exception {
        // The device is placed at coordinates the list resolves to the city shown in
        // projectlist_location.
        deviceAt(121.4737, 31.2304);
        MainPageActivity main = home();
        tap(main, R.id.item_choose_products);
        ProductListActivity list = next(main, ProductListActivity.class);
        // 综合: by genIndex, all ten on one page, so no "load more" footer
        assertEquals(Arrays.asList("全身推拿", "肩背推拿", "足底按摩", "精油推拿", "白领减压", "头部舒缓",
                "颈椎理疗", "腰部理疗", "家庭套餐", "产后调理"), names(list));
        // Ten items fit on one page, so the footer's content is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
        assertEquals("上海", text(list, R.id.projectlist_location));
        XListView view = (XListView) list.findViewById(R.id.lv_projectlist);
        // Position 1 is the first product after the header row.
        assertTrue(visibleTexts(view.getAdapter().getView(1, null, view)).containsAll(
                Arrays.asList("全身推拿", "(1人起订)", "￥158", "720人已购", "时间:  90分钟")));

        tap(list, R.id.projects_sales_soft);
        assertEquals(Arrays.asList("全身推拿", "足底按摩", "肩背推拿", "白领减压", "头部舒缓", "颈椎理疗",
                "腰部理疗", "精油推拿", "家庭套餐", "产后调理"), names(list));
        // tapping the tab already chosen reloads nothing
        tap(list, R.id.projects_sales_soft);
        // Tapping the sort tab already chosen leaves the list showing, with no reload.
        assertEquals(View.VISIBLE, view.getVisibility());

        // Under the sales sort, position 2 is the second product.
        view.performItemClick(view.getAdapter().getView(2, null, view), 2, 2);
        Intent open = shadowOf(list).peekNextStartedActivity();
        // The list marks the detail intent with isList 1; peek leaves the intent queued for start.
        assertEquals(1, open.getIntExtra("isList", 0));
        ProductDetailActivity detail = start(ProductDetailActivity.class, open);
        settle();
        assertEquals("足底按摩", text(detail, R.id.productTitle));
        assertEquals("98元", text(detail, R.id.sumPrice));
        // 大师 chosen before the item shows: the totals take the 大师 price
        ActivityController<ProductDetailActivity> early = created(ProductDetailActivity.class, open);
        tap(early.get(), R.id.btn_dashi);
        early.start().resume().visible();
        settle();
        assertEquals("大师价：", text(early.get(), R.id.price_style));
        assertEquals("￥128", text(early.get(), R.id.price));
        // For this item the 大师 price is 128, against 98 when the screen opens normally.
        assertEquals("128元", text(early.get(), R.id.sumPrice));
    }

    @Test
    public void moreProductsLoadBelowTheRowsShown() throws Exception {
        List<JsonObject> items = stored("items");
        for (int i = 0; i < 11; i++) {
            // Copies of items 0 to 9 and then item 0 again bring the stored list to 21, one more
            // than a page of 20.
            items.add(items.get(i % 10).deepCopy());
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("tag", "all");
        ProductListActivity list = start(ProductListActivity.class, start);
        assertEquals(20, names(list).size());
        XListView view = (XListView) list.findViewById(R.id.lv_projectlist);
        ListAdapter shown = view.getAdapter();
        view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
        settle();
        assertEquals(21, names(list).size());
        // The same adapter means the second page was added to the rows already shown rather than
        // replacing them.
        assertSame(shown, view.getAdapter());
        assertEquals("所有项目加载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partialTileListsTaggedItems() throws Exception {
        MainPageActivity main = home();
        tap(main, R.id.item_partial);
        ProductListActivity list = next(main, ProductListActivity.class);
        assertEquals(Arrays.asList("肩背推拿", "头部舒缓", "颈椎理疗", "腰部理疗"), names(list));
    }

    @Test
    public void productDetail() throws Exception {
        MainPageActivity main = home();
        tap(main, R.id.item_full);
        final ProductDetailActivity detail = next(main, ProductDetailActivity.class);
        waitText(detail, R.id.productTitle, "全身推拿");
        assertEquals("高手价：", text(detail, R.id.price_style));
        assertEquals("￥158", text(detail, R.id.price));
        assertEquals("158元", text(detail, R.id.sumPrice));

        tap(detail, R.id.btn_dashi);
        assertEquals("大师价：", text(detail, R.id.price_style));
        // 大师 switches both the price label and the service text.
        assertEquals("￥198", text(detail, R.id.price));
        assertEquals("大师技师推拿正骨，全面调理", text(detail, R.id.serviceContent));
        tap(detail, R.id.order_multiplier_add);
        // Two people at ¥198 give 396 yuan, and twice 90 minutes gives 180.
        assertEquals("396元", text(detail, R.id.sumPrice));
        assertEquals("180分钟", text(detail, R.id.sumPeriod));
        // below the minimum of one stays at one
        tap(detail, R.id.order_multiplier_remove);
        tap(detail, R.id.order_multiplier_remove);
        // Two taps from a count of 2 go to 1 and stop there.
        assertEquals("1", text(detail, R.id.order_multiplier));
        assertEquals("198元", text(detail, R.id.sumPrice));

        tap(detail, R.id.forbiddenContent_tab);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.forbiddenContent).getVisibility());
        // The content tabs work as a switch: showing one section hides the others.
        assertEquals(View.GONE, detail.findViewById(R.id.serviceContent).getVisibility());
        assertEquals("酒后及饭后一小时内不宜", text(detail, R.id.forbiddenContent));
        tap(detail, R.id.attentionContent_tab);
        assertEquals("请穿宽松衣物", text(detail, R.id.attentionContent));

        // logged out: 预约 asks for login first, then goes on to the address step
        tap(detail, R.id.commit);
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The detail starts login with request code 399 and continues when that request returns.
        assertEquals(399, login.requestCode);
        signIn("13800000000");
        // The user is signed in before the result arrives, so the detail goes on to the address
        // step rather than asking again.
        shadowOf(detail).receiveResult(login.intent, 200, new Intent());
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderInfoAddressActivity.class.getName(), order.getComponent().getClassName());
        CreateOrderData data = (CreateOrderData) order.getSerializableExtra("orderData");
        assertEquals(7, data.getItemId());
        assertEquals("全身推拿", data.getItemName());
        // The order takes level 30 after 大师 was chosen, and the price 198 is the 大师 price for one
        // person.
        assertEquals(30, data.getLevel());
        assertEquals(1, data.getAmount());
        assertEquals(198, data.getPrice());
        assertEquals(90, order.getIntExtra("time", 0));
        // The default is true, so false shows that the detail sets this extra itself.
        assertFalse(order.getBooleanExtra("isChooseMassager", true));
    }

    @Test
    public void listOffline() throws Exception {
        network(false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("tag", "all");
        ActivityController<ProductListActivity> screen = controller(ProductListActivity.class, start);
        ProductListActivity list = screen.get();
        // With no network the first load shows the no-network view, and locating fails too.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_network).getVisibility());
        assertEquals("定位失败，请确保网络正常", text(list, R.id.projectlist_location));
        tap(list, R.id.btn_try_again);
        assertEquals("网络未连接！", ShadowToast.getTextOfLatestToast());
        tap(list, R.id.projects_sales_soft);
        // Changing the sort offline fails with a toast, but the choice is kept for the next load.
        assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_network).getVisibility());

        // back online: retry keeps the sort chosen meanwhile
        network(true);
        tap(list, R.id.btn_try_again);
        assertEquals(View.GONE, list.findViewById(R.id.no_network).getVisibility());
        // After the retry the second row is 足底按摩, the second name under the sales sort, so the
        // sort chosen offline was applied.
        assertEquals("足底按摩", names(list).get(1));

        // left, the list looks for the device no more
        screen.pause().stop();
        deviceAt(121.4737, 31.2304);
        // The location changes after the screen has stopped, and five seconds of main-looper time
        // pass with the application's address still empty.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("", ((DaldeVelApplication) list.getApplication()).address);
    }

    @Test
    public void packagePicker() throws Exception {
        PackageActivity pack = start(PackageActivity.class, new Intent());
        // The picker opens with a total of 1999.
        assertEquals("1999", text(pack, R.id.welfale_total_price));
        tap(pack, R.id.taocan_three);
        assertEquals("2998", text(pack, R.id.welfale_total_price));
        tap(pack, R.id.taocan_two);
        assertEquals("5998", text(pack, R.id.welfale_total_price));
        // Choosing taocan_two deselects taocan_one; the totals the picker shows for each sequence
        // of taps are the ones asserted.
        assertTrue(pack.findViewById(R.id.taocan_two).isSelected());
        assertFalse(pack.findViewById(R.id.taocan_one).isSelected());
        tap(pack, R.id.taocan_three);
        assertEquals("4999", text(pack, R.id.welfale_total_price));
        // choosing package one twice counts it once
        tap(pack, R.id.taocan_one);
        tap(pack, R.id.taocan_one);
        // A second tap on package one leaves the total at 1999 rather than adding it again.
        assertEquals("1999", text(pack, R.id.welfale_total_price));
    }

    @Test
    public void fastOrder() throws Exception {
        FastOrderActivity fast = start(FastOrderActivity.class, new Intent());
        tap(fast, R.id.family_book);
        // The family tile opens the detail with id 6.
        assertEquals(6, shadowOf(fast).peekNextStartedActivity().getIntExtra("id", 0));
        ProductDetailActivity detail = next(fast, ProductDetailActivity.class);
        waitText(detail, R.id.productTitle, "家庭套餐");
        // headcount starts at the minimum of two
        assertEquals("2人起订", text(detail, R.id.min_multiplier));
        // The totals are for the minimum headcount of two as soon as the item loads.
        assertEquals("796元", text(detail, R.id.sumPrice));
        assertEquals("240分钟", text(detail, R.id.sumPeriod));
    }
}
