/*
 * Tests the power watchers. ForegroundService posts a foreground notification and registers a
 * receiver for charger connect and disconnect until it is destroyed. That receiver, or
 * PowerConnectionReceiver called directly, keeps "movil_conectado" in step with the charger. On
 * unplugging while "alarma_conectada" is true, it stores 2 under "nota" and opens
 * DesactivarAlarmaActivity as a new task. FullBatteryService opens the same ringing screen once
 * the level reaches 100 and stops checking after destroy. Its checks run in real time, so those
 * tests sleep and poll instead of idling a looper.
 */
package com.zenrilio.security.avoidstolenmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class WatchServicesTest extends AppHost {

    private boolean listening(ForegroundService service, String action) {
        // Asks the shadow application which registered receivers match an intent with this action,
        // and checks that the service's own receiver field is among them.
        return shadowOf(app).getReceiversForIntent(new Intent(action)).contains(service.receiver);
    }

    @Test
    public void foregroundServiceWatchesTheChargerUntilDestroyed() {
        Intent start = new Intent(app, ForegroundService.class).putExtra("inputExtra", "Alarm Connected");
        // The "inputExtra" string becomes the notification text. startCommand passes flags 0 and
        // start id 1.
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Anti-Theft Alarm", shadowOf(notification).getContentTitle());
        assertEquals("Alarm Connected", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(listening(controller.get(), Intent.ACTION_POWER_CONNECTED));
        assertTrue(listening(controller.get(), Intent.ACTION_POWER_DISCONNECTED));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // idle(0) lets the queued broadcast reach the receiver before the preferences are read.
        idle(0);
        assertTrue(prefs().getBoolean("movil_conectado", false));
        // The alarm is armed only after the connect, so it is the disconnect that rings.
        prefs().edit().putBoolean("alarma_conectada", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(0);
        assertEquals(2, prefs().getInt("nota", 0));
        assertFalse(prefs().getBoolean("movil_conectado", true));
        Intent ringing = assertOpened(DesactivarAlarmaActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the screen is started from a service context
        // rather than from an activity.
        assertTrue((ringing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        controller.destroy();
        assertFalse(listening(controller.get(), Intent.ACTION_POWER_DISCONNECTED));
    }

    @Test
    public void unpluggingWhileUnarmedRingsNothing() {
        prefs().edit().putBoolean("movil_conectado", true).commit();

        // The receiver is called directly with no service running: unarmed, it only clears
        // "movil_conectado", writes no "nota" and starts nothing.
        new PowerConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));

        assertFalse(prefs().getBoolean("movil_conectado", true));
        assertFalse(prefs().contains("nota"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fullBatteryServiceRingsAtLevel100AndStopsCheckingWhenDestroyed() throws InterruptedException {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 99);
        ServiceController<FullBatteryService> below = Robolectric.buildService(FullBatteryService.class).create().startCommand(0, 1);
        // At level 99, a 300 ms wait shows that the service starts nothing below a full battery.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        below.destroy();

        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        ServiceController<FullBatteryService> full = Robolectric.buildService(FullBatteryService.class).create().startCommand(0, 1);
        // Polls up to 250 times at 20 ms, about 5 seconds, for the ringing screen, because the
        // service checks the battery on its own schedule.
        for (int i = 0; i < 250 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        Intent ringing = assertOpened(DesactivarAlarmaActivity.class);
        assertTrue((ringing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        full.destroy();
        // Waiting one full update interval plus 300 ms after destroy shows that no further check
        // rings.
        Thread.sleep(FullBatteryService.UPDATE_INTERVAL + 300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
