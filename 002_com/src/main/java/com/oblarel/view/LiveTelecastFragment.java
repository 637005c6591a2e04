package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.oblarel.R;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetLive;
import com.oblarel.net.bean.NetUser;
import com.oblarel.view.customview.DropDownExpandableListView;
import com.oblarel.view.customview.LoadAnimationView;

/**
 * The live page of the explore screen: travellers' newest way points (a photo or a few words on a
 * trip), in runs, each run's first way point as the group row and the others folded under it. Pull
 * down for the newest, the list's footer for the next page; recommending a way point and following
 * its author happen in place, other taps open the trip, its comments, the place or the user.
 * LiveTelecastFragment$3 applies every answer on the main thread; $4 to $9 hand the answers to it.
 */
public class LiveTelecastFragment extends Fragment {
    /** The tag keys of the row views, as the adapter sets them. */
    private static final int TAG_ID = 2131492874;
    private static final int TAG_FLAG = 2131492880;
    private static final int TAG_SLOT = 2131492875;

    Activity activity;
    LiveTelecastFragment$3 handler;
    LiveTelecastFragment$LiveAdpter adapter;
    DropDownExpandableListView listView;
    LoadAnimationView loadingView;
    boolean isFirstLoad = true;
    boolean isRecommending;
    /** Author and comment avatars (as) and way point photos (at). */
    ImageStorage as;
    ImageStorage at;
    ImageStorage.LoadImageCallback aK;
    ImageStorage.LoadImageCallback aL;
    ImageStorage.LoadImageCallback aM;
    View.OnClickListener aO;
    View.OnClickListener aP;
    View.OnClickListener aQ;
    View.OnClickListener aR;
    View.OnClickListener aS;
    View.OnClickListener aT;
    View.OnClickListener aU;
    View.OnClickListener aV;
    View.OnClickListener aW;
    private NetTrackManager trackManager;
    private NetUserManager userManager;
    private HttpTask.EventListener feedListener;
    private boolean loaded;

    public static LiveTelecastFragment newInstance(Bundle savedInstanceState) {
        LiveTelecastFragment fragment = new LiveTelecastFragment();
        fragment.setArguments(savedInstanceState);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LiveTelecastFragment$3(this);
        trackManager = new NetTrackManager(activity);
        userManager = new NetUserManager(activity);
        feedListener = new LiveTelecastFragment$4(this);
        as = new ImageStorage(activity);
        at = new ImageStorage(activity);
        aK = new LiveTelecastFragment$9(this);
        aL = new AvatarCallback(12);
        aM = new AvatarCallback(13);
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_telecast_fragment, container, false);
        loadingView = (LoadAnimationView) view.findViewById(R.id.live_loading);
        listView = new DropDownExpandableListView(activity);
        listView.setGroupIndicator(null);
        listView.setVisibility(View.GONE);
        ((FrameLayout) view.findViewById(R.id.live_list)).addView(listView);
        adapter = new LiveTelecastFragment$LiveAdpter(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new DropDownExpandableListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                trackManager.getLiveFeeds("", 1, feedListener);
            }

            @Override
            public void onLoadMore() {
                trackManager.getLiveFeeds(adapter.feeds == null ? "" : adapter.feeds.sinceId, 0, feedListener);
            }
        });
        // Groups open and close through their "more" line only.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Loads the newest page once; later calls keep what the list shows.
     */
    public void initData() {
        if (loaded || listView == null) {
            return;
        }
        loaded = true;
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
        trackManager.getLiveFeeds("", 1, feedListener);
    }

    /** The way point a view is tagged with (its flat id), or null. */
    private NetLive liveOf(View v) {
        return v.getTag() instanceof Integer ? adapter.getLiveById(((Integer) v.getTag()).intValue()) : null;
    }

    /** Whether someone is logged in; if not, the login screen opens. */
    private boolean loggedIn() {
        if (UserCenter.getInstance(activity).getUserId() == -1) {
            LoginActivity.launcLogin(activity);
            return false;
        }
        return true;
    }

    private void initListeners() {
        // The author of a run.
        aO = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(activity, ((Long) v.getTag(TAG_ID)).longValue());
            }
        };
        // Recommends the way point, or takes the recommendation back; the flat id comes back as
        // the request code.
        aP = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecommending || !loggedIn()) {
                    return;
                }
                isRecommending = true;
                long liveId = ((Long) v.getTag(TAG_ID)).longValue();
                int flatId = ((Integer) v.getTag(TAG_SLOT)).intValue();
                if (((Boolean) v.getTag(TAG_FLAG)).booleanValue()) {
                    trackManager.deleteRecommendation(liveId, flatId, new LiveTelecastFragment$6(LiveTelecastFragment.this));
                } else {
                    trackManager.addRecommendation(liveId, flatId, new LiveTelecastFragment$5(LiveTelecastFragment.this));
                }
            }
        };
        // The comments of a way point.
        aQ = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLive live = liveOf(v);
                if (live == null || !loggedIn()) {
                    return;
                }
                Intent intent = new Intent(activity, CommentsActivity.class);
                intent.putExtra("tripId", live.tripId);
                intent.putExtra("trackId", live.id);
                intent.putExtra("inrush", true);
                startActivity(intent);
            }
        };
        // The comments of a life story.
        aR = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLive live = liveOf(v);
                if (live == null) {
                    return;
                }
                LifeStoriesCommentsActivity.start(activity, String.valueOf(live.tripId), String.valueOf(live.id), "",
                        live.recommended, live.comments, 0);
            }
        };
        // A row: the way point in its trip.
        aS = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLive live = adapter.getLiveById(((Integer) v.getTag(TAG_ID)).intValue());
                Intent intent = new Intent(activity, BrowseTripActivity.class);
                intent.putExtra("tripId", live.tripId);
                intent.putExtra("trackId", live.id);
                startActivity(intent);
            }
        };
        // The place of a way point.
        aT = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLive live = liveOf(v);
                if (live != null && live.netPoi != null && live.netPoi.id > 0) {
                    Intent intent = new Intent(activity, DestinationPoiDetailActivity.class);
                    intent.putExtra("id", String.valueOf(live.netPoi.id));
                    intent.putExtra("type", String.valueOf(live.netPoi.category));
                    intent.putExtra("name", live.netPoi.name);
                    startActivity(intent);
                }
            }
        };
        // The writer of a comment.
        aU = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(activity, ((NetUser) v.getTag(TAG_ID)).id);
            }
        };
        // Opens or closes a run; the children slide in.
        aV = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupPosition = ((Integer) v.getTag()).intValue();
                if (((Boolean) v.getTag(TAG_ID)).booleanValue()) {
                    listView.collapseGroup(groupPosition);
                } else {
                    adapter.animatedChildPosition = groupPosition;
                    adapter.lastAnimStartTime = System.currentTimeMillis();
                    listView.expandGroup(groupPosition);
                }
            }
        };
        // Follows the author of a run, or stops following.
        aW = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn()) {
                    return;
                }
                int flatId = ((Integer) v.getTag(TAG_ID)).intValue();
                NetUser user = adapter.getLiveById(flatId).user;
                if (user.relationship == 2 || user.relationship == 4) {
                    userManager.unfollow(user.id, new LiveTelecastFragment$8(LiveTelecastFragment.this), flatId);
                } else {
                    userManager.getFollowings(user.id, new LiveTelecastFragment$7(LiveTelecastFragment.this), flatId);
                }
            }
        };
    }

    /** Hands a loaded avatar to the handler as arg1 (12 an author's, 13 a comment writer's). */
    private class AvatarCallback implements ImageStorage.LoadImageCallback {
        private final int what;

        AvatarCallback(int what) {
            this.what = what;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, int position) {
            Message message = new Message();
            message.arg1 = what;
            message.arg2 = position;
            message.obj = bitmap;
            handler.sendMessage(message);
        }

        @Override
        public void onProgress(int progress, int position) {
        }
    }
}
