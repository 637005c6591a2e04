/*
 * Groups one sender's private messages with a more flag and the oldest message id.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetPrivateMessages {
    public List<NetPrivateMessage> privateLetters;
    public NetUser sender;
    public boolean more;
    public long oldest_id;
}
