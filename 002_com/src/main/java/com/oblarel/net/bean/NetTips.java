/*
 * A page of tips and tags, with next_start and position values.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetTips {

    public List<NetTip> netTips;

    public List<NetTag> netTags;

    public int next_start;

    public int position;
}
