package com.cylavel.orenz.tatam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, on Robolectric standing in for the device, and prints what
 * the screen shows and the notification of the service that it starts. Not part of the test run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen:");
        print(screen.getWindow().getDecorView());

        Intent started = shadowOf(app).getNextStartedService();
        Notification notification = shadowOf(Robolectric.buildService(MyService.class, started).create().get())
                .getLastForegroundNotification();
        System.out.println("Notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                + " - " + notification.extras.get(Notification.EXTRA_TEXT));
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
