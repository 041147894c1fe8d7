/*
 * Holds the app-wide constants: endpoint URLs built by joining path suffixes onto one base string,
 * preference and key names, request and result codes, permission request codes, debug levels,
 * salary sign modes and screen titles. Every member is static and most are compile-time constants,
 * so other classes read them as Constants.NAME. The codes are plain ints, so some groups share
 * values, and only the comparison a caller makes tells them apart.
 */
package in.zalrabex.app.util;

import com.google.android.gms.maps.model.LatLng;

public class Constants {
    /*########################################################|| Service URL ||#####################################################################*/
    public static final String DBKEY = "zanskar";
    /**
     * Every URL_ constant below is this string followed by a path suffix, joined at compile time,
     * so changing this string moves all of them together.
     */
    public static final String SERVERAPIBASEURL = "https://api.service.example/public/";

    /**
     * Three registration endpoints share the user register path: the plain one, a social-network
     * variant and a contact-number variant.
     */
    public static final String URL_REGISTER = SERVERAPIBASEURL + "/user/register";
    public static final String URL_REGISTER_SOCIAL_NETWORKING = SERVERAPIBASEURL + "/user/register/social-networking";
    public static final String URL_REGISTER_CONTACT = SERVERAPIBASEURL + "/user/register/contact-number";
    /**
     * Login mirrors registration, with a plain endpoint and a social-network endpoint.
     */
    public static final String URL_LOGIN = SERVERAPIBASEURL + "/user/login";
    public static final String URL_LOGIN_SOCIAL_NETWORKING = SERVERAPIBASEURL + "/user/login/social-networking";
    /**
     * This is the user-side OTP check; URL_VERIFY_OTP_HELPER below verifies under the helper path
     * instead.
     */
    public static final String URL_VERIFY_OTP = SERVERAPIBASEURL + "/user/verify-otp";
    public static final String URL_RESET_PASSWORD = SERVERAPIBASEURL + "/user/reset-password";
    public static final String URL_HELP_TYPE_LIST = SERVERAPIBASEURL + "/helper/type-list";
    public static final String URL_SEND_EMAIL = SERVERAPIBASEURL + "/user/send-email";
    /**
     * Image removal has three endpoints: one for a user image, one for a helper image and one for
     * a helper's government ID image.
     */
    public static final String URL_USER_DELETE_IMAGE = SERVERAPIBASEURL + "/user/delete/image";
    public static final String URL_HELPER_DELETE_IMAGE = SERVERAPIBASEURL + "/helper/delete/image";
    public static final String URL_DELETE_HELPER_GOV_ID_IMAGE = SERVERAPIBASEURL + "/user/helper/gov-id/image/delete";
    /**
     * Removing a helper's account and removing only the job registration are separate endpoints.
     */
    public static final String URL_DELETE_HELPER_ACCOUNT = SERVERAPIBASEURL + "/helper/delete_account";
    public static final String URL_DELETE_HELPER_JOB_REGISTRATION = SERVERAPIBASEURL + "/helper/delete_job_registration";
    public static final String URL_HELPER = SERVERAPIBASEURL + "/user/helper";
    public static final String URL_HELP_CREATE = SERVERAPIBASEURL + "/helper/create";
    public static final String URL_HELP_UPDATE = SERVERAPIBASEURL + "/helper/update";
    public static final String URL_HELPER_DELETE = SERVERAPIBASEURL + "/user/helper/delete";
    public static final String URL_UPDATE_HELPER_ME = SERVERAPIBASEURL + "helper/update-profile";
    public static final String URL_UPDATE_HELPER_STATUS = SERVERAPIBASEURL + "helper/update-helperstatus";
    public static final String URL_HELPER_ME = SERVERAPIBASEURL + "/helper";
    public static final String URL_HELPER_ATTENDENCE = SERVERAPIBASEURL + "/helper/attendance";
    /**
     * Attendance deletion sits under the user helper path, while the attendance listing below sits
     * under the helper path.
     */
    public static final String URL_MUSTER_DELETE = SERVERAPIBASEURL + "/user/helper/delete/attendance";
    /**
     * Salary calculation and salary saving are separate calls on the same salary path.
     */
    public static final String URL_HELPER_SALARY_CALCULATE = SERVERAPIBASEURL + "/helper/salary/calculate";
    public static final String URL_HELPER_SALARY_SAVE = SERVERAPIBASEURL + "/helper/salary/save";
    /**
     * Two helper list endpoints coexist; they differ only in the new suffix on the second path.
     */
    public static final String URL_HELPER_LIST = SERVERAPIBASEURL + "/user/helper-list";
    public static final String URL_HELPER_LIST_NEW = SERVERAPIBASEURL + "/user/helper-list-new";
    /**
     * This is the only URL here that ends in a slash, so text appended to it starts a new path
     * segment.
     */
    public static final String URL_EMPLOYER_LIST = SERVERAPIBASEURL + "helper/employer-list/";
    public static final String URL_MUSTER_DETAIL = SERVERAPIBASEURL + "/helper/attendance-list";
    public static final String URL_CHECK_MOBILE_NUMBER = SERVERAPIBASEURL + "/user/check-mobile";
    public static final String URL_CHECK_USER_EXIST = SERVERAPIBASEURL + "/user/check-user-exist";
    public static final String URL_ME = SERVERAPIBASEURL + "/user";
    public static final String URL_MY_HELP = SERVERAPIBASEURL + "/myhelp";
    public static final String URL_UPDATE_ME = SERVERAPIBASEURL + "/user/update";
    public static final String URL_CHANGE_PASSWORD = SERVERAPIBASEURL + "/user/change-password";
    /**
     * Loan endpoints cover create, update, list and detail, all under the helper loan path.
     */
    public static final String URL_CREATE_LOAN = SERVERAPIBASEURL + "/helper/loan/create";
    public static final String URL_UPDATE_LOAN = SERVERAPIBASEURL + "/helper/loan/update";
    public static final String URL_LOAN_LIST = SERVERAPIBASEURL + "/helper/loan/list";
    public static final String URL_LOAN_DETAIL = SERVERAPIBASEURL + "/helper/loan/detail";
    /**
     * These are the helper OTP endpoints for sending, resending and verifying a code.
     */
    public static final String URL_SEND_OTP = SERVERAPIBASEURL + "/helper/send-otp";
    public static final String URL_HELPER_RESEND_OTP = SERVERAPIBASEURL + "/helper/resend-otp";
    public static final String URL_VERIFY_OTP_HELPER = SERVERAPIBASEURL + "/helper/verify-otp";
    /**
     * Helper-side location calls cover saving a check-in, reporting the current location and
     * responding to a request.
     */
    public static final String URL_SAVE_HELPER_CHECKED_IN = SERVERAPIBASEURL + "/helper/save-geometric";
    public static final String URL_SAVE_HELPER_CURRENT_LOCATION = SERVERAPIBASEURL + "/helper/current-location";
    public static final String URL_HELPER_RESPOND_CURRENT_LOCATION = SERVERAPIBASEURL + "/helper/respond-current-location";
    /**
     * Accepting and rejecting a location request exist both here under the helper path and below
     * under the user path.
     */
    public static final String URL_HELPER_ACCEPT_CURRENT_LOCATION = SERVERAPIBASEURL + "helper/accept-currentlocation-request";
    public static final String URL_HELPER_REJECT_CURRENT_LOCATION = SERVERAPIBASEURL + "helper/reject-currentlocation-request";
    public final static String URL_REJECT_LOC_REQUEST = SERVERAPIBASEURL + "/user/helper/loc-reject-request";
    public final static String URL_ACCEPT_LOC_REQUEST = SERVERAPIBASEURL + "/user/helper/loc-accept-request";
    public final static String URL_SEND_DETAILS_TO_POLICE = SERVERAPIBASEURL + "/user/helper/send-police-details";
    public final static String URL_SEND_MONEY_TO_RELATIVES= SERVERAPIBASEURL + "send/money-to/relatives";
    public final static String URL_APP_SHARE= SERVERAPIBASEURL + "app/share";
    /*########################################################|| Current Location Constant ||#####################################################*/
    public static final LatLng DEFAULTLATLNG = new LatLng(18.9750, 72.8258);  //Default latitude longitude
    /*########################################################|| Fragment Constants ||#############################################################*/
    public static final int HELP_FRAGMENT = 1;
    /**
     * This shares the value 1 with HELP_FRAGMENT, so a comparison against either one matches the
     * same screen index.
     */
    public static final int DEFAULT_FRAGMENT = 1;
    /**
     * The fragment indices run from 0 to 4 with no gaps: profile 0, help 1, muster 2, payments 3
     * and about 4.
     */
    public static final int PROFILE_FRAGMENT = 0;
    public static final int MUSTER_FRAGMENT = 2;
    public static final int PAYMENTS_FRAGMENT = 3;
    public static final int ABOUT_FRAGMENT = 4;
    public static final String CURRENT_FRAGMENT = "curr_frag";
    public static final String CURRENT_LOCATION_REQUEST = "currentLocation";
    public static final String OTHER_NOTIFICATION = "otherNotification";

    /*########################################################|| Shared Preference Constants ||####################################################*/
    public static final String SECRET_KEY = "secret_key";
    /**
     * These are the fully qualified class names of two activities, kept as strings rather than
     * Class references.
     */
    public static final String MAIN_ACTIVITY = "in.zalrabex.app.activity.MainActivity";
    public static final String HELPER_MANAGEMENT_ACTIVITY = "in.zalrabex.app.activity.HelperManagementActivity";
    /**
     * These are lowercase language names; LANGUAGE below is a separate key string, not one of
     * these values.
     */
    public static final String ENGLISH = "english";
    public static final String HINDI = "hindi";
    public static final String MARATHI = "marathi";

    public static final String LANGUAGE = "language";
    /**
     * USERID and USER_ID below are different strings, u_uuid and user_id, so the two keys are not
     * interchangeable.
     */
    public static final String USERID = "u_uuid";
    /**
     * Four keys share the fb_ prefix: name, picture, access token and user id.
     */
    public static final String USERNAME = "fb_name";
    public static final String USERPROFILEPIC = "fb_pic";
    public static final String FBACCESSTOKEN = "fb_token";
    public static final String FBUSERID = "fb_uid";
    public static final String USERTOKEN = "u_token";
    /**
     * These are date type tags for the date of birth, start, end and staff dates, each a distinct
     * string.
     */
    public static final String DOB_DATE_TYPE = "dob_date";
    public static final String START_DATE_TYPE = "start_date";
    public static final String END_DATE_TYPE = "end_date";
    public static final String STAFF_DATE_TYPE = "staff_date";
    /*########################################################|| Employee Registration Constants ||##################################################*/

    public static final String LOGIN_TYPE = "login_type";

    /**
     * This is a second set of user keys: the first seven carry the user_ prefix, alongside the u_
     * and fb_ keys above.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_IMG = "user_img";
    public static final String USER_LOGIN = "user_login";
    public static final String USER_FNAME = "user_fname";
    public static final String USER_LNAME = "user_lname";
    public static final String TOTAL_PREZZ = "total_prezz";

    /*########################################################|| Push Notification Constants ||####################################################*/
    public static final String FIREBASE_SENDER_ID = "YOUR_FIREBASE_SENDER_ID";

    //if you want to change Debug level only change DEBUG_LEVEL value to required
    public static final int DEBUG_FATAL = 1;
    /**
     * Levels rise from 1 for fatal to 3 for info; DEBUG_LEVEL is set to the highest, info.
     */
    public static final int DEBUG_ERROR = 2;
    public static final int DEBUG_INFO = 3;
    public static final int DEBUG_LEVEL = DEBUG_INFO;

    /*########################################################|| Social Network Constants ||###################################################*/
    public static final String FACEBOOK_PIC_PREFIX = "https://graph.facebook.com/";
    /**
     * The picture prefix above ends with a slash and this postfix starts with one, so an
     * identifier placed between them completes the path.
     */
    public static final String FACEBOOK_PIC_POSTFIX = "/picture?type=large";
    /**
     * These are the social login mode values: register or login.
     */
    public static final String SOCIAL_LOGIN_TYPE_REGISTER = "register";
    public static final String SOCIAL_LOGIN_TYPE_LOGIN = "login";
    /**
     * This is declared without final, so unlike its neighbours it is a mutable static field.
     */
    public static String ARG_SCREEN_NUMBER = "screen_number";

    /*########################################################|| HTTP Request Constants ||###################################################*/

    public static final int HTTP_TIMEOUT = 60 * 1000;
    /**
     * Request and response codes are equal only for the basic flow, at 11. The security, salary
     * and loan flows use a value ending in 1 for the request and the next value for the response,
     * such as 21 and 22.
     */
    public static final int BASIC_REQUEST_CODE = 11;
    public static final int BASIC_RESPONSE_CODE = 11;
    /**
     * Basic results are 121 for not saved and 122 for saved to server; security uses 111 and 112.
     */
    public static final int BASIC_NOT_SAVE = 121;
    public static final int BASIC_SAVE_SERVER = 122;
    public static final int SECURITY_REQUEST_CODE = 21;
    public static final int SECURITY_RESPONSE_CODE = 22;
    public static final int SECURITY_SAVE_SQLITE = 111;
    public static final int SECURITY_SAVE_SERVER = 112;
    public static final int SALARY_REQUEST_CODE = 31;
    public static final int SALARY_RESPONSE_CODE = 32;
    /**
     * Salary and loan save codes are the same, 101 and 102, so the value alone cannot tell a
     * salary save from a loan save.
     */
    public static final int SALARY_SAVE_SQLITE = 101;
    public static final int SALARY_SAVE_SERVER = 102;
    public static final int LOAN_REQUEST_CODE = 41;
    public static final int LOAN_RESPONSE_CODE = 42;
    public static final int LOAN_SAVE_SQLITE = 101;
    public static final int LOAN_SAVE_SERVER = 102;
    /**
     * The save targets are 1 for the server and 2 for a draft, as the names give.
     */
    public static final int SAVE_TO_SERVER = 1;
    public static final int SAVE_AS_DRAFT = 2;
    /**
     * The image source kinds are 1 for a file and 2 for a URL.
     */
    public static final int IMAGE_TYPE_FILE = 1;
    public static final int IMAGE_TYPE_URL = 2;

    /*########################################################|| Help Category Constants ||###################################################*/

    public static final String KEY_CATEGORY_FILTER = "ALL";
    /**
     * These are the string names for the camera and gallery sources.
     */
    public static final String CAMERA = "camera";
    public static final String GALLERY = "gallery";
    /**
     * The permission request codes are 1, 2, 4 and 5, and each one is distinct from the others.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 1;
    public static final int GALLERY_PERMISSION_REQUEST = 2;
    public static final int SELECT_CONTACT_PERMISSION_REQUEST = 4;
    public static final int LOCATION_PERMISSION_REQUEST = 5;
    /**
     * SalaryDialogTextWatcher reads these sign modes: 0 forces a leading plus, 1 forces a leading
     * minus, and 2 keeps whichever sign the text has.
     */
    public static final int SUB_SALARY = 1;
    public static final int ADD_SALARY = 0;
    public static final int ADD_OR_SUB_SALARY = 2;


    /*########################################################|| Screen Title Constants ||###################################################*/

    public static final String NEW_HELPER = "New Helper";
    /**
     * Screen titles are fixed English strings, defined apart from the language values above.
     */
    public static final String MARK_OVERTIME = "Mark Overtime";
    public static final String ATTENDENCE_OF_THIS_MONTH = "Attendance of this month";
    public static final String MARK_LEAVE = "Mark Leave";
    public static final String START_DATE = "Start Date";
    public static final String DATE_OF_BIRTH = "Date of Birth";
    public static final String LOAN_START_DATE = "Loan Start Date";
    public static final String TERMINATION_DATE = "Termination Date";

    /*########################################################|| Image Url Constants ||###################################################*/
    public static final String IMAGE_PATH_URL = "http://media.service.example/app/images/";

    /*########################################################|| Support Email ||###################################################*/
    public static String[] SUPPORT_EMAIL_ARRAY = {"support@contact.example"};


}
