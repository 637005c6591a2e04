/*
 * Shows a recommended destination: a title, a list of gallery and text rows from a server reply or
 * the offline database, and a spot bar that either opens the place or drives an offline map
 * download. onCreate reads the extras, builds the views and listeners, and then picks a load path
 * by type. RequestListener turns replies into Messages, and RequestResultHandler fills the header
 * and list on the main thread. DownloadReceiver and SpotLayoutClickListener share downloadState,
 * currentSize and totalSize to keep the progress circle and status text in step with DownService.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetRecommendDestination;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.service.DownService;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.CircleProgressBar;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.NavigationGallery;
import com.tendcloud.tenddata.TCAgent;

import java.text.DecimalFormat;

public class RecommendDestinationActivity extends BaseActivity {
    /**
     * Request and result codes. RequestListener and RequestResultHandler compare Message fields
     * against these same values written as literals.
     */
    private final int resultFailed = -1;
    private final int requestDetail = 0;
    private final int requestImages = 1;
    private final int requestMap = 2;
    private final int requestOffline = 3;
    private final int requestDefault = requestImages;

    /**
     * Read from the intent in loadIntentExtras. type chooses the load path and is compared with
     * equals throughout, so it must not be null.
     */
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
    /**
     * Screen width in pixels, set in initViews. Every gallery adapter reads it to size its
     * gallery, so it must be set before any adapter is built.
     */
    int screenWidth;

    private View headerView;

    TextView statusText;
    private ImageView infoIcon;

    CircleProgressBar progressBar;
    ImageView downloadIcon;
    RelativeLayout downloadBar;

    OffLineDBManager offlineDbManager;
    /**
     * Comes from the "route_map_info" extra, and on the "offline" path is replaced by the database
     * copy. DownloadReceiver matches broadcast ids against its netId.
     */
    NetRouteMap routeMap;
    /**
     * Shared download state. A click in state 0 inserts the map and starts a download. 2 and 4
     * toggle between pause and resume. 1 and 3 show the downloaded text and open the offline map
     * on click. down_end sets 1.
     */
    int downloadState;

    /**
     * currentSize goes through formatSize, which divides by 1,000,000, while totalSize goes
     * through Utility.formatFileSize unless getSizeLabel supplies a label. The progress circle is
     * drawn as 360 * currentSize / totalSize.
     */
    long totalSize, currentSize;

    /**
     * Created with the activity on the main thread, so every view change that RequestListener and
     * DownloadReceiver route through it runs there.
     */
    Handler handler = new RequestResultHandler(this);

    /**
     * Set to this in initViews; adapters and listeners use it as their Context for inflating
     * views, starting activities and logging events.
     */
    Activity hostActivity;

    private HttpTask.EventListener listener = new RequestListener(this);

    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_destination_activity);

        // Must run first, because initViews already reads type and routeMap.
        loadIntentExtras();

        initViews();
        bindClickListeners();

        // "offline_map" requests the summary over the network with requestOffline. "offline" reads
        // the stored map and feeds its saved summary to listener itself with code 200, so it is
        // parsed like a network reply. Any other type requests the recommendation with
        // requestDetail.
        if (type.equals("offline_map")) {
            destinationManager.getRouteMapSummary(id, requestOffline, listener);
        } else if (type.equals("offline")) {
            // Re-reads the map from the database by the netId of the map passed in the intent, to
            // get its stored status and download progress.
            routeMap = offlineDbManager.getMap(routeMap.netId);

            // Because the request code is 3, the listener also writes the summary back onto
            // routeMap.
            listener.onReturnValues(routeMap.route_map_summary, requestOffline, 200);

            downloadState = routeMap.status;
            infoIcon.setVisibility(View.GONE);
            // States 1 and 3 only show the downloaded text. Any other state shows the download
            // bar, with the pause icon in state 2 and the resume icon otherwise.
            if (downloadState == 1 || downloadState == 3) {
                statusText.setText(getString(R.string.destination_downloaded_text));
            } else {
                totalSize = routeMap.size;
                infoIcon.setVisibility(View.GONE);
                currentSize = routeMap.downloadProcess;
                downloadBar.setVisibility(View.VISIBLE);
                if (downloadState == 2) {
                    downloadIcon.setImageResource(R.drawable.recommend_download_pause);
                } else {
                    downloadIcon.setImageResource(R.drawable.recommend_download_resume);
                }
                // getSizeLabel runs before the progress line and may replace totalSize, so both
                // lines use the same total. For example, when it matches, 29,000,000 bytes shows
                // "29.0/58.2M" and a progress of 360 * 29000000 / 58000000 = 180.
                statusText.setText(formatSize(currentSize) + "/" +
                        (TextUtils.isEmpty(getSizeLabel()) ? Utility.formatFileSize(totalSize) : getSizeLabel()));
                progressBar.setProgress((int) (360 * currentSize / totalSize));
            }
        } else {
            destinationManager.requestRecommendDestination(type, id, requestDetail, listener);
        }
        // Listens for the three DownService broadcasts until onDestroy unregisters the receiver.
        // Only down_end and down_update change the view.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblarel.service.down_end");
        intentFilter.addAction("com.oblarel.service.down_update");
        intentFilter.addAction("com.oblarel.service.down_stop");

        registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * getParcelableExtra returns null when the extra is absent, and both offline paths dereference
     * routeMap.
     */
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
            // getSizeLabel is called after this assignment, so for the matching name it overrides
            // totalSize with its own figure.
            totalSize = routeMap.size;
            infoIcon.setVisibility(View.GONE);

            String sizeText = Utility.formatFileSize(totalSize);
            statusText.setText(getString(R.string.recommend_destination_offline_size, !TextUtils.isEmpty(getSizeLabel()) ? getSizeLabel() : sizeText));
        }

        titleView.setText(name);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Must be read before any gallery adapter is created, since each adapter sizes its gallery
        // from screenWidth.
        screenWidth = displayMetrics.widthPixels;

        destinationManager = new NetDestinationManager(this);
        adapter = new RecommendDestinationActivity$RecommendDestinationAdapter(this);

        offlineDbManager = new OffLineDBManager(this);
        loadingView.startLoading();
        // Assigned here, before any request result can build adapters that read it.
        hostActivity = this;

        // Counts how often this screen has been created. showQuickRegisterDialog offers
        // registration only once the count is above 1, which is from the second creation onward.
        SharedPreferences sharedPreferences = getSharedPreferences("application", MODE_PRIVATE);
        int count = sharedPreferences.getInt("quickRegister_count", 0) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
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
        overridePendingTransition(0, R.anim.recommend_close_exit);
        showQuickRegisterDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Returns a fixed size label only when name equals the literal below, and in that case also
     * sets totalSize to match. Otherwise it returns "" and leaves totalSize alone, and callers
     * fall back to Utility.formatFileSize(totalSize).
     */
    final String getSizeLabel() {
        String sizeLabel = "";
        if ("台北离线地图".equals(name)) {
            sizeLabel = "58.2M";
            totalSize = 58000000;
        }
        return sizeLabel;
    }

    /**
     * Must follow initViews, which finds the three views these listeners attach to.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new BackButtonClickListener(this));
        shareButton.setOnClickListener(new ShareButtonClickListener(this));
        spotLayout.setOnClickListener(new SpotLayoutClickListener(this));
    }

    /**
     * Prints the size in units of 1,000,000 with one decimal place. For example, 400000 gives
     * "0.4" and 58000000 gives "58.0".
     */
    public String formatSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(size / (1000000f)) + "";
    }

    /**
     * Turns the first list item into a header gallery above the list. RequestResultHandler calls
     * this before ListView.setAdapter, the order in which ListView accepts header views.
     */
    void addHeaderGallery(NetRecommendDestination.Item item) {
        headerView = LayoutInflater.from(this).inflate(R.layout.recommend_destination_header, null);
        TextView subtitleView = (TextView) headerView.findViewById(R.id.tv_subtitle);
        NavigationGallery gallery = (NavigationGallery) headerView.findViewById(R.id.ng_gallery);

        subtitleView.setText(item.text);

        RecommendDestinationActivity$NavigationGalleryAdapter galleryAdapter = new RecommendDestinationActivity$NavigationGalleryAdapter(
                this, gallery, headerView.getPaddingLeft(), headerView.getPaddingRight());
        galleryAdapter.images = item.image;
        gallery.setAdapter(galleryAdapter);

        RecommendDestinationActivity$OnItemClickLienseter clickListener = new RecommendDestinationActivity$OnItemClickLienseter(this);
        // Adapter and listener share one list, so a tapped position maps to the image that is
        // shown.
        clickListener.images = galleryAdapter.images;
        gallery.setOnItemClickListener(clickListener);

        listView.addHeaderView(headerView);
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only when the user id is -1. The prompt appears once: afterwards the "quickRegister"
     * flag is stored as false.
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

    /**
     * Applies request results on the main thread. arg1 carries the request code or -1, and arg2 1
     * means obj holds a parsed NetRecommendDestination.
     */
    static class RequestResultHandler extends Handler {
        final RecommendDestinationActivity activity;

        RequestResultHandler(RecommendDestinationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {
            // A failed reply arrives as this -1 message, followed by a second message that carries
            // the request code. That second message still stops the loading view below.
            if (message.arg1 == -1)
                Utility.showToast(this.activity.getApplicationContext(), R.string.network_error);
            if ((message.arg1 == 0) || (message.arg1 == 3)) {
                // Without arg2 1, only the loading view is cleared and the list is shown empty.
                if (message.arg2 == 1) {
                    NetRecommendDestination destination = (NetRecommendDestination) message.obj;
                    if (destination != null) {
                        // Online destinations take the title from the reply and may replace name
                        // from skipObj, showing it in the status text. Offline ones keep the name
                        // from the intent.
                        if ((!this.activity.type.equals("offline_map")) && (!this.activity.type.equals("offline"))) {
                            if (destination.skipObj != null) {
                                this.activity.name = destination.skipObj.name;
                                this.activity.statusText.setText(this.activity.getString(R.string.recommend_destination_go_to, this.activity.name));
                            }
                            this.activity.titleView.setText(destination.title);
                        } else {
                            this.activity.titleView.setText(this.activity.name);
                        }
                        this.activity.spotLayout.setVisibility(View.VISIBLE);
                        if ((destination.items != null) && (destination.items.size() > 0)) {
                            if ((!this.activity.type.equals("offline_map")) && (!this.activity.type.equals("offline"))) {
                                // The first item becomes the header gallery and is removed, so
                                // list position 0 is the reply's second item.
                                this.activity.addHeaderGallery(destination.items.get(0));
                                destination.items.remove(0);
                            }
                            this.activity.adapter.data = destination;
                            this.activity.listView.setAdapter(this.activity.adapter);
                        }
                    }
                }
                // Runs for codes 0 and 3 whether or not parsing succeeded, so the spinner never
                // stays on after a reply.
                this.activity.loadingView.stopLoading();
                this.activity.loadingView.setVisibility(View.GONE);
                this.activity.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns each text reply into one or two Messages for handler. Parsing happens here, on
     * whichever thread calls this method, and only the view changes wait for the handler.
     */
    static class RequestListener implements HttpTask.EventListener {
        final RecommendDestinationActivity activity;

        RequestListener(RecommendDestinationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReturnBytes(byte[] values, int requestCode, int returnCode) {
        }

        @Override
        public void onReturnValues(String values, int requestCode, int returnCode) {
            Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + returnCode + "; values = " + values);
            Message message = new Message();
            // On failure, a -1 message goes out first, and then a fresh Message is used so that
            // the request-code message below is still sent, with arg2 left at 0.
            if (returnCode != 200) {
                message.arg1 = -1;
                this.activity.handler.sendMessage(message);
                message = new Message();
            }
            message.arg1 = requestCode;
            if ((requestCode == 0) && (returnCode == 200)) {
                message.arg2 = 1;
                message.obj = BeanFactory.parseRecommendDestination(values);
            }
            // The raw summary is kept on routeMap, which SpotLayoutClickListener later passes to
            // insertRouteMap.
            if ((requestCode == 3) && (returnCode == 200)) {
                message.arg2 = 1;
                message.obj = BeanFactory.parseRecommendDestination(values);
                this.activity.routeMap.route_map_summary = values;
            }
            this.activity.handler.sendMessage(message);
        }

        @Override
        public void onStart(int requestCode) {
        }
    }

    /**
     * Mirrors DownService progress for this screen's map onto the download bar and status text.
     */
    static class DownloadReceiver extends BroadcastReceiver {
        final RecommendDestinationActivity activity;

        DownloadReceiver(RecommendDestinationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Broadcasts carrying another map's id, or no id (-1), are ignored.
                    long downloadId = intent.getLongExtra("id", -1);
                    if ((this.activity.routeMap != null) && (downloadId == this.activity.routeMap.netId))
                        if ("com.oblarel.service.down_end".equals(action)) {
                            this.activity.downloadState = 1;
                            this.activity.downloadBar.setVisibility(View.VISIBLE);

                            this.activity.downloadIcon.setImageResource(R.drawable.recommend_download_done);
                            this.activity.statusText.setText(this.activity
                                    .getString(R.string.recommend_destination_download_finished));
                            // Fills the circle. About 500 ms later, DownloadFinishedRunnable hides
                            // the bar and icon and shows the downloaded text.
                            this.activity.progressBar
                                    .setProgress((int) (360 * this.activity.totalSize / this.activity.totalSize));

                            this.activity.handler.postDelayed(
                                    new DownloadFinishedRunnable(this), 500L);
                        } else if (("com.oblarel.service.down_update".equals(action))
                                && (this.activity.downloadState != 1)) {
                            // Defaults to -1 when the extra is missing.
                            this.activity.currentSize = intent.getLongExtra("current_size",
                                    -1L);
                            this.activity.downloadBar.setVisibility(View.VISIBLE);
                            this.activity.statusText.setText(this.activity.formatSize(this.activity.currentSize) + "/"
                                    + (TextUtils.isEmpty(this.activity.getSizeLabel()) ? Utility.formatFileSize(this.activity.totalSize)
                                            : this.activity.getSizeLabel()));

                            this.activity.progressBar
                                    .setProgress((int) (360 * this.activity.currentSize / this.activity.totalSize));
                        }
                }
            }
        }

        static class DownloadFinishedRunnable implements Runnable {
            final DownloadReceiver receiver;

            DownloadFinishedRunnable(DownloadReceiver receiver) {
                this.receiver = receiver;
            }

            @Override
            public void run() {
                this.receiver.activity.downloadBar.setVisibility(View.GONE);

                this.receiver.activity.downloadIcon.setVisibility(View.GONE);
                this.receiver.activity.statusText.setText(this.receiver.activity
                        .getString(R.string.destination_downloaded_text));
            }
        }
    }

    /**
     * Finishes first and then sets the close transition, the same order onBackPressed uses.
     */
    static class BackButtonClickListener implements View.OnClickListener {
        final RecommendDestinationActivity activity;

        BackButtonClickListener(RecommendDestinationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            this.activity.finish();
            this.activity.overridePendingTransition(0, R.anim.recommend_close_exit);
            this.activity.showQuickRegisterDialog();
        }
    }

    static class ShareButtonClickListener implements View.OnClickListener {
        final RecommendDestinationActivity activity;

        ShareButtonClickListener(RecommendDestinationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Utility.share(this.activity.hostActivity);
        }
    }

    /**
     * Acts as a download control on offline types and as a link to the place page on all others.
     */
    static class SpotLayoutClickListener implements View.OnClickListener {
        final RecommendDestinationActivity activity;

        SpotLayoutClickListener(RecommendDestinationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if ((this.activity.type.equals("offline_map")) || (this.activity.type.equals("offline"))) {
                // First click: the map is stored with status 2 and a starting progress of 400000.
                // The view is updated and DownService is started only if insertRouteMap returns a
                // positive value.
                if (this.activity.downloadState == 0) {
                    this.activity.routeMap.status = 2;
                    this.activity.routeMap.downloadProcess = 400000L;
                    if (this.activity.offlineDbManager.insertRouteMap(this.activity.routeMap) > 0L) {
                        this.activity.downloadBar.setVisibility(View.VISIBLE);
                        this.activity.downloadIcon.setImageResource(R.drawable.recommend_download_pause);
                        this.activity.downloadState = 2;
                        this.activity.currentSize = 400000L;
                        this.activity.statusText
                                .setText(this.activity.formatSize(this.activity.currentSize)
                                        + "/"
                                        + (TextUtils.isEmpty(this.activity.getSizeLabel()) ? Utility
                                                .formatFileSize(this.activity.totalSize) : this.activity.getSizeLabel()));

                        // Runs after getSizeLabel in the line above, so a labelled map divides by
                        // that label's total.
                        this.activity.progressBar
                                .setProgress((int) (360 * this.activity.currentSize / this.activity.totalSize));

                        Intent intent = new Intent();
                        intent.setClass(this.activity.hostActivity, DownService.class);
                        intent.setAction("com.oblarel.service.down_start");
                        intent.putExtra("id", this.activity.routeMap.netId);
                        this.activity.startService(intent);
                    }
                } else if (this.activity.downloadState == 2) {
                    this.activity.downloadIcon.setImageResource(R.drawable.recommend_download_resume);
                    this.activity.downloadState = 4;

                    Intent intent = new Intent();
                    intent.setClass(this.activity.hostActivity, DownService.class);
                    intent.setAction("com.oblarel.service.down_pause");
                    intent.putExtra("id", this.activity.routeMap.netId);
                    this.activity.startService(intent);

                    Utility.showToast(this.activity.hostActivity, R.string.download_pause_button);
                } else if (this.activity.downloadState == 4) {
                    this.activity.downloadIcon.setImageResource(R.drawable.recommend_download_pause);
                    this.activity.downloadState = 2;
                    Intent intent = new Intent();
                    intent.setClass(this.activity.hostActivity, DownService.class);
                    intent.setAction("com.oblarel.service.down_start");
                    intent.putExtra("id", this.activity.routeMap.netId);
                    this.activity.startService(intent);
                } else if ((this.activity.downloadState == 1)
                        || (this.activity.downloadState == 3)) {
                    Intent intent = new Intent();
                    intent.setClass(this.activity.hostActivity, OfflineMapActivity.class);
                    intent.putExtra("offlineMapId", this.activity.routeMap.netId);
                    intent.putExtra("title", this.activity.routeMap.name);
                    this.activity.startActivity(intent);
                }
            } else {
                // Type "5" opens DestinationPoiDetailActivity with the id and type; every other
                // type opens SpotActivity with the id, type and name.
                if (this.activity.type.equals("5")) {
                    Intent intent = new Intent();
                    intent.setClass(this.activity.hostActivity, DestinationPoiDetailActivity.class);
                    intent.putExtra("id", this.activity.id + "");
                    intent.putExtra("type", this.activity.type + "");
                    this.activity.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this.activity.hostActivity, SpotActivity.class);
                    intent.putExtra("id", this.activity.id);
                    intent.putExtra("type", this.activity.type);
                    intent.putExtra("name", this.activity.name);
                    this.activity.startActivity(intent);
                }
                // Both events are logged on every non-offline click, whichever screen opened.
                TCAgent.onEvent(this.activity.hostActivity, this.activity.getString(R.string.tc_event_click_place),
                        this.activity.getString(R.string.tc_label_place_from_recommend));
                TCAgent.onEvent(this.activity.hostActivity, this.activity.getString(R.string.tc_event_click_recommend),
                        this.activity.getString(R.string.tc_label_recommend_spot_bar));
            }
        }
    }
}
