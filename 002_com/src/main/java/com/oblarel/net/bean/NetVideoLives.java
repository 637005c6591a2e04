/*
 * A page of live videos: @JSONField binds next_start to nextStart and videos to videoLives.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NetVideoLives {
    @JSONField(name = "next_start")
    private int nextStart;
    /**
     * Starts as an empty list, so getVideoLives returns a list, not null, until a setter replaces
     * it.
     */
    @JSONField(name = "videos")
    private List<NetVideoLive> videoLives = new ArrayList<>();

    public int getNextStart() {
        return nextStart;
    }

    public void setNextStart(int nextStart) {
        this.nextStart = nextStart;
    }

    public List<NetVideoLive> getVideoLives() {
        return videoLives;
    }

    public void setVideoLives(List<NetVideoLive> videoLives) {
        this.videoLives = videoLives;
    }
}
