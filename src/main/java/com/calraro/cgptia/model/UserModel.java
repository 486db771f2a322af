/*
 * Carries twenty-four text fields of one company profile, each with a getter and setter. The class
 * is Serializable so that ViewProfileActivity can receive it whole in its "UserData" extra and
 * hand the same object to both of its pages. No field is parsed or checked here, so any field may
 * be null.
 */
package com.calraro.cgptia.model;

import java.io.Serializable;

/**
 * A company profile as BaseFragment.dumpModel fills it; user_id holds the company id. Partners are
 * stored as "name:_:mobile_no:_:birth_date:_:id".
 */
public class UserModel implements Serializable {

    private String user_id;
    private String name;
    private String brand;
    private String company_name;
    private String office_address;
    private String city;
    /**
     * The pin is a String, so leading zeros survive.
     */
    private String pin;
    /**
     * The office, home and mobile numbers are text, with no format enforced.
     */
    private String office_number;
    private String home_number;
    private String mobile_no;
    private String email;
    /**
     * The birth date is text, not a date type.
     */
    private String birth_date;
    private String form_of_organisation;
    /**
     * All categories share one string; this class never splits it.
     */
    private String categories;
    private String member_of_association;
    /**
     * ViewProfileActivity loads the photo as the header logo, and a null or empty value leaves the
     * logo view without a picture or tap.
     */
    private String photo;
    /**
     * The hide flag is text, so readers compare its value as a string.
     */
    private String is_hide;
    /**
     * Both visiting cards load into the profile header. A tap opens each one in ImageActivity
     * marked as a visiting card, and a null or empty value gives that view neither picture nor
     * tap.
     */
    private String visiting_card1;
    private String visiting_card2;
    /**
     * These are five fixed partner slots, each holding one whole packed string, so a sixth partner
     * has no field. This class never splits the packed text into its four parts.
     */
    private String partner1;
    private String partner2;
    private String partner3;
    private String partner4;
    private String partner5;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getOffice_address() {
        return office_address;
    }

    public void setOffice_address(String office_address) {
        this.office_address = office_address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getOffice_number() {
        return office_number;
    }

    public void setOffice_number(String office_number) {
        this.office_number = office_number;
    }

    public String getHome_number() {
        return home_number;
    }

    public void setHome_number(String home_number) {
        this.home_number = home_number;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getForm_of_organisation() {
        return form_of_organisation;
    }

    public void setForm_of_organisation(String form_of_organisation) {
        this.form_of_organisation = form_of_organisation;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getMember_of_association() {
        return member_of_association;
    }

    public void setMember_of_association(String member_of_association) {
        this.member_of_association = member_of_association;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIs_hide() {
        return is_hide;
    }

    public void setIs_hide(String is_hide) {
        this.is_hide = is_hide;
    }

    public String getVisiting_card1() {
        return visiting_card1;
    }

    public void setVisiting_card1(String visiting_card1) {
        this.visiting_card1 = visiting_card1;
    }

    public String getVisiting_card2() {
        return visiting_card2;
    }

    public void setVisiting_card2(String visiting_card2) {
        this.visiting_card2 = visiting_card2;
    }

    public String getPartner1() {
        return partner1;
    }

    public void setPartner1(String partner1) {
        this.partner1 = partner1;
    }

    public String getPartner2() {
        return partner2;
    }

    public void setPartner2(String partner2) {
        this.partner2 = partner2;
    }

    public String getPartner3() {
        return partner3;
    }

    public void setPartner3(String partner3) {
        this.partner3 = partner3;
    }

    public String getPartner4() {
        return partner4;
    }

    public void setPartner4(String partner4) {
        this.partner4 = partner4;
    }

    public String getPartner5() {
        return partner5;
    }

    public void setPartner5(String partner5) {
        this.partner5 = partner5;
    }
}
