package com.oblarel.net.bean;

public class SearchUser {
    public String name;
    public String user_desc;
    public Object/*?*/ experience;
    public boolean _hunter;
    public String avatar_m;
    public Object/*?*/ id;

    public String getName() {
        return name;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public Object/*?*/ getExperience() {
        return experience;
    }

    public boolean is_hunter() {
        return _hunter;
    }

    public String getAvatar_m() {
        return avatar_m;
    }

    public Object/*?*/ getId() {
        return id;
    }
}
