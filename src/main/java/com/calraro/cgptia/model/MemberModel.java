/*
 * Holds five text fields of one listed company, each with a plain getter and setter and each null
 * until set.
 */
package com.calraro.cgptia.model;

/**
 * One company row of a search, category or zone list.
 */
public class MemberModel {

    private String id;
    /**
     * The picture value is kept as given; nothing here checks its form.
     */
    private String pic;
    private String user_name;
    private String firm_name;
    /**
     * The category is a single string; nothing here splits it into parts.
     */
    private String category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getFirm_name() {
        return firm_name;
    }

    public void setFirm_name(String firm_name) {
        this.firm_name = firm_name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
