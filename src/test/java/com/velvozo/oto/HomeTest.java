/*
 * Covers the home tab's advert pager and dots, the channel tiles and the screens they open,
 * behaviour offline, the city picker, and when a location fix is stored. Each test sets up its
 * conditions (network state, stored adverts, device location) before starting the screen, because
 * the screens read them when they load. Results are read from views, from PSConfig, from toasts
 * and from the intents the screens start.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldevel.R;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.SelectCityActivity;
import com.velvozo.oto.ui.product.ProductDetailActivity;
import com.velvozo.oto.ui.product.ProductListActivity;
import com.velvozo.oto.ui.technician.TechnicianListActivity;
import com.velvozo.oto.utils.DaldeVelApplication;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The home tab, the city picker and the location fix. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsAdvertsWithDotsAndItsTilesOpenTheirScreens() throws Exception {
        final MainPageActivity main = home();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.logo_viewpager);
        final LinearLayout dots = (LinearLayout) main.findViewById(R.id.dot_container);
        // Tiles are tapped only after the pager has an adapter and PSConfig holds an oil id other
        // than -1.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && PSConfig.getInstance(main).getOilId() != -1;
            }
        });
        assertEquals(3, dots.getChildCount());
        assertTrue(Utils.mAdavertiseData.get(2).getImage().endsWith("/img/ad3.png"));
        // Three adverts share the dots, so page 4 highlights dot 4 mod 3 = 1, and dot 0 returns to
        // normal.
        pager.setCurrentItem(4);
        assertEquals(R.drawable.dot_btn_press, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_btn_nor, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        tap(main, R.id.item_full);
        // The full-body, foot and oil tiles open product details with ids 7, 5 and 4; the partial
        // and choose-products tiles open product lists tagged "jbll" and "all".
        assertEquals(7, started(main, ProductDetailActivity.class).getIntExtra("id", 0));
        tap(main, R.id.item_foot);
        assertEquals(5, started(main, ProductDetailActivity.class).getIntExtra("id", 0));
        tap(main, R.id.item_oil);
        assertEquals(4, started(main, ProductDetailActivity.class).getIntExtra("id", 0));
        tap(main, R.id.item_partial);
        assertEquals("jbll", started(main, ProductListActivity.class).getStringExtra("tag"));
        tap(main, R.id.item_choose_products);
        assertEquals("all", started(main, ProductListActivity.class).getStringExtra("tag"));
        tap(main, R.id.item_choose_technician);
        started(main, TechnicianListActivity.class);
    }

    @Test
    public void withoutAdvertsTheHomePageShowsNoAdvertPages() throws Exception {
        // With the stored adverts cleared, the pager has no pages and no dots are added, while the
        // tiles still show.
        stored("adverts").clear();
        MainPageActivity main = home();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.logo_viewpager)).getAdapter().getCount());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.dot_container)).getChildCount());
        assertTrue(main.findViewById(R.id.item_full).isShown());
    }

    @Test
    public void channelTilesRefuseWhenChannelsDidNotLoad() throws Exception {
        // Offline before launch: the home screen reports no network, and tiles refuse with a toast
        // and start nothing.
        network(false);
        MainPageActivity main = home();
        assertEquals("网络未连接", toast());
        tap(main, R.id.item_full);
        assertEquals("操作失败，请检查网络连接！", toast());
        tap(main, R.id.item_partial);
        assertEquals("操作失败，请检查网络连接！", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void chosenCityIsStoredAndShownOnTheHomeTitle() throws Exception {
        // Longitude comes first, then latitude.
        deviceAt(121.4453, 31.2233);
        MainPageActivity main = home();
        assertEquals("上海", text(main, R.id.city));
        tap(main, R.id.city);
        final SelectCityActivity select = next(main, SelectCityActivity.class);
        final ListView list = (ListView) select.findViewById(R.id.lv_city);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && "上海".equals(text(select, R.id.gps_location));
            }
        });
        // Five cities are listed; the click passes the row view built for position 1 and picks 北京,
        // which is stored in PSConfig and shown on the returned home title.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("定位：上海静安区静安寺", text(select, R.id.select_city_location));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("北京", PSConfig.getInstance(select).getCity());
        MainPageActivity back = next(select, MainPageActivity.class);
        assertEquals("北京", text(back, R.id.city));
    }

    @Test
    public void locationFixIsStoredOnlyWhileStoringIsOn() throws Exception {
        // With storing on, the first fix and its address are stored; the float coordinates are
        // compared within 1e-4.
        deviceAt(121.5055, 31.2397);
        DaldeVelApplication app = (DaldeVelApplication) RuntimeEnvironment.getApplication();
        start(SelectCityActivity.class, new Intent());
        settle();
        assertEquals("上海浦东新区陆家嘴", app.address);
        assertEquals(31.2397f, PSConfig.getInstance(app).getLatitude(), 1e-4);
        assertEquals(121.5055f, PSConfig.getInstance(app).getLongitude(), 1e-4);

        // With storing off, a new fix still updates the screen's label, but the stored latitude
        // keeps the earlier value.
        PSConfig.getInstance(app).setLocation(false);
        deviceAt(121.4370, 31.1955);
        final SelectCityActivity again = start(SelectCityActivity.class, new Intent());
        settle();
        assertEquals("定位：上海徐汇区徐家汇", text(again, R.id.select_city_location));
        assertEquals(31.2397f, PSConfig.getInstance(app).getLatitude(), 1e-4);
    }

    @Test
    public void offlineWithoutFixTheCityScreenStaysEmpty() throws Exception {
        network(false);
        SelectCityActivity select = start(SelectCityActivity.class, new Intent());
        // Runs the work queued on the main looper; without network or a fix, no city list appears,
        // the label stays at its loading text and the stored latitude stays 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络未连接", toast());
        assertNull(((ListView) select.findViewById(R.id.lv_city)).getAdapter());
        assertEquals("正在定位...", text(select, R.id.gps_location));
        assertEquals(0f, PSConfig.getInstance(select).getLatitude(), 0);
    }
}
