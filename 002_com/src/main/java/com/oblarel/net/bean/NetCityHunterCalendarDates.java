package com.oblarel.net.bean;

public class NetCityHunterCalendarDates {
    public String start;
    public String end;
}
