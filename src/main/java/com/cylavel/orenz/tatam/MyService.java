/*
 * Runs in the foreground, turns the timing of home-press callbacks into a pattern string and
 * launches the app stored for that pattern. Each onHomePressed call appends a timestamp to
 * tatamTimes and posts testTatams after TATAM_END_DELAY. testTatams acts only after a full delay
 * of silence. It then builds "_TA"/"_TAM" tokens from the gaps and looks the string up in the
 * tatam_key preferences that NewTaTam writes. Each onStartCommand rearms a one-shot alarm that
 * starts the service again, and onDestroy sends a "tatam.app.start" broadcast.
 */
package com.cylavel.orenz.tatam;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyService extends Service {
    /**
     * Makes only the first onStartCommand of this instance register the press listener; later
     * starts from alarms or the receiver only rearm the alarm.
     */
    private boolean AlreadyStarted = false;
    /**
     * Milliseconds of silence that end a pattern. A press that comes later than this after the
     * previous one starts a new pattern.
     */
    final long TATAM_END_DELAY = 1000;
    /**
     * A gap below 300 ms to the next press makes a press "_TA"; a longer gap, or no next press,
     * makes it "_TAM".
     */
    final long TA_MAX_DIF = 300;
    /**
     * Press times in milliseconds, oldest first, shared by the press callback and testTatams; it
     * is cleared only when a new press arrives after a long gap.
     */
    final List<Long> tatamTimes = new ArrayList<>();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Done in onCreate, so it runs once per service instance rather than on every start
        // command.
        runAsForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both calls build an equal PendingIntent with request code 1, so the second alarm
        // replaces the first. The net effect is one restart about 1000 ms from now, rearmed on
        // every start.
        restartMe(5000);
        restartMe(1000);

        if (!AlreadyStarted) {
            AlreadyStarted = true;
            Log.v("OZ" ,"service running");

            Toast.makeText(getBaseContext(), "HEY service", Toast.LENGTH_SHORT).show();
            HomeWatcher mHomeWatcher = new HomeWatcher(this);
            mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    Log.v("ACTIONB", "SHORT");


                    // Example: last press at 5000, new press at 6500: the 1500 ms gap exceeds
                    // 1000, so the old presses are dropped and this press begins a new pattern.
                    if (tatamTimes.size()>0)
                    {
                        long lastPressTime=tatamTimes.get(tatamTimes.size() -1);
                        if ((System.currentTimeMillis() - lastPressTime)  >  TATAM_END_DELAY)
                        {
                            tatamTimes.clear();
                        }
                    }
                    tatamTimes.add(System.currentTimeMillis());

                    // new Handler() binds to the calling thread's Looper, so this callback must
                    // run on a thread that has one.
                    Handler handler = new Handler();

                    // Every press posts its own check. Only the check posted by the last press
                    // finds a full delay of silence; earlier ones return early in testTatams.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            testTatams();
                        }
                    }, TATAM_END_DELAY);
                }

                @Override
                public void onHomeLongPressed() {
                    Log.v("ACTIONB", "LONG");
                }
            });
            mHomeWatcher.startWatch();
        }
        return START_STICKY;
    }
    private void runAsForeground(){
                Log.v("OZ" ,"service running runAsForeground");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // This notification keeps the service in the foreground, and tapping it opens
        // MainActivity.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("TaTam is on")
                .setContentText("Tap your home button and have fun...")
                .setContentIntent(pendingIntent).build();

        startForeground(1337, notification);
    }

    @Override
    public void onDestroy() {
        Log.v("RRR2" ,"DESTROY");
        // Lets any receiver registered for this custom action start the service again after it is
        // destroyed.
        Intent intent = new Intent("tatam.app.start");
        sendBroadcast(intent);
        Log.v("RRR2","send intent");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only logs; restarting relies on the alarm and the destroy broadcast.
        Log.v("RRR2" ,"REMOVED");
    }

    /**
     * Schedules a one-shot start of this service delayMs ms from now. ELAPSED_REALTIME alarms do
     * not wake the device.
     */
    void restartMe(int delayMs) {
        Intent restartService = new Intent(getApplicationContext(), MyService.class);
        restartService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartService.setPackage(getPackageName());
        // Equal intent and request code give the same PendingIntent, so a new alarm replaces the
        // pending one instead of adding another.
        PendingIntent restartServiceIntent = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delayMs,
                restartServiceIntent);
    }

    /**
     * Example: presses at 0, 200 and 700 ms give gaps of 200 (<300 → "_TA") and 500 (→ "_TAM"),
     * and the last press gives "_TAM", so the pattern is "_TA_TAM_TAM".
     */
    void testTatams() {
        String ttm = "";
        if (tatamTimes.size() == 0) return;
        long lastPressTime = tatamTimes.get(tatamTimes.size() - 1);
        if ((System.currentTimeMillis() - lastPressTime) < TATAM_END_DELAY) return;//make sure that the user is not entering more
        if (tatamTimes.size() != 0) {
            for (int i = 0; i < tatamTimes.size(); i++) {
                // The final press has no following gap, so every pattern ends in "_TAM", which is
                // the same form saveTaTam stores.
                if ((i < tatamTimes.size()-1)&&(tatamTimes.get(i + 1) - tatamTimes.get(i) <TA_MAX_DIF)) {
                    ttm += "_TA";
                } else {
                    ttm += "_TAM";
                }
            }
            String appPackage = "";

            SharedPreferences sharedPref = getBaseContext().getSharedPreferences(getString(R.string.tatam_key), MODE_PRIVATE);
            // The key is the pattern string and the value is the package; "" means nothing is
            // assigned.
            appPackage = sharedPref.getString(ttm, "");
            if (!appPackage.equals("")) {
                // Returns null when the package has no launchable activity.
                Intent intent = getPackageManager().getLaunchIntentForPackage(appPackage);
                // the assigned app may have been uninstalled
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (appPackage.length() > 0) {
                Toast.makeText(getBaseContext(), ttm+":"+getAppName(appPackage)  , Toast.LENGTH_SHORT).show();

            } else if (ttm.length()>4) {
                Toast.makeText(getBaseContext(), "No app assigned to:" + ttm, Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Returns the application label found through the package's launcher activities, taken from
     * the last one after sorting, or "" when none is found. An empty packageName queries every
     * launcher app and returns the label of the last one.
     */
    public String getAppName(String packageName){
        String appName="";
        PackageManager manager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName.length()>0)
        {
            mainIntent.setPackage(packageName);
        }
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(mainIntent, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(manager));

        for (ResolveInfo info : resolveInfos) {
            ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
            Log.d("OZ", "Installed package :" + applicationInfo.packageName);
            Log.d("OZ", "Source dir : " + applicationInfo.sourceDir);

            appName=manager.getApplicationLabel(applicationInfo).toString();

        }
        return appName;
    }

}
