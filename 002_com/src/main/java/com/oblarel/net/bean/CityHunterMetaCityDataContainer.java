/*
 * Groups overseas and domestic city data, mapped by fastjson from "oversea_city" and
 * "domestic_city".
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CityHunterMetaCityDataContainer {

    @JSONField(name = "oversea_city")
    private CityHunterMetaCityData overseaCity;

    @JSONField(name = "domestic_city")
    private CityHunterMetaCityData domesticCity;

    /**
     * Unlike CityHunterMetaCityData, both fields stay null until they are set or parsed, so
     * callers must check for a missing section.
     */
    public CityHunterMetaCityDataContainer() {

    }

    public CityHunterMetaCityData getOverseaCity() {
        return overseaCity;
    }

    public CityHunterMetaCityData getDomesticCity() {
        return domesticCity;
    }

    public void setOverseaCity(CityHunterMetaCityData overseaCity) {
        this.overseaCity = overseaCity;
    }

    public void setDomesticCity(CityHunterMetaCityData domesticCity) {
        this.domesticCity = domesticCity;
    }
}
