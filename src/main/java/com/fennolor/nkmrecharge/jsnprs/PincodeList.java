/*
 * Holds one lookup result, a city or taluka name and its district, as strings shaped like the
 * sample in the comment below.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class PincodeList {


    /**
     * city_taluka : Andheri
     * district : Mumbai
     */

    private String city_taluka;
    private String district;

    public String getCity_taluka() {
        return city_taluka;
    }

    public void setCity_taluka(String city_taluka) {
        this.city_taluka = city_taluka;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
