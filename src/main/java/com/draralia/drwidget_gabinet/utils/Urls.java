/*
 * Builds, once when the class initializes, host-relative URL templates and OAuth token request
 * parameters, leaving named ##...## markers where per-request values such as the token, a patient
 * id or a date belong. Path prefixes and markers are plain literals, and the public templates
 * combine them with String.format, so each constant is a finished string in which only the markers
 * remain to be replaced. createProperlyLoginLink returns the token request parameters for either a
 * password or a refresh-token grant. chooseProperlyCore returns the base host: production, test,
 * or an override taken from a system property.
 */
package com.draralia.drwidget_gabinet.utils;

import com.weldanor.utils.Utils;

/**
 * Only static members and constants, with no mutable state, so nothing here depends on the order
 * of calls.
 */
public class Urls {

    /**
     * The hosts end without a slash, while the API prefixes begin with one.
     */
    private static final String HOST_TEST = "https://dev2.clinicapp.example";
    private static final String HOST_PROD = "https://clinicapp.example";

    // api/mobile/
    private static final String API = "/secure/api/mobile/";
    /**
     * Versioned prefix that GET_ABSENCES and GET_ERECIPE_DS_HINT use directly.
     */
    private static final String API_V1 = "/secure/api/v1/";
    /**
     * Written out in full rather than built from API_V1, so editing API_V1 leaves this prefix
     * unchanged.
     */
    private static final String API_V1_GABINET = "/secure/api/v1/gabinet/";
    private static final String API_ERECIPE = "/secure/api/erecipe/";
    /**
     * Token endpoint path, public and unformatted, unlike the grant parameter strings below, which
     * stay private and are reached only through createProperlyLoginLink.
     */
    public static final String GABINET_LOGIN = "/secure/o/token/";
    /**
     * The positional %s slots are, in order, client id, client secret, username and password;
     * scope is fixed at write.
     */
    private static final String GABINET_LOGIN_PASS = "format=json&client_id=%s&client_secret=%s&grant_type=password&username=%s&password=%s&scope=write";
    /**
     * The slots are, in order, client id, client secret and refresh token.
     */
    private static final String GABINET_LOGIN_TOKEN = "format=json&client_id=%s&client_secret=%s&refresh_token=%s&grant_type=refresh_token&scope=write";
    /**
     * createProperlyLoginLink passes this value for both the client_id slot and the client_secret
     * slot.
     */
    private static final String CLIENT_ID = "gabinetMobAPI";
    public static final String MARKET_ADOBE_READER_DOWNLOAD_URI = "market://details?id=com.adobe.reader";
    public static final String MARKET_OPEN_OFFICE_DOWNLOAD_URI = "market://details?id=com.andropenoffice&hl=pl";

    /**
     * Unlike the other templates, this is a complete absolute URL over plain http and carries no
     * markers.
     */
    public static final String TEST = "http://api.m.medvendor.example/mobile/clinicapp/new_log.php";

    /**
     * Each marker is embedded verbatim in the templates below, at the position where its value
     * belongs, and a template is a requestable URL only once every marker in it is replaced.
     * Marker text does not always follow the constant name: DOCUMENT_ID_VALUE keeps its _VALUE
     * suffix inside the marker, LOGIN_VALUE does not, and FACILIY_ID's marker reads FACILITY_ID.
     * For that reason, replace by the constant, not by a hand-typed string.
     */
    public static final String LOGIN_VALUE = "##LOGIN##";
    public static final String PASSWORD_VALUE = "##PASSWORD##";
    public static final String TOKEN_VALUE = "##TOKEN##";
    public static final String ADDRESS_VALUE = "##ADDRESS##";
    public static final String PATIENT_URL_VALUE = "##PATIENT_URL##";
    public static final String DOCTOR_ID_VALUE = "##DOCTOR_ID##";
    public static final String PATIENT_ID_VALUE = "##PATIENT_ID##";
    public static final String DOCUMENT_ID_VALUE = "##DOCUMENT_ID_VALUE##";
    public static final String E_RECIPE_ID_VALUE = "##E_RECIPE_ID_VALUE##";
    public static final String VISIT_ID_VALUE = "##VISIT_ID_VALUE##";
    public static final String DATE_VALUE = "##DATE##";
    public static final String FORM_ID_VALUE = "##FORM_ID_VALUE##";
    public static final String AUTHORIZED_ID_VALUE = "##AUTHORIZED_ID_VALUE##";
    public static final String FACILIY_ID = "##FACILITY_ID##";
    public static final String PERSON_ID_VALUE = "##PERSON_ID_VALUE##";
    public static final String PESEL_VALUE = "##PESEL_VALUE##";
    public static final String DEPARTMENT_ID = "##DEPARTMENT_ID##";
    public static final String SEARCHED_TEXT_VALUE = "##SEARCHED_TEXT##";
    /**
     * GET_VISIT_DAYS sends DATE_TO_VALUE as date__lte and DATE_FROM_VALUE as date__gte, and
     * CHECK_IS_OFFICE_FREE puts DATE_TO_VALUE in its single date slot.
     */
    public static final String DATE_TO_VALUE = "##DATE_TO_VALUE##";
    public static final String DATE_FROM_VALUE = "##DATE_FROM_VALUE##";
    public static final String OFFICE_ID_VALUE = "##OFFICE_ID_VALUE##";
    public static final String TIME_FROM_VALUE = "##TIME_FROM_VALUE##";
    public static final String TIME_TO_VALUE = "##TIME_TO_VALUE##";
    /**
     * Both exclude markers take whatever text the caller supplies, because the templates give them
     * no default.
     */
    public static final String EXCLUDE_CANCELED_VALUE = "##EXCLUDE_CANCELED_VALUE##";
    public static final String EXCLUDE_ARCHIEVED_VALUE = "##EXCLUDE_ARCHIEVED_VALUE##";

    /**
     * Both limit constants hold the same marker text, so replacing either one fills the limit slot
     * of VISITS_LIST and of PATIENTS_LIST alike.
     */
    public static final String PATIENTS_LIMIT_VALUE = "##LIMIT##";
    public static final String VISITS_LIMIT_VALUE = "##LIMIT##";
    public static final String FCM_TOKEN = "##FCM_TOKEN##";

    /**
     * Here the marker is the whole base address rather than an id, so everything before the query
     * string comes from the value that replaces ADDRESS_VALUE.
     */
    public static final String PATIENTS_ADDRESS_URL = String.format("%s?format=json&oauth_consumer_key=%s", ADDRESS_VALUE, TOKEN_VALUE);
    /**
     * Same shape as PATIENTS_ADDRESS_URL, but the part before the query comes from
     * PATIENT_URL_VALUE.
     */
    public static final String SUPERVISOR_URL = String.format("%s?format=json&oauth_consumer_key=%s", PATIENT_URL_VALUE, TOKEN_VALUE);

    /**
     * A bare query string that begins with '?', for appending to a path with no query of its own;
     * after formatting it reads ?format=json&oauth_consumer_key=##TOKEN##.
     */
    public static final String AUTH = String.format("?format=json&oauth_consumer_key=%s", TOKEN_VALUE);

    /**
     * An absolute site address that does not depend on chooseProperlyCore.
     */
    public static final String REGISTER_SITE_URL = "http://clinicapp.example";
    public static final String HELP_EMAIL_ADDRESS = "contact@clinicapp.example";
    public static final String EMAIL = "##EMAIL##";
    public static final String PHONE = "##PHONE##";
    public static final String WWW = "##WWW##";
    /**
     * Four markers must be replaced: EMAIL, PHONE, WWW and TOKEN_VALUE. The token goes in
     * access_token with token_type=bearer, not in oauth_consumer_key.
     */
    public static final String GET_RODO = String.format("/secure/patient_rodo_information_pdf/1/?contact_email=%s&contact_phone=%s&contact_www=%s&access_token=%s&token_type=bearer", EMAIL, PHONE, WWW, TOKEN_VALUE);
    /**
     * The patient id sits in the path, and GET_AUTHORIZATION follows the same pattern with
     * different fixed trailing segments.
     */
    public static final String GET_AGREEMENT = String.format("/secure/patient_data_agreement_pdf/%s/1/1/", PATIENT_ID_VALUE);
    public static final String GET_AUTHORIZATION = String.format("/secure/patient_ice_pdf/%s/0/1/", PATIENT_ID_VALUE);
    /**
     * Formatting gives
     * /secure/api/mobile/identifyPersonByToken/?format=json&oauth_consumer_key=##TOKEN##.
     */
    public static final String GET_ACTUAL_LOGGED_USER_ID = String.format("%sidentifyPersonByToken/?format=json&oauth_consumer_key=%s", API, TOKEN_VALUE);
    /**
     * String.format fills the slots left to right, giving
     * /secure/api/mobile/visit/?format=json&oauth_consumer_key=##TOKEN##&doctor=##DOCTOR_ID##&date=##DATE##&limit=##LIMIT##.
     */
    public static final String VISITS_LIST = String.format("%svisit/?format=json&oauth_consumer_key=%s&doctor=%s&date=%s&limit=%s", API, TOKEN_VALUE, DOCTOR_ID_VALUE, DATE_VALUE, VISITS_LIMIT_VALUE);
    /**
     * Same endpoint as VISITS_LIST, but filtered by date only, with no doctor or limit parameter.
     */
    public static final String VISITS_LIST_FOR_REGISTRATION = String.format("%svisit/?format=json&oauth_consumer_key=%s&date=%s", API, TOKEN_VALUE, DATE_VALUE);
    public static final String PATIENTS_LIST = String.format("%spatient/?format=json&oauth_consumer_key=%s&limit=%s", API, TOKEN_VALUE, PATIENTS_LIMIT_VALUE);
    /**
     * Bare paths like this one and the next carry no query and no token, and nothing in this class
     * adds one to them.
     */
    public static final String SEND_PHOTO = String.format("%ssetDocument/", API);
    public static final String SEND_DOCTOR_PHOTO = String.format("%ssetUnassignedFile/", API);
    /**
     * The literals are split across lines only for length and join into one format string whose
     * three slots take API, the patient id and the token. The elements list is comma-separated and
     * ends in date_from: and date_to: with nothing after the colons, and no format=json is
     * requested.
     */
    public static final String GET_PATIENT_CARD_AS_PDF_URL = String.format("%sgetPatientCard/%s?oauth_consumer_key=%s&" +
            "elements=all_period,patient_history_view,medical_data_view,laboratory_data_view,insurance_history_view,sick_leave_view,payment_info,terapy_view," +
            "date_from:,date_to:", API, PATIENT_ID_VALUE, TOKEN_VALUE);
    /**
     * A path fragment only, ending in a slash, with no query.
     */
    public static final String PATIENT_API_FRAGMENT = String.format("%spatient/%s/", API, PATIENT_ID_VALUE);
    public static final String PATIENT_DOCUMENTS = String.format("%sdocuments/?format=json&oauth_consumer_key=%s&patient=%s", API, TOKEN_VALUE, PATIENT_ID_VALUE);
    public static final String USER_DOCUMENTS = String.format("%sdocuments/?format=json&oauth_consumer_key=%s", API, TOKEN_VALUE);
    public static final String GET_DOCUMENT = String.format("%sgetDocument/?oauth_consumer_key=%s&id=%s", API, TOKEN_VALUE, DOCUMENT_ID_VALUE);
    /**
     * No slash stands between getInformationAboutVisit and the query, unlike most of the mobile
     * endpoints.
     */
    public static final String GET_PATIENT_VISIT_DETAILS = String.format("%sgetInformationAboutVisit?format=json&oauth_consumer_key=%s&visit_id=%s", API, TOKEN_VALUE, VISIT_ID_VALUE);
    public static final String END_VISIT = String.format("%scloseVisit", API);
    /**
     * The two literals join into one format string, and the date markers are passed upper bound
     * first to match date__lte before date__gte. The limit is fixed at 1000.
     */
    public static final String GET_VISIT_DAYS = String.format("%sdayswithvisits/?format=json&oauth_consumer_key=%s&date__lte=%s" +
            "&date__gte=%s&doctor=%s&limit=1000&exclude_canceled=%s&exclude_archived=%s", API, TOKEN_VALUE, DATE_TO_VALUE, DATE_FROM_VALUE, DOCTOR_ID_VALUE, EXCLUDE_CANCELED_VALUE, EXCLUDE_ARCHIEVED_VALUE);
    /**
     * Like GET_VISIT_DAYS without the date bounds, but the two exclude parameters appear in the
     * opposite order.
     */
    public static final String GET_ALL_VISIT_DAYS = String.format("%sdayswithvisits/?format=json&oauth_consumer_key=%s&doctor=%s&limit=1000&exclude_archived=%s&exclude_canceled=%s", API, TOKEN_VALUE, DOCTOR_ID_VALUE, EXCLUDE_ARCHIEVED_VALUE, EXCLUDE_CANCELED_VALUE);
    /**
     * The only template formatted with an extra argument ahead of the pattern; its slots still
     * take API, TOKEN_VALUE, DATE_TO_VALUE, TIME_FROM_VALUE, TIME_TO_VALUE and OFFICE_ID_VALUE in
     * that order.
     */
    public static final String CHECK_IS_OFFICE_FREE = String.format(Utils.PL, "%scheckOfficeState/?format=json&oauth_consumer_key=%s&date=%s&time_from=%s&time_to=%s&office_id=%s", API, TOKEN_VALUE, DATE_TO_VALUE, TIME_FROM_VALUE, TIME_TO_VALUE, OFFICE_ID_VALUE);
    public static final String ADD_VISIT = String.format("%saddDoctorVisit/?format=json&oauth_consumer_key=%s", API, TOKEN_VALUE);
    public static final String GET_DOCUMENTS_PLACE = String.format("%sgetFacilityFilesSize/?format=json&oauth_consumer_key=%s", API, TOKEN_VALUE);
    /**
     * Whatever text replaces SEARCHED_TEXT_VALUE lands in the query exactly as given, since no
     * encoding is applied here.
     */
    public static final String GET_ICD_10 = String.format("%smobile_icd10_hints/?format=json&oauth_consumer_key=%s&search_text=%s", API, TOKEN_VALUE, SEARCHED_TEXT_VALUE);
    public static final String GET_NOTES = String.format("%spatientnote/?format=json&oauth_consumer_key=%s&patient=%s", API, TOKEN_VALUE, PATIENT_ID_VALUE);
    public static final String SEND_NOTES = String.format("%spatientnote/?oauth_consumer_key=%s", API, TOKEN_VALUE);
    /**
     * EDIT_NOTE and GET_VISIT format to identical strings, as do AGREEMENT_ACCEPTATION and
     * GET_AUTHORIZED, so each pair differs only in name.
     */
    public static final String EDIT_NOTE = String.format("%svisit/%s/?format=json&oauth_consumer_key=%s", API, VISIT_ID_VALUE, TOKEN_VALUE);
    public static final String GET_WORKERS = String.format("%sperson/?format=json&oauth_consumer_key=%s", API, TOKEN_VALUE);
    public static final String AGREEMENT_ACCEPTATION = String.format("%spatient/%s/?format=json&oauth_consumer_key=%s", API, PATIENT_ID_VALUE, TOKEN_VALUE);
    public static final String GET_VISIT = String.format("%svisit/%s/?format=json&oauth_consumer_key=%s", API, VISIT_ID_VALUE, TOKEN_VALUE);
    public static final String GET_AUTHORIZED = String.format("%spatient/%s/?format=json&oauth_consumer_key=%s", API, PATIENT_ID_VALUE, TOKEN_VALUE);
    public static final String ADD_AUTHORIZED = String.format("%sincaseofemergency/?format=json&oauth_consumer_key=%s", API, TOKEN_VALUE);
    /**
     * Unlike ADD_AUTHORIZED, this one puts the authorized person's id in the path.
     */
    public static final String DELETE_AUTHORIZED = String.format("%sincaseofemergency/%s/?format=json&oauth_consumer_key=%s", API, AUTHORIZED_ID_VALUE, TOKEN_VALUE);
    public static final String VALIDATE_VISIT = String.format("%svalidateVisit", API);
    // API V1
    public static final String GET_ACTUAL_LOGGED_USER_TWO = String.format("%sself/?format=json&access_token=%s", API_V1_GABINET, TOKEN_VALUE);
    /**
     * SEARCH_PATIENTS_ALL, on the next line, is the same endpoint without the query parameter.
     */
    public static final String SEARCH_PATIENTS = String.format("%spatient/search/?format=json&access_token=%s&query=%s", API_V1_GABINET, TOKEN_VALUE, SEARCHED_TEXT_VALUE);
    public static final String SEARCH_PATIENTS_ALL = String.format("%spatient/search/?format=json&access_token=%s", API_V1_GABINET, TOKEN_VALUE);
    public static final String EDIT_VISIT = String.format("%svisit/%s/?access_token=%s", API_V1_GABINET, VISIT_ID_VALUE, TOKEN_VALUE);
    public static final String ADD_PATIENT = String.format("%spatient/quick_add/?format=json&access_token=%s&token_type=bearer", API_V1_GABINET, TOKEN_VALUE);
    public static final String ADD_PATIENT_FULL = String.format("%spatient/?format=json&access_token=%s&token_type=bearer", API_V1_GABINET, TOKEN_VALUE);
    /**
     * Three markers: the facility id goes in the path, then the token and the department id go in
     * the query, where departments_ids takes whatever text replaces DEPARTMENT_ID.
     */
    public static final String GET_DOCTORS_AND_NURSES = String.format("%sfacility/%s/possible_doctors_for_departments_and_specialty/?format=json&access_token=%s&departments_ids=%s", API_V1_GABINET, FACILIY_ID, TOKEN_VALUE, DEPARTMENT_ID);
    public static final String GET_DEPARTSMENTS_LIST = String.format("%sfacility/%s/departments/?format=json&access_token=%s", API_V1_GABINET, FACILIY_ID, TOKEN_VALUE);
    public static final String CHANGE_VISIT_STATE = String.format("%svisit/%s/change_state/?format=json&&access_token=%s", API_V1_GABINET, VISIT_ID_VALUE, TOKEN_VALUE);
    public static final String GET_FACILITY_INFO = String.format("%sfacility/%s/?format=json&access_token=%s", API_V1_GABINET, FACILIY_ID, TOKEN_VALUE);
    /**
     * Although it sits under the v1 prefix, this template and several others below pass the token
     * as oauth_consumer_key rather than access_token; replacing TOKEN_VALUE fills either form.
     */
    public static final String GET_E_RECIPES = String.format("%svisit/%s/recipes/?format=json&oauth_consumer_key=%s", API_V1_GABINET, VISIT_ID_VALUE, TOKEN_VALUE);
    /**
     * The person id and the department id both sit in the path, in that order.
     */
    public static final String GET_ERECIPE_DEPARTMENT = String.format("%sperson/%s/erecipe_place_description/%s/?format=json&access_token=%s", API_V1_GABINET, PERSON_ID_VALUE, DEPARTMENT_ID, TOKEN_VALUE);
    /**
     * The page size is fixed at 10 in the template.
     */
    public static final String GET_E_RECIPES_HISTORY = String.format("%spatient/%s/closed_recipes/?format=json&oauth_consumer_key=%s&page_size=10", API_V1_GABINET, PATIENT_ID_VALUE, TOKEN_VALUE);
    /**
     * The fixed state filter here is P, while GET_RECIPE_ORDERS uses N, and this one is also
     * narrowed by visit id.
     */
    public static final String GET_RECIPE_ORDERS_FOR_VISIT = String.format("%srecipe_order/?format=json&oauth_consumer_key=%s&visit_id=%s&state=P", API_V1_GABINET, TOKEN_VALUE, VISIT_ID_VALUE);
    public static final String GET_RECIPE_ORDERS = String.format("%srecipe_order/?format=json&access_token=%s&state=N", API_V1_GABINET, TOKEN_VALUE);
    public static final String REMOVE_RECIPE_ORDER = String.format("%srecipe_order/%s/reject/?format=json&access_token=%s", API_V1_GABINET, E_RECIPE_ID_VALUE, TOKEN_VALUE);
    public static final String GET_VISIT_HISTORY = String.format("%spatient/%s/past_visits/?format=json&oauth_consumer_key=%s", API_V1_GABINET, PATIENT_ID_VALUE, TOKEN_VALUE);
    public static final String GET_RECOGNITIONS = String.format("%spatient/%s/recognitions/?format=json&oauth_consumer_key=%s", API_V1_GABINET, PATIENT_ID_VALUE, TOKEN_VALUE);
    public static final String GET_TEMPLATES = String.format("%sperson/visit_stencils/?format=json&access_token=%s", API_V1_GABINET, TOKEN_VALUE);
    /**
     * person_id is filled from the DOCTOR_ID_VALUE marker, so the same replacement that fills
     * doctor in VISITS_LIST serves here.
     */
    public static final String GET_VISIT_TYPES = String.format("%svisit/available_visit_types/?format=json&oauth_consumer_key=%s&person_id=%s&office_id=%s", API_V1_GABINET, TOKEN_VALUE, DOCTOR_ID_VALUE, OFFICE_ID_VALUE);
    public static final String GET_FORMS = String.format("%svisit/%s/details/?format=json&oauth_consumer_key=%s", API_V1_GABINET, VISIT_ID_VALUE, TOKEN_VALUE);
    public static final String GET_FORM_PDF = String.format("%sform/%s/pdf/?access_token=%s&token_type=bearer", API_V1_GABINET, FORM_ID_VALUE, TOKEN_VALUE);
    public static final String GET_RESERVATIONS = String.format("%svisit-to-approve/?format=json&access_token=%s", API_V1_GABINET, TOKEN_VALUE);
    public static final String FCM_REGISTER = String.format("%sfcm_devices/?format=json&access_token=%s&token_type=bearer", API_V1_GABINET, TOKEN_VALUE);
    /**
     * The device token marker goes in the path, not in the query.
     */
    public static final String FCM_DELETE = String.format("%sfcm_devices/%s/?format=json&access_token=%s&token_type=bearer", API_V1_GABINET, FCM_TOKEN, TOKEN_VALUE);
    public static final String GET_DOCUMENT_TYPES = String.format("%sfacility/document_types/?format=json&access_token=%s", API_V1_GABINET, TOKEN_VALUE);
    /**
     * DOCUMENT_ID_VALUE sits in the path here, while GET_DOCUMENT uses the same marker as a query
     * value.
     */
    public static final String SET_PATIENT_AND_TYPE_TO_DOC = String.format("%sunassigned_file/%s/assign/?format=json&access_token=%s", API_V1_GABINET, DOCUMENT_ID_VALUE, TOKEN_VALUE);
    public static final String SEND_PROFILE_IMAGE = String.format("%sperson/%s/update_profile_image/?format=json&access_token=%s", API_V1_GABINET, PERSON_ID_VALUE, TOKEN_VALUE);
    public static final String GET_PROFILE_IMAGE = String.format("%sperson/%s/get_profile_image/?format=json&oauth_consumer_key=%s", API_V1_GABINET, PERSON_ID_VALUE, TOKEN_VALUE);
    /**
     * The facility id and PESEL_VALUE both sit in the path.
     */
    public static final String GET_NAME_FROM_EWUS = String.format("%sfacility/%s/get_data_from_ewus/%s/?format=json&oauth_consumer_key=%s", API_V1_GABINET, FACILIY_ID, PESEL_VALUE, TOKEN_VALUE);
    /**
     * Built on API_V1 rather than the gabinet prefix; start takes DATE_FROM_VALUE, end takes
     * DATE_TO_VALUE, and person_id takes the doctor marker.
     */
    public static final String GET_ABSENCES = String.format("%sschedule/schedule_element/schedules_absences_office_changes/?access_token=%s&start=%s&end=%s&person_id=%s", API_V1, TOKEN_VALUE, DATE_FROM_VALUE, DATE_TO_VALUE, DOCTOR_ID_VALUE);

    // RECEPTY ELEKTRONICZNE
    public static final String GET_ERECIPE_DS_HINT = String.format("%sdictionaries/dosage/?oauth_consumer_key=%s", API_V1, TOKEN_VALUE);
    /**
     * Every e-recipe template uses API_ERECIPE, and those that take E_RECIPE_ID_VALUE place it in
     * the path after recipe/.
     */
    public static final String CREATE_E_RECIPE_WORKING_COPY = String.format("%srecipe/?format=json&access_token=%s&token_type=bearer", API_ERECIPE, TOKEN_VALUE);
    public static final String CREATE_E_RECIPE_WORKING_COPY_FROM_PATIENT = String.format("%srecipe/new_draft_straight/?format=json&access_token=%s&token_type=bearer", API_ERECIPE, TOKEN_VALUE);
    public static final String SEND_E_RECIPE_WORKING_COPY = String.format("%srecipe/%s/send/?format=json&access_token=%s&token_type=bearer", API_ERECIPE, E_RECIPE_ID_VALUE, TOKEN_VALUE);
    /**
     * This one carries no query at all, so, unlike its neighbours, no token appears in the URL.
     */
    public static final String SEND_E_RECIPE_SMS = String.format("%srecipe/%s/send_sms/", API_ERECIPE, E_RECIPE_ID_VALUE);
    public static final String SEND_E_RECIPE_EMAIL = String.format("%srecipe/%s/send_email/?access_token=%s&token_type=bearer", API_ERECIPE, E_RECIPE_ID_VALUE, TOKEN_VALUE);
    public static final String GET_RECIPE_IMAGE = String.format("%srecipe/%s/?format=json&oauth_consumer_key=%s", API_ERECIPE, E_RECIPE_ID_VALUE, TOKEN_VALUE);
    public static final String DELETE_RECIPE_WORKING_COPY = String.format("%srecipe/%s/cancel/?format=json&oauth_consumer_key=%s", API_ERECIPE, E_RECIPE_ID_VALUE, TOKEN_VALUE);

    /**
     * Returns only the parameter string, with no host, no path and no leading '?'; GABINET_LOGIN
     * holds the path separately. When loginByPassword is true, ##LOGIN## and ##PASSWORD## stay in
     * the username and password slots; when it is false, ##TOKEN## stays in refresh_token. The
     * string is rebuilt on each call, even though each branch always yields the same text.
     */
    public static String createProperlyLoginLink(boolean loginByPassword) {
        if (loginByPassword) {
            // The arguments must follow the slot order of the pattern: too few would throw
            // MissingFormatArgumentException, while surplus ones are silently ignored.
            return String.format(GABINET_LOGIN_PASS,
                    CLIENT_ID,
                    CLIENT_ID,
                    LOGIN_VALUE,
                    PASSWORD_VALUE
            );
        } else {
            return String.format(GABINET_LOGIN_TOKEN,
                    CLIENT_ID,
                    CLIENT_ID,
                    TOKEN_VALUE
            );
        }
    }

    /**
     * The system property clinic.host (e.g. https://localhost:8443, the backend stand-in of
     * stubs/backend) replaces both hosts; it is read on every call, so it may be set at any time
     * before the first request.
     */
    public static String chooseProperlyCore(boolean isProduction) {
        // When clinic.host is set, it wins outright and isProduction has no effect. Its value is
        // returned exactly as given, so any trailing slash in it is kept.
        return System.getProperty("clinic.host", isProduction ? HOST_PROD : HOST_TEST);
    }
}
