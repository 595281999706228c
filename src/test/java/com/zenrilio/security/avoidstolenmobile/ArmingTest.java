/*
 * Checks the arming screen. Preferences set whether the phone is on power and which mode is
 * chosen; taps on iv_activar show the keypad or arm the alarm; looper idling lets delayed prompts
 * and screen changes happen. Mode 2 asks for a PIN typed twice, while mode 1 arms only below a
 * battery level of 100.
 */
package com.zenrilio.security.avoidstolenmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;

import java.util.Arrays;

public class ArmingTest extends AppHost {
    /**
     * KEYS[d] is the key for digit d, so typing 1, 9, 8, 4 taps f_1, f_9, f_8 and f_4.
     */
    static final int[] KEYS = {R.id.f_0, R.id.f_1, R.id.f_2, R.id.f_3, R.id.f_4, R.id.f_5, R.id.f_6, R.id.f_7, R.id.f_8, R.id.f_9};

    static void type(android.app.Activity screen, int... digits) {
        for (int digit : digits) {
            tap(screen, KEYS[digit]);
        }
    }

    /** Types a PIN, waits for the confirmation prompt, types the confirmation and waits for the check. */
    private static void enterPinAndConfirmation(android.app.Activity arming, int... digits) {
        // digits holds eight values: indices 0 to 3 are the PIN and 4 to 7 the confirmation. The
        // 600 ms wait lets the confirmation prompt appear, and the 500 ms wait lets the check
        // finish.
        type(arming, Arrays.copyOf(digits, 4));
        idle(600);
        type(arming, Arrays.copyOfRange(digits, 4, 8));
        idle(500);
    }

    private ActivarAlarmaActivity openOnPower(int mode) {
        // commit writes at once, so the screen reads these values when it opens.
        prefs().edit().putBoolean("movil_conectado", true).putInt("alarma", mode).commit();
        return open(ActivarAlarmaActivity.class);
    }

    private void assertPin(int... digits) {
        for (int i = 0; i < 4; i++) {
            // A missing digit reads as -1, which never matches a typed digit.
            assertEquals(digits[i], prefs().getInt("d" + (i + 1), -1));
        }
    }

    @Test
    public void antiTheftArmsWithAConfirmedPin() {
        ActivarAlarmaActivity arming = openOnPower(2);

        tap(arming, R.id.iv_activar);
        assertTrue(shown(arming, R.id.capa_teclado));
        type(arming, 1, 9, 8, 4);
        idle(600);
        // The PIN area's background switches to the confirmation prompt.
        assertEquals(R.mipmap.confirm_your_code, background(arming, R.id.capa_pin));
        type(arming, 1, 9, 8, 4);
        idle(500);
        assertPin(1, 9, 8, 4);
        assertFalse(shown(arming, R.id.capa_teclado));
        // A confirmed PIN alone does not arm the alarm; a second tap does.
        assertFalse(prefs().getBoolean("alarma_conectada", false));

        tap(arming, R.id.iv_activar);
        assertTrue(prefs().getBoolean("alarma_conectada", false));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals("Alarm Connected", service.getStringExtra("inputExtra"));
        idle(1000);
        // A second later the home screen is requested and the arming screen finishes.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(arming.isFinishing());
    }

    @Test
    public void aMismatchShowsTheNoticeAndStartsOver() {
        ActivarAlarmaActivity arming = openOnPower(2);
        tap(arming, R.id.iv_activar);
        // Entering 1234 and then 1243 is a mismatch: the notice shows and nothing is stored. Once
        // the notice hides after a second, a new entry of 5678 twice is saved.
        enterPinAndConfirmation(arming, 1, 2, 3, 4, 1, 2, 4, 3);

        assertTrue(shown(arming, R.id.iv_mensaje_wrong));
        assertFalse(prefs().contains("d1"));
        idle(1000);
        assertFalse(shown(arming, R.id.iv_mensaje_wrong));
        enterPinAndConfirmation(arming, 5, 6, 7, 8, 5, 6, 7, 8);
        assertPin(5, 6, 7, 8);
    }

    @Test
    public void backDuringConfirmationRestartsThePinElseOpensTheMenu() {
        ActivarAlarmaActivity arming = openOnPower(2);
        tap(arming, R.id.iv_activar);
        type(arming, 1, 2, 3, 4);
        idle(600);

        // Back during confirmation opens nothing and restarts PIN entry, as the full entry that
        // follows shows; on a fresh screen, back opens the menu.
        arming.onBackPressed();
        assertNull(shadowOf(app).getNextStartedActivity());
        enterPinAndConfirmation(arming, 4, 3, 2, 1, 4, 3, 2, 1);
        assertPin(4, 3, 2, 1);

        open(ActivarAlarmaActivity.class).onBackPressed();
        assertOpened(MenuActivity.class);
    }

    @Test
    public void offPowerOnlyANoticeIsShown() {
        // Without the on-power flag, the tap only shows the connect notice.
        prefs().edit().putInt("alarma", 1).commit();
        ActivarAlarmaActivity arming = open(ActivarAlarmaActivity.class);

        tap(arming, R.id.iv_activar);

        assertEquals(R.mipmap.asviso_connect, image(arming, R.id.iv_mensaje_connect));
        assertTrue(shown(arming, R.id.iv_mensaje_connect));
        assertFalse(prefs().contains("alarma_conectada"));
        assertFalse(shown(arming, R.id.capa_teclado));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void fullBatteryModeArmsAndStartsTheWatchBelowALevelOf100() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 99);
        ActivarAlarmaActivity arming = openOnPower(1);

        tap(arming, R.id.iv_activar);

        assertTrue(prefs().getBoolean("alarma_conectada", false));
        // ForegroundService is started before FullBatteryService.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FullBatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle(1000);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void fullBatteryModeAtLevel100ReturnsToTheMenuUnarmed() {
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        ActivarAlarmaActivity arming = openOnPower(1);

        tap(arming, R.id.iv_activar);

        assertEquals(R.mipmap.battery_yafull, image(arming, R.id.iv_mensaje_connect));
        // The menu opens 1.5 s after the full battery notice.
        idle(1500);
        assertOpened(MenuActivity.class);
        assertFalse(prefs().contains("alarma_conectada"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theBackgroundFollowsTheStoredChoice() {
        // Background choice 3 maps to fondo3.
        prefs().edit().putInt("back", 3).commit();
        assertEquals(R.mipmap.fondo3, image(open(ActivarAlarmaActivity.class), R.id.iv_fondo));
    }
}
