/*
 * Posts share content to WeChat Moments through the open SDK, using the timeline scene for every
 * kind of content, images included. isInstalled has to run first, because it creates and registers
 * wxApi and keeps the weak context that buildThumb and the toast use. share chooses a single kind
 * in priority order: web link, audio, video, image, then text. Images are sent as a WXImageObject
 * through the SDK, not through an activity intent, so every path stores its transaction in the
 * static pendingShareId. onShareResult reports WEIXIN_TIMELINE success, or a cancel, only when a
 * returned transaction equals that id.
 */
package com.oblarel.socialshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WxTimelinePlatform extends Platform {

    /**
     * Static fields shared across instances; each share or send overwrites them, so only the most
     * recent request can be matched.
     */
    public static OnShareListener pendingShareListener;
    private IWXAPI wxApi;
    private WeakReference<Context> contextRef;
    public static String pendingShareId = null;

    @Override
    public boolean isInstalled(Context context) {
        // wxApi is null until this point, and isSupported and every sender use it.
        contextRef = new WeakReference<Context>(context);
        wxApi = WXAPIFactory.createWXAPI(context, ShareConfig.wechatAppId);
        wxApi.registerApp(ShareConfig.wechatAppId);
        return isSupported();
    }

    @Override
    public boolean isSupported() {
        boolean installed = wxApi.isWXAppInstalled();
        // The toast is shown only if WeChat is missing and the context is still reachable.
        if (!installed && contextRef.get() != null) {
            Toast toast = Toast.makeText(contextRef.get(), R.string.toast_wechat_uninstalled_share, Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
        }
        return installed;
    }

    public static void onShareResult(String transaction, boolean success) {
        // A match needs a listener and two equal, non-empty ids; for example, stored "img12345"
        // and returned "img12345" with success false calls onCancel.
        if (pendingShareListener != null && !TextUtils.isEmpty(pendingShareId)
                && !TextUtils.isEmpty(transaction) && pendingShareId.equals(transaction)) {
            if (success) {
                pendingShareListener.onShareToPlatform(SharePlatform.WEIXIN_TIMELINE);
            } else {
                pendingShareListener.onCancel();
            }
        }
    }

    @Override
    public void share(final ShareData shareData) {
        // shareData is dereferenced with no null check, so it must not be null.
        pendingShareListener = shareListener;
        // Only the first matching kind is sent; an image next to a web URL becomes the link's
        // thumbnail.
        if (shareData.hasWebUrl()) {
            shareLink(shareData);
        } else if (shareData.hasAudioUrl()) {
            shareMusic(shareData);
        } else if (shareData.hasVideoUrl()) {
            shareVideo(shareData);
        } else if (shareData.hasImage()) {
            shareImage(shareData);
        } else if (shareData.hasText()) {
            shareText(shareData);
        }
    }

    private void shareText(ShareData shareData) {
        if (TextUtils.isEmpty(shareData.text)) {
            return;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = shareData.text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = shareData.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "text" followed by the current milliseconds.
        req.transaction = buildUniqueId("text");
        pendingShareId = req.transaction;
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void shareImage(final ShareData shareData) {
        // imageUrl is set as the image path. A usable bitmap is scaled to 90×90 and encoded, and
        // the bytes are kept only under 32 KiB. If they are larger, imageData stays unset but the
        // message is still sent. With no source at all, an empty image object is sent.
        final WXImageObject imageObject = new WXImageObject();
        if (!TextUtils.isEmpty(shareData.imageUrl)) {
            imageObject.setImagePath(shareData.imageUrl);
        } else if (shareData.bitmap != null && !shareData.bitmap.isRecycled()) {
            Bitmap thumb = Bitmap.createScaledBitmap(shareData.bitmap, 90, 90, true);
                byte[] thumbBytes = ImageUtil.bitmapToBytes(thumb, false);
                if (thumbBytes.length < 32 * 1024) {
                    imageObject.imageData = thumbBytes;
                }
        } else if (!TextUtils.isEmpty(shareData.imagePath)) {
            // Loading is asynchronous, so the callback builds the thumbnail and sends the message
            // itself.
            SocialShare.loadImage(shareData.imagePath, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
                    byte[] thumbBytes = ImageUtil.bitmapToBytes(thumb, false);
                    // The limit is on the encoded bytes, not on pixel memory as in buildThumb.
                    if (thumbBytes.length < 32 * 1024) {
                        imageObject.imageData = thumbBytes;
                    }
                    sendImageMessage(imageObject);
                }
            });
            // Returning here stops a send going out before the image has loaded; onSuccess sends
            // it instead.
            return;
        }

        sendImageMessage(imageObject);
    }

    /**
     * The "img" prefix gives ids such as "img12345", and storing the id lets onShareResult match
     * image shares.
     */
    private void sendImageMessage(WXImageObject imageObject) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildUniqueId("img");
        pendingShareId = req.transaction;
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void shareLink(final ShareData shareData) {
        // The thumbnail is taken from the bitmap, from decoding imageUrl on this thread, from an
        // async load of imagePath, or from the default icon.
        if (shareData.bitmap != null) {
            sendWebpage(shareData);
        } else if (!TextUtils.isEmpty(shareData.imageUrl)) {
            shareData.bitmap = ImageUtil.decodeBitmap(shareData.imageUrl, null);
            sendWebpage(shareData);
        } else if (!TextUtils.isEmpty(shareData.imagePath)) {
            SocialShare.loadImage(shareData.imagePath, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onStart() {
                    sendWebpage(shareData);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    // Storing the loaded bitmap on shareData lets buildThumb pick it up as the
                    // thumbnail.
                    shareData.bitmap = bitmap;
                    sendWebpage(shareData);
                }
            });
        } else {
            sendWebpage(shareData);
        }
    }

    private void sendWebpage(ShareData shareData) {
        WXWebpageObject webObject = new WXWebpageObject();
        webObject.webpageUrl = shareData.webUrl;
        WXMediaMessage msg = new WXMediaMessage(webObject);
        msg.title = shareData.title;// title 长度最长不能超过512个字节
        // For example, 200 three-byte characters make 600 bytes and are cut to 170 characters, 510
        // bytes.
        if (msg.title.getBytes().length >= 512) {
            // 对title做特殊处理
            msg.title = msg.title.substring(0, 170);// 一个中文占3个字节，截取前170个字符。
        }
        String detailMsg = shareData.text;
        // Text of 1024 bytes or more is cut to 300 characters; 400 three-byte characters, 1200
        // bytes, become 900 bytes.
        if (detailMsg.getBytes().length < 1024) {
            msg.description = detailMsg;
        } else {
            msg.description = detailMsg.substring(0, 300); // 描述达到1024个字节时，截取前300个字符。
        }
        msg.setThumbImage(buildThumb(shareData));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is the plain millisecond count, with no prefix.
        req.transaction = String.valueOf(System.currentTimeMillis());
        pendingShareId = req.transaction;
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Music and video requests set title and description without the byte limits used for links.
     */
    private void shareMusic(ShareData shareData) {
        WXMusicObject musicObject = new WXMusicObject();
        musicObject.musicUrl = shareData.audioUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = musicObject;
        msg.title = shareData.title;
        msg.description = shareData.text;
        msg.setThumbImage(buildThumb(shareData));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        pendingShareId = req.transaction;
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void shareVideo(ShareData shareData) {
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = shareData.videoUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = videoObject;
        msg.title = shareData.title;
        msg.description = shareData.text;
        msg.setThumbImage(buildThumb(shareData));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        pendingShareId = req.transaction;
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Up to 32 KiB of pixel memory the bitmap is used unchanged, and above that it is scaled to
     * 90×90, which is 32,400 bytes at 4 bytes per pixel. A null or recycled bitmap, or a scaled
     * result still at the limit, falls back to the app icon.
     */
    private Bitmap buildThumb(ShareData shareData) {
        Bitmap thumb = null;
        if (shareData.bitmap == null || shareData.bitmap.isRecycled()) {
            return BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.ic_oblarel);
        } else {
            if (shareData.bitmap.getByteCount() < 32 * 1024) {
                thumb = shareData.bitmap;
            } else {
                thumb = Bitmap.createScaledBitmap(shareData.bitmap, 90, 90, true);
                if (thumb.getByteCount() >= 32 * 1024) {
                    return BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.ic_oblarel);
                }
            }
            return thumb;
        }
    }

    /**
     * Ids made with the same prefix in the same millisecond are equal.
     */
    private String buildUniqueId(String identifier) {
        String transaction = null;
        if (identifier == null) {
            transaction = String.valueOf(System.currentTimeMillis());
        } else {
            transaction = identifier + System.currentTimeMillis();
        }
        return transaction;
    }

}
