package com.oblarel.net.bean;

public class SearchUser {
    public String name;
    public String user_desc;
    public Experience experience;
    public boolean is_hunter;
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
        return is_hunter;
    }

    public String getAvatar_m() {
        return avatar_m;
    }

    public String getId() {
        return id;
    }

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
