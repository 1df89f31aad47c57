/*
 * Plain holder of one item's coordinates and address parts: each field is read and written only
 * through its own getter and setter, with no checks, rounding or conversion between them.
 */
package com.prisario.gallery.entity;

/**
 * The place recorded for one media item (image table: longitude, latitude and the address
 * columns).
 */
public class MediaInfo {
    /**
     * Both coordinates are primitives that read 0.0 until set, so an item with no recorded place
     * cannot be told apart from one at 0,0 by these fields alone.
     */
    private double longitude;
    private double latitude;
    /**
     * The address parts are independent strings that stay null until set; nothing here keeps them
     * consistent with the coordinates or with each other.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String address;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
