package com.calraro.cgptia.model;

/**
 * An education entry of BaseFragment's lists: an id and its title.
 */
public class EducationModel {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
