package com.oblarel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetRecommendDestination;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.CircleProgressBar;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.NavigationGallery;

import java.text.DecimalFormat;

/**
 * Screen for one recommended destination or offline map. The intent extra "type" picks the mode:
 * "offline_map", "offline" or any other value for an online recommendation.
 */
public class RecommendDestinationActivity extends BaseActivity {
    /**
     * Same value the handler reads in arg1 as a failed request.
     */
    private final int resultFailed = -1;
    /**
     * Request codes double as Message.arg1. The handler and listener test the literals 0 and 3, so
     * changing these breaks routing.
     */
    private final int requestDetail = 0;
    private final int requestImages = 1;
    private final int requestMap = 2;
    private final int requestOffline = 3;
    private final int requestDefault = requestImages;

    String type;
    String id;
    String name;

    private ImageButton backButton;
    private ImageButton shareButton;
    LoadAnimationView loadingView;
    ListView listView;

    private NetDestinationManager destinationManager;
    RecommendDestinationActivity$RecommendDestinationAdapter adapter;
    TextView titleView;
    LinearLayout spotLayout;
    int screenWidth;

    private View headerView;

    TextView statusText;
    private ImageView infoIcon;

    CircleProgressBar progressBar;
    ImageView downloadIcon;
    RelativeLayout downloadBar;

    OffLineDBManager offlineDbManager;
    NetRouteMap routeMap;
    int downloadState;

    long totalSize, currentSize;

    Handler handler = new RecommendDestinationActivity$1(this);

    Activity hostActivity;

    private HttpTask.EventListener listener = new RecommendDestinationActivity$2(this);

    private BroadcastReceiver downloadReceiver = new RecommendDestinationActivity$3(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903266);

        // Must run first, because initViews reads type, name and routeMap.
        loadIntentExtras();

        // Also creates destinationManager and offlineDbManager, which the branches below use.
        initViews();
        bindClickListeners();

        if (type.equals("offline_map")) {
            destinationManager.getRouteMapSummary(id, requestOffline, listener);
        } else if (type.equals("offline")) {
            // Reloads the stored row by the map id from the intent, so the state and sizes shown
            // are the saved ones.
            routeMap = offlineDbManager.getMap(routeMap.netId);

            // Feeds the stored JSON through the network listener as a successful request 3, so
            // offline data is parsed and shown the same way as a download.
            listener.onReturnValues(routeMap.route_map_summary, requestOffline, 200);

            downloadState = routeMap.status;
            infoIcon.setVisibility(View.GONE);
            // States 1 and 3 both count as finished here; the same pair opens the map on tap.
            if (downloadState == 1 || downloadState == 3) {
                statusText.setText(getString(R.string.destination_downloaded_text));
            } else {
                totalSize = routeMap.size;
                infoIcon.setVisibility(View.GONE);
                currentSize = routeMap.downloadProcess;
                downloadBar.setVisibility(View.VISIBLE);
                if (downloadState == 2) {
                    downloadIcon.setImageResource(2130838558);
                } else {
                    downloadIcon.setImageResource(2130838559);
                }
                // getSizeLabel may overwrite totalSize, so it must run before the progress
                // division below.
                statusText.setText(formatSize(currentSize) + "/" +
                        (TextUtils.isEmpty(getSizeLabel()) ? Utility.formatFileSize(totalSize) : getSizeLabel()));
                // Progress is on a 0–360 scale. Multiplying first in long math avoids truncation:
                // 400000 of 58000000 gives 144000000 / 58000000 = 2.
                progressBar.setProgress((int) (360 * currentSize / totalSize));
            }
        } else {
            destinationManager.requestRecommendDestination(type, id, 0, listener);
        }
        // Download service broadcasts; the receiver ignores any whose "id" extra is not this
        // routeMap's mapId.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblarel.service.down_end");
        intentFilter.addAction("com.oblarel.service.down_update");
        intentFilter.addAction("com.oblarel.service.down_stop");

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(downloadReceiver, intentFilter);
    }

    private void loadIntentExtras() {
        Intent intent = this.getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        routeMap = intent.getParcelableExtra("route_map_info");
    }

    private void initViews(){
        backButton = (ImageButton) findViewById(R.id.action_back_button);
        shareButton = (ImageButton) findViewById(R.id.action_share_button);
        shareButton.setVisibility(View.VISIBLE);
        loadingView = (LoadAnimationView) findViewById(R.id.lav_load_animation);
        listView = (ListView) findViewById(R.id.rdaList);
        titleView = (TextView) findViewById(R.id.tv_title);
        statusText = (TextView) findViewById(R.id.tv_status);
        spotLayout = (LinearLayout) findViewById(R.id.llSpot);
        infoIcon = (ImageView) findViewById(R.id.iv_info_icon);
        progressBar = (CircleProgressBar) findViewById(R.id.cpb_download);
        downloadIcon = (ImageView) findViewById(R.id.iv_download_status);
        downloadBar = (RelativeLayout) findViewById(R.id.rl_download);

        // If there are offline map destination, displays the file size.
        if (type.equals("offline_map")) {
            totalSize = routeMap.size;
            infoIcon.setVisibility(View.GONE);

            String sizeText = Utility.formatFileSize(totalSize);
            // The label from getSizeLabel takes precedence over the computed size text.
            statusText.setText(getString(R.string.recommend_destination_offline_size, !TextUtils.isEmpty(getSizeLabel()) ? getSizeLabel() : sizeText));
        }

        titleView.setText(name);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        destinationManager = new NetDestinationManager(this);
        adapter = new RecommendDestinationActivity$RecommendDestinationAdapter(this);

        offlineDbManager = new OffLineDBManager(this);
        loadingView.startLoading();
        hostActivity = this;

        SharedPreferences sharedPreferences = getSharedPreferences("application", MODE_PRIVATE);
        // Counts every opening of this screen; showQuickRegisterDialog waits until the count
        // passes 1.
        int count = sharedPreferences.getInt("quickRegister_count", 0) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit() writes synchronously, so the count is stored before any later read.
        editor.putInt("quickRegister_count", count).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit sequence as the back button.
        overridePendingTransition(0, 2130968605);
        showQuickRegisterDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Returns "" except for the one name checked here. For that name it also sets totalSize to
     * 58000000, so every call resets the total used by progress math.
     */
    final String getSizeLabel() {
        String sizeLabel = "";
        if ("台北离线地图".equals(name)) {
            sizeLabel = "58.2M";
            totalSize = 58000000;
        }
        return sizeLabel;
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new RecommendDestinationActivity$4(this));
        shareButton.setOnClickListener(new RecommendDestinationActivity$5(this));
        spotLayout.setOnClickListener(new RecommendDestinationActivity$6(this));
    }

    /**
     * Decimal megabytes with one digit: 400000 becomes "0.4" and 58200000 becomes "58.2".
     */
    public String formatSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(size / (1000000f)) + "";
    }

    /**
     * Builds the list header from the first recommended item. Its click listener shares the
     * adapter's image list, so a click position maps to the image shown.
     */
    void addHeaderGallery(NetRecommendDestination.Item item) {
        headerView = LayoutInflater.from(this).inflate(2130903267, null);
        TextView subtitleView = (TextView) headerView.findViewById(R.id.tv_subtitle);
        NavigationGallery gallery = (NavigationGallery) headerView.findViewById(R.id.ng_gallery);

        subtitleView.setText(item.text);

        RecommendDestinationActivity$NavigationGalleryAdapter galleryAdapter = new RecommendDestinationActivity$NavigationGalleryAdapter(
                this, gallery, headerView.getPaddingLeft(), headerView.getPaddingRight());
        galleryAdapter.images = item.image;
        gallery.setAdapter(galleryAdapter);

        RecommendDestinationActivity$OnItemClickLienseter clickListener = new RecommendDestinationActivity$OnItemClickLienseter(this);
        clickListener.images = galleryAdapter.images;
        gallery.setOnItemClickListener(clickListener);

        // The header must be added before listView.setAdapter, which the handler calls after this.
        listView.addHeaderView(headerView);
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Only for users with no id (-1). Shown once: from the second screen opening on, after which
     * the "quickRegister" flag is cleared.
     */
    final void showQuickRegisterDialog() {
        if (UserCenter.getInstance(this).getUserId() == -1) {
            SharedPreferences sharedPreferences = getSharedPreferences("application", MODE_PRIVATE);
            boolean showDialog = sharedPreferences.getBoolean("quickRegister", true);
            int count = sharedPreferences.getInt("quickRegister_count", 0);
            if (count > 1 && showDialog) {
                Intent intent = new Intent(this, ShareDialogActivity.class);
                intent.putExtra("message", getString(R.string.tv_quick_register_prompt));
                intent.putExtra("type", 12);
                startActivity(intent);
                sharedPreferences.edit().putBoolean("quickRegister", false).commit();
            }
        }
    }
}
