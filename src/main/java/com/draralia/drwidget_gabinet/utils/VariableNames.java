/*
 * Gathers string constants that name data fields, so code can refer to a field through one shared
 * constant instead of a repeated literal. Every member is a public static final String, and the
 * class holds nothing else. Many constants share a value, such as the five that equal "id", so
 * they are aliases of one key rather than separate keys. Two constants with the same value address
 * the same slot in any map or object keyed by them. Values mix snake_case, camelCase and one
 * upper-case form, and string comparison is case-sensitive, so the exact literal matters.
 */
package com.draralia.drwidget_gabinet.utils;

public class VariableNames {

    /**
     * ID shares "id" with ADDRESS_ID, PATIENT_ID, VISIT_ID and VISIT_ICD10_ID. Editing this
     * literal moves only ID and leaves the others on the old value, so code that mixes them would
     * then read and write different fields.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    /**
     * CODE and VISIT_ICD10_CODE both hold "code". CODE_5 only shares the prefix, so a lookup by
     * "code" never matches "code_5".
     */
    public static final String CODE = "code";
    public static final String CODE_5 = "code_5";
    public static final String EXPIRATION_365 = "expiration_365";
    public static final String PK = "pk";
    /**
     * TYPE and VISIT_SEQUENCE_RESPONSE_TYPE hold the same "type" literal, so changing one without
     * the other splits them into two keys.
     */
    public static final String TYPE = "type";
    public static final String COMPOSITION = "composition";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String WWW_ADDRESS = "www_address";
    public static final String TELEPHONE = "telephone";
    public static final String SECOND_TELEPHONE = "second_telephone";
    public static final String TELEPHONE_PRETTIFY = "telephone_prettify";
    public static final String ADDITIONAL_INFO = "additional_info";
    public static final String MORE_INFO = "more_info";
    public static final String REGON = "regon";
    public static final String PWZ = "pwz";
    public static final String NFZ = "nfz";
    public static final String FIRST_NAME = "first_name";
    public static final String SURNAME = "surname";
    public static final String SECOND_NAME = "second_name";
    public static final String ACADEMIC_DEGREE = "academic_degree";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String STREET = "street";
    public static final String STREET_NUMBER = "street_number";
    public static final String HOUSE_NUMBER = "house_number";
    public static final String FLAT_NUMBER = "flat_number";
    public static final String PROVINCE = "province";
    public static final String POSTAL_CODE = "postal_code";
    public static final String REGISTRATION_ID = "registration_id";
    /**
     * DOCTOR_ID_SMALL and DOCTOR_ID differ only in letter case. Because string keys compare
     * case-sensitively, "doctor_id" and "DOCTOR_ID" name two separate entries and cannot stand in
     * for each other.
     */
    public static final String DOCTOR_ID_SMALL = "doctor_id";
    public static final String DOCTOR_ID = "DOCTOR_ID";
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String ADDRESS_ID = "id";
    public static final String VISITS_COUNT = "visits_count";
    public static final String USERNAME = "username";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
    public static final String USER_TYPE = "user_type";
    /**
     * SHOULD_RELOAD is camelCase while SHOULD_LOGOFF further down is snake_case. Each must be used
     * exactly as declared, since a reader expecting the other style would find nothing.
     */
    public static final String SHOULD_RELOAD = "shouldReload";
    public static final String OBJECTS = "objects";
    public static final String META = "meta";
    public static final String TOTAL_COUNT = "total_count";
    public static final String NW_VERSION_ID = "nw_version_id";
    public static final String ITEMS = "items";
    public static final String START = "start";
    public static final String END = "end";
    public static final String NEXT = "next";
    /**
     * TIME_FROM and TIME_TO are camelCase, whereas ADD_VISIT_TIME_FROM and ADD_VISIT_TIME_TO hold
     * "time_from" and "time_to". The two pairs are distinct keys, so a value stored under one pair
     * is not seen through the other.
     */
    public static final String TIME_FROM = "timeFrom";
    public static final String TIME_TO = "timeTo";
    /**
     * DESCR equals VISIT_ICD10_DESCR, and ABBR below equals VISIT_ICD10_ABBR, so each pair
     * addresses one entry.
     */
    public static final String DESCR = "descr";
    public static final String IMAGE = "image";
    public static final String AUTHOR = "author";
    public static final String REJECTION_NOTE = "rejection_note";
    public static final String CREATED = "created";
    /**
     * PATIENT shares "patient" with PHOTO_PATIENT and VISIT_PATIENT, so all three reach the same
     * entry when used on the same object. PATIENT_ID, by contrast, is not "patient" plus a suffix.
     */
    public static final String PATIENT = "patient";
    /**
     * OLD_DRUG is camelCase, unlike the snake_case drug keys beside it, so "old_drug" would not
     * match it.
     */
    public static final String OLD_DRUG = "oldDrug";
    public static final String GROUP_ID = "group_id";
    public static final String ABBR = "abbr";
    public static final String DRUG = "drug";
    public static final String DRUGS = "drugs";
    public static final String REMOTE_DRUG_ID = "remote_drug_id";
    public static final String DOCTOR = "doctor";
    public static final String DETAIL = "detail";
    public static final String FACILITY = "facility";
    public static final String FACILITY_NAME = "facility_name";
    public static final String FACILITY_ADDRESS = "facility_address";
    public static final String SUPERVISOR = "supervisor";
    public static final String OFFICE = "office";
    public static final String CONDITIONS = "conditions";
    public static final String USER = "user";
    public static final String PERSON = "person";
    public static final String SELECTED_TAB = "selected_tab";
    public static final String TYPE_ID = "type_id";
    public static final String DOCUMENTS = "documents";
    public static final String DOCUMENT = "document";
    public static final String DOCUMENT_ID = "document_id";
    public static final String DOCUMENT_TYPES = "document_types";
    /**
     * The DOCUMENT_ prefix exists only in the constant names: the values here and in
     * DOCUMENT_RESOURCE_URI are the bare "uploaded_date" and "resource_uri". Search by value when
     * tracing their uses.
     */
    public static final String DOCUMENT_UPLOADED_DATE = "uploaded_date";
    public static final String ORIGINAL_FILENAME = "original_filename";
    /**
     * NOTE, DOCUMENT_NOTE and ADD_VISIT_NOTE all hold "note", so within one object they address
     * the same field.
     */
    public static final String NOTE = "note";
    /**
     * DATE and ADD_VISIT_DATE both hold "date". DATE_TO, DELIVERY_DATE and ADDITION_DATE are
     * separate keys.
     */
    public static final String DATE = "date";
    public static final String DATE_TO = "date_to";
    public static final String DELIVERY_DATE = "delivery_date";
    public static final String ADDITION_DATE = "addition_date";
    public static final String KIND = "kind";
    public static final String STATUS = "status";
    public static final String ERROR = "error";
    public static final String FILE = "file";
    public static final String DOCUMENT_RESOURCE_URI = "resource_uri";
    /**
     * FACILITY_ID is "facility_id", while FACILITY is a different key, "facility". A nested
     * facility object and a bare facility id therefore sit under different names.
     */
    public static final String FACILITY_ID = "facility_id";
    public static final String FROM_HISTORY = "from_history";
    public static final String VISIT = "visit";
    public static final String CONFIRMED = "confirmed";
    public static final String SHOULD_LOGOFF = "should_logoff";
    public static final String CUSTOM_EMAIL = "custom_email";
    public static final String CUSTOM_TELEPHONE = "custom_telephone";
    public static final String NOTIFICATION_SMS = "notification_sms";
    public static final String NOTIFICATION_EMAIL = "notification_email";
    /**
     * ACTIVE ("active") and EWUS_IS_ACTIVE ("is_active") are different keys, so one cannot be used
     * to read the other's flag.
     */
    public static final String ACTIVE = "active";
    public static final String PAYMENT = "payment";
    public static final String ABSENCES = "absences";
    public static final String SCHEDULES = "schedules";
    public static final String VALUE = "value";
    public static final String COUNT = "count";
    public static final String RESULTS = "results";
    public static final String TITLE = "title";
    public static final String EDIT = "edit";
    public static final String BOX = "box";
    public static final String DOCUMENT_NOTE = "note";
    /**
     * OFFICE_ID and ADD_VISIT_OFFICE both hold "office_id", so editing one alone would split them.
     */
    public static final String OFFICE_ID = "office_id";
    public static final String IS_FACILITY_OWNER = "is_facility_owner";
    public static final String VALID_FROM = "valid_from";
    public static final String VALID_TO = "valid_to";
    public static final String BLOOD_TYPE = "blood_type";
    public static final String PHOTO_PATIENT = "patient";
    public static final String PHOTO_NAME = "photo_name";
    public static final String PHOTO_TO_DELETE = "photo_to_delete";
    /**
     * PATIENT_ID holds plain "id", the same as ID. The literal "patient_id" lives in
     * ADD_VISIT_PATIENT_ID, so the two constants are not interchangeable.
     */
    public static final String PATIENT_ID = "id";
    public static final String PATIENT_PHOTO = "patient_photo";
    public static final String PATIENT_SURNAME = "patient_surname";
    public static final String PATIENT_FILE = "patient_file";
    public static final String PATIENT_NOTE = "patient_note";
    public static final String PATIENT_NAME = "patient_name";
    public static final String PATIENT_PESEL = "patient_pesel";
    public static final String OFFICE_NAME = "office_name";
    public static final String MESSAGE = "message";
    public static final String TEXT = "text";
    public static final String STATE = "state";
    public static final String HOMELESS = "homeless";
    public static final String IS_FOREIGNER = "is_foreigner";
    public static final String IS_REFUGEE = "is_refugee";

    // visit details

    public static final String VISIT_ID = "id";
    /**
     * The VISIT_ICD10_ group mostly reuses general values: its DESCR, ABBR, CODE and ID constants
     * equal DESCR, ABBR, CODE and ID. Only "descr2", "descr3", "name_latin", "common", "special",
     * "disease_kind" and "disease_group" are unique to it.
     */
    public static final String VISIT_ICD10_DESCR = "descr";
    public static final String VISIT_ICD10_DESCR2 = "descr2";
    public static final String VISIT_ICD10_DESCR3 = "descr3";
    public static final String VISIT_ICD10_ABBR = "abbr";
    public static final String VISIT_ICD10_CODE = "code";
    public static final String VISIT_ICD10_NAME_LATIN = "name_latin";
    public static final String VISIT_ICD10_COMMON = "common";
    public static final String VISIT_ICD10_SPECIAL = "special";
    public static final String VISIT_ICD10_DISEASE_KIND = "disease_kind";
    public static final String VISIT_ICD10_DISEASE_GROUP = "disease_group";
    public static final String VISIT_ICD10_ID = "id";
    public static final String VISIT_DETAILS = "visit_details";
    /**
     * EXAMINATION and VISIT_EXAMINATION hold the same value, as do INTERVIEW and VISIT_INTERVIEW,
     * RECOMMENDATION and VISIT_RECOMMENDATIONS, RECOGNITIONS and VISIT_RECOGNITIONS, and
     * RECOGNITION_DESCRIPTION and VISIT_RECOGNITION_DESCRIPTION. Each pair must change together to
     * stay one key.
     */
    public static final String EXAMINATION = "examination";
    public static final String VISIT_EXAMINATION = "examination";
    public static final String SEX = "sex";
    public static final String DATE_OF_BIRTH = "date_of_birth";
    public static final String PESEL = "pesel";
    public static final String DOSATION = "dosation";
    public static final String DOSE = "dose";
    public static final String PREGNANCY = "pregnancy";
    public static final String PREGNANCY_WEEK = "pregnancy_week";
    public static final String PREGNANCY_DAY = "pregnancy_day";
    public static final String RIGHTS = "rights";
    public static final String RIGHTS_DOCUMENT_INFO = "rights_document_info";
    public static final String HAS_TAKE_VISIT_PERM = "has_take_visit_perm";
    public static final String OCCUPATION = "occupation";
    public static final String PLACE_OF_BIRTH = "place_of_birth";
    public static final String RELATED_TO_SPECIALTY = "related_to_specialty";
    public static final String AUTHORIZED_PEOPLE = "authorized_people";
    public static final String ERECIPE_CREDENTIALS = "erecipe_credentials";
    public static final String ERECIPE_PACKAGE = "erecipe_package";
    /**
     * PACKAGE_BASE_64 holds "package_info_base64", so the value has a word the name lacks. A
     * search for "package_base_64" finds nothing.
     */
    public static final String PACKAGE_BASE_64 = "package_info_base64";
    public static final String RECIPE_ORDER = "recipe_order";
    public static final String RECIPE_ORDER_ID = "recipe_order_id";
    public static final String RECIPES_AND_REFERRALS = "recipes_and_referrals";
    public static final String RECIPE_DRUGS = "recipe_drugs";
    public static final String RECIPE_DRUG = "recipe_drug";
    public static final String VISIT_TYPES_IDS = "visit_types_ids";
    public static final String INSURANCE_STATUS = "insurance_status";
    public static final String DEFAULT_TERYT = "default_teryt";
    public static final String DEFAULT_VISIT_KIND = "default_visit_kind";
    public static final String DEFAULT_NFZ = "default_nfz";
    public static final String EWUS = "ewus";
    public static final String SERVICE_TYPE = "service_type";
    /**
     * In the EWUS_ group the values do not follow the constant names. EWUS_PROVINCE_ID is
     * "provinceId", EWUS_PROVIDER_ID is "contractorId" and EWUS_PROVIDER is "contractor".
     * EWUS_IS_ACTIVE, EWUS_LOGIN and EWUS_PASSWORD drop the prefix, so search by value when
     * tracing them.
     */
    public static final String EWUS_PROVINCE_ID = "provinceId";
    public static final String EWUS_PROVIDER_ID = "contractorId";
    public static final String EWUS_IS_ACTIVE = "is_active";
    public static final String EWUS_LOGIN = "login";
    public static final String EWUS_PASSWORD = "password";
    public static final String EWUS_PROVIDER = "contractor";
    public static final String ICD10_IDS = "icd10_ids";
    public static final String VISIT_STENCILS = "visit_stencils";
    public static final String NAME_TEXT = "name_text";
    public static final String ICD10_DETAILS = "icd10_details";
    /**
     * TERAPY and THERAPY are two separate keys, "terapy" and "therapy", and END_VISIT_THERAPY is a
     * third, shorter one. None of them can stand in for another.
     */
    public static final String TERAPY = "terapy";
    public static final String THERAPY = "therapy";
    public static final String INTERVIEW = "interview";
    public static final String VISIT_INTERVIEW = "interview";
    public static final String RECOMMENDATION = "recommendation";
    public static final String VISIT_RECOMMENDATIONS = "recommendation";
    public static final String VISIT_TYPES = "visit_types";
    public static final String VISIT_RECOGNITIONS = "recognitions";
    public static final String RECOGNITIONS = "recognitions";
    public static final String VISIT_RECOGNITION_DESCRIPTION = "recognition_description";
    public static final String RECOGNITION_DESCRIPTION = "recognition_description";
    public static final String AFFINITY = "affinity";
    public static final String VISIT_PATIENT = "patient";
    public static final String TOTAL_SIZE = "total_size";
    /**
     * The ADD_VISIT_ group mixes reused and own values. ADD_VISIT_OFFICE, ADD_VISIT_DATE and
     * ADD_VISIT_NOTE equal OFFICE_ID, DATE and NOTE. The time, kind, specialty, patient and
     * referral keys appear only in this group.
     */
    public static final String ADD_VISIT_OFFICE = "office_id";
    public static final String ADD_VISIT_DATE = "date";
    public static final String ADD_VISIT_PATIENT_ID = "patient_id";
    public static final String ADD_VISIT_TIME_FROM = "time_from";
    public static final String ADD_VISIT_TIME_TO = "time_to";
    public static final String ADD_VISIT_KIND = "visit_kind";
    public static final String ADD_VISIT_SPECIALTY = "specialty_id";
    public static final String ADD_VISIT_NOTE = "note";
    public static final String ADD_VISIT_REFERRAL = "referral_needed";
    public static final String LAST_NAME = "last_name";
    public static final String MAIDEN_NAME = "maiden_name";
    public static final String HAS_PREGNANT_RIGH = "has_pregnant_right";
    public static final String HAS_SENIOR_RIGHT = "has_senior_right";
    public static final String IS_THERAPIST = "is_therapist";
    public static final String IS_ICE_AUTH_SIGNED = "is_ice_auth_signed";
    public static final String CERTIFICATE_PASSWORD = "certificate_password";
    public static final String INTERNAL_CARD_ID = "internal_card_id";
    public static final String IS_SAME_ADDRESS = "is_same_address";
    public static final String REGISTRATION_ADDRESS = "registration_address";
    public static final String RESIDENCE_ADDRESS = "residence_address";
    public static final String OCCUPATION_CODE = "occupation_code";
    public static final String CHECKS_PASSED = "checks_passed";
    public static final String CHECKS_FAILED = "checks_failed";
    public static final String CHECKS_WARNING = "checks_warning";
    public static final String IS_CLOSED = "is_closed";
    public static final String VISIT_SEQUENCE_RESPONSE = "sequence_response";
    /**
     * VISIT_SEQUENCE_RESPONSE_TYPE is "type", the same literal as TYPE. The three constants after
     * it hold distinct snake_case values.
     */
    public static final String VISIT_SEQUENCE_RESPONSE_TYPE = "type";
    public static final String VISIT_SEQUENCE_RESPONSE_ALL_TEXTS = "all_texts";
    public static final String VISIT_SEQUENCE_RESPONSE_TYPE_NAME = "visit_type_name";
    public static final String VISIT_SEQUENCE_RESPONSE_TYPE_STATE = "visit_type_state";
    public static final String FORCE_NOT_CLOSE_VISIT = "force_not_close_visit";
    /**
     * END_VISIT_VISIT_ID is "visit_id", not the "id" of VISIT_ID. The remaining END_VISIT_ values
     * are short literals unlike the other visit keys, and two of them end in "[]" as part of the
     * string, so that suffix must be kept whenever the key is used or compared.
     */
    public static final String END_VISIT_VISIT_ID = "visit_id";
    public static final String END_VISIT_EXAMINATION = "bad";
    public static final String END_VISIT_RECOGNITION = "roz_op";
    public static final String END_VISIT_CHRONIC = "czyprzewlekle[]";
    public static final String END_VISIT_ICD10_LIST = "roz[]";
    public static final String END_VISIT_INTERVIEW = "wyw";
    public static final String END_VISIT_THERAPY = "ter";
    public static final String END_VISIT_RECOMMENDATION = "zal";
    public static final String OID_ROOT = "oid_root";
    public static final String OID_FACILITY_EXT = "oid_facility_ext";
    public static final String WEEKDAY = "weekday";
    /**
     * OFFICE_WORK_FROM and OFFICE_WORK_TO drop the office prefix in their values, "work_from" and
     * "work_to". OFFICE_VISIT_TIME below does the same with "visit_time".
     */
    public static final String OFFICE_WORK_FROM = "work_from";
    public static final String OFFICE_WORK_TO = "work_to";
    public static final String CUSTODIAN = "custodian";
    public static final String CUSTODIAN_ADDRESS = "custodian_address";
    public static final String EMPLOYER_ADDRESS = "employer_address";
    public static final String EMPLOYER_NAME = "employer_name";
    public static final String EMPLOYER_NIP = "employer_nip";
    public static final String DATA_MIGRATED = "data_migrated";
    public static final String ERASED = "erased";
    public static final String FORMS = "forms";
    public static final String DATA_PROCESSING_AGREEMENT = "data_processing_agreement";
    public static final String STENCIL_TYPE = "stencil_type";
    public static final String BOLD = "bold";
    /**
     * NOTIF_TEXT is camelCase, like OLD_DRUG, TIME_FROM and SHOULD_RELOAD, so a snake_case
     * spelling would not match it.
     */
    public static final String NOTIF_TEXT = "notifText";
    public static final String ACTION = "action";
    public static final String PREGNANCY_TRIMESTER = "pregnancy_trimester";
    public static final String RECIPE_TYPE = "recipe_type";
    public static final String RECIPE = "recipe";
    public static final String NURSE_RECIPE_TYPE = "nurse_recipe_type";
    public static final String AVALIABLE_VISIT_TYPES = "available_visit_types";
    public static final String DEPARTMENT = "department";
    public static final String SPECIALTIES_NAME = "specialties_name";
    public static final String DEPARTMENTAL_CODE_7 = "departmental_code_7";
    public static final String DEPARTMENTAL_CODE_8 = "departmental_code_8";
    public static final String OFFICE_VISIT_TIME = "visit_time";
    public static final String TASK_ID = "task_id";
    public static final String IDENTITY_TYPE = "identity_type";
    public static final String IDENTITY_NUM = "identity_num";
    public static final String ICD10 = "icd10";
    public static final String DRUG_DETAILS = "drug_details";
    public static final String DOSATION_IN_WORDS = "dosation_in_words";
    /**
     * PERSON_ID ("person_id") and PERSON ("person") are separate keys, as are DEPARTMENT_ID,
     * DEPARTMENT_CODE, DEPARTMENT_NAME and DEPARTMENT.
     */
    public static final String PERSON_ID = "person_id";
    public static final String ADDRESS = "address";
    public static final String DEPARTMENT_CODE = "department_code";
    public static final String PERSONNEL_GROUPS = "personnel_groups";
    public static final String PROFILE = "profile";
    public static final String ACTUAL_DEPARTMENT = "actual_department";
    public static final String ACTIVE_DEPARTMENTS = "active_departments";
    public static final String OFFICES_WITH_DEPARTMENTS = "offices_with_departments";
    public static final String DEPARTMENT_ID = "department_id";
    public static final String DEPARTMENT_NAME = "department_name";
    public static final String PERMISSIONS = "permissions";
    public static final String SUCCESS = "success";
    public static final String FROM_PAT_CARD = "form_pat_card";
    public static final String FROM_RECIPES = "from_recipes";


}
