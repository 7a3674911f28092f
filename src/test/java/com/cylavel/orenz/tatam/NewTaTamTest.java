/*
 * Checks NewTaTam, the editor for one app's pattern, against the two preference maps it keeps in
 * step. One maps pattern to package under R.string.tatam_key, the other maps package to pattern
 * under R.string.pakage_key. Each test seeds both maps for this app, then builds the editor from
 * an intent carrying a package in APP_PAKAGE, so the editor starts out showing the stored pattern.
 * The tests press the editor's buttons, then check the text, both maps, toasts, vibration and
 * whether MainActivity is started.
 */
package com.cylavel.orenz.tatam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewTaTamTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final SharedPreferences tatams = app.getSharedPreferences(app.getString(R.string.tatam_key), Context.MODE_PRIVATE);
    private final SharedPreferences packages = app.getSharedPreferences(app.getString(R.string.pakage_key), Context.MODE_PRIVATE);

    /**
     * storedPattern is always written for this app's package in both maps, whatever appPackage
     * names.
     */
    private NewTaTam open(String appPackage, String storedPattern) {
        tatams.edit().putString(storedPattern, pkg).commit();
        packages.edit().putString(pkg, storedPattern).commit();
        return Robolectric.buildActivity(NewTaTam.class,
                new Intent(app, NewTaTam.class).putExtra("APP_PAKAGE", appPackage)).setup().get();
    }

    /**
     * Reads the pattern as the editor's text field shows it.
     */
    private static String pattern(NewTaTam editor) {
        return ((TextView) editor.findViewById(R.id.editTaTamText)).getText().toString();
    }

    @Test
    public void editorShowsTheAppAndBuildsThePattern() {
        NewTaTam editor = open(pkg, "_TA");
        assertEquals("TaTam", ((TextView) editor.findViewById(R.id.appTxt)).getText().toString());
        assertNotNull(((ImageView) editor.findViewById(R.id.appImg)).getDrawable());
        assertEquals("_TA", pattern(editor));

        editor.findViewById(R.id.buttonTa).performClick();
        editor.findViewById(R.id.buttonTam).performClick();
        // Ta appends _TA and Tam appends _TAM.
        assertEquals("_TA_TA_TAM", pattern(editor));
        editor.findViewById(R.id.buttonDel).performClick();
        // Del drops the whole last token, here _TAM, not a single character.
        assertEquals("_TA_TA", pattern(editor));
    }

    @Test
    public void saveStoresBothMappingsAndVibratesThePattern() {
        NewTaTam editor = open(pkg, "_TAM");
        editor.findViewById(R.id.buttonTa).performClick();
        editor.findViewById(R.id.buttonTa).performClick();
        editor.findViewById(R.id.buttonSaveTam).performClick();

        assertEquals(pkg, tatams.getString("_TAM_TA_TAM", ""));
        // The app's previous pattern is removed, so it no longer maps to this app.
        assertFalse(tatams.contains("_TAM"));
        assertEquals("_TAM_TA_TAM", packages.getString(pkg, ""));
        // The whole vibration array is compared, so its length, order and every timing all count.
        assertArrayEquals(new long[] {0, 0, 0, 50, 500, 50, 100, 50, 500, 0},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveRefusesAPatternThatAnotherAppOwns() throws Exception {
        MainActivityTest.installLauncherActivity("com.example.other", "com.example.other.Main");
        NewTaTam editor = open(pkg, "_TA");
        // Written after the editor has opened, so the clash only appears when saving.
        tatams.edit().putString("_TA_TAM", "com.example.other").commit();
        // _TA plus Tam gives _TA_TAM, the pattern the other app owns.
        editor.findViewById(R.id.buttonTam).performClick();
        editor.findViewById(R.id.buttonSaveTam).performClick();

        // The message names the owner by its package, because that app has no label.
        assertEquals("_TA_TAM Is already in use for:com.example.other and Can not saved", ShadowToast.getTextOfLatestToast());
        // Neither map changes, and the editor stays open rather than returning to MainActivity.
        assertEquals("com.example.other", tatams.getString("_TA_TAM", ""));
        assertEquals("_TA", packages.getString(pkg, ""));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void removeDeletesBothMappings() {
        NewTaTam editor = open(pkg, "_TA_TAM");
        // Remove deletes the mapping in both directions, toasts, and returns to MainActivity.
        editor.findViewById(R.id.buttonRemoveTatam).performClick();

        assertEquals("removed", ShadowToast.getTextOfLatestToast());
        assertFalse(tatams.contains("_TA_TAM"));
        assertFalse(packages.contains(pkg));
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
