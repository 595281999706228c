/*
 * Base class for the app's screen tests. host() runs before each test; subclasses then seed
 * preferences, open a screen, tap views by id, move the main looper clock on, and check what was
 * shown, stored or started.
 */
package com.zenrilio.security.avoidstolenmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.revsdk.pub.settings.GlobalSettings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * What the phone's system does for the app's screens, done here as the host's part: the sticky
 * battery broadcast, media info for the sounds, and frames that advance only with the clock (the
 * ringing screen's pulse never ends).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected Application app;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        // Each media source reports a 1000 ms duration, so a sound player can be prepared from any
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Set before every test, so a static value changed elsewhere does not carry over.
        GlobalSettings.ENABLE_EXTERNAL_SETTINGS = false;
        // The default battery is discharging at 50. A test that needs another state calls battery
        // before opening a screen, and the newer sticky broadcast replaces this one.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50);
    }

    /**
     * Tests seed and check the app's stored state through the default preferences.
     */
    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected void battery(int status, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.setupActivity(screen);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void tap(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from, so tests can compare
     * it with R ids.
     */
    protected static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static int background(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The next screen that the app started, which must be the one given. */
    protected Intent assertOpened(Class<?> screen) {
        // Each call takes the next started intent off the queue, so an opened screen is checked
        // only once.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
