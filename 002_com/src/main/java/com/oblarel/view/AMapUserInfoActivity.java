/*
 * Shows one user's profile as a header of cover, avatar, counts and action buttons laid over an
 * AMap map, with DragView and DropView folding the header away from the map and back. onCreate
 * reads the intent extras and preference flags, then builds views and touch listeners; each
 * onResume sends user requests through NetUserManager, whose JSON answers come back to
 * netEventListener sorted by request id. Cover and avatar pictures arrive through
 * imageLoadCallback. On one's own profile, picking or shooting a picture runs through
 * onActivityResult into a worker thread that shrinks it, writes it to the user directory and
 * uploads it.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.oblarel.CrashApplication;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.map.AMapMapView;
import com.oblarel.map.AMapOverlayTrack;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.ToastUtils;
import com.oblarel.view.base.AMapBaseActivity;
import com.oblarel.view.controller.DragView;
import com.oblarel.view.controller.DropView;
import com.oblarel.view.controller.SimpleClickListener;
import com.oblarel.view.customview.ImageTextView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Mode and isBrowse are settled in onCreate and decide, once, which buttons are visible and which
 * click listeners are attached; later changes to the screen come from network answers, picture
 * results and touches.
 */
public class AMapUserInfoActivity extends AMapBaseActivity {
    private RelativeLayout mapContainer;
    private LinearLayout infoLayout;
    private LinearLayout scrollLayout;
    private LinearLayout headerLayout;

    ProgressBar loadingBar;
    AMapMapView mapView;

    // 封面
    ImageView coverImage;
    // 头像
    ImageView avatarImage;
    // 用户名
    TextView nameText;
    // 个人描述
    TextView descriptionText;
    // 用户位置信息
    TextView locationText;
    // 性别标志
    ImageView genderImage;
    // 等级标志
    ImageView levelImage;
    // 拖拽按钮
    private ImageView dragHandleImage;
    // 非本人模式下注册点击
    private ImageView editImage;
    // 信息之上的区域
    private View headerSpacer;
    // 顶部返回按钮
    private ImageButton browseBackButton;
    // 底部返回按钮
    ImageButton backButton;
    // 更多按钮
    private ImageButton moreButton;
    // 计数图标
    ImageTextView imageTextView;
    // 关注按钮
    private ImageButton followButton;
    // 编辑按钮
    ImageButton editProfileButton;
    // 分享按钮
    ImageButton shareButton;
    // 私信按钮
    ImageButton messageButton;
    // 粉丝按钮
    ImageButton fansButton;
    // 拉黑按钮
    ImageButton blockButton;
    // 用户底部区域
    private RelativeLayout bottomBar;
    // Tab容器
    LinearLayout tripsLayout;
    private LinearLayout followLayout;
    LinearLayout leftTabLayout;
    LinearLayout rightTabLayout;
    LinearLayout headerActionLayout;
    // 加载中提示
    ImageView loadingImage;
    // 圆圈加载动画
    AnimationDrawable loadingAnimation;

    TextView tripCountText;
    TextView followingCountText;
    TextView fansCountText;
    TextView likeCountText;
    TextView photoCountText;

    // 弹出选择
    PopDialog coverPopDialog;
    PopDialog avatarPopDialog;
    PopDialog moreOptionsDialog;
    PopDialog followPopDialog;
    PopDialog blockPopDialog;
    PopDialog reportPopDialog;

    // 底部按钮
    LinearLayout actionLayout;
    // 圆圈加载动画
    LoadAnimationView loadAnimationView;
    RelativeLayout messageContainer;

    ImageView iconImage2;

    /**
     * Overlay list taken from mapView in initViews; it is a raw List, so the browse path casts
     * each entry to AMapOverlayTrack before invalidating it, and any other overlay type in it
     * would throw ClassCastException.
     */
    List mapOverlays;

    int pendingIndex;

    /**
     * Null until the first successful request-id 0 answer; the back, share, message and profile
     * handlers read it, and most of them check for null or an empty name first.
     */
    NetUserInfo userInfo;
    /**
     * Taken from the "userName" extra and put into nameText during initViews, before any network
     * answer arrives.
     */
    private String userName;
    UserCenter userCenter;
    NetUserManager netUserManager;
    /**
     * Separate caches for cover and avatar; the avatar one also receives the freshly uploaded
     * bitmap under the user id as text, and both are cleared in onDestroy.
     */
    ImageStorage coverImageStorage;
    ImageStorage avatarImageStorage;

    /**
     * Backed by the private "application" preferences file; the editor turns off the showGuide and
     * showDragGuide flags once each guide has been used.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    DropView dropView;
    DragView dragView;

    private ProgressDialog progressDialog;

    private final int stateIdle = 0;
    private final int stateLoading = 1;
    private final int stateDone = 2;
    private final int stateFailed = 3;
    int requestState;

    /**
     * Picker request codes: 11 comes back from PhotoManagerActivity and 12 from the camera capture
     * intent, and onActivityResult branches on them.
     */
    private final int requestCodeGetContent = 11;
    private final int requestCodeCamera = 12;
    private final int codeAvatarUpload = 15;
    private final int codeCoverUpload = 16;
    private final int codeFollow = 17;
    private final int codeBlock = 18;
    private final int codeReport = 19;
    private final int codeEdit = 21;
    private final int codeShare = 22;
    private final int codeFetchUser = 30;
    /**
     * 31 serves twice: as the ImageStorage request code for the avatar picture and as the request
     * id of avatar uploads, whose answer netEventListener handles under the same case.
     */
    private final int codeFetchAvatar = 31;
    private final int codeFetchCover = 32;
    /**
     * Request code for the crop screen and for startPickImage; its result starts an avatar upload.
     */
    private final int codeCrop = 41;

    private final int typeTrips = 0;
    private final int typeFollowing = 1;
    private final int typeFans = 2;

    private final int maxPhotoCount = 100;

    /**
     * loadIntentExtras defaults to modeOther and turns it into modeOwn when the shown user id
     * matches the signed-in one. Checks against a literal 0 elsewhere test the same value as
     * modeOwn.
     */
    private final int modeOwn = 0;
    private final int modeOther = 1;
    private final int modeBrowse = 2;
    int mode;
    /**
     * Stays -1 when no user id is known; refreshUserInfo sends no request while it is -1.
     */
    long userId;
    /**
     * From the "isBrowse" extra; it chooses the bottom back button over the top close button and,
     * on user-info answers, triggers placeholder images, map resizing and cover and avatar
     * loading.
     */
    private boolean isBrowse;

    /**
     * Share of the free height taken away from the map by adjustMapHeight: the map keeps the gap
     * minus 47 percent of it, so a 1000 px gap leaves 530 px.
     */
    private final double mapHeightRatio = 0.47;

    MapController mapController;
    Bitmap bitmap;
    GeoPoint userGeoPoint;

    /**
     * Set to this in initViews and used as the Context for intents and toasts; the listeners only
     * fire after initViews, so it is set by then.
     */
    MapActivity mapActivity;

    /**
     * Both flags default to true when the preference is absent.
     */
    boolean showGuide;

    boolean showDragGuide;

    /**
     * Fixed names inside PathUtility.getUserDir(), so every new pick or shot overwrites the
     * previous file of the same name.
     */
    private final String coverFileName = "cover.jpg";
    private final String avatarFileName = "avatar.jpg";

    /**
     * Zoom applied when the header folds back and the map centres on userGeoPoint.
     */
    int mapZoomLevel = 4;

    // 封面或头像是否改变
    boolean avatarChanged = false;
    /**
     * avatarChanged goes true when a picture upload starts and, while true, stops the avatar and
     * cover pickers from opening. coverChanged is set by a crop result and makes a successful
     * avatar answer hand the bitmap to the application and set RESULT_OK.
     */
    boolean coverChanged = false;

    // 拖拽控制是否开启
    boolean dragEnabled = true;

    // 首次加载, 未读消息数
    boolean firstLoad = true;
    int unreadCount;
    TextView unreadCountText;
    View noUnreadView;

    /**
     * Opens TravelAchievementsActivity for type 0, passing mode 0 for one's own profile and 1
     * otherwise plus the user id, then records a click event with TCAgent.
     */
    View.OnClickListener showTripsListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mapActivity, TravelAchievementsActivity.class);
            intent.putExtra("type", 0);
            if (mode == 0) {
                intent.putExtra("mode", 0);
            }
            else {
                intent.putExtra("mode", 1);
            }
            intent.putExtra("userId", userId);
            startActivity(intent);

            // TCAgent埋点
            TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click), getString(R.string.event_explore_click_creators));
        }
    };

    private View.OnClickListener sectionClickListener = new View.OnClickListener() {
        // TravelAchievementsActivity is the default target. Only the follow branch uses it, for
        // one's own profile.
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mapActivity, TravelAchievementsActivity.class);
            // Photo and trip sections both open the trip story list, and the like section passes
            // the current mode and user id to LikeActivity.start.
            switch (v.getId()) {
                case R.id.userPhotoLayout:
                    UserInfoCommonListActivity.launchTripStory(mapActivity, userId);
                    break;
                case R.id.userTripLayout:
                    UserInfoCommonListActivity.launchTripStory(mapActivity, userId);
                    break;
                case R.id.userLikeLayout:
                    LikeActivity.start(mapActivity, mode, userId);
                    break;
                case R.id.userFollowLayout:
                    if (mode != 0) {
                        intent.setClass(mapActivity, FriendListActivity.class);
                    }
                    // A follow tap carries the user id and the name currently shown as the list
                    // title, and starts whichever activity was chosen above.
                    intent.putExtra("userId", userId);
                    intent.putExtra("title", nameText.getText());
                    switch (v.getId()) {
                        case R.id.userFollowLayout:
                            intent.putExtra("blockable", true);
                            intent.putExtra("mode", FriendListActivity.TYPE_FOLLOWINGS);
                            break;
                        case R.id.userFansLayout:
                            intent.putExtra("blockable", true);
                            intent.putExtra("mode", FriendListActivity.TYPE_FOLLOWERS);
                            break;
                    }
                    startActivity(intent);
                    break;
            }


        }
    };

    /**
     * Built on the main thread with the no-argument Handler constructor, so it runs messages on
     * that thread's looper even when the upload threads send them. Only what 1 is acted on: it
     * marks an upload as under way, shows the progress dialog and puts the big loading circle in
     * loadingImage; any other value, including the 2 the upload threads send, reaches default and
     * does nothing.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // preloading
                    avatarChanged = true;
                    showProgressDialog();
                    loadingImage.setImageResource(R.drawable.loading_circle_big);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only onReturnValues acts; the requestId given when the request was sent picks the branch,
     * and result 200 counts as success. The ids used here are 0 for full user info, 2 for summary
     * counts, 3 for the signed-in user and 31 for avatar uploads.
     */
    HttpTask.EventListener netEventListener = new HttpTask.EventListener() {
        public void onStart(int requestId) {
        }

        public void onReturnBytes(byte[] bytes, int requestId, int result) {
        }

        public void onReturnValues(String json, int requestId, int result) {
            switch (requestId) {
                case 0:
                    // fetch user info
                    if (result == 200) {
                        userInfo = BeanFactory.parseUserInfoData(json);

                        // 如果用户信息为空
                        if (userInfo == null || TextUtils.isEmpty(userInfo.name) || TextUtils.isEmpty(userInfo.avatarNorm)) {
                            // A missing bean, name or normal avatar is treated as no such user: a
                            // dialog offers to leave or to stay, and the return skips the
                            // browse-mode work below. The dialog uses the host activity as its
                            // context when this screen is nested.
                            OblaRelAlertDialog dialog = new OblaRelAlertDialog(getParent() != null ? getParent() : mapActivity);
                            dialog.setMessage(getString(R.string.null_user_hint));
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.check_user_info), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Leaves the screen through onBackPressed, which also reports
                                    // userInfo to the caller when it is set.
                                    onBackPressed();
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        }
                        // Browse mode shows placeholders first, resizes the map now that the
                        // layout has heights, redraws each overlay and then asks the caches for
                        // the real cover and avatar; their pictures come to imageLoadCallback
                        // under codes 32 and 31.
                        if (isBrowse) {
                            coverImage.setImageResource(R.drawable.content_default_bkg);
                            avatarImage.setImageResource(R.drawable.avatar_default);
                            userInfo = BeanFactory.parseUserInfoData(json);
                            adjustMapHeight();

                            for (int i = 0; i < mapOverlays.size(); i++) {
                                ((AMapOverlayTrack) mapOverlays.get(i)).invalidate();
                            }

                            AMapUserInfoActivity.this.coverImageStorage.loadImage(userInfo.cover, imageLoadCallback, codeFetchCover);
                            AMapUserInfoActivity.this.avatarImageStorage.loadImage(userInfo.avatarNorm, imageLoadCallback, codeFetchAvatar);
                        }
                    }
                    break;
                case 2:
                    // fetch user sum info
                    if (result == 200) {
                        // Each successful summary answer sends another full user-info request with
                        // id 0, besides the one refreshUserInfo already sent.
                        netUserManager.getUserInfo(userId, netEventListener, 0);
                        // 更新用户折叠信息
                        NetUserInfo userSumInfo = BeanFactory.parseUserInfoData(json);
                        // The summary is parsed into the same bean type; a null parse leaves every
                        // counter with its previous text.
                        if (userSumInfo == null) {
                            break;
                        }

                        // The badge is updated only when the photo count is positive. Otherwise it
                        // keeps its previous text.
                        if (userSumInfo.photoCount > 0) {
                            imageTextView.setText(String.valueOf(userSumInfo.photoCount));
                        }

                        // Counts are shown as plain decimal strings, so a trips value of 12
                        // becomes "12".
                        tripCountText.setText(String.valueOf(userSumInfo.trips));
                        followingCountText.setText(String.valueOf(userSumInfo.followings_count));
                        fansCountText.setText(String.valueOf(userSumInfo.followers_count));
                        likeCountText.setText(String.valueOf(userSumInfo.likes));
                        photoCountText.setText(String.valueOf(userSumInfo.photoCount));
                    }
                    break;
                case 3:
                    // 进行我的信息获取后的初始化工作
                    adjustMapHeight();
                    // The signed-in user's answer only resizes the map and, on the first run,
                    // opens the guide; its result code and body are not read here.
                    if (showGuide) {
                        // The flag is written before GuideActivity starts, so later creations of
                        // this screen read false from the preferences and skip the guide.
                        prefsEditor.putBoolean("showGuide", false);
                        prefsEditor.apply();

                        Intent intent = new Intent(AMapUserInfoActivity.this, GuideActivity.class);
                        startActivity(intent);
                    }
                    break;
                case codeFetchAvatar:
                    // fetch bigger avatar
                    dismissProgressDialog();
                    // The progress dialog is closed before the result is checked, so it closes on
                    // success and failure alike.
                    if (result == 200) {
                        // Reads back the avatar file written before the upload rather than
                        // anything in the server's reply, shows it, and caches it under the user
                        // id as a string.
                        Bitmap bitmap = BitmapFactory.decodeFile(getAvatarImageUri().getPath());
                        avatarImage.setImageBitmap(bitmap);
                        avatarImageStorage.putImage(String.valueOf(AMapUserInfoActivity.this.userId), bitmap);
                        loadingBar.setVisibility(View.INVISIBLE);

                        // Only the crop path sets coverChanged; then the new bitmap goes to the
                        // application and RESULT_OK is set for whoever started this screen.
                        if (coverChanged) {
                            CrashApplication app = (CrashApplication) AMapUserInfoActivity.this.getApplication();
                            app.setChangedAvatar(bitmap);
                            AMapUserInfoActivity.this.setResult(RESULT_OK);
                        }
                    }
                    else {
                        // On failure the spinner is hidden and a toast says the avatar update
                        // failed.
                        loadingBar.setVisibility(View.INVISIBLE);
                        ToastUtils.showToast(mapActivity, "头像更新失败，请稍后重试");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ImageStorage.LoadImageCallback imageLoadCallback = new ImageStorage.LoadImageCallback() {
        public void onProgress(int progress, int requestCode) {
        }

        public void onImageLoaded(final Bitmap bitmap, final int requestCode) {
            // The request code decides the target view: the cover gets 4 px corners, the avatar
            // 16 px. The image arrives on the loader's thread, so it is shown from the UI thread;
            // the loader also reports an image it could not read, as null, which changes nothing.
            if (bitmap == null) {
                return;
            }
            runOnUiThread(new Runnable() {
            public void run() {
            switch (requestCode) {
                case codeFetchCover:
                    coverImage.setImageBitmap(CropImageHelper.getRoundedCornerBitmap(bitmap, 4.0f));
                    break;
                case codeFetchAvatar:
                    avatarImage.setImageBitmap(CropImageHelper.toRoundCorner(bitmap, 16.0f));
                    break;
                default:
                    break;
            }
            }
            });
        }
    };

    private DragView.DropProgressListener dropProgressListener = new DragView.DropProgressListener() {
        public void onDropProgress(float progress) {
            // Cross-fades two images over one drag: up to halfway iconImage2 fades out, e.g.
            // progress 0.25 gives alpha 0.5; past halfway it stays hidden and loadingImage fades
            // in, e.g. 0.75 gives alpha 0.5.
            if (progress <= 0.5) {
                iconImage2.setAlpha(1.0f - progress / 0.5f);
            }
            else {
                iconImage2.setAlpha(0.0f);
                if (progress < 1.0f) {
                    loadingImage.setAlpha((progress - 0.5f) / 0.5f);
                }
                else {
                    // From 1.0 on the progress itself becomes the alpha, so exactly 1.0 shows
                    // loadingImage fully opaque.
                    loadingImage.setAlpha(progress);
                }
            }
        }
        // The start and stop of a drop need no action here.
        public void onDropStart() {
        }

        public void onDropStop() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: userCenter must exist before loadIntentExtras reads the signed-in id,
        // prefs before the guide flags, and mode, isBrowse, userName and showDragGuide must all be
        // set before initViews reads them. setListeners comes last because it uses views and
        // dialogs that initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_userinfo);

        userCenter = UserCenter.getInstance(this);

        prefs = getSharedPreferences("application", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        loadIntentExtras();
        showGuide = prefs.getBoolean("showGuide", true);
        showDragGuide = prefs.getBoolean("showDragGuide", true);

        initViews();
        setListeners();
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, so counts and profile data reload after returning from the screens
        // opened here.
        refreshUserInfo();

        // The spacer is resized only when there is a host. It uses guide_height when
        // userCenter.getUser() returns null and tab_height otherwise.
        if (getParent() != null) {
            if (userCenter.getUser() == null) {
                headerSpacer.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.guide_height));
            }
            else {
                headerSpacer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.tab_height);
            }
            // The new height takes effect only after a layout pass, which requestLayout asks for.
            headerSpacer.requestLayout();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        // The map is paused once the screen is no longer visible, and its drawing cache is freed.
        mapView.onPause();
        mapView.destroyDrawingCache();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the cover and avatar bitmaps held by the two stores.
        avatarImageStorage.clear();
        coverImageStorage.clear();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK, such as a cancelled picker, only logs and reaches super.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeCamera) {
                // A camera shot is read back from the avatar file the capture intent wrote to,
                // then shrunk and uploaded by UploadThread away from the main thread.
                Thread uploadThread = new UploadThread();
                uploadThread.start();
                avatarChanged = true;
                showProgressDialog();
                coverImage.setImageResource(R.drawable.loading_circle_big);
            }
            // A gallery pick arrives as a content Uri; loading, shrinking and writing happen on a
            // new thread, keeping the decode and the file write off the main thread.
            if (requestCode == requestCodeGetContent) {
                avatarChanged = true;
                showProgressDialog();
                coverImage.setImageResource(R.drawable.loading_circle_big);
                final Uri uri = data.getData();
                new Thread(new Runnable() {
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        // extractThumbnail scales and centre-crops to exactly 300 by 300, so a
                        // 1200 by 900 photo is scaled to 400 by 300 and its middle 300 columns are
                        // kept.
                        Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
                        File file = new File(PathUtility.getUserDir(), avatarFileName);
                        final CrashApplication application = (CrashApplication) getApplication();

                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            if (fileOutputStream != null) {
                                // Written as JPEG at quality 90 into avatar.jpg in the user
                                // directory; the same bitmap is also handed to the application.
                                boolean ret = newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                Logger.d("getimage = " + ret);
                                application.setChangedAvatar(newBitmap);
                                fileOutputStream.close();
                            }

                            // The upload starts only when the file exists after writing, and its
                            // answer comes back as request id 31; any exception while writing is
                            // printed and ends the thread.
                            if (file.exists()) {
                                Message message = new Message();
                                message.what = 2;
                                uiHandler.sendMessage(message);
                                netUserManager.uploadAvatar(getAvatarImageUri().getPath(), netEventListener, 31);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
            if (requestCode == codeCrop) {
                // The cropped file replaces the avatar: the spinner shows, the default avatar
                // stands in meanwhile, and the answer comes back under codeFetchAvatar.
                coverChanged = true;
                loadingBar.setVisibility(View.VISIBLE);
                avatarImage.setImageResource(R.drawable.avatar_default);

                netUserManager.uploadAvatar(getAvatarImageUri().getPath(), netEventListener, codeFetchAvatar);
            }
            // A result for request code 2 starts the crop step, whose own result then arrives as
            // codeCrop.
            if (requestCode == 2) {
                startCropImage();
            }
        }
        Logger.d("onActivitiy result = " + requestCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // mode falls back to modeOther when the extra is absent.
        mode = intent.getIntExtra("mode", modeOther);
        isBrowse = intent.getBooleanExtra("isBrowse", false);
        userName = intent.getStringExtra("userName");
        // For one's own profile the id comes from UserCenter, not the intent. Otherwise the
        // "user_id" extra is used, -1 if absent, and an id equal to the signed-in one switches to
        // modeOwn, e.g. extra 42 with own id 42 gives the editable own view.
        if (mode == modeOwn) {
            userId = userCenter.getNetId();
        }
        else {
            userId = intent.getLongExtra("user_id", -1);
            if (userId == userCenter.getNetId()) {
                mode = modeOwn;
            }
        }
        Logger.d("userId = " + userId);
    }

    private void initViews() {
        mapContainer = (RelativeLayout) findViewById(R.id.amapContainer);
        infoLayout = (LinearLayout) findViewById(R.id.userInfoLayout);
        scrollLayout = (LinearLayout) findViewById(R.id.userScrollLayout);
        headerLayout = (LinearLayout) findViewById(R.id.userHeaderLayout);
        loadingBar = (ProgressBar) findViewById(R.id.avatar_loading);
        mapView = (AMapMapView) findViewById(R.id.map);
        coverImage = (ImageView) findViewById(R.id.userPhotoImage);
        avatarImage = (ImageView) findViewById(R.id.userPhotoSmallImage);
        nameText = (TextView) findViewById(R.id.userNameText);
        descriptionText = (TextView) findViewById(R.id.userDescriptionText);
        locationText = (TextView) findViewById(R.id.userLocationText);
        genderImage = (ImageView) findViewById(R.id.userGenderIcon);
        levelImage = (ImageView) findViewById(R.id.userLevelIcon);
        dragHandleImage = (ImageView) findViewById(R.id.dragHandle);
        editImage = (ImageView) findViewById(R.id.editImage);
        headerSpacer = findViewById(R.id.header_spacer);
        browseBackButton = (ImageButton) findViewById(R.id.closeButton);
        backButton = (ImageButton) findViewById(R.id.backButton);
        moreButton = (ImageButton) findViewById(R.id.moreButton);
        imageTextView = (ImageTextView) findViewById(R.id.count);
        followButton = (ImageButton) findViewById(R.id.followButton);
        editProfileButton = (ImageButton) findViewById(R.id.editButton);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        messageButton = (ImageButton) findViewById(R.id.messageButton);
        fansButton = (ImageButton) findViewById(R.id.userFansButton);
        blockButton = (ImageButton) findViewById(R.id.blockButton);
        tripsLayout = (LinearLayout) findViewById(R.id.tripCountLayout);
        followLayout = (LinearLayout) findViewById(R.id.userFollowLayout);
        bottomBar = (RelativeLayout) findViewById(R.id.userInfoBottomBar);
        actionLayout = (LinearLayout) findViewById(R.id.userInfoBottomLayout);
        leftTabLayout = (LinearLayout) findViewById(R.id.leftTabLayout);
        leftTabLayout.setClickable(true);
        rightTabLayout = (LinearLayout) findViewById(R.id.rightTabLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        // The loading drawable is set as the background and read back; the cast needs that
        // resource to be an animation list, or it throws ClassCastException.
        loadingImage.setBackgroundResource(R.drawable.loading_circle);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

        tripCountText = (TextView) findViewById(R.id.userTripCountText);
        followingCountText = (TextView) findViewById(R.id.userFollowingCountText);
        likeCountText = (TextView) findViewById(R.id.userLikeCountText);
        fansCountText = (TextView) findViewById(R.id.userFansCountText);
        photoCountText = (TextView) findViewById(R.id.userPhotoCountText);
        headerActionLayout = (LinearLayout) findViewById(R.id.headerActionLayout);

        iconImage2 = (ImageView) findViewById(R.id.iconImage2);

        // DropView drives the cover image and DragView moves the header against the map container
        // using the drag handle; setDragView below links them back, so each can reach the other.
        dropView = new DropView(coverImage);
        dragView = new DragView(headerLayout, mapContainer, dragHandleImage, dropView);
        dragView.setDropProgressListener(dropProgressListener);
        // The guide listener is attached only while the drag guide has not been used; onUseDrag
        // then turns the flag off for later launches.
        if (showDragGuide) {
            dragView.setGuideListener(new DragView.GuideListener() {
                public void onUseDrag() {
                    prefsEditor.putBoolean("showDragGuide", false);
                    prefsEditor.apply();
                }
                public boolean shouldOpenDrag() {
                    // When hosted, this cast requires the host to be a OblaRelActivity whenever
                    // the drag guide is active.
                    Activity parent = AMapUserInfoActivity.this.getParent();
                    return parent == null || ((OblaRelActivity) parent).isAMapTabCreate();
                }
            });
        }
        dropView.setDragView(dragView);

        messageContainer = (RelativeLayout) findViewById(R.id.messageContainer);
        loadAnimationView = (LoadAnimationView) findViewById(R.id.messageListFooter);

        nameText.setText(userName);

        OblaRelActivity activity = null;
        // A host that is not an OblaRelActivity throws ClassCastException here, which is swallowed
        // and leaves activity null just as having no host does; in both cases the header spacer is
        // hidden.
        try {
            activity = (OblaRelActivity) getParent();
        }
        catch (Exception e) {
        }

        if (activity == null) {
            headerSpacer.setVisibility(View.GONE);
        }

        // Browse mode uses the bottom back button; otherwise the top close button shows and the
        // more-options dialog with share and report is built. moreOptionsDialog exists only in the
        // non-browse case, and setListeners attaches its item listener only there.
        if (isBrowse) {
            backButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            browseBackButton.setVisibility(View.GONE);
        }
        else {
            backButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            browseBackButton.setVisibility(View.VISIBLE);

            String[] moreOptions = {getString(R.string.share), getString(R.string.report)};
            moreOptionsDialog = new PopDialog(this, null, moreOptions);
        }

        // One's own profile hides the edit and share buttons and builds the cover and avatar
        // pickers, both offering the same album and camera entries. For other users the edit and
        // share buttons show, while the follow button, photo count badge and message button are
        // hidden.
        if (mode == modeOwn) {
            editProfileButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

            String[] coverOptions = {getString(R.string.cover_from_album), getString(R.string.cover_from_camera)};
            String[] avatarOptions = coverOptions;
            coverPopDialog = new PopDialog(this, getString(R.string.choose_cover_pic), coverOptions);
            avatarPopDialog = new PopDialog(this, getString(R.string.choose_avatar_pic), avatarOptions);
        }
        else {
            editProfileButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            imageTextView.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
        }

        // The network manager and image stores are created here, before the first refreshUserInfo
        // in onResume uses them.
        netUserManager = new NetUserManager(this);
        coverImageStorage = new ImageStorage(this);
        avatarImageStorage = new ImageStorage(this);

        mapOverlays = mapView.getOverlays();
        mapController = mapView.getController();
        mapActivity = this;

        // When nested, the progress dialog is attached to the host activity's window.
        if (getParent() != null) {
            progressDialog = new ProgressDialog(getParent());
        }
        else {
            progressDialog = new ProgressDialog(mapActivity);
        }

    }

    private void setListeners() {
        // Consumes every touch on the scroll layout, so none reaches the views behind it.
        scrollLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        dragView.setHeaderViewListener(new DragView.HeaderViewListener() {
            // When the header is added back the map stops taking clicks and, once a user position
            // is known, centres on it at mapZoomLevel; when it is removed the map becomes
            // clickable again.
            public void onHeaderViewFold(boolean added) {
                if (added) {
                    mapView.setClickable(false);
                    if (userGeoPoint != null) {
                        mapController.animateTo(userGeoPoint);
                        mapController.setZoom(mapZoomLevel);
                    }
                }
                else {
                    mapView.setClickable(true);
                }
            }
        });

        // A tap on the info area closes the drag view and a tap on the map opens it; both redraw
        // the map afterwards.
        final SimpleClickListener infoClick = new SimpleClickListener(infoLayout, new View.OnClickListener() {
            public void onClick(View v) {
                dragView.close();
                mapView.invalidate();
            }
        });
        final SimpleClickListener mapClick = new SimpleClickListener(mapView, new View.OnClickListener() {
            public void onClick(View v) {
                dragView.open();
                mapView.invalidate();

                // TCAgent埋点
                TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click), getString(R.string.event_explore_hot_fresh));
            }
        });
        mapView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Taps on the map are fed to mapClick only while dragView.isOpened() returns false.
                // Returning false leaves the map's own gesture handling in place.
                if (!dragView.isOpened()) {
                    mapClick.onTouchEvent(event);
                }

                return false;
            }
        });
        // Each touch first feeds the tap detector and then DragView, whose return value decides
        // whether the event is consumed, so one gesture can count as either a tap or a drag. The
        // same pairing serves the header action row and the trip, fan, following, photo, like,
        // follow and bottom-bar listeners below.
        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                infoClick.onTouchEvent(event);

                return dragView.handleTouch(v, event);
            }
        });
        final SimpleClickListener headerClick = new SimpleClickListener(infoLayout, new View.OnClickListener() {
            public void onClick(View v) {
                // A tap on the header action row plays the header fold animation.
                dragView.playHeaderFold();
            }
        });
        headerActionLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                headerClick.onTouchEvent(event);

                return dragView.handleTouch(v, event);
            }
        });

        dropView.setOnClickListener(new DropView.OnClickListener() {

            public void onClick() {
                // Tapping the cover opens the cover picker only on one's own profile and only
                // while no upload is under way.
                if (mode == modeOwn && !avatarChanged) {
                    coverPopDialog.show();

                    // TCAgent埋点
                    TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click), getString(R.string.event_personal_edit_background_picture));
                }
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the message list and records the click with TCAgent.
                Intent intent = new Intent();
                intent.setClass(mapActivity, AllMessageActivity.class);
                startActivity(intent);

                // TCAgent埋点
                TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click), getString(R.string.event_personal_send_message));
            }
        });

        final SimpleClickListener tripsClick = new SimpleClickListener(tripsLayout, new View.OnClickListener() {
            public void onClick(View v) {
                // Branches on the id of the view passed in: photo and trip entries open the trip
                // story list, likes open LikeActivity with the current mode, and the location
                // entry opens a private message to userInfo's user.
                switch (v.getId()) {
                    case R.id.userPhotoLayout:
                        if (mode == modeOwn) {

                            UserInfoCommonListActivity.launchTripStory(mapActivity, userId);
                        }
                        break;
                    case R.id.userTripLayout:
                        if (mode == modeOwn) {
                            UserInfoCommonListActivity.launchTripStory(mapActivity, userId);
                        }
                        else {
                            UserInfoCommonListActivity.launchTripStory(mapActivity, userId);
                        }
                        break;
                    case R.id.userLikeLayout:
                        if (mode == modeOwn) {
                            LikeActivity.start(mapActivity, mode, userId);
                        }
                        else {
                            LikeActivity.start(mapActivity, mode, userId);
                        }
                        break;
                    case R.id.userLocationLayout:
                        Intent intent = new Intent(mapActivity, PrivateMessageActivity.class);
                        intent.putExtra("user_id", userInfo.id);
                        intent.putExtra("user_name", userInfo.name);
                        TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click), getString(R.string.event_user_info_click_send_message));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        tripsLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                tripsClick.onTouchEvent(event);
                return dragView.handleTouch(v, event);
            }
        });

        // Taps on the fan count do nothing; its touches still go to DragView.
        final SimpleClickListener fansClick = new SimpleClickListener(fansCountText, new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        fansCountText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                fansClick.onTouchEvent(event);
                return dragView.handleTouch(v, event);
            }
        });

        // Taps on the trip count, like those on the photo count below, open the trip story list
        // for userId.
        final SimpleClickListener tripCountClick = new SimpleClickListener(tripCountText, new View.OnClickListener() {
            public void onClick(View v) {
                UserInfoCommonListActivity.launchTripStory(mapActivity, userId);
            }
        });
        tripCountText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                tripCountClick.onTouchEvent(event);
                return dragView.handleTouch(v, event);
            }
        });

        final SimpleClickListener followingClick = new SimpleClickListener(followingCountText, new View.OnClickListener() {
            public void onClick(View v) {
                // The following count opens the followings list with the shown name as title and
                // blocking allowed.
                Intent intent = new Intent(mapActivity, FriendListActivity.class);
                intent.putExtra("mode", FriendListActivity.TYPE_FOLLOWINGS);
                intent.putExtra("userId", userId);
                intent.putExtra("title", nameText.getText());
                intent.putExtra("blockable", true);
                startActivity(intent);
            }
        });
        followingCountText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                followingClick.onTouchEvent(event);
                return dragView.handleTouch(v, event);
            }
        });

        final SimpleClickListener photoClick = new SimpleClickListener(photoCountText, new View.OnClickListener() {
            public void onClick(View v) {
                UserInfoCommonListActivity.launchTripStory(mapActivity, userId);
            }
        });
        photoCountText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                photoClick.onTouchEvent(event);
                return dragView.handleTouch(v, event);
            }
        });

        final SimpleClickListener likeClick = new SimpleClickListener(likeCountText, new View.OnClickListener() {
            public void onClick(View v) {
                // The like count opens LikeActivity with the mode, user id and shown name as
                // extras.
                Intent intent = new Intent(mapActivity, LikeActivity.class);
                intent.putExtra("mode", mode);
                intent.putExtra("userId", userId);
                intent.putExtra("title", nameText.getText());
                startActivity(intent);
            }
        });
        likeCountText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                likeClick.onTouchEvent(event);
                return dragView.handleTouch(v, event);
            }
        });

        // The follow section and the bottom bar both route their taps to sectionClickListener.
        final SimpleClickListener followClick = new SimpleClickListener(followLayout, sectionClickListener);

        View.OnTouchListener followTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                followClick.onTouchEvent(event);

                return dragView.handleTouch(v, event);
            }
        };
        followLayout.setOnTouchListener(followTouchListener);

        View.OnTouchListener bottomBarTouchListener;
        final SimpleClickListener bottomBarClick = new SimpleClickListener(bottomBar, sectionClickListener);
        bottomBarTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                bottomBarClick.onTouchEvent(event);

                return dragView.handleTouch(v, event);

            }
        };
        bottomBar.setOnTouchListener(bottomBarTouchListener);
        followLayout.setOnTouchListener(followTouchListener);

        rightTabLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // This starts AllMessageActivity for every touch event delivered, not for a
                // completed tap.
                Intent intent = new Intent(mapActivity, AllMessageActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);

                return false;
            }
        });

        if (isBrowse) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        else {
            // Position 0 shares a text formatted with userId, but only after user info has loaded;
            // position 1, report, falls to default and does nothing here.
            moreOptionsDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            if (userInfo != null) {
                                startActivity(new Intent(mapActivity, ShareMicroblogActivity.class).putExtra("title", getString(R.string.share_user_title))
                                        .putExtra("text", getString(R.string.share_user_text, userId)));

                                // TCAgent埋点
                                TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click), getString(R.string.event_user_info_click_share));
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            browseBackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }

        if (mode == modeOwn) {

            // Own-profile controls: the photo count badge only shows a toast.
            imageTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ToastUtils.showToast(mapActivity, getString(R.string.number_of_pics));
                }
            });

            // The follow and more buttons open their dialogs only when those dialogs exist.
            followButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (followPopDialog != null) {
                        followPopDialog.show();
                    }
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (moreOptionsDialog != null) {
                        moreOptionsDialog.show();
                    }
                }
            });

            avatarImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The avatar picker opens only while no upload is under way.
                    if (!avatarChanged) {
                        avatarPopDialog.show();

                        // TCAgent埋点
                        TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click), getString(R.string.event_personal_edit_head_portrait));
                    }
                }
            });

            avatarPopDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    switch (position) {
                        case 0 :
                            // 调用gallery
                            CrashApplication application = (CrashApplication) getApplication();
                            // The album entry clears the application's changed-avatar bitmap,
                            // collapses the cover and opens PhotoManagerActivity; its result comes
                            // back as requestCodeGetContent.
                            application.setChangedAvatar(null);
                            dropView.collapse();
                            Intent intent = new Intent(mapActivity, PhotoManagerActivity.class);
                            startActivityForResult(intent, requestCodeGetContent);
                            break;
                        case 1 :
                            // 调用拍照
                            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its shot to the avatar file through the "output"
                            // extra, the value of MediaStore.EXTRA_OUTPUT; UploadThread later
                            // reads that same file.
                            it.putExtra("output", getAvatarImageUri());
                            startActivityForResult(it, requestCodeCamera);
                            // tcagent埋点
                            TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click),
                                    getString(R.string.event_personal_edit_album_camera));
                            break;

                        default:
                            break;
                    }

                }
            });

            coverPopDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    switch (position) {
                    case 0 :
                        // 调用gallery
                        CrashApplication app = (CrashApplication) getApplication();
                        // The cover's album entry clears the application's changed cover and uses
                        // the same PhotoManagerActivity request code as the avatar's album entry.
                        app.setChangedCover(null);
                        dropView.collapse();
                        Intent intent = new Intent(mapActivity, PhotoManagerActivity.class);
                        startActivityForResult(intent, requestCodeGetContent);
                        break;
                    case 1 :
                        // 调用拍照
                        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The cover's camera entry writes to cover.jpg and returns under
                        // requestCodeCamera.
                        it.putExtra("output", getCoverImageUri());
                        startActivityForResult(it, requestCodeCamera);

                        // tcagent埋点
                        TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click),
                                getString(R.string.event_personal_edit_album_camera));
                        break;

                    default:
                            break;
                    }
                }
            });
        }
        else {

            // On another user's profile the more and block buttons both just open the drag view.
            moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dragView.open();
                }
            });


            // Share posts the same userId-based text as the share entry of the more-options
            // dialog.
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(mapActivity, ShareMicroblogActivity.class).putExtra("title", getString(R.string.share_user_title))
                            .putExtra("text", getString(R.string.share_user_text, userId)));

                    // TCAgent埋点
                    TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click), getString(R.string.event_user_info_click_share));
                }
            });

            // Despite the field's name, this button opens a private message to the loaded user;
            // without a loaded name it shows a hint toast.
            editProfileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // This also reads userInfo and needs the id-0 response first; until then it
                    // shows the hint.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
                        Intent intent = new Intent();
                        intent.setClass(mapActivity, PrivateMessageActivity.class);
                        intent.putExtra("user_id", userInfo.id);
                        intent.putExtra("user_name", userInfo.name);
                        startActivity(intent);

                        // TCAgent
                        TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click),
                                getString(R.string.event_broswer_ead_write));
                    }
                    else {
                        ToastUtils.showToast(mapActivity, R.string.null_usermark_hint);
                    }
                }
            });

            fansButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The fan button opens the followers list for userId.
                    Intent intent = new Intent(mapActivity, FriendListActivity.class);
                    intent.putExtra("mode", FriendListActivity.TYPE_FOLLOWERS);
                    intent.putExtra("userId", userId);
                    intent.putExtra("titile", getString(R.string.fans));
                    startActivity(intent);
                }
            });

            blockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dragView.open();
                }
            });

            // The edit icon opens PersonInfoActivity with the loaded name, cover and avatar URLs,
            // signature and region; it needs a non-empty name and normal avatar and otherwise
            // shows the no-user hint.
            editImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.name)
                            && !TextUtils.isEmpty(userInfo.avatarNorm)) {
                        Intent intent = new Intent();
                        intent.putExtra("user_name", userInfo.name);
                        intent.putExtra("coverUrl", userInfo.cover);
                        intent.putExtra("avatarUrl", userInfo.avatarNorm);
                        intent.putExtra("describe", userInfo.sign);
                        intent.putExtra("location", userInfo.regionName);
                        intent.setClass(mapActivity, PersonInfoActivity.class);
                        startActivity(intent);

                        // TCAGent
                        TCAgent.onEvent(AMapUserInfoActivity.this, getString(R.string.event_id_click),
                                getString(R.string.event_personal_edit));
                    }
                    else {
                        ToastUtils.showToast(mapActivity, R.string.null_user_hint);
                    }
                }
            });
        }
    }

    /**
     * Dismisses only a dialog that exists, is showing and belongs to an activity that is not
     * finishing, so repeated calls and calls during shutdown do nothing.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (isFinishing() == false) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Expects initViews to have created progressDialog; the dialog is not shown again while
     * visible or once the activity is finishing.
     */
    final void showProgressDialog() {
        if (progressDialog.isShowing() == false) {
            if (isFinishing() == false) {
                progressDialog.show();
            }
        }
    }

    // 微调Map高度
    final void adjustMapHeight() {
        // Free height is the screen height minus the top of the visible frame, less the scroll
        // area, the action bar and any host tab bar. Example: screen 1920, frame top 60, scroll
        // 600, action bar 120 and tab bar 140 give a 1000 px gap; (int) 470 is taken off, and the
        // map and drop view get 530 px.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        Rect rectgle= new Rect();
        mapContainer.getWindowVisibleDisplayFrame(rectgle);

        display.getMetrics(metrics);
        int windowHeigth = metrics.heightPixels - rectgle.top;

        Logger.d("windowHeigth = " + windowHeigth);

        LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.userScrollLayout);

        int tabBarH = 0;

        // Inside ExploreActivity the tab bar belongs to that activity's own host, so the lookup
        // climbs one more level; otherwise the host itself holds tabLayout. Either way the host
        // must contain a tabLayout view.
        Activity parent = getParent();
        if (parent != null) {
            if (parent instanceof ExploreActivity) {
                parent = parent.getParent();
                LinearLayout tabLayout;
                tabLayout = (LinearLayout) parent.findViewById(R.id.tabLayout);
                tabBarH = tabLayout.getHeight();
            }
            else {
                LinearLayout tabLayout;
                tabLayout = (LinearLayout) parent.findViewById(R.id.tabLayout);
                tabBarH = tabLayout.getHeight();
            }
            Logger.d("parent:" + parent.toString());
        }

        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.actionBar);

        // getHeight returns 0 before layout, so the result depends on calling this after the views
        // have been laid out; here it runs from network answers.
        int scrollLayoutH = scrollLayout.getHeight();
        int actionBarH = actionBar.getHeight();
        Logger.d("debug", "tabBarH = " + tabBarH);
        int gap = windowHeigth - scrollLayoutH - actionBarH - tabBarH;

        int amapHeight = gap - (int) (gap * mapHeightRatio);

        // The new height is written straight into the layout params and passed to dropView, so
        // both use the same value.
        mapContainer.getLayoutParams().height = amapHeight;

        dropView.setViewHeight(amapHeight);
    }

    private void refreshUserInfo() {
        // For one's own profile the id is read again, so a change of signed-in user since creation
        // is picked up, and a valid id also requests the current user under id 3.
        if (mode == modeOwn) {
            userId = userCenter.getNetId();
            if (userId != -1) {
                // 获取我的信息
                netUserManager.requestCurrentUser(3, netEventListener);
            }
        }
        // Full info under id 0 and summary counts under id 2 go out for any known id; both answers
        // land in netEventListener.
        if (userId != -1) {
            netUserManager.getUserInfo(userId, netEventListener, 0);
            netUserManager.getUserInfo(userId, netEventListener, 2);
        }
    }

    /**
     * Builds a file Uri for cover.jpg in the user directory and logs its path; the file itself
     * need not exist yet.
     */
    final Uri getCoverImageUri() {
        File imageFile = new File(PathUtility.getUserDir(), coverFileName);
        Logger.d("ImagePath = " + imageFile.getPath());
        return Uri.fromFile(imageFile);
    }

    /**
     * The avatar file Uri serves as camera output, crop input and output, and upload source.
     */
    final Uri getAvatarImageUri() {
        File imageFile = new File(PathUtility.getUserDir(), avatarFileName);
        Logger.d("ImagePath = " + imageFile.getPath());
        return Uri.fromFile(imageFile);
    }

    @Override
    public void onBackPressed() {
        // Once user info has loaded, the relationship and user id go back to the caller as the
        // result.
        if (userInfo != null) {
            Intent mIntent = new Intent();
            mIntent.putExtra("relationship", userInfo.relationship);
            mIntent.putExtra("user_id", userInfo.id);
            setResult(Activity.RESULT_OK, mIntent);
        }

        Activity parent = getParent();
        // When nested, back is passed to the host activity instead of being handled by this one
        // directly.
        if (parent != null) {
            parent.onBackPressed();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Worker for the camera path: it reads the shot from the avatar file, shrinks it to 300 by 300
     * with a centre crop, rewrites the same file as JPEG at quality 80 and uploads it under
     * codeFetchAvatar. It touches no views; the upload answer is handled in netEventListener.
     */
    class UploadThread extends Thread {
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), getAvatarImageUri());
            }
            catch (IOException e) {
                e.printStackTrace();
                // A read failure ends the thread without any upload.
                return;
            }

            Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
            final File file = new File(PathUtility.getUserDir(), avatarFileName);

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                if (fileOutputStream != null) {
                    boolean ret = newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    Logger.d("getimage = " + ret);
                    fileOutputStream.close();
                }

                if (file.exists()) {
                    Message message = new Message();
                    message.what = 2;
                    uiHandler.sendMessage(message);
                    netUserManager.uploadAvatar(file.getPath(), netEventListener, codeFetchAvatar);
                    Logger.d("avatar file = " + file.getPath());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startCropImage() {
        // Uses the system camera app's crop action with the avatar file as both input and output,
        // asking for a 120 by 120 result; the answer arrives as codeCrop.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getAvatarImageUri(), "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);

        intent.putExtra("output", getAvatarImageUri());
        startActivityForResult(intent, codeCrop);
    }

    final void startPickImage() {
        // Asks any image picker for content, with crop extras that write a 120 by 120 JPEG to the
        // avatar file and return no bitmap data. setDataAndType after setType keeps both the
        // avatar Uri and the image type.
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.setType("image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.setDataAndType(getAvatarImageUri(), "image/*");
        intent.putExtra("output", getAvatarImageUri());

        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection

        // When no app handles the intent, the exception is swallowed and nothing happens.
        try {
            startActivityForResult(intent, codeCrop);
        }
        catch (ActivityNotFoundException e) {

        }
    }
}
