/*
 * Shows one trip's recorded track on an AMap 2D map and can play it back stop by stop. Track
 * points come either from the locally stored current trip or from the network through
 * NetTrackManager. trackListener queues msgLoadTracks on the handler; that message draws the
 * polyline and markers, then queues msgFitBounds to fit the camera. The buttons, marker clicks and
 * playback all share playIndex, selectedMarker and selectedMarkerOverlay. Playback chains three
 * steps: playSegment, then a delayed PlayRunnable, then animateSegment, whose end handler calls
 * playFrom for the next stop.
 */
package com.oblarel.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.CircleImageView;
import com.oblarel.view.support.AMapBitmapUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class AMapActivity extends BaseActivity implements View.OnClickListener,
        AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    /**
     * The MapView receives this activity's lifecycle calls, from onCreate through onDestroy.
     */
    private MapView mapView;

    private AMap aMap;

    /**
     * The track marker currently selected. Its icon is swapped for a composed bitmap with the
     * avatar until resetMarkerIcon restores it. clearSelection does not null this field.
     */
    private Marker selectedMarker;

    /**
     * An extra marker added at the selected marker's position, with the same bitmap, title and
     * Track. onMarkerClick redirects clicks on it to selectedMarker, and onInfoWindowClick reads
     * its Track.
     */
    private Marker selectedMarkerOverlay;

    private Button backButton;

    private Button previousButton, playButton, nextButton;

    private TextView titleView;

    private long tripId;

    /**
     * The two `what` codes handled by handler. msgLoadTracks always runs first and queues
     * msgFitBounds itself.
     */
    private final int msgLoadTracks = 1, msgFitBounds = 2;

    private NetTrackManager trackManager;

    /**
     * Holds only the markers actually shown: the first point, the last point, and points with a
     * note or photo, in track order. playIndex and indexOfMarker refer to this list, not to
     * tracks.
     */
    private List<Marker> markers = new ArrayList<Marker>();

    /**
     * Every loaded track point, or null until loading succeeds. The polyline uses all of them, and
     * the fit-bounds fallback centres on the first one.
     */
    List<Track> tracks = null;

    /**
     * Extreme points of the track. msgFitBounds reads entries 0 to 3 as left, right, top and
     * bottom.
     */
    List<Track> netTracks = new ArrayList<Track>();

    /**
     * Index into markers of the current stop. Playback, the previous/next buttons and marker
     * clicks all move it.
     */
    int playIndex;

    /**
     * True while playback is active. stopPlayback only cancels the animator while this is set.
     */
    boolean playing;

    /**
     * The animator for the segment now being played. It is replaced by each call to
     * animateSegment.
     */
    ObjectAnimator segmentAnimator = null;

    /**
     * The extra keys written here must match the ones read back in onCreate, getTripName and
     * getAvatarUrl, including the spelling "is_brose_local".
     */
    public static void launch(Context context, boolean browseLocal, boolean ended, String tripName, long tripId,
            String avatarUrl) {
        Intent intent = new Intent();
        intent.setClass(context, AMapActivity.class);
        intent.putExtra("trip_name", tripName);
        intent.putExtra("is_brose_local", browseLocal);
        intent.putExtra("end", ended);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("avatar", avatarUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        // When extras are missing, tripId falls back to 0, tripEnded to true and browseLocal to
        // false.
        tripId = getIntent().getLongExtra("trip_id", 0);
        tripEnded = getIntent().getBooleanExtra("end", true);
        browseLocal = getIntent().getBooleanExtra("is_brose_local", false);

        mapView = (MapView) findViewById(R.id.map);
        backButton = (Button) findViewById(R.id.btnBack);
        previousButton = (Button) findViewById(R.id.btnPrevious);
        playButton = (Button) findViewById(R.id.btnPaly);
        nextButton = (Button) findViewById(R.id.btnNext);

        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Starts forwarding lifecycle calls to the MapView; the same is done in onResume, onPause,
        // onSaveInstanceState and onDestroy. getMap is only called after this.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            MapsInitializer.loadWorldGridMap(true);
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // A fetched avatar arrives asynchronously through the Fresco listener. Marker bitmaps
        // built before it arrives use whatever avatarBitmap holds at that moment.
        loadAvatar();
        if (browseLocal) {
            // For a local trip the listener is called directly with a status of 200, so both paths
            // share one handler. The null result is not read on the local branch.
            trackListener.onReturnValues(null, 1, 200);
        } else {
            trackManager = new NetTrackManager(AMapActivity.this);
            trackManager.getTrackPoints(tripId, 1, trackListener);
        }
        logMessage("Trip Name = " + getTripName());
        // trackListener only queues msgLoadTracks, so even on the local path these info-window
        // views exist before any marker is added.
        initInfoWindow();
    }

    /**
     * Falls back to the bundled avatar drawable when no URL was passed or the fetch fails.
     */
    private void loadAvatar() {
        if (TextUtils.isEmpty(getAvatarUrl())) {
            avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
        } else {
            FrescoManager.fromUrl(getAvatarUrl()).fetchBitmap(this, new ImageResponseListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    avatarBitmap = bitmap;
                }

                @Override
                public void onFailure() {
                    avatarBitmap = BitmapFactory.decodeResource(
                            getResources(), R.drawable.avatar);
                }
            });
        }
    }

    private String getAvatarUrl() {
        return getIntent().getStringExtra("avatar");
    }

    /**
     * Only status 200 is handled. Locally, if loadCurrentTrip returns null, tracks stays null and
     * nothing is drawn. Over the network, the parser returns the points and fills netTracks with
     * the extremes.
     */
    private HttpTask.EventListener trackListener = new HttpTask.EventListener() {
        public void onStart(int taskType) {

        }

        public void onReturnValues(String result, int code, int statusCode) {
            if (statusCode == 200) {
                if (browseLocal) {
                    CurrentTripCenter currentTripCenter = CurrentTripCenter.getInstance(getApplicationContext());
                    if (currentTripCenter.loadCurrentTrip() != null) {
                        tracks = currentTripCenter.getCurrentTracks();
                        netTracks = BeanFactory.findTrackExtremes(tracks);
                    }
                } else {
                    tracks = BeanFactory.parseTrackPointsWithExtremes(result, netTracks);
                }
                if (tracks != null) {
                    handler.sendEmptyMessage(msgLoadTracks);
                }
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int headerCode, int statusCode) {
        }
    };

    /**
     * Connects every track point in list order into one polyline of width 5 in color_4abdcc. It is
     * static, so it needs the Context for the color.
     */
    public static void drawTrackPolyline(Context c, AMap map, List<Track> trackPoints) {
        PolylineOptions polylineOption = new PolylineOptions();
        for (int i = 0; i < trackPoints.size(); i++) {
            polylineOption.add(toLatLng(trackPoints.get(i)));
        }
        map.addPolyline(polylineOption
                .color(c.getResources().getColor(R.color.color_4abdcc)).width(5f));
    }

    /**
     * For example, with five points where only index 2 has a photo, markers are made for indexes
     * 0, 2 and 4. Index 0 gets map_start. Index 4 gets map_endpoint only when tripEnded; otherwise
     * it gets getMarkerIconRes.
     */
    private void addTrackMarkers(List<Track> trackPoints) {
        if (trackPoints.isEmpty()) {
            return;
        }
        Track track;
        logMessage("" + trackPoints.get(0));

        for (int i = 0; i < trackPoints.size(); i++) {
            track = trackPoints.get(i);
            if (i != 0 && i != trackPoints.size() - 1
                    && TextUtils.isEmpty(track.notes) && TextUtils.isEmpty(track.photo)) {
                // only show the first, the last and markers with note or photo
                continue;
            }
            int markerIcon = 0;
            if (i == 0) {
                markerIcon = R.drawable.map_start;
            } else if (i == trackPoints.size() - 1 && tripEnded) {
                markerIcon = R.drawable.map_endpoint;
            } else {
                markerIcon = getMarkerIconRes(track);
            }

            if (markerIcon != 0) {
                MarkerOptions markerOptions = new MarkerOptions();
                // The title carries the photo value, which getInfoWindow reads back to choose
                // between photo and text. The 0.95 anchor puts the icon's bottom centre on the
                // point.
                markerOptions
                        .icon(BitmapDescriptorFactory.fromResource(markerIcon))
                        .position(toLatLng(track)).title(track.photo + "")
                        .anchor(0.5f, 0.95f);
                Marker m = aMap.addMarker(markerOptions);
                // The Track is attached so later icon resets, info windows and the trip-page
                // intent can read it back from the marker.
                m.setObject(track);
                markers.add(m);
            }
        }

        // Selects the first marker as soon as the markers are drawn.
        if (!markers.isEmpty()) {
            logMessage(" ============ Markers count = " + markers.size());
            selectMarker(true, markers.get(0));
        }
    }


    /**
     * A category icon is used only when the point has both a netPoi and a photo. Categories 5, 6,
     * 10 and 11 have their own icons, and any other category gets im_poi_category_map_na. Without
     * a netPoi, a point with a photo gets map_photo and one without gets map_text.
     */
    public static int getMarkerIconRes(Track track) {
        int markerIcon;
        if (track.netPoi != null && !TextUtils.isEmpty(track.photo)) {
            switch (track.netPoi.category) {
                case 5:
                    markerIcon = R.drawable.im_poi_category_map_restaurant;
                    break;
                case 6:
                    markerIcon = R.drawable.im_poi_category_map_shoping;
                    break;
                case 10:
                    markerIcon = R.drawable.im_poi_category_map_hotel;
                    break;
                case 11:
                    markerIcon = R.drawable.im_poi_category_map_attraction;
                    break;
                default:
                    markerIcon = R.drawable.im_poi_category_map_na;
                    break;
            }
        } else {
            markerIcon = TextUtils.isEmpty(track.photo) ? R.drawable.map_text : R.drawable.map_photo;
        }
        return markerIcon;
    }

    /**
     * Inflates the marker-with-head layout using the invisible frame only for layout params,
     * without attaching to it. It fills in the icon and avatar, then renders the view to a Bitmap
     * through AMapBitmapUtil.fromView.
     */
    private Bitmap createMarkerBitmap(int markerIcon) {
        FrameLayout layout = (FrameLayout) findViewById(R.id.fl_invisible_view);
        View view = getLayoutInflater().inflate(R.layout.map_marker_with_head, layout, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.map_marker);

        imageView.setImageResource(markerIcon);
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.ivAvatar);
        circleImageView.setImageBitmap(avatarBitmap);
        Bitmap bitmap = AMapBitmapUtil.fromView(view);
        return bitmap;
    }

    /**
     * Every track position placed on the map in this class goes through here, using marsLatitude
     * and marsLongitude.
     */
    public static LatLng toLatLng(Track track) {
        return new LatLng(track.marsLatitude, track.marsLongitude);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending PlayRunnable and the running animator, so playback does not continue
        // while paused, and resets the button to the play icon.
        if (playing) {
            stopPlayback();
            updatePlayButton();
        }
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void logMessage(String string) {
        Logger.debug("map", "-------- " + string);
    }

    /**
     * A Handler built without a Looper uses the creating thread's, so both messages run on the UI
     * thread after onCreate returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgLoadTracks:
                    logMessage("tracks size = " + tracks.size() + " , screen width = "
                            + DisplayUtils.getScreenWidth(AMapActivity.this) + " , height = " + DisplayUtils.getScreenHeight(AMapActivity.this));
                    drawTrackPolyline(AMapActivity.this, aMap, tracks);
                    addTrackMarkers(tracks);

                    // A single track point gives no segment to step to, so Next is disabled.
                    if (tracks.size() == 1) {
                        nextButton.setEnabled(false);
                    }

                    // Queued rather than run inline, so fitting happens in a later message after
                    // this one has added the markers.
                    handler.sendEmptyMessageDelayed(msgFitBounds, 0);
                    break;
                case msgFitBounds:
                    // Fits the four extremes with 100 px padding. It then projects them to screen
                    // points and compares the left-right vertical spread with the screen height,
                    // and the top-bottom horizontal spread with the screen width.
                    if (tracks != null && netTracks != null && netTracks.size() > 0) {
                        Track left = netTracks.get(0);
                        Track right = netTracks.get(1);
                        Track top = netTracks.get(2);
                        Track bottom = netTracks.get(3);
                        bounds = new LatLngBounds.Builder().include(toLatLng(left)).include(toLatLng(right)).include(toLatLng(top)).include(toLatLng(bottom)).build();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

                        Point leftPoint = aMap.getProjection().toScreenLocation(toLatLng(left));
                        Point rightPoint = aMap.getProjection().toScreenLocation(toLatLng(right));
                        Point topPoint = aMap.getProjection().toScreenLocation(toLatLng(top));
                        Point bottomPoint = aMap.getProjection().toScreenLocation(toLatLng(bottom));
                        double deltaY = Math.abs(leftPoint.y - rightPoint.y);
                        double deltaX = Math.abs(topPoint.x - bottomPoint.x);
                        logMessage("deltaX = " + deltaX + " , deltaY = " + deltaY);
                        // the track does not fit on screen: center on the first track point instead
                        if (deltaY > DisplayUtils.getScreenHeight(AMapActivity.this) || deltaX > DisplayUtils.getScreenWidth(AMapActivity.this)) {
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(tracks.get(0)), aMap.getMaxZoomLevel()));
                        }
                    }

                    break;
            }
        }

    };

    private LatLngBounds bounds;

    /**
     * Never returns null; a missing or empty extra becomes "".
     */
    private String getTripName() {
        String title = getIntent().getStringExtra("trip_name");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        return title;
    }

    private View infoWindowView;

    private SimpleDraweeView badgeView;

    private boolean browseLocal;

    private boolean tripEnded;

    private Bitmap avatarBitmap;

    /**
     * Shared across segments. It is set by onAnimationCancel and read in onAnimationEnd to decide
     * whether playback goes on.
     */
    boolean animationCancelled;

    /**
     * Posted by playSegment with a 3 s delay, and stored in playRunnable so stopPlayback can
     * remove it before it runs. run restores the start marker's icon and adds a temporary avatar
     * marker centred on the start position with the same Track. It then clears the selection and
     * animates that marker to the end position.
     */
    private class PlayRunnable implements Runnable {
        Marker startMarker;
        Marker endMarker;

        public PlayRunnable(Marker startMarker, Marker endMarker) {
            this.startMarker = startMarker;
            this.endMarker = endMarker;
        }

        public void run() {
            resetMarkerIcon(startMarker);
            FrameLayout fl = (FrameLayout) findViewById(R.id.fl_invisible_view2);
            View view = getLayoutInflater().inflate(R.layout.map_head_photo, fl, false);
            CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.ivAvatar);
            circleImageView.setImageBitmap(avatarBitmap);
            Marker movingMarker = aMap.addMarker(new MarkerOptions()
                    .position(startMarker.getPosition()).icon(
                            BitmapDescriptorFactory.fromBitmap(AMapBitmapUtil
                                    .fromView(view)))
                    .anchor(0.5f, 0.5f));
            movingMarker.setObject(startMarker.getObject());
            clearSelection();
            animateSegment(movingMarker, startMarker.getPosition(), endMarker.getPosition());
        }
    }

    /**
     * One view is shared by all markers; getInfoWindow refills it on every call.
     */
    private void initInfoWindow() {
        infoWindowView = getLayoutInflater().inflate(R.layout.infow_window, null);
        badgeView = (SimpleDraweeView) infoWindowView.findViewById(R.id.badge);
        titleView = (TextView) infoWindowView.findViewById(R.id.title);
    }

    /**
     * An empty title shows text. At playIndex 0 this is the trip-begin string with the trip name;
     * otherwise it is the note, or an empty string. A non-empty title is treated as a photo and
     * loaded into the badge, from a local path when browseLocal and otherwise from a resized URL.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        Track track = (Track) marker.getObject();
        boolean noPhoto = TextUtils.isEmpty(marker.getTitle());
        if (noPhoto) {
            badgeView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(track.notes)) {
                if (playIndex == 0) {
                    titleView.setText(getString(R.string.trip_is_begin, getTripName()));
                } else {
                    titleView.setText(track.notes);
                }
            } else if (playIndex == 0) {
                titleView.setText(getString(R.string.trip_is_begin, getTripName()));
            } else {
                titleView.setText("");
            }
        } else {
            badgeView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            if (browseLocal) {
                FrescoManager.fromLocal(marker.getTitle()).placeholder(R.drawable.photo_placeholder).into(badgeView);
            } else {
                // load smaller photos when there are many markers
                boolean manyMarkers = markers.size() > 160;
                // Example: with 200 markers the photo is requested at 75 x 50 dp instead of 150 x
                // 100 dp.
                if (!TextUtils.isEmpty(marker.getTitle())) {
                    FrescoManager.fromUrl(marker.getTitle()).placeholder(R.drawable.photo_placeholder).resizeEnabled(true)
                            .resize(DisplayUtils.dpToPx(this, manyMarkers ? 75f : 150f),
                                    DisplayUtils.dpToPx(this, manyMarkers ? 50f : 100f)).into(badgeView);
                }
            }
        }
        logMessage("note = " + track.notes + " , photo = " + marker.getTitle() + " , marker index = " + indexOfMarker(marker));
        return infoWindowView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * A click on the overlay is redirected to the real marker underneath, because only the real
     * marker is in markers. Returning false lets the map apply its default marker-click behavior
     * as well.
     */
    @Override
    public boolean onMarkerClick(Marker arg0) {
        if (selectedMarkerOverlay != null && selectedMarker != null
                && arg0.getId().equals(selectedMarkerOverlay.getId())) {
            arg0 = selectedMarker;
        }
        stopPlayback();
        clearSelection();
        onMarkerSelected(arg0);
        playIndex = indexOfMarker(selectedMarker);
        return false;
    }

    /**
     * Matches by marker id. It returns 0 when the marker is not in markers, such as the moving or
     * overlay marker, so an unknown marker counts as the first.
     */
    private int indexOfMarker(Marker marker) {
        int ret = 0;
        for (int i = 0; i < markers.size(); i++) {
            if (marker.getId().equals(markers.get(i).getId())) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Restores the selected marker's plain icon and removes the overlay. Both references are kept
     * afterwards.
     */
    private void clearSelection() {
        if (selectedMarker != null) {
            logMessage("clear last mark " + selectedMarker.getTitle());
            resetMarkerIcon(selectedMarker);
        }

        if (selectedMarkerOverlay != null) {
            selectedMarkerOverlay.remove();
        }
    }

    /**
     * The icon comes from getMarkerIconRes for the marker's Track, regardless of the marker's
     * position in the list.
     */
    private void resetMarkerIcon(Marker marker) {
        marker.setIcon(BitmapDescriptorFactory.fromResource(getMarkerIconRes((Track) marker.getObject())));
        marker.hideInfoWindow();
    }

    /**
     * Requires a non-empty markers list. The first marker gets map_start, and the last gets
     * map_endpoint only when tripEnded; the rest get their category icon. The same composed bitmap
     * goes on the marker and on the new overlay, which copies the title and Track so the info
     * window and trip-page intent can use it.
     */
    private void selectMarker(boolean select, Marker marker) {
        selectedMarker = marker;

        Bitmap bitmap = null;
        if (selectedMarker == markers.get(0)) {
            bitmap = createMarkerBitmap(R.drawable.map_start);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else if (selectedMarker == markers.get(markers.size() - 1) && tripEnded) {
            bitmap = createMarkerBitmap(R.drawable.map_endpoint);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            bitmap = createMarkerBitmap(getMarkerIconRes((Track) marker.getObject()));
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        selectedMarkerOverlay = aMap.addMarker(new MarkerOptions()
                .position(marker.getPosition()).anchor(0.5f, 0.95f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .title(marker.getTitle()));

        if (selectedMarker.getObject() != null) {
            selectedMarkerOverlay.setObject(selectedMarker.getObject());
        }
    }

    /**
     * Example: with 3 markers, selecting index 2 enables Previous and disables Next. Camera
     * movement is left to the callers.
     */
    private void selectAndMoveTo(Marker marker) {
        clearSelection();
        previousButton.setEnabled(indexOfMarker(marker) != 0);
        nextButton.setEnabled(indexOfMarker(marker) != markers.size() - 1);

        selectMarker(true, marker);
    }

    private void onMarkerSelected(Marker marker) {
        selectAndMoveTo(marker);
    }

    @Override
    public void onMapClick(LatLng arg0) {
        logMessage("on map clicked " + arg0);
        // While playing, the info window stays up so the current stop remains labelled.
        if (!playing) {
            if (selectedMarker != null) {
                selectedMarker.hideInfoWindow();
            }
            if (selectedMarkerOverlay != null) {
                selectedMarkerOverlay.hideInfoWindow();
            }
        }
    }

    /**
     * Stops a running segment first. It then opens the trip page for the overlay's Track, so this
     * relies on a selection existing.
     */
    @Override
    public void onInfoWindowClick(Marker arg0) {
        if (segmentAnimator != null && segmentAnimator.isRunning()) {
            stopPlayback();
        }
        Intent intent = new Intent();
        // A local trip has no trip page to open, so there the tap only stops the playback.
        if (!browseLocal) {
            intent.setClass(this, BrowseTripActivity.class);
            intent.putExtra("trackId", ((Track) selectedMarkerOverlay.getObject()).netTrackId);
            intent.putExtra("tripId", tripId);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
        }
    }

    @Override
    @Instrumented
    public void onClick(View arg0) {
        VdsAgent.onClick(this, arg0);
        switch (arg0.getId()) {
            // Toggles playback. Starting clears the selection first, since playSegment selects the
            // start marker itself.
            case R.id.btnPaly:
                if (playing) {
                    stopPlayback();
                } else {
                    clearSelection();
                    startPlayback();
                }
                break;
            case R.id.btnPrevious:
                // Guards the lower end so playIndex never goes below the first marker.
                if (playIndex <= 0) {
                    return;
                }
                logMessage("click previous");
                clearSelection();
                // playIndex is decremented before stopPlayback. If the cancel fires the animator's
                // end handler, that handler advances playIndex again and selects that marker.
                playIndex--;
                stopPlayback();
                aMap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(playIndex).getPosition()), 500, null);
                selectAndMoveTo(markers.get(playIndex));
                markers.get(playIndex).showInfoWindow();
                break;
            case R.id.btnNext:
                // Guards the upper end so playIndex never passes the last marker.
                if (playIndex >= markers.size() - 1) {
                    return;
                }
                logMessage("click next");
                clearSelection();
                stopPlayback();

                playIndex++;
                logMessage("btnNext playIndex++ = " + playIndex);
                aMap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(playIndex).getPosition()), 500, null);
                logMessage("showMarkerPhoto playIndex = " + playIndex);
                selectAndMoveTo(markers.get(playIndex));
                markers.get(playIndex).showInfoWindow();
                break;
        }
        // Runs for the play toggle and for every step taken, but not when a guard returned early.
        updatePlayButton();
    }

    /**
     * At the last marker, playback restarts from 0. With a single marker there is no segment, so
     * that marker is shown with the pause icon for 3 s and then everything resets. Otherwise
     * playFrom continues from playIndex.
     */
    private void startPlayback() {
        if (!markers.isEmpty() && playIndex == markers.size() - 1) {
            playIndex = 0;
            if (markers.size() == 1) {
                aMap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(0).getPosition()));
                markers.get(0).showInfoWindow();
                nextButton.setEnabled(false);
                selectMarker(true, markers.get(0));
                previousButton.setEnabled(false);
                playing = true;
                updatePlayButton();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playing = false;
                        updatePlayButton();
                        markers.get(0).hideInfoWindow();
                        aMap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(0).getPosition()));
                    }
                }, 3000);

                return;
            }
        }

        playFrom(markers, playIndex);
    }

    /**
     * Removes a pending PlayRunnable and cancels the animator. On Android, cancelling a started
     * animator calls onAnimationCancel and then onAnimationEnd, so the end handler still advances
     * playIndex and selects the next stop without continuing.
     */
    private void stopPlayback() {
        if (playRunnable != null) {
            handler.removeCallbacks(playRunnable);
        }
        if (segmentAnimator != null && playing) {
            segmentAnimator.cancel();
        }
        playing = false;

    }

    private void updatePlayButton() {
        if (playing) {
            playButton.setBackgroundResource(R.drawable.btn_pause);
        } else {
            playButton.setBackgroundResource(R.drawable.btn_play);
        }
    }

    /**
     * Example with 3 markers: from index 0 it plays segment 0 to 1. The animation end raises
     * playIndex to 1 and plays 1 to 2, then index 2 takes the last-marker branch. That branch
     * stops, selects the last marker and fixes the buttons, and needs selectedMarker to be set.
     */
    private void playFrom(List<Marker> markers, int fromIndex) {
        Log.e("map", "play trip index = " + fromIndex);

        if (fromIndex == markers.size() - 1) {
            playing = false;
            updatePlayButton();
            nextButton.setEnabled(false);
            previousButton.setEnabled(true);
            selectedMarker.hideInfoWindow();
            selectMarker(true, markers.get(fromIndex));
            playIndex = fromIndex;
        } else {
            playing = true;
            if (fromIndex < markers.size() - 1) {
                aMap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(fromIndex)
                        .getPosition()), 350, null);
                playSegment(markers.get(fromIndex),
                        markers.get(fromIndex + 1));
            }
        }
    }

    private PlayRunnable playRunnable;

    /**
     * Animates over 800 ms to a box around the given points with 200 px padding. callback runs
     * when the move ends.
     */
    private void moveCameraToBounds(AMap.CancelableCallback callback, LatLng... ll) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng l : ll) {
            builder.include(l);
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200), 800, callback);
    }

    /**
     * Selects the start stop and shows its info window for 3 s before the move. The stored
     * runnable is what stopPlayback removes.
     */
    private void playSegment(final Marker startMarker, final Marker endMarker) {
        selectAndMoveTo(startMarker);

        startMarker.showInfoWindow();
        playRunnable = new PlayRunnable(startMarker, endMarker);
        handler.postDelayed(playRunnable, 3000);
    }

    /**
     * Straight-line distance in screen pixels under the current camera. For example, points
     * projected to (0,0) and (300,400) give 500.
     */
    private double distanceBetween(LatLng from, LatLng to) {
        Projection projection = aMap.getProjection();
        Point fromPoint = projection.toScreenLocation(from);
        Point toPoint = projection.toScreenLocation(to);

        double distance = Math.sqrt(Math.abs(toPoint.x - fromPoint.x)
                * Math.abs(toPoint.x - fromPoint.x)
                + Math.abs(toPoint.y - fromPoint.y)
                * Math.abs(toPoint.y - fromPoint.y));
        return distance;
    }

    /**
     * The animator interpolates latitude as a float. It is started only after the camera has
     * fitted the current and next marker. Its duration is min(pixel distance, screen height) /
     * velocity seconds, with a velocity of a quarter of the screen width per second.
     */
    private void animateSegment(final Marker marker, final LatLng from, final LatLng to) {
        segmentAnimator = ObjectAnimator.ofFloat(from, "latitude", (float) from.latitude, (float) to.latitude);
        if (playIndex < markers.size() - 1) {
            moveCameraToBounds(new AMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    // Example: a 1080 px wide, 1920 px high screen gives a velocity of 270. A 540
                    // px segment lasts 2 s, and a 5000 px segment is capped at 1920/270, about
                    // 7111 ms.
                    double velocity = DisplayUtils.getScreenWidth(AMapActivity.this) / 4;
                    double maxDistance = DisplayUtils.getScreenHeight(AMapActivity.this);
                    logMessage("velocity = " + velocity);
                    double time = Math.min(distanceBetween(from, to) / velocity, maxDistance / velocity);
                    segmentAnimator.setDuration((int) (time * 1000));
                    segmentAnimator.start();
                }

                @Override
                public void onCancel() {
                }
            }, markers.get(playIndex).getPosition(), markers.get(playIndex + 1).getPosition());
        } else {
            // At the last marker there is no next point, so this only pans, and the animator is
            // never started here.
            aMap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(playIndex).getPosition()));
        }

        final double deltaLat = to.latitude - from.latitude;
        final double deltaLng = to.longitude - from.longitude;

        segmentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Longitude follows the animated fraction linearly. Example: from (30, 120) to
                // (31, 122), latitude 30.5 gives a fraction of 0.5 and longitude 121.
                double progress = (double) (Float) animation.getAnimatedValue();
                double latDelta = animation.getAnimatedFraction();
                double lngDelta = latDelta * deltaLng;
                marker.setPosition(new LatLng(progress, from.longitude + lngDelta));
            }
        });

        // The end handler returns early if the activity is finishing. Otherwise it removes the
        // moving marker and advances playIndex. After a normal end it keeps playing; after a
        // cancel it only pans to, selects and labels the stop just reached.
        segmentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Reset at each start, because the flag is shared by successive segments.
                animationCancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (AMapActivity.this.isFinishing()) {
                    return;
                }
                marker.remove();
                logMessage("onAnimationEnd");
                playIndex++;

                if (!animationCancelled) {
                    playFrom(markers, playIndex);
                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(playIndex).getPosition()), 350, null);
                    selectAndMoveTo(markers.get(playIndex));
                    markers.get(playIndex).showInfoWindow();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animationCancelled = true;
                logMessage("onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }


}
