/*
 * Foreground service that keeps a PowerConnectionReceiver registered for power-connected,
 * power-disconnected and battery-changed broadcasts while it runs. Each start command registers
 * the receiver if none is held yet, creates the notification channel on API 26 and later, and
 * posts an ongoing notification whose tap opens MainActivity and whose text comes from the
 * "inputExtra" extra. onDestroy unregisters the receiver.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class ForegroundService extends Service {
    /**
     * The same id is given to the channel and to the builder, so on API 26 and later the
     * notification posts to that channel.
     */
    public static final String CHANNEL_ID = "PowerConnectionReceiver";
    public String texto;
    public PowerConnectionReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("mio", "abro foreground");
        // The null check stops repeated start commands from registering a second receiver.
        if (receiver == null) {
            registerReceiver();
        }
        Log.e("mio", "RESGISTRO foreground");
        texto = "Alarm connected";
        String input = intent.getStringExtra("inputExtra");

        createNotificationChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Anti-Theft Alarm")
                .setContentText(input)
                .setSmallIcon(R.mipmap.icono1_192)
                .setContentIntent(pendingIntent)
                .build();
        // Id 1 is reused on every start, so repeated calls replace the same notification.
        startForeground(1, notification);

        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;

    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );


            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private void registerReceiver() {
        Log.e("mio", "registrando los receivers");
        receiver = new PowerConnectionReceiver();

        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);

        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the current battery state
        // right after registering.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
