/*
 * Downloads the list of e-recipes as a JSON array over HTTPS, turns each usable element into a
 * Recipe with its DrugVersion list, and loads the result into an expandable list.
 * setUiBeforeLoading shows a spinner that the user cannot dismiss. call makes the blocking request
 * and parses the body. setDataAfterLoading either gives the list to the adapter or shows a toast,
 * then hides the spinner and the pull-to-refresh indicator. call returns a list on every path,
 * empty on failure, so the responseType field is the only way setDataAfterLoading can tell an
 * empty success from an error.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipesAdapter;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecipes extends BaseTask<ArrayList<Recipe>> {

    /**
     * Separate Logcat tags for the request URL, the status line and raw body, and the parsed
     * array, so each stage can be filtered on its own.
     */
    private static final String URL_TAG = "GET_RECIPES_URL";
    private static final String RESP_TAG = "GET_RECIPES_RESP";
    private static final String JSON_TAG = "GET_RECIPES_JSON_RESP";

    private final Context context;
    private final Globals globals;
    private final RecipesAdapter adapter;
    private final ExpandableListView recipesList;
    private final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Written by call and read by setDataAfterLoading. It starts as UNKNOWN_ERROR_TOKEN, so a run
     * in which call never assigns it is reported as an unknown error.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Created in setUiBeforeLoading and dismissed in setDataAfterLoading. It stays null if
     * setUiBeforeLoading never ran, which is why the dismiss is null-checked.
     */
    private DoctorProgressSpinnerDialog progressDialog;

    /**
     * context must be an Activity because setUiBeforeLoading casts it. swipeRefreshLayout may be
     * null, and the refresh reset is skipped in that case.
     */
    public GetRecipes(Context context, Globals globals, ExpandableListView recipesList, SwipeRefreshLayout swipeRefreshLayout, RecipesAdapter adapter) {
        this.context = context;
        this.globals = globals;
        this.recipesList = recipesList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.adapter = adapter;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();

        // The dialog is not cancelable, so only setDataAfterLoading closes it, and it does so on
        // every outcome.
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.connecting));
        progressDialog.setCancelable(false);
        // The spinner is shown only while the Activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public ArrayList<Recipe> call() {
        // The same URL string is passed to every JsonUtils getter and to both error logs, so a
        // field problem can be tied back to this request.
        String url = getUrlString();
        Log.d(URL_TAG, url);

        // Without a network no request is made: responseType becomes NO_INTERNET_CONNECTION and
        // the empty list at the end is returned.
        if (Utils.isNetworkAvailable(context)) {

            HttpsURLConnection connection = null;
            StringBuilder responseBuilder = new StringBuilder();
            try {
                URL link = new URL(url);
                connection = (HttpsURLConnection) link.openConnection();
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("GET");
                // Both timeouts are 10 s, which is 10000 ms after the TimeUnit conversion. Hitting
                // either one throws an IOException, which the outer catch maps to
                // SERVER_ERROR_TOKEN.
                connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10L));
                connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10L));
                connection.connect();

                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();
                Log.d(RESP_TAG, String.format("%d: %s", responseCode, responseMessage));

                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK: { //code 200
                        // The body is read line by line and joined again with newlines.
                        // try-with-resources closes the reader even if reading fails.
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseBuilder.append(line).append("\n");
                            }
                        }

                        String jsonResponse = responseBuilder.toString();
                        Log.d(RESP_TAG, jsonResponse);

                        // This is set before parsing. If new JSONArray throws because the body is
                        // not a JSON array, the outer catch replaces it with SERVER_ERROR_TOKEN,
                        // so a malformed body never reaches the UI as a success.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        JSONArray jsonArray = new JSONArray(jsonResponse);
                        Log.d(JSON_TAG, jsonArray.toString());

                        ArrayList<Recipe> recipes = new ArrayList<>();
                        // Each element is parsed in its own try. A JSONException drops only that
                        // recipe, logs the whole array and moves on to the next element. A recipe
                        // is added only after all its fields are read, so a half-filled one never
                        // reaches the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                Recipe recipe = new Recipe();
                                JSONObject recipeObj = jsonArray.getJSONObject(i);

                                RecipeState recipeState;
                                // org.json's isNull is also true for an absent key. Either way the
                                // state becomes RECIPE_UNKNOWN, and the filter below discards it.
                                if (!recipeObj.has("state") || recipeObj.isNull("state")) {
                                    recipeState = RecipeState.RECIPE_UNKNOWN;
                                } else {
                                    recipeState = RecipeState.getRecipeStateById(JsonUtils.getInt(globals, context, url, recipeObj, "state"));
                                }

                                // Only editable and closed recipes are kept. Any other state,
                                // including RECIPE_UNKNOWN, leaves the element out without logging
                                // anything.
                                if (recipeState == RecipeState.RECIPE_EDITABLE || recipeState == RecipeState.RECIPE_CLOSED) {
                                    recipe.setId(JsonUtils.getLong(globals, context, url, recipeObj, "id"));
                                    recipe.setRecipeDate(JsonUtils.getString(globals, context, url, recipeObj, "date"));
                                    recipe.setRealizationDate(JsonUtils.getString(globals, context, url, recipeObj, "delivery_date"));
                                    recipe.setState(recipeState);
                                    recipe.setExpiration365(JsonUtils.getBoolean(globals, context, url, recipeObj, "expiration_365"));

                                    // A non-null erecipe_package marks an issued e-recipe in
                                    // either kept state and supplies its code. Without one, a
                                    // closed recipe counts as paper and an editable one counts as
                                    // a working copy. For example, state closed with
                                    // erecipe_package null gives workingCopy=false and
                                    // paperRecipe=true.
                                    if (recipeObj.has("erecipe_package") && !recipeObj.isNull("erecipe_package")) {
                                        recipe.setWorkingCopy(false);
                                        recipe.setPaperRecipe(false);
                                        JSONObject erecipeObj = recipeObj.getJSONObject("erecipe_package");
                                        recipe.setCode(JsonUtils.getString(globals, context, url, erecipeObj, "code"));

                                    } else if (recipeState == RecipeState.RECIPE_CLOSED) {
                                        //e-recepta zamknięta - nie
                                        recipe.setWorkingCopy(false);
                                        recipe.setPaperRecipe(true);

                                    } else {
                                        //e-recepta niezamknięta - tak; papierowa - nie
                                        recipe.setWorkingCopy(true);
                                        recipe.setPaperRecipe(false);
                                    }

                                    //dane identyfikacyjne
                                    recipe.setNfz(JsonUtils.getString(globals, context, url, recipeObj, "nfz"));
                                    // The senior and pregnant flags must be set here, before the
                                    // drugs loop, because the refund rewrite below reads them.
                                    recipe.setSenior(JsonUtils.getBoolean(globals, context, url, recipeObj, "has_senior_right"));
                                    recipe.setPregnant(JsonUtils.getBoolean(globals, context, url, recipeObj, "has_pregnant_right"));
                                    //uprawnienia
                                    recipe.setPermissions(JsonUtils.getString(globals, context, url, recipeObj, "rights"));
                                    //typ e-recepty
                                    recipe.setRecipeType(JsonUtils.getString(globals, context, url, recipeObj, "type"));

                                    // A missing or null nurse_recipe_type falls back to
                                    // NurseRecipeType.OTHER instead of an id lookup.
                                    if(!recipeObj.has("nurse_recipe_type") || recipeObj.isNull("nurse_recipe_type")) {
                                        recipe.setNurseRecipeType(NurseRecipeType.OTHER);
                                    } else {
                                        recipe.setNurseRecipeType(NurseRecipeType.getRecipeTypeById(JsonUtils.getInt(globals, context, url, recipeObj, "nurse_recipe_type")));
                                    }

                                    //dodaj leki
                                    ArrayList<DrugVersion> drugs = new ArrayList<>();
                                    // getJSONArray throws if drugs is absent or not an array, and
                                    // the per-recipe catch then drops the whole recipe.
                                    JSONArray drugsArray = recipeObj.getJSONArray("drugs");
                                    for (int k = 0; k < drugsArray.length(); k++) {
                                        DrugVersion drug = new DrugVersion();
                                        JSONObject drugObj = drugsArray.getJSONObject(k);

                                        //jesli jest receptura, to drug_details jest null
                                        drug.setComposition(com.weldanor.utils.api.JsonUtils.getString(context, url, drugObj, "composition"));

                                        // Because isNull is also true for an absent key, a drug
                                        // with no drug_details entry is treated as a recepture
                                        // drug and gets only its composition.
                                        if (drugObj.isNull("drug_details")) {
                                            drug.setReceptureDrug(true);
                                        } else {
                                            drug.setReceptureDrug(false);
                                            JSONObject drugDetailsObj = drugObj.getJSONObject("drug_details");

                                            //numer wersji może być nullem
                                            if(!drugDetailsObj.isNull("nw_version_id")) {
                                                drug.setVid(JsonUtils.getInt(globals, context, url, drugDetailsObj, "nw_version_id"));
                                            }

                                            drug.setBox(JsonUtils.getString(globals, context, url, drugDetailsObj, "box"));
                                            drug.setDose(JsonUtils.getString(globals, context, url, drugDetailsObj, "dose"));
                                            // recommendation, dosation and payment are read from
                                            // the drug object itself; the other fields come from
                                            // drug_details.
                                            drug.setDs(JsonUtils.getString(globals, context, url, drugObj, "recommendation"));
                                            drug.setGid(JsonUtils.getInt(globals, context, url, drugDetailsObj, "group_id"));
                                            drug.setIl(JsonUtils.getString(globals, context, url, drugObj, "dosation"));
                                            drug.setKind(JsonUtils.getString(globals, context, url, drugDetailsObj, "kind"));
                                            drug.setSelectedRefund(JsonUtils.getString(globals, context, url, drugObj, "payment"));
                                            //sprawdzanie uprawnień jesli trzeba
                                            if (drug.getSelectedRefund().equals("B")) {
                                                if (recipe.isSenior()) {
                                                    drug.setSelectedRefund("S");
                                                } else if (recipe.isPregnant()) {
                                                    drug.setSelectedRefund("C");
                                                }
                                            }

                                            drug.setVersionName(JsonUtils.getString(globals, context, url, drugDetailsObj, "name_text"));
                                        }

                                        drugs.add(drug);
                                    }
                                    recipe.setDrugs(drugs);
                                    recipes.add(recipe);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                HashMap<String, String> additionalInfo = new HashMap<>();
                                additionalInfo.put("json", jsonArray.toString());
                                SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "E-recepta", "Błąd tworzenia jsona", additionalInfo);
                            }
                        }
                        // On 200 the list is returned even if every element was filtered out or
                        // dropped. responseType stays SUCCESS_TOKEN, so the UI shows an empty list
                        // rather than an error toast.
                        return recipes;
                    }
                    // The gateway and server 5xx codes, plus 400 and 408, are all grouped as
                    // server errors. After break, the empty list at the end is returned.
                    case HttpsURLConnection.HTTP_BAD_GATEWAY:
                    case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpsURLConnection.HTTP_UNAVAILABLE:
                    case HttpsURLConnection.HTTP_BAD_REQUEST:
                    case HttpsURLConnection.HTTP_CLIENT_TIMEOUT: {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        // responseBuilder is filled only in the 200 branch, so here it carries no
                        // body. The log relies on the status code and message instead.
                        logSentryError(url, connection, responseBuilder);
                        break;
                    }
                    // 401 and 403 both map to UNAUTHORIZED_TOKEN, which setDataAfterLoading shows
                    // as the no-permissions toast.
                    case HttpsURLConnection.HTTP_UNAUTHORIZED:
                    case HttpsURLConnection.HTTP_FORBIDDEN: {
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(url, connection, responseBuilder);
                        break;
                    }
                    default: {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(url, connection, responseBuilder);
                        break;
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, e);

            } catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, e);
            } finally {
                // The connection is released on every path, including the return from the 200
                // branch, because finally runs before the method returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }

        // Every non-success path ends here. Callers can tell this list from an empty success only
        // through responseType.
        return new ArrayList<>();
    }

    @Override
    public void setDataAfterLoading(ArrayList<Recipe> data) {

        // Branches on the status that call left behind. Only SUCCESS_TOKEN touches the adapter;
        // every other value shows a toast and leaves the list as it was.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();

        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();

        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();

        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();

        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // The adapter gets the data and the list view, is attached to the list again, and is
            // then told to refresh, so the list redraws with the new recipes.
            adapter.setRecipes(data, recipesList);
            recipesList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            handleUnknownError();
        }

        // Runs for every outcome, so neither the spinner nor the refresh indicator is left showing
        // after the task ends.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only the unauthorized case has its own message; the other three handlers show the same
     * getRecipesInterrupted text.
     */
    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.getRecipesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.getRecipesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.getRecipesInterrupted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Exception overload. The caller's catch block has already set responseType, so the logged
     * response type is the category the exception was mapped to.
     */
    private void logSentryError(String url, Exception e) {

        HashMap<String, String> additionalInfo = new HashMap<>();
        if (url != null) {
            additionalInfo.put("url", url);
        }
        additionalInfo.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(
                globals, context, e, "E-recepta", "Błąd pobierania e-recept dla pacjenta", additionalInfo
        );
    }

    /**
     * Status overload. It reads the code and message back from the live connection, so it must run
     * before disconnect in finally. If that read fails, it throws IOException into call's outer
     * catch.
     */
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder responseBuilder) throws IOException {

        HashMap<String, String> additionalInfo = new HashMap<>();
        if (url != null) {
            additionalInfo.put("url", url);
        }
        additionalInfo.put("kod błędu", String.valueOf(connection.getResponseCode()));
        additionalInfo.put("treść błędu", connection.getResponseMessage());
        additionalInfo.put("info", responseBuilder.toString());
        additionalInfo.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(
                globals, context, responseType.name(), "E-recepta", "Błąd pobierania e-recept dla pacjenta", additionalInfo
        );
    }
}
