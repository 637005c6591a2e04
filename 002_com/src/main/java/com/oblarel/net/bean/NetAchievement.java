/*
 * Collects a user's travel statistics: the places visited and wished for, their counts, mileage,
 * engagement counts, and display data for point, level and certification. Everything is in public
 * fields that a JSON mapper fills directly by field name.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetAchievement {
    public List<String> countys;
    public List<NetPassport> passports;
    public int countriesCount;
    public int citiesCount;
    public List<Point> wishPoint;
    public List<String> wishCounty;
    public double mileage;
    public long firstTripTime;
    public int beenRecommendedCount;
    public int beenDownloadedCount;
    public int beenShareCount;
    public int beenLikeCount;
    public int wishCount;
    public List<Point> beenPoint;
    public List<String> citys;

    /**
     * A bare latitude and longitude pair, used in both the wished-for point list and the visited
     * point list.
     */
    public static class Point {
        public double lat;
        public double lon;
    }
    public String pointName;
    public String pointUrl;
    public String pointDes;
    public String levelName;
    public String levelUrl;
    public String levelDes;
    public String levelValue;
    public double pointValue;
    public String renZhengName;
    public String renZhengUrl;
    public String renZhengDes;
}
