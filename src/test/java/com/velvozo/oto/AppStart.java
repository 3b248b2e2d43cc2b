package com.velvozo.oto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.daldevel.R;
import com.velvozo.oto.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        View gotoMain = screen.findViewById(R.id.btn_gotoMain);
        if (gotoMain != null) {
            gotoMain.performClick();
            screen = next(screen);
        }
        System.out.println("== later start ==");
        launch();
    }

    private Activity launch() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome);
        settle();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return next(welcome);
    }

    private Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        show(screen);
        return screen;
    }

    private static void show(Activity screen) {
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("  texts: " + visibleTexts(root));
        System.out.println("  buttons: " + buttons(screen, root));
    }

    /** The clickable views a user sees, by their resource names (the tiles and tabs are pictures). */
    private static List<String> buttons(Activity screen, View view) {
        List<String> names = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return names;
        }
        if (view.isClickable() && view.getId() > 0) {
            names.add(screen.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(buttons(screen, ((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }
}
