package com.oblarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.oblarel.net.okhttp.OkHttpClientManager;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Photo helpers: sample sizes, EXIF rotation, compressed copies for upload, round avatars, the
 * local copies of track photos, and the uploads: to Qiniu, and to the API server's trip photo
 * endpoint, which stores a photo (the file itself, or the Qiniu key it was uploaded under) for the
 * targets of a photo map and answers {"status": 0, "data": {"url": ...}}.
 */
public class ImageUtility {
    private static final int JPEG_QUALITY = 85;
    private static final String TRIP_PHOTO_URL = "https://api.spotshare.example/v2/new_trip/pic/";

    /** The bitmap as PNG bytes; recycle frees the bitmap afterwards. */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        return bitmapToPngBytes(bitmap, recycle);
    }

    /** Width and height of the image file, without decoding its pixels. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return calculateInSampleSize(options.outHeight, options.outWidth, reqWidth, reqHeight);
    }

    public static int calculateInSampleSize(int height, int width, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (height / (sampleSize * 2) >= reqHeight && width / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static int computeSampleSize(int height, int width, int reqWidth, int reqHeight) {
        return calculateInSampleSize(height, width, reqWidth, reqHeight);
    }

    /** Degrees for an EXIF orientation value. */
    public static int getRotateDegree(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Degrees the photo must turn to stand upright, from its EXIF orientation (0 when unknown). */
    public static int getExifRotation(String path) {
        try {
            return getRotateDegree(new ExifInterface(path)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int readRotationDegree(String path) {
        return getExifRotation(path);
    }

    /**
     * Writes an upright JPEG copy of the photo, at most maxWidth x maxHeight, to destPath; returns
     * destPath, or "" when the photo can't be read or written.
     */
    public static String compressImageToFile(String srcPath, String destPath, Context context, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(srcPath) || !new File(srcPath).exists()) {
            return "";
        }
        int rotation = getExifRotation(srcPath);
        boolean turned = rotation == 90 || rotation == 270;
        int[] size = getImageSize(srcPath);
        int width = turned ? size[1] : size[0];
        int height = turned ? size[0] : size[1];
        if (width <= 0 || height <= 0) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(height, width, maxWidth, maxHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return "";
        }
        float scale = Math.min(1f, Math.min(maxWidth * options.inSampleSize / (float) width,
                maxHeight * options.inSampleSize / (float) height));
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream out = null;
        try {
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            out = new FileOutputStream(dest);
            result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return dest.getPath();
        } catch (IOException e) {
            Logger.e("ImageUtility", e);
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
        }
    }

    /** compressImageToFile into the folder, under the source's file name. */
    public static String compressImage(String srcPath, File dir, Context context, int maxWidth, int maxHeight) {
        return compressImageToFile(srcPath, new File(dir, new File(srcPath).getName()).getPath(), context, maxWidth, maxHeight);
    }

    /** compressImageToFile into the upload folder (cleared when no upload runs), under fileName. */
    public static String compressImage(String srcPath, String fileName, Context context, int maxWidth, int maxHeight) {
        return compressImageToFile(srcPath, new File(PathUtility.getDefaultTrackPhotoDir(), fileName).getPath(),
                context, maxWidth, maxHeight);
    }

    /**
     * Scales the bitmap to width x height: mode 1 fills the size and crops the overflow, any other
     * mode fits the bitmap inside it.
     */
    public static Bitmap scaleBitmap(int height, int width, int mode, Bitmap bitmap) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scaleX = width / (float) bitmap.getWidth();
        float scaleY = height / (float) bitmap.getHeight();
        if (mode == 1) {
            float scale = Math.max(scaleX, scaleY);
            int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
            int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                    (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
            return Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        float scale = Math.min(scaleX, scaleY);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The centre square of the bitmap cut to a circle, as avatars show. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static Bitmap getRoundBitmap(Bitmap bitmap) { return toRoundBitmap(bitmap); }

    public static Bitmap getRoundedBitmap(Bitmap bitmap) { return toRoundBitmap(bitmap); }

    public static Bitmap toAvatarBitmap(Bitmap bitmap) { return toRoundBitmap(bitmap); }

    public static Bitmap transformBitmap(Bitmap bitmap) { return toRoundBitmap(bitmap); }

    /** The local copy of a track photo: its file name in the trip's photo folder. */
    public static String getLocalPath(String photoPath, long tripId) {
        if (TextUtils.isEmpty(photoPath)) {
            return "";
        }
        return new File(PathUtility.getTrackPhotoDir((int) tripId), new File(photoPath).getName()).getPath();
    }

    public static String getPhotoPath(String photoPath, long tripId) { return getLocalPath(photoPath, tripId); }

    public static String replacePathRoot(String photoPath, long tripId) { return getLocalPath(photoPath, tripId); }

    /** Uploads the file to Qiniu under the key with the upload token from the API server. */
    public static void uploadToQiniu(String path, String token, String key, UpCompletionHandler handler) {
        QiNiuUploadManger.getInstance().getUploadManager().put(path, key, token, handler, null);
    }

    /** Uploads the photo file for the photo map's targets; the photo's url, or null when it fails. */
    public static String uploadPhoto(File file, Context context, String photoMap) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .addFormDataPart("target_list", photoMap == null ? "" : photoMap)
                .build();
        JSONObject answer = postTripPhoto(body);
        return answer == null ? null : urlOf(answer);
    }

    /** Registers a photo uploaded to Qiniu under the key, with its size; the photo's url, or null. */
    public static String uploadPhotoForUrl(String key, Context context, String photoMap, int width, int height) {
        JSONObject answer = postTripPhoto(keyForm(key, photoMap, width, height));
        return answer == null ? null : urlOf(answer);
    }

    /** As uploadPhotoForUrl; 0 when the server took it, -1 when not. */
    public static int uploadPhotoWithKey(String key, Context context, String photoMap, int width, int height) {
        return postTripPhoto(keyForm(key, photoMap, width, height)) == null ? -1 : 0;
    }

    private static RequestBody keyForm(String key, String photoMap, int width, int height) {
        return new FormBody.Builder()
                .add("key", key == null ? "" : key)
                .add("target_list", photoMap == null ? "" : photoMap)
                .add("width", String.valueOf(width))
                .add("height", String.valueOf(height))
                .build();
    }

    private static String urlOf(JSONObject answer) {
        JSONObject data = answer.optJSONObject("data");
        return data == null ? null : data.optString("url", null);
    }

    /** The answer when the server took the photo (HTTP 200, status 0), else null. Blocks; call it off the main thread. */
    private static JSONObject postTripPhoto(RequestBody body) {
        Response response = null;
        try {
            response = OkHttpClientManager.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(TRIP_PHOTO_URL).post(body).build()).execute();
            if (response.code() != 200) {
                return null;
            }
            JSONObject answer = new JSONObject(response.body().string());
            return answer.optInt("status", -1) == 0 ? answer : null;
        } catch (Exception e) {
            Logger.e("ImageUtility", e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
