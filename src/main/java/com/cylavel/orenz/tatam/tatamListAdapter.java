/*
 * Builds list rows that each show an app title, an icon and a text entry, taken from parallel
 * lists at the same index. The superclass holds packageName as its item list and so sets the row
 * count. getView then reads the other three lists at each row's position.
 */
package com.cylavel.orenz.tatam;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class tatamListAdapter extends ArrayAdapter<String> {

    /**
     * Used only to get the layout inflater in getView.
     */
    private final Activity context;
    private final List<String> packageTitle;
    private final List<String> tatams;
    private final List<Drawable> packageIcon;
    private final List<String> packageName;

    public tatamListAdapter(Activity context, List<String> tatams, List<String> packageName, List<String> packageTitle,
                        List<Drawable>  packageIcon) {
        // The row count comes from packageName, so packageTitle, packageIcon and tatams must each
        // hold at least as many entries, or getView throws IndexOutOfBoundsException.
        super(context, R.layout.list_single, packageName);
        this.context = context;
        this.tatams = tatams;
        this.packageName = packageName;
        this.packageTitle = packageTitle;
        this.packageIcon = packageIcon;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Rows use list_tatams_single. The list_single layout given to the superclass is not used
        // by this override.
        View rowView = inflater.inflate(R.layout.list_tatams_single, null, true);
        TextView txtTitle = rowView.findViewById(R.id.appTatamAppName);
        ImageView imageView = rowView.findViewById(R.id.appTatamImg);
        TextView txtTatam = rowView.findViewById(R.id.appTatamText);

        // packageName is never shown. Title, icon and text are all read at the same position.
        txtTitle.setText(packageTitle.get(position));
        imageView.setImageDrawable(packageIcon.get(position));
        txtTatam.setText(tatams.get(position));
        return rowView;
    }
}
