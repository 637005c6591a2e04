/*
 * Every static entry point turns its input into a Uri or null and wraps it in a FrescoCreator.
 * Every option setter only stores a field, and the many aliases reach the same few methods, so any
 * name gives the same result. into() writes the view options onto the Drawee hierarchy and sets a
 * new controller built from build(). fetchBitmap() sends the same request through the pipeline
 * without a view. build() is also where a memory-cache skip takes effect, so each terminal call
 * can evict the image.
 */
package com.oblarel.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * The app's image loader on Fresco: a static start (by url, file path, resource id or Uri) gives
 * a FrescoCreator, whose chained options end in into(view), which shows the image in a Drawee
 * view, fetchBitmap(...), which hands the decoded bitmap to a listener (valid only during the
 * call), or build(), which gives the ImageRequest.
 */
public class FrescoManager {

    /**
     * Fresco's own default decode options; build() sets decode options on a request only when
     * options() was given some.
     */
    public static final ImageDecodeOptions DEFAULT_OPTIONS = ImageDecodeOptions.defaults();

    /** Shows an image in grey, as the product lists show a sold-out product. */
    public static final Postprocessor grayProcessor = new BasePostprocessor() {
        @Override
        public String getName() {
            return "grayProcessor";
        }

        @Override
        public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
            // setSaturation(0) makes the matrix give each pixel its luminance in all three colour
            // channels and keeps alpha, so drawing the source through this filter onto the
            // destination gives a grey copy.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(destBitmap).drawBitmap(sourceBitmap, 0, 0, paint);
        }
    };
    /**
     * Both names refer to the same grey processor instance and give the same output.
     */
    public static final Postprocessor soldOutProcessor = grayProcessor;
    public static final Postprocessor soldOutEffect = grayProcessor;

    /** A url, a local path (starting with '/') or a Uri text; empty shows only the placeholder. */
    public static FrescoCreator load(String url) {
        // Goes through toUri, so "/sdcard/a.jpg" becomes a file Uri and an http url is parsed as
        // is; null or empty gives a creator with no Uri.
        return new FrescoCreator(toUri(url));
    }

    public static FrescoCreator load(Uri uri) {
        return new FrescoCreator(uri);
    }

    /**
     * loadUrl, fromUrl, forUrl, loadImage, fromPath, fromLocalUrl and imageRequest are all
     * load(url) by other names, so a path passed to any of them is still recognised by its leading
     * '/'.
     */
    public static FrescoCreator loadUrl(String url) { return load(url); }

    public static FrescoCreator fromUrl(String url) { return load(url); }

    public static FrescoCreator forUrl(String url) { return load(url); }

    public static FrescoCreator loadImage(String url) { return load(url); }

    public static FrescoCreator fromPath(String url) { return load(url); }

    public static FrescoCreator fromLocalUrl(String url) { return load(url); }

    public static FrescoCreator imageRequest(String url) { return load(url); }

    /** The same image again, for a second use of a url (e.g. the share picture of a screen). */
    public static FrescoCreator secondaryImageRequest(String url) { return load(url); }

    /**
     * Takes the Uri as is; a null Uri gives a creator whose build() returns null.
     */
    public static FrescoCreator fromUri(Uri uri) { return load(uri); }

    public static FrescoCreator fromFile(String path) {
        // Only emptiness is checked here: any non-empty path goes through ImageManager.toFileUri,
        // with or without a leading '/', unlike load(String).
        return new FrescoCreator(TextUtils.isEmpty(path) ? null : ImageManager.toFileUri(path));
    }

    public static FrescoCreator loadFile(String path) { return fromFile(path); }

    public static FrescoCreator fromLocal(String path) { return fromFile(path); }

    public static FrescoCreator fromResource(int resId) {
        // The resource id becomes the path of a Uri with scheme res, so a resource goes through
        // the same pipeline and caches as any other image.
        return new FrescoCreator(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
    }

    public static FrescoCreator loadResource(int resId) { return fromResource(resId); }

    /** Drops the decoded image of this Uri from the memory cache, so the next load reads it again. */
    public static void clearMemoryCache(Uri uri) {
        // A null Uri is ignored; build() calls this when skipMemoryCache is set.
        if (uri != null) {
            Fresco.getImagePipeline().evictFromMemoryCache(uri);
        }
    }

    /** Fetches the image into the disk cache ahead of its display. */
    public static void prefetch(String url) {
        // Same Uri rules as load, so an empty url fetches nothing; the null second argument is the
        // caller context.
        Uri uri = toUri(url);
        if (uri != null) {
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
        }
    }

    /**
     * There are three cases: null or empty gives null, which later makes build() return null; a
     * leading '/' marks a local file path; anything else, such as an http url or a content Uri
     * text, is parsed unchanged.
     */
    static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return ImageManager.toFileUri(url);
        }
        return Uri.parse(url);
    }

    /**
     * Nothing is fetched until into, fetchBitmap or build, and setters may come in any order since
     * only the final field values are read. A fresh creator has fade-in and the main disk cache
     * on, and every other option off or zero.
     */
    public static class FrescoCreator {
        private final Uri uri;
        /**
         * A width or height of 0 means decode at full size; both must be above 0 to resize.
         */
        private int width;
        private int height;
        private boolean autoResize;
        private int placeholderId;
        private int failureId;
        private boolean circle;
        private boolean progressive;
        private boolean autoRotate;
        private boolean skipMemoryCache;
        private boolean skipDiskCache;
        private boolean unifyStore = true;
        private boolean fadeIn = true;
        private boolean crop;
        private boolean autoPlay;
        private boolean localFile;
        /**
         * 0 leaves the view's aspect ratio as it is.
         */
        private float aspectRatio;
        private ImageDecodeOptions decodeOptions;
        private Postprocessor postprocessor;
        /**
         * Handed straight to the Drawee controller; only into() uses it.
         */
        private ControllerListener<? super ImageInfo> controllerListener;

        FrescoCreator(Uri uri) {
            this.uri = uri;
        }

        /**
         * For example, resize(300, 0) still decodes at full size, because build() needs both sizes
         * positive.
         */
        public FrescoCreator resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Without an explicit size, decode at the size the view is laid out with. */
        public FrescoCreator setAutoResize(boolean autoResize) {
            this.autoResize = autoResize;
            return this;
        }

        public FrescoCreator resizeEnabled(boolean enabled) { return setAutoResize(enabled); }

        public FrescoCreator placeholder(int resId) {
            this.placeholderId = resId;
            return this;
        }

        public FrescoCreator setPlaceholder(int resId) { return placeholder(resId); }

        public FrescoCreator failureImage(int resId) {
            this.failureId = resId;
            return this;
        }

        public FrescoCreator asCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public FrescoCreator setCircle(boolean circle) { return asCircle(circle); }

        public FrescoCreator roundAsCircle(boolean circle) { return asCircle(circle); }

        public FrescoCreator circle(boolean circle) { return asCircle(circle); }

        /**
         * When set, Fresco renders a progressive JPEG in passes as its data arrives.
         */
        public FrescoCreator progressive(boolean progressive) {
            this.progressive = progressive;
            return this;
        }

        public FrescoCreator setProgressive(boolean progressive) { return progressive(progressive); }

        /**
         * Lets Fresco turn the image by its EXIF orientation.
         */
        public FrescoCreator autoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        public FrescoCreator setAutoRotate(boolean autoRotate) { return autoRotate(autoRotate); }

        /**
         * Takes effect in build(), which evicts the Uri from the memory cache, so the image is
         * decoded again though a disk copy may still be reused.
         */
        public FrescoCreator skipMemoryCache(boolean skip) {
            this.skipMemoryCache = skip;
            return this;
        }

        /**
         * Makes build() call disableDiskCache on the builder, so the disk cache is neither read
         * nor written for this request.
         */
        public FrescoCreator skipDiskCache(boolean skip) {
            this.skipDiskCache = skip;
            return this;
        }

        /**
         * Sets both flags, so skipCache(false) also clears both.
         */
        public FrescoCreator skipCache(boolean skip) {
            return skipMemoryCache(skip).skipDiskCache(skip);
        }

        /** false keeps the image in the small-image disk cache instead of the main one. */
        public FrescoCreator useUnifyStore(boolean unifyStore) {
            this.unifyStore = unifyStore;
            return this;
        }

        /**
         * false sets the hierarchy's fade duration to 0 in into(); true leaves the view's own
         * duration.
         */
        public FrescoCreator setFadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
            return this;
        }

        /**
         * Scales as CENTER_CROP in into(): the image fills the view and the overflow is cut off.
         */
        public FrescoCreator crop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public FrescoCreator aspectRatio(float ratio) {
            this.aspectRatio = ratio;
            return this;
        }

        public FrescoCreator setAspectRatio(float ratio) { return aspectRatio(ratio); }

        /**
         * Lets the controller start an animated image as soon as it is shown.
         */
        public FrescoCreator autoPlayAnimation(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public FrescoCreator autoPlay(boolean autoPlay) { return autoPlayAnimation(autoPlay); }

        public FrescoCreator setAutoPlay(boolean autoPlay) { return autoPlayAnimation(autoPlay); }

        /** Read a local file through LocalImageRequestBuilder, which falls back to the Uri's path. */
        public FrescoCreator setLocalFile(boolean localFile) {
            this.localFile = localFile;
            return this;
        }

        public FrescoCreator options(ImageDecodeOptions options) {
            this.decodeOptions = options;
            return this;
        }

        /**
         * Runs on the decoded bitmap before it is shown or handed out, e.g. grayProcessor.
         */
        public FrescoCreator processor(Postprocessor postprocessor) {
            this.postprocessor = postprocessor;
            return this;
        }

        public FrescoCreator process(Postprocessor postprocessor) { return processor(postprocessor); }

        public FrescoCreator applyEffect(Postprocessor postprocessor) { return processor(postprocessor); }

        public FrescoCreator setControllerListener(ControllerListener<? super ImageInfo> listener) {
            this.controllerListener = listener;
            return this;
        }

        /** The request for this image, or null when there is no image to load. */
        public ImageRequest build() {
            // No Uri here comes from an empty url or path; into() then shows only the placeholder
            // and fetchBitmap reports failure.
            if (uri == null) {
                return null;
            }
            // This eviction repeats on every call, so each into or fetchBitmap with
            // skipMemoryCache set drops the cached image again.
            if (skipMemoryCache) {
                clearMemoryCache(uri);
            }
            // For example, resize(300, 200) asks Fresco to downsample toward 300 by 200 pixels;
            // any size of 0 or below sends no resize.
            ResizeOptions resizeOptions = width > 0 && height > 0 ? new ResizeOptions(width, height) : null;
            // The local builder only gets the size, progressive, rotation and postprocessor;
            // decode options, cache choice and skipDiskCache are not applied on this path.
            if (localFile) {
                return LocalImageRequestBuilder.of(uri).setResizeOptions(resizeOptions)
                        .setProgressiveRenderingEnabled(progressive).setAutoRotateEnabled(autoRotate)
                        .setPostprocessor(postprocessor).build();
            }
            // CacheChoice DEFAULT selects the main disk cache and SMALL the one for small images.
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(resizeOptions)
                    .setProgressiveRenderingEnabled(progressive)
                    .setAutoRotateEnabled(autoRotate)
                    .setPostprocessor(postprocessor)
                    .setCacheChoice(unifyStore ? ImageRequest.CacheChoice.DEFAULT : ImageRequest.CacheChoice.SMALL);
            // Only an explicit options() call replaces Fresco's default decode options.
            if (decodeOptions != null) {
                builder.setImageDecodeOptions(decodeOptions);
            }
            if (skipDiskCache) {
                builder.disableDiskCache();
            }
            return builder.build();
        }

        public void into(DraweeView<GenericDraweeHierarchy> view) {
            if (view == null) {
                return;
            }
            // Only exact pixel sizes in the layout params count, since MATCH_PARENT and
            // WRAP_CONTENT are negative; a 120 by 120 layout resizes to 120 by 120. The size is
            // stored through resize(), so reusing this creator keeps it, and an explicit width
            // skips this step.
            if (autoResize && width <= 0) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && params.width > 0 && params.height > 0) {
                    resize(params.width, params.height);
                }
            }
            // Each option below changes the hierarchy only when set; an unset one leaves whatever
            // the view already has from its XML or an earlier load, so circle(false) does not
            // remove rounding set before.
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            if (placeholderId != 0) {
                hierarchy.setPlaceholderImage(placeholderId);
            }
            if (failureId != 0) {
                hierarchy.setFailureImage(failureId);
            }
            if (circle) {
                hierarchy.setRoundingParams(RoundingParams.asCircle());
            }
            if (!fadeIn) {
                hierarchy.setFadeDuration(0);
            }
            if (crop) {
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }
            // 0 or below leaves the view's ratio; 1.5 makes the height two thirds of the width.
            if (aspectRatio > 0) {
                view.setAspectRatio(aspectRatio);
            }
            // Passing the old controller lets Fresco reuse it for the new request when it can;
            // build() runs at this point, so any memory-cache skip happens here.
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(build())
                    .setOldController(view.getController())
                    .setAutoPlayAnimations(autoPlay)
                    .setControllerListener(controllerListener)
                    .build());
        }

        /**
         * Decodes the image and calls the listener on the main thread: onSuccess with a bitmap that
         * is only valid during the call (copy it to keep it), or onFailure.
         */
        public void fetchBitmap(Context context, final ImageResponseListener listener) {
            // With nothing to load, onFailure runs at once on the calling thread rather than
            // through the main-thread executor.
            ImageRequest request = build();
            if (request == null) {
                listener.onFailure();
                return;
            }
            // fetchDecodedImage decodes and applies the postprocessor; the view options such as
            // placeholder, circle and crop play no part here.
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(request, context);
            // UiThreadImmediateExecutorService runs the callbacks on the main thread, at once when
            // the result already arrives there.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // BaseBitmapDataSubscriber passes null when the decoded image is not a plain
                    // bitmap, such as an animated one; that counts as a failure here.
                    if (bitmap == null) {
                        listener.onFailure();
                    } else {
                        listener.onSuccess(bitmap);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    listener.onFailure();
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        /**
         * loadBitmap and getBitmap are fetchBitmap by other names.
         */
        public void loadBitmap(Context context, ImageResponseListener listener) { fetchBitmap(context, listener); }

        public void getBitmap(Context context, ImageResponseListener listener) { fetchBitmap(context, listener); }
    }
}
