/*
 * Lets the user choose up to four favourite apps from the installed apps that have a launch
 * intent, and stores them in a private SharedPreferences file under indexed label and package
 * keys. onCreate filters the installed apps, then a worker thread loads the saved favourites,
 * builds the list of remaining apps without them, and hands both lists to list adapters. Tapping a
 * row in either list moves that app to the other list, updates both adapters, and rewrites all
 * four preference slots from the current favourites list. The Save button and Back both stop and
 * restart ControlPanelService.
 */
package com.lannenor.mycontrolcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannenor.mycontrolcenter.adapter.allAppsAddedListAdapter;
import com.lannenor.mycontrolcenter.adapter.allAppsNotAddedListAdapter;
import com.lannenor.mycontrolcenter.model.RowListAppInfo;
import com.lannenor.mycontrolcenter.services.ControlPanelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AddFavoriteApps extends Activity {
    /**
     * Holds slots 0 to 3 as the keys "AppLabel0".."AppLabel3" and "AppPakage0".."AppPakage3"; a
     * slot with an empty label counts as unused when it is read back.
     */
    private static final String PREFS_FILE = "mypref";
    ImageView back;
    public allAppsAddedListAdapter list_Added_Apps_Adapter;
    public allAppsNotAddedListAdapter list_NonAdded_Apps_Adapter;
    /**
     * One editor is shared by both click handlers, and apply() is called after every pair of puts,
     * so each slot is queued for writing as soon as it is set.
     */
    public SharedPreferences.Editor mAddedAppsSharedPreference;
    /**
     * Item i in each of these lists matches row i in its ListView, because the click handlers use
     * the tapped position to index both the list and its adapter; both stay null until the worker
     * thread fills them.
     */
    public List<RowListAppInfo> allAppsAddedList = null;
    public List<RowListAppInfo> allAppsNotAddedList = null;
    RelativeLayout tempLay;
    TextView text1, text2;
    private SharedPreferences mSharedpreferences;
    private TextView saveTV;
    private List<ApplicationInfo> applist = null;
    private ListView list_Added_Apps = null;
    private ListView list_NonAdded_Apps = null;
    private PackageManager packageManager = null;
    private StringBuffer stringBuffer_AddedApp = null;

    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_apps);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        saveTV = findViewById(R.id.saveTV);
        mSharedpreferences = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        mAddedAppsSharedPreference = mSharedpreferences.edit();
        stringBuffer_AddedApp = new StringBuffer();
        list_NonAdded_Apps = findViewById(R.id.appsNotincludedList);
        list_Added_Apps = findViewById(R.id.appsIncludedList);
        tempLay = findViewById(R.id.tempLay);
        back = findViewById(R.id.back);
        text1 = findViewById(R.id.textView3);
        text2 = findViewById(R.id.textView4);
        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                AddFavoriteApps.this.onBackPressed();
            }
        });
        // The tempLay view stays visible while the lists load and is hidden in
        // Set_ListView_of_Added_apps once the favourites adapter is attached.
        tempLay.setVisibility(View.VISIBLE);
        Utl.SetUILinear(this, text1, 249, 75);
        Utl.SetUILinear(this, text2, 350, 75);
        Utl.SetUIRelative(this, back, 32,53);
        packageManager = getPackageManager();
        // Computed on the UI thread before the worker starts, so addingAllAppsToNotAddedList can
        // read applist without waiting.
        applist = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
        // Order matters: addingAllAppsToNotAddedList filters against allAppsAddedList, which stays
        // null until addingFavouritesToAddedList has run. Both adapters are built on this worker
        // thread, and only setAdapter is posted to the UI thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                AddFavoriteApps.this.addingFavouritesToAddedList();
                AddFavoriteApps.this.addingAllAppsToNotAddedList();
                AddFavoriteApps.this.Set_ListView_of_NonAdded_apps();
                AddFavoriteApps.this.Set_ListView_of_Added_apps();
            }
        }).start();
        saveTV.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The handlers have already written the favourites to preferences, so Save only
                // restarts the service and shows a toast.
                AddFavoriteApps.this.stopService(new Intent(AddFavoriteApps.this, ControlPanelService.class));
                // From Android 8.0 (O), startForegroundService is used, and the started service
                // must then call startForeground within a short time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AddFavoriteApps.this.startForegroundService(new Intent(AddFavoriteApps.this, ControlPanelService.class));
                }
                else {
                    AddFavoriteApps.this.startService(new Intent(AddFavoriteApps.this, ControlPanelService.class));
                }
                Toast.makeText(AddFavoriteApps.this,"Saved", Toast.LENGTH_SHORT).show();
            }
        });
        list_NonAdded_Apps.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The limit of four matches the four preference slots; once four apps are chosen,
                // further taps only show the "Remove an app first" toast.
                if (allAppsAddedList.size() < 4)
                {
                    // The tapped row is copied into a new RowListAppInfo rather than moved, so
                    // removing it from the source list afterwards does not affect the copy.
                    RowListAppInfo appInfo = new RowListAppInfo();
                    appInfo.setLabel(allAppsNotAddedList.get(position).getLabel());
                    appInfo.setIcon(allAppsNotAddedList.get(position).getIcon());
                    appInfo.setPakageName(allAppsNotAddedList.get(position).getPakageName());
                    AddFavoriteApps.this.allAppsAddedList.add(appInfo);
                    ArrayList<String> labels = new ArrayList<String>();
                    ArrayList<Drawable> icons = new ArrayList<Drawable>();
                    // Collects labels and icons of the whole favourites list, new app included,
                    // until i reaches its size; only then are the adapters updated. For example,
                    // with two favourites and row 5 tapped, the list grows to three, three labels
                    // are passed on, and row 5 is removed from both the non-favourites adapter and
                    // list.
                    for (int i = 0; ; i++)
                    {
                        if (i >= AddFavoriteApps.this.allAppsAddedList.size())
                        {
                            // The adapter removal and the list removal use the same position,
                            // which keeps the adapter rows and allAppsNotAddedList aligned for
                            // later taps.
                            AddFavoriteApps.this.list_Added_Apps_Adapter.add(labels, icons);
                            AddFavoriteApps.this.list_NonAdded_Apps_Adapter.remove(position);
                            AddFavoriteApps.this.allAppsNotAddedList.remove(position);
                            // Clear all four favourite slots before storing the current list
                            for (int j = 0; j < 4; j++)
                            {
                                String labelKey = "AppLabel" + j;
                                String packageKey = "AppPakage" + j;
                                AddFavoriteApps.this.mAddedAppsSharedPreference.putString(labelKey, "");
                                AddFavoriteApps.this.mAddedAppsSharedPreference.putString(packageKey, "");
                                AddFavoriteApps.this.mAddedAppsSharedPreference.apply();
                            }
                            break;
                        }
                        else
                        {
                            labels.add(AddFavoriteApps.this.allAppsAddedList.get(i).getLabel());
                            icons.add(AddFavoriteApps.this.allAppsAddedList.get(i).getIcon());
                        }
                    }
                    // Rewrites slots 0 to size-1 in list order after they were cleared; with three
                    // favourites, slots 0 to 2 get values and slot 3 stays empty.
                    for (int k = 0; ; k++)
                    {
                        if (k >= AddFavoriteApps.this.allAppsAddedList.size())
                        {
                            Toast.makeText(AddFavoriteApps.this, "App added", Toast.LENGTH_LONG).show();
                            break;
                        }
                        else
                        {
                            String labelKey = "AppLabel" + k;
                            String packageKey = "AppPakage" + k;
                            AddFavoriteApps.this.mAddedAppsSharedPreference.putString(labelKey, AddFavoriteApps.this.allAppsAddedList.get(k).getLabel());
                            AddFavoriteApps.this.mAddedAppsSharedPreference.putString(packageKey, AddFavoriteApps.this.allAppsAddedList.get(k).getPakageName());
                            AddFavoriteApps.this.mAddedAppsSharedPreference.apply();
                        }
                    }
                }
                else
                {
                    Toast.makeText(AddFavoriteApps.this, "Remove an app first", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Moves the tapped favourite back to the non-favourites list, re-sorts that list,
        // refreshes both adapters, and then rewrites the preference slots.
        list_Added_Apps.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                RowListAppInfo appInfo = new RowListAppInfo();
                appInfo.setLabel(AddFavoriteApps.this.allAppsAddedList.get(position).getLabel());
                appInfo.setIcon(AddFavoriteApps.this.allAppsAddedList.get(position).getIcon());
                appInfo.setPakageName(AddFavoriteApps.this.allAppsAddedList.get(position).getPakageName());
                AddFavoriteApps.this.allAppsNotAddedList.add(appInfo);
                // Sorting comes before the label and icon arrays are built, so the arrays and
                // allAppsNotAddedList keep the same order.
                AddFavoriteApps.this.SortallAppsNotAddedList();
                ArrayList<String> labelList = new ArrayList<>();
                ArrayList<Drawable> iconArray = new ArrayList<>();
                // Collects every entry of the sorted non-favourites list; once i reaches the list
                // size, the adapters and the favourites list are updated.
                for (int i = 0;; i++)
                {
                    if (i >= AddFavoriteApps.this.allAppsNotAddedList.size())
                    {
                        list_NonAdded_Apps_Adapter.add(labelList, iconArray);
                        list_Added_Apps_Adapter.remove(position);
                        allAppsAddedList.remove(position);
                        // Clearing matters here because the list shrinks. With three favourites,
                        // removing one would otherwise leave stale values in slot 2. After
                        // clearing, slots 0 and 1 are rewritten and slots 2 and 3 stay empty, so
                        // addingFavouritesToAddedList skips them.
                        for (int key = 0; key < 4; key++)
                        {
                            String labelKey = "AppLabel" + key;
                            String packageKey = "AppPakage" + key;
                            mAddedAppsSharedPreference.putString(labelKey, "");
                            mAddedAppsSharedPreference.putString(packageKey, "");
                            mAddedAppsSharedPreference.apply();
                        }
                        // Writes the remaining favourites back into consecutive slots starting at
                        // 0, which closes the gap left by the removed app.
                        for (int key = 0;; key++)
                        {
                            if (key >= allAppsAddedList.size())
                            {
                                Toast.makeText(AddFavoriteApps.this, "App removed", Toast.LENGTH_LONG).show();
                                // The return ends the whole onItemClick, and with it the enclosing
                                // loop that has no exit condition.
                                return;
                            }
                            else
                            {
                                String labelKey = "AppLabel" + key;
                                String packageKey = "AppPakage" + key;
                                AddFavoriteApps.this.mAddedAppsSharedPreference.putString(labelKey, AddFavoriteApps.this.allAppsAddedList.get(key).getLabel());
                                AddFavoriteApps.this.mAddedAppsSharedPreference.putString(packageKey, AddFavoriteApps.this.allAppsAddedList.get(key).getPakageName());
                                AddFavoriteApps.this.mAddedAppsSharedPreference.apply();
                            }
                        }
                    }
                    else
                    {
                        labelList.add(AddFavoriteApps.this.allAppsNotAddedList.get(i).getLabel());
                        iconArray.add(AddFavoriteApps.this.allAppsNotAddedList.get(i).getIcon());
                    }
                }
            }
        });
    }

    /**
     * Sorts allAppsNotAddedList in place by label, ignoring case, so "camera" and "Calendar" are
     * ordered as if both were lower case.
     */
    public void SortallAppsNotAddedList()
    {
        Collections.sort(allAppsNotAddedList, new Comparator<RowListAppInfo>()
        {
            public int compare(RowListAppInfo first, RowListAppInfo second)
            {
                return first.getLabel().compareToIgnoreCase(second.getLabel());
            }
        });
    }

    /**
     * Must run after addingFavouritesToAddedList because the inner loop reads allAppsAddedList. An
     * app whose icon lookup throws NameNotFoundException is still listed, only without an icon.
     */
    private void addingAllAppsToNotAddedList()
    {
        allAppsNotAddedList = new ArrayList<>();
        for (int i = 0; i < this.applist.size(); i++)
        {
            RowListAppInfo appInfo = new RowListAppInfo();
            appInfo.setLabel((String)this.applist.get(i).loadLabel(this.packageManager));
            appInfo.setPakageName(this.applist.get(i).packageName);
            try
            {
                appInfo.setIcon(getPackageManager().getApplicationIcon(this.applist.get(i).packageName));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            // Skip apps that are already among the favourites
            int j = 0;
            // Counts how many favourites share this package name; only whether the count is zero
            // is used.
            for (int k = 0; k < allAppsAddedList.size(); k++) {
                if (appInfo.getPakageName().equals(allAppsAddedList.get(k).getPakageName())) {
                    j++;
                }
            }
            if (j == 0) {
                allAppsNotAddedList.add(appInfo);
            }
        }
        // Sorting once here gives the initial alphabetical order, which the remove handler keeps
        // by sorting again after each insert.
        SortallAppsNotAddedList();
    }

    /**
     * Builds label and icon lists that match allAppsNotAddedList index for index and creates the
     * adapter on the worker thread; only setAdapter is posted, because views may be touched only
     * on the UI thread.
     */
    private void Set_ListView_of_NonAdded_apps()
    {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Drawable> icons = new ArrayList<>();
        for (int i = 0; ; i++)
        {
            if (i >= allAppsNotAddedList.size())
            {
                list_NonAdded_Apps_Adapter = new allAppsNotAddedListAdapter(this, labels, icons);
                // Runnables posted from this thread run on the UI thread in posting order, so this
                // adapter is attached before the favourites adapter.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AddFavoriteApps.this.list_NonAdded_Apps.setAdapter(AddFavoriteApps.this.list_NonAdded_Apps_Adapter);
                    }
                });
                return;
            }
            labels.add(allAppsNotAddedList.get(i).getLabel());
            icons.add(allAppsNotAddedList.get(i).getIcon());
        }
    }

    /**
     * Same pattern as Set_ListView_of_NonAdded_apps, applied to allAppsAddedList. Its posted
     * runnable also hides the loading view, and it runs last, after both lists are built.
     */
    private void Set_ListView_of_Added_apps()
    {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Drawable> icons = new ArrayList<>();
        for (int i = 0; ; i++)
        {
            if (i >= allAppsAddedList.size())
            {
                list_Added_Apps_Adapter = new allAppsAddedListAdapter(this, labels, icons);
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The loading view is hidden in the same UI-thread step that attaches the
                        // favourites adapter, so it disappears only once both lists are set.
                        tempLay.setVisibility(View.GONE);
                        AddFavoriteApps.this.list_Added_Apps.setAdapter(AddFavoriteApps.this.list_Added_Apps_Adapter);
                    }
                });
                return;
            }
            labels.add(allAppsAddedList.get(i).getLabel());
            icons.add(allAppsAddedList.get(i).getIcon());
        }
    }

    /**
     * Reads all four slots in order. When the stored package cannot be found, for example an empty
     * value or an uninstalled app, the icon lookup throws, so the entry keeps its label and
     * package but has no icon.
     */
    private void addingFavouritesToAddedList()
    {
        allAppsAddedList = new ArrayList<>();
        for (int i = 0; i < 4; i++)
        {
            String labelKey = "AppLabel" + i;
            String packageKey = "AppPakage" + i;
            RowListAppInfo appInfo = new RowListAppInfo();
            appInfo.setLabel(this.mSharedpreferences.getString(labelKey, ""));
            appInfo.setPakageName(this.mSharedpreferences.getString(packageKey, ""));
            try
            {
                appInfo.setIcon(getPackageManager().getApplicationIcon(this.mSharedpreferences.getString(packageKey, "")));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            // Slots whose label is empty, whether cleared or never written, are skipped, so the
            // list holds between zero and four apps in slot order.
            if (!"".equals(appInfo.getLabel())) {
                this.allAppsAddedList.add(appInfo);
            }
        }
    }

    // Keeps only the apps that have a launch intent
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list)
    {
        // Each package is checked on its own, and any exception drops only that app, so one
        // failing lookup does not empty the result.
        ArrayList<ApplicationInfo> launchableApps = new ArrayList<>();
        Iterator<ApplicationInfo> iterator = list.iterator();
        while (iterator.hasNext())
        {
            ApplicationInfo applicationInfo = iterator.next();
            try
            {
                // getLaunchIntentForPackage returns null for packages with no launcher entry
                // point, which leaves background-only and system components out of both lists.
                Intent launchIntentForPackage = this.packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                if (launchIntentForPackage != null) {
                    launchableApps.add(applicationInfo);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return launchableApps;
    }

    /**
     * Back finishes the screen through super and then restarts ControlPanelService in the same way
     * as the Save button.
     */
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        super.onBackPressed();
        Toast.makeText(this, "Service restarted", Toast.LENGTH_SHORT).show();
        stopService(new Intent(this, ControlPanelService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, ControlPanelService.class));
        } else {
            startService(new Intent(this, ControlPanelService.class));
        }
    }

}
