/*
 * Lets the user choose launchable apps and keeps that choice as a Gson JSON list under
 * KEY_APPS_LIST in the KEY_DATA preferences file. onCreate binds an ApplicationAdapter to
 * arrAppListToShow and only then starts LoadApplications. In the background that task reads the
 * saved list, drops packages that are no longer installed, writes the pruned list back and
 * publishes one row per launcher activity. Each published row is inserted on the UI thread, with
 * saved apps placed ahead of unsaved ones. A row tap toggles its selection, rebuilds arrAppList
 * from the rows and stores it again, while countApp shows how many apps are saved.
 */
package melmelio.led.flashlight.ccasms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import melmelio.led.flashlight.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManageAppActivity extends AppCompatActivity {

    ImageView back;
    public Context context;
    private SharedPreferences.Editor editor;
    public TextView tvTitle;
    public TextView tvStatus;
    /**
     * Saved selection, matched against rows through ApplicationInfo equality in contains and
     * remove; doInBackground replaces this whole object when preferences already hold a list.
     */
    private ArrayList<ApplicationInfo> arrAppList = new ArrayList<>();
    /**
     * Backing list of the adapter, so every change here must be followed by notifyDataSetChanged
     * for the list view to redraw.
     */
    private ArrayList<ApplicationInfoToShow> arrAppListToShow = new ArrayList<>();
    private ApplicationAdapter applicationAdapter;
    /**
     * Static so the LoadApplications task reads the same handle; it is assigned in onCreate before
     * the task starts, and the task depends on that order.
     */
    private static SharedPreferences sharedPreferences;
    private TextView tvCount;

    /**
     * Shared by two header views: the up container closes the screen, and the active container
     * opens the notification listener settings.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.manage_app_title_container_up:
                    ManageAppActivity.this.finish();
                    break;
                case R.id.manage_app_active_container:
                    openNotificationListenerSettings();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedPreferences = getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        findViewById(R.id.manage_app_title_container_up).setOnClickListener(onClickListener);
        findViewById(R.id.manage_app_active_container).setOnClickListener(onClickListener);
        tvCount = findViewById(R.id.tvCount);
        tvTitle = findViewById(R.id.manage_app_active_text_title);
        tvStatus = findViewById(R.id.manage_app_active_text_status);
        ListView listView = findViewById(R.id.manage_app_listview);
        back = findViewById(R.id.ivUp);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The adapter exists before the task starts, because onProgressUpdate calls
        // notifyDataSetChanged on it for every row.
        applicationAdapter = new ApplicationAdapter(this, 0, arrAppListToShow);
        listView.setAdapter(applicationAdapter);
        // Rows arrive one at a time through onProgressUpdate, so the list fills while loading
        // continues.
        new LoadApplications(this).execute(new Void[0]);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Selection toggles per row and other rows keep their state, so several apps can
                // be selected at once.
                if (arrAppListToShow.get(position).isSelected()) {
                    arrAppListToShow.get(position).setSelected(false);
                } else {
                    for (ApplicationInfoToShow applicationInfoToShow : arrAppListToShow
                    ) {
                        if (applicationInfoToShow.isSelected()) {

                        }
                    }
                    arrAppListToShow.get(position).setSelected(true);
                }
                applicationAdapter.notifyDataSetChanged();

                // The shown rows of the saved list are rebuilt from the on-screen selection on
                // every tap, so the stored order follows the display order, not the tap order;
                // saved apps whose rows are still loading stay saved.
                for (ApplicationInfoToShow applicationInfoToShow : arrAppListToShow) {
                    arrAppList.remove(applicationInfoToShow.toApplicationInfo());
                }
                for (ApplicationInfoToShow applicationInfoToShow : arrAppListToShow) {
                    if (applicationInfoToShow.isSelected()) {
                        arrAppList.add(applicationInfoToShow.toApplicationInfo());
                    }
                }
                countApp();
                // An empty selection is stored as null rather than an empty JSON array, which
                // makes the loader's null check skip parsing; apply writes in the background,
                // unlike the commit used by the task.
                if (arrAppList.isEmpty()) {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, null);
                    editor.apply();
                } else {
                    Gson gson = new Gson();
                    String json = gson.toJson(arrAppList);
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, json);
                    editor.apply();
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Returns true when the package manager knows the package; NameNotFoundException, raised for
     * an uninstalled package, maps to false.
     */
    private boolean havePackageName(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Works in two halves: doInBackground prunes and rewrites the saved list and builds one row
     * per launcher activity, and onProgressUpdate places each row on the UI thread.
     */
    private class LoadApplications extends AsyncTask<Void, ApplicationInfoToShow, Void> {


        private LoadApplications(ManageAppActivity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String strAppString = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
            if (strAppString != null) {
                final Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
                }.getType();
                arrAppList = new Gson().fromJson(strAppString, type);
                // Iterates a copy because removing from arrAppList while iterating it would throw
                // ConcurrentModificationException.
                ArrayList<ApplicationInfo> temps = new ArrayList<>();
                temps.addAll(arrAppList);
                for (ApplicationInfo applicationInfo : temps
                ) {
                    if (!havePackageName(applicationInfo.getPackageName())) {
                        arrAppList.remove(applicationInfo);
                    }
                }
                // commit is synchronous, which suits this background thread; the pruned list is
                // written back so stale packages are not loaded again.
                if (arrAppList.isEmpty()) {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, null);
                    editor.commit();
                } else {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, new Gson().toJson(arrAppList));
                    editor.commit();
                }

            }
            PackageManager packageManager = getApplicationContext().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Yields one entry per launcher activity, so a package with two launcher activities
            // produces two rows.
            List<ResolveInfo> apps = getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);
            arrAppListToShow.clear();
            for (ResolveInfo resolveInfo : apps) {
                // Label and icon are loaded here, off the UI thread, before the row is handed
                // over.
                ApplicationInfoToShow applicationInfoToShow = new ApplicationInfoToShow(null, null);
                applicationInfoToShow.setName(resolveInfo.loadLabel(packageManager).toString());
                applicationInfoToShow.setIcon(resolveInfo.loadIcon(packageManager));
                applicationInfoToShow.setPackageName(resolveInfo.activityInfo.packageName);
                publishProgress(applicationInfoToShow);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            ApplicationInfoToShow applicationInfoToShow = values[0];
            // Refreshed for each row so the counter reflects the pruned saved list.
            countApp();
            // Saved apps go before the first unselected row, so selected rows stay on top in
            // arrival order. With rows [A selected, B] and a saved C arriving, C lands at index 1,
            // giving [A, C, B]. If every row is selected it is appended, and on an empty list it
            // goes to index 0.
            if (arrAppList.contains(applicationInfoToShow.toApplicationInfo())) {
                applicationInfoToShow.setSelected(true);
                if (!arrAppListToShow.isEmpty()) {
                    boolean isAdded = false;
                    // The loop bound comes from this copy taken before insertion, and the loop
                    // stops right after its single add.
                    ArrayList<ApplicationInfoToShow> temp = new ArrayList<>();
                    temp.addAll(arrAppListToShow);
                    for (int i = 0; i < temp.size(); i++) {
                        if (!arrAppListToShow.get(i).isSelected()) {
                            arrAppListToShow.add(i, applicationInfoToShow);
                            isAdded = true;
                            break;
                        }
                    }
                    if (!isAdded) {
                        arrAppListToShow.add(applicationInfoToShow);
                    }

                } else {
                    arrAppListToShow.add(0, applicationInfoToShow);
                }

            } else {
                // Apps not in the saved list are appended in the order the package manager
                // returned them.
                arrAppListToShow.add(applicationInfoToShow);
            }
            applicationAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Opens the notification listener settings screen; where the device has none, the catch opens
     * the accessibility settings screen instead.
     */
    private void openNotificationListenerSettings() {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, 0);
            return;
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Shows the saved count, or empty text when none are saved; with three saved apps it shows
     * "3".
     */
    private void countApp() {
        if (tvCount != null && arrAppList != null)
            tvCount.setText(arrAppList.size() > 0 ? String.valueOf(arrAppList.size()) : "");
    }
}
