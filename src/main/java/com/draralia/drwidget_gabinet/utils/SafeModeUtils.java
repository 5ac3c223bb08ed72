/*
 * Reads the safe-mode flag and runs a password re-entry dialog that confirms the logged user
 * before a signed document is sent. Both dialog methods inflate the same password layout. On OK
 * they pass the login and the typed password to logInOffTheUiThread, which runs the server login
 * on a worker thread and returns the raw response on the UI thread. Only a response that
 * MainActivity.tokenIsValid accepts closes the dialog. It then optionally sends the signature,
 * pops the navigation back stack, turns autologin on and deletes the patient and doctor signature
 * files held in Globals. Login exceptions are reported to Sentry through logSentryError.
 */
package com.draralia.drwidget_gabinet.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.documents.SendAgreementWithSignature;
import com.draralia.drwidget_gabinet.model.logging.LoginOnServer;

import java.io.File;
import java.util.HashMap;

public class SafeModeUtils {
    public static final String IS_SAFE_MODE = "IS_SAFE_MODE";

    /**
     * Reads the flag from the private "GABINET" preferences; when the key was never written the
     * result is false.
     */
    public static boolean isSafeMode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        return settings.getBoolean(IS_SAFE_MODE, false);
    }

    /**
     * Agreement variant: sends the Patient object and documentName, and asks for the patient to be
     * informed only for the personal-data agreement. Back and outside taps can't close the dialog,
     * so it ends only through Cancel or a valid login.
     */
    public static void showEditTextDialogWithTitleAndBackgroundForAgreements(NavigateActivity activity, Globals globals, boolean needToSendSignature, Patient patient, String agreementTitle, String documentName) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflaterAndroid = activity.getLayoutInflater();
        // Resolved before the dialog is shown, so the activity must already host
        // R.id.nav_host_fragment; the same controller is popped after a successful login.
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        @SuppressLint("InflateParams") final View dialogView = layoutInflaterAndroid.inflate(R.layout.password_dialog, null);

        adb.setView(dialogView);
        adb.setTitle(null);
        adb.setCancelable(false);

        TextView textView = dialogView.findViewById(R.id.titlePassword);
        textView.setText(R.string.writePass);

        final EditText userInput = dialogView.findViewById(R.id.passwordLine);
        userInput.setHint(R.string.passwordHint);

        AlertDialog alertDialog = adb.create();
        Button okButton = dialogView.findViewById(R.id.okButton);
        okButton.setOnClickListener(view -> {
            // An empty password shows the bad-login toast and never contacts the server; the
            // dialog stays open.
            if (userInput.getText().toString().isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.badLoginOrPassword), Toast.LENGTH_SHORT).show();
            } else {
                /** logging in again with the entered password*/
                String login = globals.getLoggedUser().getLogin();
                // Token endpoint of the core chosen by globals.isProd(); spaces are removed from
                // the whole URL before it is used.
                String url = Urls.chooseProperlyCore(globals.isProd()) + "/secure/o/token/";
                url = String.format("%s", url.replaceAll(" ", ""));
                // The typed password is passed as entered, without trimming; the lambda below
                // receives the raw response, or null if the request threw.
                logInOffTheUiThread(activity, globals, login, userInput.getText().toString(), url, okButton, result -> {
                String jsonAuthorizationResult = result;

                if (jsonAuthorizationResult != null) {
                    // Spaces are stripped from the JSON before validation; a null result is passed
                    // to tokenIsValid unchanged.
                    jsonAuthorizationResult = jsonAuthorizationResult.replaceAll(" ", "");
                }
                // An invalid token leaves the dialog open with no message, so the user can retype
                // the password or cancel.
                if (MainActivity.tokenIsValid(jsonAuthorizationResult)) {
                    alertDialog.dismiss();
                    if (needToSendSignature) {
                        /** sending patient signature*/
                        String urlSign = Urls.chooseProperlyCore(globals.isProd()) + Urls.SEND_PHOTO.replace("##TOKEN##", globals.getToken());
                        urlSign = String.format("%s", urlSign);
                        boolean needToInformPatient = false;
                        // Only the personal-data agreement sets needToInformPatient, compared by
                        // its localized title text; every other title keeps false.
                        if (agreementTitle.equals(AgreementsTitles.PERSONAL_DATA_AGREEMENT.getTitle(activity))) {
                            needToInformPatient = true;
                        }
                        String title = activity.getString(R.string.documentSignedByPatient);
                        new SendAgreementWithSignature(activity, patient, globals, title,
                                documentName, needToInformPatient, false).startSync(urlSign, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                    }
                    Bundle args = new Bundle();
                    args.putParcelable("patient", patient);
                    // Leaves the current destination once the signature step is done.
                    navController.popBackStack();
                    InternalDBHelper dbHelper = InternalDBHelper.getInstance(globals, activity);
                    // Autologin is switched back on once the password has been confirmed.
                    dbHelper.updateAutologin(true);
                    // The signature files are deleted only after the send call has been made, and
                    // each Globals reference is cleared whether or not the delete succeeded; the
                    // delete result is only logged.
                    if (globals.getPatientSignature() != null) {
                        String patientSignaturePath = globals.getPatientSignature().getAbsolutePath();
                        boolean patientSignatureDeleted = new File(patientSignaturePath).delete();
                        globals.setPatientSignature(null);
                        Log.d("DELETED_P", String.valueOf(patientSignatureDeleted));
                    }
                    if (globals.getDoctorSignature() != null) {
                        String doctorSignaturePath = globals.getDoctorSignature().getAbsolutePath();
                        boolean doctorSignatureDeleted = new File(doctorSignaturePath).delete();
                        globals.setDoctorSignature(null);
                        Log.d("DELETED_D", String.valueOf(doctorSignatureDeleted));
                    }
                }
                });
            }
        });
        Button closeButton = dialogView.findViewById(R.id.cancelButton);
        closeButton.setText(R.string.cancel);
        // Cancel only closes the dialog: no login, no send, and both signature files stay
        // referenced in Globals.
        closeButton.setOnClickListener(view -> alertDialog.dismiss());
        // show it
        alertDialog.show();
    }

    /**
     * Form variant of the flow above: it sends patientId and formName, never asks to inform the
     * patient, and passes true where the agreement variant passes false.
     */
    public static void showEditTextDialogWithTitleAndBackgroundForForms(NavigateActivity activity, Globals globals, boolean needToSendSignature, int patientId, String documentName, String formName, String visitDate) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflaterAndroid = activity.getLayoutInflater();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        @SuppressLint("InflateParams") final View dialogView = layoutInflaterAndroid.inflate(R.layout.password_dialog, null);

        adb.setView(dialogView);
        adb.setTitle(null);
        adb.setCancelable(false);

        TextView textView = dialogView.findViewById(R.id.titlePassword);
        textView.setText(R.string.writePass);

        final EditText userInput = dialogView.findViewById(R.id.passwordLine);
        userInput.setHint(R.string.passwordHint);

        AlertDialog alertDialog = adb.create();
        Button okButton = dialogView.findViewById(R.id.okButton);
        okButton.setOnClickListener(view -> {
            if (userInput.getText().toString().isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.badLoginOrPassword), Toast.LENGTH_SHORT).show();
            } else {
                /** logging in again with the entered password*/
                String login = globals.getLoggedUser().getLogin();
                String url = Urls.chooseProperlyCore(globals.isProd()) + "/secure/o/token/";
                url = String.format("%s", url.replaceAll(" ", ""));
                logInOffTheUiThread(activity, globals, login, userInput.getText().toString(), url, okButton, result -> {
                String jsonAuthorizationResult = result;

                if (jsonAuthorizationResult != null) {
                    jsonAuthorizationResult = jsonAuthorizationResult.replaceAll(" ", "");
                }
                if (MainActivity.tokenIsValid(jsonAuthorizationResult)) {
                    alertDialog.dismiss();
                    if (needToSendSignature) {
                        String urlSign = Urls.chooseProperlyCore(globals.isProd()) + Urls.SEND_PHOTO.replace("##TOKEN##", globals.getToken());
                        urlSign = String.format("%s", urlSign);
                        boolean needToInformPatient = false;
                        // Title is documentName, a space, then the documentSignedOnVisit text with
                        // visitDate put into its format placeholder; for documentName "Form" the
                        // title starts with "Form ".
                        String title = String.format("%s %s",
                                documentName,
                                String.format(activity.getString(R.string.documentSignedOnVisit), visitDate));
                        new SendAgreementWithSignature(activity, patientId, globals, title,
                                formName, needToInformPatient, true).startSync(urlSign, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                    }

                    // Same cleanup order as the agreement variant: pop the back stack, turn
                    // autologin on, then delete and clear both signatures.
                    navController.popBackStack();
                    InternalDBHelper dbHelper = InternalDBHelper.getInstance(globals, activity);
                    dbHelper.updateAutologin(true);
                    if (globals.getPatientSignature() != null) {
                        String patientSignaturePath = globals.getPatientSignature().getAbsolutePath();
                        boolean patientSignatureDeleted = new File(patientSignaturePath).delete();
                        globals.setPatientSignature(null);
                        Log.d("DELETED_P", String.valueOf(patientSignatureDeleted));
                    }
                    if (globals.getDoctorSignature() != null) {
                        String doctorSignaturePath = globals.getDoctorSignature().getAbsolutePath();
                        boolean doctorSignatureDeleted = new File(doctorSignaturePath).delete();
                        globals.setDoctorSignature(null);
                        Log.d("DELETED_D", String.valueOf(doctorSignatureDeleted));
                    }
                }
                });
            }
        });
        Button closeButton = dialogView.findViewById(R.id.cancelButton);
        closeButton.setText(R.string.cancel);
        closeButton.setOnClickListener(view -> alertDialog.dismiss());
        // show it
        alertDialog.show();
    }

    /**
     * Logs in again with the entered password on a background thread, since the request blocks for
     * up to 10 000 ms. OK stays disabled meanwhile. A failure is reported with the URL and login and
     * gives a null result. The result reaches onResult on the UI thread, unless the activity is
     * finishing by then.
     */
    private static void logInOffTheUiThread(NavigateActivity activity, Globals globals, String login, String pass, String url, Button okButton, Consumer<String> onResult) {
        // Disabled before the thread starts, so repeated taps can't start parallel logins while
        // the request is running.
        okButton.setEnabled(false);
        new Thread(() -> {
            String loginResult = null;
            try {
                // Any exception from building or running the request lands in the catch and leaves
                // loginResult null.
                LoginOnServer loginOnServer = new LoginOnServer(activity, globals, login, pass, false);
                loginResult = loginOnServer.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            } catch (Exception e) {
                e.printStackTrace();
                // Reported with the URL and login as metadata; the password is not included.
                logSentryError(activity, e, url, login);
            }
            final String result = loginResult;
            // Views may only be touched on the UI thread, so re-enabling OK and calling back are
            // posted there.
            activity.runOnUiThread(() -> {
                // OK is re-enabled before the finishing check, so it happens even when the
                // callback is skipped.
                okButton.setEnabled(true);
                if (!activity.isFinishing()) {
                    onResult.accept(result);
                }
            });
        }).start();
    }

    /**
     * The application object is cast to Globals without a check, so it must be that type. The two
     * fixed strings fill the errorCode and module parameters of the Sentry helper, and the
     * metadata carries the URL and login.
     */
    private static void logSentryError(Activity activity, Exception e, String url, String login) {
        HashMap<String, String> metaData = new HashMap<>();
        metaData.put("url", url);
        metaData.put("login", login);
        SentryUtilsGabinet.logSentryDefaultError((Globals) activity.getApplication(),
                activity,
                e,
                "Logowanie",
                "Błąd logowania użytkownika (safe mode)",
                metaData);
    }
}
