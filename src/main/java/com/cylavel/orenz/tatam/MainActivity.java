package com.cylavel.orenz.tatam;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists each app that has a tap pattern, one row per app, and starts the service that listens for
 * home-button presses.
 */
public class MainActivity extends AppCompatActivity {
    static final int GET_APP_REQUEST = 1;  // The request code

    tatamListAdapter adapter;
    ListView list;
    /**
     * These four lists feed the adapter by position and are cleared together. tatams and
     * packageName get one entry per stored app. packageTitle and packageIcon get one entry per
     * stored app too: its last launcher activity's label and icon, or its package name and no
     * icon if none is found.
     */
    List<String> tatams = new ArrayList<>();
    List<String> packageName = new ArrayList<>();
    List<String> packageTitle = new ArrayList<>();
    List<Drawable> packageIcon = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.v("OZ","HI");
        Toast.makeText(getBaseContext(), "HEY", Toast.LENGTH_SHORT).show();

        // Starting the service on every open is harmless: only its first start command registers
        // the home watcher.
        Intent i = new Intent(getBaseContext(), MyService.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startService(i);



        View button = findViewById(R.id.newTatam);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), AppListActivity.class);
                startActivityForResult(intent, GET_APP_REQUEST);

            }
        });


        // Must run before the adapter is built, because the adapter is handed these same list
        // instances.
        refreshTatamData();

        adapter=new tatamListAdapter(this, tatams , packageName,packageTitle,packageIcon);
        list=(ListView)findViewById(R.id.tatamsList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getBaseContext(), NewTaTam.class);
                // position indexes packageName, which is filled in step with tatams.
                intent.putExtra("APP_PAKAGE",packageName.get(position));
                startActivity(intent);
            }
        });

        TextView emptyText = (TextView) findViewById(R.id.empty);
        list.setEmptyView(emptyText);

        ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);

    }

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        // refreshTatamData only appends, so without clearing, every resume would duplicate all
        // rows. The lists are cleared in place because the adapter holds references to them.
        tatams.clear();
        packageName.clear();
        packageTitle.clear();
        packageIcon.clear();
        refreshTatamData();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_APP_REQUEST) {

            if (resultCode == MainActivity.RESULT_OK) {
                // The chosen package comes back in the "packageName" extra. The JSON built from it
                // is only logged; the editor is opened with the package itself.
                String pack = data.getStringExtra("packageName");
                String appJsonData = getApps(pack);
                Log.v("OZ","GOT RESULT "+appJsonData);
                Intent intent = new Intent(getBaseContext(), NewTaTam.class);
                intent.putExtra("APP_PAKAGE",pack);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns a JSON array, as text, of launcher apps, each holding name, package and a Base64 PNG
     * icon. An empty packageName lists every launcher app; otherwise only activities of that
     * package are listed.
     */
    public String getApps(String packageName) {
        PackageManager manager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName.length()>0)
        {
            mainIntent.setPackage(packageName);
        }
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(mainIntent, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(manager));

        String res ="[" ; // JSON array

        for (ResolveInfo info : resolveInfos) {
            ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
            Log.d("OZ", "Installed package :" + applicationInfo.packageName);
            Log.d("OZ", "Source dir : " + applicationInfo.sourceDir);

            Drawable icon=applicationInfo.loadIcon(getPackageManager());
             Bitmap bitmap=iconBitmap(icon);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
             bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
            JSONObject appJson = new JSONObject();
            try {
                appJson.put("name", applicationInfo.loadLabel(getPackageManager()));
                appJson.put("package", applicationInfo.packageName);
                appJson.put("imge", imageEncoded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // res is just "[" until the first object is added, so a comma goes before every object
            // except the first.
            if (res.length()>3) res+=",";
            res+=(appJson.toString()); // add each JSONObject to array
        }
        res+="]";
        return res;
    }

    /**
     * Returns the icon's bitmap. Launcher icons that are not bitmaps, such as adaptive or vector
     * ones, are drawn into a new bitmap of their own size.
     */
    static Bitmap iconBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) return ((BitmapDrawable) icon).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * Appends the package, label and icon of each launcher activity of the package to packages,
     * names and icons. An empty packageName adds all launcher apps.
     */
    public static void newGetApps(PackageManager manager, String packageName, List<String> packages, List<String> names, List<Drawable> icons ) {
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

            Drawable icon=applicationInfo.loadIcon(manager);
            packages.add(applicationInfo.packageName);
            names.add((String) applicationInfo.loadLabel(manager));
            icons.add(icon);
        }
    }

    /**
     * Reads the package-to-pattern preferences: each key is a package name and each value a
     * pattern such as "_TA_TAM". Appends rows, so callers clear the lists first.
     */
    public void refreshTatamData()
    {
        SharedPreferences sharedPref2 = getBaseContext().getSharedPreferences(getString(R.string.pakage_key), MODE_PRIVATE);
        Map<String, ?> keys = sharedPref2.getAll();

        for(Map.Entry<String, ?> entry : keys.entrySet()){
            tatams.add( entry.getValue().toString());
            packageName.add( entry.getKey());
            // One label and icon per row keeps the lists in step, whatever the package has now.
            List<String> titles = new ArrayList<>();
            List<Drawable> icons = new ArrayList<>();
            newGetApps(getPackageManager(), entry.getKey(), new ArrayList<String>(), titles, icons);
            packageTitle.add(titles.isEmpty() ? entry.getKey() : titles.get(titles.size() - 1));
            packageIcon.add(icons.isEmpty() ? null : icons.get(icons.size() - 1));
            Log.v("RRRR",entry.getKey() + ": " + entry.getValue().toString());
        }

    }

}
