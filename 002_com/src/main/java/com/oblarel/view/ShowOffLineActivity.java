/*
 * Shows the user's offline content in one paged list, adapter.data, which mixes three kinds of
 * entry: database trips (type 0) and route maps (type 1), loaded twenty at a time, followed by
 * saved routes (type 2) whose local file is complete. Each resume rebuilds the list. Whenever rows
 * are shown or a page is appended, and more than five minutes have passed since the last recorded
 * check while online, the activity asks the server for last-modified data. Those replies pass
 * through httpListener to handler, which marks stale rows with status 3 in both the list and the
 * database. Row buttons start, pause, cancel or refresh downloads through DownService,
 * DownTripService or a DownTripThread, and the down_end broadcast copies the stored status back
 * into the matching row. Deleting runs from a row's check box to its delete button, the menu and
 * the confirm dialog, all sharing selectedPosition.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.bean.OffLine;
import com.oblarel.bean.OffLineTrip;
import com.oblarel.bean.OfflineRoute;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.database.OffLineTripDBManager;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetLastModified;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.net.bean.NetRouteMapLastModified;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.service.DownService;
import com.oblarel.service.DownTripService;
import com.oblarel.service.DownTripThread;
import com.oblarel.sharepreferences.OfflineRoutePreference;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.PopDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Can run embedded in a parent activity: back presses and the slide-in transition for opened trips
 * go through getParent() when one exists.
 */
public class ShowOffLineActivity extends BaseActivity {

    /**
     * Confirmation dialog reached from the menu; its positive button deletes the entry at
     * selectedPosition from the list, storage and disk.
     */
    OblaRelAlertDialog deleteDialog;
    DropDownListView offlineList;
    Animation spinAnimation;
    Activity activity;
    /**
     * Single-entry menu opened by a row's delete button; entry 0 opens deleteDialog.
     */
    PopDialog menuDialog;
    ImageStorage imageStorage;
    OffLineDBManager dbManager;
    /**
     * Its data list is indexed directly by every listener here, so positions in clicks and tags
     * are data indices.
     */
    ShowTripsAdapter adapter;
    ImageView emptyView;
    NetTripManager tripManager;
    ImageButton editButton;
    private UserCenter userCenter;
    private final int maxImageCount = 15;
    /**
     * Rows per database page: onResume reloads pageIndex * pageSize rows from row 0, and
     * onLoadMore fetches the next pageSize rows.
     */
    private final int pageSize = 20;
    /**
     * current page index
     */
    int pageIndex = 0;
    /**
     * Database row count taken in onResume; load-more is switched off once the adapter holds at
     * least this many entries.
     */
    int totalCount = 0;
    /**
     * Index into adapter.data of the row chosen for deletion, or -1 when none; set by the check
     * box or the delete button and read by the confirm button.
     */
    int selectedPosition = -1;
    /**
     * When true, rows show the delete check box instead of download status; toggled by the edit
     * button and cleared by tapping any row.
     */
    boolean editMode = false;
    private NetDestinationManager destinationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_show_off_line_trips);

        initViews();
        initListeners();

        // The receiver stays registered from here until onDestroy, so down_end broadcasts update
        // rows even while another activity covers this one.
        IntentFilter f = new IntentFilter();
        f.addAction("com.oblarel.service.down_end");
        registerReceiver(downloadReceiver, f);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt from the database on every resume, and pageIndex keeps how many
        // pages were open; e.g. after two load-mores pageIndex is 3 and rows 0 to 59 are reloaded
        // in one call.
        totalCount = dbManager.getOffLineCount();
        // pageIndex 0 means nothing has been loaded yet, so the first resume treats it as one
        // page.
        if (pageIndex == 0)
            pageIndex = 1;
        adapter.data = dbManager.getOffLines(0, pageIndex * pageSize);

        // 查询所有离线
        loadOfflineRoutes();

        // Saved routes were just appended after the database rows, so they count toward
        // adapter.getCount() here.
        if (adapter.getCount() > 0) {
            offlineList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            // A first page shorter than pageSize means there is nothing more to fetch, so
            // pull-to-load is turned off; e.g. 12 entries with pageSize 20.
            if (pageIndex == 1 && adapter.getCount() < pageSize) {
                offlineList.setPullLoadEnable(false);
            }
            // The update check below only covers the entries loaded now; later pages are checked
            // as onLoadMore appends them.
            editButton.setVisibility(View.VISIBLE);

            // 检查离线
            checkUpdateOffline(adapter.data);
        }
        else {
            editButton.setVisibility(View.GONE);
            offlineList.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Needed because adapter.data was replaced wholesale above.
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends one type 2 entry per saved route key. The entry is added only when the route's file
     * exists with nonzero length, and only when hasUserId reports the current user's net id. That
     * file is named by the hash of the route URL and sits in the folder for that same hash. Routes
     * failing either test are left out without notice.
     */
    private void loadOfflineRoutes() {
        JSONArray offlineRoutes = OfflineRoute.getSavedKeys(activity);
        if (offlineRoutes != null) {
            for (int i = 0; i < offlineRoutes.length(); i++) {
                OffLine offLine = new OffLine();
                Logger.info("test", "key = " + offlineRoutes.optString(i));
                OfflineRoute offlineRoute = OfflineRoute.loadRoute(activity, offlineRoutes.optString(i));

                // 检查文件是否下载完整
                File offlineRouteFile = new File(
                        PathUtility.getOfflineRoutePath(
                                Utility.hash(offlineRoute.getUrl())
                        ),
                        Utility.hash(offlineRoute.getUrl()));

                // A missing or empty file hides the route from the list.
                if (offlineRouteFile.exists() && offlineRouteFile.length() > 0) {
                    if (offlineRoute.hasUserId(activity, userCenter.getNetId())) {
                        offLine.type = 2;
                        offLine.route = offlineRoute;
                        adapter.data.add(offLine);
                    }
                }
            }
        }
    }

    /**
     * 检查离线表中已下载的内容是否有更新
     */
    public void checkUpdateOffline(List<OffLine> list) {
        // The last check time is kept in the private "application" preferences, so the throttle
        // holds across restarts. It reads as 0 when never saved, which lets the first check run.
        SharedPreferences pref = getSharedPreferences("application", Context.MODE_PRIVATE);
        // 获取上次检查更新的时间
        long lastCheckTime = pref.getLong(
                "offline_last_modified_time", 0);

        // Offline, nothing is sent or recorded, so the first call after the network returns checks
        // at once.
        if (Utility.isNetworkAvailable(activity)) {
            // Throttle of 5 * 60 * 1000 = 300000 ms. A check at time T blocks every call,
            // including those from onLoadMore, until more than 300000 ms later.
            if (System.currentTimeMillis() - lastCheckTime > 5 * 60 * 1000) {
                List<Long> mapList = new ArrayList<Long>();
                List<Long> tripList = new ArrayList<Long>();

                JSONArray array;
                // Only rows with status 1 are sent for checking. Rows in any other status keep
                // their state, and type 2 routes are never checked.
                for (OffLine offLine : list) {
                    // 把需要更新的离线地图进行校对
                    if (offLine.type == 1 && offLine.routeMap.status == 1) {
                        mapList.add(offLine.routeMap.netId);
                    }
                    // 把需要更新的线路进行校对
                    else if (offLine.type == 0
                            && offLine.trip.status == 1
                            ) {
                        tripList.add(offLine.trip.tripId);
                    }
                }

                // The ids go out as a JSON array such as [12,57]; replies come back to
                // httpListener under action 10001 for maps and 10002 for trips.
                if (mapList.size() > 0) {
                    array = new JSONArray(mapList);
                    destinationManager.getRouteMapsLastModified(array.toString(), 10001, httpListener);
                }
                if (tripList.size() > 0) {
                    array = new JSONArray(tripList);
                    destinationManager.getTripsLastModified(array.toString(), 10002, httpListener);
                }

                // 保存更新的时间
                pref.edit()
                        .putLong(
                                "offline_last_modified_time",
                                System.currentTimeMillis()
                        ).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onBackPressed() {
        // When hosted inside a parent activity, the parent handles back.
        Activity parent = getParent();
        if (parent != null) {
            parent.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        offlineList = (DropDownListView) findViewById(R.id.lv_show_off_line);
        emptyView = (ImageView) findViewById(R.id.iv_no_offline);
        editButton = (ImageButton) findViewById(R.id.ibtn_edit);
        imageStorage = new ImageStorage(this);
        imageStorage.setMaxCount(maxImageCount);
        userCenter = UserCenter.getInstance(this);

        adapter = new ShowTripsAdapter();
        offlineList.setAdapter(adapter);
        // Only pulling up to load more is used; onRefresh is empty.
        offlineList.setPullRefreshEnable(false);
        offlineList.setPullLoadEnable(true);
        dbManager = new OffLineDBManager(this);
        deleteDialog = new OblaRelAlertDialog(this);
        deleteDialog.setMessage(getString(R.string.dialog_off_line_delete_msg));
        deleteDialog.setTitle(R.string.dialog_off_line_delete_title);
        deleteDialog.setIcon(0);

        // The menu's only entry sits at index 0, which the menu listener in initListeners maps to
        // the delete dialog.
        menuDialog = new PopDialog(this, null, new String[]{
                getString(R.string.share_menu_delete),});

        // activity is the Context handed to the managers below and used by the listeners and
        // adapter callbacks.
        activity = this;
        destinationManager = new NetDestinationManager(activity);
        tripManager = new NetTripManager(activity);
        // One Animation object is shared by every spinning download button; the linear
        // interpolator keeps its rate constant.
        spinAnimation = AnimationUtils.loadAnimation(activity, R.anim.download_frame_animation);
        LinearInterpolator lin = new LinearInterpolator();
        spinAnimation.setInterpolator(lin);
    }

    private void initListeners() {
        findViewById(R.id.backLayout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                }
        );

        offlineList.setXListViewListener(new DropDownListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Fetches the page that starts at row pageIndex * pageSize. With pageIndex 1 it
                // asks for rows 20 to 39, then pageIndex advances to 2. New rows are appended
                // after any saved routes already in the list.
                List<OffLine> list = dbManager.getOffLines(pageIndex
                                * pageSize,
                        pageSize);
                adapter.data.addAll(list);
                pageIndex++;
                // Compared with totalCount from onResume. With 45 database rows and no routes, the
                // counts run 20, 40, 45, and the third page turns load-more off.
                if (adapter.getCount() >= totalCount) {
                    offlineList.setPullLoadEnable(false);
                }
                offlineList.stopLoadMore();

                // Only the new page is checked, though the five-minute throttle skips the check if
                // one ran recently.
                checkUpdateOffline(list);
            }

        });

        offlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While editing, a tap on any row only leaves edit mode and redraws; nothing is
                // opened.
                if (editMode) {
                    editMode = false;
                    editButton.setImageResource(R.drawable.btn_edit);
                    adapter.notifyDataSetChanged();
                } else {
                    OffLine offLine = adapter.data.get(position - 1);
                    // Trips open BrowseTripActivity in offline mode and saved routes open their
                    // URL in WebViewActivity; a tap on a map row opens nothing.
                    if (offLine.type == 0) {
                        OffLineTrip offLineTrip = offLine.trip;

                        Intent intent = new Intent();
                        intent.setClass(activity, BrowseTripActivity.class);
                        Logger.debug("debug", "-------this trip id = " + offLineTrip.tripId);
                        intent.putExtra("offline", true);
                        intent.putExtra("tripId", offLineTrip.tripId);
                        startActivity(intent);

                        // The slide-in transition is applied through the parent, when there is
                        // one, because the parent owns the window transition.
                        if (getParent() != null) {
                            getParent()
                                    .overridePendingTransition(R.anim.slide_in_from_right,R.anim.activity_null);
                        }

                        // Records an analytics event for opening an offline trip.
                        TCAgent.onEvent(ShowOffLineActivity.this, getString(R.string.event_title),
                                getString(R.string.event_open_off_line_trip));

                    } else if (offLine.type == 2) {
                        OfflineRoute offlineRoute = offLine.route;
                        Intent intent = new Intent();
                        intent.setClass(activity, WebViewActivity.class);
                        intent.putExtra("url", offlineRoute.getUrl());
                        intent.putExtra("isLoadJS", true);
                        startActivity(intent);
                    }

                }
            }

        });

        menuDialog.setOnItemClick(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the delete entry; the menu closes whichever entry is chosen.
                if (position == 0) {
                    deleteDialog.show();
                }
                menuDialog.dismiss();
            }

        });

        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDialog.dismiss();
                    }
                });

        deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedPosition was set by the row's delete button just before the menu
                        // opened. For a trip, both deletes must each report one row; otherwise the
                        // list, any running download and the files are left untouched.
                        final OffLine offLine = adapter.data.get(selectedPosition);
                        if (offLine.type == 0) {
                            final OffLineTrip offLineTrip = offLine.trip;
                            // 删除两张离线表
                            long del1 = dbManager.deleteOffLine(offLine.id);
                            long del2 = new OffLineTripDBManager(activity).deleteTrip(offLineTrip.tripId);
                            if (del1 == 1 && del2 == 1) {
                                adapter.data.remove(selectedPosition);
                                // 如果这条离线正在下载，则停止下载
                                if (DownTripService.isTaskQueued(offLineTrip.tripId)) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, DownTripService.class);
                                    intent.setAction("com.oblarel.service.down_cancel");
                                    intent.putExtra("id", offLineTrip.tripId);
                                    startService(intent);
                                }

                                // An emptied list switches to the placeholder image and hides the
                                // edit button, as onResume does.
                                if (adapter.getCount() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    offlineList.setVisibility(View.INVISIBLE);
                                    editButton.setVisibility(View.GONE);
                                }

                                // Redraws at once; the folder removal below runs on a background
                                // thread, so the dialog click returns without waiting for disk
                                // work.
                                adapter.notifyDataSetChanged();
                                // 删除目录
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The folder is named by the trip id as a string.
                                        PathUtility.deleteDirectory(PathUtility
                                                .getOfflineTripPath("" + offLineTrip.tripId));
                                    }
                                }).start();
                            }
                        } else if (offLine.type == 1) {
                            final NetRouteMap offlineMap = offLine.routeMap;

                            // For a map, the list entry and the map's own table row are deleted,
                            // and both must report one row before anything else happens.
                            long del1 = dbManager.deleteOffLine(offLine.id);
                            long del2 = dbManager.deleteRouteMap(offlineMap.netId);
                            if (del1 == 1 && del2 == 1) {
                                adapter.data.remove(selectedPosition);
                                // 如果这条离线地图正在下载，则停止下载
                                if (DownService.isDownloading(offlineMap.netId)) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, DownService.class);
                                    intent.setAction("com.oblarel.service.down_pause");
                                    intent.putExtra("id", offlineMap.netId);
                                    startService(intent);
                                }

                                if (adapter.getCount() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    offlineList.setVisibility(View.INVISIBLE);
                                    editButton.setVisibility(View.GONE);
                                }

                                adapter.notifyDataSetChanged();
                                // 删除目录
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PathUtility.deleteDirectory(PathUtility
                                                .getOfflineMapPath("" + offlineMap.netId));
                                    }
                                }).start();
                            }
                        } else if (offLine.type == 2) {
                            // Saved routes have no database rows, so the entry is removed at once
                            // with no success check.
                            final OfflineRoute target = offLine.route;
                            adapter.data.remove(selectedPosition);

                            if (adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                offlineList.setVisibility(View.INVISIBLE);
                                editButton.setVisibility(View.GONE);
                            }

                            try {
                                // Rebuilds the saved-key array from every other saved route,
                                // skipping target by OfflineRoute.equals, and stores the hash of
                                // each remaining route's image URL; the result replaces the old
                                // saved list.
                                List<String> list = new ArrayList<String>();
                                JSONArray offlineRoutes = OfflineRoute.getSavedKeys(activity);
                                if (offlineRoutes != null) {
                                    for (int i = 0; i < offlineRoutes.length(); i++) {
                                        String jsonObject =
                                                OfflineRoutePreference.getInstance(activity).getString(offlineRoutes.optString(i));
                                        OfflineRoute offlineRoute = new OfflineRoute(jsonObject);
                                        if (!target.equals(offlineRoute)) {
                                            list.add(offlineRoute.getImageUrl());
                                        }
                                    }
                                }

                                // Starting from an empty array means the only keys kept are those
                                // added in the loop.
                                JSONArray result = new JSONArray("[]");
                                for (int i = 0; i < list.size(); i++) {
                                    result.put(Utility.hash(list.get(i)));
                                }
                                OfflineRoute.saveOfflineRoutes(activity, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();
                            // 删除目录
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // This is the folder named by the hash of the route URL, the
                                    // same one loadOfflineRoutes checks for the file.
                                    PathUtility.deleteDirectory(PathUtility
                                            .getOfflineRoutePath(Utility.hash(target.getUrl())));
                                }
                            }).start();
                        }
                    }

                });

        // Toggles edit mode and swaps the button icon between editing and normal.
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editMode) {
                    editMode = false;
                    editButton.setImageResource(R.drawable.btn_edit);

                } else {
                    editMode = true;
                    editButton.setImageResource(R.drawable.editing);
                }
                // The redraw switches every visible row between check box and status views.
                adapter.notifyDataSetChanged();
            }

        });

    }

    class ShowTripsAdapter extends BaseAdapter {
        List<OffLine> data = new ArrayList<OffLine>();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when entries are removed.
            return position;
        }

        /**
         * Finds the list entry of the given type (0 = trip, 1 = map) with the given id.
         */
        OffLine findOffLine(long id, int type) {
            // Linear scan returning the first match. Type 2 entries never match because neither
            // test covers them, and an unknown id or type gives null.
            for (OffLine offLine : data) {
                if (offLine.type != type) {
                    continue;
                }
                if (type == 1 && offLine.routeMap != null && offLine.routeMap.netId == id) {
                    return offLine;
                }
                if (type == 0 && offLine.trip != null && offLine.trip.tripId == id) {
                    return offLine;
                }
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, and keeps its child views in a
            // ViewHolder stored as the row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.offline_trip_list_item, null);

                viewHolder.coverImageView = (ImageView) convertView
                        .findViewById(R.id.iv_cover_offline);
                viewHolder.titleTextView = (TextView) convertView
                        .findViewById(R.id.tv_title_offline);
                viewHolder.dates = (TextView) convertView
                        .findViewById(R.id.tv_dates_offline);
                viewHolder.totalPhotoNumber = (TextView) convertView
                        .findViewById(R.id.tv_number_photo);
                viewHolder.downloadStatus = (TextView) convertView
                        .findViewById(R.id.tv_download_status);
                viewHolder.downloadButton = (ImageButton) convertView
                        .findViewById(R.id.ibtn_download);
                viewHolder.deleteCheckBox = (CheckBox) convertView
                        .findViewById(R.id.chk_delete_offine_trip);
                viewHolder.deleteButton = (ImageButton) convertView
                        .findViewById(R.id.ibtn_delete);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            OffLine offLine = data.get(position);
            if (offLine.type == 0) {
                OffLineTrip offLineTrip = offLine.trip;
                // When getCoverImage loads an image, it replaces this tag with the cover's hash
                // tag.
                viewHolder.coverImageView.setTag(offLineTrip.tripId);
                getCoverImage(viewHolder.coverImageView, offLineTrip.cover);
                viewHolder.titleTextView.setText(offLineTrip.name);
                viewHolder.dates.setText(Utility.formatDotDate(offLineTrip.dateAdded));
                viewHolder.totalPhotoNumber.setText(offLineTrip.trackCount + "");

                // Edit mode hides the status label and download button and shows the check box;
                // the delete button is set after the type branches, for every type.
                if (editMode) {
                    viewHolder.downloadStatus.setVisibility(View.GONE);
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.deleteCheckBox.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteCheckBox.setVisibility(View.GONE);
                    viewHolder.deleteButton.setVisibility(View.GONE);

                    // Status picks label and button. 3 and 4 show a tappable button, 2 shows a
                    // spinning one, and 1 or any other value, 0 included, shows only the label
                    // with no button.
                    switch (offLineTrip.status) {
                    case 3:
                        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                        viewHolder.downloadStatus.setText("需要更新");
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton.setImageResource(R.drawable.ic_offline_validating);
                        // The position is stored under R.id.action_download_id so
                        // itemActionListener can find the entry behind the button.
                        viewHolder.downloadButton.setOnClickListener(itemActionListener);
                        viewHolder.downloadButton.setTag(R.id.action_download_id, position);
                        break;

                    case 4:
                        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                        viewHolder.downloadStatus.setText("已暂停");
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton.setImageResource(R.drawable.ic_offline_download);
                        viewHolder.downloadButton.setOnClickListener(itemActionListener);
                        viewHolder.downloadButton.setTag(R.id.action_download_id, position);
                        break;
                    case 2:
                        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                        viewHolder.downloadStatus.setText("下载中");
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton.setImageResource(R.drawable.download);
                        viewHolder.downloadButton.setOnClickListener(itemActionListener);
                        viewHolder.downloadButton.setTag(R.id.action_download_id, position);
                        //开启旋转动画
                        viewHolder.downloadButton.clearAnimation();
                        viewHolder.downloadButton.startAnimation(spinAnimation);
                        break;
                    case 1:
                    default:
                        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                        viewHolder.downloadStatus.setText("已离线");
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        // Clearing the listener keeps a reused, hidden button from acting for the
                        // row it showed before.
                        viewHolder.downloadButton.setOnClickListener(null);
                        break;
                    }
                }
            } else if (offLine.type == 1) {
                NetRouteMap offlineMap = offLine.routeMap;

                viewHolder.coverImageView.setTag(offlineMap.netId);
                getCoverImage(viewHolder.coverImageView, offlineMap.cover);
                viewHolder.titleTextView.setText(offlineMap.name);
                viewHolder.dates.setText(offlineMap.dateFrom + " 至 " + offlineMap.dateTo);
                viewHolder.totalPhotoNumber.setText(offlineMap.trackCount + "");

                if (editMode) {
                    viewHolder.downloadStatus.setVisibility(View.GONE);
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.deleteCheckBox.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteCheckBox.setVisibility(View.GONE);
                    viewHolder.deleteButton.setVisibility(View.GONE);

                    // Maps use the same labels and buttons as trips, but a status outside 1 to 4
                    // matches no case, so the reused row's label and button are not set.
                    switch (offlineMap.status) {
                    case 4:
                        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                        viewHolder.downloadStatus.setText("已暂停");
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton.setImageResource(R.drawable.ic_offline_download);
                        viewHolder.downloadButton.setOnClickListener(itemActionListener);
                        viewHolder.downloadButton.setTag(R.id.action_download_id, position);
                        break;
                    case 2:
                        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                        viewHolder.downloadStatus.setText("下载中");
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton.setImageResource(R.drawable.download);
                        viewHolder.downloadButton.setOnClickListener(itemActionListener);
                        viewHolder.downloadButton.setTag(R.id.action_download_id, position);
                        //开启旋转动画
                        viewHolder.downloadButton.clearAnimation();
                        viewHolder.downloadButton.startAnimation(spinAnimation);
                        break;

                    case 1:
                        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                        viewHolder.downloadStatus.setText("已离线");
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.downloadButton.setOnClickListener(null);
                        break;
                    case 3:
                        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                        viewHolder.downloadStatus.setText("需要更新");
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton.setImageResource(R.drawable.ic_offline_validating);
                        viewHolder.downloadButton.setOnClickListener(itemActionListener);
                        viewHolder.downloadButton.setTag(R.id.action_download_id, position);
                        break;
                    }
                }
            } else if (offLine.type == 2) {
                // Saved routes show no dates or photo count and, outside edit mode, always carry
                // the same label with no download button.
                OfflineRoute offlineRoute = offLine.route;
                viewHolder.coverImageView.setTag(offlineRoute.getUrl());
                getCoverImage(viewHolder.coverImageView, offlineRoute.getImageUrl());
                viewHolder.titleTextView.setText(offlineRoute.getTitle());
                viewHolder.dates.setText("");
                viewHolder.totalPhotoNumber.setText("");

                if (editMode) {
                    viewHolder.downloadStatus.setVisibility(View.GONE);
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.deleteCheckBox.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteCheckBox.setVisibility(View.GONE);
                    viewHolder.deleteButton.setVisibility(View.GONE);

                    viewHolder.downloadStatus.setVisibility(View.VISIBLE);
                    viewHolder.downloadStatus.setText("已离线");
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.downloadButton.setOnClickListener(null);
                }
            }

            // The position tag tells the listener below which row changed.
            viewHolder.deleteCheckBox.setTag(position);
            // The old listener is detached before setChecked. Otherwise, restoring a reused row's
            // checked state would fire it and overwrite selectedPosition.
            viewHolder.deleteCheckBox.setOnCheckedChangeListener(null);
            // Only the row at selectedPosition is checked, so at most one row is chosen for
            // deletion.
            viewHolder.deleteCheckBox.setChecked(selectedPosition == position);

            viewHolder.deleteCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking a row moves the selection to it and unchecking clears it;
                            // the redraw unchecks the previously chosen row and shows or hides the
                            // delete buttons.
                            int position = (Integer) buttonView.getTag();
                            if (isChecked) {
                                selectedPosition = position;
                            } else {
                                selectedPosition = -1;
                            }
                            notifyDataSetChanged();
                        }
                    });

            // In edit mode the checked row offers its delete button, which opens the delete menu.
            viewHolder.deleteButton.setVisibility(editMode && selectedPosition == position ? View.VISIBLE : View.GONE);
            // The delete button is visible only in edit mode on the checked row; its tag carries
            // the position for the click.
            viewHolder.deleteButton.setTag(position);
            viewHolder.deleteButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            // Records the row for the confirm dialog before the menu is shown.
                            selectedPosition = position;
                            menuDialog.show();
                        }
                    });

            return convertView;
        }

        private class ViewHolder {
            ImageView coverImageView;
            TextView titleTextView;
            TextView dates;
            TextView totalPhotoNumber;
            TextView downloadStatus;
            ImageButton downloadButton;
            CheckBox deleteCheckBox;
            ImageButton deleteButton;
        }

        /**
         * Views without a fixed nonzero layout size are skipped, because that size is passed to
         * the loader; such a view keeps whatever image it showed before.
         */
        private void getCoverImage(final ImageView imageView, final String uri) {
            if(imageView == null || imageView.getLayoutParams() == null
                    || imageView.getLayoutParams().width == 0
                    || imageView.getLayoutParams().height == 0)
                return;

            int width = imageView.getLayoutParams().width;
            int height = imageView.getLayoutParams().height;
            // The tag is the hash of the URI text, and String.valueOf turns a null URI into
            // "null". The callback returns this same tag, so handler can find the view with
            // findViewWithTag; if two rows share a cover URL, the first view found gets the
            // bitmap.
            int coverTag = String.valueOf(uri).hashCode();
            imageView.setTag(coverTag);

            try {
                // A returned bitmap is shown at once. On null the default cover is shown, and a
                // bitmap delivered later through imageLoadCallback reaches this view via handler.
                Bitmap cover = imageStorage.getBitmapAsynRE(uri, imageLoadCallback, coverTag, width, height);
                if(cover == null){
                    imageView.setImageResource(R.drawable.bg_offline_cover_default);
                }else{
                    imageView.setImageBitmap(cover);
                }
            } catch (IOException e) {
                // An IOException is only logged, and the view keeps its previous image.
                e.printStackTrace();
            }
        }

    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The finished item (type 0 trip, 1 map, by id) takes the status, and a trip its track
            // count, that the download service stored in the database; then the list redraws.
            long id = intent.getLongExtra("id", -1);
            // Missing extras default to -1, and findOffLine matches no entry for type -1, so such
            // a broadcast only redraws the list.
            int type = intent.getIntExtra("type", -1);
            OffLine offLine = adapter.findOffLine(id, type);
            if (offLine != null && type == 1) {
                // The stored status replaces the row's in-memory copy, so the label follows what
                // the service saved.
                offLine.routeMap.status = dbManager.getMap(id).status;
            } else if (offLine != null && type == 0) {
                OffLineTrip storedTrip = dbManager.getTrip(id);
                offLine.trip.status = storedTrip.status;
                offLine.trip.trackCount = storedTrip.trackCount;
            }
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Handles taps on the download button of rows showing one; the entry is found by the position
     * stored in the button's tag.
     */
    View.OnClickListener itemActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.action_download_id);
            OffLine currentOffLine = adapter.data.get(position);

            if(currentOffLine.type == 1) {
                final NetRouteMap offlineMap = currentOffLine.routeMap;

                // 点击开始下载或者重新下载
                if (offlineMap.status == 4 || offlineMap.status == 3) {
                    NetRouteMap storedMap = dbManager.getMap(offlineMap.netId);
                    offlineMap.status = 2;
                    Intent intent = new Intent();
                    intent.setClass(activity, DownService.class);
                    intent.setAction("com.oblarel.service.down_start");
                    intent.putExtra("id", storedMap.netId);
                    startService(intent);
                    // 开启旋转动画
                    if (v != null) {
                        v.clearAnimation();
                        v.startAnimation(spinAnimation);
                    }
                }
                //点击暂停
                else if (offlineMap.status == 2) {
                    //调用service去暂停
                    offlineMap.status = 4;
                    // Status 2: the map is marked 4 in the list, DownService is asked to pause,
                    // and the spinning stops at once.
                    Intent intent = new Intent();
                    intent.setClass(activity, DownService.class);
                    intent.setAction("com.oblarel.service.down_pause");
                    intent.putExtra("id", offlineMap.netId);
                    startService(intent);
                    if (v != null)
                        v.clearAnimation();
                }
            }
            else if(currentOffLine.type == 0){
                // The trip's stored record decides most branches. Stored 2 cancels through
                // DownTripService, and stored 4 or 0 restarts the download. For any other stored
                // status, the update branch tests the list copy's status 3.
                OffLineTrip currentTrip = currentOffLine.trip;
                // retrieve trip from db
                final OffLineTrip offLineTrip = dbManager.getTrip(currentTrip.tripId);

                if (offLineTrip.status != 4 && offLineTrip.status != 0) {
                    if (offLineTrip.status == 2) {
                        currentOffLine.trip.status = 4;
                        //send the paused message
                        Intent intent = new Intent();
                        intent.setAction("com.oblarel.service.down_cancel");
                        intent.setClass(activity, DownTripService.class);
                        intent.putExtra("id", offLineTrip.tripId);
                        startService(intent);
                        //清除动画
                        if(v != null)
                            v.clearAnimation();
                    } else if(currentTrip.status == 3){
                        //send the update message
                        if (v != null) {
                            v.clearAnimation();
                            v.startAnimation(spinAnimation);
                        }
                        // The reply arrives in httpListener under action 10000. There a fresh
                        // record with status 0 is saved and a DownTripThread is started for it.
                        tripManager.requestTrip(currentTrip.tripId, 10000,
                                httpListener);
                        currentOffLine.trip.status = 2;
                    }
                } else {
                    // send the resumed message
                    NetWayPoints netTrip = BeanFactory.parseWayPoints(offLineTrip.wayPoints);
                    // The download restarts in a new thread with the trip parsed from the stored
                    // way-point JSON.
                    new DownTripThread(activity, netTrip, offLineTrip.tripId).start();
                    currentOffLine.trip.status = 2;
                    //开启动画
                    if (v != null) {
                        v.clearAnimation();
                        v.startAnimation(spinAnimation);
                    }
                }
            }
        }
    };

    /**
     * Copies trip fields from the parsed reply into a new record. The raw JSON is stored as
     * wayPoints, so a later restart can parse it again. savedTime is stamped for the one-day check
     * in handler. mileage is cast to int and drops any fraction, so 12.8 becomes 12. Status 0 is
     * the state itemActionListener restarts from.
     */
    final OffLineTrip createOffLineTrip(NetWayPoints netTrip, String wayPoints) {
        OffLineTrip offLineTrip = new OffLineTrip();
        offLineTrip.cover = netTrip.cover;
        offLineTrip.dayCount = netTrip.dayCount;
        offLineTrip.lastModified = netTrip.lastModified;
        offLineTrip.mileage = (int) netTrip.mileage;
        offLineTrip.name = netTrip.tripName;
        offLineTrip.tripId = netTrip.id;
        offLineTrip.recommendations = netTrip.recommendations;
        offLineTrip.dateAdded = netTrip.dateAdded;
        offLineTrip.trackCount = netTrip.trackCount;

        offLineTrip.wayPoints = wayPoints;
        offLineTrip.savedTime = System.currentTimeMillis();

        offLineTrip.status = 0;

        return offLineTrip;
    }

    /**
     * Created on the main thread along with the activity, so messages from the image and HTTP
     * callbacks are handled where views and adapter.data can be changed. arg1 selects the kind: 0
     * for a loaded cover, 10001 for the map last-modified list, 10002 for the trip last-modified
     * list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                // 加载图片
                Bitmap coverBitmap = (Bitmap)msg.obj;
                // arg2 is the cover tag from getCoverImage. A view scrolled away, or reused for
                // another cover, no longer carries it and is left alone.
                ImageView imageView = (ImageView) offlineList.findViewWithTag(msg.arg2);
                if(imageView != null){
                    imageView.setImageBitmap(coverBitmap);
                }
            }
            else if (msg.arg1 == 10001) {
                List<NetRouteMapLastModified> serverItems = (List<NetRouteMapLastModified>) msg.obj;
                for (NetRouteMapLastModified serverItem : serverItems) {

                    OffLine clientOffLine =
                            adapter.findOffLine(serverItem.id, 1);
                    // Server ids with no loaded map entry are ignored.
                    if (clientOffLine == null)
                        continue;

                    NetRouteMap clientOffLineMap = clientOffLine.routeMap;
                    // If any of the four server timestamps is newer than the stored copy, the map
                    // gets status 3 in the row and in the database, so the mark survives the next
                    // onResume.
                    if (serverItem.last_modified_basic_info > clientOffLineMap.last_modified_basic_info
                            || serverItem.last_modified_map_file > clientOffLineMap.last_modified_map_file
                            || serverItem.last_modified_points > clientOffLineMap.last_modified_points
                            || serverItem.last_modified_summary > clientOffLineMap.last_modified_summary) {
                        clientOffLine.routeMap.status = 3;
                        adapter.notifyDataSetChanged();
                        dbManager.updateMapStatus(clientOffLineMap.netId, 3);
                    }
                }
            }
            else if (msg.arg1 == 10002) {

                List<NetLastModified> serverItems = (List<NetLastModified>) msg.obj;

                for (NetLastModified serverItem : serverItems) {

                    // Only trip entries already loaded into adapter.data can be marked.
                    OffLine clientOffLine = adapter.findOffLine(serverItem.id, 0);
                    if (clientOffLine == null)
                        continue;
                    OffLineTrip clientOffLineTrip = clientOffLine.trip;

                    if (clientOffLineTrip == null || serverItem == null)
                        continue;

                    // A trip needs an update if the server's main timestamp is newer, or if its
                    // trivial timestamp is more than 86400000 ms (one day) after the local
                    // savedTime. Saved at 1000000 with a trivial timestamp of 88000000 passes,
                    // since the limit is 87400000.
                    if ((serverItem.lastMofified > clientOffLineTrip.lastModified)
                            || (serverItem.trivial_last_modified > clientOffLineTrip.savedTime + 24 * 60 * 60 * 1000)
                            ) {
                        clientOffLine.trip.status = 3;
                        // Status 3 is written to the database through updateDownEnd, so onResume
                        // shows the mark again.
                        dbManager.updateDownEnd(clientOffLineTrip.tripId, 3);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Only non-null bitmaps are posted to handler, with arg1 0 and the cover tag in arg2; progress
     * reports are ignored.
     */
    ImageStorage.LoadImageCallback imageLoadCallback = new ImageStorage.LoadImageCallback() {
        @Override
        public void onProgress(int total, int completed) {}

        @Override
        public void onImageLoaded(Bitmap bitmap, int tag) {
            if(bitmap != null){
                Message message = new Message();
                message.arg1 = 0;
                message.arg2 = tag;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }

    };

    /**
     * Replies with a status other than 200 are dropped. Results for 10001 and 10002 are parsed
     * here and handed to handler for the list work.
     */
    HttpTask.EventListener httpListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int actionId) {

        }

        @Override
        public void onReturnValues(String result, int actionId, int statusCode) {
            if (statusCode == 200) {
                if (actionId == 10000) {
                    if (statusCode == 200) {
                        NetWayPoints netTrip = BeanFactory.parseWayPoints(result);
                        // save data into db
                        OffLineTrip offLineTrip = createOffLineTrip(netTrip, result);
                        // The new record, built with status 0, is saved before its download thread
                        // starts.
                        dbManager.saveOffLineTrip(offLineTrip);
                        // send message to down manager
                        new DownTripThread(activity, netTrip, netTrip.id).start();
                    }
                }
                else if (actionId == 10001) {
                    Message message = new Message();
                    message.arg1 = actionId;
                    // The parsed map list becomes msg.obj, which handler reads as a list of
                    // NetRouteMapLastModified.
                    message.obj = BeanFactory.parseRouteMapLastModifiedList(result);

                    handler.sendMessage(message);
                }
                else if (actionId == 10002) {
                    Message message = new Message();
                    message.arg1 = actionId;
                    // The parsed trip list becomes msg.obj, which handler reads as a list of
                    // NetLastModified.
                    message.obj = BeanFactory.parseLastModifiedList(result);

                    handler.sendMessage(message);
                }
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int actionId, int statusCode) {}

    };


}
