/*
 * Covers the launch screen loading server data and opening the guide or the main page after a
 * three-second delay, the guide, main tabs that need login, recreating the main page, and the
 * network-change receiver. The delayed opening is driven by idling Robolectric's main looper for
 * three seconds. Tabs that need login start LoginActivity for a result, which each test feeds back
 * to the main page by hand.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.daldevel.R;
import com.velvozo.oto.receiver.NetConnectedReceiver;
import com.velvozo.oto.ui.GuideActivity;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.WelcomeActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.utils.Common;
import com.velvozo.oto.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Launch, the guide, the main tabs and network changes. */
public class LaunchTest extends AppTestBase {

    private static WelcomeActivity launch() {
        return start(WelcomeActivity.class, new Intent());
    }

    @Test
    public void launchFetchesServerDataThenOpensGuideAfterThreeSeconds() throws Exception {
        WelcomeActivity welcome = launch();
        // Adverts, channels and the contact email arrive asynchronously; the wait ends only when
        // all three have been set.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Utils.mAdavertiseData != null && Utils.mChannelData != null
                        && "kefu@massage.example".equals(Common.email);
            }
        });
        assertEquals(3, Utils.mAdavertiseSize);
        assertEquals("全身推拿", Utils.mChannelData.get(0).getName());
        assertEquals("4008201234", Common.phone);
        // Before the three seconds pass nothing is started; idling three seconds runs the delayed
        // start of the guide, and the launch screen finishes.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        next(welcome, GuideActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() throws Exception {
        ActivityController<WelcomeActivity> welcome = controller(WelcomeActivity.class, new Intent());
        // Back, pressed and released, finishes the launch screen; destroying it before the delay
        // ends must cancel the delayed start.
        welcome.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.get().isFinishing());
        welcome.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void guideLeadsToHomeAndLaterStartsSkipIt() throws Exception {
        WelcomeActivity welcome = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        GuideActivity guide = next(welcome, GuideActivity.class);
        // the button is on the third page: the user swipes there first
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // The button's view does not exist until the pager shows its last page; page indexes start
        // at 0.
        assertNull(guide.findViewById(R.id.btn_gotoMain));
        pager.setCurrentItem(2);
        tap(guide, R.id.btn_gotoMain);
        MainPageActivity main = next(guide, MainPageActivity.class);
        assertTrue(main.findViewById(R.id.title_page).isShown());

        // A second launch skips the guide and opens the main page with the home tab selected.
        welcome = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        main = next(welcome, MainPageActivity.class);
        assertTrue(main.findViewById(R.id.fw_tab_page).isSelected());
    }

    @Test
    public void offlineLaunchAsksNothingAndStillOpens() throws Exception {
        network(false);
        WelcomeActivity welcome = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        next(welcome, GuideActivity.class);
        assertNull(Utils.mAdavertiseData);
        assertNull(Utils.mChannelData);
    }

    @Test
    public void gatedTabsOpenAfterLoginAndBackShowsExitTip() throws Exception {
        MainPageActivity main = home();
        tap(main, R.id.fw_tab_mine);
        // Without login the mine tab asks for login with request code 603; the order tab below
        // uses 602.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(603, request.requestCode);
        LoginActivity login = start(LoginActivity.class, request.intent);
        logIn(login, "13700000031");
        // Feeding back a successful login switches the main page to the mine tab.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        settle();
        assertTrue(main.findViewById(R.id.title_mine).isShown());
        assertTrue(main.findViewById(R.id.fw_tab_mine).isSelected());
        assertFalse(main.findViewById(R.id.title_page).isShown());

        tap(main, R.id.fw_tab_order);
        settle();
        // Once logged in, the order tab opens without another login request.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(main.findViewById(R.id.title_order).isShown());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key's down event alone shows the exit tip.
        assertEquals(main.getString(R.string.exit_time_tip), toast());
        // other keys, such as the volume, are left to the system
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void aRecreatedMainPageKeepsOneHomePage() throws Exception {
        // Extra "fragment" 1 opens the home tab; after recreation the container must still hold
        // exactly one child.
        ActivityController<MainPageActivity> controller = controller(MainPageActivity.class,
                new Intent().putExtra("fragment", 1));
        settle();
        controller.recreate();
        settle();
        assertEquals(1, ((FrameLayout) controller.get().findViewById(R.id.fw_container)).getChildCount());
        assertTrue(controller.get().findViewById(R.id.title_page).isShown());
    }

    @Test
    public void loginLeftWithBackKeepsHomeTab() throws Exception {
        MainPageActivity main = home();
        tap(main, R.id.fw_tab_order);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(602, request.requestCode);
        LoginActivity login = start(LoginActivity.class, request.intent);
        // Back on the login screen gives result code 400, with no data, and the main page stays on
        // its home tab.
        tap(login, R.id.back);
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
        settle();
        assertEquals(400, shadowOf(login).getResultCode());
        assertTrue(main.findViewById(R.id.title_page).isShown());
        assertTrue(main.findViewById(R.id.fw_tab_page).isSelected());
    }

    @Test
    public void networkChangesAreToldWhileTheMainPageRuns() throws Exception {
        ActivityController<MainPageActivity> controller = controller(MainPageActivity.class,
                new Intent().putExtra("fragment", 1));
        MainPageActivity main = controller.get();
        settle();
        network(false);
        // Each connectivity broadcast, handled once the looper idles, shows a toast for the
        // current network state.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.network_not_connected), toast());
        network(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.network_connected), toast());

        controller.pause().stop().destroy();
        // After destroy, no NetConnectedReceiver may remain registered with the application.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof NetConnectedReceiver);
        }
    }
}
