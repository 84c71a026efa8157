/*
 * Builds the hub from five feature buttons and a vertical app list. Each button is wired by
 * openOnClick to start one screen. The list's three parallel lists are filled completely by
 * SecondStart_Activity.addAppRows before the adapter is made, so the adapter gets finished rows.
 */
package melmelio.led.flashlight.Actibity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melmelio.led.flashlight.ClapFlash.MainAccelerometer;
import melmelio.led.flashlight.ClapFlash.Service_page;
import melmelio.led.flashlight.R;
import melmelio.led.flashlight.Splash.Activity.SecondStart_Activity;
import melmelio.led.flashlight.Splash.Adapter.AppList_Adapter_splash_2;
import melmelio.led.flashlight.ccasms.FlashOnSmS;
import melmelio.led.flashlight.ccasms.Flash_on_call_activity;

import java.util.ArrayList;

/**
 * The hub, opened by First_Activity and by the clap/shake notifications: one button for each
 * feature screen, and the list of this app's and the developer's store pages.
 */
public class Home_activity extends AppCompatActivity {
    RecyclerView appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        openOnClick(R.id.bttn_torch, MainActivity.class);
        openOnClick(R.id.bttn_call, Flash_on_call_activity.class);
        openOnClick(R.id.bttn_sms, FlashOnSmS.class);
        openOnClick(R.id.bttn_clap, Service_page.class);
        openOnClick(R.id.bttn_shake, MainAccelerometer.class);

        ArrayList<String> links = new ArrayList<String>();
        ArrayList<String> icons = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        // Fills links, icons and names in step, so index i of each list belongs to one row. Two
        // rows come back: this app's store page first, then the developer's page.
        SecondStart_Activity.addAppRows(this, links, icons, names);

        appList = findViewById(R.id.app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        // The same three lists go to the adapter in the link, icon, name order that addAppRows
        // fills.
        appList.setAdapter(new AppList_Adapter_splash_2(this, links, icons, names));
    }

    // the button with this id opens the given screen
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new instance of the screen on top of this one. The hub is not
                // finished, so back returns here.
                startActivity(new Intent(Home_activity.this, screen));
            }
        });
    }
}
