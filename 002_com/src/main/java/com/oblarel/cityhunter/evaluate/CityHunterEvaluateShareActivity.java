/*
 * Renders an evaluation share card as HTML in a WebView, captures the whole page as a JPEG on
 * external storage, and then either hands that image to a social-share platform or reports where
 * it was saved. Callers start the screen through startShare or startShareForResult.
 * loadShareContent reads their intent extras and fills one of three asset templates, chosen by
 * key_type. The buttons stay unclickable until the page finishes loading and again while a capture
 * runs. imageFileName holds the last capture so later taps reuse it, until a photo picked from the
 * page clears it. The page calls back through the "android" JavaScript interface to pick a gallery
 * photo, which is compressed and passed back to the page's choosePhoto function.
 */
package com.oblarel.cityhunter.evaluate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.HunterProduct;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.qrcode.QRCodeHelper;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.Platform;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.utility.EncodeUtils;
import com.oblarel.utility.FileUtil;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.SimpleAsyncTask;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.OblarelWebChromeClient;
import com.oblarel.view.customview.LifeWebView;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CityHunterEvaluateShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ends with a separator, so saveDirPath + imageFileName forms a full path. Screenshots written
     * here are not among the directories deleted in onDestroy, so they stay on the device.
     */
    private String saveDirPath = Environment.getExternalStorageDirectory() + "/Oblarel/cityhunter//";
    private TextView completeView;
    private TextView shareFriendView;
    private TextView shareWeixinView;
    private TextView shareWeiboView;
    private TextView saveSdcardView;
    private LifeWebView webView;
    private LoadAnimationView loadingView;
    private HunterProduct product;
    /**
     * Name of the last screenshot under saveDirPath. Null or empty means no capture exists yet,
     * and handleImageResult empties it so the next share captures the page again.
     */
    private String imageFileName;
    /**
     * Built in loadShareContent; stays null when key_type is missing or is neither "hunter" nor
     * "client".
     */
    String htmlContent;
    private String content;
    /**
     * Only set when the screen was opened through startShare; the "hunter" branch reads comments
     * and title from it.
     */
    private NetCityHunterBase<EvaluateDetail> detail;
    private String keyType;
    /**
     * Whole-document snapshot taken in the capture task's preExcute and drawn into a bitmap in its
     * doInBackground.
     */
    Picture picture = null;
    /**
     * True only when the scroll listener saw the visible bottom edge exactly equal to the scaled
     * content height.
     */
    private boolean scrolledToBottom;
    //上传图片的code
    private static int pickImageRequestCode = 100;
    private static int shareRequestCode = 101;

    /**
     * Must run after setContentView so the ids resolve. It ends by configuring the WebView, so
     * listeners and the JS bridge exist before loadShareContent loads a page.
     */
    private void initViews() {
        webView = (LifeWebView) findViewById(R.id.wv_city_hunter_evaluate);
        completeView = (TextView) findViewById(R.id.tv_evaluate_complete);
        shareFriendView = (TextView) findViewById(R.id.tv_evaluate_share_friend);
        shareWeixinView = (TextView) findViewById(R.id.tv_evaluate_share_weixin);
        shareWeiboView = (TextView) findViewById(R.id.tv_evaluate_share_weibo);
        saveSdcardView = (TextView) findViewById(R.id.tv_evaluate_save_sdcard);
        loadingView = (LoadAnimationView) findViewById(R.id.view_cloud_loading);

        setupWebView();
    }

    /**
     * Turned off in onCreate and while a capture runs, and back on from onPageFinished and after a
     * capture, so no share or save starts without a rendered page.
     */
    private void setButtonsClickable(boolean clickable) {
        completeView.setClickable(clickable);
        shareFriendView.setClickable(clickable);
        shareWeixinView.setClickable(clickable);
        shareWeiboView.setClickable(clickable);
        saveSdcardView.setClickable(clickable);
    }

    /**
     * Reads the extras set by the two start methods, builds htmlContent from an asset template in
     * doInBackground, then loads it into the WebView in postExcute.
     */
    private void loadShareContent() {
        Intent intent = getIntent();
        if (intent != null) {
            product = intent.getParcelableExtra("data");
            content = intent.getStringExtra("content");
            detail = intent.getParcelableExtra("detail");
            keyType = intent.getStringExtra("key_type");
        }
        new SimpleAsyncTask() {

            @Override
            public void preExcute() {

            }

            @Override
            public void doInBackground() {
                // Null or empty image and title become "", so htmlEncode and replace always get a
                // string.
                String productImg = TextUtils.isEmpty(product.getProductImg()) ? "" : product.getProductImg();
                String product_title = TextUtils.isEmpty(product.getProductTitle()) ? "" : product.getProductTitle();
                // The QR image arrives as Base64 PNG text and is spliced raw into the template in
                // place of qr_code.
                String qrCodeStr = buildQrCodeBase64(product.getProductUrl());
                if (!TextUtils.isEmpty(keyType)) {
                    if (keyType.equals("hunter")) {

                        // A non-empty public client comment selects the template with both
                        // comments and the client's star row; otherwise the hunter-only template
                        // is used.
                        if (!TextUtils.isEmpty(detail.getData().getClientComment().getCommentPublic())) {
                            // User text goes through htmlEncode so characters like < and & show as
                            // text; the star row and QR string are inserted unencoded because they
                            // are markup and Base64 data. String.replace swaps every occurrence of
                            // each placeholder.
                            htmlContent = readAssetText("cityhunter_commentdetail_share_with_clientcomment.html")
                                    .replace("oblarel_url", TextUtils.htmlEncode(productImg))
                                    .replace("<client_comment/>", TextUtils.htmlEncode(detail.getData().getClientComment().getCommentPublic()))
                                    .replace("<client_user_name/>", TextUtils.htmlEncode(detail.getData().getClientComment().getUserName()))
                                    .replace("client_avatar", TextUtils.htmlEncode(detail.getData().getClientComment().getAvatar()))
                                    .replace("<hunter_comment/>", TextUtils.htmlEncode(detail.getData().getHunterComment().getCommentPublic()))
                                    .replace("<hunter_user_name/>", TextUtils.htmlEncode(detail.getData().getHunterComment().getUserName()))
                                    .replace("hunter_avatar", TextUtils.htmlEncode(detail.getData().getHunterComment().getAvatar()))
                                    .replace("<product_title/>", TextUtils.htmlEncode(detail.getData().getProduct().getProductTitle()))
                                    .replace("<bread_start/>", buildStarsHtml(detail.getData().getClientComment().getStar()))
                                    .replace("qr_code", qrCodeStr);
                        } else {
                            htmlContent = readAssetText("cityhunter_commentdetail_share_without_clientcomment.html")
                                    .replace("oblarel_url", TextUtils.htmlEncode(productImg))
                                    .replace("<hunter_comment/>", TextUtils.htmlEncode(detail.getData().getHunterComment().getCommentPublic()))
                                    .replace("<product_title/>", TextUtils.htmlEncode(detail.getData().getProduct().getProductTitle()))
                                    .replace("qr_code", qrCodeStr);
                        }

                    } else if (keyType.equals("client")) {
                        // The client branch reads the product and the content extra from
                        // startShareForResult instead of detail; the score goes in through
                        // String.valueOf, e.g. 4.5f becomes "4.5".
                        htmlContent = readAssetText("cityhunter_evaluation_share_forapp.html")
                                .replace("oblarel_url", TextUtils.htmlEncode(productImg))
                                .replace("<bread_price/>", TextUtils.htmlEncode(product.getPrice()))
                                .replace("oblarel_score", String.valueOf(product.getScore()))
                                .replace("<bread_start/>", buildStarsHtml(product.getStar()))
                                .replace("<oblarel_product_title/>", TextUtils.htmlEncode(product_title))
                                .replace("<oblarel_product_content/>", TextUtils.htmlEncode(content))
                                .replace("<user_name/>", TextUtils.htmlEncode(product.getUser().name))
                                .replace("qr_code", qrCodeStr);
                    }
                }
            }

            @Override
            public void postExcute() {
                webView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), htmlContent, "text/html", "UTF-8", null);
            }
        }.excute();
    }

    /**
     * Supplies the product taken from detail plus detail itself, which the "hunter" branch reads;
     * no content extra is set and no result is returned to the caller.
     */
    public static void startShare(Context context, NetCityHunterBase<EvaluateDetail> detail, String keyType) {
        Intent intent = new Intent(context, CityHunterEvaluateShareActivity.class);
        intent.putExtra("data", detail.getData().getProduct());
        intent.putExtra("detail", detail);
        intent.putExtra("key_type", keyType);
        context.startActivity(intent);
    }

    /**
     * Supplies a product and free text under "content", which the "client" branch reads; the
     * caller gets RESULT_OK when the user taps the complete button.
     */
    public static void startShareForResult(Activity activity, HunterProduct product, String content, String keyType, int requestCode) {
        Intent intent = new Intent(activity, CityHunterEvaluateShareActivity.class);
        intent.putExtra("data", product);
        intent.putExtra("content", content);
        intent.putExtra("key_type", keyType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw has to run before any WebView is created, hence before
        // setContentView inflates the layout; without it capturePicture on Lollipop and later
        // covers only part of the page.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_evaluate_share);
        initViews();
        bindClickListeners();
        // Disabled until onPageFinished enables them.
        setButtonsClickable(false);
        loadShareContent();
    }

    private void bindClickListeners() {
        completeView.setOnClickListener(this);
        shareFriendView.setOnClickListener(this);
        shareWeixinView.setOnClickListener(this);
        shareWeiboView.setOnClickListener(this);
        saveSdcardView.setOnClickListener(this);
    }

    /**
     * Installs the page-finished hook that enables the buttons, the chrome client, the settings,
     * the bottom-of-page tracking and the JavaScript bridge.
     */
    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loaded page is the earliest point at which a capture has something to draw.
                setButtonsClickable(true);
            }
        });
        OblarelWebChromeClient chromeClient = new OblarelWebChromeClient();
        // When the view is a WebView the chrome client is set through VdsAgent, otherwise
        // directly.
        if (!(webView instanceof WebView)) {
            webView.setWebChromeClient(chromeClient);
        } else {
            VdsAgent.setWebChromeClient((WebView) webView, chromeClient);
        }
        webView.setDrawingCacheEnabled(true);
        // 设置与Js交互的权限
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 设置编码格式
        settings.setDefaultTextEncodingName("utf-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 开启 Application Caches 功能
        String cacheDirPath = getDir("webCaCheDatabase", Context.MODE_PRIVATE).getPath();
        // App cache data goes to a private app directory with a limit of 1024 * 1024 * 20 bytes,
        // i.e. 20 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 20);
        settings.setAppCachePath(cacheDirPath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // When the last scroll ended exactly at the bottom, lifting the finger
                        // nudges the page up by one pixel.
                        if (scrolledToBottom) {
                            webView.scrollBy(0, -1);
                        }
                        break;
                }
                // Returns the activity's onTouchEvent result; when that is false the WebView still
                // handles the touch as usual.
                return onTouchEvent(event);
            }
        });
        webView.setOnCustomScroolChangeListener(new LifeWebView.ScrollInterface() {

            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {

                // Content height is in CSS pixels, so it is scaled to screen pixels: 1000 at scale
                // 2.0 gives 2000, which matches a view 800 high scrolled to 1200.
                float webcontent = webView.getContentHeight() * webView.getScale();//webView的内容高度
                float webnow = webView.getHeight() + webView.getScrollY();//webView现在处于的高度
                // Exact float equality: even one pixel short counts as not at the bottom.
                if (Math.abs(webcontent - webnow) == 0) {
                    scrolledToBottom = true;
                } else {
                    scrolledToBottom = false;
                }
            }
        });

        MyJavascriptInterface javascriptInterface = new MyJavascriptInterface();
        // Page scripts reach MyJavascriptInterface as window.android.
        webView.addJavascriptInterface(javascriptInterface, "android");
    }

    /**
     * Bridge for page scripts; showChoose opens the image picker, whose result comes back through
     * onActivityResult to handleImageResult.
     */
    public class MyJavascriptInterface {

        @JavascriptInterface
        public void showChoose() {
            pickImage();
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI so the media store can index the
     * new screenshot.
     */
    public static void scanMediaFile(Context context, String filePath) {
        Uri data = Uri.fromFile(new File(filePath));
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Forwards the click to the VdsAgent instrumentation before the switch handles it.
        VdsAgent.onClick(this, view);
        Platform platform;
        switch (view.getId()) {
            case R.id.tv_evaluate_share_friend:
                platform = SharePlatform.WEIXIN_TIMELINE.createPlatform();
                // Without the platform's app installed the tap returns silently, with no capture
                // and no TCAgent event.
                if (platform == null || !platform.isInstalled(this)) {
                    return;
                }
                // A capture happens only when no screenshot exists or its file is gone; otherwise
                // the stored image is shared at once. preExcute generates its own name, so this
                // branch needs none.
                if (TextUtils.isEmpty(imageFileName) || !new File(saveDirPath, imageFileName).exists()) {
                    webViewScreenshots(view.getId());
                } else {
                    shareOrSaveByButton(R.id.tv_evaluate_share_friend);
                }
                TCAgent.onEvent(this, getString(R.string.tc_event_click_evaluate_share), getString(R.string.tc_label_evaluate_share_friend));
                break;
            case R.id.tv_evaluate_share_weixin:
                platform = SharePlatform.WEIXIN_FRIEND.createPlatform();
                if (platform == null || !platform.isInstalled(this)) {
                    return;
                }
                if (TextUtils.isEmpty(imageFileName) || !new File(saveDirPath, imageFileName).exists()) {
                    // Replaced by the name preExcute generates when the capture starts.
                    imageFileName = generateImageName();
                    webViewScreenshots(view.getId());
                } else {
                    shareOrSaveByButton(R.id.tv_evaluate_share_weixin);
                }
                TCAgent.onEvent(this, getString(R.string.tc_event_click_evaluate_share), getString(R.string.tc_label_evaluate_share_wechat));
                break;
            case R.id.tv_evaluate_share_weibo:
                platform = SharePlatform.SINA_WEIBO.createPlatform();
                if (platform == null || !platform.isInstalled(this)) {
                    return;
                }
                if (TextUtils.isEmpty(imageFileName) || !new File(saveDirPath, imageFileName).exists()) {
                    imageFileName = generateImageName();
                    webViewScreenshots(view.getId());
                } else {
                    shareOrSaveByButton(R.id.tv_evaluate_share_weibo);
                }
                TCAgent.onEvent(this, getString(R.string.tc_event_click_evaluate_share), getString(R.string.tc_label_evaluate_share_sina));
                break;
            case R.id.tv_evaluate_save_sdcard:
                // Saving needs no platform check; the capture itself writes the file and
                // shareOrSaveByButton only reports the path.
                if (TextUtils.isEmpty(imageFileName) || !new File(saveDirPath, imageFileName).exists()) {
                    imageFileName = generateImageName();
                    webViewScreenshots(view.getId());
                } else {
                    shareOrSaveByButton(R.id.tv_evaluate_save_sdcard);
                }
                TCAgent.onEvent(this, getString(R.string.tc_event_click_evaluate_share), getString(R.string.tc_label_evaluate_share_photo));
                break;
            case R.id.tv_evaluate_complete:
                // With onBackPressed empty, this button is the screen's way out, and it reports
                // RESULT_OK to a startShareForResult caller.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * A millisecond count followed by "image.jpg" with no separator; two calls within the same
     * millisecond return the same name.
     */
    private String generateImageName() {
        return System.currentTimeMillis() + "image.jpg";
    }

    /**
     * Left empty so the back key does not close the screen; the complete button finishes it
     * instead.
     */
    @Override
    public void onBackPressed() {
        //什么都不做
    }

    @Override
    public void onDestroy() {
        // The deletes run on a new thread so teardown does not wait for them; they include the
        // evaluate dir that holds compressed picked photos.
        super.onDestroy();
        new Thread() {
            public void run() {
                FileUtil.deleteFile(PathUtility.getTrackPhotoDirThree());
                FileUtil.deleteFile(PathUtility.getCacheDir());
                FileUtil.deleteFile(PathUtility.getEvaluateDir());
            }
        }.start();
    }

    /**
     * A success shows a toast through the application context; a cancel does nothing.
     */
    private OnShareListener shareListener = new OnShareListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onShareToPlatform(SharePlatform platform) {
            Utility.showToast(CrashApplication.getInstance(), R.string.toast_share_success);
        }
    };

    /**
     * Expects imageFileName to name an existing file under saveDirPath. Each share id builds a
     * SocialShare for its platform from the full path. The save id only reports the path because
     * the capture already wrote the file, and any other id does nothing.
     */
    private void shareOrSaveByButton(int id) {
        switch (id) {
            case R.id.tv_evaluate_share_friend:
                new SocialShare.Builder().setImageUrl(saveDirPath + imageFileName).setDefaultPlatform(SharePlatform.WEIXIN_TIMELINE).setShareListener(shareListener).build().share(this);
                break;
            case R.id.tv_evaluate_share_weixin:
                new SocialShare.Builder().setImageUrl(saveDirPath + imageFileName).setDefaultPlatform(SharePlatform.WEIXIN_FRIEND).setShareListener(shareListener).build().share(this);
                break;
            case R.id.tv_evaluate_share_weibo:
                new SocialShare.Builder().setImageUrl(saveDirPath + imageFileName).setDefaultPlatform(SharePlatform.SINA_WEIBO).setShareListener(shareListener).build().share(this);
                break;
            case R.id.tv_evaluate_save_sdcard:
                ToastUtils.showToast(this, "已保存至" + saveDirPath + imageFileName);
                TCAgent.onEvent(this, getString(R.string.tc_event_click_savelongpic));
                break;
            default:
                break;
        }
    }


    /**
     * 显示loadingView
     */
    private void showLoading() {
        loadingView.startAnimation();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏loadingView
     */
    private void hideLoading() {
        loadingView.stopAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * webview截屏
     */
    public void webViewScreenshots(final int buttonId) {
        // The page's hideChoose function runs before the snapshot, and showChoose runs after a
        // successful one.
        webView.loadUrl("javascript:hideChoose()");
        SimpleAsyncTask myTask = new SimpleAsyncTask() {

            @Override
            public void preExcute() {
                webView.setFocusable(true);
                // Scrolling to the top before capturePicture, with whole-document drawing enabled
                // in onCreate, records the full page rather than the visible part.
                webView.scrollTo(0, 0);
                webView.buildDrawingCache();
                picture = webView.capturePicture();
                showLoading();
                // A fresh name for every capture, so a new capture writes a new file and does not
                // overwrite the old one.
                imageFileName = generateImageName();
                setButtonsClickable(false);
            }

            @Override
            public void doInBackground() {
                Bitmap bitmap = null;
                try {
                    // RGB_565 uses two bytes per pixel, so a 1080 x 5000 picture needs about 10.8
                    // MB rather than 21.6 MB. An OutOfMemoryError leaves bitmap null, so no file
                    // is written and postExcute shows the error toast.
                    bitmap = Bitmap.createBitmap(picture.getWidth(), picture
                            .getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    picture.draw(canvas);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }

                if (null != bitmap) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 80, held in memory first so an empty result can be detected
                    // before the file is kept.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    File dir = new File(saveDirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File filePic = new File(saveDirPath, imageFileName);
                    FileOutputStream fos = null;
                    try {
                        try {
                            fos = new FileOutputStream(filePic);
                            // An empty encoding deletes the file just created, so postExcute finds
                            // no file and reports failure.
                            if (baos.toByteArray().length <= 0) {
                                filePic.delete();
                            } else {
                                fos.write(baos.toByteArray());
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            // A failed write also deletes the file, for the same reason.
                            filePic.delete();
                            e.printStackTrace();
                        }
                    } finally {
                        // flush and close are guarded separately so a flush failure still closes
                        // the stream; the bitmap is recycled only after its bytes are in baos.
                        if (fos != null) {
                            try {
                                fos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            }

            @Override
            public void postExcute() {
                hideLoading();
                setButtonsClickable(true);
                // File existence is the success signal, since doInBackground returns nothing.
                if (new File(saveDirPath, imageFileName).exists()) {
                    // 分享
                    shareOrSaveByButton(buttonId);
                    // The media scan runs after the share starts and only for a file that exists.
                    scanMediaFile(getApplicationContext(), saveDirPath + imageFileName);
                    webView.loadUrl("javascript:showChoose()");
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.long_picture_erroe);
                }

            }
        };
        // The task is posted to run 150 ms after hideChoose was sent to the page, not at once.
        webView.postDelayed(new Runnable() {

            @Override
            public void run() {
                myTask.excute();
            }
        }, 150);


    }

    /**
     * 读取assets中的文本
     */

    public String readAssetText(String assetFileName) {
        // Lines are joined without line breaks, so a template arrives as one line. On any error
        // the text read so far is returned, possibly "".
        String result = "";
        InputStream in = null;
        try {
            in = getResources().getAssets().open(assetFileName);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Encodes productUrl as a QR bitmap of size 800 in R.color.tracksNotes on white, then as PNG
     * bytes, then as Base64 text. A null or empty URL gives "", which blanks the qr_code
     * placeholder.
     */
    private String buildQrCodeBase64(String productUrl) {
        if (!TextUtils.isEmpty(productUrl)) {
            String qrCodeStr = EncodeUtils.encodeBase64(ImageUtility.bitmapToPngBytes(QRCodeHelper.createQRCode(productUrl, 800, getResources().getColor(R.color.tracksNotes), Color.parseColor("#FFFFFF")), true));

            return qrCodeStr;
        } else {
            return "";
        }
    }

    /**
     * Builds five <i> tags, one per position: full where star >= i, half where star lies between i
     * - 1 and i, empty otherwise. For 3.5: positions 1 to 3 are star, 4 is semistar, 5 is unstar.
     * A value of 0 gives five unstar, and anything above 5 gives five stars.
     */
    private String buildStarsHtml(float star) {
        String bread_star;
        String star_html = "";

        for (int i = 1; i <= 5; i++) {
            if (star >= i) {
                bread_star = "star";
                star_html += "<i class='bread_star'> </i>".replace("bread_star", bread_star);
            } else {
                if (star > i - 1) {
                    bread_star = "semistar";
                    star_html += "<i class='bread_star'> </i>".replace("bread_star", bread_star);
                } else {
                    bread_star = "unstar";
                    star_html += "<i class='bread_star'> </i>".replace("bread_star", bread_star);
                }
            }
        }
        return star_html;
    }

    /**
     *上传本地图片
     */
    private void openImagePicker() {
        // Below API 20 the picker starts with request code 100 and lets the user choose one image.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, pickImageRequestCode);
    }

    private void pickImage() {
        // KITKAT_WATCH is API 20; newer devices use the same ACTION_PICK intent with request code
        // 102.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            openImagePicker();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // If no app can handle the pick, the exception is swallowed and nothing happens.
        try {
            startActivityForResult(intent, 102);
        } catch (ActivityNotFoundException e) {
        }
    }

    private String getFileNameFromUri(Uri uri) {
        List<String> paths = uri.getPathSegments();
        for (String p : paths) {
            if (p.startsWith("content://")) {
                List<String> ps = Uri.parse(p).getPathSegments();
                if (ps.size() > 0)
                    return ps.get(ps.size() - 1);
            }
        }
        if (paths.size() > 0)
            return paths.get(paths.size() - 1);
        return null;
    }

    /**
     * Returns the _data column of the first matching row, or null for a null uri or no rows. The
     * cursor is closed in finally even when the query or column lookup throws.
     */
    public String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri != null) {
            Cursor cursor = null;
            final String column = "_data";
            final String[] projection = {column};

            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int column_index = cursor.getColumnIndexOrThrow(column);
                    return cursor.getString(column_index);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }

    private String getImagePathFromUri(Context context, Uri uri) {
        String fileName = getFileNameFromUri(uri);
        Uri cUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The name is used as the _ID selection argument, so a path comes back only when the last
        // segment is a media id, e.g. "42" selects the row with _ID 42.
        return queryDataColumn(context, cUri, MediaStore.Images.Media._ID + "=?", new String[]{fileName});
    }

    /**
     * Tries the URI's path as a real file first and falls back to a media store lookup. It then
     * compresses the image into the evaluate dir and passes the new path to the page's
     * choosePhoto.
     */
    private void handleImageResult(Intent data) {
        if (data != null) {
            Uri uri = data.getData();

            File file = new File(uri.getPath());
            if (!file.exists()) {
                String filePath = getImagePathFromUri(this, uri);
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                }
            }
            if (file.exists()) {
                // The copy is written to the evaluate dir with limits of 1600 and 1600; an empty
                // result skips the page update.
                String imagePath = ImageUtility.compressImage(file.getPath(), PathUtility.getEvaluateDir(), this, 1600, 1600);
                if (!TextUtils.isEmpty(imagePath)) {
                    String js = String.format("javascript:choosePhoto('%s')", imagePath);
                    webView.loadUrl(js);
                    // The page now shows a different photo, so clearing the name makes the next
                    // share or save capture the page again.
                    imageFileName = "";
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves the page unchanged; request codes
        // 100 and 102 both mean an image pick.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickImageRequestCode || requestCode == 102) {
                handleImageResult(data);
            }
            return;
        }
    }
}
