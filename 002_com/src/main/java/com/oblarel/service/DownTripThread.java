/*
 * Collects every picture URL of one trip on a background thread and passes them to DownTripService
 * in a down_trip start intent. The URLs are gathered in a fixed order: cover, route image, user
 * avatar, passport icons, then each track photo, walking the tracks day by day through getTrack.
 */
package com.oblarel.service;

import android.content.Context;
import android.content.Intent;

import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.utility.Logger;

import java.util.ArrayList;

public class DownTripThread extends Thread {
    private NetWayPoints wayPoints;
    private Context context;
    private long tripId;

    public DownTripThread(Context context, NetWayPoints wayPoints, long tripId) {
        this.wayPoints = wayPoints;
        this.context = context;
        this.tripId = tripId;
    }

    /**
     * Maps a flat index across all days to one track, marks the first track of each day as the
     * header and stamps its day. For example, days with 3 and 4 tracks and index 5 give num 7 and
     * dayIndex = 5 - 7 + 4 = 2, the third track of the second day. Returns null for an index past
     * the last track.
     */
    public NetTrack getTrack(int index) {
        int num = 0;
        int size = wayPoints.days.size();
        NetTrack temp = null;
        for (int i = 0; i < size; i++) {
            NetDay tmpDay = wayPoints.days.get(i);
            int dayTracks = tmpDay.tracks.size();
            num += dayTracks;
            if (num > index) {
                int dayIndex = index - num + dayTracks;
                temp = tmpDay.tracks.get(dayIndex);
                if (dayIndex == 0) {
                    temp.isHeader = true;
                    temp.day = tmpDay.day;
                } else {
                    temp.day = tmpDay.day;
                    temp.isHeader = false;
                }
                break;
            }
        }
        return temp;
    }

    public void run() {
        // When wayPoints is null, no intent is sent.
        if (wayPoints != null) {
            ArrayList<String> urls = new ArrayList<String>();
            // 添加图片地址
            // 封面地址
            if (wayPoints.cover != null && !wayPoints.cover.isEmpty()) {
                urls.add(wayPoints.cover);
            }
            // 路线信息图片地址
            if (wayPoints.trackpointsImage != null && !wayPoints.trackpointsImage.isEmpty()) {
                urls.add(wayPoints.trackpointsImage);
            }
            // 用户头像地址
            if (wayPoints.user != null) {
                // The avatar and passport icons are added without an emptiness check, unlike the
                // cover, the route image and the track photos.
                urls.add(wayPoints.user.avatarNorm);
            }
            if (wayPoints.netPassport != null) {
                int passport = wayPoints.netPassport.size();
                for (int i = 0; i < passport; i++) {
                    urls.add(wayPoints.netPassport.get(i).icon);
                }
            }
            Logger.debug("debug", "downtrip start builder track!");
            // 每日动态图片地址
            int sum = wayPoints.trackCount;
            // trackCount is used as the number of tracks across all days, the flat index range
            // that getTrack maps back to a day and a position.
            for (int i = 0; i < sum; i++) {
                NetTrack tmpTrack = getTrack(i);
                if (tmpTrack.photo != null && !tmpTrack.photo.isEmpty()) {
                    urls.add(tmpTrack.photo);
                }
            }
            Logger.debug("debug", "downtrip start end builder track!");
            Intent intent = new Intent();
            intent.setClass(context, DownTripService.class);
            intent.setAction("com.oblarel.service.down_trip");
            // The id extra becomes the trip id in DownTripService, which keys the picture
            // directory, the queue entry and the database row by it.
            intent.putStringArrayListExtra("urls", urls);
            intent.putExtra("id", tripId);
            context.startService(intent);
            Logger.debug("debug", "downtrip start server");
        }
    }
}
