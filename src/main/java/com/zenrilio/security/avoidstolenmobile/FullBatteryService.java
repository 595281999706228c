/*
 * Started service that checks the battery level every 5 s on a Timer thread and, when it reads
 * 100, launches DesactivarAlarmaActivity in a fresh task. onStartCommand replaces any earlier
 * Timer and schedules the first check at once. Each check reads the level from the sticky
 * ACTION_BATTERY_CHANGED intent. The launch repeats on every tick while the level stays at 100,
 * until the service is stopped and onDestroy cancels the Timer.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class FullBatteryService extends Service {



    /**
     * Milliseconds between battery checks.
     */
    static final int UPDATE_INTERVAL = 5000;
    private Timer timer = new Timer();
int battery;


    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("mio","inicio service");

        doSomethingRepeatedly();
        Log.e("tag", "entro en el service");
        // Restarted by the system if killed. Each start replaces the Timer, so only one repeating
        // task polls.
        return START_STICKY;

    }



    private void doSomethingRepeatedly() {
        // A cancelled Timer cannot schedule again, so a new one is created after the old one is
        // cancelled.
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {

               compruebaBateria();
               Log.e("mio","dentro bucle");

            }
        }, 0, UPDATE_INTERVAL);
    }

    private void compruebaBateria(){
       battery=dimeBateria();
        Log.e("mio","nivel de bat "+battery);
        if(battery==100){
            Log.e("mio","nivel de bat 100"+battery);
            Log.e("mio","paso a mandar activity");
            Intent i=new Intent(FullBatteryService.this, DesactivarAlarmaActivity.class);
            // NEW_TASK is needed to start an activity from a service; with CLEAR_TASK it replaces
            // any existing task, so each tick at 100 restarts the alarm screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            Log.e("mio","dentro del service despues de llamar activity");

        }
    }
    private int dimeBateria(){
        int i=0;
        try{
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // Registering a null receiver only returns the last sticky battery intent, without
            // subscribing.
            Intent batteryStatus = this.registerReceiver(null, ifilter);
            // The raw level is compared with 100 without using EXTRA_SCALE; a missing extra gives
            // -1 and any exception leaves 0, so neither starts the activity.
            i = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        }catch(Exception e){

        }
        return i;
    }



    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    public void onPause() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        Toast.makeText(getBaseContext(), "Servicio Detenido", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onLowMemory() {

    }

    public void onStop() {

    }


}
