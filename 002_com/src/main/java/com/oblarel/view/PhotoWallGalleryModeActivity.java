/*
 * Full-screen swipeable photo viewer that pages through either a user's track photos or, in mode
 * 2, a photo list passed in the launching Intent as a response string. onCreate reads the Intent,
 * builds the views and listeners, fills a PhotoWallAdapter from that list or from the "net_photos"
 * entry in BigDataHolder, and attaches the adapter to the ViewPager. Each page change refreshes
 * the caption, location, time and like/comment/share bar, and a forward move may request the next
 * page through checkLoadMore. Network callbacks turn their results into Messages that the shared
 * handler applies on the main thread: arg1 picks the operation and arg2 == 1 marks success. On
 * back, the current list and position are written back to BigDataHolder and to the result Intent.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetCityHunterPhoto;
import com.oblarel.net.bean.NetLikesPhotos;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.observer.Observer;
import com.oblarel.observer.observable.NetPhotosObservable;
import com.oblarel.utility.BigDataHolder;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.BasePagerAdapter;
import com.oblarel.view.controller.ShareTrack;
import com.oblarel.view.customview.photodraweeview.OnViewTapListener;
import com.oblarel.view.customview.photodraweeview.PhotoDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The activity is itself the long-click, tap and observer callback. Each page is wired to it as
 * tap and long-click listener when that page becomes current.
 */
public class PhotoWallGalleryModeActivity extends Activity implements View.OnLongClickListener, Observer, OnViewTapListener {

    /**
     * Created in onCreate before any data is set. Most handlers and listeners dereference it
     * without a check, so they rely on onCreate having run.
     */
    public PhotoWallAdapter adapter;
    private Activity activity;
    private ViewPager pager;

    private ImageButton backButton;
    private TextView titleView;
    TextView textView;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView shareCountView;
    TextView timeView;
    private TextView locationView;
    private TextView modelText;
    private ImageView locationIcon;
    private ImageButton browseTripButton;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;

    private RelativeLayout tabBarLayout;
    private LinearLayout toolBarLayout;
    private LinearLayout contentLayout;
    private Animation topTranslateOutAnim;
    private Animation topTranslateInAnim;

    private Drawable likeIcon;
    private Drawable likedIcon;

    private AlertDialog saveDialog;

    /**
     * Index of the page last shown. It is seeded from the to_location extra and returned under the
     * same key by onBackPressed, so the caller can scroll to the same item.
     */
    private int currentPosition;
    private int screenHeight;
    private int screenWidth;
    private NetTrackManager trackManager;
    private NetDestinationManager destinationManager;
    private NetUserManager userManager;
    private UserCenter userCenter;
    private ShareTrack shareTrack;

    /**
     * Paging cursor for mode 0 liked-photo requests. A null value or the literal text "null" stops
     * any further loading in checkLoadMore.
     */
    private String lastModified;

    /**
     * Serves three purposes: the default for userId, the logged-out value compared against
     * userCenter, and the arg1 code for a network-error message in the handler.
     */
    private final int INVALID_ID = -1;
    /**
     * These are arg1 codes understood by the handler. ARG_LOAD_LIKES and ARG_LOAD_MORE are also
     * passed as the request index, so loadListener receives them back as its dataType argument.
     */
    private final int ARG_LIKE = 0;
    private final int ARG_UNLIKE = 1;
    private final int ARG_LOAD_LIKES = 3;
    private final int ARG_LOAD_MORE = 4;
    /**
     * Offset for CommentsActivity request codes. Page 7 is launched with 100007, and
     * onActivityResult subtracts the base to find that item again.
     */
    private final int COMMENT_REQUEST_BASE = 100000;
    private final int SECOND_REQUEST_BASE = 500000;

    /**
     * Uses the same resource id as the adapter's tagFirstId. On photo views, onLongClick reads it
     * as the image-loaded flag that getView sets to true.
     */
    private final int tagFirstId = R.id.tag_first;
    private final int tagSecondId = R.id.tag_second;
    private final int INDEX_FIRST = 0;
    private final int INDEX_SECOND = 1;

    private final String IMAGE_TAG_PREFIX = "iv";
    private final String PROGRESS_TAG_PREFIX = "pb";

    private long userId;
    /**
     * Paging cursor for every mode other than 0, where zero means there is nothing more to fetch.
     * In mode 2 it is never read from BigDataHolder, so it stays 0 and no page request is made.
     */
    private int nextStart;

    /**
     * Mode 2 shows the Intent's photo list. Mode 0 pages with lastModified, and any other value
     * pages with nextStart.
     */
    private int mode;
    private String cityHunterId;
    private String photoType;
    private List<NetCityHunterPhoto> cityHunterPhotos;

    private final int MAX_PAGE_SIZE = 10;
    /**
     * Number of items requested in each paging call, for both the liked-photo and the place-photo
     * request.
     */
    private final int PAGE_SIZE = 21;

    /**
     * Starts true. onPageSelected shows the caption only while this is true and shows the model
     * text only while it is false.
     */
    private boolean textVisible = true;
    /**
     * Blocks further like taps until the handler has processed the result of the pending like or
     * unlike request.
     */
    private boolean likeInProgress = false;
    /**
     * Set by checkLoadMore when a page request starts and cleared by the handler when the result
     * arrives, so requests never overlap. The end-of-list toast is also suppressed while a request
     * is running.
     */
    private boolean loadingMore = false;
    private boolean autoLoad = true;
    /**
     * The first arrival at the last item shows the end toast. The next arrival, with this flag
     * set, closes the viewer.
     */
    private boolean endToastShown = false;

    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browse_mode_activity);

        readIntent();
        initViews();
        bindListeners();

        NetPhotosObservable.getInstance().registerObserver(this);

        // In mode 2 the list parsed from the Intent is used. Otherwise the list and both cursors
        // come from BigDataHolder; a missing entry leaves the adapter empty and the cursors at
        // their defaults.
        if (mode == 2) {
            adapter = new PhotoWallAdapter(this);
            setPhotos(cityHunterPhotos);
        } else {
            NetLikesPhotos netLikesPhotos = (NetLikesPhotos) BigDataHolder.getInstance().get("net_photos");
            if (netLikesPhotos != null) {
                lastModified = netLikesPhotos.last_modified;
                nextStart = netLikesPhotos.nextStart;
            }
            adapter = new PhotoWallAdapter(this);
            if (netLikesPhotos != null) {
                setPhotos(netLikesPhotos.netTracks);
            }
        }

        // setPhotos ran before the adapter was attached, so the saved position is applied again
        // here. Zero is already the pager's default, so its page-select callback is run directly.
        pager.setAdapter(adapter);
        if (currentPosition != 0) {
            pager.setCurrentItem(currentPosition);
        } else if (adapter.getCount() > 0) {
            pageChangeListener.onPageSelected(0);
        }
        // Also fetches the next page at once when the starting position is already within five
        // items of the end.
        checkLoadMore();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Object object = adapter.getItem(requestCode - COMMENT_REQUEST_BASE);
            if (object instanceof NetTrack) {
                NetTrack netTrack = (NetTrack) object;
                netTrack.comments = data.getIntExtra("commentsCount", netTrack.comments);
                netTrack.recommendations = data.getIntExtra("likeCount", netTrack.recommendations);
                netTrack.recommended = data.getBooleanExtra("liked", netTrack.recommended);
                refreshTrackStats(netTrack);
                likeLayout.setTag(adapter.tagThirdId, netTrack.recommended);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter.getCount() > 0) {
            Object object = adapter.getItem(INDEX_FIRST);
            if (object instanceof NetTrack) {
                List netTracks = adapter.getItems();
                NetLikesPhotos netLikesPhotos = new NetLikesPhotos();
                netLikesPhotos.last_modified = lastModified;
                netLikesPhotos.nextStart = nextStart;
                netLikesPhotos.netTracks = netTracks;
                BigDataHolder.getInstance().put("net_photos", netLikesPhotos);
            } else if (object instanceof NetCityHunterPhoto) {
                List netCityHunterPhotos = adapter.getItems();
                BigDataHolder.getInstance().put("net_photos", netCityHunterPhotos);
            }
        }
        Intent data = new Intent();
        data.putExtra("to_location", currentPosition);
        this.setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Defaults are userId -1, position 0 and mode 0. The cityhunterPhoto extra is parsed in every
     * mode, but only mode 2 uses the parsed list.
     */
    private void readIntent() {
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", INVALID_ID);
        currentPosition = intent.getIntExtra("to_location", 0);
        mode = intent.getIntExtra("mode", 0);
        cityHunterId = intent.getStringExtra("id");
        photoType = intent.getStringExtra("type");
        String cityhunterResponse = intent.getStringExtra( "cityhunterPhoto");
        cityHunterPhotos = BeanFactory.parsePhotoListResponse(cityhunterResponse);
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.vp_image_pager);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pagesMargin));
        backButton = (ImageButton) findViewById(R.id.btnBack);
        backButton.setVisibility(View.GONE);
        browseTripButton = (ImageButton) findViewById(R.id.btnBrowseTrip);
        browseTripButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        textView = (TextView) findViewById(R.id.tvText);
        likeCountView = (TextView) findViewById(R.id.tvLike);
        commentCountView = (TextView) findViewById(R.id.tvComment);
        shareCountView = (TextView) findViewById(R.id.tvShare);
        timeView = (TextView) findViewById(R.id.tvTime);
        locationView = (TextView) findViewById(R.id.tvLocation);
        locationIcon = (ImageView) findViewById(R.id.ivLocation);
        modelText = (TextView) findViewById(R.id.tvModel);
        likeLayout = (LinearLayout) findViewById(R.id.llLike);
        commentLayout = (LinearLayout) findViewById(R.id.llComment);
        shareLayout = (LinearLayout) findViewById(R.id.llShare);

        tabBarLayout = (RelativeLayout) findViewById(R.id.rlTabBar);
        toolBarLayout = (LinearLayout) findViewById(R.id.llToolBar);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);

        likeIcon = getResources().getDrawable(R.drawable.btn_browse_mode_like);
        likedIcon = getResources().getDrawable(R.drawable.btn_browse_mode_liked);

        trackManager = new NetTrackManager(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setScrollbarFadingEnabled(false);
        // Splits the screen width evenly among the three action cells; on a 1080-pixel-wide screen
        // each cell gets 360 pixels.
        int itemMargin = screenWidth / 3;
        commentLayout.getLayoutParams().width = itemMargin;
        likeLayout.getLayoutParams().width = itemMargin;
        shareLayout.getLayoutParams().width = itemMargin;

        Logger.d("debug", "height = " + screenHeight + "; width = " + screenWidth);
        userCenter = UserCenter.getInstance(this);
        userManager = new NetUserManager(this);
        destinationManager = new NetDestinationManager(PhotoWallGalleryModeActivity.this);
        activity = this;
        String[] saveItems = new String[]{getString(R.string.dialog_btn_save_camera)};
        // The dialog message names the album directory where photos will be written. Its Save and
        // Cancel buttons are added later in bindListeners.
        saveDialog = new AlertDialog.Builder(PhotoWallGalleryModeActivity.this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.tv_confirm_save, PathUtility.getAlbumDir().getAbsolutePath())).create();

        topTranslateOutAnim = AnimationUtils.loadAnimation(activity, R.anim.top_translate_out);
        topTranslateInAnim = AnimationUtils.loadAnimation(activity, R.anim.top_translate_in);

        // Mode 2 items are not tracks, so the trip button, the location/time row and the toolbar
        // are hidden and the description is allowed more lines.
        if (mode == 2) {
            browseTripButton.setVisibility(View.GONE);
            findViewById(R.id.llLocationTime).setVisibility(View.GONE);
            findViewById(R.id.llToolBar).setVisibility(View.GONE);
            textView.setMaxLines(9);
        }
    }

    /**
     * Counts of zero or below are shown as empty text rather than "0", and the like icon follows
     * the track's recommended flag.
     */
    private void refreshTrackStats(NetTrack netTrack) {
        if (netTrack.recommendations > 0) {
            likeCountView.setText(netTrack.recommendations + "");
        } else {
            likeCountView.setText("");
        }
        if (netTrack.comments > 0) {
            commentCountView.setText(netTrack.comments + "");
        } else {
            commentCountView.setText("");
        }
        if (netTrack.recommended) {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
        } else {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);
        }

        if (netTrack.shared > 0) {
            shareCountView.setText(netTrack.shared + "");
        } else {
            shareCountView.setText("");
        }
    }

    /**
     * Must run after initViews, because it uses the views and the saveDialog created there.
     */
    private void bindListeners() {
        pager.setOnPageChangeListener(pageChangeListener);
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Reads the track id, liked flag and page position from tags that onPageSelected
                // sets on the like cell. The liked flag chooses between deleting and adding a
                // recommendation. The position is passed as the request index, so the listener can
                // find the item again.
                if (!likeInProgress) {
                    // A logged-out user is sent to LoginActivity and no request is made.
                    if (userCenter.getUserId() == INVALID_ID) {
                        openLogin();
                    } else {
                        likeInProgress = true;
                        long tripId = (Long) v.getTag(adapter.tagFirstId);
                        boolean liked = (Boolean) v.getTag(adapter.tagThirdId);
                        int trackPosition = (Integer) v.getTag(adapter.tagFourthId);
                        if (liked) {
                            trackManager.deleteRecommendation(tripId, trackPosition, cancelLikeListener);
                            TCAgent.onEvent(PhotoWallGalleryModeActivity.this, getString(R.string.talking_data_about_track), getString(R.string.talking_data_about_track_cancel_like));
                        } else {
                            trackManager.addRecommendation(tripId, trackPosition, likeListener);
                            TCAgent.onEvent(PhotoWallGalleryModeActivity.this, getString(R.string.talking_data_about_track), getString(R.string.talking_data_about_track_like));
                        }
                    }
                }
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The plain tag holds the current page index, set in onPageSelected, and the cast
                // expects that item to be a NetTrack.
                int trackPosition = (Integer) v.getTag();
                NetTrack netTrack = (NetTrack) adapter.getItem(trackPosition);
                if (netTrack != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CommentsActivity.class);
                    intent.putExtra("tripId", netTrack.tripId);
                    intent.putExtra("trackId", netTrack.id);
                    intent.putExtra("tripName", netTrack.tripName);
                    intent.putExtra("note", netTrack.text);
                    intent.putExtra("photo", netTrack.photo);
                    intent.putExtra("net_poi", netTrack.netpoi);
                    String cities = Utility.buildAddress(getApplicationContext(), netTrack.country, netTrack.province, netTrack.city);
                    intent.putExtra("cities", cities);
                    intent.putExtra("country", netTrack.country);
                    // For a localTime shaped like yyyy-MM-dd HH:mm:ss, dropping five characters,
                    // turning dashes into dots and cutting at the last colon gives MM.dd HH:mm.
                    String time = netTrack.localTime.substring(5).replaceAll("-", ".");
                    intent.putExtra("time", time.substring(0, time.lastIndexOf(":")));
                    intent.putExtra("earthLat", netTrack.latitude);
                    intent.putExtra("earthLng", netTrack.longitude);
                    intent.putExtra("marsLat", netTrack.marsLatitude);
                    intent.putExtra("marsLng", netTrack.marsLongitude);
                    intent.putExtra("click_type", 101);
                    // The page index is encoded in the request code so onActivityResult can update
                    // the same item.
                    startActivityForResult(intent, trackPosition + COMMENT_REQUEST_BASE);
                }
            }
        });
        browseTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The tag stays null until a track page has been selected, so taps before that do
                // nothing.
                if (v != null && v.getTag() != null) {
                    int pos = (Integer) v.getTag();
                    Object object = adapter.getItem(pos);
                    if (object instanceof NetTrack) {
                        NetTrack netTrack = (NetTrack) object;
                        Intent viewTripIntent = new Intent();
                        viewTripIntent.setClass(activity, BrowseTripActivity.class);
                        viewTripIntent.putExtra("trackId", netTrack.id);
                        viewTripIntent.putExtra("tripId", netTrack.tripId);
                        startActivity(viewTripIntent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                        TCAgent.onEvent(PhotoWallGalleryModeActivity.this, getString(R.string.talking_data_browse_trip), getString(R.string.talking_data_from_photo_wall));
                    }
                }
            }
        });
        saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
            }
        });
        // Saves whichever page is current when the button is pressed and chooses the URL field by
        // mode. An item of the other type is skipped.
        saveDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                Object obj = adapter.getItem(pager.getCurrentItem());
                if (mode == 2) {
                    if (obj instanceof NetCityHunterPhoto) {
                        NetCityHunterPhoto photo = (NetCityHunterPhoto) obj;
                        savePhoto(photo.url);
                    }
                } else {
                    if (obj instanceof NetTrack) {
                        NetTrack netTrack = (NetTrack) obj;
                        savePhoto(netTrack.photo);
                    }
                }
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
            }
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        // In mode 2 this only updates the counter title, the description and currentPosition. For
        // tracks it fills the caption, location, model and time and the counts. It also stores the
        // track id, liked flag and index as tags on the action cells, and builds a fresh
        // ShareTrack for the share cell.
        @Override
        public void onPageSelected(int position) {
            Object object = adapter.getItem(position);
            if (mode == 2) {
                if (object instanceof NetCityHunterPhoto) {
                    NetCityHunterPhoto netCityHunterPhoto = (NetCityHunterPhoto) object;
                    // The counter is one-based, so page 0 of 12 reads 1/12.
                    titleView.setText(position + 1 + "/" + PhotoWallGalleryModeActivity.this.adapter.getCount());
                    textView.setText(netCityHunterPhoto.desc);
                    textView.scrollTo(0, 0);
                    currentPosition = position;
                }
            } else {
                if (object instanceof NetTrack) {
                    NetTrack netTrack = (NetTrack) object;
                    if (netTrack != null) {
                        if (netTrack.text != null && !netTrack.text.isEmpty()) {
                            textView.setText(netTrack.text);
                            if (textVisible) {
                                textView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            textView.setVisibility(View.GONE);
                        }

                        NetPoi netPoi = netTrack.netpoi;
                        // A POI supplies the name and, when its category is known, a category
                        // icon. Without a POI, an address is built from country, province and
                        // city; an empty address, or one ending in the text null, hides the whole
                        // location row.
                        if (netPoi != null) {
                            locationView.setVisibility(View.VISIBLE);
                            locationIcon.setVisibility(View.VISIBLE);
                            if (Category.getPoiIcons().containsKey(netPoi.category)) {
                                locationIcon.setImageResource(Category.getPoiIcons().get(netPoi.category));
                            }

                            locationView.setText(netTrack.netpoi.name);
                        } else {
                            String address = Utility.buildAddress(getApplicationContext(), netTrack.country, netTrack.province, netTrack.city);
                            if ((address == null) || address.isEmpty() || address.endsWith("null")) {
                                locationView.setVisibility(View.GONE);
                                locationIcon.setVisibility(View.GONE);
                            } else {
                                locationView.setVisibility(View.VISIBLE);
                                locationIcon.setVisibility(View.VISIBLE);
                                locationIcon.setImageResource(R.drawable.browse_mode_location);
                                locationView.setText(address);
                            }
                        }

                        if (netTrack.model != null && !netTrack.model.isEmpty() && !netTrack.model.equals("null")) {
                            modelText.setText(netTrack.model);
                            if (!textVisible) {
                                modelText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            modelText.setText("");
                            modelText.setVisibility(View.GONE);
                        }

                        // For a localTime shaped like yyyy-MM-dd HH:mm:ss this shows yyyy.MM.dd
                        // HH:mm.
                        String time = netTrack.localTime.replaceAll("-", ".");
                        timeView.setText(time.substring(0, time.lastIndexOf(":")));

                        refreshTrackStats(netTrack);

                        titleView.setText(netTrack.tripName);
                        likeLayout.setTag(adapter.tagFirstId, netTrack.id);
                        likeLayout.setTag(adapter.tagThirdId, netTrack.recommended);
                        likeLayout.setTag(adapter.tagFourthId, position);
                        commentLayout.setTag(position);
                        browseTripButton.setTag(position);

                        shareTrack = new ShareTrack(netTrack.tripName, netTrack.tripId, shareLayout, userCenter, activity);
                        shareTrack.setNetTrack(netTrack);
                        // Only forward moves call checkLoadMore, so swiping back never triggers
                        // paging or the end-of-list toast.
                        if (currentPosition < position) {
                            currentPosition = position;
                            checkLoadMore();
                        } else {
                            currentPosition = position;
                        }
                    }

                }
            }
            // getView tags each page's photo view with its index, so this finds the page just
            // shown and makes this activity its tap and long-click listener.
            View view = pager.findViewWithTag(position);
            if (view instanceof PhotoDraweeView) {
                PhotoDraweeView imageView = (PhotoDraweeView) view;
                imageView.setOnViewTapListener(PhotoWallGalleryModeActivity.this);
                imageView.setOnLongClickListener(PhotoWallGalleryModeActivity.this);
            }
        }
    };

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Created with the activity on the main thread, so every UI change from a network callback
     * happens here. On a like or unlike success it updates the item's flag and count. It only
     * changes the bar if the like cell still holds that item's id, since the user may have swiped
     * to another page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == INVALID_ID) {
                Utility.showToast(activity, R.string.toast_error_network);
            } else if (msg.arg1 == ARG_LIKE) {
                if (msg.arg2 == 1) {
                    NetTrack item = (NetTrack) msg.obj;
                    if (item != null) {
                        item.recommended = true;
                        item.recommendations += 1;
                        if ((Long) likeLayout.getTag(adapter.tagFirstId) == item.id) {
                            if (item.recommendations == 0) {
                                likeCountView.setText("");
                            } else {
                                likeCountView.setText("" + item.recommendations);
                            }
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
                            likeLayout.setTag(adapter.tagThirdId, item.recommended);
                        }
                    }
                }
                // Cleared whether or not the request succeeded, so a failed like does not lock the
                // button.
                likeInProgress = false;
            } else if (msg.arg1 == ARG_UNLIKE) {
                if (msg.arg2 == 1) {
                    NetTrack item = (NetTrack) msg.obj;
                    if (item != null) {
                        item.recommended = false;
                        item.recommendations -= 1;
                        if ((Long) likeLayout.getTag(adapter.tagFirstId) == item.id) {
                            if (item.recommendations == 0) {
                                likeCountView.setText("");
                            } else {
                                likeCountView.setText("" + item.recommendations);
                            }
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);
                            likeLayout.setTag(adapter.tagThirdId, item.recommended);
                        }
                    }
                }
                likeInProgress = false;
            } else if (msg.arg1 == ARG_LOAD_LIKES) {
                if (msg.arg2 == 1) {
                    NetLikesPhotos netLikesPhotos = (NetLikesPhotos) msg.obj;
                    lastModified = netLikesPhotos.last_modified;
                    nextStart = netLikesPhotos.nextStart;
                    // Appends the new tracks after the existing ones and updates both cursors;
                    // with POSITION_NONE the refresh rebuilds every page.
                    adapter.addAll(netLikesPhotos.netTracks);
                    adapter.notifyDataSetChanged();
                }
                loadingMore = false;
            } else if (msg.arg1 == ARG_LOAD_MORE) {
                if (msg.arg2 == 1) {
                    NetLikesPhotos netLikesPhotos = (NetLikesPhotos) msg.obj;
                    if (netLikesPhotos != null) {
                        nextStart = netLikesPhotos.nextStart;
                        lastModified = netLikesPhotos.last_modified;
                        adapter.addAll(netLikesPhotos.netTracks);
                        adapter.notifyDataSetChanged();
                    }
                }
                loadingMore = false;
            }
        }
    };

    /**
     * When rc is 0, a network-error message is sent first, and the like message still follows with
     * arg2 0, so likeInProgress is always cleared. A 200 looks up the item by the index passed to
     * addRecommendation. Any other code attaches the parsed prompt instead.
     */
    private HttpTask.EventListener likeListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int index) {

        }

        @Override
        public void onReturnValues(String content, int index, int rc) {
            Message msg = new Message();
            if (rc == 0) {
                msg.arg1 = INVALID_ID;
                handler.sendMessage(msg);
                msg = new Message();
            }
            msg.arg1 = ARG_LIKE;
            if (rc == 200) {
                msg.arg2 = 1;
                msg.obj = (NetTrack) adapter.getItem(index);
            } else {
                msg.arg2 = 0;
                msg.obj = Utility.parsePrompt(content);
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] content, int index, int rc) {

        }

    };

    /**
     * Follows the same flow as likeListener but is tagged ARG_UNLIKE, so a success clears the flag
     * and lowers the count.
     */
    private HttpTask.EventListener cancelLikeListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int index) {

        }

        @Override
        public void onReturnValues(String content, int index, int rc) {
            Message msg = new Message();
            if (rc == 0) {
                msg.arg1 = INVALID_ID;
                handler.sendMessage(msg);
                msg = new Message();
            }
            msg.arg1 = ARG_UNLIKE;
            if (rc == 200) {
                msg.arg2 = 1;
                msg.obj = (NetTrack) adapter.getItem(index);
            } else {
                msg.arg2 = 0;
                msg.obj = Utility.parsePrompt(content);
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] content, int index, int rc) {

        }

    };

    /**
     * The index argument is the dataType code given to the request, and it picks both the parser
     * and the handler branch. ARG_LOAD_LIKES results go through parseLastModifiedPhotos and
     * ARG_LOAD_MORE results through parseLikedPhotos.
     */
    private HttpTask.EventListener loadListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int index) {

        }

        @Override
        public void onReturnValues(String content, int dataType, int rc) {
            Message msg = new Message();
            if (rc == 0) {
                msg.arg1 = INVALID_ID;
                handler.sendMessage(msg);
                msg = new Message();
            }
            msg.arg1 = dataType;
            if (dataType == ARG_LOAD_LIKES) {
                if (rc == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseLastModifiedPhotos(content);
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(content);
                }
            } else if (dataType == ARG_LOAD_MORE) {
                if (rc == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseLikedPhotos(content);
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(content);
                }
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] content, int index, int rc) {

        }

    };

    /**
     * Replaces all adapter items and jumps to currentPosition. The listener hookup is posted so
     * that it runs after the pager has had a chance to create the page views that findViewWithTag
     * looks for.
     */
    private void setPhotos(List<?> items) {
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(currentPosition);
        pager.post(new Runnable() {
            @Override
            public void run() {
                View view = pager.findViewWithTag(currentPosition);
                if (view instanceof PhotoDraweeView) {
                    PhotoDraweeView imageView = (PhotoDraweeView) view;
                    imageView.setOnViewTapListener(PhotoWallGalleryModeActivity.this);
                    imageView.setOnLongClickListener(PhotoWallGalleryModeActivity.this);
                }
            }
        });
    }

    /**
     * Pager adapter over the shared item list that inflates browse_mode_image pages. Its three tag
     * ids are also used by the activity on the like cell, where tagFirstId holds the track id. On
     * photo views the same id holds the flag read by onLongClick.
     */
    private class PhotoWallAdapter extends BasePagerAdapter {
        public final int tagFirstId = R.id.tag_first;
        public final int tagThirdId = R.id.tag_third;
        public final int tagFourthId = R.id.tag_fourth;

        float screenWidth;
        float screenHeight;
        float aspectRatio;

        public PhotoWallAdapter(Context context) {
            super(context);
            screenWidth = DisplayUtils.getScreenWidth(context);
            screenHeight = DisplayUtils.getScreenHeight(context);
            aspectRatio = screenWidth * 1.0f / screenHeight;
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = PhotoWallGalleryModeActivity.this.getLayoutInflater().inflate(R.layout.browse_mode_image, null);
                viewHolder.photoView = (PhotoDraweeView) view.findViewById(R.id.ivDestination);
                viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pbDownloadImg);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.photoView.setTag(position);
            viewHolder.photoView.setTag(tagFirstId, true);
            Object object = adapter.getItem(position);
            if (mode == 2) {
                if (object instanceof NetCityHunterPhoto) {
                    NetCityHunterPhoto netCityHunterPhoto = (NetCityHunterPhoto) object;
                    String url = netCityHunterPhoto.url;
                    view.setTag(tagSecondId, position);
                    if (url != null && !url.isEmpty()) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        // Decodes the image at most at the activity's DisplayMetrics screen size
                        // and allows thumbnail previews while the full image loads.
                        ImageRequest request = LocalImageRequestBuilder
                                .of(ImageManager.toUri(url))
                                .setResizeOptions(new ResizeOptions(PhotoWallGalleryModeActivity.this.screenWidth,
                                        PhotoWallGalleryModeActivity.this.screenHeight))
                                .setThumbnailPreviewsEnabled(true)
                                .build();

                        final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                        builder.setImageRequest(request);
                        // Passing the previous controller lets Fresco reuse it when the page view
                        // is recycled.
                        builder.setOldController(viewHolder.photoView.getController());
                        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                if (imageInfo == null) {
                                    return;
                                }
                                // Once the final image is set, its real size is handed to the
                                // zoomable view so scaling follows the photo's own dimensions.
                                viewHolder.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                            }
                        });
                        viewHolder.photoView.getHierarchy().setProgressBarImage(new DrawweeProgressDrawable() {
                            @Override
                            protected boolean onLevelChange(int level) {
                                // Drawable levels run from 0 to 10000, so 10000 means the download
                                // has finished and the separate spinner is hidden.
                                if (level == 10000) {
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                }

                                return super.onLevelChange(level);
                            }
                        });

                        viewHolder.photoView.setController(builder.build());
                    }
                }

            } else {
                if (object instanceof NetTrack) {
                    NetTrack netTrack = (NetTrack) object;
                    if (position != getCount()) {
                        final String url = netTrack.photo;
                        view.setTag(tagSecondId, position);
                        if (url != null && !url.isEmpty()) {
                            viewHolder.progressBar.setVisibility(View.VISIBLE);

                            ImageRequest request = LocalImageRequestBuilder
                                    .of(ImageManager.toUri(url))
                                    .setResizeOptions(new ResizeOptions(PhotoWallGalleryModeActivity.this.screenWidth,
                                            PhotoWallGalleryModeActivity.this.screenHeight))
                                    .setThumbnailPreviewsEnabled(true)
                                    .build();

                            final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                            builder.setImageRequest(request);
                            builder.setOldController(viewHolder.photoView.getController());
                            builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    super.onFinalImageSet(id, imageInfo, animatable);
                                    if (imageInfo == null) {
                                        return;
                                    }
                                    viewHolder.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                                }
                            });

                            viewHolder.photoView.getHierarchy().setProgressBarImage(new DrawweeProgressDrawable() {
                                @Override
                                protected boolean onLevelChange(int level) {
                                    if (level == 10000) {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                    }

                                    return super.onLevelChange(level);
                                }
                            });

                            viewHolder.photoView.setController(builder.build());
                        }
                    } else {
                        viewHolder.photoView.setVisibility(View.VISIBLE);
                    }
                }
            }
            return view;
        }

        @Override
        public int getItemPosition(Object arg0) {
            return PagerAdapter.POSITION_NONE;
        }

        class ViewHolder {
            PhotoDraweeView photoView;
            ProgressBar progressBar;
        }
    }

    /**
     * Fetches the next page once currentPosition is within five items of the end: with 21 items,
     * position 16 gives 16 + 5 = 21 ≥ 21. Mode 0 calls getLikedPhotos with lastModified, and other
     * modes call getPlacePhotos with nextStart.
     */
    private void checkLoadMore() {
        if (currentPosition + 5 >= adapter.getCount()) {
            if (mode == 0) {
                if (lastModified != null && !lastModified.equals("null") && !loadingMore) {
                    loadingMore = true;
                    userManager.getLikedPhotos(userId, lastModified, PAGE_SIZE, autoLoad, loadListener, ARG_LOAD_LIKES);
                }
            } else {
                if (nextStart != 0 && !loadingMore) {
                    loadingMore = true;
                    destinationManager.getPlacePhotos(photoType, cityHunterId, nextStart, PAGE_SIZE, autoLoad, ARG_LOAD_MORE, loadListener);
                }
            }
        }
        // With 21 items, position 20 is the last one because 20 + 1 == 21. The first arrival shows
        // the end toast and a later arrival calls onBackPressed, closing the viewer.
        if ((currentPosition + 1) == adapter.getCount()) {
            if (!loadingMore) {
                if (endToastShown) {
                    onBackPressed();
                } else {
                    Utility.showToast(activity, R.string.toast_browse_end);
                    endToastShown = true;
                }
            }
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean imageLoadSuccess = (Boolean) v.getTag(tagFirstId);
        if (!saveDialog.isShowing() && imageLoadSuccess) {
            Utility.showDialogWithOblaRelStyle(saveDialog);
        }
        return false;
    }

    /**
     * Fetches the bitmap through FrescoManager, copies it, and posts the file work to the handler,
     * where the copy is what gets compressed. The file name comes from Utility.md5 of the URL
     * inside the album directory, so saving the same photo again replaces the earlier file. The
     * JPEG is written at quality 100, passed to the media scanner, and its path is shown in a
     * toast.
     */
    public void savePhoto(final String url) {
        FrescoManager.load(url).getBitmap(PhotoWallGalleryModeActivity.this, new ImageResponseListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                final Bitmap copy = BitmapUtil.copyBitmap(bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        File imageFile = new File(PathUtility.getAlbumDir().getPath() + File.separator + Utility.md5(url) + ".jpg");
                        if (imageFile.exists()) {
                            imageFile.delete();
                            Logger.e("file is exists");
                        }
                        try {
                            if (imageFile.createNewFile()) {
                                FileOutputStream fos = new FileOutputStream(imageFile);
                                if (copy != null && !copy.isRecycled()) {
                                    copy.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                }
                                fos.flush();
                                fos.close();
                            }
                            String path = imageFile.getAbsolutePath();
                            if (!TextUtils.isEmpty(path)) {
                                scanFile(path);
                                Utility.showToastByLength(activity, getString(R.string.tv_save_photo_path, path), Toast.LENGTH_LONG);
                            }
                        } catch (IOException e) {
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
     * Registers the new file with the media scanner so gallery apps can list it.
     */
    private void scanFile(String filePath) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageChangeListener != null) {
            pager.setOnPageChangeListener(null);
            pageChangeListener = null;
        }

        NetPhotosObservable.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(Class<?> cls, Object changedData) {
        if (cls == NetLikesPhotos.class) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
