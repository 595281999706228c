/*
 * Checks the disarm screens against an armed state seeded in preferences with the PIN 2, 0, 2, 6.
 * Two tests run the same steps on each screen in SCREENS, opening each one fresh. A correct PIN
 * clears the armed flag and opens MainActivity, while mode 1 needs no PIN.
 */
package com.zenrilio.security.avoidstolenmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class DisarmTest extends AppHost {
    private static final Class<?>[] SCREENS = {DesactivarAlarmaActivity.class, DesactivarActivityMenu.class};

    private Activity armed(Class<?> screen, int mode, boolean onPower) {
        // Each call overwrites the earlier values, so every loop step starts from the same armed
        // state.
        prefs().edit().putBoolean("alarma_conectada", true).putInt("alarma", mode).putBoolean("movil_conectado", onPower)
                .putInt("d1", 2).putInt("d2", 0).putInt("d3", 2).putInt("d4", 6).commit();
        return open(screen.asSubclass(Activity.class));
    }

    @Test
    public void ringingLoopsTheChosenSoundUntilTheStoredPinIsTyped() {
        prefs().edit().putInt("sound", 3).commit();
        DesactivarAlarmaActivity ringing = (DesactivarAlarmaActivity) armed(DesactivarAlarmaActivity.class, 2, false);
        assertTrue(ringing.player.isPlaying());
        assertTrue(ringing.player.isLooping());
        // Sound choice 3 plays R.raw.sonido5, looped.
        assertEquals(R.raw.sonido5, shadowOf(ringing.player).getSourceResId());

        tap(ringing, R.id.iv_activar);
        assertTrue(shown(ringing, R.id.capa_teclado));
        ArmingTest.type(ringing, 2, 0, 2, 6);

        // The sound stops as the last digit is typed; the disarm and the switch to MainActivity
        // follow within 2 s.
        assertFalse(ringing.player.isPlaying());
        idle(2000);
        assertFalse(prefs().getBoolean("alarma_conectada", true));
        assertOpened(MainActivity.class);
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void disarmScreensAcceptOnlyTheStoredPin() {
        for (Class<?> screen : SCREENS) {
            Activity disarm = armed(screen, 2, true);
            tap(disarm, R.id.iv_activar);
            ArmingTest.type(disarm, 2, 0, 6, 2);

            assertTrue(shown(disarm, R.id.iv_mensaje_wrong));
            idle(2000);
            // 2, 0, 6, 2 is refused: after 2 s the first PIN field is empty, the notice is gone
            // and the alarm is still armed.
            assertEquals("", ((EditText) disarm.findViewById(R.id.edit_pin1)).getText().toString());
            assertFalse(shown(disarm, R.id.iv_mensaje_wrong));
            assertTrue(prefs().getBoolean("alarma_conectada", false));
            // Nothing is opened here, since assertOpened already took the previous loop step's
            // MainActivity intent.
            assertNull(shadowOf(app).getNextStartedActivity());

            ArmingTest.type(disarm, 2, 0, 2, 6);
            idle(2000);
            assertFalse(screen.getSimpleName(), prefs().getBoolean("alarma_conectada", true));
            assertOpened(MainActivity.class);
        }
    }

    @Test
    public void fullBatteryModeDisarmsWithoutPinOnPowerAndReturnsToTheModesOffPower() {
        for (Class<?> screen : SCREENS) {
            Activity disarm = armed(screen, 1, true);
            // Opening a disarm screen in mode 1 stops FullBatteryService.
            assertEquals(FullBatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            tap(disarm, R.id.iv_activar);
            // On power, the tap disarms at once without the keypad.
            assertFalse(shown(disarm, R.id.capa_teclado));
            assertFalse(prefs().getBoolean("alarma_conectada", true));
            idle(2000);
            assertOpened(MainActivity.class);

            disarm = armed(screen, 1, false);
            assertFalse(shown(disarm, R.id.iv_activar));
            assertEquals(R.mipmap.fullbattery_alarm_desconected, image(disarm, R.id.iv_mensaje_connect));
            // Off power the button is hidden; 3.5 s later the alarm is disarmed and AlarmActivity
            // opens.
            idle(3500);
            assertFalse(screen.getSimpleName(), prefs().getBoolean("alarma_conectada", true));
            assertOpened(AlarmActivity.class);
        }
    }

    @Test
    public void backDoesNothingAndTheSoundRingsOutOfViewUntilTheScreenIsDestroyed() {
        prefs().edit().putInt("alarma", 2).commit();
        // The controller lets the lifecycle be driven one step at a time.
        ActivityController<DesactivarAlarmaActivity> controller = Robolectric.buildActivity(DesactivarAlarmaActivity.class).setup();
        DesactivarAlarmaActivity ringing = controller.get();

        ringing.onBackPressed();
        assertFalse(ringing.isFinishing());
        assertTrue(ringing.player.isPlaying());

        controller.pause().stop();
        // Pause and stop leave the sound playing; only destroy releases the player, which then
        // reaches END.
        assertTrue(ringing.player.isPlaying());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing.player).getState());
    }
}
