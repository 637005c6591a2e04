/*
 * Carries a status string, two product lists that both start empty, and an int next_start.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

public class NetCityHunterProducts {
    public String status;
    public List<NetCityHunterProduct> product_list = new ArrayList<>();
    public List<NetCityHunterProduct> products = new ArrayList<>();
    public int next_start;
}
