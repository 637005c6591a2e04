/*
 * Shows a paged list of hot trips from the network, each row with a cover image and a round author
 * avatar that load in the background. onCreate asks NetTripManager for the first page with request
 * id MSG_LOAD_TRIPS. Pulling to load more asks for the next page with MSG_LOAD_MORE_TRIPS.
 * tripListener turns each HTTP reply into a Message whose arg1 is the request id, and uiHandler
 * applies it to the adapter. For images, getView tags each row's views with a prefix plus the row
 * position, and the image callbacks post that position back. The handler then finds the views by
 * tag, so a bitmap only reaches a row that still shows that position.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblarel.datacenter.ImageStorage;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetHotTrips;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class FeaturedHotTripListActivity extends BaseFragmentActivity
{
    NetTripManager tripManager;
    ShowTripsAdapter adapter;
    DropDownListView tripListView;
    LoadAnimationView loadingView;
    /**
     * Cover bitmaps, requested by getView and emptied in onDestroy.
     */
    ImageStorage coverStorage;
    /**
     * Avatar bitmaps; unlike coverStorage, this one gets setMaxCount(MAX_CACHED_IMAGES) in
     * onCreate.
     */
    ImageStorage avatarStorage;

    private TextView titleView;
    private ImageButton backButton;

    private boolean isFirstLoad;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.featuredhottrip);

        initViews();

        tripManager = new NetTripManager(this);
        coverStorage = new ImageStorage(this);
        avatarStorage = new ImageStorage(this);
        // Only the avatar cache gets a count limit (6); the cover cache keeps its default.
        avatarStorage.setMaxCount(MAX_CACHED_IMAGES);
        // The flag is set true just before it is tested below, so every onCreate sends the
        // first-page request.
        isFirstLoad = true;

        // The list stays hidden until the first page arrives; the MSG_LOAD_TRIPS branch of
        // uiHandler makes it visible again.
        if ( adapter == null)
        {
            tripListView.setVisibility(View.INVISIBLE);
            adapter = new ShowTripsAdapter(this);
        }

        if (isFirstLoad)
        {
            loadingView.setVisibility(View.VISIBLE);

            isFirstLoad = false;
            // Offset 0, 20 items. The reply comes back through tripListener with requestId
            // MSG_LOAD_TRIPS, which becomes msg.arg1 for uiHandler.
            tripManager.getHotTrips(0, PAGE_SIZE, MSG_LOAD_TRIPS, tripListener);
        }

        tripListView.setAdapter(adapter);
        // Pull-to-refresh is off, which matches the empty onRefresh below; only paging at the
        // bottom is active.
        tripListView.setPullRefreshEnable(false);
        tripListView.setPullLoadEnable(true);
        adapter.notifyDataSetChanged();

        initListeners();
    }

    /**
     * Message codes go in msg.arg1. MSG_LOAD_TRIPS and MSG_LOAD_MORE_TRIPS also serve as request
     * ids for getHotTrips and come back unchanged as requestId, so all these values must stay
     * distinct.
     */
    final private int MSG_LOAD_TRIPS = 1;
    final private int MSG_LOAD_MORE_TRIPS = 2;
    final private int MSG_COVER_LOADED = 4;
    final private int MSG_COVER_PROGRESS = 5;
    final private int MSG_REQUEST_STARTED = -1;
    final private int MSG_AVATAR_LOADED = 12;
    /**
     * Result codes go in arg2, but only for the two trip-list messages; image messages use arg2
     * for the row position.
     */
    final private int RESULT_FAILURE = 0;
    final private int RESULT_SUCCESS = 1;
    final private int MAX_CACHED_IMAGES = 6;

    /**
     * Tag prefixes joined with a row position, e.g. TAG_IMAGE with position 3 gives "img3".
     * getView writes these tags and uiHandler looks the views up by them.
     */
    final private String TAG_PROGRESS = "pb";
    final private String TAG_AVATAR = "avatar";
    final private String TAG_IMAGE = "img";
    final private String TAG_SHADE = "shade";

    /**
     * Must run before initListeners and before the adapter is attached, since both use the views
     * found here.
     */
    private void initViews()
    {
        tripListView = (DropDownListView)findViewById(R.id.lv_trips);
        loadingView = (LoadAnimationView)findViewById(R.id.loading);
        titleView = (TextView) findViewById(R.id.title_text);
        backButton = (ImageButton) findViewById(R.id.imgbtn_back);

        titleView.setText(R.string.loadtrip_hot_recommand);
    }

    private void initListeners()
    {
        tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Intent detailIntent = new Intent();
                detailIntent.setClass(FeaturedHotTripListActivity.this,
                        BrowseTripActivity.class);
                // The list position is one higher than the trip index, so position 1 opens
                // adapter.trips.get(0).
                detailIntent.putExtra("tripId", adapter.trips.get(position-1).id);
                startActivity(detailIntent);
                overridePendingTransition(R.anim.slide_in_bottom,
                        R.anim.anim_null);

                // Records a tracking event made of two string resources after the detail screen
                // opens.
                TCAgent.onEvent(FeaturedHotTripListActivity.this,
                        getString(R.string.tc_letspublic_click_letspublic),
                        getString(R.string.tc_letspublic_tripfeed_click));
            }
        });

        tripListView.setXListViewListener(new DropDownListView.IXListViewListener()
        {
            @Override
            public void onLoadMore()
            {
                // The flag stops repeated scroll-triggered calls from sending overlapping page
                // requests. uiHandler clears it after the MSG_LOAD_MORE_TRIPS reply, on success or
                // failure.
                if (!isLoadingMore)
                {
                    isLoadingMore = true;
                    // The offset is the number of rows already loaded, e.g. 40 rows requests items
                    // 40 to 59 with PAGE_SIZE 20.
                    tripManager.getHotTrips(adapter.getCount(),
                            PAGE_SIZE, MSG_LOAD_MORE_TRIPS, tripListener);
                }
            }

            @Override
            public void onRefresh()
            {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Frees both image caches when the screen is destroyed.
        coverStorage.clear();
        avatarStorage.clear();
    }

    @Override
    public void onStop(){
        super.onStop();

    }

    /**
     * Number of trips asked for per request, for both the first page and each load-more page.
     */
    final private int PAGE_SIZE = 20;
    boolean isLoadingMore = false;

    /**
     * Every branch tests msg.arg1 independently. A MSG_REQUEST_STARTED message (-1) matches none
     * of them, so it has no effect here.
     */
    Handler uiHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if ((msg.arg1 == MSG_LOAD_TRIPS ) )
            {
                if (msg.arg2 == RESULT_SUCCESS)
                {
                    NetHotTrips tripList = (NetHotTrips) msg.obj;
                    List<NetTrip> trips = null;
                    if (tripList != null)
                    {
                        trips = tripList.netTrips;
                    }

                    // An empty first page hides the list but leaves the loading view visible and
                    // animating. A null list (failed parse) takes the else branch and shows an
                    // empty list instead.
                    if (trips != null && 0 == trips.size())
                    {
                        tripListView.setVisibility(View.GONE);
                    }
                    else
                    {
                        loadingView.stopAnimation();
                        loadingView.setVisibility(View.GONE);
                        tripListView.setVisibility(View.VISIBLE);
                    }
                    tripListView.setPullLoadEnable(true);

                    // Replaces the whole list, possibly with null; getCount treats null as zero
                    // rows.
                    adapter.trips = trips;
                    adapter.notifyDataSetChanged();
                }
                else if (msg.obj != null)
                    Utility.showToastMessage(FeaturedHotTripListActivity.this, msg.obj.toString());
            }

            // If the row was recycled for another position, its tag has changed, findViewWithTag
            // returns null, and the bitmap is not applied here.
            if ((msg.arg1 == MSG_COVER_LOADED ))
            {
                final ImageView imageView = (ImageView) tripListView
                        .findViewWithTag(TAG_IMAGE + String.valueOf(msg.arg2));
                final ProgressBar progressBar = (ProgressBar) tripListView
                        .findViewWithTag(TAG_PROGRESS + String.valueOf(msg.arg2));

                if (imageView != null)
                    imageView.setImageBitmap((Bitmap) msg.obj);

                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

            }

            if ((msg.arg1 == MSG_COVER_PROGRESS))
            {
                final ProgressBar progressBar = (ProgressBar) tripListView
                        .findViewWithTag(TAG_PROGRESS + String.valueOf(msg.arg2));
                if (null != progressBar)
                {
                    // obj holds the Integer that onProgress boxed from its int argument.
                    progressBar.setProgress((Integer) msg.obj);
                }
            }

            if ((msg.arg1 == MSG_LOAD_MORE_TRIPS))
            {
                if (msg.arg2 == RESULT_SUCCESS)
                {
                    NetHotTrips tripList = (NetHotTrips) msg.obj;
                    List<NetTrip> trips = null;
                    if (tripList != null)
                    {
                        trips = tripList.netTrips;
                    }
                    // New trips are appended after those already shown, so positions of existing
                    // rows stay the same.
                    if (trips != null)
                    {
                        if (adapter.trips == null)
                            adapter.trips = new ArrayList<NetTrip>();
                        adapter.trips.addAll(trips);
                    }
                    adapter.notifyDataSetChanged();
                }
                else if (msg.obj != null)
                    Utility.showToastMessage(FeaturedHotTripListActivity.this, msg.obj.toString());

                // Runs whatever the result, so the footer stops spinning and onLoadMore can fire
                // again.
                tripListView.stopLoadMore();
                isLoadingMore = false;
            }

            if ((msg.arg1 == MSG_AVATAR_LOADED))
            {
                final ImageView imageView = (ImageView) tripListView
                        .findViewWithTag(TAG_AVATAR
                                + String.valueOf(msg.arg2));
                if (imageView != null)
                    imageView.setImageBitmap(ImageUtility.getRoundBitmap(((Bitmap) msg.obj)));
            }
        }
    };

    // all network request response are here
    HttpTask.EventListener tripListener = new HttpTask.EventListener()
    {
        @Override
        public void onReturnValues(String result, int requestId, int responseCode)
        {
            // A Message must not be sent twice, so after the start notice a fresh Message is built
            // for the result.
            Message message = new Message();
            if (responseCode == 0)
            {
                message.arg1 = MSG_REQUEST_STARTED;
                uiHandler.sendMessage(message);
                message = new Message();
            }

            // For requestId 1 and responseCode 0, two messages go out: arg1 -1 (ignored by
            // uiHandler), then arg1 1 with RESULT_FAILURE and the error text from result.
            message.arg1 = requestId;

            if ((requestId == MSG_LOAD_TRIPS)
                    || (requestId == MSG_LOAD_MORE_TRIPS))
            {
                // Only 200 counts as success; every other code, including 0, is reported as
                // failure with the error text parsed from the body.
                if (responseCode == 200)
                {
                    message.arg2 = RESULT_SUCCESS;
                    // The body is parsed before posting, so uiHandler receives a NetHotTrips
                    // object (possibly null) and not raw text.
                    message.obj = BeanFactory.parseHotTrips(result);
                }
                else
                {
                    message.arg2 = RESULT_FAILURE;
                    message.obj = Utility.getErrorMessage(result);
                }
            }

            // Request ids other than the two trip loads are still posted, with only arg1 set.
            uiHandler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] result, int requestId, int responseCode)
        {
        }

        @Override
        public void onStart(int requestId)
        {
        }
    };

    View.OnClickListener avatarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The position comes from the R.id.tag_position tag that getView refreshes on every
            // bind. It is an adapter index, so unlike the item click it needs no minus one.
            int position = (Integer) v.getTag(adapter.positionTagKey);
            NetTrip trip = adapter.trips.get(position);
            UserInfoActivity.launch(FeaturedHotTripListActivity.this,
                    trip.netUser.id);
        }
    };

    /**
     * Serves rows straight from the public trips list. getItem and getItemId return placeholders,
     * so the click listeners read trips directly.
     */
    private class ShowTripsAdapter extends BaseAdapter
    {
        /**
         * Resource id used as the key for View.setTag(int, Object), so the position tag does not
         * clash with the string tags.
         */
        int positionTagKey = R.id.tag_position;

        public List<NetTrip> trips = new ArrayList<NetTrip>();

        private int featuredPadding = 0;

        public ShowTripsAdapter(FeaturedHotTripListActivity activity)
        {
            this.activity = activity;

            // Right padding given to the trip name when a status icon or the featured badge is
            // shown beside it.
            featuredPadding = activity.getResources().getDimensionPixelSize(R.dimen.editor_right_indent_featured);
        }

        @Override
        public int getCount()
        {
            return trips != null ? trips.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A row is inflated only when the list has none to recycle. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (null == convertView)
            {
                LayoutInflater layoutInflater = LayoutInflater
                        .from(activity);
                convertView = layoutInflater.inflate(
                        R.layout.trip_feeds_item, null);

                holder = new ViewHolder();

                holder.statusIcon = (ImageView) convertView
                        .findViewById(R.id.iv_status_icon);
                holder.coverImage = (ImageView) convertView
                        .findViewById(R.id.iv_cover);
                holder.coverImageSecondary = (ImageView) convertView
                        .findViewById(R.id.iv_cover_secondary);
                holder.shadeView = (ImageView) convertView
                        .findViewById(R.id.iv_shade);
                holder.avatarView = (ImageView) convertView
                        .findViewById(R.id.iv_avatar);
                holder.featuredBadge = (ImageView) convertView
                        .findViewById(R.id.iv_featured);
                holder.userNameView = (TextView) convertView
                        .findViewById(R.id.tv_username);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.dateView = (TextView) convertView
                        .findViewById(R.id.tv_date);
                holder.dayCountView = (TextView) convertView
                        .findViewById(R.id.tv_days);
                holder.viewCountView = (TextView) convertView
                        .findViewById(R.id.tv_view_count);
                holder.placeView = (TextView) convertView
                        .findViewById(R.id.tv_place);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.pb_progress);

                int screenWidth = getScreenWidth(convertView);
                // The cover is 55% of the screen width high, e.g. 1080 px wide gives 594 px; the
                // shade below is 30% wide, 324 px.
                int coverHeight = (int) (screenWidth * 0.55);

                holder.coverImage.getLayoutParams().height = coverHeight;
                holder.coverImageSecondary.getLayoutParams().height = coverHeight;
                holder.shadeView.getLayoutParams().height = coverHeight;
                holder.shadeView.getLayoutParams().width = (int) (screenWidth * 0.3);

                convertView.setTag(holder);

                // Attached once per inflated row; the position it acts on comes from the tag, not
                // from this call.
                holder.avatarView.setOnClickListener(avatarClickListener);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are rewritten on every bind because recycled rows still carry the previous
            // position's tags, which would send late bitmaps to the wrong row.
            holder.progressBar.setProgress(0);
            holder.progressBar.setTag(TAG_PROGRESS + String.valueOf(position));
            holder.shadeView.setTag(TAG_SHADE + String.valueOf(position));
            holder.avatarView.setTag(TAG_AVATAR + String.valueOf(position));
            holder.coverImage.setTag(TAG_IMAGE + String.valueOf(position));
            holder.avatarView.setTag(positionTagKey, Integer.valueOf(position));

            NetTrip trip = trips.get(position);

            // dateComplete of -1 is tested first, so a draft that is also featured shows the
            // status icon, not the badge.
            if(trip.dateComplete == -1L)
            {
                //draft
                holder.nameView.setPadding(holder.nameView.getPaddingLeft(), holder.nameView.getPaddingTop(),
                        featuredPadding, holder.nameView.getPaddingBottom());
                holder.featuredBadge.setVisibility(View.INVISIBLE);
                holder.statusIcon.setVisibility(View.VISIBLE);
            }
            else if(trip.isFeaturedTrip)
            {
                //featured
                holder.nameView.setPadding(holder.nameView.getPaddingLeft(), holder.nameView.getPaddingTop(),
                        featuredPadding, holder.nameView.getPaddingBottom());
                holder.statusIcon.setVisibility(View.INVISIBLE);
                holder.featuredBadge.setVisibility(View.VISIBLE);
            }
            else
            {
                //normal
                holder.nameView.setPadding(holder.nameView.getPaddingLeft(), holder.nameView.getPaddingTop(),
                        0, holder.nameView.getPaddingBottom());
                holder.statusIcon.setVisibility(View.GONE);
                holder.featuredBadge.setVisibility(View.GONE);
            }

            // Padding is set in both branches because a recycled row keeps the padding of the
            // position it last showed.
            if (0 == position)
            {
                //First item
                convertView.setPadding(convertView.getPaddingLeft(), (int)activity.getResources().getDimension(R.dimen.editor_activity_edit_bar_item_height), convertView.getPaddingRight(), 0);
            }
            else
            {
                convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
            }

            // Cache hit: show the cover at once. Otherwise show the placeholder and progress bar,
            // and let MSG_COVER_LOADED fill it in.
            Bitmap imageBitmap = coverStorage.getImage(trip.recommendCover);
            if (imageBitmap != null)
            {
                holder.progressBar.setVisibility(View.GONE);
                holder.shadeView.setVisibility(View.VISIBLE);
                holder.coverImage.setImageBitmap(imageBitmap);
            }
            else
            {
                // Only one download per cover URL is started; the row position goes with it as the
                // index the callbacks report.
                if (!coverStorage.isDownloading(trip.recommendCover))
                {
                    coverStorage.loadImage(trip.recommendCover,
                            coverImageCallback, position);
                }

                holder.coverImage.setImageResource(R.drawable.cover_background_2);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            holder.nameView.setText(trip.name);
            holder.dateView.setText(Utility.formatDate(trip.dateAdded));
            holder.dayCountView.setText(trip.dayCount + activity.getString(R.string.day_trip_day));
            holder.viewCountView.setText(activity.getString(R.string.browse_trip_view, trip.viewCount));
            holder.userNameView.setText(trip.netUser.name);
            holder.placeView.setText(trip.popularPlaceStr);

            Bitmap userAvatarBitmap = avatarStorage.getImage(trip.netUser.avatarNorm);
            if (null != userAvatarBitmap)
            {
                userAvatarBitmap = ImageUtility.getRoundBitmap(userAvatarBitmap);

                holder.avatarView.setImageBitmap(userAvatarBitmap);
            }
            else
            {
                // A new avatar download starts only when attachRequest returns false; either way
                // the default avatar shows until MSG_AVATAR_LOADED arrives.
                if (!avatarStorage.attachRequest(trip.netUser.avatarNorm,
                        position))
                {
                    avatarStorage.loadImage(trip.netUser.avatarNorm,
                                            avatarImageCallback,
                                            position);
                }

                holder.avatarView.setImageResource(R.drawable.default_avatar);
            }

            return convertView;
        }

        private FeaturedHotTripListActivity activity;
        private ViewHolder holder;
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        ImageView coverImage;
        ImageView coverImageSecondary;
        ImageView shadeView;
        ImageView statusIcon;
        ImageView avatarView;
        ImageView featuredBadge;
        TextView nameView;
        TextView dateView;
        TextView dayCountView;
        TextView viewCountView;
        TextView userNameView;
        TextView placeView;
        ProgressBar progressBar;
    }

    ImageStorage.LoadImageCallback coverImageCallback = new ImageStorage.LoadImageCallback()
    {
        @Override
        public void onImageLoaded(Bitmap bitmap, int index)
        {
            // A null bitmap posts nothing, so the row keeps its placeholder and progress bar.
            if (bitmap != null)
            {
                Message message = new Message();
                message.arg1 = MSG_COVER_LOADED;
                message.arg2 = index;
                message.obj = bitmap;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onProgress(int progress, int index)
        {
            // Sends every progress step to uiHandler, which updates the progress bar tagged with
            // this index if one is found.
            Message message = new Message();
            message.arg1 = MSG_COVER_PROGRESS;
            message.arg2 = index;
            message.obj = progress;
            uiHandler.sendMessage(message);
        }
    };

    ImageStorage.LoadImageCallback avatarImageCallback = new ImageStorage.LoadImageCallback()
    {

        @Override
        public void onProgress(int progress, int index)
        {
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, int index)
        {
            if (bitmap != null)
            {
                Message message = new Message();
                message.arg1 = MSG_AVATAR_LOADED;
                message.arg2 = index;
                message.obj = bitmap;
                uiHandler.sendMessage(message);
            }
        }
    };

    /**
     * Width in pixels of the default display, read from the window manager; the view argument is
     * not read.
     */
    private int getScreenWidth(View view)
    {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
