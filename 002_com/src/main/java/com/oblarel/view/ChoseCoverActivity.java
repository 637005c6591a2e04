/*
 * Lets the user pick a trip cover from a grid and sends the choice to the server. readIntent must
 * run before initViews, because initViews reads mode and photoList to fill the adapter. In mode 1
 * the grid shows the current trip's tracks; in other modes it shows the passed photo list. A tap
 * changes the cover value the adapter compares against. The redraw then records the checked entry
 * in photoId or selectedIndex. OK calls changeCover, whose listener posts a Message; resultHandler
 * turns it into a toast and, on success, a RESULT_OK carrying the new cover.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.http.ImageManager;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class ChoseCoverActivity extends BaseActivity {
    private ProgressDialog progressDialog;
    private GridView gridCover;
    private ImageButton okButton;
    private TextView titleView;

    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_cover_activity);

        readIntent();
        initViews();
        bindListeners();
    }

    /**
     * Kept so the anonymous listeners and handler can reach this activity as a Context and finish
     * it.
     */
    private Activity activity;
    private CoverAdpater coverAdapter;
    private NetTripManager tripManager;
    private CurrentTripCenter tripCenter;
    private Trip trip;
    // Mode 1 picks the cover from the current trip's tracks, other modes from the passed photo list.
    private int mode;
    private ArrayList<ChosePhotoActivity.PhotoInfo> photoList;
    private long tripId;
    /**
     * Cover path that photo modes check against; it is also returned as the "cover" extra on
     * success.
     */
    private String cover;
    /**
     * Set by getView in mode 1 to the position of the checked track; OK sends that track's server
     * id.
     */
    private int selectedIndex;
    /**
     * Set by getView in photo modes when a photo's coverPath equals cover; OK sends this id.
     */
    private long photoId;

    private void initViews() {
        gridCover = (GridView) findViewById(R.id.glCover);
        okButton = (ImageButton) findViewById(R.id.btnOK);
        backButton = (ImageButton) findViewById(R.id.btnBack);

        okButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.cover_setting);

        tripManager = new NetTripManager(this);

        activity = this;

        coverAdapter = new CoverAdpater();

        // Both branches set the photo list. Only the else branch loads tracks and the current trip
        // from CurrentTripCenter, which mode 1 needs for getCount and getView.
        if (mode == 2) {
            coverAdapter.photos = photoList;
        }
        else {
            coverAdapter.photos = photoList;
            tripCenter = CurrentTripCenter.getInstance(activity);
            coverAdapter.setTracks(tripCenter.getTracks());
            trip = tripCenter.getCurrentTrip();
            coverAdapter.setTrip(trip);
        }

        gridCover.setAdapter(coverAdapter);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // A missing "mode" extra means track mode 1. Both cases read the same extras, with trip id
        // -1 when "trip_id" is absent.
        mode = intent.getIntExtra("mode", 1);
        switch (mode) {
            case 2:
            {
                photoList = intent.getParcelableArrayListExtra("data");
                cover = intent.getStringExtra("cover");
                tripId = intent.getLongExtra("trip_id", -1);
                break;
            }
            default:
            {
                photoList = intent.getParcelableArrayListExtra("data");
                cover = intent.getStringExtra("cover");
                tripId = intent.getLongExtra("trip_id", -1);
            }
            break;
        }
    }

    private void bindListeners() {
        gridCover.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Logger.e("arg2 = " + position);
                // In photo modes a tap only changes cover. In track mode it writes the tapped
                // track's photo into the trip's cover. Either way, the redraw after
                // notifyDataSetChanged moves the check mark and updates photoId or selectedIndex.
                if (mode != 1) {
                    cover = coverAdapter.photos.get(position).coverPath;
                }
                else {
                    trip.cover = coverAdapter.getTrackPhoto(position);
                    coverAdapter.setTrip(trip);
                }

                coverAdapter.notifyDataSetChanged();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Photo modes send the photoId recorded at the last redraw, the photo whose
                // coverPath matched cover.
                if(mode != 1)
                {
                    showProgress();

                    tripManager.changeCover(tripId, photoId, -2, eventListener);
                }
                else {
                    // Track mode first saves the trip locally. Only if updateTrip returns true and
                    // there is at least one track does it send the checked track's server id and
                    // keep its photo path as the cover to return.
                    if (tripCenter.updateTrip(trip) && coverAdapter.getCount() > 0) {
                        Track track = coverAdapter.getTrack(selectedIndex);
                        showProgress();
                        cover = coverAdapter.getTrackPhoto(selectedIndex);
                        tripManager.changeCover(tripId, track.netTrackId, -2, eventListener);

                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                activity.finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * arg1 -1 means a network error. arg1 -2 is a cover-change reply, where arg2 1 means success:
     * the cover path is returned and the screen closes. Other arg1 values are not acted on.
     */
    private Handler resultHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                hideProgress();
                Utility.showToast((Context) activity, R.string.toast_error_network);
            }
            else if(msg.arg1 == -2)
            {
                hideProgress();

                if (msg.arg2 == 1) {
                    Utility.showToast((Context) activity, R.string.toast_change_trip_cover_success);
                    Intent intent = new Intent();
                    intent.putExtra("cover", cover);
                    setResult(RESULT_OK, intent);
                    activity.finish();
                }
                else {
                    Utility.showToast((Context) activity, R.string.toast_trip_setting_failure);
                }
            }
        }
    };

    private HttpTask.EventListener eventListener = new HttpTask.EventListener () {
        @Override
        public void onStart(int sessionId) {
        }

        @Override
        public void onReturnValues(String method, int responseCode, int sessionId) {
            // sessionId 0 maps to a network error. Otherwise only responseCode -2 fills the
            // message, with sessionId 200 marking success. Any other reply sends a message with
            // arg1 0.
            Message msg = new Message();
            if (sessionId == 0) {
                msg.arg1 = -1;
            }
            else if (responseCode == -2) {
                msg.arg1 = responseCode;
                if (sessionId == 200) {
                    msg.arg2 = 1;
                }
                else {
                    msg.arg2 = 0;
                }
            }

            resultHandler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] method, int responseCode, int length) {
        }
    };

    /**
     * Reads mode, cover and the outer selection fields directly. As a side effect of drawing, it
     * records which entry is checked.
     */
    private class CoverAdpater extends BaseAdapter {

        private class ViewHolder {
            SimpleDraweeView photoView;
            ImageView checkView;
        }

        private List<Track> tracks;
        private Trip trip;
        public List<ChosePhotoActivity.PhotoInfo> photos;

        /**
         * One shared field; each getView call points it at the holder of the view being bound.
         */
        private ViewHolder holder;

        public CoverAdpater() {
        }

        @Override
        public int getCount() {
            // Mode 1 counts tracks, so setTracks must have run; other modes count photos.
            return mode != 1 ? photos.size() : tracks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_cover_gridview, null);
                holder = new ViewHolder();
                holder.photoView = (SimpleDraweeView) view.findViewById(R.id.ivPhoto);
                holder.checkView = (ImageView) view.findViewById(R.id.ivCheck);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            // In photo modes the cell whose coverPath equals cover gets the check, and its photoId
            // is recorded. cover must be non-null here, since equals is called on it.
            if (mode != 1) {
                holder.photoView.setTag(position);

                ChosePhotoActivity.PhotoInfo photo = photos.get(position);

                if(cover.equals(photo.coverPath))
                {
                    holder.checkView.setVisibility(View.VISIBLE);
                    photoId = photo.photoId;
                }
                else
                {
                    holder.checkView.setVisibility(View.GONE);
                }

                // Only non-empty paths are loaded, resized to 200 by 100 dp converted to pixels,
                // with a placeholder shown until ready.
                if (!TextUtils.isEmpty(photo.path)) {
                    Uri imagePath = ImageManager.toUri(photo.path);
                    ImageManager.loadWithPlaceholderAndSize(holder.photoView, R.drawable.ic_default_img, imagePath, Utility.dipToPx(ChoseCoverActivity.this, 200.0F), Utility.dipToPx(ChoseCoverActivity.this, 100.0F));
                }
            }
            else {
                Track track = tracks.get(position);

                // An empty cover checks the first track, so pressing OK then uses track 0.
                if ("".equals(trip.cover)) {
                    if (position == 0) {
                        holder.checkView.setVisibility(View.VISIBLE);
                        selectedIndex = position;
                    }
                    else {
                        holder.checkView.setVisibility(View.GONE);
                    }
                }
                else {
                    // Otherwise the track whose photo equals the cover is checked. If no track
                    // matches, selectedIndex keeps its earlier value, 0 at start.
                    if (trip.cover.equals(track.photo)) {
                        holder.checkView.setVisibility(View.VISIBLE);
                        selectedIndex = position;
                    }
                    else {
                        holder.checkView.setVisibility(View.GONE);
                    }
                }

                Logger.e("load data track photo is " + track.photo);

                // Track photos load as local files, with the path root rewritten for the trip's
                // id.
                Uri photoUri = ImageManager.toFileUri(ImageUtility.replacePathRoot(track.photo, trip.id));

                ImageManager.loadWithPlaceholderAndSize(holder.photoView, R.drawable.ic_default_img, photoUri, Utility.dipToPx(ChoseCoverActivity.this, 200.0F), Utility.dipToPx(ChoseCoverActivity.this, 100.0F));
            }

            return view;
        }

        public void setTracks(List<Track> tracks) {
            this.tracks = tracks;
        }

        public void setTrip(Trip trip) {
            this.trip = trip;
        }

        /**
         * Both lookups index tracks directly, so positions must be within the track list.
         */
        public String getTrackPhoto(int position) {
            return tracks.get(position).photo;
        }

        public Track getTrack(int position) {
            return tracks.get(position);
        }
    }

    /**
     * Each call creates a new dialog. hideProgress dismisses the latest one and clears the
     * reference, so a second hide does nothing.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
    }

    private void hideProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
