package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.daldevel.R;
import com.velvozo.oto.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What a user does on the screens: type, tap, and follow the screen a tap opened. */
public abstract class UserSteps extends AppTestBase {
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /**
     * A fresh start of the process: no adverts or channels cached from an earlier launch. The advert
     * count stays, as a home page left open by another test may still page its adverts by it.
     */
    @Before
    public void freshProcess() {
        Utils.mAdavertiseData = null;
        Utils.mChannelData = null;
    }

    /** The user leaves every screen still open (the home page's advert timer stops with it). */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // closed by the test itself
            }
        }
        screens.clear();
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** Builds the screen that the last tap on from started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        waitUntil(condition);
    }

    /** Takes the network away (false) or gives it back. */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Logs in on the login screen as a user does: phone, code from the SMS, login. */
    static void logIn(final Activity login, String phone) throws Exception {
        type(login, R.id.login_username, phone);
        tap(login, R.id.btn_code);
        final String p = phone;
        until(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSmsCode(p) != null;
            }
        });
        type(login, R.id.login_password, server.lastSmsCode(phone));
        tap(login, R.id.btn_login);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }
}
