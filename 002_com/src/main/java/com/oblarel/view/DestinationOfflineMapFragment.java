/*
 * Shows a paged list of route maps for one destination and lets the user start or pause each map's
 * offline download. The flow begins with the destination id and type from the launching intent,
 * which go into paged requests through the network manager. Replies come back as Messages to
 * uiHandler, which fills or extends adapter.routeMaps and merges each map's stored download status
 * from the offline database. Status-icon taps send start or pause intents to DownService, and that
 * service's end and stop broadcasts update the in-memory status and any visible icon. Thumbnails
 * load through ImageStorage and reach their row by a position tag.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.net.bean.NetRouteMaps;
import com.oblarel.service.DownService;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the state shared across the list's callbacks: routeMaps lives in the adapter, and
 * isLoadingMore ties each load-more request to its reply. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
public class DestinationOfflineMapFragment extends BaseFragmentActivity {

    private ImageButton backButton;
    private ImageButton manageButton;
    private TextView titleView;
    DropDownListView listView;
    LoadAnimationView loadingView;
    Activity activity;
    ImageStorage imageStorage;
    OffLineDBManager dbManager;
    NetDestinationManager netManager;

    /**
     * The request type goes to netManager and comes back as requestType, which becomes msg.arg1.
     * So 0 means replace the list and 1 means append to it; -1 and 10 are the handler's other
     * message kinds.
     */
    private final int refreshLoadType=0;
    private final int moreLoadType=1;
    /**
     * Page length for every request; a load-more request uses the current row count as its offset.
     */
    private final int pageSize=20;
    /**
     * Passed to imageStorage.setMaxCount.
     */
    private final int preloadCount=15;

    Animation loadingAnimation;

    String destinationId;
    String routeType;
    /**
     * Set after a load-more request is sent and cleared only when the handler processes the arg1
     * == 1 reply, so scrolling cannot stack duplicate page requests.
     */
    boolean isLoadingMore=false;
    OfflineMapAdapter adapter;
    /**
     * Placeholder bitmap for rows whose cover is empty or still loading.
     */
    Bitmap defaultBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_destination_offline_map);
        // Extras must be read before requestRouteMaps, which sends routeType and destinationId.
        readIntentExtras();
        activity=this;
        netManager=new NetDestinationManager(activity);
        imageStorage=new ImageStorage(activity);
        dbManager=new OffLineDBManager(activity);
        // Views and the adapter are created before the listeners that refer to them and before the
        // first request, whose reply writes into the adapter.
        initViews();
        initListeners();
        requestRouteMaps();

        imageStorage.setMaxCount(preloadCount);

        loadingAnimation= AnimationUtils.loadAnimation(activity, R.anim.loading_circle_small);
        loadingAnimation.setInterpolator(new LinearInterpolator());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblarel.service.down_end");
        intentFilter.addAction("com.oblarel.service.down_stop");
        // Listens for the service's end and stop broadcasts, which move a map to status 1 or 4.
        activity.registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows when the screen returns, so icons reflect DownService.isDownloading and
        // any status changes made while another screen was shown.
        adapter.notifyDataSetChanged();
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        destinationId = intent.getStringExtra("id");
        routeType = intent.getStringExtra("type");
    }

    private void initViews(){
        backButton=(ImageButton)findViewById(R.id.img_back_btn);
        manageButton = (ImageButton)findViewById(R.id.manage_offline_map_btn);
        manageButton.setVisibility(View.VISIBLE);
        titleView = (TextView)findViewById(R.id.title_text);
        titleView.setText(R.string.offline_map);
        listView=(DropDownListView)findViewById(R.id.offline_map_listview);
        loadingView = (LoadAnimationView)findViewById(R.id.loading_view);
        adapter=new OfflineMapAdapter(this);
        listView.setAdapter(adapter);
        // Load-more stays off until the first page's reply reports hasMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        activity.unregisterReceiver(downloadReceiver);
    }

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ShowOffLineActivity.class));
            }
        });

        listView.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (isLoadingMore) return;
                // The offset is the number of rows already held. For example, after one full page
                // adapter.getCount() is 20, so this asks for items 20 to 39.
                netManager.requestRouteMaps(routeType,destinationId,adapter.getCount(),pageSize,moreLoadType,requestListener);
                isLoadingMore=true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are one higher than routeMaps indexes here, so clicking position
                // 1 opens the first map.
                NetRouteMap offlineMap = (NetRouteMap)adapter.routeMaps.get(i - 1);
                NetRouteMap destinationMap = dbManager.getMap(offlineMap.netId);

                Intent intent = new Intent();
                intent.setClass(activity, RecommendDestinationActivity.class);
                intent.putExtra("id", offlineMap.netId + "");
                intent.putExtra("name", offlineMap.name);
                intent.putExtra("route_map_info", offlineMap);

                // A map with a row in the offline database opens with type "offline"; otherwise it
                // opens with "offline_map".
                if (destinationMap == null){
                    intent.putExtra("type", "offline_map");
                } else {
                    intent.putExtra("type", "offline");
                }

                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_push_up, R.anim.activity_detained);
            }
        });
    }

    public void requestRouteMaps(){
        netManager.requestRouteMaps(routeType, destinationId, 0, pageSize, refreshLoadType, requestListener);
    }

    class OfflineMapAdapter extends BaseAdapter{
        public List routeMaps;
        final DestinationOfflineMapFragment outerFragment;
        /**
         * Row padding is captured from the first inflated row and used as the base for the per-row
         * adjustments in getView. The values are read again on each inflate while the top padding
         * is still zero.
         */
        private int paddingLeft;
        private int paddingRight;
        private int paddingTop;
        private int paddingBottom;
        /**
         * The prefix plus netId forms the status icon's plain tag, which the broadcast receiver
         * finds with findViewWithTag. The two keyed tags carry the position and the id for
         * downloadClickListener.
         */
        public final String tagPrefix = "img_sync";
        public final int positionTagKey = R.id.position;
        public final int idTagKey = R.id.tag_id;
        /**
         * A single holder field reused by every getView call; it points at the holder of the row
         * currently being bound.
         */
        private ViewHolder holder;

        OfflineMapAdapter(DestinationOfflineMapFragment fragment){
            super();
            this.outerFragment = fragment;
        }

        @Override
        public int getCount() {
            return routeMaps != null ? routeMaps.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns no item; the item click handler reads routeMaps directly instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null){
                holder = new ViewHolder();
                convertView = outerFragment.activity.getLayoutInflater().inflate(R.layout.item_offline_map_list, null);
                holder.thumbnailView = (ImageView)convertView.findViewById(R.id.thumbnail_view);
                holder.nameView = (TextView)convertView.findViewById(R.id.route_name);
                holder.descView = (TextView)convertView.findViewById(R.id.description);
                holder.sizeView = (TextView)convertView.findViewById(R.id.offline_size_view);
                holder.statusView = (ImageView)convertView.findViewById(R.id.offline_status_icon);

                convertView.setTag(holder);

                if (paddingTop == 0){
                    paddingLeft = convertView.getPaddingLeft();
                    paddingRight = convertView.getPaddingRight();
                    paddingTop = convertView.getPaddingTop();
                    paddingBottom = convertView.getPaddingBottom();
                }

                // The listener is attached once per inflated view, and the id tag is rewritten on
                // every bind, so a recycled icon always reports its current map.
                holder.statusView.setOnClickListener(outerFragment.downloadClickListener);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The first row gets double top padding, and the last row gets double bottom padding
            // unless listView.pullLoadEnable is set.
            if (i == 0){
                convertView.setPadding(paddingLeft, paddingTop * 2, paddingRight, paddingBottom);
            } else if (i == routeMaps.size() - 1 && !listView.pullLoadEnable){
                convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom * 2);
            } else {
                convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            NetRouteMap map = (NetRouteMap)routeMaps.get(i);
            holder.nameView.setText(map.name);
            holder.descView.setText(map.subTitle);
            holder.sizeView.setText(getString(R.string.offline_file_size, Utility.formatFileSize(map.size)));

            String thumbnailUrl = map.cover;

            // The Integer position tag lets a thumbnail that finishes loading find its row. Once a
            // recycled view is rebound, it no longer matches an older position.
            holder.thumbnailView.setTag(Integer.valueOf(i));
            holder.statusView.setTag(tagPrefix + map.netId);
            holder.statusView.setTag(positionTagKey, Integer.valueOf(i));
            holder.statusView.setTag(idTagKey, Long.valueOf(map.netId));

            // Uses the cached image if there is one. Otherwise it shows the placeholder and starts
            // a single load per URL, passing the position so the callback can route the bitmap
            // back.
            if (thumbnailUrl.isEmpty()) {
                holder.thumbnailView.setImageBitmap(defaultBitmap);
            } else if (imageStorage.hasImage(thumbnailUrl)){
                holder.thumbnailView.setImageBitmap(imageStorage.getImage(thumbnailUrl));
            } else {
                holder.thumbnailView.setImageBitmap(defaultBitmap);
                if (!imageStorage.isDownloading(thumbnailUrl)){
                    imageStorage.loadImage(thumbnailUrl, imageLoadCallback, i);
                }
            }

            // -1: no download offered, 1: downloaded
            if (map.status == -1) {
                holder.statusView.setVisibility(View.GONE);
            } else if (map.status == 1) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_action_accept_circle);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_action_download_circle);
            }

            // A download in progress overrides the status branch above, showing the download icon
            // with the spinning animation whatever map.status holds.
            if (DownService.isDownloading(map.netId)) {
                holder.statusView.clearAnimation();
                holder.statusView.setImageResource(R.drawable.ic_action_download_circle);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.startAnimation(loadingAnimation);
            }

            return convertView;
        }

        /**
         * Linear scan that returns the first map with a matching netId. It returns null when the
         * list is unset or no map matches.
         */
        public NetRouteMap findMapById(long id){
            if (routeMaps != null){
                for (Iterator iterator = routeMaps.iterator();iterator.hasNext();){
                    NetRouteMap map = (NetRouteMap)iterator.next();
                    if (map.netId == id){
                        return map;
                    }
                }
            }
            return null;
        }

        class ViewHolder {
            public ImageView thumbnailView;
            public TextView nameView;
            public TextView descView;
            public TextView sizeView;
            public ImageView statusView;
        }
    }

    /**
     * Toggles a map's download: status 4 or 3 becomes 2 and sends down_start, and status 2 becomes
     * 4 and sends down_pause. Any other status, such as 1 or -1, does nothing. Only the in-memory
     * map is changed here.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the id from the keyed tag set in getView, not from the list position.
            long mapId = (Long)v.getTag(adapter.idTagKey);
            NetRouteMap map = adapter.findMapById(mapId);
            if (map == null) return;
            // 4: paused, 3: outdated -> start downloading (2)
            if (map.status == 4 || map.status == 3){
                map.status = 2;
                if (v != null){
                    v.clearAnimation();
                    v.setVisibility(View.VISIBLE);
                    v.startAnimation(loadingAnimation);
                }
                Intent intent = new Intent();
                intent.setClass(activity, DownService.class);
                intent.setAction("com.oblarel.service.down_start");
                intent.putExtra("id", map.netId);
                activity.startService(intent);
            } else if (map.status == 2){
                map.status = 4;
                if (v != null){
                    v.clearAnimation();
                }
                Intent intent = new Intent();
                intent.setClass(activity, DownService.class);
                intent.setAction("com.oblarel.service.down_pause");
                intent.putExtra("id", map.netId);
                activity.startService(intent);
            }
        }
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;

            // An intent without an id gives -1; an id not in the list gives a null map, and then
            // nothing changes.
            long mapId = intent.getLongExtra("id", -1);
            NetRouteMap map = adapter.findMapById(mapId);

            if ("com.oblarel.service.down_end".equals(action)){
                if (map != null) {
                    // Only the visible icon, if any, is updated here. Setting map.status keeps later
                    // getView redraws consistent with it.
                    ImageView statusView = (ImageView)listView.findViewWithTag(adapter.tagPrefix + mapId);
                    if (statusView != null){
                        statusView.clearAnimation();
                        statusView.setImageResource(R.drawable.ic_action_accept_circle);
                        statusView.setVisibility(View.VISIBLE);
                    }
                    map.status = 1;
                }
            } else if ("com.oblarel.service.down_stop".equals(action)) {
                if (map != null) {
                    ImageView statusView = (ImageView)listView.findViewWithTag(adapter.tagPrefix + mapId);
                    if (statusView != null){
                        statusView.clearAnimation();
                        statusView.setImageResource(R.drawable.ic_action_download_circle);
                        statusView.setVisibility(View.VISIBLE);
                    }
                    map.status = 4;
                }
            }
        }
    };

    /**
     * Message kinds by arg1: -1 shows a network error toast, 0 is the first page, 1 is a following
     * page, and 10 delivers a thumbnail. For the page kinds, arg2 == 1 means obj holds parsed
     * data.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 == -1){
                Utility.showToast(activity,R.string.network_error);
            }
            if(msg.arg1 == 0){
                // The loading view is hidden even when arg2 is 0, so a failed first load leaves an
                // empty list in place of the spinner.
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if(msg.arg2 == 1){
                    NetRouteMaps routeMaps = (NetRouteMaps)msg.obj;
                    if (routeMaps != null){
                        if(!routeMaps.hasMore){
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        // The parsed list object becomes the adapter's list, and later pages are
                        // appended to it with addAll.
                        adapter.routeMaps = routeMaps.mNetRouteMaps;
                        for(Iterator iterator = adapter.routeMaps.iterator();iterator.hasNext();){
                            NetRouteMap map = (NetRouteMap)iterator.next();

                            // Each row's stored copy is looked up by netId; rows with no stored
                            // copy keep the status from the parsed reply.
                            NetRouteMap mapInDB = dbManager.getMap(map.netId);
                            if (map != null && mapInDB != null) {
                                // The stored download state is kept only if none of the four last_modified times
                                // from the server exceeds the stored value; otherwise the row
                                // becomes 3 and that state is written back to the database.
                                if (map.last_modified_summary <= mapInDB.last_modified_summary
                                        && map.last_modified_map_file <= mapInDB.last_modified_map_file
                                        && map.last_modified_points <= mapInDB.last_modified_points
                                        && map.last_modified_basic_info <= mapInDB.last_modified_basic_info
                                        ){
                                    map.status = mapInDB.status;
                                } else {
                                    // the stored copy is older than the server's: mark as outdated
                                    map.status = 3;
                                    dbManager.updateMapStatus(mapInDB.netId, 3);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();

                        // An empty first page hides the list but keeps its space in the layout.
                        if(adapter.routeMaps.size()==0)listView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            if(msg.arg1 == 1){
                if(msg.arg2 == 1){
                    NetRouteMaps routeMaps = (NetRouteMaps)msg.obj;
                    if (routeMaps != null){
                        if(!routeMaps.hasMore){
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }

                        // Later pages only copy the stored status; they do not compare
                        // last_modified times.
                        for (Iterator iterator = routeMaps.mNetRouteMaps.iterator(); iterator.hasNext();){
                            NetRouteMap map = (NetRouteMap)iterator.next();
                            NetRouteMap mapInDB = dbManager.getMap(map.netId);
                            if (mapInDB != null) {
                                map.status = mapInDB.status;
                            }
                        }
                        adapter.routeMaps.addAll(routeMaps.mNetRouteMaps);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs whether the reply succeeded or not, so the footer stops and the next scroll
                // can retry.
                listView.stopLoadMore();
                isLoadingMore=false;
            }
            if(msg.arg1 == 10){
                // arg2 is autoboxed to an Integer that matches the tag set on the thumbnail in
                // getView. If that row is off screen or rebound, the bitmap is dropped.
                ImageView imageView = (ImageView)listView.findViewWithTag(msg.arg2);
                if(imageView!=null){
                    imageView.setImageBitmap((Bitmap)msg.obj);
                }
            }
        }
    };

    /**
     * Turns each network reply into handler messages. For example, a successful refresh (type 0,
     * status 200) becomes arg1 0, arg2 1 with the parsed maps in obj. A status of 0 first sends an
     * arg1 -1 toast message and then the type message with arg2 0.
     */
    HttpTask.EventListener requestListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int type) {

        }

        @Override
        public void onReturnValues(String values, int requestType, int statusCode) {
            Logger.debug("debug", "requestCode = " + requestType + "; returnCode = " + statusCode + "; values = " + values);
            Message message = new Message();
            if(statusCode == 0){
                message.arg1 = -1;
                uiHandler.sendMessage(message);
                // A Message that has already been sent cannot be sent again, so the second message
                // needs a new instance.
                message = new Message();
            }
            message.arg1 = requestType;
            // Only the two page request types carry a payload; for any other type, only arg1 is
            // set.
            if(requestType == refreshLoadType || requestType == moreLoadType){
                if(statusCode == 200){
                    message.arg2 = 1;
                    message.obj = (BeanFactory.parseRouteMaps(values));
                } else {
                    message.arg2 = 0;
                }
            }

            uiHandler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] values, int requestType, int status_code) {

        }
    };

    /**
     * Null bitmaps are ignored so the placeholder stays. A loaded bitmap is sent to the handler as
     * kind 10, with the row position in arg2.
     */
    ImageStorage.LoadImageCallback imageLoadCallback = new ImageStorage.LoadImageCallback() {
        @Override
        public void onImageLoaded(Bitmap bitmap, int position) {
            if (bitmap != null){
                Message message = new Message();
                message.arg1 = 10;
                message.arg2 = position;
                message.obj = bitmap;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onProgress(int progress, int position) {

        }
    };

}
