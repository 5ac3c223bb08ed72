/*
 * Screen for adding a drug to an e-prescription or editing one already on it. The user sets a
 * quantity, dosage instructions (DS) and a refund level for the drug passed in the "drug"
 * argument, and the values are written into that drug and into the "recipe" drug list before
 * returning to eRecipe2Fragment. doInBackground fetches DS hint strings into the shared hints list
 * and records the outcome in responseType, which onPostExecute then reads to either attach
 * autocomplete suggestions or show a toast. navController is assigned in onResume and used by the
 * click listeners wired up in onCreateView.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.db.model.Price;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipeAddDrugBinding;
import com.draralia.drwidget_gabinet.db.ExternalDB;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.SpaceTokenizer;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ERecipeAddDrugFragment extends BaseFragment{

    private Globals globals;
    private ERecipeAddDrugBinding binding;

    private NavController navController;


    /**
     * Filled by doInBackground and read by onPostExecute and onCreateView. The autocomplete
     * adapters wrap this same list object.
     */
    private final ArrayList<String> hints = new ArrayList<>();
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so onPostExecute falls through to handleUnknownError unless
     * doInBackground sets another status.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private static final String RESP_TAG = "GET_DS_HINT_RESP";
    private static final String URL_TAG = "GET_DS_HINT_URL";
    private static final String JSON_TAG = "GET_DS_HINT_JSON_RESP";


    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        firebaseScreenName = "WYSTAW E-RECEPT\u0118 - DODAJ LEK";
        super.onCreate(savedInstanceState);
        // The application object supplies the token and the production flag used to build the hint
        // URL.
        globals = (Globals) requireActivity().getApplication();
    }


    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        if (getActivity() != null) {

            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected ArrayList<String> doInBackground() {

        // The server core is chosen by the production flag, and the real token replaces the
        // ##TOKEN## placeholder only in the URL that is actually requested.
        String core = Urls.chooseProperlyCore(globals.isProd());
        String url = String.format("%s%s", core, Urls.GET_ERECIPE_DS_HINT.replace("##TOKEN##", globals.getToken()));
        // adres bez tokenu, do logów
        String logUrl = String.format("%s%s", core, Urls.GET_ERECIPE_DS_HINT.replace("##TOKEN##", "***"));
        Log.d(URL_TAG, logUrl);

        // Without a network, no request is made and the method returns the hints list unchanged,
        // with status NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(getActivity())) {

            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("GET");
                // Both timeouts are 10 seconds, converted to 10000 ms.
                connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
                connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10));
                connection.connect();

                StringBuilder sb = new StringBuilder();
                // The status code picks the branch: 200 reads the body, 401 and 403 count as
                // unauthorized, and 400, 408, 500, 502, 503 and 504 count as server errors. Any
                // other code, for example 404, is treated as unknown.
                int HttpResult = connection.getResponseCode();
                String message = connection.getResponseMessage();
                Log.d(RESP_TAG, String.format("%d: %s", HttpResult, message));

                if (HttpResult == HttpsURLConnection.HTTP_OK) {

                    try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;

                        while ((line = br.readLine()) != null) {

                            // Lines are joined with "\n". The trailing newline does not affect
                            // JSON parsing.
                            sb.append(line).append("\n");
                        }
                    }

                    String response = sb.toString();
                    Log.d(RESP_TAG, response);

                    // SUCCESS is set before parsing. If the body is not a JSON array,
                    // JSONException is thrown and the catch below replaces the status with
                    // SERVER_ERROR_TOKEN.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;

                    final JSONArray jsonArray = new JSONArray(response);
                    Log.d(JSON_TAG, jsonArray.toString());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        String hint = jsonArray.getString(i);
                        hints.add(hint);
                    }
                }
                else if (HttpResult == HttpsURLConnection.HTTP_UNAUTHORIZED || HttpResult == HttpsURLConnection.HTTP_FORBIDDEN) {

                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    // In the error branches sb is still empty, because it is only filled on 200,
                    // so the "info" context sent to Sentry is an empty string.
                    logSentryError(logUrl, connection, sb);
                }
                else if (HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                        || HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                        || HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR || HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(logUrl, connection, sb);
                }
                else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(logUrl, connection, sb);
                }
            }
            catch (IOException | JSONException e) {
                // Network failures and JSON parse failures are both reported as server errors. The
                // status is set before logSentryError so the logged response type reflects it.
                e.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(logUrl, e);

            }
            catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(logUrl, e);
            }
            finally {
                // Disconnects on every path that opened a connection, including the error paths.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return hints;
    }

    @Override
    protected void onPostExecute(final Object unused) {

        // Maps the status left by doInBackground to a reaction. Only SUCCESS changes the view.
        // Unauthorized gets the noPermissions message, and every other failure shows
        // getHintsFailed.
        if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {

            handleUnauthorizedProblem();
        }
        else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        }
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        }
        else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {

            // A successful response with an empty array leaves the DS field without suggestions.
            if (!hints.isEmpty()) {

                ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.visit_sequences_list_element, R.id.seqTV, hints);
                binding.dsField.setAdapter(adapter);
                // With a threshold of 1, suggestions appear after a single typed character.
                // Matching is done per token as split by SpaceTokenizer.
                binding.dsField.setThreshold(1);
                binding.dsField.setTokenizer(new SpaceTokenizer());

                // Moves the cursor to the end of any DS text already present, such as text
                // restored in edit mode.
                if (binding.dsField.getText().length() > 0) {
                    binding.dsField.setSelection(binding.dsField.getText().length());
                }
            }
        }
        else {
            handleUnknownError();
        }
    }


    private void handleUnauthorizedProblem() {

        Toast.makeText(getActivity(), getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();

    }


    private void handleNoNetworkProblem() {

        Toast.makeText(getActivity(), getString(R.string.getHintsFailed), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {

        Toast.makeText(getActivity(), getString(R.string.getHintsFailed), Toast.LENGTH_SHORT).show();

    }

    private void handleUnknownError() {

        Toast.makeText(getActivity(), getString(R.string.getHintsFailed), Toast.LENGTH_SHORT).show();
    }


    /**
     * Used for exceptions. It reports the token-free URL and the current response type.
     */
    private void logSentryError(String url, Exception e) {

        HashMap<String, String> contexts = new HashMap<>();

        if (url != null) {

            contexts.put("url", url);
        }

        contexts.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, getActivity(), e, "E-recepta", "Błąd pobierania podpowiedzi do recepty dla pacjenta", contexts);
    }


    /**
     * Used for non-200 responses. It adds the HTTP code, the message and the collected body text.
     * getResponseCode can throw IOException, which reaches the caller's catch.
     */
    private void logSentryError(final String url, final HttpsURLConnection connection, final StringBuilder sb) throws IOException {

        HashMap<String, String> contexts = new HashMap<>();

        if (url != null) {

            contexts.put("url", url);
        }

        contexts.put("kod błędu", String.valueOf(connection.getResponseCode()));
        contexts.put("treść błędu", connection.getResponseMessage());
        contexts.put("info", sb.toString());

        contexts.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, getActivity(), responseType.name(), "E-recepta", "Błąd pobierania podpowiedzi do recepty dla pacjenta", contexts);
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        binding = ERecipeAddDrugBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Edit mode is on when the "edit" argument is true or when an "oldDrug" argument is
        // present.
        boolean edit = getArguments() != null && getArguments().getBoolean("edit") || getArguments().containsKey("oldDrug");

        // If hints were already fetched, the adapter is attached immediately so a recreated view
        // does not wait for onPostExecute.
        if (!hints.isEmpty()) {

            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.visit_sequences_list_element, R.id.seqTV, hints);
            binding.dsField.setAdapter(adapter);
            binding.dsField.setThreshold(1);
            binding.dsField.setTokenizer(new SpaceTokenizer());
        }

        DrugVersion drugVersion = getArguments().getParcelable("drug");
        Recipe recipe = getArguments().getParcelable("recipe");


        if (drugVersion != null) {
            binding.drugName.setText(drugVersion.getVersionName());
        }

        // Captured by both the drug-name listener and the accept listener.
        boolean finalEdit = edit;
        // Tapping the drug name opens the drug picker and passes along the recipe and its context.
        // "visit" wins over "patient". In edit mode the current drug is sent as oldDrug so it can
        // be replaced later.
        binding.drugName.setOnClickListener(v -> {

            Bundle args = new Bundle();

            if(finalEdit){

                args.putParcelable("oldDrug", drugVersion);
                args.putBoolean("edit", true);
            }

            if(getArguments().containsKey("visit")) {

                args.putParcelable("visit", getArguments().getParcelable("visit"));
            }
            else if(getArguments().containsKey("patient")) {

                args.putParcelable("patient", getArguments().getParcelable("patient"));
            }

            args.putParcelable("recipe", recipe);
            navController.navigate(R.id.navDrugListForSelect, args);
        });


        // All remaining setup, including the cancel and accept listeners, happens only when a drug
        // argument was given.
        if (drugVersion != null) {

            binding.kindAndDose.setText(String.format("%s, %s", drugVersion.getKind(), drugVersion.getDose()));

            ArrayList<Price> prices = drugVersion.getPrices();

            // A missing vid is looked up in ExternalDB by name, box, kind and dose. Prices are
            // loaded only when none are present and a vid was found, and the local prices variable
            // is then refreshed.
            if (drugVersion.getVid() == null) {

                drugVersion.setVid(ExternalDB.getInstance(getActivity()).findVid(getActivity(), drugVersion.getVersionName(), drugVersion.getBox(), drugVersion.getKind(), drugVersion.getDose()));
            }

            if (drugVersion.getPrices() == null && drugVersion.getVid() != null) {

                drugVersion.setPrices(ExternalDB.getInstance(getActivity()).getPricesForDrug(getActivity(), drugVersion.getVid()));
                prices = drugVersion.getPrices();
            }

            ArrayList<String> pricesForSpinner = new ArrayList<>();

            // Duplicate price labels are dropped and first-seen order is kept. For example, 100%,
            // 50%, 100% becomes 100%, 50%.
            if (prices != null) {
                for (Price p : prices) {
                    if (!pricesForSpinner.contains(p.getPriceLabel())) {
                        pricesForSpinner.add(p.getPriceLabel());
                    }
                }
            } else {

                // With no price data, the only refund option is 100%.
                pricesForSpinner.add("100%");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.simple_spinner_item, pricesForSpinner);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);
            binding.drugRefund.setAdapter(adapter);

            // Edit mode preselects the previously saved refund label. Otherwise 100% is
            // preselected.
            if(edit && drugVersion.getSelectedRefund() != null && !drugVersion.getSelectedRefund().isEmpty()){

                binding.drugRefund.setSelection(adapter.getPosition(drugVersion.getSelectedRefund()));
            }
            else{

                binding.drugRefund.setSelection(adapter.getPosition("100%"));
            }

            binding.iloscFromIle.setText(String.format("á %s",drugVersion.getBox()));

            if(edit){

                if(drugVersion.getIl() != null && !drugVersion.getIl().isEmpty()){

                    binding.iloscField.setText(drugVersion.getIl());
                }

                if(drugVersion.getDs() != null && !drugVersion.getDs().isEmpty()){

                    binding.dsField.setText(drugVersion.getDs());
                }
            }

            // True only when editing a drug that already had a non-empty quantity. In that case
            // the quantity is left untouched below.
            boolean ilRestored = edit && drugVersion.getIl() != null && !drugVersion.getIl().isEmpty();

            // Unless a saved quantity was restored, for a psychotropic drug the quantity is cleared,
            // otherwise it defaults to the oneOp string. Focus goes to quantity or DS respectively.
            if (drugVersion.isPsychotrope()) {

                binding.psychotropeWarning.setVisibility(View.VISIBLE);

                if (!ilRestored) {
                    binding.iloscField.setText("");
                }

                binding.iloscField.requestFocus();
                // Opens the keyboard on the field that just received focus.
                Utils.showKeyboardWithDelay(binding.iloscField, getActivity());

            } else {

                binding.psychotropeWarning.setVisibility(View.GONE);

                if (!ilRestored) {
                    binding.iloscField.setText(R.string.oneOp);
                }

                binding.dsField.requestFocus();
                Utils.showKeyboardWithDelay(binding.dsField, getActivity());
            }

            binding.iloscField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // StringUtils.isNumeric accepts only digits, so "12" passes while "1.5" and an
                    // emptied field trigger the warning. The text itself is kept.
                    if(!StringUtils.isNumeric(s)){

                        Toast toast = Toast.makeText(getActivity(), R.string.onlyNumbers, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });


            binding.cancelButton.setOnClickListener(v -> {

                Utils.hideKeyboard(v, getActivity());
                // Returns to eRecipe2Fragment, keeping it on the stack, without writing anything
                // to the drug or the recipe.
                navController.popBackStack(R.id.eRecipe2Fragment, false);
            });


            binding.acceptButton.setOnClickListener(v -> {

                Utils.hideKeyboard(v, getActivity());

                // Checks run in order and stop at the first failure: drug name, then quantity,
                // then DS.
                if (binding.drugName.getText().toString().isEmpty()) {

                    Toast.makeText(getActivity(), R.string.chooseDrug, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (binding.iloscField.getText().toString().isEmpty()) {

                    Toast.makeText(getActivity(), R.string.chooseDosage, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (binding.dsField.getText().toString().isEmpty()) {

                    Toast.makeText(getActivity(), R.string.chooseDS, Toast.LENGTH_SHORT).show();
                    return;
                }
                // DS musi mieć co najmniej 4 znaki, chyba że ma postać np. 2x1
                if (binding.dsField.getText().toString().length() < 4 && !Pattern.matches("[0-9]x[0-9]", binding.dsField.getText().toString())) {

                    Toast.makeText(getActivity(), R.string.DSToShoort, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Quantity, DS and the selected refund label are stored on the drug object taken
                // from the arguments.
                drugVersion.setIl(binding.iloscField.getText().toString());
                drugVersion.setDs(binding.dsField.getText().toString());
                drugVersion.setSelectedRefund(binding.drugRefund.getSelectedItem().toString());

                // Without a recipe, the drug is updated but not added to any list.
                if (recipe != null) {

                    if(!finalEdit){

                        recipe.getDrugs().add(drugVersion);
                    }
                    else{

                        // Replacement uses remove(Object), so whether the old entry is found
                        // depends on DrugVersion.equals. The edited drug is then added to the
                        // list.
                        if(getArguments().containsKey("oldDrug")){

                            DrugVersion drugToChange = getArguments().getParcelable("oldDrug");
                            recipe.getDrugs().remove(drugToChange);
                            recipe.getDrugs().add(drugVersion);
                        }
                    }
                }

                // Same destination as cancel, reached after the recipe has been updated.
                navController.popBackStack(R.id.eRecipe2Fragment, false);
            });
        }

        return view;
    }


    @Override
    public void onResume() {

        super.onResume();

        // Obtained here rather than in onCreateView, so the click listeners depend on onResume
        // having run before they are triggered.
        navController = NavHostFragment.findNavController(this);

        if (getActivity() != null) {

            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText("", View.GONE, Gravity.END, R.color.white);
        }

        // Enables the options menu, which causes onPrepareOptionsMenu to hide the patient search
        // item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing is added to the saved state, so hints and unsaved input are not stored here.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Unlike cancel, pops only the current destination off the back stack.
     */
    @Override
    public void onBackPressed(){

        Utils.hideKeyboard(getView(), getActivity());
        navController.popBackStack();
    }
}
