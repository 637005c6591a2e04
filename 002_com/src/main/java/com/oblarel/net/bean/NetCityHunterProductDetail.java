/*
 * Pairs one NetCityHunterProduct with one CityHunterUser in a single object.
 */
package com.oblarel.net.bean;

public class NetCityHunterProductDetail {
    public NetCityHunterProduct product;
    public CityHunterUser user;
}
