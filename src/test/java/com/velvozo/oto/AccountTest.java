/*
 * Robolectric tests for the account screens, run against the server set up in AppTestBase. They
 * cover login with an SMS code, the mine tab, logout and expired sessions, editing personal info,
 * the coupon list and the about page. Tests check both what the screens show and what PSConfig
 * holds afterwards, chiefly the login flag and the token, whose logged-out value is the string
 * "null". The private helpers open the mine tab and wait for its user, or for the coupon list's
 * outcome, before a test reads the screen.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldevel.R;
import com.google.gson.JsonObject;
import com.velvozo.oto.ui.AboutActivity;
import com.velvozo.oto.entity.UserData;
import com.velvozo.oto.ui.CouponActivity;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.WelcomeActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.ui.user.PersonalInfoActivity;
import com.velvozo.oto.utils.Common;
import com.velvozo.oto.utils.PSConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Login, the mine tab, personal info, coupons and about. */
public class AccountTest extends AppTestBase {

    private static PSConfig config() {
        // The application context ensures PSConfig has its preferences even before any screen has
        // asked for them.
        return PSConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The mine tab of a signed-in user, once the server's answer is shown. */
    private static MainPageActivity mine(ActivityController<MainPageActivity> controller, final String phone)
            throws Exception {
        final MainPageActivity main = controller.get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The phone text appearing is the sign that the user request has been answered.
                return phone.equals(text(main, R.id.phonenumber));
            }
        });
        return main;
    }

    private static ActivityController<MainPageActivity> mineTab() {
        // fragment=3 is the extra these tests use to open MainPageActivity on its mine tab.
        return controller(MainPageActivity.class, new Intent().putExtra("fragment", 3));
    }

    private static ListView coupons(final CouponActivity screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.lv_coupon);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Either an adapter or the visible empty view ends the wait, so the helper works
                // for users with and without coupons.
                return list.getAdapter() != null || screen.findViewById(R.id.no_coupon_data).isShown();
            }
        });
        return list;
    }

    /** Taps the view that shows a text, as a user does on a button with no id. */
    private static void tapText(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The first match is clicked; a label that is not on screen makes get(0) throw.
        found.get(0).performClick();
    }

    @Test
    public void loginSendsCodeCountsDownAndStoresTheToken() throws Exception {
        final LoginActivity login = start(LoginActivity.class, new Intent());
        View code = login.findViewById(R.id.btn_code);
        type(login, R.id.login_username, "1360000004");
        // A ten-digit number keeps the code button disabled, yet a tap still runs the phone check
        // and toasts.
        assertFalse(code.isClickable());
        tap(login, R.id.btn_code);
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.login_username, "13600000041");
        assertTrue(code.isClickable());
        tap(login, R.id.btn_code);
        // An eleven-digit number enables the button, and sending disables it again until the
        // countdown ends.
        assertFalse(code.isClickable());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSmsCode("13600000041") != null;
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One simulated second after the code reaches the server, the countdown reads 59s.
        assertEquals("59s后重发", text(login, R.id.time_num));

        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.no_verification), toast());
        type(login, R.id.login_password, "0000");
        // Login is refused first with no code, then with a wrong code that the server rejects.
        tap(login, R.id.btn_login);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码不匹配！".equals(toast());
            }
        });
        type(login, R.id.login_password, server.lastSmsCode("13600000041"));
        tap(login, R.id.btn_login);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The real code ends the screen with result 200, sets the login flag and stores a real
        // token.
        assertEquals(200, shadowOf(login).getResultCode());
        assertTrue(config().isLogin());
        assertFalse("null".equals(config().getToken()));

        // Sixty more seconds finish the countdown: its label hides and the button works again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertFalse(login.findViewById(R.id.time_num).isShown());
        assertTrue(code.isClickable());
    }

    @Test
    public void loginLeftWithBackReturns400AndOfflineLoginAsksNothing() throws Exception {
        // Offline, login stops at the network check. Leaving with back reports 400 and stores
        // nothing, so the token stays at its "null" default.
        network(false);
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.login_username, "13600000042");
        type(login, R.id.login_password, "1234");
        tap(login, R.id.btn_login);
        assertEquals("网络未连接", toast());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(400, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertFalse(config().isLogin());
        assertEquals("null", config().getToken());
    }

    @Test
    public void mineShowsTheServersUserAndLogoutReturnsHome() throws Exception {
        // This server user has a full profile, three coupons and two addresses, each shown with
        // its unit.
        signIn("13800000000");
        MainPageActivity main = mine(mineTab(), "13800000000");
        assertEquals("李明", text(main, R.id.nickname));
        assertEquals("男", text(main, R.id.gendar));
        assertEquals("3张", text(main, R.id.my_coupon_count));
        assertEquals("2个", text(main, R.id.my_address_count));

        // Logout clears the flag, resets the token to "null" and brings back the home page with
        // its tab selected.
        tap(main, R.id.mine_logo_out);
        settle();
        assertFalse(config().isLogin());
        assertEquals("null", config().getToken());
        assertTrue(main.findViewById(R.id.title_page).isShown());
        assertTrue(main.findViewById(R.id.fw_tab_page).isSelected());
    }

    @Test
    public void newUserIsAGuestAndAnExpiredSessionAsksForLoginAgain() throws Exception {
        signIn("13600000043");
        MainPageActivity main = mine(mineTab(), "13600000043");
        // A new user shows the guest nickname and an empty coupon count.
        assertEquals("游客", text(main, R.id.nickname));
        assertEquals("", text(main, R.id.my_coupon_count));

        // An unrecognised token makes the mine tab ask for login with startActivityForResult.
        // Backing out hands that result to the main screen, which returns to the home page still
        // logged out.
        config().setToken("expired");
        main = mineTab().get();
        settle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, request.intent);
        tap(login, R.id.back);
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
        settle();
        assertFalse(config().isLogin());
        assertTrue(main.findViewById(R.id.title_page).isShown());
    }

    @Test
    public void personalInfoIsSavedAndMineShowsItAfter() throws Exception {
        signIn("13600000044");
        JsonObject stored = null;
        for (JsonObject customer : stored("customers")) {
            if ("13600000044".equals(customer.get("phone").getAsString())) {
                stored = customer;
            }
        }
        // Giving the stored server record an image URL lets the check at the end confirm that
        // saving keeps it.
        stored.addProperty("image", server.baseUrl() + "/img/ad1.png");
        ActivityController<MainPageActivity> controller = mineTab();
        MainPageActivity main = mine(controller, "13600000044");
        tap(main, R.id.myInfo);
        final PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
        // Stopping the main screen mirrors it going to the background while the info screen is
        // open; it is restarted below to reload the user.
        controller.pause().stop();
        assertEquals("游客", ((EditText) info.findViewById(R.id.name_personal)).getHint().toString());
        type(info, R.id.name_personal, "张三");
        tap(info, R.id.radio_woman);
        type(info, R.id.phone_personal, "13600000045");
        // The camera choice only launches an image capture; the gallery choice is followed through
        // pick and crop.
        tapText(info, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).getNextStartedActivityForResult().intent.getAction());
        // a photo from the gallery goes through the crop and shows as the head
        tapText(info, "相册");
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The cropped bitmap itself becomes the head image.
        assertSame(photo, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.image_personal)).getDrawable()).getBitmap());
        network(false);
        // Saving offline is blocked with a toast and the screen stays open; online, it finishes
        // with 200.
        tap(info, R.id.btn_complete);
        assertEquals("网络未连接", toast());
        assertFalse(info.isFinishing());
        network(true);
        tap(info, R.id.btn_complete);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertEquals(200, shadowOf(info).getResultCode());
        assertEquals(server.baseUrl() + "/img/ad1.png", stored.get("image").getAsString());

        // Back on the mine tab, the new phone, name and gender come from the server.
        controller.restart().resume();
        mine(controller, "13600000045");
        assertEquals("张三", text(main, R.id.nickname));
        assertEquals("女", text(main, R.id.gendar));
        // a user the server holds no phone for sees an empty phone field
        PersonalInfoActivity noPhone = start(PersonalInfoActivity.class, new Intent().putExtra("user", new UserData()));
        assertEquals("", text(noPhone, R.id.phone_personal));
    }

    @Test
    public void couponsListTheUsersCouponsAndAPullShowsTheCurrentOnes() throws Exception {
        signIn("13800000000");
        MainPageActivity main = mine(mineTab(), "13800000000");
        tap(main, R.id.my_coupon);
        CouponActivity screen = next(main, CouponActivity.class);
        ListView list = coupons(screen);
        // The adapter is wrapped for the header and footer, so the count is read from the wrapped
        // one.
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(visibleTexts(list).contains("满200减50"));
        // all fit on the first page of 20: no load-more footer
        assertFalse(screen.findViewById(R.id.xlistview_footer_content).isShown());
        // list mode: a tap chooses nothing
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The click went to position 1, the first coupon after the header row, and the screen
        // stayed open.
        assertFalse(screen.isFinishing());
        // a pull shows the server's coupons now: one, then none
        signIn("13900000001");
        // Signing in as another user swaps the token, so each refresh fetches that user's coupons;
        // an empty answer shows the no-coupon view.
        screen.onRefresh();
        settle();
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(visibleTexts(list).contains("新人立减券"));
        signIn("13600000046");
        screen.onRefresh();
        settle();
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(screen.findViewById(R.id.no_coupon_data).isShown());
    }

    @Test
    public void couponsShowEmptyViewAndNoNetworkView() throws Exception {
        signIn("13600000046");
        // Both screens below start from this one intent with isShow set.
        Intent listMode = new Intent().putExtra("isShow", true);
        CouponActivity empty = start(CouponActivity.class, listMode);
        coupons(empty);
        assertTrue(empty.findViewById(R.id.no_coupon_data).isShown());

        signIn("13800000000");
        network(false);
        final CouponActivity offline = start(CouponActivity.class, listMode);
        // Offline, the no-network view shows at once; retrying after reconnecting loads the three
        // coupons and hides it.
        assertTrue(offline.findViewById(R.id.no_network).isShown());
        network(true);
        tap(offline, R.id.btn_try_again);
        assertEquals(3, ((HeaderViewListAdapter) coupons(offline).getAdapter()).getWrappedAdapter().getCount());
        assertFalse(offline.findViewById(R.id.no_network).isShown());
    }

    @Test
    public void aboutShowsVersionAndTheServersEmailAndPhone() throws Exception {
        // The welcome screen loads the contact email and phone into Common; the about page later
        // shows them with their labels, next to the app version.
        start(WelcomeActivity.class, new Intent());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "kefu@massage.example".equals(Common.email) && "4008201234".equals(Common.phone);
            }
        });
        signIn("13800000000");
        MainPageActivity main = mine(mineTab(), "13800000000");
        tap(main, R.id.about);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("当前版本：V1.0", text(about, R.id.about_version));
        assertEquals("客服邮箱：kefu@massage.example", text(about, R.id.about_email));
        assertEquals("客服电话：4008201234", text(about, R.id.phonenumber));
    }
}
