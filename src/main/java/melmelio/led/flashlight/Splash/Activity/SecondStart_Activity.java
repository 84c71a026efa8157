package melmelio.led.flashlight.Splash.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melmelio.led.flashlight.Actibity.First_Activity;
import melmelio.led.flashlight.R;
import melmelio.led.flashlight.Splash.Adapter.AppList_Adapter_splash_1;
import melmelio.led.flashlight.Splash.TokanData.Glob;

import java.util.ArrayList;

/**
 * Start screen (the launcher): the start button opens First_Activity, and the list shows this
 * app's store page and the developer's page.
 */
public class SecondStart_Activity extends AppCompatActivity {
    /**
     * Set in onCreate.
     */
    Button start;
    RecyclerView appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_start);

        start = findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First_Activity's back opens a new start screen, so this one is not kept.
                startActivity(new Intent(SecondStart_Activity.this, First_Activity.class));
                finish();
            }
        });

        ArrayList<String> links = new ArrayList<String>();
        ArrayList<String> icons = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        // Index 0 is this app and index 1 is the developer page.
        addAppRows(this, links, icons, names);

        appList = findViewById(R.id.app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(new AppList_Adapter_splash_1(this, links, icons, names));
    }

    /**
     * Fills the rows of the app lists (here and on Home_activity): this app's store page and the
     * developer's page, in the link, icon, name order the splash adapters take. The icon is the
     * app's launcher icon as a resource uri, which Glide loads.
     */
    public static void addAppRows(Context context, ArrayList<String> links, ArrayList<String> icons, ArrayList<String> names) {
        // Both rows use this same icon, pointing at the launcher icon's resource id in this
        // package.
        String icon = "android.resource://" + context.getPackageName() + "/" + R.mipmap.ic_launcher;

        // Each row adds one entry to all three lists, so they stay the same length.
        links.add(Glob.app_link);
        icons.add(icon);
        names.add(Glob.app_name);

        links.add(Glob.acc_link);
        icons.add(icon);
        // The second name is a string resource and follows the device language. The first is
        // Glob.app_name as it stands.
        names.add(context.getString(R.string.developer_apps));
    }
}
