/*
 * Collects Fresco image-request settings for a source Uri through chained setters, validates them
 * in build(), and copies them into a Fresco ImageRequestBuilder. The request returned is a
 * LocalImageRequest, whose getSourceFile falls back to a File built from the Uri's encoded path
 * when the pipeline's own file is null or missing. Fields without setters keep fixed values: full
 * fetch as the lowest request level, the default cache choice, default decode options and HIGH
 * priority. Callers go through of(uri), then any setters, then build().
 */
package com.oblarel.http;

import android.net.Uri;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.util.UriUtil;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.File;

import javax.annotation.Nullable;

public class LocalImageRequestBuilder {

    /**
     * This is unchecked, so build() callers need no throws clause, and every message gets the
     * "Invalid request builder: " prefix.
     */
    public static class BuilderException extends RuntimeException {
        public BuilderException(String s) {
            super("Invalid request builder: " + s);
        }
    }

    private Uri uri = null;
    /**
     * This is passed as the lowest permitted request level; with no setter for it, every request
     * built here allows a full fetch.
     */
    private ImageRequest.RequestLevel requestLevel = ImageRequest.RequestLevel.FULL_FETCH;
    private boolean thumbnailPreviewsEnabled = false;
    @Nullable
    private ResizeOptions resizeOptions = null;
    private ImageDecodeOptions decodeOptions = ImageDecodeOptions.defaults();
    private ImageRequest.CacheChoice cacheChoice = ImageRequest.CacheChoice.DEFAULT;
    private boolean progressiveRenderingEnabled = false;
    private boolean autoRotateEnabled = false;
    private boolean cacheEnabled = true;
    private Priority priority = Priority.HIGH;
    @Nullable
    private Postprocessor postprocessor = null;

    public static class LocalImageRequest extends ImageRequest {

        protected LocalImageRequest(ImageRequestBuilder builder) {
            super(builder);
        }

        /**
         * Falls back to a file at the source uri's encoded path when the
         * pipeline's source file is missing.
         *
         * @return the local source file
         */
        @Override
        public synchronized File getSourceFile() {
            File file = super.getSourceFile();
            if (file == null || !file.exists()) {
                return new File(getSourceUri().getEncodedPath());
            }
            return file;
        }
    }

    /**
     * Private, so instances come only from of(uri), which runs setSource; checkNotNull there
     * rejects a null Uri at once.
     */
    private LocalImageRequestBuilder() {
    }

    public static LocalImageRequestBuilder of(Uri uri) {
        return new LocalImageRequestBuilder().setSource(uri);
    }

    public LocalImageRequestBuilder setSource(Uri uri) {
        Preconditions.checkNotNull(uri);
        this.uri = uri;
        return this;
    }

    public LocalImageRequestBuilder setThumbnailPreviewsEnabled(boolean enabled) {
        this.thumbnailPreviewsEnabled = enabled;
        return this;
    }

    public LocalImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public LocalImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        this.progressiveRenderingEnabled = enabled;
        return this;
    }

    public LocalImageRequestBuilder setAutoRotateEnabled(boolean enabled) {
        this.autoRotateEnabled = enabled;
        return this;
    }

    public LocalImageRequestBuilder setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    /**
     * validate() runs first, so an invalid Uri throws BuilderException before any Fresco builder
     * is created.
     */
    public ImageRequest build() {
        validate();
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(progressiveRenderingEnabled)
                .setAutoRotateEnabled(autoRotateEnabled)
                .setImageDecodeOptions(decodeOptions)
                .setResizeOptions(resizeOptions)
                .setLocalThumbnailPreviewsEnabled(thumbnailPreviewsEnabled)
                .setRequestPriority(priority)
                .setLowestPermittedRequestLevel(requestLevel)
                .setCacheChoice(cacheChoice)
                .setPostprocessor(postprocessor);
        // Wrapping the request in LocalImageRequest is what enables the source-file fallback in
        // getSourceFile().
        return new LocalImageRequest(builder);
    }

    protected void validate() {
        if (uri == null) {
            throw new BuilderException("Source must be set!");
        }
        // When UriUtil.isLocalResourceUri accepts the uri, its path must be absolute, non-empty and a decimal int
        // after the first character. "/123" passes, while "/" and "/abc" throw.
        if (UriUtil.isLocalResourceUri(uri)) {
            if (!uri.isAbsolute()) {
                throw new BuilderException("Resource URI path must be absolute.");
            }
            if (uri.getPath().isEmpty()) {
                throw new BuilderException("Resource URI must not be empty");
            }
            try {
                Integer.parseInt(uri.getPath().substring(1));
            } catch (NumberFormatException e) {
                throw new BuilderException("Resource URI path must be a resource id.");
            }
        }
        // Asset Uris only need to be absolute; their path is not inspected.
        if (UriUtil.isLocalAssetUri(uri)) {
            if (!uri.isAbsolute()) {
                throw new BuilderException("Asset URI path must be absolute.");
            }
        }
    }
}
