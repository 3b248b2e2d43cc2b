/*
 * Starts the launcher screen twice in one run and prints what the user sees each time: its texts,
 * the app's clickable views and the number of advert dots. Each launch runs the main looper three
 * seconds ahead so the welcome screen's timed hand-off fires, then follows the intent it started.
 * On the first start, if a guide pager appears, it swipes to the last page and taps the button to
 * the main screen.
 */
package com.velvozo.oto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.daldevel.R;
import com.velvozo.oto.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the launcher activity in Robolectric against the stand-in server, twice (a first
 * start and a later one), and prints each screen the user reaches.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + server.baseUrl());
        System.out.println("== first start ==");
        Activity screen = launch();
        ViewPager guide = (ViewPager) screen.findViewById(R.id.guide_pager);
        // A null pager means the first screen reached is not the guide, so the guide steps are
        // skipped.
        if (guide != null) {
            // The user swipes to the guide's last page and taps its button.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            settle();
            System.out.println("  (swiped to the last guide page)");
            show(screen);
            screen.findViewById(R.id.btn_gotoMain).performClick();
            next(screen);
        }
        System.out.println("== later start ==");
        launch();
    }

    private Activity launch() throws Exception {
        Activity welcome = start(WelcomeActivity.class, new Intent());
        show(welcome);
        settle();
        // Advances the main looper clock by three seconds so any task posted with a delay up to
        // then runs.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return next(welcome);
    }

    private Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The next screen's class comes from the component name of the intent that was started, so
        // any activity type can be followed.
        Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        settle();
        show(screen);
        return screen;
    }

    private static void show(Activity screen) {
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("  texts: " + visibleTexts(root));
        System.out.println("  buttons: " + buttons(screen, root));
        // Screens without a dot_container print no advert count; otherwise each child dot counts
        // as one advert.
        ViewGroup dots = (ViewGroup) screen.findViewById(R.id.dot_container);
        if (dots != null) {
            System.out.println("  adverts: " + dots.getChildCount());
        }
    }

    /** The clickable views a user sees, by their resource names (the tiles and tabs are pictures). */
    private static List<String> buttons(Activity screen, View view) {
        List<String> names = new ArrayList<String>();
        // A view that is not visible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return names;
        }
        // The top byte 0x7f marks the app's own resource ids. View.NO_ID (-1) shifts to 0xff and
        // framework ids to 0x01, so views with no id and platform views are left out.
        if ((view.isClickable() || view instanceof ViewPager) && (view.getId() >>> 24) == 0x7f) {
            String name = screen.getResources().getResourceEntryName(view.getId());
            // getChildCount counts the pages the pager has created so far, not the adapter's total
            // page count.
            names.add(view instanceof ViewPager && ((ViewPager) view).getAdapter() != null
                    ? name + " (" + ((ViewPager) view).getChildCount() + " pages loaded)" : name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(buttons(screen, ((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }
}
