package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetLikesPhotos;
import com.oblarel.utility.BigDataHolder;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;

public class LikePhotosListFragment extends BaseFragment {
    private final int MODE_MINE = 0;
    private final int MODE_OTHER = 1;

    Activity activity;
    int mode;
    long userId;
    DropDownListView listView;
    LoadAnimationView loadingView;
    NetUserManager userManager;
    LikePhotosListFragment$LikeAdapter adapter;
    String lastModified;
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
        initViews(view);
        initListeners();
        loadArguments();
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
        listView.setXListViewListener(new LikePhotosListFragment$1(this));
    }

    private final int TYPE_NONE = -1;
    private final int TYPE_REFRESH = 2;
    private final int TYPE_LOAD_MORE = 3;
    private final int REQUEST_GALLERY = 4;
    private final int PAGE_SIZE = 21;

    boolean loading = false;

    HttpTask.EventListener netListener = new LikePhotosListFragment$2(this);

    View.OnClickListener itemClickListener = new LikePhotosListFragment$3(this);

    Handler handler = new LikePhotosListFragment$4(this);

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
                NetLikesPhotos newLikesPhotos = (NetLikesPhotos) BigDataHolder.getInstance().get("net_photos");
                if (newLikesPhotos != null) {
                    lastModified = newLikesPhotos.last_modified;
                    adapter.netLikesPhotos.netTracks = newLikesPhotos.netTracks;
                    adapter.notifyDataSetChanged();
                    int location = data.getIntExtra("to_location", -1);
                    // three photos per row
                    listView.setSelection(location / 3 + 1);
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
}
