/*
 * Sends share content to a WeChat chat through the WeChat open SDK, or starts WeChat's image-share
 * screen for pictures. isInstalled has to run first: it keeps a weak reference to the context and
 * creates and registers wxApi, and isSupported, every sender and buildThumb rely on both. share
 * picks one kind of content in a fixed priority and hands it to a sender. Each SDK sender stores
 * its request's transaction id in the static pendingShareId. onShareResult reports to the stored
 * listener only when a returned transaction equals that id.
 */
package com.oblarel.socialshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;

public class WeixinPlatform extends Platform {

    /**
     * Static and shared by every instance; share replaces the listener and each SDK send replaces
     * the id, so a result for an older request no longer matches.
     */
    public static OnShareListener pendingShareListener;
    private IWXAPI wxApi;
    /**
     * Held weakly so this platform does not keep the context alive; get() can return null once it
     * is collected, which the toast and intent paths check for.
     */
    private WeakReference<Context> contextRef;
    public static String pendingShareId = null;

    @Override
    public boolean isInstalled(Context context) {
        // wxApi stays null until this runs, so isSupported and every sender depend on this call
        // coming first.
        contextRef = new WeakReference<Context>(context);
        wxApi = WXAPIFactory.createWXAPI(context, ShareConfig.wechatAppId);
        wxApi.registerApp(ShareConfig.wechatAppId);
        return isSupported();
    }

    @Override
    public boolean isSupported() {
        // The toast appears only when WeChat is missing and the context is still alive; the
        // install flag is returned in either case.
        boolean installed = wxApi.isWXAppInstalled();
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
        // A null or empty id on either side never matches. For example, stored "text12345" and
        // returned "text12345" with success true calls onShareToPlatform(WEIXIN_FRIEND), and with
        // false calls onCancel.
        if (pendingShareListener != null && !TextUtils.isEmpty(pendingShareId)
                && !TextUtils.isEmpty(transaction) && pendingShareId.equals(transaction)) {
            if (success) {
                pendingShareListener.onShareToPlatform(SharePlatform.WEIXIN_FRIEND);
            } else {
                pendingShareListener.onCancel();
            }
        }
    }

    @Override
    public void share(final ShareData shareData) {
        // The listener is stored before the null check, so a null shareData still replaces the
        // pending listener.
        pendingShareListener = shareListener;
        if (shareData == null) {
            return;
        }
        // Only the first matching kind is sent, so data with both a web URL and an image goes out
        // as a link, and the image serves only as its thumbnail.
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
        // The id is "text" followed by the current milliseconds, for example "text12345".
        req.transaction = buildUniqueId("text");
        pendingShareId = req.transaction;
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private void shareImage(final ShareData shareData) {
        // Sources are tried in order: imageUrl is used directly as a local file path, a bitmap is
        // saved to a file first, and imagePath is loaded asynchronously. With none of them,
        // nothing is shared.
        if (!TextUtils.isEmpty(shareData.imageUrl)) {
            shareImageFile(shareData.imageUrl);
        } else if (shareData.bitmap != null && contextRef.get() != null) {
            shareData.imageUrl = SocialShare.saveBitmap(contextRef.get(), shareData.bitmap);
            shareImageFile(shareData.imageUrl);
        } else if (!TextUtils.isEmpty(shareData.imagePath)) {
            SocialShare.loadImage(shareData.imagePath, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    shareData.bitmap = bitmap;
                    // saveBitmap can return null, and in that case no share is started.
                    shareData.imageUrl = SocialShare.saveBitmap(contextRef.get(), shareData.bitmap);
                    if (shareData.imageUrl != null) {
                        shareImageFile(shareData.imageUrl);
                    }
                }
            });
        }
    }

    private void shareImageFile(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return;
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
        Context context = contextRef.get();
        if (context != null) {
            context.startActivity(intent);
        }
    }

    private void shareLink(final ShareData shareData) {
        // The thumbnail comes from the existing bitmap, then from decoding imageUrl on this
        // thread, then from an async load of imagePath. With none of these, buildThumb falls back
        // to the app icon.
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
        // For example, a title of 200 three-byte characters is 600 bytes and is cut to 170
        // characters, which is 510 bytes.
        if (msg.title.getBytes().length >= 512) {
            // 对title做特殊处理
            msg.title = msg.title.substring(0, 170);// 一个中文占3个字节，截取前170个字符。
        }
        String detailMsg = shareData.text;
        // For example, 400 three-byte characters make 1200 bytes, and cutting them to 300
        // characters leaves 900 bytes.
        if (detailMsg.getBytes().length < 1024) {
            msg.description = detailMsg;
        } else {
            msg.description = detailMsg.substring(0, 300); // 描述达到1024个字节时，截取前300个字符。
        }
        msg.setThumbImage(buildThumb(shareData));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Unlike text shares, the id here is only the millisecond count, with no prefix.
        req.transaction = String.valueOf(System.currentTimeMillis());
        pendingShareId = req.transaction;
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }


    /**
     * Music and video requests have the same shape as the link request, but their title and
     * description are not shortened.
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
        req.scene = SendMessageToWX.Req.WXSceneSession;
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
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * getByteCount measures pixel memory, not compressed size. A bitmap under 32 KiB is used as it
     * is, and a larger one is scaled to 90×90. At 4 bytes per pixel that comes to 32,400 bytes,
     * under 32,768, so it is kept. A missing or recycled bitmap, or a scaled one still at 32 KiB
     * or more, gives the app icon instead.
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
     * A null identifier gives just the milliseconds. Two calls in the same millisecond with the
     * same prefix produce the same id.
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
