/*
 * Shows a patient's two agreements, personal data and authorised persons, each styled as signed or
 * unsigned, plus a safe-mode checkbox stored under "IS_SAFE_MODE" in the "GABINET" shared
 * preferences. The patient is looked up first from the activity intent's "patient" extra, then
 * from the fragment arguments, and it may be replaced from saved state in onActivityCreated.
 * Tapping an agreement fetches it at once when Utils.probablyIsTablet holds. Otherwise a yes/no
 * dialog asks whether to sign on the phone, and the fetch runs only on yes. Before the personal
 * data agreement, a missing RODO PDF in Globals is fetched through startSync with facility contact
 * details. Failures go to Sentry with the token masked by hideToken.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AgreementsBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.documents.GetAgreement;
import com.draralia.drwidget_gabinet.model.logging.GetActualLoggedUserPartTwo;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.UserType;

import java.util.HashMap;

public class AgreementsFragment  extends BaseFragment {

    private Globals globals;
    private AgreementsBinding binding;
    /**
     * The patient is looked up in onCreate, onResume and onCreateView, each time only while still
     * null, so the first value found is kept.
     */
    private Patient patient;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        firebaseScreenName = "LISAT DOKUMENTÓW DO PODPISU PACJENTA";

        super.onCreate(savedInstanceState);

        // Needed for onPrepareOptionsMenu to be called for this fragment, which hides the search
        // item there.
        setHasOptionsMenu(true);

        //Ustawianie w ToolBarze strzałki
        NavigateActivity navigateActivity = (NavigateActivity) getActivity();

        if(navigateActivity != null){

            navigateActivity.showNavigationAsArrow(true);
            // Globals is set only when the activity is present; onCreateView and onActivityCreated
            // set it again when it is missing or needs refreshing.
            globals = (Globals) getActivity().getApplication();
        }

        //Spewniamy się, że w fragmencie mamy info o pacjencie
        if (patient == null) {

            // The intent extra wins over the arguments; the arguments are read only when the
            // intent carries no patient.
            patient = requireActivity().getIntent().getParcelableExtra("patient");
        }

        //Jeśli intent nie ma pacjenta, bierzemy go z argumentów
        if(patient == null){

            Bundle arguments = getArguments();

            if (arguments != null) {

                patient = arguments.getParcelable("patient");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null){

            // Invalidating the menu makes onPrepareOptionsMenu run again, so the search item is
            // hidden and the arrow icon is set each time the screen returns.
            getActivity().invalidateOptionsMenu();

            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.patAgreements).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }

        //Potrzeba ponowienia pobierania patienta jako resume
        if(patient == null){

            Bundle arguments = getArguments();

            if (arguments != null) {

                // Same fallback to the arguments as in onCreate, for the case where the patient
                // was still unknown when the fragment was created.
                patient = arguments.getParcelable("patient");
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        if(getActivity() != null){

            //Ustawianie w ToolBarze strzałki
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }

        //Wyłączamy używanie elementu menu związanego z wyszukiwaniem pacjentów
        MenuItem menuItem = menu.findItem(R.id.searchPatients);
        // findItem's result is used without a null check, so the inflated menu must contain
        // searchPatients.
        menuItem.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = AgreementsBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();

        //Globals
        if(globals == null){

            // The fallback covers the case where onCreate found no activity and globals stayed
            // null.
            globals = (Globals) requireActivity().getApplication();
        }

        //Jeśli nie mamy jeszcze pacjenta
        if(patient == null){

            Bundle arguments = getArguments();

            if (arguments != null) {

                patient = arguments.getParcelable("patient");
            }
        }

        //Tworzymy nagłówek z danymi pacjenta gdy patient nie jest nullem
        if(patient != null){

            // The header with name, PESEL and age is filled only when a patient is known;
            // otherwise those views keep their layout defaults.
            patient.createPatientTitleLayout(getActivity(), binding.patientTitleLayout, binding.patientName, binding.pesel, binding.age);
        }

        //Zgoda na przetwarzanie danych osobowych
        binding.personalDataAgreement.setOnClickListener(v -> getPersonalDataAgreement());

        //Ustawiammy odpowiednie zdjecie dla danej zgody
        if(patient != null && patient.isDataProcessingAgreement()){

            binding.personalDataAgreement.setTextColor(ContextCompat.getColor(requireActivity(), R.color.agreemnet_signed_color));
            // The icon id goes into the third argument, the end-side drawable, so the signed mark
            // sits at the right of the text.
            binding.personalDataAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_signed, 0);
        }
        else{

            binding.personalDataAgreement.setTextColor(ContextCompat.getColor(requireActivity(), R.color.agreement_not_signed_color));
            binding.personalDataAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unsigned_gray, 0);
        }

        //Potrzebny jest odpowiedni odstęp między dokumentami i naszymi zgodami
        binding.personalDataAgreement.setPaddingRelative(GraphicUtils.dpToPxInt(20),
                GraphicUtils.dpToPxInt(15), GraphicUtils.dpToPxInt(20),
                GraphicUtils.dpToPxInt(15));

        //Upoważnienie osób najbliższych do informowania o stanie zdrowia
        binding.autorizedPersonsAgreement.setOnClickListener(v -> getAuthorizedPersonsAgreement());

        //Ustawiammy odpowiednie zdjęcie dla danej zgody
        if(patient != null && patient.isIceAuthSigned()){

            binding.autorizedPersonsAgreement.setTextColor(ContextCompat.getColor(requireActivity(), R.color.agreemnet_signed_color));
            binding.autorizedPersonsAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_signed, 0);
        }
        else{

            binding.autorizedPersonsAgreement.setTextColor(ContextCompat.getColor(requireActivity(), R.color.agreement_not_signed_color));
            binding.autorizedPersonsAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unsigned_gray, 0);
        }

        //Ustawiamy checkboxa odnoscenie trybu bezpiecznego
        boolean isDcm = false;

        // Defaults to false when the key was never written, so the box starts unchecked on first
        // use.
        if (getActivity() != null) isDcm = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean("IS_SAFE_MODE", false);

        binding.safeSettings.setChecked(isDcm);

        //Akcja jaka ma się stać po kliknięciu w checkboxa
        binding.safeSettings.setOnClickListener(v -> {

            SharedPreferences sharedPreferences;
            SharedPreferences.Editor editor ;

            sharedPreferences = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            editor.putBoolean("IS_SAFE_MODE", binding.safeSettings.isChecked());
            editor.apply();
        });

        return rootView;
    }

    /**
     * Three cases: on a device where Utils.probablyIsTablet holds and a patient exists, the
     * agreement is fetched at once; with no patient there, an error dialog opens; in the remaining
     * case, a yes/no dialog asks first, and the fetch or error runs inside its yes action.
     */
    private void getAuthorizedPersonsAgreement(){

        //Tworze klasę do pobierania
        if(getActivity() != null && Utils.probablyIsTablet(getActivity()) && patient != null){

            //Ustawiamy podpis pacjenta na null
            globals.setPatientSignature(null);

            GetAgreement getAgreement = new GetAgreement((NavigateActivity) getActivity(), globals, getString(R.string.authorizationAgreement), patient);
            // ##PATIENT_ID## in GET_AUTHORIZATION is replaced by the patient id; for id 42, the
            // path carries "42" in place of the marker, after the base chosen by isProd.
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_AUTHORIZATION.replace("##PATIENT_ID##", String.valueOf(patient.getId())));
            getAgreement.startAsync(url);
        }
        else if(patient == null && Utils.probablyIsTablet(getActivity())){

            AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title,
                    getString(R.string.somethingGetWrong), R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true, R.layout.info_dialog, false);

            //Ustawiamy dialog w bnardziej accorimentym rozmiarze
            if(alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
        else{

            //Do pobierania zgody z podpisem
            View.OnClickListener toUpload = v -> {

                if(patient != null){

                    //Ustawiamy podpis pacjenta na null
                    globals.setPatientSignature(null);

                    GetAgreement getAgreement = new GetAgreement((NavigateActivity) getActivity(), globals, getString(R.string.authorizationAgreement), patient);
                    String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_AUTHORIZATION.replace("##PATIENT_ID##", String.valueOf(patient.getId())));
                    getAgreement.startAsync(url);
                }
                else{

                    AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title,
                            getString(R.string.somethingGetWrong), R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true, R.layout.info_dialog, false);

                    //Ustawiamy dialog w bnardziej accorimentym rozmiarze
                    if(alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            };

            //Mechanizm uruchamiający pytanie dotyczące tego czy telefon na podpis pacjenta
            FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(getActivity(), "", R.id.dialog_title,
                    getString(R.string.phoneSignatureText), R.id.dialogText, getString(R.string.yes), R.id.acceptButton, toUpload, getString(R.string.no), R.id.noButton,
                    null, true, R.layout.yes_no_info, true);
        }
    }

    /**
     * Same three-way branching as getAuthorizedPersonsAgreement, but both fetch paths first make
     * sure Globals holds the RODO PDF before fetching the personal data agreement.
     */
    private void getPersonalDataAgreement(){

        //Tworze klasę do pobierania
        if(getActivity() != null && Utils.probablyIsTablet(getActivity()) && patient != null){

            // The RODO fetch runs only while getRodoPdf is null, so once the PDF is stored, later
            // taps skip straight to the agreement.
            if(globals.getRodoPdf() == null) {

                // These start empty so that the catch block can always log them; url stays ""
                // unless the logged-user refresh below is attempted.
                String url = "", phone = "", mail = "", www = "";

                try {

                    //Jeśli dyrektor nie ma maila, odświeżamy dane zalogowanego użytkownika
                    if((globals.getLoggedUser().getMail() == null) &&
                            (globals.getLoggedUser().getUserType() == UserType.DIRECTOR || globals.getLoggedUser().getUserType() == UserType.DIRECTOR_OTHER)){

                        url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_ACTUAL_LOGGED_USER_TWO.replace("##TOKEN##", globals.getToken()));

                        try {

                            // This has its own try, so a failed refresh is logged and the RODO
                            // request below still goes ahead.
                            new GetActualLoggedUserPartTwo(getActivity(), globals).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                        }
                        catch (Exception e){

                            e.printStackTrace();

                            HashMap<String, String> invalidParams = new HashMap<>();
                            invalidParams.put("url", hideToken(url));

                            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Użytkownik", "Błąd aktualizacji danych zalogowanego usera", invalidParams);
                        }
                    }

                    if (globals.getFacility() != null) {

                        // A null field becomes "", because String.replace throws
                        // NullPointerException on a null replacement; without a facility, all
                        // three stay "".
                        phone = globals.getFacility().getTelephone() != null ? globals.getFacility().getTelephone(): "";
                        mail = globals.getFacility().getEmail() != null ? globals.getFacility().getEmail(): "";
                        www = globals.getFacility().getWwwAddress() != null ? globals.getFacility().getWwwAddress(): "";
                    }

                    // Each ##…## marker in GET_RODO is replaced in turn: a telephone of "123" and
                    // empty mail and www give a URL carrying "123" and two empty values. A null
                    // token makes the last replace throw, which lands in the catch below.
                    String rodoUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_RODO
                            .replace("##PHONE##", phone)
                            .replace("##EMAIL##", mail)
                            .replace("##WWW##", www)
                            .replace("##TOKEN##", globals.getToken()));

                    GetAgreement getAgreement = new GetAgreement((NavigateActivity) getActivity(), globals);
                    // The RODO request is made through startSync with the shared timeout, before
                    // the agreement request below is started.
                    getAgreement.startSync(rodoUrl, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                }
                catch (Exception e){

                    e.printStackTrace();

                    HashMap<String, String> invalidParams = new HashMap<>();
                    // The failure is reported with the masked URL and the three contact values
                    // that went into the request.
                    invalidParams.put("url", hideToken(url));
                    invalidParams.put("mail", mail);
                    invalidParams.put("telefon", phone);
                    invalidParams.put("www", www);

                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Użytkownik", "Błąd aktualizacji danych zalogowanego usera", invalidParams);
                }
            }

            //Ustawiamy podpis pacjenta na null
            globals.setPatientSignature(null);

            GetAgreement getAgreement = new GetAgreement((NavigateActivity) getActivity(), globals, getString(R.string.personalDataAgreement), patient);
            // GET_AGREEMENT takes the patient id in place of ##PATIENT_ID##, just like the
            // authorisation URL.
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_AGREEMENT.replace("##PATIENT_ID##", String.valueOf(patient.getId())));
            getAgreement.startAsync(url);
        }
        else if(patient == null && Utils.probablyIsTablet(getActivity())){

            AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title,
                    getString(R.string.somethingGetWrong), R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true, R.layout.info_dialog, false);

            //Ustawiamy dialog w bnardziej accorimentym rozmiarze
            if(alertDialog.getWindow() != null && getActivity() != null && Utils.isTablet(getActivity())) alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
        else{

            //Do pobierania zgody z podpisem
            View.OnClickListener toUpload = v -> {

                if(patient != null){

                    // The PDF may have been stored since the dialog opened, so the null check runs
                    // again at tap time.
                    if (globals.getRodoPdf() == null) {

                        String url = "", phone = "", mail = "", www = "";

                        try {

                            //Jeśli dyrektor nie ma maila, odświeżamy dane zalogowanego użytkownika
                            if((globals.getLoggedUser().getMail() == null) &&
                                    (globals.getLoggedUser().getUserType() == UserType.DIRECTOR || globals.getLoggedUser().getUserType() == UserType.DIRECTOR_OTHER)){

                                url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_ACTUAL_LOGGED_USER_TWO.replace("##TOKEN##", globals.getToken()));

                                try {

                                    new GetActualLoggedUserPartTwo(getActivity(), globals).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                                }
                                catch (Exception e) {

                                    e.printStackTrace();

                                    HashMap<String, String> invalidParams = new HashMap<>();
                                    invalidParams.put("url", hideToken(url));

                                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Użytkownik", "Błąd aktualizacji danych zalogowanego usera", invalidParams);
                                }
                            }

                            if (globals.getFacility() != null) {

                                phone = globals.getFacility().getTelephone() != null ? globals.getFacility().getTelephone() : "";
                                mail = globals.getFacility().getEmail() != null ? globals.getFacility().getEmail() : "";
                                www = globals.getFacility().getWwwAddress() != null ? globals.getFacility().getWwwAddress() : "";
                            }

                            String rodoUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_RODO
                                    .replace("##PHONE##", phone)
                                    .replace("##EMAIL##", mail)
                                    .replace("##WWW##", www)
                                    .replace("##TOKEN##", globals.getToken()));

                            GetAgreement getAgreement = new GetAgreement((NavigateActivity) getActivity(), globals);
                            getAgreement.startSync(rodoUrl, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                        } catch (Exception e) {

                            e.printStackTrace();

                            HashMap<String, String> invalidParams = new HashMap<>();
                            invalidParams.put("url", hideToken(url));
                            invalidParams.put("mail", mail);
                            invalidParams.put("telefon", phone);
                            invalidParams.put("www", www);

                            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Użytkownik", "Błąd aktualizacji danych zalogowanego usera", invalidParams);
                        }
                    }

                    //Ustawiamy podpis pacjenta na null
                    globals.setPatientSignature(null);

                    GetAgreement getAgreement = new GetAgreement((NavigateActivity) getActivity(), globals, getString(R.string.personalDataAgreement), patient);
                    String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_AGREEMENT.replace("##PATIENT_ID##", String.valueOf(patient.getId())));
                    // This starts through startAsync, after the RODO step has finished or failed.
                    getAgreement.startAsync(url);
                }
                else{

                    AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title,
                            getString(R.string.somethingGetWrong), R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true, R.layout.info_dialog, false);

                    //Ustawiamy dialog w bnardziej accorimentym rozmiarze
                    if(alertDialog.getWindow() != null && Utils.isTablet(getActivity())) alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            };

            //Mechanizm uruchamiający pytanie dotyczące tego czy telefon na podpis pacjenta
            FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(getActivity(), "", R.id.dialog_title,
                    getString(R.string.phoneSignatureText), R.id.dialogText, getString(R.string.yes), R.id.acceptButton, toUpload, getString(R.string.no), R.id.noButton,
                    null, true, R.layout.yes_no_info, true);
        }
    }

    //Ukrywamy token w adresie przed wysłaniem go do Sentry
    private String hideToken(String url) {

        String token = globals.getToken();

        return token == null || token.isEmpty() || url == null ? url : url.replace(token, "***");
    }

    @Override
    public void onBackPressed() {

        //W tym fragmencie przycisk wstecz nic nie robi
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Globals is assigned again from the application; onCreate or onCreateView may have
        // already set it.
        if(getActivity() != null) globals = (Globals) getActivity().getApplication();

        if(savedInstanceState != null && savedInstanceState.containsKey("patient")){

            // When saved state holds a "patient" entry, it replaces the patient found earlier.
            // This runs after onCreateView, so the header already built is not redrawn.
            patient = savedInstanceState.getParcelable("patient");
        }
    }
}
