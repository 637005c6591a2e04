package com.oblarel.net.bean;

public class NetThemes {

    public int id;

    public String name;

    public String type;

    public String imageUrl;

    public String htmlUrl;
}
