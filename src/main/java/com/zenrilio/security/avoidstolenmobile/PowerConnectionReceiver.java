/*
 * Reacts to charger plug and unplug broadcasts by recording the plugged state under
 * "movil_conectado". An unplug while "alarma_conectada" is set first stores 2 under "nota" and
 * launches DesactivarAlarmaActivity in a new task. prefs is loaded again from the context on every
 * broadcast.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class PowerConnectionReceiver extends BroadcastReceiver {
    int status,porcentaje;
    boolean isCharging;
    int lockType=0;
    SharedPreferences prefs;

     AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        lockType = prefs.getInt("tipo_lock",1);




        if(intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")){

            // The alarm is started before "movil_conectado" is cleared, so the activity is
            // launched while the stored state still says plugged in.
            if(prefs.getBoolean("alarma_conectada",false))
                activo_alarma(context,2);
            // commit writes synchronously, so the new state is on disk before onReceive returns.
            prefs.edit().putBoolean("movil_conectado",false).commit();
            Log.e("mio","movil desconectado");
        }


        if(intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")){
            prefs.edit().putBoolean("movil_conectado",true).commit();
            Log.e("mio","movil conectado");
        }

    }

    private void activo_alarma(Context context, int nota) {


        // "nota" is committed before the launch, so the started activity can read it.
        prefs.edit().putInt("nota",nota).commit();

            Intent mIntent = new Intent(context, DesactivarAlarmaActivity.class);
            // NEW_TASK is required to start an activity from a receiver's non-Activity context.
            // Together with CLEAR_TASK, it replaces any existing task for that activity, so the
            // alarm screen starts as its root.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(mIntent);

    }
}
