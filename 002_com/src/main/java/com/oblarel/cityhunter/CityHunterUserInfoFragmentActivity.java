/*
 * Shows the signed-in user's profile. onCreate requests the current user with mode 4,
 * userInfoListener wraps the reply in a Message, and the handler shows a blurred cover and the
 * avatar. A cached cover is used at once; otherwise a download starts and imageLoadCallback posts
 * the bitmap back through the same handler. The remaining click methods open settings, web pages
 * or the switching screen, and the pause and resume hooks report to TCAgent.
 */
package com.oblarel.cityhunter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.blurry.internal.Blur;
import com.oblarel.blurry.internal.BlurFactor;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.http.ImageManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Logger;
import com.oblarel.view.AccountSettingActivity;
import com.oblarel.view.WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.HttpStatus;

public class CityHunterUserInfoFragmentActivity extends FragmentActivity {

    SimpleDraweeView avatarView;
    ImageView coverView;

    private NetUserManager netUserManager;

    /**
     * Built while the activity is constructed, so it runs on that thread's looper. Both listeners
     * post here, so views are only touched on that thread, whatever thread the callbacks run on.
     * arg1 picks the case: 4 is the user reply, and any other value is treated as a loaded cover
     * bitmap.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 4) {
                // arg2 is 1 only when the listener saw a 200 reply. Otherwise it keeps Message's
                // default of 0, and nothing is drawn.
                if (msg.arg2 == 1) {
                    NetUser user = (NetUser) msg.obj;
                    if (user != null) {
                        if (!TextUtils.isEmpty(user.cover)) {
                            // The isDownloading check stops a repeated reply from starting a
                            // second download of the same cover URL.
                            if (imageStorage.hasImage(user.cover)) {
                                Bitmap b = imageStorage.getImage(user.cover);
                                coverView.setImageBitmap(Blur.blur(CityHunterUserInfoFragmentActivity.this, b,
                                        new BlurFactor()));
                            } else {
                                if (!imageStorage.isDownloading(user.cover)) {
                                    imageStorage.loadImage(user.cover, imageLoadCallback, 1);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(user.avatarLarger)) {
                            ImageManager.displayImage(avatarView, 0, Uri.parse(user.avatarLarger));
                        }
                    }
                }
            } else {
                // the cover image finished loading
                coverView.setImageBitmap(Blur
                        .blur(CityHunterUserInfoFragmentActivity.this, (Bitmap) msg.obj, new BlurFactor()));
            }
        }
    };

    ImageStorage imageStorage;
    /**
     * Forwards a finished download to the handler, with the callback's int as arg1 and the bitmap
     * as obj. Progress updates are ignored.
     */
    ImageStorage.LoadImageCallback imageLoadCallback = new ImageStorage.LoadImageCallback() {

        @Override
        public final void onProgress(int i, int j) {
        }

        @Override
        public final void onImageLoaded(Bitmap bitmap, int i) {
            Message message = new Message();
            Logger.debug("debug", "wayImg done");
            message.arg1 = i;
            message.obj = bitmap;
            handler.sendMessage(message);
        }
    };

    /**
     * mode is copied into arg1. Only mode 4 with HTTP 200 gets a parsed NetUser in obj and arg2
     * set to 1. Raw bytes and start events are ignored.
     */
    HttpTask.EventListener userInfoListener = new HttpTask.EventListener() {

        public void onReturnBytes(byte[] contents, int mode, int data) {
        }

        public void onReturnValues(String values, int mode, int data) {
            Logger.debug("values = " + values);
            Message message = new Message();
            message.arg1 = mode;
            if (mode == 4 && data == HttpStatus.SC_OK) {
                message.arg2 = 1; // 此次请求是否成功
                message.obj = BeanFactory.parseUser(values);
            }

            handler.sendMessage(message);
        }

        @Override
        public void onStart(int mode) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunter_user_info);
        coverView = (ImageView) findViewById(R.id.iv_image);
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        imageStorage = new ImageStorage(this);
        netUserManager = new NetUserManager(CityHunterUserInfoFragmentActivity.this);
        // The 4 sent here is the mode that the listener and handler test for, so all three must
        // stay in step.
        netUserManager.requestCurrentUser(4, userInfoListener);
    }

    public void onClickClose(View view) {
        finish();
    }

    public void onClickSetting(View view) {
        Intent intent = new Intent();
        intent.putExtra("key_mode", 1);
        intent.setClass(this, AccountSettingActivity.class);
        startActivity(intent);
    }

    /**
     * The help, guide and selling handlers differ only in the page they load. Each passes
     * WebViewActivity the url with isLoadJS set to true.
     */
    public void onClickHelpCenter(final View view) {
        final Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("isLoadJS", true);
        intent.putExtra("url", "http://web.journeys.example/hunter/support/");
        startActivity(intent);
    }

    public void onClickHunterGuide(final View view) {
        final Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("isLoadJS", true);
        intent.putExtra("url", "http://web.journeys.example/hunter/guide/");
        startActivity(intent);
    }

    public void onClickHunterSelling(final View view) {
        final Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("isLoadJS", true);
        intent.putExtra("url", "http://web.journeys.example/hunter/my/orders/sellings/");
        startActivity(intent);
    }

    public void onClickSwitch(View view) {
        final Intent intent = new Intent();
        intent.setClass(this, CityHunterSwitchingAnimationActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task before the switching activity starts.
        // It becomes the root, so back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("key_mode", 2);
        startActivity(intent);
    }

    /**
     * Pause and resume are both forwarded to TCAgent, so it sees each time the activity is hidden
     * or shown again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }
}
