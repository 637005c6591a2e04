/*
 * Bundles an owner id with comment and like counts, the comment and liker lists, and a liked flag.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

public class NetCommentAndLike {
    public long ownerId;
    public int commentCount;
    public ArrayList<NetComment> comments;
    public int likeCount;
    public List<NetUser> likeUsers;
    public boolean liked;
}
