package com.cylavel.orenz.tatam;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed launcher apps and hands the one tapped back to the activity that started
 * this one, its package in the "packageName" extra.
 */
public class AppListActivity extends AppCompatActivity {
    List<String> packageName = new ArrayList<>();
    List<String> packageTitle = new ArrayList<>();
    List<Drawable> packageIcon = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        MainActivity.newGetApps(getPackageManager(), "", packageName, packageTitle, packageIcon);

        ListView list = (ListView) findViewById(R.id.appsList);
        // Each row shows the app's package under its label and icon.
        list.setAdapter(new tatamListAdapter(this, packageName, packageName, packageTitle, packageIcon));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("packageName", packageName.get(position)));
                finish();
            }
        });
    }
}
