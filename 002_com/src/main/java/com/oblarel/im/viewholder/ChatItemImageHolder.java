/*
 * Chat row for an image message. It adds an image bubble to the base row and loads a thumbnail
 * from the local file when a local path exists, otherwise from the uploaded file's URL. On the
 * right-side bubble it shows upload progress. The last loaded source is kept as the image view's
 * tag, so rebinding the same message skips a reload. Tapping the thumbnail opens
 * PhotoDraweeViewActivity with that source and the image's pixel size.
 */
package com.oblarel.im.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.PhotoDraweeViewActivity;
import com.oblarel.utility.PrefUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ChatItemImageHolder extends ChatItemHolder {

    protected SimpleDraweeView imageView;
    private String imageUrl;
    private ProgressBar progressBar;
    private Context holderContext;
    /**
     * Thumbnail decode size in pixels, read once from dimension resources; the click handler
     * declares its own local width and height instead.
     */
    private int imageWidth;
    private int imageHeight;
    private AVIMImageMessage imageMessage;

    public ChatItemImageHolder(Context context, ViewGroup parent, String avatarUrl, boolean isLeft) {
        super(context, parent, avatarUrl, isLeft);
        holderContext = context;
        if (isLeft) {
            conventLayout.addView(View.inflate(getContext(), R.layout.im_chat_item_image_left_layout, null));
        } else {
            conventLayout.addView(View.inflate(getContext(), R.layout.im_chat_item_image_right_layout, null));
            // Only the right-side layout has a progress view, so progressBar stays null for left
            // rows.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_view);
            // Mode 2 swaps in a different progress drawable; every other mode keeps the layout's
            // own drawable.
            if (PrefUtils.getCurrentMode(holderContext) == 2) {
                @SuppressWarnings("deprecation")
                Drawable progressDrawable = holderContext.getResources().getDrawable(R.drawable.im_pb_upload_img_drawable_hunter);
                progressBar.setProgressDrawable(progressDrawable);
            }
        }
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.chat_item_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A width or height of 0 on the message falls back to the uploaded file's width or
                // height metadata.
                int imageWidth = imageMessage.getWidth() == 0 ? (int) imageMessage.getAVFile().getMetaData("width") : imageMessage.getWidth();
                int imageHeight = imageMessage.getHeight() == 0 ? (int) imageMessage.getAVFile().getMetaData("height") : imageMessage.getHeight();
                PhotoDraweeViewActivity.start(holderContext, imageUrl, imageWidth,imageHeight);
            }
        });
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.im_image_width);
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.im_image_height);
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
        AVIMMessage message = (AVIMMessage) data;
        if (message instanceof AVIMImageMessage) {
			imageMessage = (AVIMImageMessage) message;
            String uri = imageMessage.getLocalFilePath();
            if (!TextUtils.isEmpty(uri)) {
                imageUrl = "file://" + uri;
                // A tag equal to the new key means the view already shows this image, so the load
                // is skipped.
                if (imageView.getTag() == null || !imageView.getTag().equals(imageUrl)) {
                    FrescoManager.loadFile(uri).progressive(true).resize(imageWidth, imageHeight).autoRotate(true).into(imageView);
                }
                // The bar is shown while the message is sending or when the progress attribute
                // equals -1.
                if (imageMessage.getMessageStatus() == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending || Integer.valueOf(-1).equals(imageMessage.getAttrs().get("progress"))) {
                    progressBar.setVisibility(View.VISIBLE);
                    Integer progress = (Integer) imageMessage.getAttrs().get("progress");
                    if (progress != null) {
                        // The stored value is inverted for display; for example, progress 30 gives
                        // a bar level of 70.
                        progressBar.setProgress(100 - progress.intValue());
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Without a local path the remote URL is used, and an empty URL loads nothing.
                if (!TextUtils.isEmpty(imageMessage.getAVFile().getUrl())) {
                    imageUrl = imageMessage.getAVFile().getUrl();
                    if (imageView.getTag() == null || !imageView.getTag().equals(imageUrl)) {
                        FrescoManager.loadUrl(imageUrl).progressive(true).resize(imageWidth, imageHeight).into(imageView);
                    }
                }
            }
            // The tag is recorded after either branch, so the next bind can compare against it.
            imageView.setTag(imageUrl);
        }
    }
}
