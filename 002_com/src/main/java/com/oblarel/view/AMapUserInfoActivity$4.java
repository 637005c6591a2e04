/*
 * Turns each finished HTTP request into a Message for the activity's uiHandler, so results are
 * applied by that handler rather than inside this callback. arg1 carries the request code, arg2
 * the outcome (1 success, 0 failure, 2 for an unauthorised unread-status call) and obj the parsed
 * payload or an error message. Profile (0) and avatar (31) results also update the stored
 * signed-in user when the activity is in mode 0. Track results (2) become map markers, and the
 * zoom level and center point are written straight into activity fields. The start and byte
 * callbacks do nothing.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.amap.mapapi.core.GeoPoint;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.map.AMapOverlayMarkLocation;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;

import java.util.ArrayList;
import java.util.List;

class AMapUserInfoActivity$4 implements HttpTask.EventListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$4(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStart(int requestCode)
    {
    }

    @Override
    public void onReturnValues(String values, int requestCode, int returnCode)
    {
        // A fresh Message is sent on every call, even for request codes not handled below; in that
        // case arg2 keeps its default 0 and obj stays null.
        Message message = new Message();
        message.arg1 = requestCode;
        // Code 0 is the profile request; the parsed NetUserInfo goes into obj only on success, and
        // a failure carries no error text.
        if (requestCode == 0)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
                Logger.debug(values);
                NetUserInfo userInfo = BeanFactory.parseUserInfo(values);
                // In mode 0 the name and both avatar URLs are copied into the stored user and
                // saved, so the local copy matches the server; nothing is saved when no user is
                // stored.
                if (this.activity.mode == 0)
                {
                    User user = this.activity.userCenter.getUser();
                    if (user != null)
                    {
                        user.name = userInfo.name;
                        user.avatarUrl = userInfo.avatarUrl;
                        user.smallAvatarUrl = userInfo.smallAvatarUrl;
                        this.activity.userCenter.saveUser(user);
                    }
                }
                message.obj = userInfo;
            }
            else
            {
                message.arg2 = 0;
            }
        }
        // Codes 11, 15, 12, 19, 16, 17 and 18 only report success or failure; on failure obj holds
        // the text that Utility.parseErrorMessage pulls from the response body. These are the
        // codes used by the block, message-check, unblock, report, unfollow and follow clicks.
        if (requestCode == 11)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
            }
            else
            {
                message.arg2 = 0;
                message.obj = Utility.parseErrorMessage(values);
            }
        }
        if (requestCode == 15)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
            }
            else
            {
                message.arg2 = 0;
                message.obj = Utility.parseErrorMessage(values);
            }
        }
        if ((requestCode == 12) || (requestCode == 19) || (requestCode == 16))
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
            }
            else
            {
                message.arg2 = 0;
                message.obj = Utility.parseErrorMessage(values);
            }
        }
        if (requestCode == 17)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
            }
            else
            {
                message.arg2 = 0;
                message.obj = Utility.parseErrorMessage(values);
            }
        }
        if (requestCode == 18)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
            }
            else
            {
                message.arg2 = 0;
                message.obj = Utility.parseErrorMessage(values);
            }
        }
        // Code 30 puts the parsed cover into obj on success; a failure sends no error text.
        if (requestCode == 30)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
                message.obj = BeanFactory.parseCover(values);
            }
            else
            {
                message.arg2 = 0;
            }
        }
        if (requestCode == 31)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
                NetUser avatar = BeanFactory.parseUser(values);
                message.obj = avatar;
                // For the avatar upload in mode 0, the stored user's normal and small avatar URLs
                // are replaced with the new ones and saved.
                if (this.activity.mode == 0)
                {
                    User user = this.activity.userCenter.getUser();
                    if (user != null)
                    {
                        user.avatarUrl = avatar.avatarNorm;
                        user.smallAvatarUrl = avatar.avatarSmall;
                        this.activity.userCenter.saveUser(user);
                    }
                }
            }
            else
            {
                message.arg2 = 0;
            }
        }
        // Code 2 returns the user's tracks, and each track becomes one map marker.
        if (requestCode == 2)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
                // The marker icon is decoded only once and is reused by every later track
                // response.
                if (this.activity.bitmap == null)
                    this.activity.bitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon_maplocation);
                List trackList = BeanFactory.parseNetTracks(values);
                ArrayList markerList = new ArrayList();
                int size = trackList.size();
                // The four extreme tracks (highest and lowest latitude, highest and lowest
                // longitude) are kept to size and center the map. All four start at the first
                // track, so a single track is its own bounding box.
                if (size > 0)
                {
                    NetTrack maxLatitudeTrack = (NetTrack)trackList.get(0);
                    NetTrack minLatitudeTrack = (NetTrack)trackList.get(0);
                    NetTrack minLongitudeTrack = (NetTrack)trackList.get(0);
                    NetTrack maxLongitudeTrack = (NetTrack)trackList.get(0);
                    for (int index = 0; index < size; index++)
                    {
                        NetTrack track = (NetTrack)trackList.get(index);
                        if (track.latitude > maxLatitudeTrack.latitude)
                            maxLatitudeTrack = track;
                        if (track.latitude < minLatitudeTrack.latitude)
                            minLatitudeTrack = track;
                        if (track.longitude > maxLongitudeTrack.longitude)
                            maxLongitudeTrack = track;
                        if (track.longitude < minLongitudeTrack.longitude)
                            minLongitudeTrack = track;
                        AMapOverlayMarkLocation markLocation = new AMapOverlayMarkLocation(this.activity.bitmap);
                        markLocation.setInfo(track.title, track.text, 0);
                        // Each marker gets the marsLatitude/marsLongitude pair first, then the
                        // plain latitude/longitude pair.
                        markLocation.setCoordinates(track.marsLatitude, track.marsLongitude, track.latitude, track.longitude);
                        markLocation.setOffset(0.3F, -0.3F);
                        markerList.add(markLocation);
                        // Zoom and center are recomputed on every pass from the extremes seen so
                        // far, so the values left after the last pass cover all tracks.
                        // getZoomLevel gets four longitude-latitude points and the map view's
                        // height and width.
                        int zoomLevel = AMapLocationUtility.getZoomLevel(new double[] { maxLatitudeTrack.longitude, maxLatitudeTrack.latitude }, new double[] { minLatitudeTrack.longitude, minLatitudeTrack.latitude }, new double[] { maxLongitudeTrack.longitude, maxLongitudeTrack.latitude }, new double[] { minLongitudeTrack.longitude, minLongitudeTrack.latitude }, this.activity.mapView.getHeight(), this.activity.mapView.getWidth());
                        // A zoom level of 3 is kept as is, and any other value is lowered by one;
                        // for example 12 becomes 11 and 4 becomes 3.
                        if (zoomLevel == 3)
                        {
                            this.activity.mapZoomLevel = zoomLevel;
                        }
                        else
                        {
                            this.activity.mapZoomLevel = (zoomLevel - 1);
                        }
                        // The center is taken from the max and min latitude and the min and max
                        // longitude of the extreme tracks.
                        this.activity.userGeoPoint = AMapLocationUtility.getCenterPoint(maxLatitudeTrack.latitude, minLatitudeTrack.latitude, minLongitudeTrack.longitude, maxLongitudeTrack.longitude);
                    }
                }
                else
                {
                    // With no tracks, a fixed zoom of 4 and a fixed default center are used, and
                    // obj still receives the empty marker list.
                    this.activity.mapZoomLevel = 4;
                    this.activity.userGeoPoint = new GeoPoint(36031332, 103798828);
                }
                message.obj = markerList;
            }
            else
            {
                message.arg2 = 0;
            }
        }
        // Code 3 reads the unread status; on success obj holds the boxed newMessagesCount.
        if (requestCode == 3)
        {
            if (returnCode == 200)
            {
                message.arg2 = 1;
                message.obj = BeanFactory.parseUnreadStatus(values).newMessagesCount;
            }
            else if (returnCode == 401)
            {
                // HTTP 401 means the request was not authorised, so the user is logged out through
                // UserCenter and arg2 is set to 2 to set this apart from a plain failure.
                message.arg2 = 2;
                UserCenter.getInstance(this.activity.mapActivity).logout();
            }
            else
            {
                message.arg2 = 0;
            }
        }
        // Sent once after all branches, so each response produces exactly one message.
        this.activity.uiHandler.sendMessage(message);
        Logger.debug("UserInfoActivity values = " + values + "; return code = " + returnCode);
    }

    @Override
    public void onReturnBytes(byte[] bytes, int requestCode, int returnCode)
    {
    }
}
