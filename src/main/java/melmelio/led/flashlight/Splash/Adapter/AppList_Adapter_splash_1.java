/*
 * Shows a scrolling list of apps, one row per entry, with a name and an icon loaded by Glide;
 * tapping a row opens that entry's link. Three parallel lists hold the links, names and icon
 * addresses, and a row's position indexes all three. The row count comes from the link list alone,
 * so the name and icon lists must be at least as long. When nothing on the device can open a link,
 * a toast is shown instead of an activity.
 */
package melmelio.led.flashlight.Splash.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import melmelio.led.flashlight.R;

import java.util.ArrayList;

public class AppList_Adapter_splash_1 extends RecyclerView.Adapter<AppList_Adapter_splash_1.MyViewHolder> {

    private Context context;
    int width;
    ArrayList<String> dLink = new ArrayList<String>();
    ArrayList<String> dName = new ArrayList<String>();
    ArrayList<String> dIcon = new ArrayList<String>();

    private static LayoutInflater inflater=null;

    SparseBooleanArray mSparseBooleanArray;

    private int count = 0;
    private Drawable background=null;

    /**
     * Callers pass the lists in link, icon, name order.
     */
    public AppList_Adapter_splash_1(Context context, ArrayList<String> links, ArrayList<String> icons, ArrayList<String> names)
    {
        this.context=context;

        // The caller's list objects are kept as they are, not copied, so later edits by the caller
        // show up at the next bind.
        this.dLink=links;
        this.dName=names;
        this.dIcon=icons;
        // The argument is only an initial capacity, taken from the link count.
        mSparseBooleanArray = new SparseBooleanArray(dLink.size());
    }


    /**
     * Caches the icon and name views found in one inflated row, so binding does no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imglogo;
        public FrameLayout cv_main;
        public int position;
        public TextView txtname;

        public MyViewHolder(View view){
            super(view);
            imglogo =  view.findViewById(R.id.imglogo);
            txtname = view.findViewById(R.id.txtname);
            position = getAdapterPosition();

        }
    }

    public AppList_Adapter_splash_1.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row get the parent's layout params
        // while RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.s_list_appstore_splash1, parent, false);

        return new AppList_Adapter_splash_1.MyViewHolder(itemView);
    }

    @Override

    public void onBindViewHolder(AppList_Adapter_splash_1.MyViewHolder holder, final int position)
    {

        holder.txtname.setText(dName.get(position));
        // A TextView only scrolls a marquee while selected, so long names stay still without this
        // if the row layout uses marquee.
        holder.txtname.setSelected(true);

        // The launcher icon shows until the image loads, then it fades in; the request follows the
        // lifecycle of the stored context.
        Glide.with(context).load(dIcon.get(position)).placeholder(R.mipmap.ic_launcher).crossFade().into(holder.imglogo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The link for this row is read at click time from the position bound here;
                // ACTION_VIEW lets the system pick any app that handles the URI.
                Uri uri = Uri.parse(dLink.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException when no app handles the URI;
                // catching it shows a message instead of crashing.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // With 5 links but only 4 names, binding position 4 calls get(4) on the name list and
        // throws IndexOutOfBoundsException.
        return dLink.size();
    }
}
