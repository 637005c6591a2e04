/*
 * Lets a newly signed-in user fill in their avatar, display name, gender, phone number and
 * self-introduction, then leave through one "enter" button that works only once the profile is
 * complete. The cached User from UserCenter is edited in place: name, phone and introduction come
 * back from editor screens through onActivityResult, gender is sent straight to the server, and
 * the avatar goes camera or gallery, then crop, then upload. Network replies arrive through
 * requestListener, which packs request code and outcome into a Message for handler, where views
 * and the User are updated. After each change the enter button is restyled from isProfileComplete,
 * and finishAndGoHome opens the next screens and closes this one and the login screen.
 */
package com.oblarel.view;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetUser;
import com.oblarel.sharepreferences.ImproveDataPreferences;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImproveUserDataActivity extends BaseCompatActivity implements View.OnClickListener {
    private CircleGifDraweeView avatarView;
    private TextView headerTipsView;
    private LinearLayout nameLayout, sexLayout, phoneLayout, introduceLayout;
    private TextView nameView, sexView, phoneView, introduceView;
    private TextView maleView, femaleView;
    private View sexPopupView;
    private TextView enterButton;
    private PopDialog avatarDialog;
    /**
     * Request codes for the editor screens and the gender update; the gender code is also echoed
     * back in network replies so the handler can tell them apart.
     */
    private final int nameRequestCode = 11;
    private final int genderRequestCode = 12;
    private final int signRequestCode=14;
    /**
     * Outcome values packed into Message.arg1 or arg2 by requestListener and read by handler.
     */
    private final int failCode = 0;
    private final int successCode = 1;
    private final int networkErrorCode = -1;
    private User user;
    private NetUserManager netUserManager;
    private ProgressDialog progressDialog;
    /**
     * The pair used for the gallery-then-crop path on SDK 20 and below; 505 is the gallery code on
     * newer devices, and 500/501/502 are camera, camera crop and avatar upload.
     */
    private static int REQUEST_PICK_IMAGE = 506;
    private static int REQUEST_CROP_IMAGE = 507;
    PopupWindow sexPopupWindow;
    private String coupons;

    private String avatarPath;
    /**
     * Side length in pixels of the avatar preview, set in initViews from 65 dp.
     */
    private int avatarSize;

    /**
     * Read from the launch Intent; each is zero when the extra is missing, and openBrowseTrip then
     * skips that id.
     */
    private long tripId;
    private long trackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_user_data);
        netUserManager = new NetUserManager(this);
        user = UserCenter.getInstance(this).getUser();

        // On the very first visit the stored gender is blanked so the user has to choose one; the
        // flag is cleared at the end of onCreate, so later visits keep the gender.
        if(ImproveDataPreferences.getInstance(this).isFirstInto()){
            user.gender = "";
        }

        progressDialog = new ProgressDialog(this);
        avatarPath = user.avatarNorm;
        // Extras and views are set up after user is loaded, because initViews reads every field of
        // it.
        readIntentExtras();
        initViews();

        TCAgent.onEvent(this, getString(R.string.tc_label_improve_user_data));

        ImproveDataPreferences.getInstance(this).setFirstIntoFlag(false);
    }

    private void initViews() {
        // Converted once here and reused for every preview resize after a crop.
        avatarSize = Utility.dipToPx(getApplicationContext(), 65);
        avatarView = (CircleGifDraweeView) findViewById(R.id.iv_user_header);
        headerTipsView = (TextView) findViewById(R.id.tv_header_tips);

        FrescoManager
                .loadUrl(user.avatarNorm)
                .placeholder(R.drawable.img_user_hader_impro)
                .failureImage(R.drawable.img_user_hader_impro)
                .asCircle(true)
                .autoPlayAnimation(true)
                .into(avatarView);
        // A missing URL or one pointing at the server's default avatar counts as "no avatar" for
        // the tip and for isProfileComplete.
        if (TextUtils.isEmpty(user.avatarNorm)
                || user.avatarNorm.contains("avatars/default")) {
            headerTipsView.setText(getString(R.string.no_header_tips));
        } else {
            headerTipsView.setText(getString(R.string.have_header_tips));
        }

        nameLayout = (LinearLayout) findViewById(R.id.layout_improve_name);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        if (!TextUtils.isEmpty(user.userName)) {
            nameView.setText(user.userName);
            nameView.setTextColor(getResources().getColor(R.color.white));
        }
        // When only a nickname exists it is copied into userName, so it counts toward
        // completeness; for example, userName empty and nickName "Ann" shows "Ann" and fills
        // user.userName.
        if (!TextUtils.isEmpty(user.nickName)
                && TextUtils.isEmpty(user.userName)) {
            user.userName = user.nickName;
            nameView.setText(user.nickName);
            nameView.setTextColor(getResources().getColor(R.color.white));
        }

        sexLayout = (LinearLayout) findViewById(R.id.layout_improve_sex);
        sexView = (TextView) findViewById(R.id.tv_sex);
        if (!TextUtils.isEmpty(user.gender)) {
            sexView.setText(user.gender);
        }

        phoneLayout = (LinearLayout) findViewById(R.id.layout_improve_phone);
        phoneView = (TextView) findViewById(R.id.tv_phone_num);
        if (!TextUtils.isEmpty(user.mobile)) {
            phoneView.setText(user.mobile);
        }

        introduceLayout = (LinearLayout) findViewById(R.id.layout_improve_introduce);
        introduceView = (TextView) findViewById(R.id.tv_introduce_txt);
        if (!TextUtils.isEmpty(user.userDesc)) {
            introduceView.setText(user.userDesc);
            introduceView.setTextColor(getResources().getColor(R.color.white));
        }

        enterButton = (TextView) findViewById(R.id.tv_immediately_into);
        // Only the complete case is styled here; otherwise the button keeps the style from the
        // layout until onActivityResult or the handler restyles it.
        if(isProfileComplete()){
            enterButton.setTextColor(getResources().getColor(R.color.white));
            enterButton.setBackgroundResource(R.drawable.btn_user_into_normal);
        }

        // Item 0 opens the camera and item 1 opens the gallery, matching the positions in the
        // dialog's click handler.
        String[] choices = new String[]{getString(R.string.btn_take_photo),
                getString(R.string.btn_upload_by_photos)};
        avatarDialog = new PopDialog(this, getString(R.string.tv_change_avatar),
                choices, true);

        // Must run before the selection lines below and before bindListeners, since it creates
        // maleView and femaleView.
        initSexPopup();
        if ("男".equals(sexView.getText())) {
            maleView.setSelected(true);
            femaleView.setSelected(false);
        } else if ("女".equals(sexView.getText())) {
            femaleView.setSelected(true);
            maleView.setSelected(false);
        }

        bindListeners();
    }

    private void bindListeners() {
        nameLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        // avatar dialog
        avatarDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The dialog is dismissed after any position, including ones that match no case.
                switch (position) {
                    case 0:
                        openCamera();
                        break;

                    case 1:
                        pickImage();
                        break;

                    default:
                        break;
                }
                avatarDialog.dismiss();
            }
        });

        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The gender is set locally before the server call; handler blanks it again if the
                // call fails or the server answers without success. The value "1" or "2" is what
                // the server receives for each choice.
                user.gender = "男";
                updateGender("gender", "1");
                sexPopupWindow.dismiss();
            }
        });

        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                user.gender = "女";
                updateGender("gender", "2");
                sexPopupWindow.dismiss();
            }
        });
    }

    private void readIntentExtras(){
        Intent intent = getIntent();

        // A zero default means no trip or track was passed.
        tripId = intent.getLongExtra("tripId", 0);
        trackId = intent.getLongExtra("trackId", 0);
        coupons = intent.getStringExtra("coupons");

    }

    /**
     * Launches this screen with tripId and way extras, starting it from any Context.
     */
    public static void startActivityFromContext(Context context, long tripId, long way){
        Intent i = new Intent(context, ImproveUserDataActivity.class);
        i.putExtra("tripId", tripId);
        i.putExtra("way", way);
        context.startActivity(i);
    }

    /**
     * Same as startActivityFromContext but started from a Fragment, using its host activity as the
     * Intent's context.
     */
    public static void startActivityFromFragment(Fragment fragment, long tripId, long way){
        Intent i = new Intent(fragment.getActivity(), ImproveUserDataActivity.class);
        i.putExtra("tripId", tripId);
        i.putExtra("way", way);
        fragment.startActivity(i);
    }


    /**
     * The follow-up screens are started before this one finishes, so there is always something to
     * show; the coupon page is opened after the trip page, so it ends up on top.
     */
    private void finishAndGoHome(){
        openBrowseTrip();

        if (!TextUtils.isEmpty(coupons)) {
            openWebView();
        }

        // LoginActivity keeps its instance in a static field; it is finished and the field cleared
        // so the login screen is not left behind.
        if (LoginActivity.currentActivity != null && !LoginActivity.currentActivity.isFinishing()) {
            LoginActivity.currentActivity.finish();
            LoginActivity.currentActivity = null;
        }

        finish();
    }
    /**
     * Back presses are ignored, so the only way out is the enter button once the profile is
     * complete.
     */
    @Override
    public void onBackPressed(){

    }

    private void openBrowseTrip(){
        Intent i = new Intent();
        if(tripId > 0){
            i.setClass(this, BrowseTripActivity.class);
            i.putExtra("tripId", tripId);

            // CLEAR_TOP removes any activities above an existing BrowseTripActivity in the task,
            // so that instance is reused.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(trackId > 0){
                i.putExtra("trackId", trackId);
            }
            startActivity(i);
        }
    }

    private void openWebView(){
        Intent i = new Intent();
        i.setClass(this, WebViewActivity.class);
        i.putExtra("url", coupons);
        i.putExtra("isLoadJS", true);

        startActivity(i);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing, but the enter button is still restyled
        // below.
        if (resultCode == RESULT_OK) {
            if (requestCode == nameRequestCode) {// 用户名
                if (null != data) {
                    String name = data.getStringExtra("new_name");
                    nameView.setText(name);
                    user.userName = name;
                    if (!TextUtils.isEmpty(user.userName)) {
                        nameView.setTextColor(getResources().getColor(
                                R.color.white));
                    } else {
                        nameView.setTextColor(getResources().getColor(
                                R.color.color_99ffffff));
                    }

                    TCAgent.onEvent(this,
                            getString(R.string.tc_event_click_improve_edit),
                            getString(R.string.tc_lable_improve_edit_name));
                }
            } else if (requestCode == 13) {// 手机号

                // Request code 13 returns the new number in a phone_num extra; unlike name and
                // introduction, its text color is not changed.
                if (null != data) {
                    String phoneNum = data.getStringExtra("phone_num");
                    phoneView.setText(phoneNum);
                    user.mobile = phoneNum;

                    TCAgent.onEvent(this,
                            getString(R.string.tc_event_click_improve_edit),
                            getString(R.string.tc_lable_improve_edit_phone));
                }
            } else if(requestCode == signRequestCode){
                if(null != data){
                    String sign = data.getStringExtra("update_sign");
                    introduceView.setText(sign);
                    user.userDesc = sign;
                    if(!TextUtils.isEmpty(user.userDesc)){
                        introduceView.setTextColor(getResources().getColor(R.color.white));
                    }else {
                        introduceView.setTextColor(getResources().getColor(R.color.color_99ffffff));
                    }
                    TCAgent.onEvent(this, getString(R.string.tc_event_click_improve_edit), getString(R.string.tc_lable_improve_edit_inpro));
                }
            } else if (requestCode == 500) {// 拍照
                // The camera wrote its photo to the avatar file, so the crop reads and overwrites
                // that same file.
                cropImage();

            } else if (requestCode == 501) {// 裁剪之后
                // The crop wrote to getAvatarUri; the preview skips both caches so the new file is
                // shown, not an older image stored under the same path.
                String path = getAvatarUri().getPath();
                File file = new File(path);
                if (file.exists()) {
                    // 显示头像
                    FrescoManager.loadFile(path).failureImage(R.drawable.avatar)
                            .skipMemoryCache(true).resize(avatarSize, avatarSize).skipDiskCache(true).into(avatarView);
                    netUserManager.uploadAvatar(path,
                            requestListener, 502);
                }

            } else if(requestCode == 505){
                // Both gallery codes go through the same handler; which one arrives depends on the
                // SDK check in pickImage.
                handlePickedImage(data);
            } else if(requestCode == REQUEST_PICK_IMAGE){
                handlePickedImage(data);
            } else if(requestCode == REQUEST_CROP_IMAGE){
                String path = getAvatarUri().getPath();
                File file = new File(path);
                if (file.exists()) {
                    // 显示头像
                    FrescoManager.loadFile(path).failureImage(R.drawable.avatar)
                            .skipMemoryCache(true).resize(avatarSize, avatarSize).skipDiskCache(true).into(avatarView);
                    netUserManager.uploadAvatar(path,
                            requestListener, 502);
                }

            }
        }

        // Recomputed after every result, since any edit may complete or empty a required field.
        if(isProfileComplete()){
            enterButton.setTextColor(getResources().getColor(R.color.white));
            enterButton.setBackgroundResource(R.drawable.btn_user_into_normal);
        }else {
            enterButton.setTextColor(getResources().getColor(R.color.color_99ffffff));
            enterButton.setBackgroundResource(R.drawable.btn_user_into);
        }

    }

    /**
     * 初始化性别pop
     */
    private void initSexPopup() {
        sexPopupView = LayoutInflater.from
                (this).inflate(R.layout.personal_setting_sex_choose_view, null);
        maleView = (TextView) sexPopupView.findViewById(R.id.tvMale);
        femaleView = (TextView) sexPopupView.findViewById(R.id.tvFemale);

    }

    /**
     * 展示头像DIALOG
     */
    private void showAvatarDialog() {
        avatarDialog.show();
    }

    /**
     * 展示性别pop
     */
    private void showSexPopup(View parent) {
        // The popup is built once and reused; passing true makes it focusable.
        if (this.sexPopupWindow == null) {
            this.sexPopupWindow = new PopupWindow(sexPopupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // Setting a background drawable is what lets outside touches dismiss a PopupWindow on
            // older platform versions.
            this.sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.sexPopupWindow.setTouchable(true);
            this.sexPopupWindow.setOutsideTouchable(true);
        }
        PopupWindow popupWindow = this.sexPopupWindow;
        // The popup is shown 200 dp to the right of the row and raised 75 dp from below it.
        int xPos = DisplayUtils.dpToPx(ImproveUserDataActivity.this, 200);
        int yPos = -DisplayUtils.dpToPx(ImproveUserDataActivity.this, 75);
        if (popupWindow instanceof PopupWindow) {
            VdsAgent.showAsDropDown(popupWindow, parent, xPos, yPos);
        } else {
            popupWindow.showAsDropDown(parent, xPos, yPos);
        }
    }

    /**
     * The reply comes back through requestListener tagged with genderRequestCode.
     */
    private void updateGender(String type, String gender) {
        netUserManager.changeUserProfile(type, gender, requestListener,
                genderRequestCode);
    }



    private void openNameEditor() {
        Intent intent = new Intent(this, TextEditedActivity.class);
        startActivityForResult(intent, nameRequestCode);
    }
    private void openSignatureEditor(){
        Intent intent = new Intent(this, UpdateSignatureActivity.class);
        startActivityForResult(intent, signRequestCode);
    }

    /**
     * Created on the thread that builds the activity, so view updates from network replies run
     * there. arg1 holds the request code, or networkErrorCode, and arg2 holds success or fail, or
     * the request code after a network error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every reply ends any progress dialog, whatever its outcome.
            dismissProgress();
            // For network errors arg2 holds the request code, so a failed gender change can be
            // rolled back.
            if (msg.arg1 == networkErrorCode) {
                if (msg.arg2 == genderRequestCode) {
                    user.gender = "";
                }
                Utility.showToast(ImproveUserDataActivity.this,
                        R.string.toast_error_network);
            } else if (msg.arg1 == genderRequestCode) {
                // A 200 reply is not enough; the JSON body must also carry success true before the
                // User is saved and the label and popup updated.
                if (msg.arg2 == successCode) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.optBoolean("success")) {
                            UserCenter.getInstance(ImproveUserDataActivity.this)
                                    .saveUser(user);
                            sexView.setText(user.gender);
                            if ("男".equals(sexView.getText())) {
                                maleView.setSelected(true);
                                femaleView.setSelected(false);
                            } else if ("女".equals(sexView.getText())) {
                                femaleView.setSelected(true);
                                maleView.setSelected(false);
                            }
                        } else {
                            // Rolls back the gender set in the popup click when the server refuses
                            // it.
                            user.gender = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Restyled only on a 200 reply; the failCode branch below blanks the gender
                    // without restyling.
                    if(isProfileComplete()){
                        enterButton.setTextColor(getResources().getColor(R.color.white));
                        enterButton.setBackgroundResource(R.drawable.btn_user_into_normal);
                    }else {
                        enterButton.setTextColor(getResources().getColor(R.color.color_99ffffff));
                        enterButton.setBackgroundResource(R.drawable.btn_user_into);
                    }

                } else if (msg.arg2 == failCode) {
                    user.gender = "";
                }
            } else if (msg.arg1 == 502) {
                // 502 is the avatar upload code passed to uploadAvatar.
                if (msg.arg2 == failCode) {
                    Utility.showToast(getApplicationContext(),
                            R.string.toast_upload_avatar_failed);
                } else {
                    // The avatar file path never changes, so the memory cache entry for it is
                    // cleared before showing the new image.
                    FrescoManager.clearMemoryCache(getAvatarUri());

                    String path = getAvatarUri().getPath();

                    NetUser cuser = (NetUser) msg.obj;
                    avatarPath = path;

                    // The three avatar sizes come from the server's reply, so isProfileComplete
                    // and the tip now see the uploaded avatar.
                    user.avatarSmall = cuser.avatarSmall;
                    user.avatarNorm = cuser.avatarNorm;
                    user.avatarLarger = cuser.avatarLarger;

                    if (TextUtils.isEmpty(user.avatarNorm)
                            || user.avatarNorm.contains("avatars/default")) {
                        headerTipsView.setText(getString(R.string.no_header_tips));
                    } else {
                        headerTipsView.setText(getString(R.string.have_header_tips));
                    }

                    FrescoManager.loadFile(path).placeholder(R.drawable.avatar).failureImage(R.drawable.avatar).into
                            (avatarView);

                    TCAgent.onEvent(ImproveUserDataActivity.this, getString(R.string.tc_event_click_improve_edit),
                            getString(R.string.tc_lable_improve_update_header));
                }
            }
        }


    };
    /**
     * Turns each HTTP reply into a Message for handler; view updates happen in handleMessage, not
     * here.
     */
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int i) {

        }

        @Override
        public void onReturnBytes(byte[] bytes, int i, int i2) {

        }

        @Override
        public void onReturnValues(String s, int i, int httpStatusCode) {
            Message message = new Message();
            // A status of 0 is treated as no connection; arg2 then carries the request code
            // instead of an outcome.
            if (httpStatusCode == 0) {
                message.arg1 = networkErrorCode;
                message.arg2 = i;
                handler.sendMessage(message);
            } else {
                message.arg1 = i;

                // The avatar upload reply is parsed into a NetUser, which handler copies the
                // avatar URLs from.
                if (i == 502) {
                    // 上传头像
                    if (httpStatusCode != 200) {
                        message.arg2 = failCode;
                    } else {
                        message.obj = BeanFactory.parseUser(s);
                        message.arg2 = successCode;
                    }
                } else {

                    // Other requests pass the raw body on success, which handler parses as JSON,
                    // or a prompt parsed from the body on failure.
                    if (httpStatusCode == 200) {
                        message.arg2 = successCode;
                        message.obj = s;
                    } else {
                        message.arg2 = failCode;
                        message.obj = Utility.parsePrompt(s);
                    }
                }
                handler.sendMessage(message);

            }
        }

    };

    /**
     * 关闭加载框
     */
    private void dismissProgress() {
        // Safe to call when nothing is showing, since the dialog is dismissed only if visible.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.iv_user_header:
                showAvatarDialog();
                break;
            case R.id.layout_improve_name:
                openNameEditor();
                break;

            case R.id.layout_improve_sex:
                showSexPopup(v);
                break;

            case R.id.layout_improve_phone:
                BindPhoneActivity.lanchBindPhoneActivity(this);
                break;
            case R.id.layout_improve_introduce:
                openSignatureEditor();
                break;
            case R.id.tv_immediately_into:
                // Leaving is allowed only with a complete profile; otherwise a tip toast is shown
                // and the screen stays.
                if (isProfileComplete()) {
                    TCAgent.onEvent(ImproveUserDataActivity.this, getString(R.string.tc_event_click_improve_tohome));
                    finishAndGoHome();
                } else {
                    ToastUtils.showToast(this, R.string.tips_into_user);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs a non-default avatar, a name and a chosen gender; a gender of "0" counts as unset, so
     * for example avatar and name set with gender "0" gives false.
     */
    private boolean isProfileComplete() {
        return !TextUtils.isEmpty(user.avatarNorm)
                && !TextUtils.isEmpty(user.userName)
                && !"0".equalsIgnoreCase(user.gender)
                && !TextUtils.isEmpty(user.gender)
                && !user.avatarNorm.contains("avatars/default");

    }

    /**
     * Maps a picked content URI to a file path by taking its last path segment as the media row id
     * and reading the DATA column of that row.
     */
    private String getImagePath(Context context, Uri uri) {
        String orderId = getPathFromUri(uri);
        String filePath = queryDataColumn(context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                new String[] { orderId });
        return filePath;
    }

    /**
     * A segment that is itself a content URI wins; otherwise the last segment is used, so for
     * example a path with segments external, images, media, 42 gives "42". Returns null only when
     * there are no segments.
     */
    private String getPathFromUri(Uri uri) {
        String orderId = "";
        List<String> segmentList = uri.getPathSegments();
        for (String string : segmentList) {
            if (string.startsWith("content://")) {
                Uri tempUri = Uri.parse(string);
                List<String> innerSegments = tempUri.getPathSegments();
                if (innerSegments.size() > 0) {
                    orderId = innerSegments.get(innerSegments.size() - 1);
                    return orderId;
                }
            }
        }
        List<String> outerSegments = uri.getPathSegments();
        if (outerSegments.size() > 0) {
            orderId = outerSegments.get(outerSegments.size() - 1);
            return orderId;
        }

        return null;
    }

    /**
     * Returns the DATA column of the first matching row, or null when the URI is null, the query
     * returns no cursor or no rows.
     */
    public String queryDataColumn(Context context, Uri uri, String selection,
                                  String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };
        try {
            if (uri != null) {
                cursor = context.getContentResolver().query(uri, projection,
                        selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(column);
                    return cursor.getString(index);
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released on the early return as well.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private void pickImage() {
        // SDK versions below 20 use the REQUEST_PICK_IMAGE path; newer ones use request code 505.
        // Both results go to handlePickedImage.
        int version = Build.VERSION.SDK_INT;
        if (version < 20) {
            pickFromGallery();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        try {
            // If no app can pick images, nothing happens and no message is shown.
            startActivityForResult(intent, 505);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Returns without action on a null Intent, URI or path; cropping starts only once an existing
     * file is found.
     */
    private void handlePickedImage(Intent data){
        if (data == null) {
            return ;
        }
        Uri imgurl = data.getData();
        if(imgurl == null || TextUtils.isEmpty(imgurl.getPath())){
            return ;
        }

        // The URI path is first tried as a file path; if no file is there, the media store is
        // asked for the real path.
        File file = new File(imgurl.getPath());
        if(!file.exists()){
            String path = getImagePath(this, imgurl);
            if(!TextUtils.isEmpty(path)){
                file = new File(path);
            }
        }
        if(file.exists()){
            startCrop(Uri.fromFile(file));
        }
    }

    /**
     * Crops the camera photo to 120 by 120 JPEG and writes the result back to the avatar file,
     * answering with request code 501.
     */
    private void cropImage() {
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(getAvatarUri(), "image/*");
        // 设置裁剪
        i.putExtra("crop", "true");
        // 裁剪宽高尺寸
        i.putExtra("outputX", 120);
        i.putExtra("outputY", 120);
        i.putExtra("outputFormat", "JPEG");
        i.putExtra("return-data", false);
        i.putExtra("noFaceDetection", true);
        i.putExtra("scale", true);
        // 将剪切的图片保存到目标Uri中
        i.putExtra(MediaStore.EXTRA_OUTPUT, getAvatarUri());
        // Starting this can throw if no app handles the crop action; unlike startCrop, the
        // exception is not caught here.
        startActivityForResult(i, 501);
    }

    /**
     * One fixed file in the cache directory is shared by the camera photo, both crops and the
     * upload, so each new avatar overwrites the last.
     */
    private Uri getAvatarUri(){
        return Uri
                .fromFile(new File(
                        PathUtility.getCacheDir(), "avatar.jpg"));
    }

    private void openCamera() {
        try {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The full-size photo is written to the avatar file, not returned in the result
            // Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getAvatarUri());
            startActivityForResult(intent, 500);
        } catch (Exception e) {
            // Any error starting the camera, such as no camera app, shows a toast.
            ToastUtils.showToast(this, R.string.open_camera_failed);
        }
    }

    private void pickFromGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Crops a gallery image into the shared avatar file at 120 by 120; the result comes back with
     * REQUEST_CROP_IMAGE.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getAvatarUri());

        try {
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } catch (Exception e) {
            // A failed start is only logged, so the avatar stays unchanged.
            Log.e(ImproveUserDataActivity.class.getSimpleName(), e.getMessage());
        }
    }

}
