/*
 * Holds the thirteen fields of one advertisement, all as strings, each with a plain getter and
 * setter; nothing is checked, parsed or defaulted here, so every field stays null until its setter
 * runs.
 */
package com.calraro.cgptia.model;

/**
 * One advertisement as getAds sends it and MyDBHandler stores it.
 */
public class AdsModel {

    private String ads_id;
    private String company_id;
    private String user_id;
    private String image_path;
    /**
     * The start and end dates are kept as the text they arrive in, and this class neither parses
     * nor compares them.
     */
    private String date_start;
    private String date_end;
    /**
     * The grade is text too, not a number, so any ordering by it has to convert it first.
     */
    private String grade;
    private String name;
    private String number;
    private String website;
    /**
     * Visibility is a String rather than a boolean, so a reader must compare its text, and the
     * getter keeps the field's name as getIsVisible.
     */
    private String isVisible;
    /**
     * The creation and update times are also plain text with no parsing.
     */
    private String created_at;
    private String updated_at;

    public String getAds_id() {
        return ads_id;
    }

    public void setAds_id(String ads_id) {
        this.ads_id = ads_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
