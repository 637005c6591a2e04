/*
 * Holds a last_modified string, a NetTrack list and an int nextStart. It defines equals and
 * hashCode over those same three fields, so equal objects always hash alike.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetLikesPhotos {
    public String last_modified;
    public List<NetTrack> netTracks;
    public int nextStart;

    @Override
    public int hashCode() {
        // The standard 31-multiplier fold. With both fields null and nextStart 5, it goes 1, then
        // 31, then 961, then 29791 + 5 = 29796.
        int result = 1;
        result = 31 * result + ((last_modified == null) ? 0 : last_modified.hashCode());
        result = 31 * result + ((netTracks == null) ? 0 : netTracks.hashCode());
        result = 31 * result + nextStart;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Same-class objects are equal only when all three fields match. Null fields match only
        // null. netTracks is compared through List.equals, element by element.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof means a subclass instance never equals a NetLikesPhotos.
        if (getClass() != obj.getClass())
            return false;
        NetLikesPhotos other = (NetLikesPhotos) obj;
        if (last_modified == null) {
            if (other.last_modified != null)
                return false;
        } else if (!last_modified.equals(other.last_modified))
            return false;
        if (netTracks == null) {
            if (other.netTracks != null)
                return false;
        } else if (!netTracks.equals(other.netTracks))
            return false;
        if (nextStart != other.nextStart)
            return false;
        return true;
    }
}
