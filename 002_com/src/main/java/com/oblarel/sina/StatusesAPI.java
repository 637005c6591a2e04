/*
 * Maps integer keys to status endpoint addresses in a static SparseArray that is filled once, when
 * the class loads. Keys 0 through 5 each hold one endpoint, covering the friends timeline,
 * mentions, update, repost and two upload calls.
 */
package com.oblarel.sina;

import android.util.SparseArray;

/**
 * <p>文件描述:新浪微博微博接口类</p>
 */
public class StatusesAPI extends AbsOpenAPI {

    /**
     * SparseArray keeps its keys sorted, so putting 3 before 2 below does not change any lookup.
     */
    private static final SparseArray<String> apiUrls;

    static {
        apiUrls = new SparseArray<String>();
        apiUrls.put(0, "https://api.weibo.com/2/statuses/friends_timeline.json");
        apiUrls.put(1, "https://api.weibo.com/2/statuses/mentions.json");
        apiUrls.put(3, "https://api.weibo.com/2/statuses/repost.json");
        apiUrls.put(2, "https://api.weibo.com/2/statuses/update.json");
        apiUrls.put(4, "https://api.weibo.com/2/statuses/upload.json");
        apiUrls.put(5, "https://api.weibo.com/2/statuses/upload_url_text.json");
    }

}
