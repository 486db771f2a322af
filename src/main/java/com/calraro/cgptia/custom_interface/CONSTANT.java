/*
 * Holds the app's shared string constants: the full addresses of the event server's PHP endpoints,
 * short endpoint names for the members API, preference keys, and the table, column and type names
 * used for notifications and advertisements. Every field in an interface is implicitly public,
 * static and final, so callers read them as CONSTANT.NAME or by implementing the interface, and
 * nothing here holds state.
 */
package com.calraro.cgptia.custom_interface;

public interface CONSTANT {

    /**
     * Ends in a slash, so joining it with one of the API names below, for example requestOtp,
     * gives members.example/api/v1/requestOtp with no extra separator.
     */
    String WEB_URL = "https://members.example/api/v1/";

    /************* FAIR SERVER URL ******************/
    String FAIR_SCANQR_VALUE = "https://events.example/scan_qrcode.php";
    /**
     * Unlike its neighbours, this address ends in a question mark, so parameters can be appended
     * straight after it as a query string, for example name=value.
     */
    String FAIR_MEMBER = "https://events.example/signup.php?";
    String FAIR_QRCODE = "https://events.example/getqrcode.php";
    String FAIR_ADD_EVENT = "https://events.example/add_event.php";
    String FAIR_PAYMENT = "https://events.example/submitpayment.php";
    String FAIR_PAYMENT_CODE = "https://events.example/getpaymentid.php";
    String FAIR_VERIFYPAYMENT="https://events.example/verifyPayment_order.php";
    String FAIR_EVENTS = "https://events.example/getevent.php";
    String FAIR_CHECHADMIN = "https://events.example/checkAdmin.php";

    /*********web API  ************/
    String API_LOGIN = "requestOtp";
    /**
     * Like the name above it, these API values are bare endpoint names rather than full addresses,
     * and they only become URLs once combined with a base such as WEB_URL.
     */
    String API_OTP_RESEND = "resendPWD";
    String API_VERIFICATION_OTP = "verifyUser";
    String API_GET_USER = "getUser";
    String API_USER_UPDATE_PROFILE = "updateProfile";
    String API_USER_UPDATE_VISITING = "updateVisiting";
    String API_USER_UPDATE_PARTNER = "updatePartner";
    String API_GET_IMP_NUM = "importantNumbers";
    String API_GET_NOTIFICATION = "getNotification";
    String API_GET_CATEGORIES = "getCategories";
    String API_GET_COMPANY_BY_ZONE = "getCompaniesByZone";
    String API_GET_SINGLE_COMPANY = "getCompany";
    String API_DELETE_IMAGE = "deletePics";
    String API_DELETE_PARTNER = "deletePartner";
    String API_EVENTS = "getAllEvents";
    String API_GET_COMMITTEE_LIST = "getCommitteeList";
    String API_EVENT_ATTENDING = "eventAttendAction";
    String API_EVENT_ATTENDEE_LIST = "getEventAttendees";
    String API_ADD_UPDATE_EVENT = "updateEvent";
    String API_ADS = "getAds";
    String API_SEND_NOTIFICATION = "sendNotification";
    String API_SINGLE_EVENT = "getOneEvent";
    String API_DELETE_EVENT = "deleteEvent";
    String API_UPLOAD_PRODUCT_IMAGES = "uploadProductImages";
    String API_UPLOAD_EVENT_IMAGES = "uploadEventPics";
    String API_GET_BDAY_LIST = "getReminder";
    String API_SEARCH ="searchData";
    String API_SEND_SMS = "sendSms";
    String API_SEND_SMS_ATT = "eventAttandeesSms";
    String API_GET_PRODUCT = "getProductList";
    String API_COMPANY_WISE_CATEGORY ="getCompaniesByCategory";


    /**
     * All preference keys share the pref_cgptia_ prefix, and each must stay unique, since two
     * constants with one value would read and write the same stored entry.
     */
    String PREF_LOGIN = "pref_cgptia_login";
    String PREF_USER_NAME = "pref_cgptia_name";
    String PREF_USER_ID = "pref_cgptia_user_id";
    String PREF_USER_TYPE = "pref_cgptia_user_type";
    String PREF_USER_COMPANY = "pref_cgptia_user_company";
    String PREF_USER_DATA = "pref_cgptia_user_data";
    String PREF_USER_MOBILE = "pref_cgptia_mobile";
    String PREF_USER_MAIL = "pref_cgptia_mail";
    String PREF_USER_START_DATE = "pref_cgptia_start_date";

    String PREF_ADMIN = "pref_cgptia_admin";
    String PREF_COMPANY_ID = "pref_cgptia_company_id";
    String PREF_LAST_EVENT_DATE = "pref_cgptia_event_date";
    String PREF_EVENTS = "pref_cgptia_events";
    String PREF_COMMITTEE_DETAILS = "pref_cgptia_committee_details";
    String PREF_MEMBER_COUNT = "pref_cgptia_member_count";
    String PREF_MEMBER_ROLE = "pref_cgptia_member_role";
    String PREF_NOTY_DATE = "pref_cgptia_noty_date";
    String PREF_ADS_DATE = "pref_cgptia_ads_date";




    /*************  TABLE NAME **********************/
    String TBL_NOTIFICATION = "tbl_notification";
    String TBL_ADVERTISEMENT = "tbl_advertisement";
    /*************  COLUMN NAME **********************/

    String NOTIFY_ID = "notify_id";
    String NOTIFY_DETAILS = "notify_details";
    String NOTIFY_GROUP_ID = "notify_group_id";
    String NOTIFY_GROUP_SUB_ID = "notify_group_sub_id";
    String NOTIFY_DATE_TIME = "notify_date_time";
    String NOTIFY_READ = "notify_read";
    String NOTIFY_TYPE = "notify_type";
    /**
     * Holds the same string as ADS_IS_VISIBLE, so either constant names a column called isVisible.
     */
    String IS_VISIBLE ="isVisible";

    String ADS_ID = "ads_id";
    String ADS_NAME = "name";
    String ADS_NUMBER = "number";
    String ADS_GRADE = "grade";
    String ADS_EXL_GROUP = "excluded";
    String ADS_WEBSITE = "website";
    String ADS_IMAGE_PATH = "image_path";
    String ADS_COMP_ID = "company_id";
    String ADS_USER_ID = "user_id";
    String ADS_DATE_START = "date_start";
    String ADS_DATE_END = "date_end";
    /**
     * SQL type keywords are case-insensitive, so Text, Blob and INTEGER are read the same whatever
     * their case.
     */
    String COLUMN_TYPE_TEXT = "Text";
    String COLUMN_TYPE_BLOB = "Blob";
    String COLUMN_TYPE_INT = "INTEGER";
    String ADS_IS_VISIBLE = "isVisible";
    String ADS_MAX_DATE = "ads_max_date";
    String DROP_MAX_DATE = "drop_max_date";
    String ADS_CREATED_AT = "created_at";
    String ADS_UPDATE_AT = "updated_at";
    String ADS_DELETE_AT = "deleted_at";

    String MUTESTATUS = "muteStatus";


    /**
     * Notification types are strings rather than numbers, so a check must compare against these
     * strings, for example "1".equals(type) for an event.
     */
    String NOTIFY_TYPE_EVENT = "1";
    String NOTIFY_TYPE_PHOTO = "2";
    String NOTIFY_TYPE_OTHER = "3";

    String APP_ADS_PATH = "/";
    /**
     * Ends in an underscore, so prefixing it to photo.jpg gives thumb_photo.jpg.
     */
    String IMAGE_ADD_THUMB = "thumb_";
    String IMAGE_CHECK_THUMB = "_th";
}
