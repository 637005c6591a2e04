package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One user of the product search's user list (/hunter/products/v2/search/_user/), read by
 * SearchUserFragment: name, description, level, hunter flag, avatar and id.
 */
public class SearchUser {
    public String name;
    public String user_desc;
    public Experience experience;
    @JSONField(name = "is_hunter")
    public boolean _hunter;
    public String avatar_m;
    public String id;

    public String getName() {
        return name;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public Experience getExperience() {
        return experience;
    }

    public boolean is_hunter() {
        return _hunter;
    }

    public String getAvatar_m() {
        return avatar_m;
    }

    public String getId() {
        return id;
    }

    /** The user's experience: its level_info holds the level shown as "Lv.value". */
    public static class Experience {
        public LevelInfo level_info;

        public LevelInfo getLevelInfo() {
            return level_info;
        }
    }

    public static class LevelInfo {
        public String value;

        public String getValue() {
            return value;
        }
    }
}
