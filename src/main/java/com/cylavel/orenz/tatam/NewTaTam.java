/*
 * Edits the press pattern for one package, received in the "APP_PAKAGE" extra. Shows the app's
 * label and icon and loads the current pattern from the pakage_key preferences, which map package
 * to pattern. Buttons append "_TA" or "_TAM" or drop the last token. Save runs saveTaTam, which
 * writes pakage_key (read by MainActivity) and tatam_key (pattern to package, read by MyService)
 * and vibrates the pattern. Remove saves first, then deletes both entries. Both return to
 * MainActivity only when saveTaTam does not return -1.
 */
package com.cylavel.orenz.tatam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NewTaTam extends AppCompatActivity {
    /**
     * The package being edited. It is the key in pakage_key and the value in tatam_key.
     */
    String appPackage="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tatam);

        appPackage=getIntent().getStringExtra("APP_PAKAGE");

        TextView appNameTxt = (TextView) findViewById(R.id.appTxt);
        // getApps also sets the icon in appImg as a side effect.
        appNameTxt.setText(getApps(appPackage));

        SharedPreferences sharedPref2 = getBaseContext().getSharedPreferences(getString(R.string.pakage_key), MODE_PRIVATE);

        TextView taTamText = (TextView) findViewById(R.id.editTaTamText);
        // Shows the stored pattern for this package, or an empty field if none is stored.
        taTamText.setText(sharedPref2.getString(appPackage,""));

        View buttonTa = findViewById(R.id.buttonTa);
        buttonTa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView  taTamText = (TextView ) findViewById(R.id.editTaTamText);
                // The field text is the pattern itself, so tokens build up directly, e.g. "_TA"
                // then "_TA_TAM".
                taTamText.setText(taTamText.getText() + "_TA");
            }
        });
        View buttonTam = findViewById(R.id.buttonTam);
        buttonTam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView  taTamText = (TextView ) findViewById(R.id.editTaTamText);
                taTamText.setText(taTamText.getText() + "_TAM");
            }
        });
        View buttonDel = findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Log.v("zzz","IN");
                TextView  taTamText = (TextView ) findViewById(R.id.editTaTamText);
                String taTmStr=taTamText.getText().toString();
            // Cuts at the last underscore, e.g. "_TA_TAM" becomes "_TA"; text without "_" is left
            // unchanged.
            int pos = taTmStr.lastIndexOf("_");
                Log.v("zzz",pos+" ");

                if (pos != -1) {
                    taTamText.setText(taTmStr.substring(0,pos));
                }

            }
        });


        View buttonSave = findViewById(R.id.buttonSaveTam);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On -1 the pattern belongs to another app, so the screen stays open for editing.
                if (saveTaTam()!=-1) {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
        });
        View buttonRemove = findViewById(R.id.buttonRemoveTatam);
        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving first checks for conflicts and records the pattern, so the key removed
                // below is the one just written.
                if (saveTaTam()!=-1) {
                TextView taTamText = (TextView) findViewById(R.id.editTaTamText);
                String taTmStr = taTamText.getText().toString();
                // Applies the same last-token normalization as saveTaTam so the removed key
                // matches the stored one.
                int pos = taTmStr.lastIndexOf("_");
                if (pos != -1) {
                    taTmStr = taTmStr.substring(0, pos) + "_TAM";
                }
                SharedPreferences sharedPref = getBaseContext().getSharedPreferences(getString(R.string.tatam_key), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                Toast.makeText(getBaseContext(), "removed", Toast.LENGTH_SHORT).show();
                editor.remove(taTmStr);
                editor.commit();
                editor.apply();

                SharedPreferences sharedPref2 = getBaseContext().getSharedPreferences(getString(R.string.pakage_key), MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPref2.edit();
                // Removing the package entry drops this app's row from MainActivity's list.
                editor2.remove(appPackage);
                editor2.commit();
                editor2.apply();

                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                }
            }
        });
    }
    /**
     * Returns the label of the package's last launcher activity after sorting, or "" if there is
     * none. For each activity it also sets appImg, so the final image comes from the last one;
     * with no activity the image is left as it was.
     */
    public String getApps(String packageName) {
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

            Drawable icon=applicationInfo.loadIcon(getPackageManager());
            // Converts non-bitmap icons, such as adaptive or vector ones, by drawing them into a
            // bitmap.
            Bitmap bitmap = MainActivity.iconBitmap(icon);

            ImageView myImg = (ImageView) findViewById(R.id.appImg);
            myImg.setImageBitmap(bitmap);
            appName=manager.getApplicationLabel(applicationInfo).toString();

        }
        return appName;
    }

    /**
     * Stores the pattern for appPackage and returns 1. The last token is forced to "_TAM" to match
     * what MyService produces, so "_TA_TA" is saved as "_TA_TAM". Returns -1 without saving when
     * the pattern is mapped to a different package.
     */
    public int saveTaTam() {
        TextView taTamText = (TextView) findViewById(R.id.editTaTamText);
        String taTmStr = taTamText.getText().toString();
        // Text with no underscore, including an empty field, is saved unchanged.
        int pos = taTmStr.lastIndexOf("_");
        if (pos != -1) {
            taTmStr = taTmStr.substring(0, pos) + "_TAM";
        }
        SharedPreferences sharedPref = getBaseContext().getSharedPreferences(getString(R.string.tatam_key), MODE_PRIVATE);
        SharedPreferences sharedPref2 = getBaseContext().getSharedPreferences(getString(R.string.pakage_key), MODE_PRIVATE);
String TatamOldPackage= sharedPref.getString(taTmStr, "");
        // Re-saving a pattern already mapped to this same package is allowed.
        if (!TatamOldPackage.equals("")&&!TatamOldPackage.equals(appPackage)) {
            Toast.makeText(getBaseContext(),taTmStr+ " Is already in use for:"+getAppName(TatamOldPackage) +" and Can not saved", Toast.LENGTH_SHORT).show();

            return -1;
        } else {

            SharedPreferences.Editor editor = sharedPref.edit();
            SharedPreferences.Editor editor2 = sharedPref2.edit();
            // Drops this package's previous pattern key so that it no longer launches the app;
            // each package keeps one pattern.
            String appPackageOldTatam= sharedPref2.getString(appPackage, "");
            if (!appPackageOldTatam.equals("")) {
                editor.remove(appPackageOldTatam);

            }
            Toast.makeText(getBaseContext(), "Saved", Toast.LENGTH_SHORT).show();
            // The two preference maps are written together so that each stays the inverse of the
            // other.
            editor.putString(taTmStr, appPackage);
            editor.commit();
            editor.apply();


            editor2.putString(appPackage, taTmStr);
            editor2.commit();
            editor2.apply();

            // vibrate the pattern: short pulse gap for TA, long gap for TAM
            List<String> tatams=Arrays.asList(taTmStr.split("_"));
            // Example: "_TA_TAM" splits into ["", "TA", "TAM"], giving 3*2+2=8 slots. The empty
            // first token sets nothing, "TA" sets [3]=50,[4]=100 and "TAM" sets [5]=50,[6]=500,
            // which gives the off/on pattern {0,0,0,50,100,50,500,0}.
            long[] vibratePattern=new long[tatams.size()*2+2];

            vibratePattern[1] = 0;
            Log.v("OZZZZ", " " + tatams.size());
            for (int i = 0; i < tatams.size(); i++) {
                Log.v("OZZZZ", tatams.get(i) + "#" + i);
                if (tatams.get(i).equals("TAM")) {

                    vibratePattern[i*2+1] = 50;
                    vibratePattern[i*2+2] = 500;
                } else if (tatams.get(i).equals("TA")) {
                    vibratePattern[i*2+1] = 50;
                    vibratePattern[i*2+2] = 100;
                }
            }


            ( (Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(vibratePattern, -1);



                }


        // Reached only after a successful save.
        return 1;
    }

    /**
     * Same lookup as MyService.getAppName; used here to name the app that already holds a
     * conflicting pattern.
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
