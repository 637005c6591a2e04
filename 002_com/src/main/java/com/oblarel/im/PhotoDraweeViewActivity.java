/*
 * Shows one remote image full screen: start packs the URL and pixel size into the intent, onCreate
 * reads them back, and loadImage asks Fresco for a copy scaled to fit within 70% of the screen.
 * Once the final image is set, the loader is hidden and a long press opens the dialog built by
 * initSaveDialog, whose save button calls savePhoto. savePhoto fetches the image by its URL,
 * writes it as a JPEG into the picture directory and asks the media scanner to index it. The
 * saving flag stops a second save from starting while one is in progress.
 */
package com.oblarel.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.photodraweeview.OnPhotoTapListener;
import com.oblarel.view.customview.photodraweeview.PhotoDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoDraweeViewActivity extends BaseActivity {

    /**
     * These extra keys are shared by start and onCreate, so a change on one side must be made on
     * the other.
     */
    private final static String INTENT_PARAM_IMAGE_URL = "INTENT_PARAM_IMAGE_URL";
    private final static String INTENT_PARAM_IMAGE_WIDTH = "INTENT_PARAM_IMAGE_WIDTH";
    private final static String INTENT_PARAM_IMAGE_HEIGHT = "INTENT_PARAM_IMAGE_HEIGHT";
    private String imageUrl;
    /**
     * Both stay -1 when the extras are missing, and loadImage then requests nothing.
     */
    private int imageWidth, imageHeight;
    @Bind(R.id.photo_drawee_view)
    protected PhotoDraweeView photoDraweeView;
    @Bind(R.id.loadAnimationView)
    LoadAnimationView loadAnimationView;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    private AlertDialog saveDialog;
    /**
     * Set at the start of savePhoto and cleared in both fetch callbacks; a press while it is true
     * only shows a toast.
     */
    private boolean saving = false;
    /**
     * screenRatio is width over height and is compared with the image's ratio to decide which
     * screen side bounds the thumbnail.
     */
    private float screenWidth, screenHeight, screenRatio;

    /**
     * width and height are the image's original pixel size; if either is zero or negative, no
     * image is loaded.
     */
    public static void start(Context context, String url, int width, int height) {
        Intent intent = new Intent(context, PhotoDraweeViewActivity.class);
        intent.putExtra(INTENT_PARAM_IMAGE_URL, url);
        intent.putExtra(INTENT_PARAM_IMAGE_WIDTH, width);
        intent.putExtra(INTENT_PARAM_IMAGE_HEIGHT, height);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_photoview);

        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        // For example, a 1080 by 1920 screen gives 0.5625.
        screenRatio = screenWidth * 1.0f / screenHeight;

        Intent intent = getIntent();
        if (intent != null) {
            imageUrl = intent.getStringExtra(INTENT_PARAM_IMAGE_URL);
            imageWidth = intent.getIntExtra(INTENT_PARAM_IMAGE_WIDTH, -1);
            imageHeight = intent.getIntExtra(INTENT_PARAM_IMAGE_HEIGHT, -1);
        }
        // The loader is hidden only in onFinalImageSet, so it stays visible when the size is
        // unknown or the load never completes.
        loadAnimationView.setVisibility(View.VISIBLE);
        loadImage();
        // A single tap anywhere on the photo closes the screen.
        photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        // The dialog is built once here and reused by every long press.
        initSaveDialog();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is passed to the GrowingIO agent before the screen closes.
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        Utility.hideStatusUnderSDK21(this);
    }

    /**
     * Picks a target size that keeps the image's aspect ratio and fills at most 70% of the
     * bounding screen side, then requests a progressive, resized image. The image is never scaled
     * above its own size.
     */
    private void loadImage() {
        int w = 0,h = 0;
        if (imageWidth > 0 && imageHeight > 0) {
            float ratio = imageWidth * 1.0f / imageHeight;
            // Wider than the screen, so width bounds it: on a 1080 by 1920 screen a 2000 by 1000
            // image (ratio 2.0) gives w = min(756, 2000) = 756 and h = 378. A 1000 by 4000 image
            // (ratio 0.25) takes the else branch: h = min(1344, 4000) = 1344 and w = 336.
            if (ratio > screenRatio) {
                w = (int) Math.min(screenWidth * 0.7f, imageWidth);
                h = (int) (w / ratio);
            } else {
                h = (int) Math.min(screenHeight * 0.7f, imageHeight);
                w = (int) (h * ratio);
            }
            //只需要显示一个缩略图
            final ImageRequest request = FrescoManager.load(imageUrl)
                    .resize(w, h).progressive(true)
                    .build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setImageRequest(request);
            // Passing the current controller lets Fresco reuse it instead of building a new one.
            controllerBuilder.setOldController(photoDraweeView.getController());
            controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // Without image info, the loader stays up and no long-press save is attached.
                    if (imageInfo == null) {
                        return;
                    }
                    // The view is told the decoded image's size so its zoom bounds match what was
                    // actually loaded.
                    photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    loadAnimationView.setVisibility(View.GONE);
                    // The long-press save is attached only after an image is displayed, so nothing
                    // can be saved before that.
                    photoDraweeView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!saveDialog.isShowing()){
                                Utility.showDialogWithOblaRelStyle(saveDialog);
                            }
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                }
            });

            photoDraweeView.setController(controllerBuilder.build());

        }
    }

    private void initSaveDialog() {
        // The message embeds the picture directory's absolute path, read once when the dialog is
        // created.
        saveDialog = new AlertDialog.Builder(this
                , R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt).setMessage(getString(R.string.tv_confirm_save, PathUtility.getPictureDir().getAbsolutePath()))
                .create();
        // Cancel only dismisses the dialog.
        saveDialog.setButton(AlertDialog.BUTTON_NEGATIVE
                , getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (saveDialog.isShowing()) {
                            saveDialog.dismiss();
                        }
                    }
                });
        saveDialog.setButton(AlertDialog.BUTTON_POSITIVE
                , getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (saveDialog.isShowing()) {
                            saveDialog.dismiss();
                        }
                        // The save uses imageUrl, so the image is fetched again by its URL rather
                        // than reusing the resized request.
                        savePhoto(imageUrl);
                    }
                });
    }

    /**
     * Fetches the bitmap for url through FrescoManager and writes it to the picture directory. The
     * result is reported by a toast on the UI thread whichever thread the callback runs on.
     */
    public void savePhoto(final String url) {
        if (saving) {
            Utility.showToastByLength(PhotoDraweeViewActivity.this, getString(R.string.tv_issaving), Toast.LENGTH_LONG);
            return;
        }
        saving = true;
        FrescoManager.load(url).fetchBitmap(this, new ImageResponseListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The bitmap written below is the one returned by BitmapUtil.copyBitmap, and it is
                // recycled after writing.
                final Bitmap images = BitmapUtil.copyBitmap(bitmap);
                File pictureFolder = PathUtility.getPictureDir();
                // The file name comes from Utility.urlToFileName plus ".jpg", so saving the same
                // URL again targets the same file.
                final File newFile = new File(pictureFolder.getPath() + File.separator
                        + Utility.urlToFileName(url) + ".jpg");
                // An existing file is deleted first, so repeated saves replace it.
                if (newFile.exists()) {
                    newFile.delete();
                    Logger.e("file is exists");
                }
                try {
                    if (newFile.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(newFile);
                        if (images != null && !images.isRecycled()) {
                            // JPEG at quality 80; when the bitmap is null or recycled, nothing is
                            // compressed into the stream.
                            images.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        }
                        fos.flush();
                        fos.close();
                        if (images != null && !images.isRecycled()) {
                            images.recycle();
                        }
                    }
                    final String path = newFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(path)) {
                        scanMedia(path);
                        // Toasts go through runOnUiThread because they must be shown on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showToastByLength(PhotoDraweeViewActivity.this
                                        , PhotoDraweeViewActivity.this.getString(R.string.tv_save_photo_path, path), Toast.LENGTH_LONG);
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.showToastByLength(PhotoDraweeViewActivity.this
                                    , PhotoDraweeViewActivity.this.getString(R.string.tv_save_failed), Toast.LENGTH_LONG);
                        }
                    });
                }
                // Cleared after both a completed write and a caught exception, so a later save can
                // start.
                saving = false;
            }

            @Override
            public void onFailure() {
                // A failed fetch also clears the flag and shows the save_spot_no_net message.
                saving = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showToastByLength(PhotoDraweeViewActivity.this
                                , PhotoDraweeViewActivity.this.getString(R.string.save_spot_no_net), Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }


    /**
     * MediaScannerConnection.scanFile adds the file to the media store so gallery apps can list
     * it; no MIME type or completion callback is passed.
     */
    private void scanMedia(String path) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path},
                null, null);
    }
}
