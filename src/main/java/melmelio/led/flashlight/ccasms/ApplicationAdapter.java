/*
 * Adapts a list of ApplicationInfoToShow entries to list rows that show each app's name, its icon
 * and a checkbox image matching its selected flag. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the three child views are looked up only once per inflated
 * row. The list is held by reference here and is also the list handed to ArrayAdapter.
 */
package melmelio.led.flashlight.ccasms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import melmelio.led.flashlight.R;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    ArrayList<ApplicationInfoToShow> appsList;
    Context context;

    PackageManager packageManager;

    public ApplicationAdapter(Context context, int textViewResourceId,
                              ArrayList<ApplicationInfoToShow> appsList) {
        super(context, textViewResourceId, appsList);
        this.appsList = appsList;
        this.context = context;

        packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return ((null != appsList) ? appsList.size() : 0);
    }

    @Override
    public ApplicationInfoToShow getItem(int position) {
        return ((null != appsList) ? appsList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder built; otherwise the holder saved in the tag is reused.
        if (null == view) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.row_app_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.appsName = view
                    .findViewById(R.id.row_app_layout_tv_name);
            viewHolder.appsIcon = view
                    .findViewById(R.id.row_app_layout_iv_icon);
            viewHolder.checkBox = view
                    .findViewById(R.id.row_app_layout_iv_cb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // Reads appsList directly, unlike getItem; with a null list getCount is zero, so no row is
        // requested.
        ApplicationInfoToShow data = appsList.get(position);

        viewHolder.appsName.setText(data.getName());
        viewHolder.appsIcon.setImageDrawable(data.getIcon());

        // The check image is set on every bind, because a recycled row may still show the previous
        // item's state.
        if (data.isSelected()) {
            viewHolder.checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);
        } else {
            viewHolder.checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }


        // Tints whichever drawable was just set; in multiply mode, white pixels take on the
        // primary color.
        viewHolder.checkBox.getDrawable()
                .setColorFilter(ContextCompat.getColor(context,R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY);

        return view;
    }


    /**
     * Caches one row's child views; stored as that row's tag.
     */
    private static class ViewHolder {
        TextView appsName;
        ImageView appsIcon;
        ImageView checkBox;
    }

}
