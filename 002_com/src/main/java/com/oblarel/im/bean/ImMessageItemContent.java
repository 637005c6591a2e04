/*
 * Fastjson-bound content of one logged message, nesting a File that carries its URL and a MetaData
 * block; keys come from the @JSONField names, including the camelCase metaData key beside the
 * lowercase others.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * The content of a logged message: its text, attributes and, for images and locations, the file.
 */
public class ImMessageItemContent {
    @JSONField(name = "text")
    private String text;
    /**
     * Values keep whatever types fastjson produced from the JSON, so readers must check or cast
     * each one; null when the message has no attrs key.
     */
    @JSONField(name = "attrs")
    private Map<String, Object> attrs;
    @JSONField(name = "file")
    private File file;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Static so fastjson can create it without an enclosing ImMessageItemContent instance.
     */
    public static class File {
        @JSONField(name = "url")
        private String url;
        @JSONField(name = "metaData")
        private MetaData metaData;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public MetaData getMetaData() {
            return metaData;
        }

        public void setMetaData(MetaData metaData) {
            this.metaData = metaData;
        }
    }

    /**
     * Primitive fields default to 0 when the JSON omits them, so a zero width or height can mean
     * the size was not sent; size is a long so byte counts beyond the int range fit.
     */
    public static class MetaData {
        @JSONField(name = "size")
        private long size;
        @JSONField(name = "width")
        private int width;
        @JSONField(name = "height")
        private int height;
        @JSONField(name = "format")
        private String format;

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }
    }
}
