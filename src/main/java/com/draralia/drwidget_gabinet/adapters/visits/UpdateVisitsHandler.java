/*
 * Starts the loading of one day's visits and of that day's absences and schedule, picking the
 * request by the logged user's role. A registration user gets the registration visit list,
 * narrowed to the selected worker when one is set, while any other user gets their own visits;
 * absences are requested for that same worker or doctor. Two overloads feed a VisitAdapter and
 * start every request asynchronously. The other two fill a caller's visit list and
 * GrafikWithAbsences holder, and they wait for the absences reply and for most visit replies. Each
 * overload checks the network and the session token first, and the SHOW_GRAFIK preference can
 * switch off the absences request in the list-filling overloads.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.GrafikWithAbsences;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.visits.GetAbsencesAndScheduleForADay;
import com.draralia.drwidget_gabinet.model.visits.GetVisitListForADay;
import com.draralia.drwidget_gabinet.model.visits.GetVisitListForADayForRegistration;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The class has no fields, so an instance carries no state; every call reads what it needs from
 * Globals and the preferences.
 */
public class UpdateVisitsHandler implements Serializable {
    /**
     * Formats epoch milliseconds with the same year-month-day pattern and Utils.PL locale that
     * getTodayDate uses, which is the form the ##DATE## placeholders receive.
     */
    public static String createStringFromDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
        return sdf.format(time);
    }

    /**
     * Adapter overload for a chosen day. Both requests start asynchronously and this method
     * returns at once, so results reach the adapter and the refresh layout later through the task
     * objects. A missing user or a user without an id is logged off.
     */
    public void updateVisits(NavigateActivity act, Globals globals, SwipeRefreshLayout swipeRefreshLayout, String date, TextView tvInfoAboutNoVisits, VisitAdapter adapter) {
        if (Utils.isNetworkAvailable(act) && globals.getToken() != null) {
            LoggedUser doctor = globals.getLoggedUser();
            if (doctor != null && doctor.getId() != null) {
                // For a registration user, absences are fetched only when a worker is selected; a
                // worker id of -1 is treated the same as no worker.
                if (doctor.getUserType().isRegistration()) {
                    if (globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1) {
                        getGrafikWithAbsences(act, globals, swipeRefreshLayout, date, globals.getSelectedWorker().getId(), adapter, -1);
                    }
                    // The token is substituted before the core URL is prepended and the date right
                    // after it. The doctor parameter is appended only for a real selected worker.
                    String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VISITS_LIST_FOR_REGISTRATION.replace("##TOKEN##", globals.getToken()));
                    url = url.replace("##DATE##", date);
                    if (globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1) {
                        url += "&doctor=" + globals.getSelectedWorker().getId();
                    }
                    new GetVisitListForADayForRegistration(act, globals, swipeRefreshLayout, tvInfoAboutNoVisits, adapter, date).startAsync(url);
                } else {
                    getGrafikWithAbsences(act, globals, swipeRefreshLayout, date, doctor.getId(), adapter, -1);
                    // Non-registration users always query their own id, and the limit placeholder
                    // is filled with 100.
                    String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VISITS_LIST.replace("##TOKEN##", globals.getToken()).replace("##DOCTOR_ID##", String.valueOf(doctor.getId())).replace("##DATE##", date).replace("##LIMIT##", String.valueOf(100)));
                    new GetVisitListForADay(act, globals, swipeRefreshLayout, tvInfoAboutNoVisits, adapter, date).startAsync(url);
                }
            } else {
                MainActivity.logOff(act, globals, true);
            }
        } else {
            // The token is checked before the network, so a missing token logs off even while
            // offline; the toast appears only when a token exists and the network is down.
            if (globals.getToken() == null) {
                MainActivity.logOff(act, globals, true);
            } else if (!Utils.isNetworkAvailable(act)) {
                Toast.makeText(act, act.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the absences and schedule request for one doctor and one day. The list overloads pass
     * their adapter: the request runs asynchronously, hands the absences to that adapter and null
     * is returned. Otherwise it runs synchronously. widgetId is -1 for the in-app list and the
     * widget's id otherwise.
     */
    private GrafikWithAbsences getGrafikWithAbsences(Context act, Globals globals, SwipeRefreshLayout swipeRefreshLayout, String date, int doctorId, VisitAdapter adapter, int widgetId) {
        // The absences range runs from the given day to the next day, computed by adding one day
        // to the date string.
        String urlAbsences = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_ABSENCES.replace("##TOKEN##", globals.getToken())
                .replace("##DOCTOR_ID##", String.valueOf(doctorId)).replace("##DATE_FROM_VALUE##", date)
                .replace("##DATE_TO_VALUE##", DateUtils.addDaysToStringDate(date, 1)));
        GrafikWithAbsences grafikWithAbsences;
        try {
            // The cast means callers must pass an Activity. startSync waits for the reply, bounded
            // by the 10000 timeout, so it blocks the calling thread; the list overloads, on the UI
            // thread, do not wait.
            GetAbsencesAndScheduleForADay task = new GetAbsencesAndScheduleForADay((Activity) act, globals, date, adapter, widgetId);
            // A non-null adapter selects the asynchronous path. The adapter overloads ignore the
            // null that is returned here.
            if (adapter != null) {
                task.startAsync(urlAbsences);
                return null;
            }
            // With a null adapter the holder comes straight from the reply, so the list-filling
            // overloads get it when this returns.
            grafikWithAbsences = task.startSync(urlAbsences, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);

        } catch (Exception e) {
            // Only the adapter overloads pass a refresh layout, so this stops their spinner when
            // the request could not even be started.
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            HashMap<String, String> data = new HashMap<>();
            // the session token must not reach the error report
            data.put("url", globals.getToken().isEmpty() ? urlAbsences : urlAbsences.replace(globals.getToken(), "<token>"));
            SentryUtilsGabinet.logSentryUserError(globals, act, e, "Nieobecności", "Błąd pobierania nieobecności", data);
            e.printStackTrace();
            // On failure an empty holder is returned, so the list-filling callers can append its
            // lists without a null check. This also holds when the asynchronous start throws.
            grafikWithAbsences = new GrafikWithAbsences();
        }
        return grafikWithAbsences;
    }

    /**
     * List-filling overload for a chosen day. Results go into the caller's visits list and holder
     * instead of an adapter. A null holder is replaced by a fresh local one so the addAll calls
     * below always have a target.
     */
    public void updateVisits(NavigateActivity act, Globals globals, ImageView ivInfo, String date, TextView tvInfoAboutNoVisits, ArrayList<Visit> visits, GrafikWithAbsences grafikWithAbsencesToReturn, int widgetId) {
        if (grafikWithAbsencesToReturn == null) {
            grafikWithAbsencesToReturn = new GrafikWithAbsences();
        }
        if (Utils.isNetworkAvailable(act) && globals.getToken() != null) {
            LoggedUser doctor = globals.getLoggedUser();
            // A null user falls into the else branch, where the holder is cleared before the log
            // off.
            if (doctor != null && doctor.getUserType().isRegistration()) {
                // In this branch fetched absences and schedule are appended to whatever the holder
                // already contains; nothing is cleared here.
                if (globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1 && shouldShowGrafikAndAbsences(act)) {
                    // Passing a null adapter makes getGrafikWithAbsences wait for the reply on
                    // this thread.
                    GrafikWithAbsences grafikWithAbsences = getGrafikWithAbsences(act, globals, null, date, globals.getSelectedWorker().getId(), null, widgetId);
                    grafikWithAbsencesToReturn.getAbsences().addAll(grafikWithAbsences.getAbsences());
                    grafikWithAbsencesToReturn.getGrafik().addAll(grafikWithAbsences.getGrafik());
                }
                String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VISITS_LIST_FOR_REGISTRATION.replace("##TOKEN##", globals.getToken()));
                url = url.replace("##DATE##", date);
                if (globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1) {
                    url += "&doctor=" + globals.getSelectedWorker().getId();
                }
                // Unlike the doctor branch, this visit request starts asynchronously, so the list
                // may still be unfilled when this method returns; the task receives the list
                // itself.
                new GetVisitListForADayForRegistration(act, globals, ivInfo, tvInfoAboutNoVisits, visits, date).startAsync(url);
            } else {
                // The holder is emptied first, so with SHOW_GRAFIK off or a failed request it ends
                // up empty rather than keeping earlier data.
                grafikWithAbsencesToReturn.getAbsences().clear();
                grafikWithAbsencesToReturn.getGrafik().clear();
                if (doctor != null && doctor.getId() != null) {
                    if (shouldShowGrafikAndAbsences(act)) {
                        GrafikWithAbsences grafikWithAbsences = getGrafikWithAbsences(act, globals, null, date, doctor.getId(), null, widgetId);
                        if (grafikWithAbsences != null) {
                            grafikWithAbsencesToReturn.getAbsences().addAll(grafikWithAbsences.getAbsences());
                            grafikWithAbsencesToReturn.getGrafik().addAll(grafikWithAbsences.getGrafik());
                        }
                    }
                    String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VISITS_LIST.replace("##TOKEN##", globals.getToken()).replace("##DOCTOR_ID##", String.valueOf(doctor.getId())).replace("##DATE##", date).replace("##LIMIT##", String.valueOf(100)));
                    try {
                        // The list is cleared before the blocking call. If the call throws, the
                        // exception is only printed and the list stays empty.
                        visits.clear();
                        visits.addAll(new GetVisitListForADay(act, globals, ivInfo, tvInfoAboutNoVisits, visits, date).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MainActivity.logOff(act, globals, true);
                }
            }
        } else {
            if (globals.getToken() == null) {
                MainActivity.logOff(act, globals, true);
            } else if (!Utils.isNetworkAvailable(act) && act != null) {
                Toast.makeText(act, act.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter overload for today. Each getTodayDate call formats the current time again. Here a
     * non-registration user with a null id gets no request and is not logged off.
     */
    public void updateVisits(NavigateActivity activity, Globals globals, SwipeRefreshLayout refreshLayout, TextView tvInfoAboutNoVisits, VisitAdapter adapter) {
        if (Utils.isNetworkAvailable(activity) && globals.getToken() != null && globals.getLoggedUser() != null) {
            if (globals.getLoggedUser().getUserType().isRegistration()) {
                if (globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1) {
                    getGrafikWithAbsences(activity, globals, refreshLayout, getTodayDate(), globals.getSelectedWorker().getId(), adapter, -1);
                }
                String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VISITS_LIST_FOR_REGISTRATION.replace("##TOKEN##", globals.getToken()));
                url = url.replace("##DATE##", getTodayDate());
                if (globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1) {
                    url += "&doctor=" + globals.getSelectedWorker().getId();
                }
                new GetVisitListForADayForRegistration(activity, globals, refreshLayout, tvInfoAboutNoVisits, adapter, getTodayDate()).startAsync(url);
            } else {
                if (globals.getLoggedUser().getId() != null) {
                    getGrafikWithAbsences(activity, globals, refreshLayout, getTodayDate(), globals.getLoggedUser().getId(), adapter, -1);
                    String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VISITS_LIST.replace("##TOKEN##", globals.getToken()).replace("##DOCTOR_ID##", String.valueOf(globals.getLoggedUser().getId())).replace("##DATE##", getTodayDate()).replace("##LIMIT##", String.valueOf(100)));
                    new GetVisitListForADay(activity, globals, refreshLayout, tvInfoAboutNoVisits, adapter, getTodayDate()).startAsync(url);
                }
            }
        } else {
            // Reached when the network is down, the token is missing or no user is logged in. If
            // the network is up, the cause must be the token or the user, so the session is
            // closed; only a network loss with a token and no other cause shows the toast.
            if (globals.getToken() == null || Utils.isNetworkAvailable(activity)) {
                MainActivity.logOff(activity, globals, true);
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * List-filling overload for today. Both visit branches wait on the calling thread, so one call
     * can run two blocking requests in sequence, each bounded by the timeout.
     */
    public void updateVisits(NavigateActivity activity, Globals globals, ImageView ivInfo, TextView tvInfoAboutNoVisits, ArrayList<Visit> visits, GrafikWithAbsences grafikWithAbsencesToReturn, int widgetId) {
        if (grafikWithAbsencesToReturn == null) {
            grafikWithAbsencesToReturn = new GrafikWithAbsences();
        }
        if (Utils.isNetworkAvailable(activity) && globals.getToken() != null && globals.getLoggedUser() != null) {
            if (globals.getLoggedUser().getUserType().isRegistration()) {
                // As in the chosen-day overload, the registration branch appends to the holder
                // without clearing it.
                if (globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1 && shouldShowGrafikAndAbsences(activity)) {
                    GrafikWithAbsences grafikWithAbsences = getGrafikWithAbsences(activity, globals, null, getTodayDate(), globals.getSelectedWorker().getId(), null, widgetId);
                    grafikWithAbsencesToReturn.getAbsences().addAll(grafikWithAbsences.getAbsences());
                    grafikWithAbsencesToReturn.getGrafik().addAll(grafikWithAbsences.getGrafik());
                }
                String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VISITS_LIST_FOR_REGISTRATION.replace("##TOKEN##", globals.getToken()));
                url = url.replace("##DATE##", getTodayDate());
                if (globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1) {
                    url += "&doctor=" + globals.getSelectedWorker().getId();
                }
                try {
                    // Cleared before the blocking call, so a thrown exception leaves the list
                    // empty and the error is only printed.
                    visits.clear();
                    visits.addAll(new GetVisitListForADayForRegistration(activity, globals, ivInfo, tvInfoAboutNoVisits, visits, getTodayDate()).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (globals.getLoggedUser().getId() != null) {
                    // The holder is cleared only for a user with an id. A null id goes to log off
                    // and leaves the holder untouched.
                    grafikWithAbsencesToReturn.getAbsences().clear();
                    grafikWithAbsencesToReturn.getGrafik().clear();
                    if (shouldShowGrafikAndAbsences(activity)) {
                        GrafikWithAbsences grafikWithAbsences = getGrafikWithAbsences(activity, globals, null, getTodayDate(), globals.getLoggedUser().getId(), null, widgetId);
                        grafikWithAbsencesToReturn.getAbsences().addAll(grafikWithAbsences.getAbsences());
                        grafikWithAbsencesToReturn.getGrafik().addAll(grafikWithAbsences.getGrafik());
                    }
                    String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VISITS_LIST.replace("##TOKEN##", globals.getToken()).replace("##DOCTOR_ID##", String.valueOf(globals.getLoggedUser().getId())).replace("##DATE##", getTodayDate()).replace("##LIMIT##", String.valueOf(100)));
                    try {
                        visits.clear();
                        // The task also receives the list it is filling, and its returned visits
                        // replace the list contents.
                        visits.addAll(new GetVisitListForADay(activity, globals, ivInfo, tvInfoAboutNoVisits, visits, getTodayDate()).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MainActivity.logOff(activity, globals, true);
                }
            }
        } else {
            // The same fallback as the adapter overload for today: a log off unless the only
            // problem is a lost network.
            if (globals.getToken() == null || Utils.isNetworkAvailable(activity)) {
                MainActivity.logOff(activity, globals, true);
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the device clock and default time zone, since the formatter is created without an
     * explicit zone.
     */
    private String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
        return sdf.format(new Date());
    }

    /**
     * Reads the SHOW_GRAFIK flag from the private GABINET preferences. It defaults to true, so
     * absences are fetched until the flag is stored as false.
     */
    public boolean shouldShowGrafikAndAbsences(Context c) {
        return c.getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean("SHOW_GRAFIK", true);
    }
}
