package com.oblarel.bean;

import java.io.Serializable;

/**
 * A country of the phone number pickers: its names, ISO code (countryCode), dialling code
 * (countryNum) and the index letter of its group, first marking the first of a group.
 */
public class CountryCode implements Serializable {
    public String chName;
    public String enName;
    public String countryCode;
    public String countryNum;
    public String firstLetter;
    public boolean first;

    public void setChName(String chName) {
        this.chName = chName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryNum(String countryNum) {
        this.countryNum = countryNum;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * The dialling code, e.g. "86".
     */
    public String getCode() {
        return countryNum;
    }

    public String getName() {
        return chName;
    }

    public String getDisplayName() {
        return chName;
    }

    public String getCountryName() {
        return chName;
    }

    public String getCountry() {
        return countryCode;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getSortLetter() {
        return firstLetter;
    }

    public boolean isFirstInGroup() {
        return first;
    }
}
