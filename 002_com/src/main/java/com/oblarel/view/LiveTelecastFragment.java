/*
 * Every network answer and image load reaches the list through one ResultHandler, keyed by arg1: 1
 * replaces the feeds after a pull-down, 0 appends the next page, 2 and 3 settle a recommendation,
 * 4 and 5 a follow, and 10 to 13 deliver photos, download progress and avatars. The feed requests
 * pass 1 for a refresh and 0 for the next page, the same two codes FeedListener tells apart.
 * Recommend and follow requests pass the row's flat id, which their listeners put back as the
 * message obj, so the handler can look the way point up again with getLiveById. Images find their
 * rows through string tags built from the position the loader reports, such as "img" plus that
 * position, so only rows still carrying that tag change. Little state is shared: loaded lets
 * initData run once, isFirstLoad keeps the loading animation up until the first refresh answer,
 * and isRecommending lets only one recommend request run at a time.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.oblarel.R;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetGroupedFeeds;
import com.oblarel.net.bean.NetLive;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.DropDownExpandableListView;
import com.oblarel.view.customview.LoadAnimationView;

/**
 * The live page of the explore screen: travellers' newest way points (a photo or a few words on a
 * trip), in runs, each run's first way point as the group row and the others folded under it. Pull
 * down for the newest, the list's footer for the next page; recommending a way point and following
 * its author happen in place, other taps open the trip, its comments, the place or the user.
 * ResultHandler applies every answer on the main thread; FeedListener to PhotoLoadCallback hand the
 * answers to it.
 */
public class LiveTelecastFragment extends Fragment {
    /** The tag keys of the row views, as the adapter sets them. */
    private static final int TAG_ID = R.id.trackmiddle_tag;
    /**
     * TAG_ID holds a different type for each listener that reads it: a Long for the author and
     * recommend buttons, an Integer flat id for rows and follow buttons, a NetUser for comment
     * writers and a Boolean for the toggle line, so a cast must match the listener.
     */
    private static final int TAG_FLAG = R.id.readyimg_tag;
    /**
     * Read only by recommendClickListener, alongside TAG_FLAG: TAG_SLOT holds the Integer flat id
     * and TAG_FLAG the Boolean that is true when the way point is already recommended.
     */
    private static final int TAG_SLOT = R.id.remoteflag_tag;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so the managers and
     * image stores built in onCreate can use it.
     */
    Activity activity;
    /**
     * Built in onCreate on the main thread, so every message the listeners and image callbacks
     * send is handled there, where touching views is allowed.
     */
    ResultHandler handler;
    LiveTelecastFragment$LiveAdpter adapter;
    DropDownExpandableListView listView;
    LoadAnimationView loadingView;
    boolean isFirstLoad = true;
    /**
     * Set when a recommend or cancel request starts; only the handler's arg1 2 or 3 message clears
     * it, whatever the outcome, so later taps are dropped until that answer arrives.
     */
    boolean isRecommending;
    /** Author and comment avatars (avatarStorage) and way point photos (photoStorage). */
    ImageStorage avatarStorage;
    ImageStorage photoStorage;
    ImageStorage.LoadImageCallback photoCallback;
    ImageStorage.LoadImageCallback authorAvatarCallback;
    ImageStorage.LoadImageCallback commentAvatarCallback;
    View.OnClickListener authorClickListener;
    View.OnClickListener recommendClickListener;
    View.OnClickListener commentsClickListener;
    View.OnClickListener storyCommentsClickListener;
    View.OnClickListener rowClickListener;
    View.OnClickListener poiClickListener;
    View.OnClickListener commentWriterClickListener;
    View.OnClickListener toggleClickListener;
    View.OnClickListener followClickListener;
    private NetTrackManager trackManager;
    private NetUserManager userManager;
    private HttpTask.EventListener feedListener;
    /**
     * Distinct from isFirstLoad: loaded stops a second initial request, while isFirstLoad tracks
     * whether the loading animation still needs removing.
     */
    private boolean loaded;

    public static LiveTelecastFragment newInstance(Bundle savedInstanceState) {
        LiveTelecastFragment fragment = new LiveTelecastFragment();
        // The saved-state bundle becomes the fragment's arguments as is.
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
        // The handler comes first because the listeners and callbacks built after it send to it;
        // AvatarCallback, an inner class, reads the handler field at load time.
        handler = new ResultHandler(this);
        trackManager = new NetTrackManager(activity);
        userManager = new NetUserManager(activity);
        feedListener = new FeedListener(this);
        avatarStorage = new ImageStorage(activity);
        photoStorage = new ImageStorage(activity);
        photoCallback = new PhotoLoadCallback(this);
        // 12 and 13 become arg1 of the avatar messages, picking the "avatar" or "commentAvatar"
        // tag prefix in ResultHandler.
        authorAvatarCallback = new AvatarCallback(12);
        commentAvatarCallback = new AvatarCallback(13);
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_telecast_fragment, container, false);
        loadingView = (LoadAnimationView) view.findViewById(R.id.live_loading);
        // Built in code and put into the live_list frame; it stays hidden until the first refresh
        // answer, while loadingView spins.
        listView = new DropDownExpandableListView(activity);
        listView.setGroupIndicator(null);
        listView.setVisibility(View.GONE);
        ((FrameLayout) view.findViewById(R.id.live_list)).addView(listView);
        adapter = new LiveTelecastFragment$LiveAdpter(this);
        listView.setAdapter(adapter);
        // Turns on the list's load-more footer, which calls onLoadMore below.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new DropDownExpandableListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // An empty since id with code 1 asks for the newest page; its answer replaces the
                // list.
                trackManager.getLiveFeeds("", 1, feedListener);
            }

            @Override
            public void onLoadMore() {
                // The next page starts after the sinceId of the feeds loaded so far; before any
                // page has arrived adapter.feeds is null and an empty id is sent.
                trackManager.getLiveFeeds(adapter.feeds == null ? "" : adapter.feeds.sinceId, 0, feedListener);
            }
        });
        // Groups open and close through their "more" line only.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so ExpandableListView never toggles a group on
                // its own; only toggleClickListener opens and closes groups.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView and loadingView already exist.
        initData();
    }

    /**
     * Loads the newest page once; later calls keep what the list shows.
     */
    public void initData() {
        // A call made before the view exists returns without setting loaded, so a later call still
        // loads; after the first real load, loaded makes every further call a no-op.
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
        // Reads the view's untagged tag; only an Integer counts as a flat id, so any other tag
        // yields null and the calling listener does nothing.
        return v.getTag() instanceof Integer ? adapter.getLiveById(((Integer) v.getTag()).intValue()) : null;
    }

    /** Whether someone is logged in; if not, the login screen opens. */
    private boolean loggedIn() {
        // A user id of -1 is taken as nobody logged in; the caller then stops, and the tap must be
        // repeated after logging in.
        if (UserCenter.getInstance(activity).getUserId() == -1) {
            LoginActivity.launcLogin(activity);
            return false;
        }
        return true;
    }

    private void initListeners() {
        // The author of a run.
        authorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(activity, ((Long) v.getTag(TAG_ID)).longValue());
            }
        };
        // Recommends the way point, or takes the recommendation back; the flat id comes back as
        // the request code.
        recommendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The busy check comes before the login check, so a tap during a pending request
                // never opens the login screen; isRecommending is set only once both pass.
                if (isRecommending || !loggedIn()) {
                    return;
                }
                isRecommending = true;
                long liveId = ((Long) v.getTag(TAG_ID)).longValue();
                int flatId = ((Integer) v.getTag(TAG_SLOT)).intValue();
                // A way point already recommended (TAG_FLAG true) has its recommendation deleted;
                // any other gets one added. The handler flips recommended and the count when the
                // answer succeeds.
                if (((Boolean) v.getTag(TAG_FLAG)).booleanValue()) {
                    trackManager.deleteRecommendation(liveId, flatId, new CancelRecommendListener(LiveTelecastFragment.this));
                } else {
                    trackManager.addRecommendation(liveId, flatId, new RecommendListener(LiveTelecastFragment.this));
                }
            }
        };
        // The comments of a way point.
        commentsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLive live = liveOf(v);
                if (live == null || !loggedIn()) {
                    return;
                }
                Intent intent = new Intent(activity, CommentsActivity.class);
                intent.putExtra("tripId", live.tripId);
                intent.putExtra("trackId", live.id);
                // The extra names are the ones CommentsActivity is given here; they are passed as
                // they stand.
                intent.putExtra("inrush", true);
                startActivity(intent);
            }
        };
        // The comments of a life story.
        storyCommentsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLive live = liveOf(v);
                if (live == null) {
                    return;
                }
                // Unlike commentsClickListener, this opens the story comments without the login
                // check, passing the way point's current recommended flag and comment count.
                LifeStoriesCommentsActivity.start(activity, String.valueOf(live.tripId), String.valueOf(live.id), "",
                        live.recommended, live.comments, 0);
            }
        };
        // A row: the way point in its trip.
        rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flat id from TAG_ID, not from the untagged tag that liveOf uses, and
                // opens the trip browser at this way point.
                NetLive live = adapter.getLiveById(((Integer) v.getTag(TAG_ID)).intValue());
                Intent intent = new Intent(activity, BrowseTripActivity.class);
                intent.putExtra("tripId", live.tripId);
                intent.putExtra("trackId", live.id);
                startActivity(intent);
            }
        };
        // The place of a way point.
        poiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLive live = liveOf(v);
                // Only a place with a positive id opens its detail screen; the id and category go
                // as strings.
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
        commentWriterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(activity, ((NetUser) v.getTag(TAG_ID)).id);
            }
        };
        // Opens or closes a run; the children slide in.
        toggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The untagged tag is the group position and TAG_ID says whether the group is open
                // now, so one button serves both directions.
                int groupPosition = ((Integer) v.getTag()).intValue();
                if (((Boolean) v.getTag(TAG_ID)).booleanValue()) {
                    listView.collapseGroup(groupPosition);
                } else {
                    // The animated group and its start time are stored before expandGroup, so they
                    // are already set when the list builds the child rows.
                    adapter.animatedChildPosition = groupPosition;
                    adapter.lastAnimStartTime = System.currentTimeMillis();
                    listView.expandGroup(groupPosition);
                }
            }
        };
        // Follows the author of a run, or stops following.
        followClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn()) {
                    return;
                }
                int flatId = ((Integer) v.getTag(TAG_ID)).intValue();
                NetUser user = adapter.getLiveById(flatId).user;
                // Relationship 2 or 4 takes the unfollow path, anything else the follow path. A
                // successful follow sets it to 2 and a successful unfollow to 1 in ResultHandler,
                // so the next tap goes the other way.
                if (user.relationship == 2 || user.relationship == 4) {
                    userManager.unfollow(user.id, new UnfollowListener(LiveTelecastFragment.this), flatId);
                } else {
                    userManager.getFollowings(user.id, new FollowListener(LiveTelecastFragment.this), flatId);
                }
            }
        };
    }

    /** Hands a loaded avatar to the handler as arg1 (12 an author's, 13 a comment writer's). */
    private class AvatarCallback implements ImageStorage.LoadImageCallback {
        /**
         * Becomes arg1, so one class serves both avatar kinds.
         */
        private final int what;

        AvatarCallback(int what) {
            this.what = what;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, int position) {
            Message message = new Message();
            message.arg1 = what;
            // The loader's position becomes arg2; the handler appends it to "avatar" or
            // "commentAvatar" to find the ImageView.
            message.arg2 = position;
            message.obj = bitmap;
            handler.sendMessage(message);
        }

        @Override
        public void onProgress(int progress, int position) {
        }
    }

    static class ResultHandler extends Handler {
       final LiveTelecastFragment fragment;

       ResultHandler(LiveTelecastFragment fragment) {
          this.fragment = fragment;
       }

       public void handleMessage(Message message) {
          // arg1 = 1: refreshed feeds
          if(message.arg1 == 1) {
             // The first answer hides the loading animation and shows the list even when it
             // failed, so the screen never stays on the spinner.
             if(this.fragment.isFirstLoad) {
                this.fragment.listView.setVisibility(View.VISIBLE);
                this.fragment.loadingView.stopAnimation();
                this.fragment.loadingView.setVisibility(View.GONE);
                this.fragment.isFirstLoad = false;
             }

             if(message.arg2 == 1) {
                NetGroupedFeeds feeds = (NetGroupedFeeds)message.obj;
                // A refresh replaces the whole data set rather than merging it.
                this.fragment.adapter.feeds = feeds;
                this.fragment.adapter.notifyDataSetChanged();
                this.fragment.listView.setRefreshTime(Utility.formatTime(System.currentTimeMillis()));
                int groupCount = this.fragment.adapter.getGroupCount();

                // Every group is collapsed because the positions now belong to new runs; groups
                // left open would show the wrong children. The list then returns to the top.
                for(int group = 0; group < groupCount; ++group) {
                   this.fragment.listView.collapseGroup(group);
                }

                this.fragment.listView.setSelectedGroup(0);
             } else {
                Utility.showToast(this.fragment.activity, R.string.trip_server_error);
             }

             // Called on failure too, so the pull-down header always closes.
             this.fragment.listView.onRefreshComplete();
          }

          // arg1 = 0: next page of feeds
          if(message.arg1 == 0) {
             if(message.arg2 == 1) {
                NetGroupedFeeds moreFeeds = (NetGroupedFeeds)message.obj;
                // A successful answer that parsed to null adds nothing, but the footer is still
                // released below.
                if(moreFeeds != null) {
                   this.fragment.adapter.addData(moreFeeds);
                }

                this.fragment.listView.setRefreshTime(Utility.formatTime(System.currentTimeMillis()));
             } else {
                Utility.showToast(this.fragment.activity, R.string.trip_server_error);
             }

             this.fragment.listView.onLoadMoreComplete();
          }

          // arg1 = 2: recommendation added
          if(message.arg1 == 2) {
             if(message.arg2 == 1) {
                // obj is the flat id boxed as an Integer by the listener; it is widened to long
                // for the lookup. For example, flat id 7 marks the way point found at 7 as
                // recommended and raises its count by one.
                long liveId = (long)((Integer)message.obj).intValue();
                NetLive live = this.fragment.adapter.getLiveById(liveId);
                live.recommended = true;
                // The count is changed here rather than fetched again, so it matches the server
                // only if the request really changed it.
                ++live.recommendations;
                this.fragment.adapter.notifyDataSetChanged();
             }

             this.fragment.isRecommending = false;
          }

          // arg1 = 3: recommendation cancelled
          if(message.arg1 == 3) {
             // A failed cancel leaves the flag and count as they were; either way isRecommending
             // is cleared below.
             if(message.arg2 == 1) {
                long liveId = (long)((Integer)message.obj).intValue();
                NetLive live = this.fragment.adapter.getLiveById(liveId);
                live.recommended = false;
                --live.recommendations;
                this.fragment.adapter.notifyDataSetChanged();
             }

             this.fragment.isRecommending = false;
          }

          // arg1 = 10: photo loaded
          if(message.arg1 == 10) {
             // Views are looked up by tag at delivery time; a row that has scrolled away or been
             // rebound no longer carries "img" plus this position, and the photo is dropped.
             ImageView photoImage = (ImageView)this.fragment.listView.findViewWithTag("img" + message.arg2);
             ProgressBar progressBar = (ProgressBar)this.fragment.listView.findViewWithTag("pb" + message.arg2);
             if(photoImage != null) {
                Bitmap bitmap = (Bitmap)message.obj;
                if(bitmap != null) {
                   photoImage.setImageBitmap(bitmap);
                }
             }

             // The progress bar is hidden even when no bitmap arrived.
             if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
             }
          }

          // arg1 = 11: photo download progress
          if(message.arg1 == 11) {
             ProgressBar progressBar = (ProgressBar)this.fragment.listView.findViewWithTag("pb" + message.arg2);
             if(progressBar != null) {
                // obj holds the percentage boxed by PhotoLoadCallback.onProgress.
                progressBar.setProgress(((Integer)message.obj).intValue());
             }
          }

          if(message.arg1 == 12) {
             ImageView avatarImage = (ImageView)this.fragment.listView.findViewWithTag("avatar" + message.arg2);
             if(avatarImage != null) {
                Bitmap bitmap = (Bitmap)message.obj;
                if(bitmap != null) {
                   avatarImage.setImageBitmap(bitmap);
                }
             }
          }

          if(message.arg1 == 13) {
             ImageView commentAvatarImage = (ImageView)this.fragment.listView.findViewWithTag("commentAvatar" + message.arg2);
             if(commentAvatarImage != null) {
                // Unlike the author avatar, the bitmap is set without a null check.
                commentAvatarImage.setImageBitmap((Bitmap)message.obj);
             }
          }

          // arg1 = 4: user followed
          if(message.arg1 == 4 && message.arg2 == 1) {
             long liveId = (long)((Integer)message.obj).intValue();
             this.fragment.adapter.getLiveById(liveId).user.relationship = 2;
             // obj is still the boxed flat id, so the tag is, for example, "follow7" for flat id
             // 7.
             ImageView followImage = (ImageView)this.fragment.listView.findViewWithTag("follow" + message.obj);
             Logger.debug("debug", "follow add");
             if(followImage != null) {
                followImage.setBackgroundResource(R.drawable.live_followed);
             }
          }

          // arg1 = 5: user unfollowed
          if(message.arg1 == 5 && message.arg2 == 1) {
             long liveId = (long)((Integer)message.obj).intValue();
             // A successful unfollow sets relationship to 1, which sends the next tap down the
             // follow path.
             this.fragment.adapter.getLiveById(liveId).user.relationship = 1;
             ImageView followImage = (ImageView)this.fragment.listView.findViewWithTag("follow" + message.obj);
             Logger.debug("debug", "follow cancel");
             if(followImage != null) {
                followImage.setBackgroundResource(R.drawable.live_follow);
             }
          }

       }
    }

    static class FeedListener implements HttpTask.EventListener {
       final LiveTelecastFragment fragment;

       FeedListener(LiveTelecastFragment fragment) {
          this.fragment = fragment;
       }

       public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
       }

       public void onReturnValues(String values, int requestCode, int returnCode) {
          Logger.e("live values is " + values);
          Message message = new Message();
          // The request code goes straight into arg1, so 1 reaches the refresh branch and 0 the
          // next-page branch of ResultHandler.
          message.arg1 = requestCode;
          if(requestCode == 1) {
             if(returnCode == 200) {
                message.arg2 = 1;
                // Parsing happens here, before the hand-off, so the handler receives a ready
                // NetGroupedFeeds; only a return code of 200 counts as success.
                message.obj = BeanFactory.parseGroupedFeeds(values);
             } else {
                message.arg2 = 0;
             }
          }

          if(requestCode == 0) {
             if(returnCode == 200) {
                message.arg2 = 1;
                message.obj = BeanFactory.parseGroupedFeeds(values);
             } else {
                message.arg2 = 0;
             }
          }

          this.fragment.handler.sendMessage(message);
       }

       public void onStart(int requestCode) {
       }
    }

    static class RecommendListener implements HttpTask.EventListener {
       final LiveTelecastFragment fragment;

       RecommendListener(LiveTelecastFragment fragment) {
          this.fragment = fragment;
       }

       public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
       }

       public void onReturnValues(String values, int requestCode, int returnCode) {
          Message message = new Message();
          // A return code of 0 first sends an arg1 -1 message, and a new Message is created
          // because one already sent must not be filled and sent again.
          if(returnCode == 0) {
             message.arg1 = -1;
             this.fragment.handler.sendMessage(message);
             message = new Message();
          }

          message.arg1 = 2;
          // The request code is the flat id given to addRecommendation; boxed here, it is what
          // ResultHandler casts back to Integer.
          message.obj = requestCode;
          // Only 200 is success; any other code still sends arg1 2 with arg2 0, which clears
          // isRecommending.
          if(returnCode == 200) {
             message.arg2 = 1;
          } else {
             message.arg2 = 0;
          }

          Logger.e("like return = " + values + "; requestcode = " + requestCode + "; return code = " + returnCode);
          this.fragment.handler.sendMessage(message);
       }

       public void onStart(int requestCode) {
       }
    }

    static class CancelRecommendListener implements HttpTask.EventListener {
       final LiveTelecastFragment fragment;

       CancelRecommendListener(LiveTelecastFragment fragment) {
          this.fragment = fragment;
       }

       public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
       }

       public void onReturnValues(String values, int requestCode, int returnCode) {
          Message message = new Message();
          if(returnCode == 0) {
             message.arg1 = -1;
             this.fragment.handler.sendMessage(message);
             message = new Message();
          }

          // Mirrors RecommendListener with arg1 3, so the handler takes the recommendation back on
          // success.
          message.arg1 = 3;
          message.obj = requestCode;
          if(returnCode == 200) {
             message.arg2 = 1;
          } else {
             message.arg2 = 0;
          }

          Logger.e("cancel return = " + values + "; requestcode = " + requestCode + "; return code = " + returnCode);
          this.fragment.handler.sendMessage(message);
       }

       public void onStart(int requestCode) {
       }
    }

    static class FollowListener implements HttpTask.EventListener {
       final LiveTelecastFragment fragment;

       FollowListener(LiveTelecastFragment fragment) {
          this.fragment = fragment;
       }

       public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
       }

       public void onReturnValues(String values, int requestCode, int returnCode) {
          Message message = new Message();
          // Unlike the recommend listeners, any return code other than 0 is reported as a
          // successful follow, and a code of 0 sends only the -1 message without the flat id.
          if(returnCode == 0) {
             message.arg1 = -1;
          } else {
             message.arg1 = 4;
             message.arg2 = 1;
             message.obj = requestCode;
          }

          Logger.debug("debug", "add return values = " + values + "; return code = " + returnCode);
          this.fragment.handler.sendMessage(message);
       }

       public void onStart(int requestCode) {
       }
    }

    static class UnfollowListener implements HttpTask.EventListener {
       final LiveTelecastFragment fragment;

       UnfollowListener(LiveTelecastFragment fragment) {
          this.fragment = fragment;
       }

       public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
       }

       public void onReturnValues(String values, int requestCode, int returnCode) {
          Message message = new Message();
          if(returnCode == 0) {
             message.arg1 = -1;
          } else {
             // As with following, any return code other than 0 counts as success, and obj carries
             // the flat id for the lookup and the "follow" tag.
             message.arg1 = 5;
             message.arg2 = 1;
             message.obj = requestCode;
          }

          Logger.debug("debug", "cancel return values = " + values + "; return code = " + returnCode);
          this.fragment.handler.sendMessage(message);
       }

       public void onStart(int requestCode) {
       }
    }

    static class PhotoLoadCallback implements ImageStorage.LoadImageCallback {
       final LiveTelecastFragment fragment;

       PhotoLoadCallback(LiveTelecastFragment fragment) {
          this.fragment = fragment;
       }

       @Override
       public void onImageLoaded(Bitmap bitmap, int position) {
          Message message = new Message();
          // arg1 10 carries the finished photo; arg2 is the position that the "img" and "pb" tags
          // end with.
          message.arg1 = 10;
          message.arg2 = position;
          message.obj = bitmap;
          this.fragment.handler.sendMessage(message);
       }

       @Override
       public void onProgress(int progress, int position) {
          Message message = new Message();
          message.arg1 = 11;
          message.arg2 = position;
          // Progress is boxed into obj because arg2 already holds the position.
          message.obj = Integer.valueOf(progress);
          this.fragment.handler.sendMessage(message);
       }
    }
}
