/*
 * Shows an e-recipe whose file path comes in the fragment arguments, and lets the user send that
 * recipe by SMS or email. onCreateView reads the recipe, visit and patient arguments and draws a
 * PDF path in the PDF view. Both send buttons open one shared dialog that pre-fills a contact
 * value and checks the input. A valid entry is sent to the server through a URL built from
 * templates. onResume stores the NavController that onBackPressed later uses to choose a return
 * screen from the same arguments. A helper also decodes Base64 into a file under the app's
 * Downloads/Report folder.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipeImageBinding;
import com.draralia.drwidget_gabinet.databinding.SmsAndEmailDialogBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.recipes.SendErecipeEmail;
import com.draralia.drwidget_gabinet.model.recipes.SendErecipeSms;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ERecipeImageFragment extends BaseFragment {
    /**
     * Result holder for getFileFromBase64AndSaveInSDCard. filStatus is true only after a completed
     * write, but filePath is filled in both outcomes, so callers must check filStatus before
     * opening the file.
     */
    public static class GetFilePathAndStatus {
        public boolean filStatus;
        public String filePath;
    }

    /**
     * Assigned in onCreateView; refreshWebView and the button listeners read it afterwards.
     */
    private ERecipeImageBinding binding;
    /**
     * Set only in onResume, so onBackPressed depends on onResume having run at least once.
     */
    private NavController navController;
    private Recipe recipe;
    private Globals globals;
    /**
     * Stays null unless the "visit" argument is present.
     */
    private Visit visit = null;
    /**
     * Comes from the "patient" argument, or else from the visit's patient; otherwise null.
     */
    private Patient patient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // runs its own onCreate.
        firebaseScreenName = "PODGLAD E-RECEPTY";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        navController = NavHostFragment.findNavController(this);

        // getActivity is null once the fragment is detached; the casts assume the host is a
        // NavigateActivity.
        if(getActivity() != null){
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.eRecipe).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }

        // Without this, onPrepareOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Assumes the host menu contains searchPatients; findItem would return null otherwise.
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = ERecipeImageBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // The recipe must be read before refreshWebView, which reads the field.
        if(getArguments() != null){
            recipe = getArguments().getParcelable("recipe");
        }

        refreshWebView();

        globals =(Globals) requireActivity().getApplication();

        if(getArguments() != null && getArguments().containsKey("visit")){
            visit = getArguments().getParcelable("visit");
        }

        // An explicit patient argument takes priority over the visit's own patient.
        if(getArguments() != null && getArguments().containsKey("patient")){
            patient = getArguments().getParcelable("patient");
        }else if(visit != null){
            patient = visit.getPatient();
        }

        if(visit != null){
            globals.setActualVisit(visit);
        }

        binding.emailSendButton.setOnClickListener(view ->
                sendRecipeInfo(inflater, visit, patient, false));

        binding.sendCodeButton.setOnClickListener(view ->
                sendRecipeInfo(inflater, visit, patient, true));

        return root;
    }

    /**
     * Builds one dialog for both channels. The pre-filled value comes from the visit's patient
     * when it has a non-empty phone or email, else from the patient field. If neither has one, the
     * field stays empty and only the hint shows.
     */
    private void sendRecipeInfo(LayoutInflater inflater, Visit visit, Patient patient, boolean isSms){
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        SmsAndEmailDialogBinding dialogBinding = SmsAndEmailDialogBinding.inflate(inflater);
        builder.setView(dialogBinding.getRoot());

        dialogBinding.longText.setVisibility(View.VISIBLE);

        if(isSms){
            dialogBinding.dialogText.setHint(R.string.writePhone);
            // The phone field uses a text input type and does no digit-only filtering.
            dialogBinding.dialogText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            if(visit != null && visit.getPatient() != null && visit.getPatient().getTelephone() != null && !visit.getPatient().getTelephone().isEmpty()){
                dialogBinding.dialogText.setText(visit.getPatient().getTelephone());
            }else if(patient != null && patient.getTelephone() != null && !patient.getTelephone().isEmpty()){
                dialogBinding.dialogText.setText(patient.getTelephone());
            }

            dialogBinding.longText.setText(R.string.givePhoneNo);
        }else{
            dialogBinding.dialogText.setHint(R.string.writeEmail);
            dialogBinding.dialogText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            if(visit != null && visit.getPatient() != null && visit.getPatient().getEmail() != null && !visit.getPatient().getEmail().isEmpty()){
                dialogBinding.dialogText.setText(visit.getPatient().getEmail());
            }else if(patient != null && patient.getEmail() != null && !patient.getEmail().isEmpty()){
                dialogBinding.dialogText.setText(patient.getEmail());
            }

            dialogBinding.longText.setText(R.string.giveEmail);
        }

        Utils.showKeyboard(dialogBinding.dialogText, getActivity());

        if(dialogBinding.dialogText.getText() != null){
            dialogBinding.dialogText.setSelection(dialogBinding.dialogText.getText().length());
        }

        final android.app.AlertDialog dialog = builder.create();

        // An empty field shows a mode-specific toast. Email must also pass
        // ValidateUtils.isEmailValid, while SMS accepts any non-empty text. Valid input routes to
        // the visit variant when a visit exists, otherwise to the patient variant.
        View.OnClickListener listener = view -> {
            if(dialogBinding.dialogText.getText() != null && !dialogBinding.dialogText.getText().toString().isEmpty()){
                if(isSms || ValidateUtils.isEmailValid(dialogBinding.dialogText.getText().toString())){

                    Utils.hideKeyboard(dialogBinding.dialogText, getActivity());
                    // The dialog closes before the request starts, so a failed send leaves no
                    // dialog to retry from.
                    dialog.dismiss();

                    if(isSms){
                        if(visit != null){
                            sendSmsFromVisit(visit, dialogBinding.dialogText);
                        }else{
                            sendSmsFromPatient(patient, dialogBinding.dialogText);
                        }
                    }else{
                        if(visit != null){
                            sendEmailFromVisit(visit, dialogBinding.dialogText);
                        }else{
                            sendEmailFromPatient(patient, dialogBinding.dialogText);
                        }
                    }
                }else{
                    // Reached only in email mode, because isSms short-circuits the check above.
                    createAndShowCenterToast(getString(R.string.badEmail));
                }
            }else{
                if(isSms){
                    createAndShowCenterToast(getString(R.string.noEmptyPhone));
                }else{
                    createAndShowCenterToast(getString(R.string.noEmptyEmail));
                }
            }
        };

        dialogBinding.acceptButton.setOnClickListener(listener);

        // Cancel hides the keyboard first, then drops the dialog without sending anything.
        dialogBinding.noButton.setOnClickListener(view -> {
            Utils.hideKeyboard(dialogBinding.dialogText, getActivity());
            dialog.cancel();
        });

        dialog.show();

        // Forces the soft keyboard up after the dialog is shown, because the dialog's EditText is
        // only on screen from that point.
        InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void createAndShowCenterToast(String text){
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        // Centred vertically, then pushed 100 pixels down.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
        toast.show();
    }

    /**
     * Builds the URL as the base from chooseProperlyCore, chosen by the prod flag, plus the SMS
     * endpoint template. The token and recipe id replace their placeholders, and then every space
     * is stripped; recipe id 42 puts "42" where ##E_RECIPE_ID_VALUE## stood. Any exception is only
     * printed, with no message to the user.
     */
    private void sendSmsFromPatient(Patient patient, EditText dialogText){
        try{
            SendErecipeSms sendErecipeSms = new SendErecipeSms((NavigateActivity)getActivity(), globals, patient, dialogText.getText().toString());
            sendErecipeSms.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_E_RECIPE_SMS.replace("##TOKEN##", globals.getToken())
                    .replace("##E_RECIPE_ID_VALUE##", String.valueOf(recipe.getId())).replaceAll(" ", "")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The visit variant also hands the recipe itself to SendErecipeSms, unlike the patient
     * variant.
     */
    private void sendSmsFromVisit(Visit visit, EditText dialogText){
        try{
            SendErecipeSms sendErecipeSms = new SendErecipeSms((NavigateActivity)getActivity(), globals, visit, dialogText.getText().toString(), recipe);
            sendErecipeSms.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_E_RECIPE_SMS.replace("##TOKEN##", globals.getToken())
                    .replace("##E_RECIPE_ID_VALUE##", String.valueOf(recipe.getId())).replaceAll(" ", "")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same URL building as the SMS senders, with the email endpoint template and the typed
     * address.
     */
    private void sendEmailFromPatient(Patient patient, EditText dialogText){
        try{
            SendErecipeEmail sendErcipeEmail = new SendErecipeEmail((NavigateActivity)getActivity(), globals, patient, dialogText.getText().toString());
            sendErcipeEmail.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_E_RECIPE_EMAIL.replace("##TOKEN##", globals.getToken())
                    .replace("##E_RECIPE_ID_VALUE##", String.valueOf(recipe.getId())).replaceAll(" ", "")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * As in the SMS visit variant, the recipe object is passed along with the visit.
     */
    private void sendEmailFromVisit(Visit visit, EditText dialogText){
        try{
            SendErecipeEmail sendErcipeEmail = new SendErecipeEmail((NavigateActivity)getActivity(), globals, visit, dialogText.getText().toString(), recipe);
            sendErcipeEmail.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_E_RECIPE_EMAIL.replace("##TOKEN##", globals.getToken())
                    .replace("##E_RECIPE_ID_VALUE##", String.valueOf(recipe.getId())).replaceAll(" ", "")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only paths ending in ".pdf" (case-sensitive, so ".PDF" does not match) are loaded into the
     * PDF view. Any other path hides the view. With no recipe or no image path, the layout is left
     * as inflated.
     */
    private void refreshWebView(){
        if(recipe != null && recipe.getRecipeImage() != null){
            String path = recipe.getRecipeImage();

            if (path != null && path.endsWith(".pdf")) {
                File file = new File(path);
                binding.pdfView.setVisibility(View.VISIBLE);
                binding.pdfView.fromFile(file)
                        .enableSwipe(true) // allows to block changing pages using swipe
                        .swipeHorizontal(false).enableDoubletap(true) // enables zooming
                        .defaultPage(0)
                        .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                        .password(null)
                        .onLoad(nbPages -> {
                            // The loader is hidden only once the PDF finishes loading; for non-PDF
                            // paths it stays as the layout sets it.
                            binding.pdfView.refreshDrawableState();
                            binding.progressBarLoader.setVisibility(View.GONE);
                        })
                        .load();
            }else if(path != null){
                binding.pdfView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes with Base64.DEFAULT and overwrites any existing file, because append is false. Only
     * IOException is caught; a malformed Base64 string makes decode throw IllegalArgumentException
     * out of this method.
     */
    public GetFilePathAndStatus getFileFromBase64AndSaveInSDCard(String encodeStr, String fileName, String extension){
        FileOutputStream os = null;
        GetFilePathAndStatus getFilePathAndStatus = new GetFilePathAndStatus();
        try {
            byte[] decodedString = Base64.decode(encodeStr, Base64.DEFAULT);

            String reportPath = getReportPath(fileName, extension);
            os = new FileOutputStream(reportPath, false);
            // From here os refers to the wrapper, so the close calls below close the wrapper
            // rather than the bare stream.
            os = SentryFileOutputStream.Factory.create(os, reportPath, false);
            os.write(decodedString);
            os.flush();
            os.close();
            getFilePathAndStatus.filStatus = true;
            // The path is rebuilt with the same arguments, so it equals reportPath.
            getFilePathAndStatus.filePath = getReportPath(fileName, extension);
            return getFilePathAndStatus;
        }
        catch (IOException e) {
            e.printStackTrace();
            // os is still null if the failure came from opening the stream, so the null check
            // guards the close.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            getFilePathAndStatus.filStatus = false;
            getFilePathAndStatus.filePath = getReportPath(fileName, extension);
            return getFilePathAndStatus;
        }
    }

    /**
     * Resolves a file inside the app's external Downloads folder, under "Report", creating the
     * folder first if needed and logging the mkdirs result. With fileName "rx1" and extension
     * "pdf", the path ends in "/Report/rx1.pdf".
     */
    public String getReportPath(String fileName, String extension) {
        File mediaStorageDir = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Report");
        if (!mediaStorageDir.exists()){
            Log.d("FILE_CREATED", String.valueOf(mediaStorageDir.mkdirs()));
        }
        return mediaStorageDir.getAbsolutePath() + "/" + fileName + "." + extension;
    }

    @Override
    public void onBackPressed() {
        // Handle the back button event
        if(getArguments() != null){
            // A true from_history wins, then a visit key, then a patient key. If arguments exist
            // but match none of these, back does nothing here. With no arguments at all, the stack
            // is popped one step.
            if(getArguments().containsKey("from_history") && getArguments().getBoolean("from_history")){
                navController.popBackStack(R.id.recipesHistoryFragment, false);
            }else if(getArguments().containsKey("visit")){
                navController.popBackStack(R.id.recipesFragment, false);
            }else if(getArguments().containsKey("patient")){
                navController.popBackStack(R.id.patientDetailsFragment, false);
            }
        }else{
            navController.popBackStack();
        }
    }
}
