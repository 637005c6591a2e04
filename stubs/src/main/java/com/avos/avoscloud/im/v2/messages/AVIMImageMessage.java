/* Stand-in for LeanCloud's AVIMImageMessage (part of the LeanCloud IM stand-in, a small working replacement in
 * process): a typed message with an image file. Made from a local path, it measures the image and uploads the
 * file (AVFile.save) when it is sent; a receiver gets the file's url and metadata. */
package com.avos.avoscloud.im.v2.messages;

import android.graphics.BitmapFactory;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

@AVIMMessageType(type = -2)
public class AVIMImageMessage extends AVIMTypedMessage {
    private AVFile file;
    private String localFilePath;
    private int width;
    private int height;
    private ProgressCallback progressCallback;

    public AVIMImageMessage() {
    }

    public AVIMImageMessage(String localPath) throws IOException {
        File local = new File(localPath);
        file = AVFile.withAbsoluteLocalPath(local.getName(), localPath);
        localFilePath = local.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localFilePath, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
        file.getMetaData().put("width", width);
        file.getMetaData().put("height", height);
        int dot = localPath.lastIndexOf('.');
        file.getMetaData().put("format", dot >= 0 ? localPath.substring(dot + 1).toLowerCase() : "");
    }

    public AVIMImageMessage(AVFile file) {
        this.file = file;
    }

    public AVFile getAVFile() {
        return file;
    }

    /** The path of the image on this device; null for an image that came from elsewhere. */
    public String getLocalFilePath() {
        return localFilePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    protected void beforeSend() throws IOException {
        if (file == null) {
            throw new IOException("the image message has no file");
        }
        file.save(progressCallback);
    }

    @Override
    protected void writeContent(JSONObject content) throws JSONException {
        super.writeContent(content);
        if (file != null) {
            content.put("file", new JSONObject()
                    .put("url", file.getUrl())
                    .put("metaData", new JSONObject(file.getMetaData())));
        }
    }

    @Override
    protected void readContent(JSONObject content) throws JSONException {
        super.readContent(content);
        if (content.has("file")) {
            JSONObject fileContent = content.getJSONObject("file");
            file = new AVFile(null, fileContent.isNull("url") ? null : fileContent.getString("url"),
                    toMap(fileContent.getJSONObject("metaData")));
        }
    }
}
