/*
 * Wraps the shared SentryUtils reporters so events carry the current facility and logged user from
 * Globals. Each overload that takes Globals first derives the user type name, which is null when
 * there is no logged user or type. It then calls createUser to replace Sentry's user and only
 * afterwards delegates, so the event is tagged with the current state. The create*SentryInfo
 * helpers fill a caller-supplied metadata map with patient, visit or recipe fields before the map
 * is handed to one of these reporters.
 */
package com.draralia.drwidget_gabinet.utils;

import android.content.Context;

import com.weldanor.utils.SentryUtils;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.HashMap;
import java.util.Map;

public class SentryUtilsGabinet {

    /*** DEFAULT ERROR ***/
    public static void logSentryDefaultError(Globals globals, Context context, Exception e, String errorCode,
                                             String module, Map<String, String> metaData) {
        // userType stays null when no user is logged in or the user has no type; otherwise it is
        // the type name localized through context.
        String userType = null;
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {
            userType = globals.getLoggedUser().getUserType().getName(context);
        }

        // Sets the Sentry user before the event is sent, so the event is tagged with the current
        // facility and user.
        createUser(globals, context);
        SentryUtils.logSentryDefaultError(context, e, errorCode, module, metaData, userType);
    }

    /**
     * No Globals here, so no user type is passed and the Sentry user stays as the last createUser
     * call left it.
     */
    public static void logSentryDefaultError(Exception e, String errorCode, String module, HashMap<String, String> metaData) {
        SentryUtils.logSentryDefaultError(e, errorCode, module, metaData, null);
    }

    public static void logSentryDefaultError(Globals globals, Context context, String errorCode, String errorMessage,
                                             String module) {
        String userType = null;
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {
            userType = globals.getLoggedUser().getUserType().getName(context);
        }

        createUser(globals, context);
        // Message-only variant: there is no exception and no metadata, so null is passed in the
        // metadata slot.
        SentryUtils.logSentryDefaultError(context, errorCode, errorMessage, module, null, userType);
    }

    public static void logSentryDefaultError(Globals globals, Context context, String errorCode, String errorMessage,
                                             String module, HashMap<String, String> metaData) {
        String userType = null;
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {
            userType = globals.getLoggedUser().getUserType().getName(context);
        }

        createUser(globals, context);
        SentryUtils.logSentryDefaultError(context, errorCode, errorMessage, module, metaData, userType);
    }

    public static void logSentryDefaultError(Globals globals, Context context, Exception e, String errorCode,
                                             String module) {
        // Delegates with null metadata.
        logSentryDefaultError(globals, context, e, errorCode, module, null);
    }


    /*** USER ERROR ***/

    public static void logSentryUserError(Globals globals, Context context, Exception e, String errorCode,
                                          String module, HashMap<String, String> metaData) {
        String userType = null;
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {
            userType = globals.getLoggedUser().getUserType().getName(context);
        }

        createUser(globals, context);
        // Same user setup as the default errors, but the event is reported through
        // SentryUtils.logSentryUserError.
        SentryUtils.logSentryUserError(context, e, errorCode, module, metaData, userType);
    }

    /*** HTTP ERROR ***/

    public static void logSentryHttpError(Globals globals, Context context, Exception e, String errorCode,
                                          String module, Map<String, String> metaData) {
        String userType = null;
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {
            userType = globals.getLoggedUser().getUserType().getName(context);
        }

        createUser(globals, context);
        // HTTP variant with an exception; the overload below takes a message string instead.
        SentryUtils.logSentryHttpError(context, e, errorCode, module, metaData, userType);
    }

    public static void logSentryHttpError(Globals globals, Context context, String errorCode, String errorMessage,
                                          String module, Map<String, String> metaData) {
        String userType = null;
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {
            userType = globals.getLoggedUser().getUserType().getName(context);
        }

        createUser(globals, context);
        SentryUtils.logSentryHttpError(context, errorCode, errorMessage, module, metaData, userType);
    }

    /*** SENTRY USER ***/
    private static void createUser(Globals globals, Context context) {
        // A fresh User is built on each call, so fields from an earlier facility or user don't
        // carry over; Sentry.setUser at the end replaces the previous user.
        User sentryUser = new User();
        if (globals.getFacility() != null) {
            // The facility id becomes the Sentry user id, and its name and email are set only when
            // present; with no facility all three stay unset.
            sentryUser.setId(String.valueOf(globals.getFacility().getId()));
            if (globals.getFacility().getName() != null) {
                sentryUser.setUsername(globals.getFacility().getName());
            }
            if (globals.getFacility().getEmail() != null) {
                sentryUser.setEmail(globals.getFacility().getEmail());
            }
        }

        LoggedUser loggedUser = globals.getLoggedUser();

        if (loggedUser != null) {
            HashMap<String, String> userData = new HashMap<>();

            // The default department is recorded only when the user type is known.
            if (loggedUser.getUserType() != null) {
                userData.put("typ", globals.getLoggedUser().getUserType().getName(context));
                userData.put("domyślny departament", String.valueOf(loggedUser.getDefaultDepartmentId()));
            }

            userData.put("id użytkownika", String.valueOf(loggedUser.getId()));

            if (loggedUser.getLogin() != null) {
                userData.put("login", loggedUser.getLogin());
            }
            // An empty mail string is skipped as well as a null one.
            if (loggedUser.getMail() != null && !loggedUser.getMail().isEmpty()) {
                userData.put("email użytkownika", loggedUser.getMail());
            }
            // Stored as name, a space, then surname, and only when both are present.
            if (loggedUser.getName() != null && loggedUser.getSurname() != null) {
                userData.put("użytkownik", String.format("%s %s", loggedUser.getName(), loggedUser.getSurname()));
            }

            sentryUser.setOthers(userData);
        }

        Sentry.setUser(sentryUser);
    }

    /*** PATIENT, VISIT, RECIPE ****/
    public static void createPatientSentryInfo(HashMap<String, String> metaData, Patient patient) {
        // Writes into the caller's map and overwrites keys already there; a null patient leaves
        // the map unchanged. The patient URI is put even when it is null.
        if (patient != null) {

            metaData.put("id pacjenta", String.valueOf(patient.getId()));

            if (patient.getSurname() != null && patient.getName() != null) {
                metaData.put("pacjent", String.format("%s %s", patient.getName(), patient.getSurname()));
            }

            metaData.put("url pacjenta", patient.getPatientUri());
        }
    }

    public static void createVisitSentryInfo(HashMap<String, String> metaData, Visit visit) {
        // Uses the same "pacjent" and "id pacjenta" keys as createPatientSentryInfo, so on a
        // shared map the later call wins. A null visit records "visit" as the string "null".
        if (visit != null) {

            metaData.put("visit_id", String.valueOf(visit.getVisitId()));

            if (visit.getDate() != null) {
                metaData.put("dzień wizyty", visit.getDate());
            }

            if (visit.getTimeFrom() != null && visit.getTimeTo() != null) {
                // The time range is stored as from, " - ", to, only when both ends are present.
                metaData.put("godzina", String.format("%s - %s", visit.getTimeFrom(), visit.getTimeTo()));
            }

            if (visit.getPatient() != null) {
                if (visit.getPatient().getName() != null && visit.getPatient().getSurname() != null) {
                    metaData.put("pacjent", String.format("%s %s",
                            visit.getPatient().getName(), visit.getPatient().getSurname()));
                }
                metaData.put("id pacjenta", String.valueOf(visit.getPatient().getId()));
            }

            if (visit.getDoctor() != null) {
                if (visit.getDoctor().getFirstName() != null && visit.getDoctor().getLastName() != null) {
                    metaData.put("lekarz", String.format("%s %s",
                            visit.getDoctor().getFirstName(), visit.getDoctor().getLastName()));
                }
                metaData.put("id lekarza", String.valueOf(visit.getDoctor().getId()));
            }
        } else {
            metaData.put("visit", "null");
        }
    }

    public static void createRecipeSentryInfo(HashMap<String, String> metaData, Recipe recipe) {
        // A null recipe leaves the map unchanged, unlike a null visit, which adds an entry.
        if (recipe != null) {
            metaData.put("id recepty", String.valueOf(recipe.getId()));

            if (recipe.getRecipeDate() != null) {
                metaData.put("data recepty", recipe.getRecipeDate());
            }

            if (recipe.getRealizationDate() != null) {
                metaData.put("data realizacji", recipe.getRealizationDate());
            }

            if (recipe.getRecipeType() != null) {
                metaData.put("typ recepty", recipe.getRecipeType());
            }

            if (recipe.getNfz() != null) {
                metaData.put("nfz", recipe.getNfz());
            }

            if (recipe.getPermissions() != null) {
                metaData.put("uprawnienia recepty", recipe.getPermissions());
            }

            if (recipe.getState() != null) {
                // The state is stored by its enum constant name.
                metaData.put("status recepty", recipe.getState().name());
            }

            metaData.put("papierowa recepta", String.valueOf(recipe.isPaperRecipe()));
            metaData.put("kopia robocza", String.valueOf(recipe.isWorkingCopy()));

            if (recipe.getDrugs() != null && recipe.getDrugs().size() > 0) {
                // One entry per drug, keyed by its zero-based index: two drugs give "lek 0" and
                // "lek 1", each holding the vid and the version name.
                for (int i = 0; i < recipe.getDrugs().size(); i++) {
                    String data = "lek " + i;
                    DrugVersion tmp = recipe.getDrugs().get(i);
                    String drugData = String.format("vid: %s, nazwa: %s", tmp.getVid(), tmp.getVersionName());
                    metaData.put(data, drugData);
                }
            }
        }
    }
}
