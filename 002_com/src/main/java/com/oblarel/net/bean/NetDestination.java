/*
 * Only a holder for SkipObj, a node that links to another through nextObj.
 */
package com.oblarel.net.bean;

public class NetDestination {

    public static class SkipObj {
        public String id;
        public String icon;
        public String name;
        public String type;
        public String url;
        public long waypoints;
        public String slug_url;
        public SkipObj nextObj;
    }
}
