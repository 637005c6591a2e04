/*
 * Pages through local images full screen, each page a zoomable PhotoDraweeView that Fresco loads
 * from a file URI. getView limits the decode size to the image's shape and to at most 70% of the
 * screen. When the final image is set, the listener passes its real size to the view. Each page
 * view takes its position as its id, which lets the pager fragment find the current page with
 * findViewById.
 */
package com.oblarel.life;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.gallery.Image;
import com.oblarel.http.ImageManager;
import com.oblarel.http.LocalImageRequestBuilder;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.view.adapter.BasePagerAdapter;
import com.oblarel.view.customview.photodraweeview.PhotoDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class LifeImagePagerAdapter extends BasePagerAdapter {

    float screenWidth;
    float screenHeight;
    /**
     * Screen width over height. It decides whether an image is limited by width or by height.
     */
    float aspectRatio;

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    public LifeImagePagerAdapter(Context context) {
        super(context);
        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
        aspectRatio = screenWidth * 1.0f / screenHeight;
    }

    public Image getImage(int position) {
        return (Image) super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled page view is reused, and its controller is replaced below.
        final PhotoDraweeView photoView = (PhotoDraweeView) (convertView == null ? new PhotoDraweeView(context) : convertView);
        Image image = getImage(position);

        // Without a known image size the decode is bounded by 70% of the screen on both sides.
        int targetWidth = (int) (0.7f * screenWidth);
        int targetHeight = (int) (0.7f * screenHeight);
        if (image.getWidth() > 0 && image.getHeight() > 0) {
            float imageRatio = image.getWidth() * 1.0f / image.getHeight();

            // An image wider than the screen is limited by width. On a 1080x1920 screen (ratio
            // 0.5625), a 4000x3000 image (ratio 1.33) gets width min(4000, 756) = 756 and height
            // 756 / 1.33 = 567. A taller image is capped by height in the same way, and a small
            // image keeps its own size.
            if (imageRatio > aspectRatio) {
                targetWidth = (int) Math.min(image.getWidth(), 0.7f * screenWidth);
                targetHeight = (int) (targetWidth / imageRatio);
            } else {
                targetHeight = (int) Math.min(image.getHeight(), 0.7f * screenHeight);
                targetWidth = (int) (targetHeight * imageRatio);
            }
        }
        ImageRequest request = LocalImageRequestBuilder.of(ImageManager.toFileUri(image.getPath())).setResizeOptions(new ResizeOptions(targetWidth, targetHeight)).setThumbnailPreviewsEnabled(true).build();

        PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        draweeControllerBuilder.setImageRequest(request);
        // Passing the old controller lets Fresco reuse it for a recycled view instead of building
        // a new one.
        draweeControllerBuilder.setOldController(photoView.getController());
        draweeControllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // A null info leaves the view with its previous size.
                if (imageInfo == null) {
                    return;
                }
                photoView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        photoView.setController(draweeControllerBuilder.build());
        // The fragment relies on this id to find the page shown at a given position.
        photoView.setId(position);
        return photoView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // so a cleared and refilled adapter shows the new images.
        return POSITION_NONE;
    }
}
