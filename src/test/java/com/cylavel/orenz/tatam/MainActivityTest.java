/*
 * Drives MainActivity, AppListActivity and NewTaTam under Robolectric. It checks the home screen's
 * list of apps that have stored patterns, and the path from picking an app to opening its editor.
 * Patterns are written into the preferences named by R.string.pakage_key, keyed by package, before
 * each activity is built, so they are already present when it sets up. Extra launcher activities
 * are registered through the shadow package manager so rows can be checked for apps other than
 * this one. Navigation is mostly checked by reading the intents the shadows record; a test builds
 * the started activity only when it needs to look at that screen.
 */
package com.cylavel.orenz.tatam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This app's own package; the tests expect its label to show as TaTam.
     */
    private final String pkg = app.getPackageName();

    /**
     * Maps this app's package to the pattern. commit writes synchronously, so the value is in
     * place before the activity under test reads it.
     */
    private void storePattern(String pattern) {
        app.getSharedPreferences(app.getString(R.string.pakage_key), Context.MODE_PRIVATE).edit()
                .putString(pkg, pattern).commit();
    }

    /** Adds a launcher activity to packageName; an app with no icon of its own gets the system's adaptive one. */
    static void installLauncherActivity(String packageName, String className) throws Exception {
        ComponentName activity = new ComponentName(packageName, className);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Activities are keyed by their full component, so two class names in one package give
        // that package two launcher activities, which the rows test relies on.
        pm.addActivityIfNotPresent(activity);
        // The MAIN action with the LAUNCHER category is what makes the activity count as a
        // launcher entry.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
    }

    @Test
    public void startShowsEmptyTextWhenNoAppHasAPattern() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Setting up MainActivity also starts MyService, and that is the first service the shadow
        // records.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(0, ((ListView) main.findViewById(R.id.tatamsList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void startListsEachAppWithAPattern() {
        // Only this app has a pattern, so exactly one row is expected: labelled TaTam, showing the
        // pattern, and with an icon.
        storePattern("_TA_TAM");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = (ListView) main.findViewById(R.id.tatamsList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("TaTam", ((TextView) row.findViewById(R.id.appTatamAppName)).getText().toString());
        assertEquals("_TA_TAM", ((TextView) row.findViewById(R.id.appTatamText)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.appTatamImg)).getDrawable());
        // The empty view is hidden once any row exists.
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void rowsStayInStepWhenAnAppIsGoneOrHasSeveralLaunchers() throws Exception {
        installLauncherActivity("com.example.other", "com.example.other.A");
        installLauncherActivity("com.example.other", "com.example.other.B");
        storePattern("_TA_TAM");
        // com.example.gone is never installed, and com.example.other has two launcher activities
        // but must still produce only one row.
        app.getSharedPreferences(app.getString(R.string.pakage_key), Context.MODE_PRIVATE).edit()
                .putString("com.example.gone", "_TAM").putString("com.example.other", "_TA").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = (ListView) main.findViewById(R.id.tatamsList);
        // Three stored patterns give three rows. The second launcher of com.example.other adds no
        // row, and the uninstalled package is not dropped.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String pattern = ((TextView) row.findViewById(R.id.appTatamText)).getText().toString();
            String title = ((TextView) row.findViewById(R.id.appTatamAppName)).getText().toString();
            // The loop does not fix row order; it matches each row by its pattern. For example,
            // the row showing _TA must be titled com.example.other, because the test gives that
            // app no label, and the _TAM row keeps the bare name com.example.gone.
            assertEquals(pattern.equals("_TA_TAM") ? "TaTam" : pattern.equals("_TA") ? "com.example.other" : "com.example.gone", title);
            // Only the uninstalled package's row lacks an icon, which checks that titles and icons
            // stay matched to their own patterns.
            assertEquals(!pattern.equals("_TAM"), ((ImageView) row.findViewById(R.id.appTatamImg)).getDrawable() != null);
        }
    }

    @Test
    public void pickingAnAppWithAnAdaptiveIconOpensItsEditor() throws Exception {
        installLauncherActivity("com.example.other", "com.example.other.Main");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.newTatam).performClick();
        // Answers the app-list request directly with the picked package, skipping the list screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("packageName", "com.example.other"));

        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.other", editorIntent.getStringExtra("APP_PAKAGE"));
        NewTaTam editor = Robolectric.buildActivity(NewTaTam.class, editorIntent).setup().get();
        // With no label, the editor shows the package name, and the adaptive icon must still yield
        // a drawable.
        assertEquals("com.example.other", ((TextView) editor.findViewById(R.id.appTxt)).getText().toString());
        assertNotNull(((ImageView) editor.findViewById(R.id.appImg)).getDrawable());
    }

    @Test
    public void newTatamPicksAnAppAndOpensItsEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.newTatam).performClick();
        // Clicking newTatam must start AppListActivity for a result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppListActivity.class.getName(), request.intent.getComponent().getClassName());

        // The list activity is built from the exact intent that MainActivity sent.
        AppListActivity appList = Robolectric.buildActivity(AppListActivity.class, request.intent).setup().get();
        ListView apps = (ListView) appList.findViewById(R.id.appsList);
        // Row 0 is this app, the only launcher app installed in this test.
        assertEquals("TaTam", ((TextView) apps.getAdapter().getView(0, null, apps)
                .findViewById(R.id.appTatamAppName)).getText().toString());
        // Tapping row 0 sets RESULT_OK with that row's package and finishes the list.
        apps.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(appList).getResultCode());
        Intent result = shadowOf(appList).getResultIntent();
        assertEquals(pkg, result.getStringExtra("packageName"));

        // Passing the result back makes MainActivity log the picked app under the tag OZ and open
        // the editor.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Only the start of the last OZ message is compared, because the image field's value
        // follows it.
        assertTrue(ShadowLog.getLogsForTag("OZ").get(ShadowLog.getLogsForTag("OZ").size() - 1).msg
                .startsWith("GOT RESULT [{\"name\":\"TaTam\",\"package\":\"" + pkg + "\",\"imge\":"));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(NewTaTam.class.getName(), editor.getComponent().getClassName());
        assertEquals(pkg, editor.getStringExtra("APP_PAKAGE"));
    }

    @Test
    public void tappingARowOpensItsEditor() {
        // A single stored pattern gives a single row, so position 0 is this app's row.
        storePattern("_TAM");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.tatamsList)).performItemClick(null, 0, 0);

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(NewTaTam.class.getName(), editor.getComponent().getClassName());
        assertEquals(pkg, editor.getStringExtra("APP_PAKAGE"));
    }
}
