/*
 * Shows a trip's photo tracks full-screen in a swipeable ViewPager, with each photo's text, place,
 * time, like, comment and share controls, plus an auto-play slideshow. Tracks come from the static
 * wayPoints set before launch. loadTracks flattens them on a background thread into
 * NetDaysAdapter. Each page change through pageListener rebinds the overlay and stores the track
 * id, liked state and position as tags on likeLayout and commentLayout, which the like and comment
 * handlers read back. Like results reach the UI through handler messages, and comment results come
 * back through onActivityResult; every edited track is collected in changedTracks and returned in
 * onBackPressed. A Timer-driven PlayTimerTask advances the pages every three seconds until
 * stopPlayback cancels it.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.DrawweeProgressDrawable;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.http.LocalImageRequestBuilder;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.utility.VectorUtil;
import com.oblarel.view.adapter.BasePagerAdapter;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.controller.ShareTrack;
import com.oblarel.view.customview.photodraweeview.OnViewTapListener;
import com.oblarel.view.customview.photodraweeview.PhotoDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Long-click on a photo offers to save it, and a view tap toggles the overlay controls; getView
 * attaches both listeners to every page's PhotoDraweeView.
 */
public class BrowseModeActivity extends BaseActivity implements View.OnLongClickListener,
        OnViewTapListener {

    /**
     * Values of Message.arg1 sent to handler: msgError raises a network toast, and msgLike and
     * msgUnlike carry a like or unlike result.
     */
    private final int msgError = -1;
    private final int msgLike = 0;
    private final int msgUnlike = 1;
    /**
     * Comment screens are started with requestCodeComment plus the page position, so
     * onActivityResult gets the position back by subtracting it; page 3, for example, uses 100003.
     */
    private final int requestCodeComment = 100000;
    private final int requestCodeOther = 500000;
    /**
     * Values of Message.arg2: stateOne marks an HTTP 200 result whose msg.obj is the track, and
     * stateNormal marks a failure whose msg.obj is the parsed prompt.
     */
    private final int stateNormal = 0;
    private final int stateOne = 1;
    /**
     * Index of the page last bound by onPageSelected. loadTracks first sets it to the page of the
     * requested trackId, and onPageMoved compares it with the new page before it is overwritten.
     */
    private int currentIndex;
    private int screenHeight;
    private int screenWidth;
    /**
     * Both default to -1 when the intent lacks them; trackId chooses the starting page in
     * buildTracks.
     */
    private long tripId;
    private long trackId;
    private String tripName;
    private boolean isSinger = false;
    /**
     * Static input shared with the caller; it must hold the trip's days before this activity
     * starts, because loadTracks reads its days and a null value gives an empty pager.
     */
    public static NetWayPoints wayPoints = null;
    /**
     * True while the top bar, text and time are shown. onViewTap uses it to choose between hiding
     * and showing, and onPageSelected uses it to decide whether the text or the model line becomes
     * visible.
     */
    private boolean controlsVisible = true;
    /**
     * Set when a like or unlike request is sent and cleared by handler when its result arrives, so
     * taps in between are ignored.
     */
    private boolean likeBusy = false;
    /**
     * Saved in onSaveInstanceState so that resumePlayback can restart the slideshow after
     * recreation.
     */
    private boolean isPlaying = false;
    private boolean pendingPlay = false;
    private ViewPager pager;
    private NetDaysAdapter adapter;
    private NetTrackManager trackManager;
    private ImageButton backButton;
    private ImageButton playButton;
    private TextView titleView;
    private TextView contentText;
    private TextView likeView;
    private TextView commentView;
    private TextView shareView;
    private TextView timeView;
    private TextView locationView;
    private ImageView locationIcon;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private RelativeLayout tabBar;
    private LinearLayout toolBar;
    private LinearLayout contentLayout;
    private AlertDialog saveDialog;
    private Activity activity;
    private Drawable likeDrawable;
    private Drawable likedDrawable;

    private UserCenter userCenter;

    /**
     * Tracks whose like or comment data changed on this screen, keyed by id; the map is sent back
     * to the caller on back press.
     */
    private HashMap<Long, NetTrack> changedTracks;
    private ShareTrack shareTrack;
    private Animation hideTopAnimation;
    private Animation showTopAnimation;
    private TextView modelView;

    /**
     * A cancelled TimerTask cannot be scheduled again, so stopPlayback drops playTask and each
     * start creates a fresh task on the same Timer.
     */
    private PlayTimerTask playTask;
    private Timer playTimer;
    private boolean isOffline = false;
    /**
     * Set after the end-of-list toast, so that a second overscroll at the last page closes the
     * screen; it is cleared when the user moves back a page.
     */
    private boolean endReached = false;
    private boolean privacyEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("debug", "onCreate!!!");
        setContentView(R.layout.browse_mode_activity);
        // readIntent must run before initViews, which hands tripName, tripId and isOffline data to
        // ShareTrack and the adapter. initViews must run before bindListeners, which uses the
        // views, shareTrack and saveDialog that initViews creates.
        readIntent();
        initViews();
        bindListeners();
        
        boolean needLoadData = true;
        // A saved state means the activity is being recreated; the saved flag restores the playing
        // state for resumePlayback below.
        if (savedInstanceState != null) {
            needLoadData = !savedInstanceState.getBoolean("orientation", false);
            isPlaying = savedInstanceState.getBoolean("isPlaying", false);
            Logger.debug("debug", "loadData!!!");
        }
        
        loadTracks(needLoadData);
        // Restarts the slideshow only when isPlaying was restored as true.
        resumePlayback();

    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the slideshow task and restores the controls, so no page
        // advances run while the screen is stopped.
        stopPlayback();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the next onCreate as a recreation, and keeps isPlaying so that playback resumes.
        outState.putBoolean("orientation", true);
        outState.putBoolean("isPlaying", isPlaying);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are used, and only once the adapter exists, because the index
        // maps to its tracks.
        if (resultCode != RESULT_OK || adapter == null) {
            return;
        }
        
        // Gets the page position back from the request code; 100004, for example, gives 4. A
        // negative index makes getTrack return null.
        int index = requestCode - requestCodeComment;
        if (index >= adapter.getCount()) {
            return;
        }
        
        NetTrack track = adapter.getTrack(index);
        if (track == null) {
            return;
        }
        
        // Each extra falls back to the track's current value, so a result that lacks a key leaves
        // that field unchanged.
        track.comments = data.getIntExtra("commentsCount", track.comments);
        track.recommendations = data.getIntExtra("likeCount", track.recommendations);
        track.recommended = data.getBooleanExtra("liked", track.recommended);
        
        // Keeps the liked-state tag in step with the returned value, so the next like tap sends
        // the matching add or delete request.
        likeLayout.setTag(adapter.tagThirdKey, track.recommended);
        bindTrackInfo(track);
        changedTracks.put(track.id, track);
    }

    @Override
    public void onBackPressed() {
        // The result carries the shown track's id, read from the likeLayout tag set in
        // onPageSelected, and the changed-tracks map; trackId is left out when no page has been
        // bound yet.
        Intent intent = new Intent();
        if (adapter != null) {
            Long trackId = (Long) likeLayout.getTag(adapter.tagFirstKey);
            if (trackId != null) {
                intent.putExtra("trackId", trackId);
            }
        }
        intent.putExtra("changeTracks", changedTracks);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Missing extras fall back to defaults: not singer, online, privacy on, and ids of -1.
        isSinger = intent.getBooleanExtra("isSinger", false);
        isOffline = intent.getBooleanExtra("isOffline", false);
        tripName = intent.getStringExtra("tripName");
        tripId = intent.getLongExtra("tripId", -1);
        trackId = intent.getLongExtra("trackId", -1);
        privacyEnabled = intent.getBooleanExtra("privacy", true);
    }

    public boolean getPrivacyEnabled() {
        return privacyEnabled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.vp_image_pager);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pagesMargin));
        backButton = (ImageButton) findViewById(R.id.btnBack);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        // When the caller allows opening the trip view, that button takes the place of the play
        // button; otherwise the play button is shown.
        if (getIntent().getBooleanExtra("is_can_go_trip", false)) {
            findViewById(R.id.btnBrowseTrip).setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.btnBrowseTrip).setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }

        titleView = (TextView) findViewById(R.id.tvTitle);
        contentText = (TextView) findViewById(R.id.tvText);
        likeView = (TextView) findViewById(R.id.tvLike);
        commentView = (TextView) findViewById(R.id.tvComment);
        shareView = (TextView) findViewById(R.id.tvShare);
        timeView = (TextView) findViewById(R.id.tvTime);
        locationView = (TextView) findViewById(R.id.tvLocation);
        locationIcon = (ImageView) findViewById(R.id.ivLocation);
        modelView = (TextView) findViewById(R.id.tvModel);
        likeLayout = (LinearLayout) findViewById(R.id.llLike);
        commentLayout = (LinearLayout) findViewById(R.id.llComment);
        shareLayout = (LinearLayout) findViewById(R.id.llShare);
        tabBar = (RelativeLayout) findViewById(R.id.rlTabBar);
        toolBar = (LinearLayout) findViewById(R.id.llToolBar);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        likeDrawable = getResources().getDrawable(R.drawable.btn_browse_mode_like);
        likedDrawable = getResources().getDrawable(R.drawable.btn_browse_mode_liked);

        trackManager = new NetTrackManager(this);

        // The screen size is kept to size each page's decode request and to split the toolbar into
        // three equal cells below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setScrollbarFadingEnabled(false);

        // A 1080-pixel-wide screen, for example, gives each of the comment, like and share cells
        // 360 pixels.
        int width = screenWidth / 3;
        commentLayout.getLayoutParams().width = width;
        likeLayout.getLayoutParams().width = width;
        shareLayout.getLayoutParams().width = width;

        Logger.debug("debug", "height = " + screenHeight + "; width = " + screenWidth);

        userCenter = UserCenter.getInstance(this);

        activity = this;
        // ShareTrack is built from the trip data already read by readIntent, and onPageSelected
        // points it at each page's track.
        shareTrack = new ShareTrack(tripName, tripId, shareLayout, userCenter, this);

        changedTracks = new HashMap<Long, NetTrack>();
        
        if (isOffline) {
            
        }

        // The prompt's buttons are attached in bindListeners; its message names the album folder
        // the photo is saved into.
        saveDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.tv_confirm_save,PathUtility.getAlbumDir().getAbsolutePath()))
                .create();
        
        hideTopAnimation = AnimationUtils.loadAnimation(activity, R.anim.top_translate_out);
        showTopAnimation = AnimationUtils.loadAnimation(activity, R.anim.top_translate_in);

    }

    private void loadTracks(boolean reset) {
        // When isSinger is set no adapter is built, so adapter stays null and the handlers that
        // check it do nothing.
        if (isSinger) {
            return;
        }

        // The adapter is created and filled on a background thread; only onPostExecute touches the
        // pager.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                adapter = new NetDaysAdapter(BrowseModeActivity.this);
                // A null wayPoints gives a null days list, so buildTracks leaves the adapter empty
                // and returns 0.
                List<NetDay> days = wayPoints != null ? wayPoints.days : null;
                currentIndex = adapter.buildTracks(days, trackId);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                pager.setAdapter(adapter);
                // ViewPager does not report its first page to the listener, so page 0 is bound by
                // hand. Any other start index goes through setCurrentItem, which fires
                // onPageSelected.
                if (currentIndex == 0) {
                    pageListener.onPageSelected(0);
                } else {
                    pager.setCurrentItem(currentIndex);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    private void resumePlayback() {
        // Uses the same start sequence as the play button, without hiding the controls: the first
        // page advance comes after three seconds, then one every three seconds.
        if (isPlaying) {
            playButton.setImageResource(R.drawable.btn_browse_mode_pause);
            if (playTask == null) {
                playTask = new PlayTimerTask();
            }
            if (playTimer == null) {
                playTimer = new Timer();
            }
            playTimer.schedule(playTask, 3000, 3000);
        }
    }
    
    private void bindTrackInfo(NetTrack track) {
        // A count is shown only when it is positive; zero or less leaves the label blank so that
        // only the icon remains. The like icon follows track.recommended.
        if (track.recommendations > 0) {
            likeView.setText("" + track.recommendations);
        } else {
            likeView.setText("");
        }

        if (track.comments > 0) {
            commentView.setText("" + track.comments);
        } else {
            commentView.setText("");
        }

        if (track.recommended) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(likedDrawable, null, null, null);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);
        }

        if (track.shared > 0) {
            shareView.setText("" + track.shared);
        } else {
            shareView.setText("");
        }
    }
    
    private void bindListeners() {
        pager.setOnPageChangeListener(pageListener);

        likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while a like request is pending, and pauses the slideshow before
                // doing anything else.
                if (likeBusy) {
                    return;
                }

                if (v == null) {
                    return;
                }

                if (isPlaying) {
                    stopPlayback();
                }

                // A user id of -1 means nobody is logged in; the login screen opens and no request
                // is sent.
                if (userCenter.getUserId() == -1) {
                    openLogin();
                    return;
                }

                // The tags are set by onPageSelected, so nothing is sent before a page has been
                // bound.
                if (adapter == null || v.getTag(adapter.tagFirstKey) == null) {
                    return;
                }

                likeBusy = true;
                // The track id, liked state and page position come from the tags. The position
                // travels with the request and comes back in the listener callback, which uses it
                // to find the track.
                long trackId = (Long) v.getTag(adapter.tagFirstKey);
                boolean recommended = (Boolean) v.getTag(adapter.tagThirdKey);
                int position = (Integer) v.getTag(adapter.tagFourthKey);
                // A track that is already liked sends a delete, otherwise an add; each case also
                // records an analytics event through TCAgent.
                if (recommended) {
                    trackManager.deleteRecommendation(trackId, position, unlikeListener);
                    TCAgent.onEvent(BrowseModeActivity.this, getString(R.string.talking_data_about_track), getString(R.string.talking_data_about_track_cancel_like));
                } else {
                    trackManager.addRecommendation(trackId, position, likeListener);
                    TCAgent.onEvent(BrowseModeActivity.this, getString(R.string.talking_data_about_track), getString(R.string.talking_data_about_track_like));
                }
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    stopPlayback();
                }

                // The position tag is set in onPageSelected; the comment screen's result returns
                // with request code position + requestCodeComment.
                int position = (Integer) v.getTag();
                NetTrack track = adapter.getTrack(position);
                if (track == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, CommentsActivity.class);
                intent.putExtra("tripId", tripId);
                intent.putExtra("trackId", track.id);
                intent.putExtra("tripName", tripName);
                intent.putExtra("note", track.text);
                intent.putExtra("photo", track.photo);
                intent.putExtra("net_poi",track.netpoi);
                intent.putExtra("cities", Utility.buildAddress(getApplicationContext(), track.country, track.province, track.city));
                intent.putExtra("country", track.country);
                // Drops the first five characters, turns hyphens into dots and cuts at the last
                // colon; a localTime shaped like yyyy-MM-dd HH:mm:ss becomes MM.dd HH:mm.
                String time = track.localTime.substring(5);
                time = time.replaceAll("-", ".");
                time = time.substring(0,time.lastIndexOf(":"));
                intent.putExtra("time", time);
                intent.putExtra("earthLat", track.latitude);
                intent.putExtra("earthLng", track.longitude);
                intent.putExtra("marsLat", track.marsLatitude);
                intent.putExtra("marsLng", track.marsLongitude);
                intent.putExtra("click_type",101);

                intent.putExtra("privacy", privacyEnabled);
                startActivityForResult(intent, position + requestCodeComment);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the slideshow. A running slideshow is stopped; otherwise a fresh task is
                // scheduled with a three-second delay and period, and the controls slide away.
                if (isPlaying) {
                    stopPlayback();
                } else {
                    isPlaying = true;
                    playButton.setImageResource(R.drawable.btn_browse_mode_pause);
                    if (playTask == null) {
                        playTask = new PlayTimerTask();
                    }
                    if (playTimer == null) {
                        playTimer = new Timer();
                    }
                    playTimer.schedule(playTask, 3000, 3000);

                    hideControls();
                    TCAgent.onEvent(BrowseModeActivity.this, getString(R.string.talking_data_photo_browse_mode), getString(R.string.talking_data_photo_browse_mode_play));
                }
            }
        });

        // Sharing itself is handled inside ShareTrack; this listener only pauses playback and
        // records the event.
        shareTrack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    stopPlayback();
                }
                TCAgent.onEvent(BrowseModeActivity.this, getString(R.string.talking_data_about_track), getString(R.string.talking_data_about_track_share));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                if(saveDialog.isShowing())
                    saveDialog.dismiss();
            }
        });
        
        // Saves the photo of the page at currentIndex, which onPageSelected keeps equal to the
        // page on screen.
        saveDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                NetTrack track = adapter.getTrack(currentIndex);
                savePhoto(track.photo);
                if(saveDialog.isShowing())
                    saveDialog.dismiss();
            }
        });
        
        // Opens the trip view at the current track when one is available; otherwise only the trip
        // id is passed.
        findViewById(R.id.btnBrowseTrip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BrowseTripActivity.class);
                intent.putExtra("tripId", tripId);
                if (pager != null && adapter != null) {
                    NetTrack track = adapter.getTrack(pager.getCurrentItem());
                    if (track != null) {
                        intent.putExtra("trackId", track.id);
                    }
                }
                startActivity(intent);
            }
        });

    }

    /**
     * Forwards the add-recommendation result to handler, which was created on the main thread, so
     * all view changes happen there.
     */
    final private HttpTask.EventListener likeListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int tag) {
        }

        @Override
        public void onReturnValues(String results, int position, int status) {
            Message msg = new Message();
            // Status 0 first sends a separate msgError message for the network toast. A like
            // message is still sent after it, carrying the failure prompt, so handler clears
            // likeBusy.
            if (status == 0) {
                msg.arg1 = msgError;
                handler.sendMessage(msg);
                msg = new Message();
            }
            msg.arg1 = msgLike;
            // Only HTTP 200 counts as success; the track is looked up by the position echoed back
            // from the request.
            if (status == 200) {
                msg.arg2 = stateOne;
                msg.obj = adapter.getTrack(position);
            } else {
                msg.arg2 = stateNormal;
                msg.obj = Utility.parsePrompt(results);
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] result, int position, int status) {
        }
    };

    /**
     * Follows the same flow as likeListener, but tags its messages msgUnlike so that handler
     * lowers the count instead of raising it.
     */
    final private HttpTask.EventListener unlikeListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int tag) {
        }

        @Override
        public void onReturnValues(String results, int position, int status) {
            Message msg = new Message();
            if (status == 0) {
                msg.arg1 = msgError;
                handler.sendMessage(msg);
                msg = new Message();
            }
            msg.arg1 = msgUnlike;
            if (status == 200) {
                msg.arg2 = stateOne;
                msg.obj = adapter.getTrack(position);
            } else {
                msg.arg2 = stateNormal;
                msg.obj = Utility.parsePrompt(results);
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] result, int position, int status) {
        }
    };

    final private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == msgError) {
                Utility.showToast(activity, R.string.toast_error_network);
            }
            
            // On success the track's liked flag and count change locally. The label and icon are
            // redrawn only if that track is still on screen, since the user may have swiped away
            // in the meantime; liking a track with 4 likes, for example, shows 5.
            if (msg.arg1 == msgLike) {
                if (msg.arg2 == stateOne) {
                    NetTrack track = (NetTrack) msg.obj;
                    if (track != null) {
                        track.recommended = true;
                        track.recommendations += 1;
                        if ((Long) likeLayout.getTag(adapter.tagFirstKey) == track.id) {
                            if (track.recommendations == 0) {
                                likeView.setText("");
                            } else {
                                likeView.setText("" + track.recommendations);
                            }
                            likeView.setCompoundDrawablesWithIntrinsicBounds(likedDrawable, null,
                                    null, null);
                        }
                        // Stores the new liked state in the tag and records the track in
                        // changedTracks for the caller.
                        likeLayout.setTag(adapter.tagThirdKey, track.recommended);
                        changedTracks.put(track.id, track);
                    }
                }
                // Cleared on success and on failure alike, which re-enables the like button.
                likeBusy = false;
            }

            if (msg.arg1 == msgUnlike) {
                if (msg.arg2 == stateOne) {
                    NetTrack track = (NetTrack) msg.obj;
                    if (track != null) {
                        track.recommended = false;
                        track.recommendations -= 1;
                        if ((Long) likeLayout.getTag(adapter.tagFirstKey) == track.id) {
                            // Unliking a track with 1 like, for example, leaves 0 and a blank
                            // label.
                            if (track.recommendations == 0) {
                                likeView.setText("");
                            } else {
                                likeView.setText("" + track.recommendations);
                            }
                            likeView.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null,
                                    null, null);
                        }
                        likeLayout.setTag(adapter.tagThirdKey, track.recommended);
                        changedTracks.put(track.id, track);
                    }
                }
                likeBusy = false;
            }
        }

    };

    final private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        
        // Becomes true once the pager is idle on the last page. A later idle with no settle in
        // between means the user dragged past the end without moving.
        boolean idleAtEnd = false;
        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the last page is watched. The first overscroll shows an end toast and sets
            // endReached; the next one closes the screen through onBackPressed.
            if ((currentIndex+1) == adapter.getCount()) {
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    idleAtEnd = false;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (idleAtEnd) {
                        if (endReached) {
                            BrowseModeActivity.this.onBackPressed();
                        } else {
                            Utility.showToast(activity, R.string.toast_browse_end);
                            endReached = true;
                        }
                    }
                    idleAtEnd = true;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // getTrack returns null for a position out of range, which leaves the overlay as it
            // was.
            NetTrack track = adapter.getTrack(position);
            if (track == null) {
                return;
            }
            // Text is shown only while the controls are visible; an empty text hides the view in
            // both modes.
            if (track.text != null && !track.text.isEmpty()) {
                contentText.setText(track.text);
                if (controlsVisible) {
                    contentText.setVisibility(View.VISIBLE);
                }
            } else {
                contentText.setText("");
                
                contentText.setVisibility(View.GONE);
            }

           
            NetPoi netpoi = track.netpoi;
            // A point of interest comes first: its name is shown, with a category icon when the
            // category has one. Otherwise the built address is used, and it is hidden when it is
            // empty or ends in the text null.
            if (netpoi!=null) {
                locationView.setVisibility(View.VISIBLE);
                locationIcon.setVisibility(View.VISIBLE);
                if (Category.getPoiIcons().containsKey(netpoi.category)) {
                    VectorUtil.setVectorImage(locationIcon, Category.getPoiIcons().get(netpoi.category));
                }
                locationView.setText(track.netpoi.name);
            } else {
                String city = Utility.buildAddress(getApplicationContext(), track.country, track.province, track.city);
                if (city == null || city.isEmpty() || city.endsWith("null")) {
                    locationView.setVisibility(View.GONE);
                    locationIcon.setVisibility(View.GONE);
                } else {
                    locationView.setVisibility(View.VISIBLE);
                    locationIcon.setVisibility(View.VISIBLE);
                    locationIcon.setImageResource(R.drawable.browse_mode_location);
                    locationView.setText(city);
                }
            }

            // The model line belongs to the hidden-controls mode, so it becomes visible only while
            // the controls are hidden; the literal string null counts as empty.
            if (track.model != null && !track.model.isEmpty() && !track.model.equals("null")) {
                modelView.setText(track.model);
                if (!controlsVisible) {
                    modelView.setVisibility(View.VISIBLE);
                }
            } else {
                modelView.setText("");
                modelView.setVisibility(View.GONE);
            }

            // Hyphens become dots and everything from the last colon is cut, so a value shaped
            // like yyyy-MM-dd HH:mm:ss shows as yyyy.MM.dd HH:mm.
            String stime = track.localTime.replaceAll("-", ".");
            timeView.setText(stime.substring(0, stime.lastIndexOf(":")));
            bindTrackInfo(track);
            // The title takes the track's day, a page number counted from 1 and the page count;
            // the third of 10 photos, for example, shows 3 and 10.
            String title = getString(R.string.browse_mode_title,track.day,position + 1,adapter.getCount());
            titleView.setText(title);

            // 记录track id,hasReccorded,position 用于赞操作
            likeLayout.setTag(adapter.tagFirstKey, track.id);
            likeLayout.setTag(adapter.tagThirdKey, track.recommended);
            likeLayout.setTag(adapter.tagFourthKey, position);
            // 记录位置 用于评论操作
            commentLayout.setTag(position);

            shareTrack.setNetTrack(track);

            // Must run before currentIndex is overwritten, so that onPageMoved sees the previous
            // page.
            onPageMoved(currentIndex, position);

            currentIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float arg1, int offset) {
        }
    };

    /**
     * Only a backward move matters: it stops the slideshow and resets endReached so the end toast
     * can show again. Going from page 5 to page 4 stops playback, while 4 to 5 changes nothing.
     */
    private void onPageMoved(int oldIndex, int newIndex) {
        
        if (oldIndex > newIndex) {
            if (isPlaying) {
                stopPlayback();
            }
            endReached = false;
        }
    }

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Used when playback starts. The top bar slides out, the text and time fade over 400 ms, and
     * the content block slides down by the toolbar height.
     */
    private void hideControls() {
        tabBar.startAnimation(hideTopAnimation);
        tabBar.setVisibility(View.GONE);

        AlphaAnimation a = new AlphaAnimation(1f, 0f);
        a.setDuration(400);
        // Text and time are set GONE only once the fade ends, so the fade stays visible; the model
        // line then appears if it has text.
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentText.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                String city = modelView.getText().toString();
                if (city == null || city.isEmpty()) {
                } else {
                    modelView.setVisibility(View.VISIBLE);
                }
            }
        };
        a.setAnimationListener(listener);
        
        contentText.startAnimation(a);
        timeView.startAnimation(a);
        // fillAfter keeps the content block shifted after the animation ends; stopPlayback clears
        // it with clearAnimation before the controls come back.
        TranslateAnimation trans = new TranslateAnimation(0, 0, 0, toolBar.getHeight());
        trans.setDuration(400);
        trans.setFillAfter(true);
        contentLayout.startAnimation(trans);
        controlsVisible = false;
    }
    
    /**
     * Tap variant of hideControls. The tapped view's tag gives the page position, and that track's
     * text decides whether the text view fades out or is hidden at once.
     */
    private void hideControlsAnimated(View v) {
        tabBar.startAnimation(hideTopAnimation);
        tabBar.setVisibility(View.GONE);

        AlphaAnimation a = new AlphaAnimation(1f, 0f);
        a.setDuration(400);
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentText.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                String city = modelView.getText().toString();
                if (city == null || city.isEmpty()) {
                } else {
                    modelView.setVisibility(View.VISIBLE);
                }
            }
        };
        a.setAnimationListener(listener);
        
        // The tag is the position set on each PhotoDraweeView in getView.
        int position = (Integer) v.getTag();
        NetTrack track = adapter.getTrack(position);
        if (track.text != null && !track.text.isEmpty()) {
            contentText.setVisibility(View.VISIBLE);
            contentText.startAnimation(a);
        } else {
            contentText.setVisibility(View.GONE);
        }
        timeView.startAnimation(a);
                
        TranslateAnimation trans = new TranslateAnimation(0, 0, 0, toolBar.getHeight());
        trans.setDuration(400);
        trans.setFillAfter(true);
        contentLayout.startAnimation(trans);
        controlsVisible = false;
    }

    /**
     * This makes the bar and time visible, and the text only when the current page has some. The
     * model line is hidden because it only belongs to the hidden-controls mode.
     */
    private void showControls(boolean animate) {
        tabBar.setVisibility(View.VISIBLE);
        contentText.setVisibility(TextUtils.isEmpty(contentText.getText()) ? View.GONE : View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        // Without animation, as when called from stopPlayback, the views simply reappear.
        if (animate) {
            tabBar.startAnimation(showTopAnimation);
            AlphaAnimation a = new AlphaAnimation(0f, 1f);
            a.setDuration(400);
            
            contentText.startAnimation(a);
            timeView.startAnimation(a);
            // Slides the content block up from toolbar height back into place, reversing the hide
            // translation.
            TranslateAnimation trans = new TranslateAnimation(0, 0, toolBar.getHeight(), 0);
            trans.setDuration(400);
            contentLayout.startAnimation(trans);
        }
        modelView.setVisibility(View.GONE);
        controlsVisible = true;
    }
    
    /**
     * Tap variant of showControls. It reloads the text from the tapped page's track so the text
     * matches that page, then fades the top bar, text and time back in and slides the content
     * block up.
     */
    private void showTrackControls(boolean animate, View v) {
        int position = (Integer) v.getTag();
        NetTrack track = adapter.getTrack(position);
        if (track.text != null && !track.text.isEmpty()) {
            contentText.setText(track.text);
            contentText.setVisibility(View.VISIBLE);
        } else {
            
            contentText.setVisibility(View.GONE);
        }
        tabBar.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        
        
        
        if (animate) {
            tabBar.startAnimation(showTopAnimation);
            AlphaAnimation a = new AlphaAnimation(0f, 1f);
            a.setDuration(400);
            if (track.text != null && !track.text.isEmpty()) {
                contentText.setVisibility(View.VISIBLE);
                contentText.startAnimation(a);
            } else {
                contentText.setVisibility(View.GONE);
            }
            timeView.startAnimation(a);
            
            TranslateAnimation trans = new TranslateAnimation(0, 0, toolBar.getHeight(),0);
            trans.setDuration(400);
            contentLayout.startAnimation(trans);
        }
        
        modelView.setVisibility(View.GONE);
        controlsVisible = true;
    }

    /**
     * Cancelling the task stops further page advances, and the Timer is kept for the next start.
     * clearAnimation removes the fill-after offset left by the hide translation before the
     * controls return without animation.
     */
    private void stopPlayback() {
        if (playTask != null) {
            playTask.cancel();
            playTask = null;
        }
        contentLayout.clearAnimation();
        showControls(false);
        playButton.setImageResource(R.drawable.btn_browse_mode_play);
        isPlaying = false;
        pendingPlay = false;
    }
    
    /**
     * Holds the flattened list of photo tracks. The three tag keys are resource ids used with
     * View.setTag(int, Object) on likeLayout, so the like handler can read the track id, liked
     * state and position.
     */
    private class NetDaysAdapter extends BasePagerAdapter {

        private List<NetTrack> tracks;

        final public int tagFirstKey = R.id.tag_first;
        final public int tagThirdKey = R.id.tag_third;
        final public int tagFourthKey = R.id.tag_fourth;

        private class ViewHolder {
            public PhotoDraweeView photoView;
            public ProgressBar progressBar;
            
        }

        public NetDaysAdapter(Context context) {
            super(context);
        }

        /**
         * Flattens all days into one list, keeping only tracks with a photo and stamping each with
         * its day. Returns the index of the track whose id equals trackId, the last match if there
         * are several, or 0. For days [[A, B without photo], [C]] with C's id, the list is [A, C]
         * and the result is 1. A null days list leaves tracks null and the count 0.
         */
        public int buildTracks(List<NetDay> days, long trackId) {
            int currentIndex = 0;
            if (days != null) {
                int daysCount = days.size();
                tracks = new ArrayList<NetTrack>();
                for (int i = 0; i < daysCount; i++) {
                    NetDay day = days.get(i);
                    int count = day.tracks.size();
                    for (int j = 0; j < count; j++) {
                        NetTrack track = day.tracks.get(j);
                        if (track.photo != null && !track.photo.isEmpty()) {
                            track.day = day.day;
                            tracks.add(track);
                            if (track.id == trackId) {
                                currentIndex = tracks.size() - 1;
                            }
                        }
                    }
                }

                // Replaces the base adapter's items with the new list and notifies the pager of
                // the change.
                clear();
                addAll(tracks);
                notifyDataSetChanged();
            }
            return currentIndex;
        }

        @Override
        public int getCount() {
            return tracks != null ? tracks.size() : 0;
        }

        /**
         * Returns null for any position outside the list, or before buildTracks has built it;
         * callers treat null as nothing to show.
         */
        public NetTrack getTrack(int position) {
            return tracks != null && position >=0 && position < tracks.size() ? tracks.get(position) : null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = BrowseModeActivity.this.getLayoutInflater().inflate(R.layout.browse_mode_image, null);
                holder = new ViewHolder();
                holder.photoView = (PhotoDraweeView) convertView.findViewById(R.id.ivDestination);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbDownloadImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.photoView.setTag(position);
            holder.photoView.setOnViewTapListener(BrowseModeActivity.this);
            holder.photoView.setOnLongClickListener(BrowseModeActivity.this);
            final NetTrack track = getTrack(position);
            if (track != null) { 
                Uri uri = null;
                Log.i("test", "issssoffline = " + isOffline);
                // Offline trips load from a file named by the MD5 of the photo URL in the trip's
                // offline folder. If that file is absent, no request is made and the page stays
                // empty.
                if(isOffline) {
                    File file = new File(PathUtility.getOffTripDir(tripId+""), Utility.md5(track.photo));
                    if (file.exists()){
                        uri = ImageManager.toFileUri(file.getAbsolutePath());
                        Log.i("test","file.getAbsolutePath()");
                    }
                }
                else {
                    String url = track.photo;
                    if (!TextUtils.isEmpty(url)) {
                        uri = ImageManager.toUri(url);
                    }
                }

                if(uri!= null) {
                    holder.progressBar.setVisibility(View.VISIBLE);

                    // Decoding is sized to the screen, and thumbnail previews may appear before
                    // the full image loads.
                    ImageRequest request = LocalImageRequestBuilder
                            .of(uri)
                            .setResizeOptions(new ResizeOptions(screenWidth, screenHeight))
                            .setThumbnailPreviewsEnabled(true)
                            .build();

                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                    builder.setImageRequest(request);
                    // Passing the old controller lets the builder reuse it for a recycled view.
                    builder.setOldController(holder.photoView.getController());

                    final ViewHolder finalHolder = holder;
                    builder.setControllerListener(new BaseControllerListener<ImageInfo>(){

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            if (imageInfo == null) {
                                return;
                            }
                            // Gives the zoomable view the real image size once the image is set,
                            // so scaling fits the loaded photo.
                            finalHolder.photoView.updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    });

                    holder.photoView.getHierarchy().setProgressBarImage(new DrawweeProgressDrawable(){

                        @Override
                        protected boolean onLevelChange(int level) {
                            // Drawable levels run up to 10000, so this level means loading is
                            // complete and the spinner is hidden.
                            if (level == 10000) {
                                finalHolder.progressBar.setVisibility(View.GONE);
                            }
                            return super.onLevelChange(level);
                        }

                    });

                    holder.photoView.setController(builder.build());
                }
            }
            return convertView;
        }
    }
    
    /**
     * Runs on the Timer's thread and posts each page change to handler, so the pager is touched on
     * the main thread. Past the last page it stops playback and shows the end toast; with no
     * adapter the count is 0, so it stops at once.
     */
    private class PlayTimerTask extends TimerTask {
        @Override
        public void run() {
            final int next = pager.getCurrentItem() + 1;
            final int count = adapter != null ? adapter.getCount() : 0;
            Logger.debug("debug", "setCurrentItem = " + next + "; count = " + count);
            if (next < count) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(next, true);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopPlayback();
                        Utility.showToast(activity, R.string.toast_browse_end);
                    }
                });
            }
        }
        
    }

    @Override
    public boolean onLongClick(View v) {
        if (!saveDialog.isShowing()) {
            Utility.showDialogWithOblaRelStyle(saveDialog);
        }
        return false;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (controlsVisible) {
            hideControlsAnimated(view);
        } else {
            showTrackControls(true, view);
        }

    }
    
    /**
     * Loads the bitmap for url, then on the main thread writes it as a quality-100 JPEG named by
     * the MD5 of url into the album folder. It replaces any existing file, scans the new file into
     * the media store and shows its path. A failed load does nothing.
     */
    public void savePhoto(String url) {
        final String saveUrl = url;
        FrescoManager.forUrl(url).loadBitmap(this, new ImageResponseListener() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // Works on a copy made inside the callback, which is then used later on the main
                // thread.
                final Bitmap bmp = BitmapUtil.copyBitmap(bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The file name is fixed for each URL, so saving the same photo twice
                        // overwrites the earlier copy.
                        File tempFile = new File(PathUtility.getAlbumDir().getPath() + File.separator + Utility.md5(saveUrl) + ".jpg");
                        if (tempFile.exists()) {
                            tempFile.delete();
                            Logger.error("file is exists");
                        }
                        try {
                            if (tempFile.createNewFile()) {
                                FileOutputStream out = new FileOutputStream(tempFile);
                                try {
                                    if (bmp != null && !bmp.isRecycled()) {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    }

                                    out.flush();
                                } finally {
                                    // close runs in finally, so the stream is released even if
                                    // compress or flush throws.
                                    out.close();
                                }
                            }
                            String albumPath = tempFile.getAbsolutePath();
                            if (!TextUtils.isEmpty(albumPath)) {
                                scanMediaFile(albumPath);
                                Utility.showToastByLength(activity, getString(R.string.tv_save_photo_path,albumPath), Toast.LENGTH_LONG);
                            }
                        } catch (IOException e) {
                            Logger.error("save photo failed: " + e);
                            Utility.showToastByLength(activity, getString(R.string.tv_save_failed), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
            @Override
            public void onFailure() {
            }
        });
    }
    
    /**
     * Asks the media scanner to index the new file so it shows in galleries; no completion
     * callback is used.
     */
    private void scanMediaFile(String path) {

        Context context = getApplicationContext();
        MediaScannerConnection.scanFile(context, new String[] {
            path
        }, null, null);
    }
    
}
