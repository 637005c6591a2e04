package com.oblarel.bean;

public class CountryCode {
    public String chName;
    public String enName;
    public String countryCode;
    public String countryNum;
    public String firstLetter;
    public boolean first;
    public String code;
    public String displayName;
    public String countryName;
    public String name;
    public String country;
    public String sortLetter;
    public boolean firstInGroup;

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public boolean isFirstInGroup() {
        return firstInGroup;
    }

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
}
