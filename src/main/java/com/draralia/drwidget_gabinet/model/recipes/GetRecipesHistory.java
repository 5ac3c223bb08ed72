/*
 * Fetches one page of a patient's prescription history over HTTPS and turns the JSON into Recipe
 * objects for a RecipesHistoryAdapter. setUiBeforeLoading shows a progress indicator. call does
 * the network work, and setDataAfterLoading reacts to the outcome it recorded. Those last two
 * steps share the responseType, allRecipes and nextUrl fields. call leaves a status in
 * responseType and stores the page's recipes in allRecipes. setDataAfterLoading reads responseType
 * to choose between a toast and refreshing the adapter, then always takes down whichever progress
 * indicator is showing. The returned nextUrl holds the next page's address, for paging.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipesHistoryAdapter;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.RecipeState;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.NurseRecipeType;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecipesHistory extends BaseTask<String> {

    private static final String JSON_TAG = "GET_REC_HIST_JSON_RESP";
    private static final String RESP_TAG = "GET_REC_HIST_RESP";
    private static final String URL_TAG = "GET_REC_HIST_URL";

    private final Context context;
    private final Globals globals;
    private final ListView recipesList;
    private final SwipeRefreshLayout swipeRefreshLayout;

    private final RecipesHistoryAdapter adapter;
    private final ArrayList<Recipe> allRecipes = new ArrayList<>();

    /**
     * positionToScroll decides which indicator is shown: a value above zero shows only the small
     * scroll bar, and zero or less shows a modal spinner dialog. scroll must be non-null, because
     * setDataAfterLoading hides it unconditionally. swipeRefreshLayout may be null.
     */
    public GetRecipesHistory(Context context, Globals globals,
                             ListView recipesList, SwipeRefreshLayout swipeRefreshLayout,
                             RecipesHistoryAdapter adapter, int positionToScroll,
                             ProgressBar scroll) {
        this.context = context;
        this.globals = globals;
        this.recipesList = recipesList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.adapter = adapter;
        this.positionToScroll = positionToScroll;
        this.scroll = scroll;
    }

    /**
     * This is the outcome status passed from call to setDataAfterLoading. It starts as
     * UNKNOWN_ERROR_TOKEN, so a run that never assigns it is reported as an unknown error.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private DoctorProgressSpinnerDialog progressDialog;

    private final int positionToScroll;

    private final ProgressBar scroll;

    /**
     * The server's total count is taken only from the first successful page parsed by this
     * instance, because it is read only while this field is null.
     */
    private Integer totalCount = null;

    /**
     * This holds the URL of the following page and is what call returns. It stays empty when the
     * server reports no further page or the request fails.
     */
    private String nextUrl = "";

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // In the modal branch, context is cast to Activity, so a context that is not an Activity
        // fails here with a ClassCastException. The dialog is not cancelable, so it stays up until
        // setDataAfterLoading dismisses it.
        if(positionToScroll>0){
            scroll.setVisibility(View.VISIBLE);
        } else {
            progressDialog = new DoctorProgressSpinnerDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.connecting));
            progressDialog.setCancelable(false);

            if(!((Activity)context).isFinishing() && progressDialog!=null && !progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    @Override
    public String call() {
        // Without a network, no request is made and the status becomes NO_INTERNET_CONNECTION.
        // allRecipes then stays empty and nextUrl keeps its previous value.
        String url = getUrlString();
        Log.d(URL_TAG, url);
        if(Utils.isNetworkAvailable(context)) {
            getOnePageOfRecipes(url);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return nextUrl;
    }

    /**
     * The response code selects the path. A 401 or 403 counts as unauthorized, a 200 is parsed, a
     * 400, 408, 500, 502, 503 or 504 counts as a server error, and anything else is unknown. The
     * body is read only on a 200, so the "info" extra logged for other codes is empty.
     */
    private void getOnePageOfRecipes(String url) {
        HttpsURLConnection conn = null;
        BufferedReader rd = null;
        try {
            URL uRL = new URL(url);
            conn = (HttpsURLConnection) uRL.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");

            // Both timeouts are 10 seconds, which converts to 10000 milliseconds.
            conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.connect();

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            Log.d(RESP_TAG, String.format("%d: %s", responseCode, responseMessage));

            boolean is502or504 = responseCode == HttpURLConnection.HTTP_BAD_GATEWAY
                    || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;

            boolean is400or408 = responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;

            boolean is500 = responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR;
            boolean is503 = responseCode == HttpURLConnection.HTTP_UNAVAILABLE;

            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                    || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, conn, stringBuilder);
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                while ((line = rd.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\n");
                }
                rd.close();
                String response = stringBuilder.toString();
                Log.d(RESP_TAG, response);
                // SUCCESS is set before the JSON is parsed. If parsing the outer object fails, the
                // catch blocks below overwrite this status with SERVER_ERROR_TOKEN.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                JSONObject json = new JSONObject(response);
                if (totalCount == null) {
                    totalCount = json.getInt("count");
                }

                // With org.json on Android, a JSON null under "next" is read as the text "null".
                // That text is treated below as meaning there is no further page.
                String next = json.getString("next");
                JSONArray resultsArray = json.getJSONArray("results");
                Log.d(JSON_TAG, resultsArray.toString());
                for (int i = 0; i < resultsArray.length(); i++) {
                    // Each recipe has its own try block. A malformed entry is logged and skipped,
                    // and the loop continues with the next entry. The partially built recipe is
                    // dropped, because it is added to allRecipes only at the end.
                    try {
                        Recipe recipe = new Recipe();
                        JSONObject recipeJson = resultsArray.getJSONObject(i);
                        RecipeState state = recipeJson.has("state") && !recipeJson.isNull("state") ?
                                RecipeState.getRecipeStateById(JsonUtils.getInt(globals, context, url, recipeJson, "state"))
                                : RecipeState.RECIPE_UNKNOWN;
                        // Only recipes whose state is editable or closed are kept. A missing or
                        // null state maps to RECIPE_UNKNOWN and is skipped, just like any other
                        // state.
                        if (state == RecipeState.RECIPE_EDITABLE || state == RecipeState.RECIPE_CLOSED) {
                            recipe.setId(JsonUtils.getLong(globals, context, url, recipeJson, "id"));
                            recipe.setRecipeDate(JsonUtils.getString(globals, context, url, recipeJson, "date"));
                            recipe.setRealizationDate(JsonUtils.getString(globals, context, url, recipeJson, "delivery_date"));
                            recipe.setState(state);
                            recipe.setExpiration365(JsonUtils.getBoolean(globals, context, url, recipeJson, "expiration_365"));
                            // The recipe's kind comes from two facts. If an erecipe_package is
                            // present, it is an issued e-recipe with a code. If there is no
                            // package and the state is editable, it is a working copy. If there is
                            // no package and the state is closed, it is a paper recipe.
                            if (recipeJson.has("erecipe_package") && !recipeJson.isNull("erecipe_package")) {
                                recipe.setWorkingCopy(false);
                                recipe.setPaperRecipe(false);
                                JSONObject erecipePackageJson = recipeJson.getJSONObject("erecipe_package");
                                recipe.setCode(JsonUtils.getString(globals, context, url, erecipePackageJson, "code"));
                            } else if (state != RecipeState.RECIPE_CLOSED) {
                                recipe.setWorkingCopy(true);
                                recipe.setPaperRecipe(false);
                            } else {
                                recipe.setWorkingCopy(false);
                                recipe.setPaperRecipe(true);
                            }
                            // The senior and pregnancy flags must be set before the drug loop,
                            // because the refund remapping below reads them.
                            recipe.setNfz(JsonUtils.getString(globals, context, url, recipeJson, "nfz"));
                            recipe.setSenior(JsonUtils.getBoolean(globals, context, url, recipeJson, "has_senior_right"));
                            recipe.setPregnant(JsonUtils.getBoolean(globals, context, url, recipeJson, "has_pregnant_right"));
                            recipe.setPermissions(JsonUtils.getString(globals, context, url, recipeJson, "rights"));
                            recipe.setRecipeType(JsonUtils.getString(globals, context, url, recipeJson, "type"));
                            // A missing key or a null maps to OTHER. Any other value goes through
                            // the id lookup.
                            if (!recipeJson.has("nurse_recipe_type") || recipeJson.isNull("nurse_recipe_type")) {
                                recipe.setNurseRecipeType(NurseRecipeType.OTHER);
                            } else {
                                recipe.setNurseRecipeType(NurseRecipeType.getRecipeTypeById(JsonUtils.getInt(globals, context, url, recipeJson, "nurse_recipe_type")));
                            }

                            ArrayList<DrugVersion> drugVersions = new ArrayList<>();
                            JSONArray drugsJson = recipeJson.getJSONArray("drugs");
                            for (int j = 0; j < drugsJson.length(); j++) {
                                DrugVersion drugVersion = new DrugVersion();
                                JSONObject drugJson = drugsJson.getJSONObject(j);
                                drugVersion.setComposition(com.weldanor.utils.api.JsonUtils.getString(context, url, drugJson, "composition"));
                                // When drug_details is null, the drug is a recepture drug, and
                                // only its composition is filled in. Composition is read through
                                // the library's JsonUtils variant, which takes no globals.
                                if (!drugJson.isNull("drug_details")) {
                                    drugVersion.setReceptureDrug(false);
                                    JSONObject drugDetailsJson = drugJson.getJSONObject("drug_details");
                                    // The version id comes from nw_version_id when that is present
                                    // and falls back to the details' own id otherwise.
                                    if(!drugDetailsJson.isNull("nw_version_id")){
                                        drugVersion.setVid(JsonUtils.getInt(globals, context, url, drugDetailsJson, "nw_version_id"));
                                    } else {
                                        drugVersion.setVid(JsonUtils.getInt(globals, context, url, drugDetailsJson, "id"));
                                    }

                                    drugVersion.setBox(JsonUtils.getString(globals, context, url, drugDetailsJson, "box"));
                                    drugVersion.setDose(JsonUtils.getString(globals, context, url, drugDetailsJson, "dose"));
                                    drugVersion.setDs(JsonUtils.getString(globals, context, url, drugJson, "recommendation"));
                                    drugVersion.setGid(JsonUtils.getInt(globals, context, url, drugDetailsJson, "group_id"));
                                    drugVersion.setIl(JsonUtils.getString(globals, context, url, drugJson, "dosation"));
                                    drugVersion.setKind(JsonUtils.getString(globals, context, url, drugDetailsJson, "kind"));
                                    drugVersion.setSelectedRefund(JsonUtils.getString(globals, context, url, drugJson, "payment"));
                                    // Refund "B" is shown as the senior or pregnancy right when the recipe has one
                                    if(drugVersion.getSelectedRefund().equals("B")){
                                        // Senior takes priority over pregnancy. For example, a
                                        // recipe with both flags set turns refund "B" into "S".
                                        // With neither flag set, the refund stays "B".
                                        if(recipe.isSenior()){
                                            drugVersion.setSelectedRefund("S");
                                        } else if(recipe.isPregnant()) {
                                            drugVersion.setSelectedRefund("C");
                                        }
                                    }
                                    drugVersion.setVersionName(JsonUtils.getString(globals, context, url, drugDetailsJson, "name_text"));
                                } else {
                                    drugVersion.setReceptureDrug(true);
                                }
                                drugVersions.add(drugVersion);
                            }
                            recipe.setDrugs(drugVersions);
                            allRecipes.add(recipe);
                        }
                    } catch (JSONException created){
                        created.printStackTrace();
                        HashMap<String,String> extras = new HashMap<>();
                        extras.put("json", resultsArray.toString());
                        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "E-recepta", "Błąd tworzenia jsona", extras);
                    }
                }
                // A next URL is accepted only if the network is still available and the URL
                // differs from the stored nextUrl. Otherwise the status becomes
                // NO_INTERNET_CONNECTION. In that case setDataAfterLoading shows the interruption
                // toast, and the recipes parsed from this page are not handed to the adapter.
                if (!next.equals("null")) {
                    if (Utils.isNetworkAvailable(context) && !nextUrl.equals(next)) {
                        nextUrl = next;
                    } else {
                        responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                    }
                }
            } else if (is500 || is400or408 || is502or504 || is503) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                // The HTTP variant of logSentryError declares IOException. If it throws one, the
                // IOException catch below sets SERVER_ERROR_TOKEN and logs a second time.
                logSentryError(url, conn, stringBuilder);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, conn, stringBuilder);
            }
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (JSONException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The adapter is updated only on SUCCESS. It receives just the recipes this instance parsed
     * from its single page. Every other status shows a toast and leaves the list as it was. After
     * that, the dialog, the scroll bar and the swipe-to-refresh spinner are all cleared whatever
     * the outcome.
     */
    @Override
    public void setDataAfterLoading(String nextUrl) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN){
            handleConnectionRefusedError();
        } else if(responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN){
            handleUnknownError();
        } else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN){
            handleUnauthorizedProblem();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            adapter.setRecipes(allRecipes, recipesList);
            adapter.notifyDataSetChanged();
        } else {
            handleUnknownError();
        }
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
        scroll.setVisibility(View.GONE);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void handleUnauthorizedProblem(){
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * The no-network, server-error and unknown-error handlers all show the same
     * getRecipesInterrupted message. Only the unauthorized handler differs.
     */
    private void handleNoNetworkProblem(){
        Toast.makeText(context, context.getString(R.string.getRecipesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError(){
        Toast.makeText(context, context.getString(R.string.getRecipesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError(){
        Toast.makeText(context, context.getString(R.string.getRecipesInterrupted), Toast.LENGTH_SHORT).show();
    }

    /**
     * This variant reports a thrown exception. It records the URL when that is non-null and the
     * response status current at the time of the failure.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> extras = new HashMap<>();
        if(url!=null) {
            extras.put("url", url);
        }
        extras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "E-recepta", "Błąd pobierania e-recept dla pacjenta", extras);
    }

    /**
     * This variant reports a non-success HTTP response. It asks the connection again for its code
     * and message and adds the collected body text, which is empty because the body is not read
     * for these codes.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder stringBuilder) throws IOException {
        HashMap<String, String> extras = new HashMap<>();
        if(url!=null) {
            extras.put("url", url);
        }
        extras.put("kod błędu", String.valueOf(conn.getResponseCode()));
        extras.put("treść błędu", conn.getResponseMessage());
        extras.put("info", stringBuilder.toString());
        extras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "E-recepta", "Błąd pobierania e-recept dla pacjenta", extras);
    }
}
