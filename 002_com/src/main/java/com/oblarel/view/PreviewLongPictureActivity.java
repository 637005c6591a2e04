/*
 * Hosts the long-picture share preview: it reads preview items and spot details from its
 * arguments, builds one LifeLongPictureFragment per style inside a LifeViewPager, and sends share
 * and save clicks to whichever page is current. When the type argument is 1, each SpotPreviewImage
 * is first compressed on a four-thread pool. The pages are built through the handler only once the
 * pending count reaches zero and a non-empty spot URL is known, whether it came in the arguments
 * or later through updateInfo. Controls start locked until unlockControls is called. A local
 * "menucontrol" broadcast toggles the top and bottom bars.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.http.ImageManager;
import com.oblarel.life.LifeLongPictureFragment;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.PathUtility;
import com.oblarel.view.adapter.LongPicSwitchAdapter;
import com.oblarel.view.customview.LifeViewPager;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 功能:长图分享预览列表
 * <p/>
 * 管理PictureFragment 在不同的style中切换
 */
@Instrumented
public class PreviewLongPictureActivity extends Fragment implements View.OnClickListener{

    /**
     * Packs the arguments that onCreateView reads back; spotId is stored under the "spotUrl" key
     * and spotUrl under "url", and type 1 asks for local images to be compressed before the
     * preview is built.
     */
    public static PreviewLongPictureActivity newInstance(ArrayList<ISpotPreviewItem> previewItems, String name,
                                                         NetUser user, String spotId, String spotUrl, String spotName, String cover, int type){
        PreviewLongPictureActivity fragment = new PreviewLongPictureActivity();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", previewItems);
        bundle.putString("name", name);
        bundle.putParcelable("user", user);
        bundle.putString("spotUrl", spotId);
        bundle.putString("url", spotUrl);
        bundle.putString("title", spotName);
        bundle.putString("cover", cover);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * 预览条目列表
     */
    private List<ISpotPreviewItem> previewItems;
    /**
     * These fields are copied from the arguments and handed unchanged to the adapter when pages
     * are built; updateInfo may later replace url, title and spotUrl.
     */
    private String name;
    private NetUser user;
    private String url;
    private String title;
    private String cover;
    /**
     * 底部菜单栏
     */
    private LinearLayout bottomMenu = null;
    private RelativeLayout previewBar;

    /**
     * 图片展现列表
     */
    private LifeViewPager viewPager = null;
    /**
     * Set in onAttach only when the host implements UploadPreviewCallback; bindViews creates the
     * adapter with it, so it is null for any other host.
     */
    private FragmentManager fragmentManager;
    private LongPicSwitchAdapter switchAdapter;
    /** 类型，1：先压缩全部本地图片再预览 */
    private int type = 0;
    /** 待压缩的图片数量 */
    private int pendingCount;
    /** 如果需要压缩，图片是否处理完成(初始化时使用) */
    private boolean ready;
    /**
     * 记录当前的Fragment
     */
    private LifeLongPictureFragment pictureFragment;
    private LoadAnimationView loadingAnimation;
    /**
     * Load时显示的loading动画图片
     */
    private SimpleDraweeView loadingImage;

    private ImageView titleLeftButton;
    /**
     * Host activity cast in onAttach; bindViews and onClick call getEditState on it, so the host
     * is expected to implement this interface.
     */
    private UploadPreviewCallback uploadCallback;
    private TextView shareFriendText;
    private TextView shareWeixinText;
    private TextView shareWeiboText;
    private TextView saveSdcardText;
    private TextView editCompleteText;
    private ImageView lightStyleButton;
    private ImageView darkStyleButton;

    /**
     * Registered in onCreateView and unregistered in onDestroy; it is nulled there so a repeated
     * onDestroy skips the unregister.
     */
    private MenuControlCast menuControlReceiver;

    /**
     * With compression, pages are built only after this becomes non-empty and every pending image
     * has finished.
     */
    private String spotUrl;

    /**
     * Created only for type 1, with four fixed threads and an unbounded queue; shutdown in
     * onDestroy still lets already queued tasks run.
     */
    private ThreadPoolExecutor compressExecutor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast below assumes that any callback host is a SpotSaveShareActivity; any other
        // implementing activity would throw ClassCastException.
        if (activity instanceof UploadPreviewCallback) {
            this.uploadCallback = (UploadPreviewCallback) activity;
            this.fragmentManager = ((SpotSaveShareActivity) activity).getSupportFragmentManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_long_picture, container, false);
        // bindViews runs before the arguments are read and depends on fragmentManager and
        // uploadCallback already being set by onAttach.
        bindViews(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.previewItems = bundle.getParcelableArrayList("data");
            this.name = bundle.getString("name");
            this.user = bundle.getParcelable("user");
            this.spotUrl = bundle.getString("spotUrl");
            this.url = bundle.getString("url");
            this.title = bundle.getString("title");
            this.cover = bundle.getString("cover");
            this.type = bundle.getInt("type");
        }
        bindClickListeners();
        // Starts with the default loading drawable; onPageSelected swaps in the red variant for
        // page 0 while it is still animating.
        Uri uri = ImageManager.toResourceUri(getActivity().getPackageName(), R.drawable.long_photo_loading);
        ImageManager.loadCropped(loadingImage, uri);
        // Menu entries, title and style buttons all stay unclickable until unlockControls is
        // called.
        lockControls();
        setButtonsClickable(false);
        this.menuControlReceiver = new MenuControlCast();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(menuControlReceiver, new IntentFilter("menucontrol"));
        if(type == 1){
            compressExecutor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Posted so that counting and submitting run on this thread after onCreateView has
            // returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Every image is counted before any task is submitted, so a task that finishes
                    // early cannot bring the count to zero while others are still queued. Example:
                    // 3 items of which 2 are images gives pendingCount 2; the second task to
                    // finish takes it to 0 and signals the handler.
                    if(previewItems != null) {
                        for (ISpotPreviewItem item : previewItems) {
                            if (item instanceof SpotPreviewImage) {
                                pendingCount++;
                            }
                        }
                        for (ISpotPreviewItem item : previewItems) {
                            if (item instanceof SpotPreviewImage) {
                                SpotPreviewImage spi = (SpotPreviewImage) item;
                                compressExecutor.submit(new CompressTask(spi));
                            }
                        }
                    }
                    // With no images, or a null list, no task will ever decrement the count, so
                    // the same signal is sent here directly.
                    if(pendingCount == 0) {
                        if (TextUtils.isEmpty(PreviewLongPictureActivity.this.spotUrl)) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            });
        } else {
            // Without compression the pages are built at once and the first page becomes current.
            switchAdapter.initFragments((ArrayList<ISpotPreviewItem>) previewItems, name, user, spotUrl, url, title, cover,
                    this);
            viewPager.setAdapter(switchAdapter);
            pictureFragment = switchAdapter.fragments.get(0);
            pictureFragment.setUploadPreviewCallback(uploadCallback);
        }
        // Records a page-view event with the analytics agent.
        TCAgent.onEvent(getActivity(),getString(R.string.tc_event_pv_longpicpreview));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compressExecutor != null) {
            compressExecutor.shutdown();
        }
        if (this.menuControlReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(menuControlReceiver);
            this.menuControlReceiver = null;
        }
    }

    /**
     * Called once the spot is known; pages are built here only if compression has already finished
     * (ready). Otherwise message 1 builds them when the last task ends.
     */
    public void updateInfo(String spotUrl, String url, String title) {
        this.url = url;
        this.title = title;
        this.spotUrl = spotUrl;
        if(!TextUtils.isEmpty(this.spotUrl) && ready) {
            handler.sendEmptyMessage(0);
        }
    }

    private void bindViews(View view){
        this.titleLeftButton = (ImageView) view.findViewById(R.id.iv_life_story_title_left);
        uploadCallback.getEditState();
        this.loadingImage = (SimpleDraweeView) view.findViewById(R.id.img_life_loading);
        loadingAnimation = (LoadAnimationView) view.findViewById(R.id.view_cloud_loading);
        // 拦截加载动画上的点击
        loadingAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
        this.lightStyleButton = (ImageView) view.findViewById(R.id.iv_light_style);
        this.darkStyleButton = (ImageView) view.findViewById(R.id.iv_dark_style);
        setStyleState(true);
        this.editCompleteText = (TextView) view.findViewById(R.id.tv_life_editor_complete);
        this.shareFriendText = (TextView) view.findViewById(R.id.tv_share_friend);
        this.shareWeixinText = (TextView) view.findViewById(R.id.tv_share_weixin);
        this.shareWeiboText = (TextView) view.findViewById(R.id.tv_share_weibo);
        this.saveSdcardText = (TextView) view.findViewById(R.id.tv_save_sdcard);
        this.previewBar = (RelativeLayout) view.findViewById(R.id.layout_spot_preview_bar);
        this.bottomMenu = (LinearLayout) view.findViewById(R.id.layout_bottom_menu);
        // Uses the support FragmentManager obtained from the host in onAttach.
        switchAdapter = new LongPicSwitchAdapter(fragmentManager);
        viewPager = (LifeViewPager) view.findViewById(R.id.vp_life_style);
        // The same flag is cleared by showLoading and set again by hideLoading.
        viewPager.setScanScroll(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pictureFragment pointing at the visible page, so menu clicks in onClick
                // reach it.
                pictureFragment = (LifeLongPictureFragment) switchAdapter.getItem(position);
                pictureFragment.setUploadPreviewCallback(uploadCallback);
                pictureFragment.setControl(PreviewLongPictureActivity.this);
                setStyleState(position == 0);

                com.facebook.drawee.interfaces.DraweeController controller = loadingImage.getController();
                Animatable animation = controller.getAnimatable();
                // The drawable is swapped only while it is still animating: page 0 gets the red
                // variant and any other page the default.
                if (animation != null && animation.isRunning()) {
                    if (position == 0) {
                        Uri uri = ImageManager.toResourceUri(getActivity().getPackageName(), R.drawable.long_photo_red_loading);
                        ImageManager.loadCropped(loadingImage, uri);
                    } else {
                        Uri uri = ImageManager.toResourceUri(getActivity().getPackageName(), R.drawable.long_photo_loading);
                        ImageManager.loadCropped(loadingImage, uri);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindClickListeners() {
        shareFriendText.setOnClickListener(this);
        shareWeixinText.setOnClickListener(this);
        shareWeiboText.setOnClickListener(this);
        saveSdcardText.setOnClickListener(this);
        titleLeftButton.setOnClickListener(this);
        editCompleteText.setOnClickListener(this);
        lightStyleButton.setOnClickListener(this);
        darkStyleButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_share_friend:
            case R.id.tv_share_weixin:
            case R.id.tv_share_weibo:
            case R.id.tv_save_sdcard:
                // Share and save actions are handled by the current page fragment.
                pictureFragment.onMenuClick(v);
                break;
            case R.id.iv_life_story_title_left:
            case R.id.tv_life_editor_complete:
                // Edit state 1 also refreshes the displays screen before the activity closes.
                if(uploadCallback.getEditState() == 1) {
                    SpotDisplaysFragmentActivity.refreshDisplayEdit(getActivity());
                }
                sendRefreshWebview();
                sendRefreshHunterDiscover();
                getActivity().finish();
                break;
            // Light style moves to page 1 and dark style to page 0; onPageSelected then recomputes
            // the button states from the new position.
            case R.id.iv_light_style:
                setStyleState(true);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.iv_dark_style:
                setStyleState(false);
                viewPager.setCurrentItem(0, true);
                break;
        }
    }

    private void sendRefreshWebview() {
        boolean hasPoi = false;
        // The webview refresh is broadcast only if at least one item is a SpotPreviewPoi; this
        // loop needs previewItems to be non-null.
        for(ISpotPreviewItem item: previewItems) {
            if(item instanceof SpotPreviewPoi) {
                hasPoi = true;
                break;
            }
        }
        if(hasPoi) {
            Intent intent = new Intent();
            intent.setAction("action_refresh_webview");
            // Falls back to the application context when the fragment is no longer attached.
            LocalBroadcastManager.getInstance(getActivity() != null ? getActivity() : CrashApplication.getInstance()).sendBroadcast(intent);
        }
    }

    private void sendRefreshHunterDiscover() {
        Intent intent = new Intent();
        intent.setAction("action_refresh_hunter_discover");
        LocalBroadcastManager.getInstance(getActivity() != null ? getActivity() : CrashApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Any broadcast with the "menucontrol" action flips bar visibility; the intent's contents are
     * ignored.
     */
    class MenuControlCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            toggleBars();
        }
    }

    /**
     * 显示或隐藏上下栏
     */
    public void toggleBars(){
        // Each bar is toggled on its own state, so if one is shown and the other hidden they
        // simply swap and stay out of step.
        if (previewBar.isShown()) {
            previewBar.clearAnimation();
            previewBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_titlebar_top_out));
            previewBar.setVisibility(View.GONE);
        } else {
            previewBar.clearAnimation();
            previewBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_titlebar_top_in));
            previewBar.setVisibility(View.VISIBLE);
        }

        if (bottomMenu.isShown()) {
            bottomMenu.clearAnimation();
            bottomMenu.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_titlebar_bottom_out));
            bottomMenu.setVisibility(View.GONE);
        } else {
            bottomMenu.clearAnimation();
            bottomMenu.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_titlebar_bottom_in));
            bottomMenu.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 锁定所有按钮
     */
    public void lockControls(){
        // Besides the four menu entries, this also locks the finish controls and both style
        // buttons.
        setButtonsClickable(false);
        editCompleteText.setClickable(false);
        titleLeftButton.setClickable(false);
        lightStyleButton.setClickable(false);
        darkStyleButton.setClickable(false);
    }

    /**
     * 解锁所有按钮
     */
    public void unlockControls(){
        com.facebook.drawee.interfaces.DraweeController controller = loadingImage.getController();
        Animatable animation = controller.getAnimatable();
        // The loading image is hidden only when its controller has an animatable; the buttons are
        // unlocked in either case.
        if (animation != null) {
            loadingImage.setVisibility(View.GONE);
            if (animation.isRunning()) {
                animation.stop();
            }
        }
        setButtonsClickable(true);
        editCompleteText.setClickable(true);
        titleLeftButton.setClickable(true);
        lightStyleButton.setClickable(true);
        darkStyleButton.setClickable(true);
    }

    /**
     * While the overlay shows, swiping between styles is switched off until hideLoading.
     */
    public void showLoading() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.startLoading();
        viewPager.setScanScroll(false);
    }

    public void hideLoading() {
        loadingAnimation.setVisibility(View.INVISIBLE);
        loadingAnimation.stopLoading();
        viewPager.setScanScroll(true);
    }

    /**
     * Covers only the four menu entries; lockControls and unlockControls add the title and style
     * buttons.
     */
    private void setButtonsClickable(boolean clickable){
        shareFriendText.setClickable(clickable);
        shareWeixinText.setClickable(clickable);
        shareWeiboText.setClickable(clickable);
        saveSdcardText.setClickable(clickable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loading animation and restores swiping when the view is torn down.
        hideLoading();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the following lifecycle overrides forward each event to the analytics agent.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Compresses one image on a pool thread and records the output path on the item, so the pages
     * later read the compressed file.
     */
    class CompressTask implements Callable {

        SpotPreviewImage item;

        public CompressTask(SpotPreviewImage item) {
            this.item = item;
        }

        public String compressImage() throws Exception {
            try {
                // Writes into the track photo directory, passing 1600 and 1600 to the utility.
                String path = ImageUtility.compressImage(item.getSurcePath(), PathUtility.getTrackPhotoDirThree(),
                        getActivity(), 1600, 1600);
                item.setTargetPath(path);
            } finally {
                int left;
                // The decrement is locked because up to four pool threads finish concurrently;
                // only the thread that sees 0 sends the signal.
                synchronized (PreviewLongPictureActivity.class) {
                    left = --pendingCount;
                }
                // This runs even if compression throws, so the count still reaches zero.
                if(left == 0) {
                    if (TextUtils.isEmpty(spotUrl)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
            // Nothing useful is returned; the result travels through the item's target path.
            return null;
        }

        @Override
        public Object call() throws Exception {
            return compressImage();
        }
    }

    /**
     * The two buttons always get opposite selected and clickable states. For example, isLight true
     * leaves light unselected and clickable and dark selected and unclickable. This overrides
     * whatever lockControls set on them.
     */
    private void setStyleState(boolean isLight){
        this.lightStyleButton.setSelected(!isLight);
        this.darkStyleButton.setSelected(isLight);
        this.lightStyleButton.setClickable(isLight);
        this.darkStyleButton.setClickable(!isLight);
    }

    /**
     * Implemented by the host activity; the page fragments receive it through
     * setUploadPreviewCallback.
     */
    public interface UploadPreviewCallback {
        public void onPreviewShow();

        public void onPreviewHide();

        public void onPreviewReset();

        public int getEditState();

    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that
     * creates the fragment. Signals sent from pool threads therefore build the pages on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 builds the pages once; the null check stops a repeated signal from
            // initialising the adapter again.
            if (msg.what == 0) {
                if (pictureFragment == null) {
                    switchAdapter
                            .initFragments(
                                    (ArrayList<ISpotPreviewItem>) previewItems, name,
                                    user, spotUrl, url, title, cover,
                                    PreviewLongPictureActivity.this);
                    viewPager.setAdapter(switchAdapter);
                    pictureFragment = switchAdapter.fragments
                            .get(0);
                    pictureFragment.setUploadPreviewCallback(uploadCallback);
                }
            } else if (msg.what == 1) {
                ready = true;
                if (!TextUtils.isEmpty(spotUrl)) {
                    sendEmptyMessage(0);
                }
            }
        }
    };
}
