/*
 * Shows featured photos in a paged two-column list. onCreate requests the first twelve tracks, and
 * pulling at the list end requests twelve more, starting at the current count. Network results
 * arrive in trackListener, which turns them into Messages for handler; handler then updates the
 * list and the adapter. The adapter loads photos through imageStorage, and imageCallback posts
 * each finished bitmap to handler, which sets it on the image view tagged with the same list
 * index. Row taps go to itemClickListener, which opens the comments screen for the tapped track.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;

import java.util.List;

/**
 * Shows the featured photos in a two-column list.
 */
public class FeaturedPhotosListActivity extends BaseFragmentActivity {
    /**
     * Set to this in onCreate; the adapter and listeners use it as their Context.
     */
    Activity activity;
    /**
     * Shared with the adapter, which checks for and starts downloads through it; cleared in
     * onDestroy.
     */
    ImageStorage imageStorage;
    NetTrackManager trackManager;
    DropDownListView listView;
    LoadAnimationView loadingView;
    /** Adapter for the list view element */
    FeaturedPhotosListActivity$PhotosListAdapter adapter;
    private ImageButton backButton;
    private TextView titleView;
    /** Whether the first page still has to be requested */
    private boolean loading;
    /**
     * Reads the NetTrack that the adapter stored as the tapped cell layout's tag and passes its
     * fields as extras to CommentsActivity.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            final NetTrack track = (NetTrack)view.getTag();
            intent.setClass(activity, CommentsActivity.class);
            intent.putExtra("tripId", track.tripId);
            intent.putExtra("trackId", track.id);
            intent.putExtra("tripName", track.tripName);
            intent.putExtra("note", track.text);
            intent.putExtra("photo", track.photo);
            intent.putExtra("net_poi", track.netpoi);
            intent.putExtra("user_info", track.user);
            intent.putExtra("cities", Utility.formatCities(activity, track.country, track.province, track.city));
            intent.putExtra("country", track.country);
            // Drops the first five characters of localTime, turns dashes into dots, then cuts from
            // the last colon onward. localTime needs more than five characters and a colon after
            // them, or substring throws.
            String postTime = track.localTime.substring(5).replaceAll("-", ".");
            intent.putExtra("time", postTime.substring(0, postTime.lastIndexOf(":")));
            intent.putExtra("earthLat", track.latitude);
            intent.putExtra("earthLng", track.longitude);
            intent.putExtra("marsLat", track.marsLatitude);
            intent.putExtra("marsLng", track.marsLongitude);
            // Fixed extras that tell CommentsActivity how it was opened.
            intent.putExtra("click_type", 101);
            intent.putExtra("isFromFeaturedPhoto", true);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_enter, R.anim.hold);
        }
    };
    /** Request code for loading the first page */
    private final int refreshCode = 0;
    /** Request code for loading the next page */
    private final int loadMoreCode = 1;
    /**
     * Dispatches on arg1: -1 is a failed connection, and refreshCode or loadMoreCode is a page
     * result. For a page, arg2 1 means success with a track list in obj, and 0 means failure with
     * an error text. Code 5 is a finished image.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.arg1)
            {
                case -1:
                    Utility.showToast(activity, R.string.trip_error_cannotconnectnetwork);
                    break;
                case refreshCode:
                    if (msg.arg2 == 1)
                    {
                        List<NetTrack> tracks = (List<NetTrack>)msg.obj;
                        // A null list hides the list view and leaves the loading view in place.
                        // adapter.tracks is still set to null, which getCount reports as zero
                        // rows.
                        if (tracks == null)
                        {
                            listView.setVisibility(View.GONE);
                        }
                        else
                        {
                            loadingView.stopAnimation();
                            loadingView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        listView.setPullLoadEnable(true);
                        adapter.tracks = tracks;
                        adapter.notifyDataSetChanged();
                    }
                    else if (msg.obj != null)
                    {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }
                    break;
                case loadMoreCode:
                    if (msg.arg2 == 1)
                    {
                        List<NetTrack> tracks = (List<NetTrack>)msg.obj;
                        listView.setPullLoadEnable(true);
                        listView.stopLoadMore();
                        // Appends the new page to the current tracks. Because onLoadMore requests
                        // from adapter.tracks.size(), the next page starts after the last track
                        // shown.
                        adapter.tracks.addAll(tracks);
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        if (msg.obj != null)
                        {
                            Utility.showToastMessage(activity, msg.obj.toString());
                        }
                    }
                    // Ends the load-more state on failure as well as on success.
                    listView.stopLoadMore();
                    break;
                // An image has been loaded; arg2 is the tag of its view
                case 5:
                    int image_index = msg.arg2;
                    // Looks up the image by the Integer tag the adapter set to the track's list
                    // index. If that row is off screen or rebound to another index, no view
                    // matches and the bitmap is not drawn here.
                    ImageView code_image = (ImageView)listView.findViewWithTag(image_index);
                    ImageView shader = (ImageView)listView.findViewWithTag("shade" + image_index);
                    Logger.debug("debug", "code_image = " + code_image + "; msg.arg2 = " + msg.arg2);
                    if (code_image != null)
                    {
                        Bitmap image = (Bitmap)msg.obj;
                        code_image.setImageBitmap(image);
                    }
                    break;
            }
        }
    };

    HttpTask.EventListener trackListener = new HttpTask.EventListener()
    {
        @Override
        public void onStart(int pcode)
        {
        }

        public void onReturnValues(String result, int requestCode, int errorCode)
        {
            Message msg = new Message();
            // An errorCode of 0 first posts a connection-error message. A fresh Message is then
            // made because a sent Message belongs to the queue and must not be changed or sent
            // again.
            if (errorCode == 0)
            {
                msg.arg1 = -1;
                handler.sendMessage(msg);
                msg = new Message();
            }
            Logger.debug("debug", "PhotoHighLightList requestCode = " + requestCode + "; returnCode = " + errorCode + "; values = " + result);
            // For codes other than the two page codes, the message goes out with only arg1 set,
            // and handler ignores it.
            msg.arg1 = requestCode;
            if (msg.arg1 == refreshCode || msg.arg1 == loadMoreCode)
            {
                // Only 200 counts as success: the body is parsed into tracks and passed as obj,
                // otherwise obj carries the extracted error text.
                if (errorCode == 200)
                {
                    msg.arg2 = 1;
                    List<NetTrack> tracks = BeanFactory.parseNetTracks(result);
                    msg.obj = tracks;
                }
                else
                {
                    msg.arg2 = 0;
                    msg.obj = Utility.getErrorMessage(result);
                }
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] resultBytes, int pcode, int returnCode) {
        }
    };

    ImageStorage.LoadImageCallback imageCallback = new ImageStorage.LoadImageCallback() {
        @Override
        public void onProgress(int pId, int pProgress) {
        }

        @Override
        public void onImageLoaded(Bitmap pBitmap, int pId) {
            // A null bitmap posts nothing, so the cell keeps the placeholder.
            if (pBitmap != null)
            {
                Message msg = new Message();
                // arg1 5 selects the image case in handler, and arg2 carries the list index that
                // was given to loadImage.
                msg.arg1 = 5;
                msg.arg2 = pId;
                msg.obj = pBitmap;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_highlights_list);

        this.activity = this;
        this.trackManager = new NetTrackManager(this);
        imageStorage = new ImageStorage(activity);

        // Limit maximum number of images to 12
        imageStorage.setMaxCount(12);
        this.listView = (DropDownListView)this.findViewById(R.id.lv_photo_highlightlist);
        this.loadingView = (LoadAnimationView)this.findViewById(R.id.lav);
        backButton = (ImageButton) findViewById(R.id.btn_b_title);
        titleView = (TextView) findViewById(R.id.tv_t_title);
        titleView.setText(R.string.photo_title);
        // Set and then checked right away, so the first page is always requested once per
        // onCreate. It is cleared so the block does not request again.
        loading = true;

        if (this.adapter == null)
        {
            this.listView.setVisibility(View.INVISIBLE);
            this.adapter = new FeaturedPhotosListActivity$PhotosListAdapter(this);
        }
        if (loading) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.loading = false;
            // Offset 0 and page size 12, tagged refreshCode so that handler replaces the adapter's
            // tracks.
            this.trackManager.getFeaturedPhotos(0, 12, refreshCode, this.trackListener);
        }

        // The list stays INVISIBLE until the first page arrives and handler shows it.
        this.listView.setAdapter(adapter);
        // Pull-to-refresh is off and onRefresh does nothing; only load-more at the list end is
        // used.
        this.listView.setPullRefreshEnable(false);
        this.listView.setPullLoadEnable(true);

        this.adapter.notifyDataSetChanged();

        setListeners();
    }

    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FeaturedPhotosListActivity.this.finish();
            }
        });

        listView.setXListViewListener(new DropDownListView.IXListViewListener(){
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of tracks already held, so pages follow one another.
                // adapter.tracks must be non-null here.
                trackManager.getFeaturedPhotos(adapter.tracks.size(), 12, loadMoreCode, trackListener);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the storage's images when the screen is destroyed.
        imageStorage.clear();
    }
}
