/*
 * Holds one page of user matches and a more flag saying whether further pages exist.
 */
package com.oblarel.net.bean;

import java.util.List;

/**
 * The users found by a search, and whether there are more.
 */
public class FansSearchResult {
    public List<Fans> data_list;
    /**
     * Defaults to false when the answer omits it, which reads as no more pages.
     */
    public boolean more;

    public List<Fans> getData_list() {
        return data_list;
    }

    public boolean isMore() {
        return more;
    }

    public static class Fans {
        /**
         * The user id stays a string here.
         */
        public String id;
        public String name;
        public String avatar_m;
        public String user_desc;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar_m() {
            return avatar_m;
        }

        public String getUser_desc() {
            return user_desc;
        }
    }
}
