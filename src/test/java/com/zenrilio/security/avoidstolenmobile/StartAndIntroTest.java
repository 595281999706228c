/*
 * Tests the start screen and the intro. The start screen continues to the intro only when the app
 * holds the "modify system settings" app-op. Without it, the start screen sends the user to the
 * system screen for that setting and checks again when the user returns. The intro stores
 * "movil_conectado" as true when the battery is charging or full. It opens the menu only once
 * storage write permission is granted, and asks for it otherwise. The last test checks that each
 * screen opened with GlobalSettings.ENABLE_EXTERNAL_SETTINGS hides its OK button, clears the flag
 * on pause and finishes.
 */
package com.zenrilio.security.avoidstolenmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;

import com.revsdk.pub.settings.GlobalSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartAndIntroTest extends AppHost {

    /** The "modify system settings" toggle of the phone's settings screen, off until a test turns it on. */
    @Before
    public void writeSettingsAccessOff() {
        writeSettingsAccess(false);
    }

    private void writeSettingsAccess(boolean held) {
        // The mode is set for this app's uid and package: MODE_ALLOWED when held is true,
        // MODE_ERRORED otherwise.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), held ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void startWithWriteAccessOpensTheIntroAndBackLeaves() {
        writeSettingsAccess(true);
        // The launcher intent carries no FLAG_ACTIVITY_BROUGHT_TO_FRONT, so the start screen stays
        // open, unlike the case tested further down.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity start = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        tap(start, R.id.iv_start);

        assertOpened(InfoActivity.class);
        assertTrue(start.isFinishing());

        MainActivity again = open(MainActivity.class);
        // Back on the start screen finishes it instead of opening another screen.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutWriteAccessTheSettingsScreenOpensAndTheIntroOnlyOnceGranted() {
        MainActivity start = open(MainActivity.class);

        tap(start, R.id.iv_start);

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The settings intent is aimed at this app through a "package:" data URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The result code is RESULT_CANCELED both times. Only the app-op mode changes between the
        // two returns, so the screen must decide by checking access again, not by the result code.
        shadowOf(start).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(start.isFinishing());

        writeSettingsAccess(true);
        shadowOf(start).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertOpened(InfoActivity.class);
    }

    @Test
    public void broughtToFrontTheStartScreenCloses() {
        Intent front = new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create() runs, so the screen must finish from within onCreate when brought to
        // front.
        MainActivity start = Robolectric.buildActivity(MainActivity.class, front).create().get();

        assertTrue(start.isFinishing());
    }

    @Test
    public void introStoresThePowerStateAndOpensTheMenuWithStoragePermission() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InfoActivity intro = open(InfoActivity.class);

        // The power state is stored as soon as the intro opens, before any tap.
        assertTrue(prefs().getBoolean("movil_conectado", false));
        tap(intro, R.id.iv_ok);
        assertOpened(MenuActivity.class);
        assertTrue(intro.isFinishing());

        open(InfoActivity.class).onBackPressed();
        assertOpened(MainActivity.class);
    }

    @Test
    public void onlyChargingOrFullCountsAsOnPower() {
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        open(InfoActivity.class);
        assertTrue(prefs().getBoolean("movil_conectado", false));

        // Preferences are cleared first so the true value from the full-battery run cannot remain.
        // Not charging leaves the key absent rather than storing false.
        prefs().edit().clear().commit();
        battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 100);
        open(InfoActivity.class);
        assertFalse(prefs().contains("movil_conectado"));
    }

    @Test
    public void introAsksForStorageAndOpensTheMenuOnlyOnAGrant() {
        InfoActivity intro = open(InfoActivity.class);

        tap(intro, R.id.iv_ok);

        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Anything already started is drained here, so the later null check only sees activities
        // started after the denial.
        shadowOf(app).getNextStartedActivity();
        int request = shadowOf(intro).getLastRequestedPermission().requestCode;
        // The request code is taken from the recorded request, so the activity receives its own
        // code back.
        intro.onRequestPermissionsResult(request, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());

        intro.onRequestPermissionsResult(request, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertOpened(MenuActivity.class);
    }

    @Test
    public void externalSettingsModeShowsOnceInEachScreenThatOffersIt() {
        for (Class<? extends Activity> screen : new Class[] {InfoActivity.class, SoundsActivity.class, SettingsActivityBack.class}) {
            // The flag is set again for each screen because each screen is expected to clear it on
            // pause.
            GlobalSettings.ENABLE_EXTERNAL_SETTINGS = true;
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();

            assertNull(screen.getSimpleName(), controller.get().findViewById(R.id.iv_ok));
            controller.pause();
            assertFalse(screen.getSimpleName(), GlobalSettings.ENABLE_EXTERNAL_SETTINGS);
            assertTrue(screen.getSimpleName(), controller.get().isFinishing());
        }
    }
}
