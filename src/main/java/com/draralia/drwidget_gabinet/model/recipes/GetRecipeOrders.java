/*
 * Fetches a doctor's e-prescription orders over HTTPS and shows them in one of two list widgets.
 * call() runs the GET request, parses the "results" array into RecipeOrder objects with their
 * DrugVersion items, and records the outcome in responseType. setDataAfterLoading() reads
 * responseType afterwards to either fill the adapter or show a toast or dialog.
 * setUiBeforeLoading() opens a spinner that setDataAfterLoading() closes. Which constructor was
 * used decides the target widget and how the success and unauthorized cases are shown.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipeOrderAdapter;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipesAdapter;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.RecipeOrder;
import com.draralia.drwidget_gabinet.entity.RecipeOrderState;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecipeOrders extends BaseTask<ArrayList<RecipeOrder>> {
    /**
     * Log tags: the request URL, the length of the response body, and the final status line of a
     * non-OK response.
     */
    private final static String URL_TAG = "GET_REC_ORD_URL";
    private final static String RESULT_TAG = "GET_REC_ORD";
    private final static String RESP_TAG = "GET_REC_ORD_RESP";

    private DoctorProgressSpinnerDialog progressDialog;
    private final Context context;
    private final Globals globals;
    /**
     * Outcome shared between call() and setDataAfterLoading(). It stays UNKNOWN_ERROR_TOKEN until
     * call() assigns it, so setDataAfterLoading() must run after call() to see the real result.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private final RecipesAdapter adapter;
    private final RecipeOrderAdapter orderAdapter;

    private final ExpandableListView expListView;
    private final ListView listView;
    private final SwipeRefreshLayout swipeContainer;

    /**
     * Targets an expandable list through RecipesAdapter; the order adapter and plain list stay
     * null. A non-null adapter later selects the toast path for unauthorized responses.
     */
    public GetRecipeOrders(Context context, Globals globals,
                           RecipesAdapter adapter, ExpandableListView expListView,
                           SwipeRefreshLayout swipeContainer){
        this.context = context;
        this.globals = globals;

        this.adapter = adapter;
        this.orderAdapter = null;
        this.expListView = expListView;
        this.listView = null;
        this.swipeContainer = swipeContainer;
    }

    /**
     * Targets a plain ListView through RecipeOrderAdapter. On success this path casts context to
     * MainActivity to update a navigation badge, so context must be that activity.
     */
    public GetRecipeOrders(Context context, Globals globals,
                           RecipeOrderAdapter orderAdapter, ListView listView,
                           SwipeRefreshLayout swipeContainer){
        this.context = context;
        this.globals = globals;

        this.adapter = null;
        this.orderAdapter = orderAdapter;
        this.expListView = null;
        this.listView = listView;
        this.swipeContainer = swipeContainer;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();

        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(context.getString(R.string.getting_recipe_orders));
        // The spinner is not cancelable, so it stays up until setDataAfterLoading() dismisses it.
        progressDialog.setCancelable(false);

        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public ArrayList<RecipeOrder> call() {
        // With no network, call() returns null without a request. setDataAfterLoading() then takes
        // the NO_INTERNET_CONNECTION branch, so the null list is never handed to an adapter.
        if(!Utils.isNetworkAvailable(context)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = this.getUrlString();
        Log.d(URL_TAG, url);

        try {
            URL urlAdr = new URL(url);
            HttpsURLConnection putConnection = (HttpsURLConnection) urlAdr.openConnection();
            putConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            putConnection.setRequestProperty("Accept", "application/json");

            putConnection.setRequestMethod("GET");
            putConnection.connect();

            StringBuilder sb = new StringBuilder();
            int responseCode = putConnection.getResponseCode();
            // Only 200 is read and parsed; 401 and 403 map to UNAUTHORIZED_TOKEN, and every other
            // code goes to the server or unknown error mapping below.
            if (  responseCode == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(putConnection.getInputStream(), StandardCharsets.UTF_8))) {
                        String line = null;

                        while ((line = br.readLine()) != null) {
                            // readLine() strips line endings, so a newline is added back; the JSON
                            // parser ignores it.
                            sb.append(line).append("\n");
                        }
                    }
                    putConnection.disconnect();
                    String result = sb.toString();
                    Log.d(RESULT_TAG, String.valueOf(result.length()));
                    // Success is set before parsing, but any JSON failure below jumps to the
                    // generic catch, which overwrites it with UNKNOWN_ERROR_TOKEN. A partly parsed
                    // list is therefore never shown as a success.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    JSONObject jsonOrders = new JSONObject(result);
                    // A missing "results" key makes getJSONArray throw, which also ends in
                    // UNKNOWN_ERROR_TOKEN.
                    JSONArray orders = jsonOrders.getJSONArray("results");
                    ArrayList<RecipeOrder> recOrders = new ArrayList<>();
                    for(int i = 0; i < (orders != null ? orders.length() : 0); i++){
                        RecipeOrder order = new RecipeOrder();
                        JSONObject receipt = orders.getJSONObject(i);
                        order.setRecipeId(JsonUtils.getLong(context, url, receipt, "id"));
                        // The patient fields are read through the JsonUtils overloads that also
                        // take globals, unlike the order-level fields.
                        JSONObject patient = receipt.getJSONObject("patient");
                        order.setPatientId(JsonUtils.getLong(globals, context, url, patient, "id"));
                        order.setPatientName(JsonUtils.getString(globals, context, url, patient, "name"));
                        order.setPatientSurname(JsonUtils.getString(globals, context, url, patient, "surname"));
                        order.setTelephone(JsonUtils.getString(globals, context, url, patient, "telephone_prettify"));
                        order.setCreateDate(JsonUtils.getString(context, url, receipt, "created"));
                        order.setPatientNote(JsonUtils.getString(context, url, receipt, "patient_note"));
                        order.setRejectionNote(JsonUtils.getString(context, url, receipt, "rejection_note"));
                        // A null "visit" is stored as -1L, so orders with no linked visit carry -1
                        // instead of a visit id.
                        if(receipt.isNull("visit")){
                            order.setVisitId(-1L);
                        }else{
                            order.setVisitId(JsonUtils.getLong(context, url, receipt, "visit"));
                        }
                        String recipeOrderSymbol = JsonUtils.getString(context, url, receipt, "state");

                        // The "state" string is turned into a RecipeOrderState through its symbol
                        // lookup.
                        order.setRecipeOrderState(RecipeOrderState.getRecipeOrderStateFromSymbol(globals, context, recipeOrderSymbol));

                        // Each entry of "items" becomes one DrugVersion. The dosage comes from the
                        // item itself, and the remaining fields come from its nested "recipe_drug"
                        // object.
                        JSONArray recipeDrugs = receipt.getJSONArray("items");
                        ArrayList<DrugVersion> drugs = new ArrayList<>();
                        for(int l = 0; l < (recipeDrugs != null ? recipeDrugs.length() : 0); l++){
                            DrugVersion drug = new DrugVersion();
                            JSONObject jsonRecipeDrug = recipeDrugs.getJSONObject(l);
                            drug.setIl(JsonUtils.getString(context, url, jsonRecipeDrug, "dosation"));
                            JSONObject recDruge = jsonRecipeDrug.getJSONObject("recipe_drug");
                            drug.setDosationInWords(JsonUtils.getString(context, url, recDruge, "dosation_in_words"));
                            drug.setDoctor(JsonUtils.getString(context, url, recDruge, "doctor"));
                            drug.setComposition(JsonUtils.getString(context, url, recDruge, "composition"));
                            drug.setSelectedRefund(JsonUtils.getString(globals, context, url, recDruge, "payment"));
                            drug.setDs(JsonUtils.getString(context, url, recDruge, "recommendation"));
                            // A null "drug_details" marks the item with setReceptureDrug(true) and
                            // leaves the version fields unset. Otherwise the flag is false and
                            // name, kind, dose and box are read from the details.
                            if(recDruge.isNull("drug_details")){
                                drug.setReceptureDrug(true);
                            }else {
                                drug.setReceptureDrug(false);
                                JSONObject drugDetails = recDruge.getJSONObject("drug_details");
                                // A null "nw_version_id" is kept as a null vid rather than a
                                // number.
                                if(!drugDetails.isNull("nw_version_id")){
                                    drug.setVid(JsonUtils.getInt(context, url, drugDetails, "nw_version_id"));
                                }else{
                                    drug.setVid(null);
                                }
                                drug.setVersionName(JsonUtils.getString(context, url, drugDetails, "name_text"));
                                drug.setKind(JsonUtils.getString(context, url, drugDetails, "kind"));
                                drug.setDose(JsonUtils.getString(context, url, drugDetails, "dose"));
                                drug.setBox(JsonUtils.getString(context, url, drugDetails, "box"));
                            }
                            drugs.add(drug);
                        }
                        order.setDrugs(drugs);

                        recOrders.add(order);
                    }
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    return recOrders;


            }else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN){
                // Logged before responseType is updated, so the report carries the previous value;
                // on a fresh task that is UNKNOWN_ERROR_TOKEN. sb is still empty here because no
                // body was read for this code.
                logSentryError(url, putConnection, sb);
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
            }else{
                logSentryError(url, putConnection, sb);
                boolean errorRes = false;
                // These codes count as server errors: 502, 504, 400, 408, 500 and 503. Any other
                // code, such as 404, leaves errorRes false and yields UNKNOWN_ERROR_TOKEN.
                if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                    errorRes = true;
                }
                else if(responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
                    errorRes = true;
                }
                else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    errorRes = true;
                }
                else if(responseCode == HttpURLConnection.HTTP_UNAVAILABLE){
                    errorRes = true;
                }

                if(errorRes){
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                }else{
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                }


            }
            // Reached only for non-200 responses, because the 200 branch returns the parsed list.
            // Every failure path returns an empty list, so only the no-network case returns null.
            putConnection.disconnect();

            Log.d(RESP_TAG, String.format("%d: %s", putConnection.getResponseCode(), putConnection.getResponseMessage()));
            return new ArrayList<>();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            this.logSentryError(url, e);
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        } catch (IOException e) {
            e.printStackTrace();
            this.logSentryError(url, e);
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
        } catch (Exception e) {
            e.printStackTrace();
            this.logSentryError(url, e);
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
        }
        return new ArrayList<>();
    }

    @Override
    public void setDataAfterLoading(ArrayList<RecipeOrder> recipeOrders) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        if(responseType == ApiTokenValues.SUCCESS_TOKEN){
            if(adapter != null) {
                if(listView != null) {
                    adapter.setRecipeOrders(recipeOrders, listView);
                }else{
                    adapter.setRecipeOrders(recipeOrders, expListView);
                }

                // The expandable list is given the adapter again after its data changes, and the
                // adapter is then notified.
                if (expListView != null) {
                    expListView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }else if (orderAdapter != null){
                // The badge on the orders navigation item shows the order count. For example,
                // three orders give a visible badge reading 3, while an empty list hides it.
                orderAdapter.setData(recipeOrders, listView);

                BadgeDrawable badge = ((MainActivity) context).getNavigation().getOrCreateBadge(R.id.ordersBM);
                badge.setNumber(recipeOrders.size());
                badge.setBackgroundColor(ContextCompat.getColor(context, R.color.login_button_color));
                badge.setVisible(recipeOrders.size() > 0);
            }
        }else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION){
            // NO_INTERNET_CONNECTION, SERVER_ERROR_TOKEN and any other non-success value all show
            // the same interrupted message; only UNAUTHORIZED_TOKEN differs.
            handleNoNetworkProblem();
        }else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN){
            handleConnectionRefusedError();
        }else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN){
            handleUnauthorizedProblem();
        }else{
            handleUnknownError();
        }

        // The pull-to-refresh indicator is cleared on every outcome, after the result is handled.
        if(swipeContainer != null){
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * With the expandable-list constructor this shows a short toast. Otherwise it opens an info
     * dialog, which needs context to be a NavigateActivity, and on tablets resizes that dialog to
     * 400 by 400 dp.
     */
    private void handleUnauthorizedProblem() {
        if(adapter != null){
            Toast.makeText(context, R.string.turnOnMyDr, Toast.LENGTH_SHORT).show();
        }else {
            AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                    (NavigateActivity) context,
                    context.getString(R.string.thereIsAnError), R.id.dialog_title,
                    context.getString(R.string.erecipeOrderUnauth), R.id.dialogText,
                    context.getString(R.string.ok), R.id.acceptButton,
                    true, true, R.layout.info_dialog, false);
            if (dialog.getWindow() != null) {
                if (Utils.isTablet(context)) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
        }
    }

    private void handleNoNetworkProblem(){
        Toast.makeText(context, context.getString(R.string.getRecipesOrdersInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError(){
        Toast.makeText(context, context.getString(R.string.getRecipesOrdersInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError(){
        Toast.makeText(context, context.getString(R.string.getRecipesOrdersInterrupted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports an exception from call() together with the URL and the responseType held at the
     * moment of logging.
     */
    private void logSentryError(String url, Exception e){
        HashMap<String, String> info = new HashMap<>();
        if(url != null){
            info.put("url", url);
        }
        info.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Zamówienia", "Błąd pobierania zamówień e-recept dla pacjenta", info);
    }

    /**
     * Reports an HTTP failure, using the response type name as the error message. The status code,
     * status message and any body text collected in sb go into the info map. Reading the status
     * again can throw IOException, which call() then handles in its IOException catch.
     */
    private void logSentryError(String url, HttpsURLConnection putConnection, StringBuilder sb) throws IOException {
        HashMap<String, String> info = new HashMap<>();
        if(url != null){
            info.put("url", url);
        }
        info.put("kod błędu", String.valueOf(putConnection.getResponseCode()));
        info.put("treść błędu", putConnection.getResponseMessage());
        info.put("info", sb.toString());
        info.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Zamówienia", "Błąd pobierania zamówień e-recept dla pacjenta", info);
    }

}
