/*
 * Shows a list of apps whose rows hold an icon, a name, a background image and a download image,
 * all filled from three parallel lists indexed by position. Binding sets the name and icon, wires
 * a click that opens the row's link with ACTION_VIEW, then styles the row from its position modulo
 * four. Every row uses the same view type, and the link list alone sets the row count, so the name
 * and icon lists must be at least as long. A missing handler for a link is caught and reported
 * with a toast.
 */
package melmelio.led.flashlight.Splash.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import melmelio.led.flashlight.R;

import java.util.ArrayList;

public class AppList_Adapter_splash_2 extends RecyclerView.Adapter<AppList_Adapter_splash_2.MyViewHolder> {

    private Context context;
    ArrayList<String> dLink;
    ArrayList<String> dName;
    ArrayList<String> dIcon;

    SparseBooleanArray mSparseBooleanArray;

    /**
     * The lists are stored as given; dLink must not be null, because its size is read right away.
     */
    public AppList_Adapter_splash_2(Context context, ArrayList<String> links, ArrayList<String> icons, ArrayList<String> names)
    {
        this.context = context;

        this.dLink = links;
        this.dName = names;
        this.dIcon = icons;

        mSparseBooleanArray = new SparseBooleanArray(dLink.size());
    }


    /**
     * Holds the four views of one row, looked up once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView img_explore_app_icon, ivToBack, download;
        public TextView txt_explore_app_name;
        public int position;

        public MyViewHolder(View view){
            super(view);
            img_explore_app_icon =  view.findViewById(R.id.img_explore_app_icon);
            txt_explore_app_name = view.findViewById(R.id.txt_explore_app_name);
            ivToBack = view.findViewById(R.id.ivToBack);
            download = view.findViewById(R.id.download);
            position = getAdapterPosition();
        }
    }

    public AppList_Adapter_splash_2.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params only; RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.s_list_appstore_splash2, parent, false);
        return new AppList_Adapter_splash_2.MyViewHolder(itemView);
    }

    @Override

    public void onBindViewHolder(AppList_Adapter_splash_2.MyViewHolder holder, final int finalPosition)
    {

        holder.txt_explore_app_name.setText(dName.get(finalPosition));
        // Selection lets a marquee-ellipsized name scroll if the layout asks for it.
        holder.txt_explore_app_name.setSelected(true);

        // The launcher icon stays in place until the icon at this address loads.
        Glide.with(context).load(dIcon.get(finalPosition)).placeholder(R.mipmap.ic_launcher).into(holder.img_explore_app_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click reads the link at the position bound here and hands it to any app able
                // to view it.
                Uri uri = Uri.parse(dLink.get(finalPosition));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // An ActivityNotFoundException from startActivity is turned into a toast so the
                // tap does not crash the app.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });


        // background, download icon and name colour repeat every four items
        switch (finalPosition % 4) {
            // Positions are never negative, so the remainder is 0 to 3 and one case always runs;
            // position 6 gives 6 % 4 = 2 and takes the third style. Each case sets all three
            // views, because a recycled holder still shows the previous row's images and colour.
            case 0 :
                holder.ivToBack.setImageResource(R.drawable.s_ad_exit_back1);
                holder.download.setImageResource(R.drawable.s_ad_today_d_4);
                // parseColor reads the #RRGGBB string on every bind and gives an opaque colour.
                holder.txt_explore_app_name.setTextColor(Color.parseColor("#ff4569"));
                break;
            case 1:
                holder.ivToBack.setImageResource(R.drawable.s_ad_exit_back2);
                holder.download.setImageResource(R.drawable.s_ad_today_d_2);
                holder.txt_explore_app_name.setTextColor(Color.parseColor("#19d3d3"));
                break;
            case 2:
                holder.ivToBack.setImageResource(R.drawable.s_ad_exit_back3);
                holder.download.setImageResource(R.drawable.s_ad_today_d_3);
                holder.txt_explore_app_name.setTextColor(Color.parseColor("#895dd1"));
                break;
            case 3:
                holder.ivToBack.setImageResource(R.drawable.s_ad_exit_back4);
                holder.download.setImageResource(R.drawable.s_ad_today_d_6);
                holder.txt_explore_app_name.setTextColor(Color.parseColor("#00c468"));
                break;
        }
        System.gc();
    }

    @Override
    public int getItemCount() {

        // The row count comes from the link list only, so shorter name or icon lists throw when
        // their missing rows are bound.
        return dLink.size();
    }
}
