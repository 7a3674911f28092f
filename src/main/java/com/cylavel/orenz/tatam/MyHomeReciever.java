/*
 * Receives broadcasts, shows each action in a long toast and starts MyService every time. For
 * ACTION_CLOSE_SYSTEM_DIALOGS with a non-null "reason" extra, it also logs the action and reason
 * and shows a second, short toast.
 */
package com.cylavel.orenz.tatam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class MyHomeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("RRR3", "index=zzzzz " + intent.getAction());
            Toast.makeText(context, "Action: " + intent.getAction(),
                    Toast.LENGTH_LONG).show();
            Intent i = new Intent(context, MyService.class);
            // If MyService is already running, this only triggers onStartCommand again, which
            // rearms its restart alarm and skips the setup guarded by AlreadyStarted.
            context.startService(i);

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra("reason");
                if (reason != null)
                {
                    Log.e("OZ", "action:"+action+",reason:"+reason);
                    Toast.makeText(context, "LLLLLLzzzzzzzzzzzBONB1111",
                            Toast.LENGTH_SHORT).show();



                }
            }
        }
    }
