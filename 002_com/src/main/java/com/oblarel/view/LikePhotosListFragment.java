/*
 * Shows a user's liked photos as a paged three-column grid with load-more at the bottom.
 * onCreateView builds the views, reads userId and mode, and requests the first page of 21, and
 * LoadMoreListener requests the pages after it. NetListener turns each HTTP result into a Message:
 * arg1 holds the request type, or -1 on failure, and arg2 marks a 200 response. ResultHandler then
 * applies the message, replacing the adapter's data for type 2 and appending to it for type 3.
 * lastModified carries the paging cursor between requests, and the string "null" in it turns
 * load-more off.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetLikesPhotos;
import com.oblarel.observer.observable.NetPhotosObservable;
import com.oblarel.utility.BigDataHolder;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.tendcloud.tenddata.TCAgent;

public class LikePhotosListFragment extends BaseFragment {
    /**
     * ResultHandler compares mode with the literal 0 to choose the empty-list text.
     */
    private final int MODE_MINE = 0;
    private final int MODE_OTHER = 1;

    Activity activity;
    int mode;
    long userId;
    DropDownListView listView;
    LoadAnimationView loadingView;
    NetUserManager userManager;
    LikePhotosListFragment$LikeAdapter adapter;
    /**
     * Paging cursor: it starts as null, then holds last_modified from each successful response and
     * is sent with the next request.
     */
    String lastModified;
    /**
     * Display width in pixels, read in initViews before the adapter sizes its thumbnails from it.
     */
    int screenWidth;
    RelativeLayout emptyLayout;
    TextView emptyText;

    public LikePhotosListFragment() {
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like_photos_list, container, false);
        // initViews must run first, because it creates userManager, the adapter and the list view
        // that the request and its result handling use.
        initViews(view);
        initListeners();
        // These values come from the host activity's intent and replace any userId and mode set by
        // newInstance; a missing extra leaves -1.
        loadArguments();
        // lastModified is still null for this first request, which is sent as type 2 so the
        // handler replaces the data rather than appending to it.
        userManager.getLikedPhotos(userId, lastModified, PAGE_SIZE, true, netListener, TYPE_REFRESH);
        return view;
    }

    private void loadArguments() {
        Intent intent = activity.getIntent();
        userId = intent.getLongExtra("userId", -1);
        mode = intent.getIntExtra("mode", -1);
    }

    private void initViews(View view) {
        listView = (DropDownListView) view.findViewById(R.id.likeList);
        loadingView = (LoadAnimationView) view.findViewById(R.id.mLoadingView);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        adapter = new LikePhotosListFragment$LikeAdapter(this);
        userManager = new NetUserManager(activity);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        emptyText = (TextView) view.findViewById(R.id.emptyTip);
    }

    private void initListeners() {
        listView.setXListViewListener(new LoadMoreListener(this));
    }

    /**
     * The request types double as Message.arg1 values, and the listeners below use the literals 2,
     * 3, 4 and 21 with the same meanings; -1 is also the arg1 that marks a failed request.
     */
    private final int TYPE_NONE = -1;
    private final int TYPE_REFRESH = 2;
    private final int TYPE_LOAD_MORE = 3;
    private final int REQUEST_GALLERY = 4;
    /**
     * 21 photos per page fill exactly 7 rows of three.
     */
    private final int PAGE_SIZE = 21;

    /**
     * Set before a load-more request and cleared when its type 3 result is handled, so scrolling
     * cannot start a second overlapping page request.
     */
    boolean loading = false;

    HttpTask.EventListener netListener = new NetListener(this);

    View.OnClickListener itemClickListener = new ItemClickListener(this);

    /**
     * Created along with the fragment, so its messages are handled on the creating thread's
     * looper, where the view updates are made.
     */
    Handler handler = new ResultHandler(this);

    /**
     * The fields are set directly, but onCreateView reloads userId and mode from the activity
     * intent, so the intent values win.
     */
    public static LikePhotosListFragment newInstance(int mode, long userId) {
        LikePhotosListFragment fragment = new LikePhotosListFragment();
        fragment.mode = mode;
        fragment.userId = userId;
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GALLERY: {
                // The gallery works on the list stored under "net_photos", so that list's tracks
                // and cursor replace the adapter's.
                NetLikesPhotos newLikesPhotos = (NetLikesPhotos) BigDataHolder.getInstance().get("net_photos");
                if (newLikesPhotos != null) {
                    lastModified = newLikesPhotos.last_modified;
                    adapter.netLikesPhotos.netTracks = newLikesPhotos.netTracks;
                    adapter.notifyDataSetChanged();
                    // to_location is a track index; e.g. 7 maps to row 7 / 3 = 2, and the
                    // selection is set one further, to 3. A missing extra gives -1, which ends up
                    // as selection 1.
                    int location = data.getIntExtra("to_location", -1);
                    // three photos per row
                    listView.setSelection(location / 3 + 1);
                    // The literal string "null" in the cursor is treated as the end of the list
                    // and switches load-more off; any other value keeps it on.
                    if (lastModified.equals("null")) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    static class LoadMoreListener implements DropDownListView.IXListViewListener {

        final LikePhotosListFragment fragment;

        LoadMoreListener(LikePhotosListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Ignores load-more while a request is pending; the cursor from the last response
            // selects the next page, requested as type 3 with 21 items.
            if(!fragment.loading) {
                fragment.loading = true;
                fragment.userManager.getLikedPhotos(fragment.userId, fragment.lastModified, 21, true, fragment.netListener, 3);
            }
        }
    }

    static class NetListener implements HttpTask.EventListener {

        final LikePhotosListFragment fragment;

        NetListener(LikePhotosListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart(int type) {}

        @Override
        public void onReturnValues(String result, int type, int responseCode) {
            Message msg = new Message();
            msg.arg1 = type;

            // A response code of 0 is sent as arg1 -1, which the handler shows as a server-error
            // toast, and the request type is dropped.
            if(responseCode == 0) {
                msg.arg1 = -1;
                fragment.handler.sendMessage(msg);
            } else {
                // Only refresh and load-more results are forwarded; arg2 is 1 with parsed data for
                // code 200 and 0 for any other code, which leaves obj null.
                if(type == 2 || type == 3) {
                    if(responseCode == 200) {
                        msg.arg2 = 1;
                        NetLikesPhotos netLikesPhotos = BeanFactory.parseLikedPhotos(result);
                        msg.obj = netLikesPhotos;
                    } else {
                        msg.arg2 = 0;
                    }

                    fragment.handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int type, int responseCode) {
        }
    }

    static class ItemClickListener implements View.OnClickListener {

        final LikePhotosListFragment fragment;

        ItemClickListener(LikePhotosListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            int location = ((Integer)v.getTag()).intValue();
            // The list travels through BigDataHolder under "net_photos" instead of in the intent,
            // and onActivityResult reads the same key back.
            BigDataHolder.getInstance().put("net_photos", this.fragment.adapter.netLikesPhotos);
            Intent intent = new Intent();
            intent.setClass(fragment.activity, PhotoWallGalleryModeActivity.class);
            intent.putExtra("userId", this.fragment.userId);
            intent.putExtra("to_location", location);
            intent.putExtra("mode", 0);
            // Request code 4 is REQUEST_GALLERY, the case onActivityResult handles.
            this.fragment.startActivityForResult(intent, 4);
            TCAgent.onEvent(fragment.activity, this.fragment.getString(R.string.talking_data_category_image), this.fragment.getString(R.string.talking_data_action_enter_gallery_from_photo_wall_to_life_record));
        }
    }

    static class ResultHandler extends Handler {

        final LikePhotosListFragment fragment;

        ResultHandler(LikePhotosListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the activity is gone or finishing, since its views
            // are then no longer shown.
            if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                if(msg.arg1 == -1) {
                    Utility.showToast(fragment.activity, R.string.server_response_error);
                } else if(msg.arg1 == 2) {
                    fragment.loadingView.stopAnimation();
                    fragment.loadingView.setVisibility(View.GONE);
                    if(msg.arg2 == 1) {
                        fragment.adapter.netLikesPhotos = (NetLikesPhotos)msg.obj;
                        fragment.lastModified = fragment.adapter.netLikesPhotos.last_modified;
                        // An empty first page turns load-more off, hides the list and shows the
                        // empty layout, with its text chosen by mode 0 versus any other mode.
                        if(fragment.adapter.netLikesPhotos.netTracks.size() == 0) {
                            fragment.listView.setPullLoadEnable(false);
                            fragment.listView.setVisibility(View.GONE);
                            fragment.emptyLayout.setVisibility(View.VISIBLE);
                            if(fragment.mode == 0) {
                                fragment.emptyText.setText(R.string.no_liked_photos);
                            } else {
                                fragment.emptyText.setText(R.string.no_liked_photos_other);
                            }
                        } else if(fragment.adapter.netLikesPhotos.last_modified.equals("null")) {
                            fragment.listView.setPullLoadEnable(false);
                        } else {
                            fragment.listView.setPullLoadEnable(true);
                        }

                        fragment.adapter.notifyDataSetChanged();
                        // The list is shown only when it has tracks, so an empty result leaves the
                        // empty layout on its own.
                        if(fragment.adapter.netLikesPhotos.netTracks.size() != 0) {
                            fragment.listView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if(msg.arg1 == 3) {
                    // The new page is appended to the existing tracks and the merged list is
                    // published through NetPhotosObservable. The cursor is written to both the
                    // fragment and the list object, so a later gallery round trip keeps it.
                    if(msg.arg2 == 1) {
                        NetLikesPhotos netLikesPhotos = (NetLikesPhotos)msg.obj;
                        fragment.lastModified = netLikesPhotos.last_modified;
                        fragment.adapter.netLikesPhotos.netTracks.addAll(netLikesPhotos.netTracks);
                        NetPhotosObservable.getInstance().setDataAndForceNotify(fragment.adapter.netLikesPhotos);
                        fragment.adapter.netLikesPhotos.last_modified = netLikesPhotos.last_modified;
                        if(fragment.lastModified.equals("null")) {
                            fragment.listView.setPullLoadEnable(false);
                        } else {
                            fragment.listView.setPullLoadEnable(true);
                        }
                    }

                    // Cleared after any load-more result, success or not, so the next scroll can
                    // request again.
                    fragment.loading = false;
                    fragment.listView.stopLoadMore();
                }

            }
        }
    }
}
