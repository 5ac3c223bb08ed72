/*
 * Sends one authenticated HTTPS POST that asks the server to create a working copy of an
 * e-prescription for a visit or a patient, and shows the outcome in the UI. call() builds the JSON
 * body from the recipe and its drugs, sends it and sorts the HTTP status, body or exception into
 * responseType. setDataAfterLoading() then reads responseType to store the returned id and pop the
 * back stack, or to show an error toast. Both logSentryError overloads report each failure
 * together with visit, patient and recipe details, and they read responseType, so it must be set
 * before they are called.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.AppUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Integer result is the id of the created working copy, or null on every failure path;
 * responseType says which kind of failure it was.
 */
public class CreateErecipeWorkingCopy extends BaseTask<Integer> {

  /**
   * Tags for the debug log of the request URL, the JSON body sent and the response status and
   * text.
   */
  private static final String URL_TAG = "E_RECIPE_WC_URL";
  private static final String PARAMS_TAG = "E_RECIPE_WC_PARAMS";
  private static final String RESP_TAG = "E_RECIPE_WC_RESP";
  private final Globals globals;
  private final NavigateActivity activity;
  private final Recipe recipe;
  private Visit visit;
  private final NavController navController;
  /**
   * Starts as UNKNOWN_ERROR_TOKEN; every exit of call() overwrites it before returning, and
   * setDataAfterLoading branches only on this value, not on whether the result is null.
   */
  private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
  /**
   * When false, a successful save only sets the recipe id, with no toast and no navigation.
   */
  private final boolean withBack;
  /**
   * Set only by the patient constructor; the visit constructor leaves it false.
   */
  private boolean fromHistory;
  private Patient patient;

  /**
   * Patient path: visit stays null, so the body carries the patient id, and on success navigation
   * returns to recipe history or patient details.
   */
  public CreateErecipeWorkingCopy(NavigateActivity activity, Globals globals, Patient patient,
      Recipe recipe,
      boolean withBack, boolean fromHistory) {
    this.activity = activity;
    this.globals = globals;
    this.patient = patient;
    this.recipe = recipe;
    this.withBack = withBack;
    // Navigation.findNavController throws if the activity has no NavController for
    // nav_host_fragment, so the task must be built from an activity whose layout hosts it.
    navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    this.fromHistory = fromHistory;
  }

  /**
   * Visit path: patient stays null, so the body carries the visit id and error reports are marked
   * as coming from a visit.
   */
  public CreateErecipeWorkingCopy(NavigateActivity activity, Globals globals, Visit visit,
      Recipe recipe,
      boolean withBack) {
    this.activity = activity;
    this.globals = globals;
    this.visit = visit;
    this.recipe = recipe;
    this.withBack = withBack;
    navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
  }

  @Override
  public Integer call() {
    // Fails fast without opening a connection; the finally block below is not reached on this
    // path.
    if (!Utils.isNetworkAvailable(activity)) {
      responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
      return null;
    }
    String urlString = getUrlString();
    Log.d(URL_TAG, urlString);
    try {
      URL url = new URL(urlString);
      // The cast assumes the URL built by getUrlString() is https; otherwise the
      // ClassCastException lands in the generic catch as UNKNOWN_ERROR_TOKEN.
      HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
      OutputStreamWriter outputStreamWriter = null;
      try {
        httpsURLConnection.setDoOutput(true);
        httpsURLConnection.setDoInput(true);
        httpsURLConnection
            .setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        httpsURLConnection
            .setRequestProperty("Accept", "application/json");
        httpsURLConnection
            .setRequestProperty("Authorization",
                String.format("Bearer %s", globals.getToken()));
        httpsURLConnection.setRequestMethod("POST");
        JSONObject jsonObject = new JSONObject();
        // Visit takes priority; a patient is sent only if it has a PESEL, and when neither applies
        // the body has no visit or patient key at all.
        if (visit != null) {
          jsonObject.put("visit", visit.getVisitId());
        } else if (patient!=null&&patient.getPesel()!=null){
          JSONObject patientObject = new JSONObject();
          patientObject.put("patient_id", patient.getId());
          jsonObject.put("patient", patientObject);
        }
        jsonObject.put("rights", recipe.getPermissions());
        jsonObject.put("nfz", recipe.getNfz());
        jsonObject.put("expiration_365", recipe.isExpiration365());
        jsonObject.put("type", recipe.getRecipeType());
        // Only nurse accounts send nurse_recipe_type, and for them the recipe must have a nurse
        // recipe type set.
        if (globals.getLoggedUser().getUserType().isNurse()) {
          jsonObject.put("nurse_recipe_type",
              recipe.getNurseRecipeType().getId());
        }

        JSONArray jSONArray = new JSONArray();
        // One JSON object per drug, in the recipe's list order; an empty drug list sends an empty
        // recipe_drugs array.
        for (DrugVersion drug : recipe.getDrugs()) {
          JSONObject drugObject = new JSONObject();
          drugObject.put("remote_drug_id", drug.getVid());
          drugObject.put("dosation", drug.getIl());
          drugObject.put("recommendation", drug.getDs());
          drugObject.put("payment", drug.getSelectedRefund());
          jSONArray.put(drugObject);
        }
        jsonObject.put("recipe_drugs", jSONArray);
        Log.d(PARAMS_TAG, jsonObject.toString());
        outputStreamWriter = new OutputStreamWriter(httpsURLConnection.getOutputStream());
        outputStreamWriter.write(jsonObject.toString());
        outputStreamWriter.flush();
        StringBuilder sb = new StringBuilder();
        int HttpResult = httpsURLConnection.getResponseCode();
        Log.d(RESP_TAG, HttpResult + ": " + httpsURLConnection.getResponseMessage());
        // Any error body is read first into sb, so its text goes to the logs and to the error
        // report below.
        InputStream e = httpsURLConnection.getErrorStream();
        if (e != null) {
          BufferedReader br = new BufferedReader(new InputStreamReader(
              httpsURLConnection.getErrorStream(),
              StandardCharsets.UTF_8));
          String line;
          while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
          }
          br.close();
          Log.d(RESP_TAG, sb.toString());
        }
        // 200 and 201 both count as accepted, but success still depends on the body checked below.
        if (HttpResult == HttpURLConnection.HTTP_OK
            || HttpResult == HttpURLConnection.HTTP_CREATED) {
          BufferedReader br = new BufferedReader(
              new InputStreamReader(httpsURLConnection.getInputStream(), StandardCharsets.UTF_8));
          String line;
          while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
          }
          br.close();
          // An HTML page with a success code, such as a proxy or login page, is treated as a
          // server error, not parsed as JSON.
          if (sb.toString().contains("DOCTYPE html")) {
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            Log.d(RESP_TAG, sb.toString());
            logSentryError(urlString, httpsURLConnection, sb);
            return null;
          }
          JSONObject jsonPostResponse = new JSONObject(sb.toString());
          // Success needs a null or absent erecipe_package and state equal to 2, e.g.
          // {"erecipe_package":null,"state":2,"id":57} returns 57; a missing state key makes
          // getInt throw, and that exception ends as UNKNOWN_ERROR_TOKEN.
          if (jsonPostResponse.isNull("erecipe_package")
              && jsonPostResponse.getInt("state") == 2) {
            responseType = ApiTokenValues.SUCCESS_TOKEN;
            Log.d(RESP_TAG, jsonPostResponse.toString());
            return JsonUtils
                .getInt(globals, activity, urlString, jsonPostResponse, "id");
          } else {
            responseType = ApiTokenValues.SPECIAL_ERROR;
            logSentryError(urlString, httpsURLConnection, sb);
            Log.d(RESP_TAG, jsonPostResponse.toString());
            return null;
          }
        } else if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY
            || HttpResult == HttpURLConnection.HTTP_BAD_REQUEST
            || HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
            || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT
            || HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
          // 400, 408, 502, 503 and 504 are all grouped as server errors.
          responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
          logSentryError(urlString, httpsURLConnection, sb);
          return null;
        } else if (HttpResult == HttpURLConnection.HTTP_FORBIDDEN
            || HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
          // 401 and 403 both map to the no-permissions toast.
          responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
          logSentryError(urlString, httpsURLConnection, sb);
          return null;
        } else if (HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR) {
          // A 500 is kept apart as SPECIAL_ERROR_2, which the UI treats as a drug missing from the
          // database.
          responseType = ApiTokenValues.SPECIAL_ERROR_2;
          logSentryError(urlString, httpsURLConnection, sb);
          return null;
        } else {
          // Any other status, such as 404 or a 3xx code, is reported as unknown.
          responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
          logSentryError(urlString, httpsURLConnection, sb);
          return null;
        }
      } finally {
        // Runs on every return and exception path after the connection opens, so the writer is
        // closed and the connection released either way.
        if (outputStreamWriter != null) {
          outputStreamWriter.close();
        }
        httpsURLConnection.disconnect();
      }
    } catch (UnknownHostException | ConnectException e) {
      // DNS and connect failures mean no network. If the response-based logSentryError throws, the
      // IOException catch below replaces the status already set with SERVER_ERROR_TOKEN.
      e.printStackTrace();
      responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
      logSentryError(urlString, e);
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
      logSentryError(urlString, e);
      return null;
    } catch (Exception e) {
      // Catches JSON errors and runtime failures, including a null token or user from globals.
      e.printStackTrace();
      responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
      logSentryError(urlString, e);
      return null;
    }

  }

  @Override
  public void setDataAfterLoading(Integer result) {
    // Runs after call(), which has already set responseType; the result is only used when it is
    // SUCCESS_TOKEN.
    if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
      TrackingApplication
          .trackerEvent("ZAPISANIE_WERSJI_ROB_ERECEPTY", "Kopia_robocza", "Sukces");
      //ustawianie id kopii roboczej e-recepty
      recipe.setId(result);
      // popBackStack with inclusive false leaves the named destination on top: recipe history when
      // opened from history, the recipes screen for a visit, and patient details otherwise.
      if (withBack) {
        Toast.makeText(activity, R.string.wcSended, Toast.LENGTH_SHORT).show();
        if (fromHistory) {
          navController.popBackStack(R.id.recipesHistoryFragment, false);
        } else if (visit != null) {
          navController.popBackStack(R.id.recipesFragment, false);
        } else {
          navController.popBackStack(R.id.patientDetailsFragment, false);
        }
      }
    } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
      // A rejected body on a success code and an unknown error show the same bad e-prescription
      // toast.
      handleBadERecipeError();
    } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
      handleUnauthorisedProblem();
    } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
      handleNoNetworkProblem();
    } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
      // Always shows the generic error toast, and in debug builds also a toast about the drug
      // missing from the database.
      handleNoDrugInDataError();
      if (AppUtils.isDebug()) {
        Toast.makeText(activity, R.string.noDrugInBase, Toast.LENGTH_SHORT).show();
      }
    } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
      // Server errors also use the generic unknown-error message, through a separately named
      // handler.
      handleConnectionRefusedError();
    } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
      handleBadERecipeError();
    }
  }


  /**
   * Each handler shows one short toast and must run on the UI thread, as setDataAfterLoading does.
   */
  private void handleBadERecipeError() {
    Toast.makeText(activity, activity.getString(R.string.badErecipeError), Toast.LENGTH_SHORT)
        .show();
  }

  private void handleNoNetworkProblem() {
    Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
  }

  private void handleUnauthorisedProblem() {
    Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT)
        .show();
  }

  private void handleConnectionRefusedError() {
    Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
  }

  private void handleNoDrugInDataError() {
    Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
  }

  /**
   * Overload for exceptions, with no HTTP status available; it adds the URL when known and the
   * current responseType before attaching visit, patient and recipe data.
   */
  private void logSentryError(String urlString, Exception e) {
    HashMap<String, String> data = new HashMap<>();
    if (urlString != null) {
      data.put("url", urlString);
    }
    data.put("typ odpowiedzi", responseType.name());
    SentryUtilsGabinet.createVisitSentryInfo(data, visit);
    SentryUtilsGabinet.createPatientSentryInfo(data, patient);
    SentryUtilsGabinet.createRecipeSentryInfo(data, recipe);
    SentryUtilsGabinet.logSentryHttpError(globals, activity, e,
        "E-recepta",
        "Błąd tworzenia kopii roboczej e-recepty", data);
  }

  /**
   * Overload for HTTP responses: it adds the status code, status message, collected body text and
   * origin; reading the status again can throw IOException, which call() catches.
   */
  private void logSentryError(String urlString, HttpsURLConnection httpsURLConnection,
      StringBuilder sb) throws IOException {
    HashMap<String, String> data = new HashMap<>();
    if (urlString != null) {
      data.put("url", urlString);
    }
    data.put("kod błędu", String.valueOf(httpsURLConnection.getResponseCode()));
    data.put("treść błędu", httpsURLConnection.getResponseMessage());
    data.put("info", sb.toString());
    data.put("typ odpowiedzi", responseType.name());
    // Marks whether the copy was requested from a patient or from a visit, judged only by whether
    // visit is null.
    if (visit == null){
      data.put("skąd", "z pacjenta");
    }
    else {
      data.put("skąd", "z wizyty");
    }
    SentryUtilsGabinet.createVisitSentryInfo(data, visit);
    SentryUtilsGabinet.createPatientSentryInfo(data, patient);
    SentryUtilsGabinet.createRecipeSentryInfo(data, recipe);
    SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(),
        "E-recepta",
        "Błąd tworzenia kopii roboczej e-recepty", data);
  }
}
