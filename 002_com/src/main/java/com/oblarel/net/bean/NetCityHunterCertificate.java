/*
 * Holds one traveller's identity document: name, type, number, gender and birthday.
 */
package com.oblarel.net.bean;

public class NetCityHunterCertificate {
    public String name;
    public int certificate_type;
    public String certificate_number;
    public int gender;
    public String birthday;
}
