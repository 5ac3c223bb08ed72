/*
 * Holds application-wide state shared between screens: the session token and login timing, the
 * logged-in user, an environment flag, cached patients, visits, documents, offices and templates,
 * the choices gathered while a new visit is set up, and flags telling screens whether to reload
 * data or whether a load is running. The members are fields reached through getters and setters;
 * nothing is computed or saved here, so values last only as long as the application object. Other
 * code reaches it by casting the application object, as GallerySaveExpert does.
 */
package com.draralia.drwidget_gabinet.utils;

import android.os.CountDownTimer;
import android.util.SparseArray;

import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.weldanor.libewusconfig.EwusConfig;
import com.weldanor.utils.TrackingApplication;
import com.draralia.drwidget_gabinet.entity.Department;
import com.draralia.drwidget_gabinet.entity.DocType;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Facility;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.entity.Office;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.RefreshModel;
import com.draralia.drwidget_gabinet.entity.Specialty;
import com.draralia.drwidget_gabinet.entity.Template;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitDetails;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.entity.Worker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.threeten.bp.LocalDate;

/**
 * Overrides only onCreate from TrackingApplication, and it has to be the app's Application class
 * for the casts of getApplication() elsewhere to succeed.
 */
public class Globals extends TrackingApplication {

    /* Токен, получаемый из запроса авторизации */
    private String token;
    /**
     * Both timings start at 0 and are only stored and returned; nothing here derives one from the
     * other or drives the timer from them.
     */
    private long loginDuration;
    private long loggingTime;

    private LoggedUser loggedUser;

    //Прод или тест объект
    private volatile boolean prod;
    /**
     * Volatile, like prod, so a write on one thread is seen by later reads on others; the
     * remaining fields lack this and rely on their callers for cross-thread visibility.
     */
    private volatile boolean isLogging = false;

    /**
     * Starts as an empty list but can be swapped through setReservations, after which a reference
     * obtained earlier from getReservations no longer reflects the stored list.
     */
    private ArrayList<Visit> reservations = new ArrayList<>();

    /**
     * Unlike the other lists this starts null, so getSpecialties returns null until setSpecialties
     * runs.
     */
    private ArrayList<Specialty> specialties;

    /**
     * Final lists are created once and returned by their getters as the same live object, so
     * callers fill and clear them in place and every screen sees the same contents; they have no
     * setters.
     */
    private final ArrayList<Patient> allPatients = new ArrayList<>();
    private final ArrayList<Document> doctorDocuments = new ArrayList<>();

    /**
     * Independent of allPatients.size(); only setPatientCount changes it, so the two can differ.
     */
    private int patientCount;

    /* Выбранный служащий для просмотра */
    private Worker selectedWorker;
    /* Пациент для добавления визита/назначения нового визита */
    private Patient patientToAddVisit;
    /* Офис в который был записан пациент */
    private Office officeToNewVisit;
    /* Специальность лекаря */
    private Specialty specToNewVisit;
    /**
     * Keyed by int; unlike the final specialDays and patientsToGet, the whole array can be
     * replaced through setDepartments.
     */
    private SparseArray<Department> departments = new SparseArray<>();
    /**
     * Start and end of the visit being created are stored as given, so if a caller later mutates
     * the same Calendar object the saved value changes too.
     */
    private Calendar newVisitStartCalendar;
    private Calendar newVisitEndCalendar;
    /* Заметка о визите */
    private String noteForNewVisit;

    private String visitKind;
    /* Открыта из списка или календаря */
    private boolean fromVisitList;
    //Дата выбранная в календаре
    private long selectedDate;
    //Количество визитов
    private int visitCount;

    private final ArrayList<VisitType> typesToNewVisit = new ArrayList<>();
    /**
     * Maps each chosen Icd10 entry to its role; lookups use Icd10's equals and hashCode, and
     * putting the same key again replaces its state instead of adding a second entry.
     */
    private final HashMap<Icd10, Icd10States> selected = new HashMap<>();

    private ArrayList<Office> allOffices = new ArrayList<>();

    //Шаблоны
    private final ArrayList<Template> allTemplates = new ArrayList<>();
    /**
     * Null until setRefreshModel runs; no default instance is created here.
     */
    private RefreshModel refreshModel;

    //Подпись доктора
    private File doctorSignature;
    //Файл подписи пациента
    private File patientSignature;
    private File rodoPdf;
    //Таймер сессии
    private CountDownTimer timer;

    private EwusConfig ewusConfig;
    /**
     * Initial flags: visits are not loaded until something sets this true, while patients and
     * documents start marked for loading.
     */
    private boolean shouldLoadVisits = false;
    private boolean shouldLoadPatients = true;

    private VisitDetails actualVisitDetails;

    private String doctorPhotoUri;

    private final SparseArray<MonthAdapter.CalendarDay> specialDays = new SparseArray<>();
    /**
     * Keyed by threeten LocalDate, which compares by value, so any LocalDate for the same day
     * finds the entry; the Integer is whatever count callers store.
     */
    private final HashMap<LocalDate, Integer> daysWithVisits = new HashMap<>();
    private boolean shouldReloadDocuments = true;
    private final SparseArray<Patient> patientsToGet = new SparseArray<>();
    private Facility facility;

    //Выбранный лекарь для записи
    private Worker doctorToNewVisit;
    private DocType docTypeForDocument;
    //NFZ вид визита ?
    private Boolean nfzForNewVisit;

    //Держим выбранный визит в реальном времени
    private Visit actualVisit;

    /**
     * Kept apart from reservations.size() and changed only by its setter, so it can disagree with
     * the list's length.
     */
    private int reservationsCount;

    private boolean startGoThroughVisit;

    /**
     * Both start false and mark a load under way rather than a request to load; only callers set
     * and clear them.
     */
    private boolean gettingVisits = false;
    private boolean gettingPatients = false;

    //Рецепт для исследования
    private long recipeIdForVisit = -1;

    /**
     * Adds nothing to the parent's startup, so each field begins from its initializer whenever the
     * process starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLoginDuration() {
        return loginDuration;
    }

    public void setLoginDuration(long loginDuration) {
        this.loginDuration = loginDuration;
    }

    public boolean isLogging() {
        return isLogging;
    }

    public void setLogging(boolean logging) {
        isLogging = logging;
    }

    /**
     * Returns the live list, not a copy; whatever a caller adds or removes becomes the shared
     * state.
     */
    public ArrayList<Patient> getAllPatients() {
        return allPatients;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public long getLoggingTime() {
        return loggingTime;
    }

    public void setLoggingTime(long loggingTime) {
        this.loggingTime = loggingTime;
    }

    public boolean isShouldLoadVisits() {
        return shouldLoadVisits;
    }

    public void setShouldLoadVisits(boolean shouldLoadVisits) {
        this.shouldLoadVisits = shouldLoadVisits;
    }

    public boolean isShouldLoadPatients() {
        return shouldLoadPatients;
    }

    public void setShouldLoadPatients(boolean shouldLoadPatients) {
        this.shouldLoadPatients = shouldLoadPatients;
    }

    public CountDownTimer getTimer() {
        return timer;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }

    public EwusConfig getEwusConfig() {
        return ewusConfig;
    }

    public void setEwusConfig(EwusConfig ewusConfig) {
        this.ewusConfig = ewusConfig;
    }

    public VisitDetails getActualVisitDetails() {
        return actualVisitDetails;
    }

    public void setActualVisitDetails(VisitDetails actualVisitDetails) {
        this.actualVisitDetails = actualVisitDetails;
    }

    public String getDoctorPhotoUri() {
        return doctorPhotoUri;
    }

    public void setDoctorPhotoUri(String doctorPhotoUri) {
        this.doctorPhotoUri = doctorPhotoUri;
    }

    public SparseArray<MonthAdapter.CalendarDay> getSpecialDays() {
        return specialDays;
    }

    public HashMap<LocalDate, Integer> getDaysWithVisits() {
        return daysWithVisits;
    }

    public Patient getPatientToAddVisit() {
        return patientToAddVisit;
    }

    public void setPatientToAddVisit(Patient patientToGetDetails) {
        this.patientToAddVisit = patientToGetDetails;
    }

    public ArrayList<Office> getAllOffices() {
        return allOffices;
    }

    /**
     * Replaces the reference; passing null makes getAllOffices return null until another list is
     * set.
     */
    public void setAllOffices(ArrayList<Office> allOffices) {
        this.allOffices = allOffices;
    }

    public Office getOfficeToNewVisit() {
        return officeToNewVisit;
    }

    public void setOfficeToNewVisit(Office officeToNewVisit) {
        this.officeToNewVisit = officeToNewVisit;
    }

    public Calendar getNewVisitStartCalendar() {
        return newVisitStartCalendar;
    }

    public void setNewVisitStartCalendar(Calendar newVisitStartCalendar) {
        this.newVisitStartCalendar = newVisitStartCalendar;
    }

    public Calendar getNewVisitEndCalendar() {
        return newVisitEndCalendar;
    }

    public void setNewVisitEndCalendar(Calendar newVisitEndCalendar) {
        this.newVisitEndCalendar = newVisitEndCalendar;
    }

    public ArrayList<Specialty> getSpecialties() {
        return specialties;
    }

    public void setSpecialties(ArrayList<Specialty> specialties) {
        this.specialties = specialties;
    }

    public Specialty getSpecToNewVisit() {
        return specToNewVisit;
    }

    public void setSpecToNewVisit(Specialty specToNewVisit) {
        this.specToNewVisit = specToNewVisit;
    }

    public String getVisitKind() {
        return visitKind;
    }

    public void setVisitKind(String visitKind) {
        this.visitKind = visitKind;
    }

    public boolean isFromVisitList() {
        return fromVisitList;
    }

    public void setFromVisitList(boolean fromVisitList) {
        this.fromVisitList = fromVisitList;
    }

    public long getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(long selectedDate) {
        this.selectedDate = selectedDate;
    }

    public boolean isProd() {
        return prod;
    }

    /**
     * A volatile write, so screens on other threads read the new environment value on their next
     * call.
     */
    public void setProd(boolean prod) {
        this.prod = prod;
    }

    public String getNoteForNewVisit() {
        return noteForNewVisit;
    }

    public void setNoteForNewVisit(String noteForNewVisit) {
        this.noteForNewVisit = noteForNewVisit;
    }

    public boolean isShouldReloadDocuments() {
        return shouldReloadDocuments;
    }

    public void setShouldReloadDocuments(boolean shouldReloadDocuments) {
        this.shouldReloadDocuments = shouldReloadDocuments;
    }

    public ArrayList<Document> getDoctorDocuments() {
        return doctorDocuments;
    }

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public Worker getDoctorToNewVisit() {
        return doctorToNewVisit;
    }

    public void setDoctorToNewVisit(Worker doctorToNewVisit) {
        this.doctorToNewVisit = doctorToNewVisit;
    }

    public File getPatientSignature() {
        return patientSignature;
    }

    public void setPatientSignature(File patientSignature) {
        this.patientSignature = patientSignature;
    }

    public File getRodoPdf() {
        return rodoPdf;
    }

    public void setRodoPdf(File rodoPdf) {
        this.rodoPdf = rodoPdf;
    }

    public LoggedUser getLoggedUser() {
        return loggedUser;
    }

    public void setLoggedUser(LoggedUser loggedUser) {
        this.loggedUser = loggedUser;
    }

    /**
     * Returns the boxed Boolean, which is null until a setter runs; unboxing it in a condition
     * before then throws a NullPointerException.
     */
    public Boolean isNfzForNewVisit() {
        return nfzForNewVisit;
    }

    public void setNfzForNewVisit(Boolean nfzForNewVisit) {
        this.nfzForNewVisit = nfzForNewVisit;
    }

    public Worker getSelectedWorker() {
        return selectedWorker;
    }

    public void setSelectedWorker(Worker selectedWorker) {
        this.selectedWorker = selectedWorker;
    }

    public SparseArray<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(SparseArray<Department> departments) {
        this.departments = departments;
    }

    public Visit getActualVisit() {
        return actualVisit;
    }

    public void setActualVisit(Visit actualVisit) {
        this.actualVisit = actualVisit;
    }

    public SparseArray<Patient> getPatientsToGet() {
        return patientsToGet;
    }

    public HashMap<Icd10, Icd10States> getSelected() {
        return selected;
    }

    public boolean isGettingVisits() {
        return gettingVisits;
    }

    public void setGettingVisits(boolean gettingVisits) {
        this.gettingVisits = gettingVisits;
    }

    public boolean isGettingPatients() {
        return gettingPatients;
    }

    public void setGettingPatients(boolean gettingPatients) {
        this.gettingPatients = gettingPatients;
    }

    /**
     * Returns -1 until a value is stored, not 0 as the other long fields do.
     */
    public long getRecipeIdForVisit() {
        return recipeIdForVisit;
    }

    public void setRecipeIdForVisit(long recipeIdForVisit) {
        this.recipeIdForVisit = recipeIdForVisit;
    }

    public ArrayList<Template> getAllTemplates() {
        return allTemplates;
    }

    public ArrayList<VisitType> getTypesToNewVisit() {
        return typesToNewVisit;
    }

    public File getDoctorSignature() {
        return doctorSignature;
    }

    public void setDoctorSignature(File doctorSignature) {
        this.doctorSignature = doctorSignature;
    }

    public int getPatientCount() {
        return patientCount;
    }

    public void setPatientCount(int patientCount) {
        this.patientCount = patientCount;
    }

    public RefreshModel getRefreshModel() {
        return refreshModel;
    }

    public void setRefreshModel(RefreshModel refreshModel) {
        this.refreshModel = refreshModel;
    }

    public int getReservationsCount() {
        return reservationsCount;
    }

    public void setReservationsCount(int reservationsCount) {
        this.reservationsCount = reservationsCount;
    }

    public ArrayList<Visit> getReservations() {
        return reservations;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up here
     * too.
     */
    public void setReservations(ArrayList<Visit> reservations) {
        this.reservations = reservations;
    }

    public DocType getDocTypeForDocument() {
        return docTypeForDocument;
    }

    public void setDocTypeForDocument(DocType docTypeForDocument) {
        this.docTypeForDocument = docTypeForDocument;
    }

    public boolean isStartGoThroughVisit() {
        return startGoThroughVisit;
    }

    public void setStartGoThroughVisit(boolean startGoThroughVisit) {
        this.startGoThroughVisit = startGoThroughVisit;
    }


}
