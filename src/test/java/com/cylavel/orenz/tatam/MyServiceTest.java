/*
 * Runs MyService under Robolectric. It checks that home presses become patterns, that a stored
 * pattern launches its app with a toast, and that the service schedules and triggers its own
 * restart. A home press is simulated by the close-system-dialogs broadcast with reason homekey.
 * Time is moved by idling the main looper, so the gaps between presses are exact. Each test begins
 * with _TA_TAM mapped to this app in the pattern-to-package preferences.
 */
package com.cylavel.orenz.tatam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private ServiceController<MyService> service;

    @Before
    public void startService() {
        app.getSharedPreferences(app.getString(R.string.tatam_key), Context.MODE_PRIVATE).edit()
                .putString("_TA_TAM", pkg).commit();
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(MyService.class, new Intent(app, MyService.class)).create().startCommand(0, 1);
        // Clearing the services started so far lets serviceRestartsItself see only the restart.
        shadowOf(app).clearStartedServices();
    }

    /** Presses home, then lets the given time pass. */
    private void press(long thenWaitMs) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Advances the main looper's clock by the wait and runs anything posted to it that falls
        // due, so each gap is exactly the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenWaitMs));
    }

    @Test
    public void homePatternLaunchesTheMappedApp() {
        // The 200 ms gap gives _TA. The 1000 ms wait after the second press closes the pattern
        // with _TAM, making _TA_TAM.
        press(200);
        press(1000);

        Intent launched = shadowOf(app).getNextStartedActivity();
        // This app's launch intent resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        // The toast joins the pattern and the launched app's label with a colon.
        assertEquals("_TA_TAM:TaTam", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patternLaunchesAnAppWithAnAdaptiveIcon() throws Exception {
        MainActivityTest.installLauncherActivity("com.example.other", "com.example.other.Main");
        // This mapping is written after the service has started, and it still takes effect.
        app.getSharedPreferences(app.getString(R.string.tatam_key), Context.MODE_PRIVATE).edit()
                .putString("_TAM", "com.example.other").commit();
        // A single press followed by a long wait gives _TAM.
        press(1500);

        assertEquals("com.example.other", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The app has no label, so the toast shows its package name.
        assertEquals("_TAM:com.example.other", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pressGapsMakeThePattern() {
        // One press alone toasts nothing.
        press(1500);
        assertFalse(ShadowToast.showedToast("No app assigned to:_TAM"));
        // The press above is more than a second old, so it is not part of this pattern; gaps under
        // 300 ms give _TA, longer ones _TAM.
        press(200);
        press(500);
        // Gaps of 200 ms and 500 ms, then the closing 1000 ms wait, give _TA, _TAM and _TAM.
        press(1000);
        assertEquals("No app assigned to:_TA_TAM_TAM", ShadowToast.getTextOfLatestToast());
        // An unmapped pattern launches nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serviceRestartsItself() {
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // No time has passed since startService, so the alarm is due exactly one second after the
        // start.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
        assertEquals(MyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // onDestroy broadcasts "tatam.app.start", which MyHomeReciever hears and starts the service.
        service.destroy();
        // Idling delivers the broadcast and runs its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
