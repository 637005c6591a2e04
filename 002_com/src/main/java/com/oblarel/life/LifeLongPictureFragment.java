/*
 * Turns a list of preview items (images, one description text, one place-and-time entry) into HTML
 * by filling one of four asset templates, shows it in a WebView, and can capture the whole
 * rendered page as a JPEG to share or save. newInstance packs the arguments and onCreateView
 * unpacks them, configures the WebView and picks a loader by style. Each loader builds the html
 * field in doInBackground and loads it in postExcute, after which onPageFinished unlocks the
 * controls and records the time. onMenuClick then shares an already captured file or calls
 * webViewScreenshots, which writes the file and hands off to shareImage. webViewScreenshots
 * dereferences control and notifyShareCallback dereferences uploadPreviewCallback, so both setters
 * must run before menu clicks.
 */
package com.oblarel.life;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotPreviewDescription;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.net.bean.NetUser;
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
import com.oblarel.utility.ViewUnit;
import com.oblarel.view.PreviewLongPictureActivity;
import com.oblarel.view.customview.OblarelWebChromeClient;
import com.oblarel.view.customview.LifeWebView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding the long-picture WebView; all state below is per instance and shared between
 * the loaders, the capture task and the menu handlers.
 */
@Instrumented
public class LifeLongPictureFragment extends Fragment {

    /**
     * Public so the host can reach the view; it stays GONE until a page finishes loading with a
     * control attached.
     */
    public LifeWebView webView = null;
    /**
     * Markup written by whichever loader ran in its doInBackground and read by that loader's
     * postExcute.
     */
    private String html;
    private NetUser user;
    private List<ISpotPreviewItem> previewItems;
    private String tripName;
    private String spotUrl;
    private String shareUrl;
    private String title;
    private String coverUrl;
    /**
     * Selects both the page template (0 to 3 in onCreateView) and the QR colours and card markup
     * in buildQrCodeHtml.
     */
    private int style;
    /**
     * The literal "breadimage" is swapped for the HTML-encoded image path; one list item is
     * appended per image.
     */
    private String imageTemplate = "<li> <img src = 'breadimage'> </li>";
    /**
     * Same as imageTemplate, plus "oblarel_image_des", which receives the encoded caption with
     * newlines turned into br tags.
     */
    private String imageWithDescTemplate = "<li><img src='breadimage'><p>oblarel_image_des</p></li>";
    /**
     * QR card for style 0: "lifeqrcode" becomes base64 PNG data inside a data URI, "qrtitle" the
     * encoded title; the Chinese texts are fixed captions.
     */
    private String qrCardTemplate = "<div class='product'><i></i><img src='data:image/png;base64,lifeqrcode'><p class='info'>长按识别二维码查看详情</p><p class='title font-ios-bold'>qrtitle</p></div>";
    /**
     * QR card markup used for style 1, with the same two placeholders.
     */
    private String qrCardAltTemplate = "<div class='product'><img class='qrcode' src='data:image/png;base64,lifeqrcode'><div class='title'><p class='font-ios-bold'>qrtitle</p><i></i><div>长按识别二维码查看</div></div></div>";
    /**
     * QR card markup used for style 2, with the same two placeholders.
     */
    private String qrCardExperienceTemplate = "<div class='product'><div class='qrcode'><img src='data:image/png;base64,lifeqrcode'></div><div class='title'><p>qrtitle</p><div>长按识别二维码抢先体验</div></div></div></div>";
    /**
     * Style 3 carries only the QR image, with no title.
     */
    private String qrOnlyTemplate = "<img src='data:image/png;base64,lifeqrcode'>";
    /**
     * Location block for the spot card; only inserted when a place name exists, with
     * "oblarel_poi_name" replaced by the encoded name.
     */
    private String poiTemplate = "<div class=\"divide\"></div>\n" +
            "<div class=\"poi\">\n" +
            "<div class=\"small-title\">LOCATION</div>\n" +
            "<p>oblarel_poi_name</p>\n" +
            "</div>";
    /**
     * Built in onCreateView and fed every touch on the WebView by the touch listener.
     */
    private GestureDetector gestureDetector = null;
    /**
     * Host activity; onPageFinished checks it for null, but webViewScreenshots calls it directly.
     */
    private PreviewLongPictureActivity control;//上层控制器
    /**
     * Ends with a slash, so savePath + savedPicName forms the full file path used for sharing,
     * toasts and the media scan.
     */
    private String savePath = Environment.getExternalStorageDirectory() + "/Oblarel/longPicture/";
    /**
     * Captured size in pixels; set in preExcute, and a zero in either field skips capture and the
     * whole postExcute branch.
     */
    private long screenWidth;
    private float contentHeight;
    /**
     * Byte count of the last compressed JPEG, reset to 0 on any failure; shareImage compares it
     * with the size limit before sharing.
     */
    private long imageSize = 0;
    /**
     * Set on every onPageFinished and used by onMenuClick to ignore clicks for two seconds after a
     * load.
     */
    private long lastPageFinishTime;
    /**
     * True only when the scroll position lands exactly on the bottom edge; read on finger release
     * by the touch listener.
     */
    private boolean atBottom;
    /**
     * Name (not path) of the captured image; saved in onSaveInstanceState so an existing file can
     * be reused after recreation.
     */
    private String savedPicName;
    private String picNameKey = "key_pic_name";

    /**
     * Receives the three fallback events from notifyShareCallback; must be set before that runs.
     */
    private PreviewLongPictureActivity.UploadPreviewCallback uploadPreviewCallback;

    public void setControl(PreviewLongPictureActivity control) {
        this.control = control;
    }

    public void setUploadPreviewCallback(PreviewLongPictureActivity.UploadPreviewCallback callback) {
        uploadPreviewCallback = callback;
    }

    /**
     * Arguments go into a Bundle under fixed keys ("data", "name", "user", "spotUrl", "url",
     * "title", "cover", "style") that onCreateView reads back; items must be an ArrayList for
     * putParcelableArrayList.
     */
    public static LifeLongPictureFragment newInstance(ArrayList<ISpotPreviewItem> items, String tripName, NetUser user, String spotUrl, String shareUrl, String title, String coverUrl, int style){
        LifeLongPictureFragment fragment = new LifeLongPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", items);
        bundle.putString("name", tripName);
        bundle.putParcelable("user", user);
        bundle.putString("spotUrl", spotUrl);
        bundle.putString("url", shareUrl);
        bundle.putString("title", title);
        bundle.putString("cover", coverUrl);
        bundle.putInt("style", style);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On API 21 and later this makes the WebView draw the whole document rather than only the
        // visible part, which the full-height capture in webViewScreenshots needs; it is called
        // before the layout inflates the WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        View view = inflater.inflate(R.layout.fragment_life_webview, container, false);

        gestureDetector = new GestureDetector(getActivity(),new GestureListener());
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_life_rootview);
        webView = (LifeWebView) view.findViewById(R.id.wv_life_view);
        // Hidden so the half-loaded page is not seen; onPageFinished makes it visible.
        webView.setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null) {
            previewItems = args.getParcelableArrayList("data");
            tripName = args.getString("name");
            user = args.getParcelable("user");
            spotUrl = args.getString("spotUrl");
            shareUrl = args.getString("url");
            title = args.getString("title");
            coverUrl = args.getString("cover");
            style = args.getInt("style");
            // An empty title falls back to the user's name plus a fixed suffix, which reads
            // user.name, so a user must be supplied whenever no title is.
            if (TextUtils.isEmpty(title)) {
                title = user.name + "的精彩故事";
            }
        }

        // Restores the captured file name so onMenuClick can share the existing file instead of
        // capturing again.
        if (savedInstanceState != null) {
            savedPicName = savedInstanceState.getString(picNameKey);
        }

        // Settings and listeners go in before any loader calls loadDataWithBaseURL.
        initWebView();

        final int LIFE_STYLE_1 = 0;
        final int LIFE_STYLE_2 = 1;
        final int LIFE_STYLE_3 = 2;
        final int LIFE_STYLE_SPOT = 3;
        // Styles 0 to 2 also paint the root layout (white, black, red); style 3 keeps the layout's
        // own background, and any other value loads nothing, so the WebView stays hidden.
        if (style == LIFE_STYLE_1) {
            loadStoryPage();
            layout.setBackgroundColor(Color.WHITE);
        } else if (style == LIFE_STYLE_2) {
            layout.setBackgroundColor(Color.BLACK);
            loadDarkStoryPage();
        } else if (style == LIFE_STYLE_3) {
            layout.setBackgroundColor(Color.parseColor("#FF4F4F"));
            loadRedStoryPage();
        } else if (style == LIFE_STYLE_SPOT) {
            loadSpotCardPage();
        }

        return view;
    }

    private void initWebView() {
        // Client that reveals the page when loading ends and keeps all navigation inside this
        // view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The controls are unlocked and the view shown only while getActivity() is non-null and not
                // finishing and a control is attached. The finish time is recorded in every case,
                // for the guard in onMenuClick.
                if (getActivity() != null && ! getActivity().isFinishing() && control != null) {
                    control.unlockControls();
                    LifeLongPictureFragment.this.webView.setVisibility(View.VISIBLE);
                }
                // Stored unconditionally, even if the view was not shown, so the click guard
                // counts from the latest finished load.
                lastPageFinishTime = System.currentTimeMillis();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation, so links inside the generated page
                // never leave it.
                return true;
            }
        });

        WebView webView1 = webView;
        OblarelWebChromeClient webChromeClient = new OblarelWebChromeClient();
        // Either branch installs the same OblarelWebChromeClient; the VdsAgent call is the path
        // used when the view is a WebView.
        if (!(webView1 instanceof WebView)) {
            webView1.setWebChromeClient(webChromeClient);
        } else {
            VdsAgent.setWebChromeClient(webView1, webChromeClient);
        }
        // Enables the drawing cache on the view that the capture reads from.
        webView.setDrawingCacheEnabled(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // getActivity() must be non-null here; this is only called from onCreateView, where the
        // fragment is attached.
        String cacheDirPath = getActivity().getDir("webCaCheDatabase",
                Context.MODE_PRIVATE).getPath();

        // 1024 * 1024 * 20 = 20,971,520 bytes of app cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 20);
        // 设置应用缓存路径
        settings.setAppCachePath(cacheDirPath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger release while exactly at the bottom, the page moves up by one pixel,
                // so it no longer rests on the bottom edge.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (atBottom) {
                        webView.scrollBy(0,-1);
                    }
                }
                // The detector's result is returned as the listener's result; a true value
                // consumes the event before the WebView's own handling.
                return gestureDetector.onTouchEvent(event);
            }
        });

        webView.setOnCustomScroolChangeListener(new LifeWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // Bottom test: rendered content height (content height times scale) minus the view
                // height plus scroll offset must be exactly 0; e.g. content 1000 at scale 2.0 is
                // 2000, view 800 plus scroll 1200 is 2000, so atBottom is true, while scroll 1199
                // leaves it false.
                if ((webView.getContentHeight() * webView.getScale()) - (webView.getHeight() + webView.getScrollY()) == 0) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        });

    }

    /**
     * Style 0 page from life_story.html; the same item walk appears in the other story loaders,
     * differing in template, date format and QR source.
     */
    private void loadStoryPage() {
        SimpleAsyncTask task = new SimpleAsyncTask() {
            StringBuffer imgBuffer = new StringBuffer();//拼接后的图片
            String desc = "";//拼接后的描述文字
            String week = "";//星期
            String time = "";//本地时间
            String poiname = "";//地点名称
            // These defaults stay as the literal words "year", "month" and "day" if the list holds
            // no SpotPreviewPoi item.
            String year = "year";//年
            String month = "month";//月
            String day = "day";//日
            @Override
            public void preExcute() {

            }

            @Override
            public void postExcute() {
                // A file base URL under external storage lets local image paths in the markup load
                // as files.
                webView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), html, "text/html", "UTF-8", null);
            }

            @Override
            public void doInBackground() {
                // previewItems must be non-null, which holds when the "data" argument was
                // supplied.
                for (ISpotPreviewItem item : previewItems) {
                    if (item instanceof SpotPreviewImage) {
                        SpotPreviewImage image = (SpotPreviewImage) item;
                        String url = "";
                        // Image source priority: target path, then source path, then the remote
                        // URL; e.g. an item with no target path but a source path uses the source
                        // path.
                        if (!TextUtils.isEmpty(image.getTargetPath())) {
                            url = image.getTargetPath();
                        } else if (!TextUtils.isEmpty(image.getSurcePath())) {
                            url = image.getSurcePath();
                        } else {
                            url = image.getRemoteUrl();
                        }
                        // Images keep list order, each appended as its own list item; a caption
                        // switches to the template with a text line.
                        if (TextUtils.isEmpty(image.getImgDescription())) {
                            imgBuffer.append(imageTemplate.replace("breadimage", TextUtils.htmlEncode(url)));
                        } else {
                            imgBuffer.append(imageWithDescTemplate.replace("breadimage", TextUtils.htmlEncode(url))
                                    .replace("oblarel_image_des", TextUtils.htmlEncode(image.getImgDescription()).replaceAll("\n","<br>")));
                        }
                    } else if (item instanceof SpotPreviewDescription) {
                        // Only non-empty descriptions are taken, and a later one overwrites an
                        // earlier one.
                        SpotPreviewDescription spotPreviewDescription = (SpotPreviewDescription) item;
                        if (!TextUtils.isEmpty(spotPreviewDescription.getDescription())) {
                            desc = TextUtils.htmlEncode(spotPreviewDescription.getDescription()).replaceAll("\n","<br>");
                        }
                    } else if (item instanceof SpotPreviewPoi) {
                        SpotPreviewPoi previewPoi = ((SpotPreviewPoi) item);
                        // Every date part comes from the same spot time; if several POI items
                        // exist, the last one wins for time and date.
                        time = Utility.formatWithPattern(previewPoi.getSpotTime(), "HH:mm");
                        week = Utility.getWeekdayUpper(getActivity(), previewPoi.getSpotTime());
                        year = Utility.formatWithPattern(previewPoi.getSpotTime(), "yyyy");
                        // The two-digit month string is parsed as an int before lookup, e.g. "03"
                        // becomes 3.
                        month = Utility.getMonthAbbr(Integer.parseInt(Utility.formatWithPattern(previewPoi.getSpotTime(), "MM")));
                        day = Utility.formatWithPattern(previewPoi.getSpotTime(), "dd");
                        // When the location is hidden, only the alias may be shown; an empty alias
                        // or place name leaves poiname as it was.
                        if (previewPoi.isHidingLocation()) {
                            if (! TextUtils.isEmpty(previewPoi.getLocationAlias())) {
                                poiname = previewPoi.getLocationAlias();
                            }
                        } else {
                            if (!TextUtils.isEmpty(previewPoi.getPoiLocaiton())) {
                                poiname = previewPoi.getPoiLocaiton();
                            }
                        }
                    }
                }
                // The QR encodes shareUrl when present, else spotUrl; if both are empty
                // buildQrCodeHtml returns "" and the slot is emptied.
                String qrCodeShareUrl = TextUtils.isEmpty(shareUrl) ? spotUrl : shareUrl;
                String qr = buildQrCodeHtml(qrCodeShareUrl);
                // Each replace swaps every literal occurrence, and later calls also scan text
                // inserted by earlier ones, so user text containing a later placeholder word would
                // be changed too.
                html = readAssetFile("life_story.html").replace("<oblarel_story_image>", imgBuffer.toString())
                        .replace("oblarel_story_text", desc)
                        .replace("oblarel_trip_cover", !TextUtils.isEmpty(coverUrl) ? TextUtils.htmlEncode(coverUrl) :
                                "file:///android_asset/trip_default_cover.png")
                        .replace("oblarel_user_name", user == null ? "" : TextUtils.htmlEncode(user.name))
                        .replace("tripname", TextUtils.htmlEncode(TextUtils.isEmpty(tripName) ? getString(R.string.my_oblarel_story) : tripName))
                        .replace("oblarel_poi", TextUtils.htmlEncode(poiname))
                        .replace("<qrCode>", qr)
                        .replace("date_day", day)
                        .replace("date_month_years", month + "." + year)
                        .replace("<date_week_time>", week + " " + time);

            }
        };
        task.excute();
    }

    /**
     * Style 1 page from life_story_styledark.html; unlike style 0, the QR only uses shareUrl.
     */
    public void loadDarkStoryPage() {
        new SimpleAsyncTask() {
            StringBuffer imgBuffer = new StringBuffer();//拼接后的图片
            String desc = "";//拼接后的描述文字
            String week = "";//星期
            String time = "";//本地时间
            String poiname = "";//地点名称
            String year = "year";//年
            String month = "month";//月
            String day = "day";//日
            @Override
            public void preExcute() {

            }

            @Override
            public void postExcute() {
                webView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), html, "text/html", "UTF-8", null);
            }

            @Override
            public void doInBackground() {
                for (ISpotPreviewItem item : previewItems) {
                    if (item instanceof SpotPreviewImage) {
                        SpotPreviewImage image = (SpotPreviewImage) item;
                        String url = "";
                        if (!TextUtils.isEmpty(image.getTargetPath())) {
                            url = image.getTargetPath();
                        } else if (!TextUtils.isEmpty(image.getSurcePath())) {
                            url = image.getSurcePath();
                        } else {
                            url = image.getRemoteUrl();
                        }
                        if (TextUtils.isEmpty(image.getImgDescription())) {
                            imgBuffer.append(imageTemplate.replace("breadimage", TextUtils.htmlEncode(url)));
                        } else {
                            imgBuffer.append(imageWithDescTemplate.replace("breadimage", TextUtils.htmlEncode(url))
                                    .replace("oblarel_image_des", TextUtils.htmlEncode(image.getImgDescription()).replaceAll("\n","<br>")));
                        }
                    } else if (item instanceof SpotPreviewDescription) {
                        SpotPreviewDescription spotPreviewDescription = (SpotPreviewDescription) item;
                        if (!TextUtils.isEmpty(spotPreviewDescription.getDescription())) {
                            desc = TextUtils.htmlEncode(spotPreviewDescription.getDescription()).replaceAll("\n","<br>");
                        }
                    } else if (item instanceof SpotPreviewPoi) {
                        SpotPreviewPoi previewPoi = ((SpotPreviewPoi) item);
                        time = Utility.formatWithPattern(previewPoi.getSpotTime(), "HH:mm");
                        week = Utility.getWeekdayUpper(getActivity(), previewPoi.getSpotTime());
                        year = Utility.formatWithPattern(previewPoi.getSpotTime(), "yyyy");
                        month = Utility.getMonthAbbr(Integer.parseInt(Utility.formatWithPattern(previewPoi.getSpotTime(), "MM")));
                        day = Utility.formatWithPattern(previewPoi.getSpotTime(), "dd");
                        if (previewPoi.isHidingLocation()) {
                            if (! TextUtils.isEmpty(previewPoi.getLocationAlias())) {
                                poiname = previewPoi.getLocationAlias();
                            }
                        } else {
                            if (!TextUtils.isEmpty(previewPoi.getPoiLocaiton())) {
                                poiname = previewPoi.getPoiLocaiton();
                            }
                        }
                    }
                }
                String qr = buildQrCodeHtml(shareUrl);
                // Date reads month + "." + day + " " + year here; week and time are joined by one
                // space.
                String html1 = readAssetFile("life_story_styledark.html").replace("date_month_day_years", month + "." + day + " " + year)
                        .replace("date_week_time", week + " " + time)
                        .replace("oblarel_story_text", desc)
                        .replace("oblarel_poi", TextUtils.htmlEncode(poiname))
                        .replace("<oblarel_story_image>", imgBuffer.toString())
                        .replace("<qrCode>", TextUtils.isEmpty(shareUrl) ? "" : qr)
                        .replace("tripname", TextUtils.htmlEncode(TextUtils.isEmpty(tripName) ? getString(R.string.my_oblarel_story) : tripName))
                        .replace("oblarel_user_name", user == null ? "" : TextUtils.htmlEncode(user.name));
                html = html1;

            }
        }.excute();
    }

    /**
     * Style 2 page from life_story_stylered.html; it uses the localized weekday and self-closing
     * placeholder tags.
     */
    private void loadRedStoryPage() {
        new SimpleAsyncTask() {
            StringBuffer imgBuffer = new StringBuffer();//拼接图片
            String desc = "";//拼接后的描述文字
            String week = "";//星期
            String time = "";//本地时间
            String poiname = "";//地点名称
            String year = "year";//年
            String month = "month";//月
            String day = "day";//日
            @Override
            public void preExcute() {

            }

            @Override
            public void postExcute() {
                webView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), html, "text/html", "UTF-8", null);

            }

            @Override
            public void doInBackground() {
                for (ISpotPreviewItem item : previewItems) {
                    if (item instanceof SpotPreviewImage) {
                        SpotPreviewImage image = (SpotPreviewImage) item;
                        String url = "";
                        if (!TextUtils.isEmpty(image.getTargetPath())) {
                            url = image.getTargetPath();
                        } else if (!TextUtils.isEmpty(image.getSurcePath())) {
                            url = image.getSurcePath();
                        } else {
                            url = image.getRemoteUrl();
                        }
                        if (TextUtils.isEmpty(image.getImgDescription())) {
                            imgBuffer.append(imageTemplate.replace("breadimage", TextUtils.htmlEncode(url)));
                        } else {
                            imgBuffer.append(imageWithDescTemplate.replace("breadimage", TextUtils.htmlEncode(url))
                                    .replace("oblarel_image_des", TextUtils.htmlEncode(image.getImgDescription()).replaceAll("\n","<br>")));
                        }

                    } else if (item instanceof SpotPreviewDescription) {
                        SpotPreviewDescription spotPreviewDescription = (SpotPreviewDescription) item;
                        if (!TextUtils.isEmpty(spotPreviewDescription.getDescription())) {
                            desc = TextUtils.htmlEncode(spotPreviewDescription.getDescription()).replaceAll("\n","<br>");
                        }
                    } else if (item instanceof SpotPreviewPoi) {
                        SpotPreviewPoi previewPoi = ((SpotPreviewPoi) item);
                        time = Utility.formatWithPattern(previewPoi.getSpotTime(), "HH:mm");
                        week = Utility.getLocalizedWeekday(getActivity(), previewPoi.getSpotTime());
                        year = Utility.formatWithPattern(previewPoi.getSpotTime(), "yyyy");
                        month = Utility.getMonthAbbr(Integer.parseInt(Utility.formatWithPattern(previewPoi.getSpotTime(), "MM")));
                        day = Utility.formatWithPattern(previewPoi.getSpotTime(), "dd");
                        if (previewPoi.isHidingLocation()) {
                            if (! TextUtils.isEmpty(previewPoi.getLocationAlias())) {
                                poiname = previewPoi.getLocationAlias();
                            }

                        } else {
                            if (!TextUtils.isEmpty(previewPoi.getPoiLocaiton())) {
                                poiname = previewPoi.getPoiLocaiton();
                            }

                        }
                    }
                }
                String qr = buildQrCodeHtml(shareUrl);
                // Date is month and day joined without a separator, then a comma, the year, a
                // space and the weekday.
                String html1 = readAssetFile("life_story_stylered.html").replace("date_month_day_years_week", month + day + "," + year + " " + week)
                        .replace("oblarel_story_text", desc)
                        .replace("oblarel_poi", (TextUtils.isEmpty(poiname) ? "" : "故事发生在  " + TextUtils.htmlEncode(poiname)))
                        .replace("<oblarel_story_image/>", imgBuffer.toString())
                        .replace("<qrCode/>", TextUtils.isEmpty(shareUrl) ? "" : qr)
                        .replace("tripname", TextUtils.htmlEncode(TextUtils.isEmpty(tripName) ? getString(R.string.my_oblarel_story) : tripName))
                        .replace("oblarel_user_name", user == null ? "" : TextUtils.htmlEncode(user.name));
                html = html1;
            }
        }.excute();
    }

    /**
     * Style 3 spot card from spot_card.html: one image, description, month and day, place and a
     * bare QR image for spotUrl.
     */
    private void loadSpotCardPage() {
        new SimpleAsyncTask() {
            String imageUrl = "";
            String desc = "";//拼接后的描述文字
            String poi = "";//地点名称
            String month = "month";//月
            String day = "day";//日

            @Override
            public void preExcute() {

            }

            @Override
            public void postExcute() {
                webView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), html, "text/html", "UTF-8", null);
            }

            @Override
            public void doInBackground() {
                for (ISpotPreviewItem item : previewItems) {
                    if (item instanceof SpotPreviewImage) {
                        SpotPreviewImage image = (SpotPreviewImage) item;
                        // Only the first image that yields a non-empty path is kept; an image that
                        // resolves to an empty remote URL lets a later image fill the slot.
                        if (TextUtils.isEmpty(imageUrl)) {
                            if (!TextUtils.isEmpty(image.getTargetPath())) {
                                imageUrl = image.getTargetPath();
                            } else if (!TextUtils.isEmpty(image.getSurcePath())) {
                                imageUrl = image.getSurcePath();
                            } else {
                                imageUrl = image.getRemoteUrl();
                            }
                        }
                    } else if (item instanceof SpotPreviewDescription) {
                        SpotPreviewDescription spotPreviewDescription = (SpotPreviewDescription) item;
                        if (!TextUtils.isEmpty(spotPreviewDescription.getDescription())) {
                            desc = TextUtils.htmlEncode(spotPreviewDescription.getDescription()).replaceAll("\n","<br>");
                        }
                    } else if (item instanceof SpotPreviewPoi) {
                        SpotPreviewPoi previewPoi = ((SpotPreviewPoi) item);
                        // Upper-case month abbreviation for the parsed month number; no year or
                        // time is used on this card.
                        month = Utility.getMonthAbbrUpper(Integer.parseInt(Utility.formatWithPattern(previewPoi.getSpotTime(), "MM")));
                        day = Utility.formatWithPattern(previewPoi.getSpotTime(), "dd");
                        if (previewPoi.isHidingLocation()) {
                            if (!TextUtils.isEmpty(previewPoi.getLocationAlias())) {
                                poi = previewPoi.getLocationAlias();
                            }
                        } else {
                            if (!TextUtils.isEmpty(previewPoi.getPoiLocaiton())) {
                                poi = previewPoi.getPoiLocaiton();
                            }
                        }
                    }
                }

                // The whole location block is dropped when no place name exists, rather than
                // leaving an empty label.
                String poiHtml = TextUtils.isEmpty(poi) ? "" :
                        poiTemplate.replace("oblarel_poi_name", TextUtils.htmlEncode(poi));
                String qr = buildQrCodeHtml(spotUrl);
                // The date reads month + "," + day; the image placeholder is replaced last and
                // gets the HTML-encoded path, or "" with no image.
                html = readAssetFile("spot_card.html")
                        .replace("date_month_day", month + "," + day)
                        .replace("<oblarel_poi/>", poiHtml)
                        .replace("oblarel_user_name", user == null ? "" : TextUtils.htmlEncode(user.name))
                        .replace("<qrCode/>", qr)
                        .replace("spot_des_txt", TextUtils.isEmpty(desc) ? "" : desc)
                        .replace("oblarel_image", TextUtils.isEmpty(imageUrl) ? "" : TextUtils.htmlEncode(imageUrl));
            }
        }.excute();
    }
    
    /**
     * Renders the URL as an 800-pixel QR bitmap, encodes it as PNG then base64, and puts it into
     * the card markup for the current style; an empty URL or a style outside 0 to 3 yields "".
     */
    private String buildQrCodeHtml(String qrCodeShareUrl) {
        if (!TextUtils.isEmpty(qrCodeShareUrl)) {
            Bitmap qrcode;
            // Style 2 uses the white and red pair of colours, every other style the tracksNotes
            // and white pair.
            if (style == 2 ) {
                qrcode = QRCodeHelper.createQRCode(qrCodeShareUrl, 800, getResources().getColor(R.color.white), getResources().getColor(R.color.color_qr_red));
            } else {
                qrcode = QRCodeHelper.createQRCode(qrCodeShareUrl, 800, getResources().getColor(R.color.tracksNotes),getResources().getColor(R.color.white ));
            }
            //生成图片
            byte[] image = ImageUtility.bitmapToPngBytes(qrcode, true);
            String qrBase64 = EncodeUtils.encodeBase64(image);
            final int LIFE_STYLE_1 = 0;
            final int LIFE_STYLE_2 = 1;
            final int LIFE_STYLE_3 = 2;
            final int LIFE_STYLE_SPOT = 3;

            if (style == LIFE_STYLE_1) {
                // title is HTML-encoded here; it comes from the arguments or the fallback set in
                // onCreateView.
                return qrCardTemplate.replace("lifeqrcode", qrBase64).replace("qrtitle", TextUtils.htmlEncode(title));
            } else if (style == LIFE_STYLE_2) {
                return qrCardAltTemplate.replace("lifeqrcode", qrBase64).replace("qrtitle", TextUtils.htmlEncode(title));
            } else if (style == LIFE_STYLE_3) {
                return qrCardExperienceTemplate.replace("lifeqrcode", qrBase64).replace("qrtitle", TextUtils.htmlEncode(title));
            } else if (style == LIFE_STYLE_SPOT) {
                return qrOnlyTemplate.replace("lifeqrcode", qrBase64);
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     *  读取asset目录下文件
     */
    public String readAssetFile(String name) {
        String fileContent = "";
        BufferedReader bufReader = null;

        try {
            InputStreamReader inputReader = new InputStreamReader(getResources()
                    .getAssets().open(name));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                fileContent += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent;
    }

    /**
     *  webView截屏
     */
    public void webViewScreenshots(final int shareId){
        new SimpleAsyncTask() {
            Bitmap bitmap;
            @Override
            public void preExcute() {
                //所需的参数
                screenWidth = ViewUnit.getScreenWidth(getActivity());
                // getContentHeight is in CSS pixels, so it is scaled by screen density; e.g.
                // density 3.0 and content height 2000 give a 6000-pixel-tall capture.
                contentHeight = (ViewUnit.getDensity(getActivity())) * webView.getContentHeight();
                if (screenWidth > 0 && contentHeight > 0) {
                    // A fresh name is taken only when the size is usable; otherwise the earlier
                    // name stays.
                    savedPicName = generateImageFileName();
                }
                // Loading UI and locked controls are undone in postExcute regardless of the
                // outcome.
                control.showLoading();
                control.lockControls();
            }

            @Override
            public void postExcute() {
                control.hideLoading();
                control.unlockControls();
                // With a zero width or height nothing further happens: no toast, no share and no
                // fallback.
                if (screenWidth > 0 && contentHeight > 0) {
                    // Success is judged solely by the file existing; on success the image is
                    // shared and the media scanner is told about it, otherwise an error toast is
                    // followed by the fallback callback for this id.
                    if (new File(savePath, savedPicName).exists()){
                        shareImage(shareId);//分享图片
                        scanMediaFile(getActivity(), savePath + savedPicName);//通知更新
                    } else {
                        ToastUtils.showToast(getActivity(), R.string.long_picture_erroe);
                        notifyShareCallback(shareId);
                    }
                }
            }


            @Override
            public void doInBackground() {
                bitmap = null;
                try {
                    if (screenWidth > 0 && contentHeight >0) {
                        // RGB_565 uses 2 bytes per pixel instead of 4, e.g. 1080 x 6000 is
                        // 12,960,000 bytes instead of 25,920,000; an OutOfMemoryError leaves
                        // bitmap null, so no file is written and postExcute takes the error path.
                        bitmap = ViewUnit.captureView(webView, screenWidth, contentHeight, false, Bitmap.Config.RGB_565);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    imageSize = 0;
                }

                if (bitmap!=null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();//字节数组输出流
                    // JPEG at quality 80 goes into memory first, so the byte count is known before
                    // anything touches the disk.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);//将bitmap压缩转化为字节数据输出流
                    File saveDir = new File(savePath);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    FileOutputStream fos = null;
                    File file = new File(savePath, savedPicName);
                    try {
                        fos = new FileOutputStream(file);
                        try {
                            // The compressed size is recorded for the size check in shareImage.
                            imageSize = baos.size();
                            if(baos.toByteArray().length<=0)
                            {
                                // The FileOutputStream has already created the file, so an empty
                                // result must be deleted or postExcute would share an empty image.
                                file.delete();
                            }
                            else
                            {
                                fos.write(baos.toByteArray());
                            }

                        } catch (IOException e) {
                            imageSize = 0;
                            file.delete();
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        imageSize = 0;
                    } finally {
                        // The stream is flushed and closed, and the bitmap recycled, only after
                        // the write; the bitmap must not be used after this.
                        if (fos != null) {
                            try {
                                fos.flush();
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
        }.excute();
    }

    /**
     * 页面上的菜单点击事件
     *
     * @param v
     */
    public void onMenuClick(View v) {
        long start = System.currentTimeMillis() - lastPageFinishTime;
        Log.d("time", "start time = " + start);
        if (start < 2000) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_share_weixin:
                Platform platform = SharePlatform.WEIXIN_FRIEND.createPlatform();
                // Returns silently when the app for this platform is not installed.
                if (!platform.isInstalled(getContext())) {
                    return;
                }
                // Reuses the capture only when a name exists and the file is still on disk;
                // otherwise a new capture runs, which shares when it completes.
                if (TextUtils.isEmpty(savedPicName) || !(new File(savePath, savedPicName).exists())) {
                    savedPicName = generateImageFileName();
                    webViewScreenshots(v.getId());
                } else {
                    shareImage(v.getId());
                }
                break;
            case R.id.tv_share_friend:
                platform = SharePlatform.WEIXIN_FRIEND.createPlatform();
                if (!platform.isInstalled(getContext())) {
                    return;
                }
                if (TextUtils.isEmpty(savedPicName) || !(new File(savePath, savedPicName).exists())) {
                    webViewScreenshots(v.getId());
                } else {
                    shareImage(v.getId());
                }
                break;

            case R.id.tv_share_weibo:

                platform = SharePlatform.SINA_WEIBO.createPlatform();
                // Only an installed but unsupported client shows the toast and stops; a missing
                // client continues to capture and share.
                if (platform != null
                        && platform.isInstalled(getContext()) && !platform.isSupported()) {
                    ToastUtils.showToast(getActivity(), R.string.not_install_xinlang);
                    return;
                }
                if (TextUtils.isEmpty(savedPicName) || !(new File(savePath, savedPicName).exists())) {
                    savedPicName = generateImageFileName();
                    webViewScreenshots(v.getId());
                } else {
                    shareImage(v.getId());
                }
                break;
            // Saving uses the same capture path; shareImage then only reports where the file is.
            case R.id.tv_save_sdcard:
                if (TextUtils.isEmpty(savedPicName) || !(new File(savePath, savedPicName).exists())) {
                    savedPicName = generateImageFileName();
                    webViewScreenshots(v.getId());
                } else {
                    shareImage(v.getId());
                }
                break;
        }
    }


    /**
     * Shares the saved file to the platform chosen by the clicked id and logs a TCAgent event; an
     * unknown id does nothing.
     */
    private void shareImage(int id)
    {
        switch (id) {
            case R.id.tv_share_weixin:
                SocialShare shareObj = new SocialShare.Builder()
                        .setImageUrl(savePath + savedPicName)
                        .setDefaultPlatform(SharePlatform.WEIXIN_FRIEND)
                        .setShareListener(shareListener)
                        .build();
                shareObj.share(getContext());
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_longpicshare), getString(R.string.tc_label_sharetofriends));
                break;
            case R.id.tv_share_friend:
                shareObj = new SocialShare.Builder()
                        .setImageUrl(savePath + savedPicName)
                        .setDefaultPlatform(SharePlatform.WEIXIN_TIMELINE)
                        .setShareListener(shareListener)
                        .build();
                shareObj.share(getContext());
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_longpicshare), getString(R.string.tc_label_sharetomoments));
                break;
            case R.id.tv_share_weibo:
                // 8388608 is 8 x 1024 x 1024 bytes; a larger last capture opens the dialog instead
                // of sharing.
                if (imageSize > 8388608L) {
                    showImageTooBigDialog(id);
                    return;
                }
                shareObj = new SocialShare.Builder()
                        .setImageUrl(savePath + savedPicName)
                        .setDefaultPlatform(SharePlatform.SINA_WEIBO)
                        .setShareListener(shareListener)
                        .build();
                shareObj.share(getContext());
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_longpicshare), getString(R.string.tc_label_sharetoweibo));
                break;
            case R.id.tv_save_sdcard:
                // The file is already on disk, so this case only shows its path and logs the
                // event.
                ToastUtils.showToast(getActivity(), "已保存至" + savePath + savedPicName);
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_savelongpic));
                break;
            default:
                break;
        }
    }

    /**
     * Shared by all three platform shares; the success toast uses the application instance, so it
     * does not depend on the fragment still being attached.
     */
    private OnShareListener shareListener = new OnShareListener() {
        @Override
        public void onShareToPlatform(SharePlatform platform) {
            Utility.showToast(CrashApplication.getInstance(), R.string.toast_share_success);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * 图片过大时提示是否改成网页分享
     * @param id
     */
    private void showImageTooBigDialog(final int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.share_picture_too_big));
        builder = builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
            }
        });
        builder = builder.setPositiveButton("用网页分享", new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                notifyShareCallback(id);
            }
        });
        AlertDialog dialog = builder.create();
        Utility.showDialogWithOblaRelStyle(dialog);

    }

    /**
     * Maps each share id to one callback method; any other id, such as tv_save_sdcard, does
     * nothing.
     */
    private void notifyShareCallback(int id) {
        switch (id) {
            case R.id.tv_share_weixin:
                uploadPreviewCallback.onPreviewHide();
                break;
            case R.id.tv_share_friend:
                uploadPreviewCallback.onPreviewShow();
                break;
            case R.id.tv_share_weibo:
                uploadPreviewCallback.onPreviewReset();
                break;
        }
    }

    /**
     * 相册 通知 系统扫描更新
     * @param context
     * @param file
     */
    public static void scanMediaFile(Context context, String file) {
        Uri data = Uri.fromFile(new File(file));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }


    /**
     * Current milliseconds plus "image.jpg", e.g. 1500000000000image.jpg; two calls within one
     * millisecond give the same name.
     */
    private String generateImageFileName() {
        return System.currentTimeMillis() + "image.jpg";
    }

    /**
     * A single tap sends a local "menucontrol" broadcast so a receiver elsewhere can toggle the
     * menu; the super call's result is returned.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Intent showCtrl = new Intent();
            showCtrl.setAction("menucontrol");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(showCtrl);
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Deletes the directory returned by PathUtility on a new thread, so the file work stays off
     * the main thread; savePath and the saved pictures are left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        new Thread() {
            @Override
            public void run() {
                FileUtil.deleteFile(PathUtility.getTrackPhotoDirThree());
            }
        }.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the captured name across recreation; onCreateView reads it back under the same
        // key.
        outState.putString(picNameKey, savedPicName);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the three overrides below only forward lifecycle and visibility changes to
        // VdsAgent after the framework call.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }
}
