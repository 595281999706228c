/*
 * Robolectric tests that drive the menu, sounds, backgrounds and alarm-mode screens by tapping
 * their views. For each tap they check which screen opens next, which image or background a view
 * shows, and what the tap wrote to shared preferences. The preference keys "alarma_conectada",
 * "sound", "alarma" and "back" are state shared between screens. A test writes one before opening
 * a screen to choose what that screen shows, and reads it after a tap to see what was stored. The
 * helpers open, tap, image, background, prefs and assertOpened are inherited from AppHost.
 */
package com.zenrilio.security.avoidstolenmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MenuScreensTest extends AppHost {

    @Test
    public void menuOpensEachScreenAndShowsTheArmedStateOnReturn() {
        // The controller is kept, not just the activity, so the same menu instance can later be
        // paused and resumed.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        // With the alarm not armed, the alarm button shows the activate image and its tap leads to
        // ActivarAlarmaActivity.
        assertEquals(R.mipmap.bt_activate, image(menu, R.id.iv_alarm));

        tap(menu, R.id.iv_alarm);
        assertOpened(ActivarAlarmaActivity.class);
        // Opening the arm screen leaves the menu running, unlike the sounds tap below, which
        // finishes it.
        assertFalse(menu.isFinishing());

        prefs().edit().putBoolean("alarma_conectada", true).commit();
        // The armed flag is committed while the menu is showing, and the image only changes after
        // this pause and resume, so the assertion relies on the menu refreshing on resume.
        controller.pause().resume();
        assertEquals(R.mipmap.bt_desactivate, image(menu, R.id.iv_alarm));
        tap(menu, R.id.iv_alarm);
        assertOpened(DesactivarActivityMenu.class);

        tap(menu, R.id.iv_sounds);
        assertOpened(SoundsActivity.class);
        assertTrue(menu.isFinishing());
        // The sounds tap finished the previous menu, so a fresh menu is opened to reach the
        // backgrounds screen.
        tap(open(MenuActivity.class), R.id.iv_backs);
        assertOpened(SettingsActivityBack.class);

        // Back from the menu leads to the intro screen rather than simply closing it.
        open(MenuActivity.class).onBackPressed();
        assertOpened(InfoActivity.class);
    }

    @Test
    public void soundsPreviewSelectAndReturn() {
        SoundsActivity sounds = open(SoundsActivity.class);
        // A freshly opened sounds screen marks selection 1 as active.
        assertEquals(R.mipmap.bt_select_activo, image(sounds, R.id.iv_select1));

        // Preview buttons do not play the sound with their own number: iv_escuchar5 plays sonido1
        // and iv_oir2 plays sonido4. mp is the activity's player field.
        tap(sounds, R.id.iv_escuchar5);
        assertTrue(sounds.mp.isPlaying());
        assertEquals(R.raw.sonido1, shadowOf(sounds.mp).getSourceResId());
        assertEquals(R.mipmap.bt_oir_activo, image(sounds, R.id.iv_escuchar5));
        // A second preview swaps the player's source and moves the active image from the first
        // button to the second.
        tap(sounds, R.id.iv_oir2);
        assertEquals(R.raw.sonido4, shadowOf(sounds.mp).getSourceResId());
        assertEquals(R.mipmap.bt_oir_resposo, image(sounds, R.id.iv_escuchar5));
        assertEquals(R.mipmap.bt_oir_activo, image(sounds, R.id.iv_oir2));
        // Tapping the button that is playing again stops playback and sets mp to null.
        tap(sounds, R.id.iv_oir2);
        assertEquals(null, sounds.mp);
        assertEquals(R.mipmap.bt_oir_resposo, image(sounds, R.id.iv_oir2));

        // Selecting stores the selection number under "sound" and moves the highlight, so only one
        // select button is active.
        tap(sounds, R.id.iv_select4);
        assertEquals(4, prefs().getInt("sound", 0));
        assertEquals(R.mipmap.bt_select_activo, image(sounds, R.id.iv_select4));
        assertEquals(R.mipmap.bt_select_reposo, image(sounds, R.id.iv_select1));

        tap(sounds, R.id.iv_ok);
        assertOpened(MenuActivity.class);
        open(SoundsActivity.class).onBackPressed();
        assertOpened(MenuActivity.class);
    }

    @Test
    public void volumeButtonsSetTheRingingVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Expected levels are derived from the stream maximum, so they hold for whatever maximum
        // is reported. For example, a maximum of 15 gives 15 / 2 = 7 for the low setting because
        // of integer division.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The screen is opened with "alarma" set to 2, and with that setting it shows the
        // high-volume frame.
        prefs().edit().putInt("alarma", 2).commit();
        SoundsActivity sounds = open(SoundsActivity.class);
        assertEquals(R.mipmap.volumen_alto, background(sounds, R.id.frame_volumen));

        tap(sounds, R.id.f_vol_bajo);
        assertEquals(R.mipmap.volumen_bajo, background(sounds, R.id.frame_volumen));
        // The tap alone only changes the frame image. The stream volume is checked after the
        // ringing screen is opened, where the chosen level is applied.
        open(DesactivarAlarmaActivity.class);
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tap(sounds, R.id.f_vol_alto);
        assertEquals(R.mipmap.volumen_alto, background(sounds, R.id.frame_volumen));
        open(DesactivarAlarmaActivity.class);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backgroundsStoreTheChoiceAndHighlightOneThumbnail() {
        // A stored choice of 2 is highlighted as soon as the screen opens.
        prefs().edit().putInt("back", 2).commit();
        SettingsActivityBack backs = open(SettingsActivityBack.class);
        assertEquals(R.mipmap.miniback2_act, background(backs, R.id.back2));

        // Tapping a thumbnail stores its number under "back", activates it and returns the
        // previous one to its plain image.
        tap(backs, R.id.back6);
        assertEquals(6, prefs().getInt("back", 0));
        assertEquals(R.mipmap.miniback6_act, background(backs, R.id.back6));
        assertEquals(R.mipmap.miniback2, background(backs, R.id.back2));

        tap(backs, R.id.iv_ok);
        assertOpened(MenuActivity.class);
        open(SettingsActivityBack.class).onBackPressed();
        assertOpened(MenuActivity.class);
    }

    @Test
    public void alarmModeIsStoredAndTheBackgroundsFollow() {
        AlarmActivity mode = open(AlarmActivity.class);
        // Each mode button stores its number under "alarma" (1 for full battery, 2 for
        // anti-theft), opens the backgrounds screen and finishes the mode screen.
        tap(mode, R.id.iv_fullBattery);
        assertEquals(1, prefs().getInt("alarma", 0));
        assertOpened(SettingsActivityBack.class);
        assertTrue(mode.isFinishing());

        tap(open(AlarmActivity.class), R.id.iv_antitheft);
        assertEquals(2, prefs().getInt("alarma", 0));
        assertOpened(SettingsActivityBack.class);

        // Back from the mode screen returns to the intro.
        open(AlarmActivity.class).onBackPressed();
        assertOpened(InfoActivity.class);
    }
}
