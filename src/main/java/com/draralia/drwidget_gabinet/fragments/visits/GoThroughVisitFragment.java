/*
 * Runs the screen for conducting a visit. It shows five free-text sections (interview,
 * examination, therapy, recommendation and recognition description) and a list of ICD-10
 * recognitions, all taken from the VisitDetails kept in the shared Globals application object.
 * onCreateView fills each text section through createOneField, which pre-fills the text, wires the
 * template link and attaches a watcher that suggests stored sequences and caps the length.
 * saveVisitDetails copies the texts back into the shared details before leaving for templates or
 * saving, and onResume reloads them on return when the startGoThroughVisit flag is set. Click
 * listeners rely on navController, which is only assigned in onResume.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.visits.Icd10ForVisitAdapter;
import com.draralia.drwidget_gabinet.databinding.GoThroughVisitBinding;
import com.draralia.drwidget_gabinet.databinding.SequenceElementBinding;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.entity.SequencesForVisit;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitDetails;
import com.draralia.drwidget_gabinet.model.visits.EndVisitAndSendData;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Icd10States;
import com.draralia.drwidget_gabinet.utils.SequenceType;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.views.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class GoThroughVisitFragment extends BaseFragment {

    /**
     * Assigned in onResume and used by the click listeners built in onCreateView, so a click can
     * only navigate after the fragment has resumed.
     */
    private NavController navController;
    private Globals globals;
    private Icd10ForVisitAdapter adapter;
    private GoThroughVisitBinding binding;
    /**
     * The bundle passed to onCreate, kept so onSaveInstanceState can re-save the section texts
     * when no view exists to read them from.
     */
    private Bundle restoredState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "PRZEPROWADZ WIZYTE";
        super.onCreate(savedInstanceState);
        restoredState = savedInstanceState;
        if (getActivity() != null) {
            // Visit state shared with the ICD-10 and template screens lives in the Application
            // object rather than in this fragment.
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding == null) {
            // No view since the last restore: the texts restored then are saved again.
            if (restoredState != null) {
                // These five keys must match both the keys written below and the keys read back in
                // onCreateView; renaming one means changing all three places.
                for (String key : new String[]{"examination", "therapy", "interview", "recommendation", "recognitions"}) {
                    outState.putString(key, restoredState.getString(key));
                }
            }
            return;
        }
        outState.putString("examination", binding.examinationField.getText().toString());
        outState.putString("therapy", binding.therapyField.getText().toString());
        outState.putString("interview", binding.interviewField.getText().toString());
        outState.putString("recommendation", binding.recommendationField.getText().toString());
        // Under the key "recognitions" this stores the recognition description text, not the
        // ICD-10 map, which is not saved in the bundle.
        outState.putString("recognitions", binding.recognitionField.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GoThroughVisitBinding.inflate(inflater, container, false);
        final RelativeLayout layout = binding.getRoot();
        if (getArguments() != null) {
            VisitDetails visitDetails;
            // Details already held in globals take priority, and the argument only seeds globals
            // the first time. Edits copied there by saveVisitDetails therefore survive when this
            // view is recreated, for example on return from the ICD-10 or template screen.
            if (globals.getActualVisitDetails() == null && getArguments().containsKey("visit_details")) {
                visitDetails = getArguments().getParcelable("visit_details");
                globals.setActualVisitDetails(visitDetails);
            } else {
                visitDetails = globals.getActualVisitDetails();
            }
            final VisitDetails fvisitDetails = visitDetails;
            final Visit actualVisit = getArguments().getParcelable("visit");
            globals.setActualVisit(actualVisit);
            // With no details, no section is filled and the save button gets no listener; only the
            // cancel button works.
            if(fvisitDetails != null) {
                // When the visit has no therapy, the whole therapy section is hidden.
                // saveVisitDetails and onResume also skip therapy in that case, so its text is
                // never written or reloaded.
                if (fvisitDetails.isHasTherapy()) {
                    createOneField(inflater, fvisitDetails.getSequences().get(SequenceType.THERAPY), fvisitDetails.getTherapy(), binding.therapyTitle, binding.therapySzablon,
                            binding.therapyField, binding.sequencesTherapy, 10000, R.string.max10000signs);
                } else {
                    binding.therapyTitle.setVisibility(View.GONE);
                    binding.therapySzablon.setVisibility(View.GONE);
                    binding.therapyField.setVisibility(View.GONE);
                    binding.sequencesTherapy.setVisibility(View.GONE);
                }
                createOneField(inflater, fvisitDetails.getSequences().get(SequenceType.INTERVIEW), fvisitDetails.getInterview(), binding.interviewTitle, binding.interviewSzablon,
                        binding.interviewField, binding.sequencesInterview, 10000, R.string.max10000signs);
                createOneField(inflater, fvisitDetails.getSequences().get(SequenceType.EXAMINATION), fvisitDetails.getExamination(), binding.examinationTitle, binding.examinationSzablon,
                        binding.examinationField, binding.sequencesExamination, 10000, R.string.max10000signs);
                createOneField(inflater, fvisitDetails.getSequences().get(SequenceType.RECOMMENDATION), fvisitDetails.getRecommendation(), binding.recommendationTitle, binding.recommendationSzablon,
                        binding.recommendationField, binding.sequencesRecommendation, 10000, R.string.max10000signs);
                // The recognition description is capped at 1200 characters, while the other
                // sections allow 10000.
                createOneField(inflater, fvisitDetails.getSequences().get(SequenceType.RECOGNITION_DESCRIPTION), fvisitDetails.getRecognitionDescription(), binding.recognitionTitle, binding.recognitionSzablon,
                        binding.recognitionField, binding.sequencesRecognition, 1200, R.string.max1200signs);
                // This is the same object as fvisitDetails, since that was either read from
                // globals or stored into it just above.
                HashMap<Icd10, Icd10States> recognitions = globals.getActualVisitDetails().getRecognitions();
                // The empty substitute map is only handed to the adapter; it is not stored back
                // into the visit details.
                if(recognitions == null) {
                    recognitions = new HashMap<>();
                }
                // The adapter survives view recreation while the fragment instance lives, so it is
                // built once and has its data refreshed on each new view.
                if (adapter == null) {
                    adapter = new Icd10ForVisitAdapter(getActivity(), globals, recognitions);
                }
                adapter.setData(recognitions);
                binding.listViewIcd10.setAdapter(adapter);
                adapter.setRecognitionTitle(binding.icd10Title);
                // Same marker rule as the text sections: a white oval while nothing is entered and
                // a green one otherwise.
                if(recognitions.isEmpty()) {
                    binding.icd10Title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_white_stroke_black, 0, 0, 0);
                } else {
                    binding.icd10Title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, 0, 0);
                }
                // The shared selection is emptied before opening the ICD-10 picker, because that
                // screen merges whatever is selected into this visit's recognitions when the user
                // goes back.
                binding.addIcd10.setOnClickListener(v -> {
                    globals.getSelected().clear();
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("visit", getArguments().getParcelable("visit"));
                    navController.navigate(R.id.navIcd10, bundle1);
                });
                // The texts are copied into the shared details before the permission check. The
                // user's edits are therefore kept in globals even when the visit belongs to
                // another doctor and nothing is sent.
                binding.saveVisButton.setOnClickListener(v -> {
                    Utils.hideKeyboard(v, getActivity());
                    saveVisitDetails();
                    if(actualVisit != null && globals.getLoggedUser().canChange(actualVisit.getDoctor().getId())) {
                        endVisitAndGoBack(actualVisit, fvisitDetails);
                    } else {
                        Toast.makeText(getActivity(), R.string.otherUserVisit, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            binding.cancelVisButton.setOnClickListener(v -> {
                if (getActivity() != null) {
                    Utils.hideKeyboard(v, getActivity());
                    navController.popBackStack();
                }
            });
        }
        // This runs after the sections were pre-filled from the visit details, so restored texts
        // override them. Each setText also fires the section's watcher, which rebuilds the
        // suggestions and the marker.
        if (savedInstanceState != null) {
            binding.examinationField.setText(savedInstanceState.getString("examination"));
            binding.therapyField.setText(savedInstanceState.getString("therapy"));
            binding.interviewField.setText(savedInstanceState.getString("interview"));
            binding.recognitionField.setText(savedInstanceState.getString("recognitions"));
            binding.recommendationField.setText(savedInstanceState.getString("recommendation"));
        }
        return layout;
    }

    /**
     * Starts the end-visit request at the core address chosen by globals.isProd() followed by the
     * END_VISIT path, sending the given details and visit.
     */
    private void endVisitAndGoBack(Visit actualVisit, VisitDetails details) {
        EndVisitAndSendData endVisit =
                new EndVisitAndSendData((NavigateActivity) getActivity(),
                        details, actualVisit, globals, false);
        endVisit.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.END_VISIT));
    }

    /**
     * Wires one text section: its suggestion source, its initial text and marker, its template
     * link, and a watcher that enforces maxNumberSigns and shows maxNumberSignsText as a toast.
     */
    private void createOneField(LayoutInflater inflater, SequencesForVisit sequencesForVisit, String fieldText, TextView textView, TextView szablonTextView, EditText fieldEditText, FlowLayout flowLayout, int maxNumberSigns, int maxNumberSignsText) {
        ArrayList<String> allSequences;
        if(sequencesForVisit != null) {
            // The sequence texts are copied once here, so suggestions use this snapshot for the
            // life of the watcher.
            allSequences = new ArrayList<>(sequencesForVisit.getAllTexts());
        } else {
            allSequences = new ArrayList<>();
        }
        // This only turns the marker green; for an empty text the title keeps its current drawable
        // until the watcher first runs.
        if(fieldText != null && !fieldText.isEmpty()) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, 0, 0);
        }
        // The section is recognised by its title text starting with the visitTherapy string, not
        // by a parameter. Only that section loses its template link.
        if(textView.getText().toString().startsWith(getString(R.string.visitTherapy))) {
            szablonTextView.setVisibility(View.GONE);
        } else {
            szablonTextView.setVisibility(View.VISIBLE);
            // The texts are saved and the flag is set before navigating, so onResume reloads every
            // field from globals when the user comes back from templates.
            szablonTextView.setOnClickListener(v -> {
                saveVisitDetails();
                globals.setStartGoThroughVisit(true);
                navController.navigate(R.id.navTemplates);
            });
        }

        fieldEditText.setScrollBarStyle(EditText.SCROLLBARS_INSIDE_INSET);
        // A literal "null" string is treated the same as no text.
        if(StringUtils.isNotEmpty(fieldText) && !fieldText.equals("null")) {
            fieldEditText.setText(fieldText);
            fieldEditText.setSelection(fieldEditText.getText().length());
        }
        createTextWatcher(textView, fieldEditText, maxNumberSigns, maxNumberSignsText, allSequences, flowLayout, inflater);
    }

    /**
     * Attaches the suggestion and length-limit logic to one field, reporting through the title
     * marker, the flow layout of suggestion chips and a toast.
     */
    private void createTextWatcher(TextView textView, EditText fieldEditText, int maxNumberSigns, int maxNumberSignsText, ArrayList<String> allSequences, FlowLayout flowLayout, LayoutInflater inflater) {
        fieldEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The length is checked before the edit is applied, so the toast appears on any
                // change, deletions included, once the field holds maxNumberSigns characters or
                // more. For example, typing into a full 10000-character field shows the toast, and
                // afterTextChanged then trims it back.
                if (fieldEditText.length() >= maxNumberSigns) {
                    Toast toast = Toast.makeText(getActivity(), maxNumberSignsText, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newStr;
                // The suggestions are rebuilt from scratch on every change.
                flowLayout.removeAllViews();
                // Suggest sequences that contain the last typed word
                for (int o = 0; o < allSequences.size(); o++) {
                    String checkWithString = allSequences.get(o);
                    String str = s.toString();
                    // The word being matched is whatever follows the last space, or the whole text
                    // if there is no space. Input "pain hea" matches on "hea", while a trailing
                    // space leaves an empty word and so no suggestions. Only spaces split words,
                    // not line breaks.
                    if (str.contains(" ")) {
                        str = str.substring(str.lastIndexOf(" ") + 1);
                    }
                    // The match is a case-insensitive substring test, so "HEA" matches "headache".
                    if (str.length() > 0 && checkWithString.toLowerCase().contains(str.toLowerCase())) {
                        SequenceElementBinding binding = SequenceElementBinding.inflate(inflater);
                        // Each chip needs its own id before it joins the flow layout.
                        binding.seqElement.setId(View.generateViewId());
                        binding.seqElement.setText(checkWithString);
                        binding.seqElement.setOnClickListener(v -> {
                            String scannedString = checkWithString;
                            // Replaces the last word with the suggestion and a trailing space,
                            // keeping everything up to and including the last space. For example,
                            // "pain hea" becomes "pain headache ". The trailing space means the
                            // resulting watcher call finds no word and clears the chips.
                            String oldString = s.toString().substring(0, s.toString().lastIndexOf(" ") + 1);
                            String newString = String.format("%s%s ", oldString, scannedString);
                            fieldEditText.setText(newString);
                            fieldEditText.setSelection(fieldEditText.getText().length());
                        });
                        flowLayout.addView(binding.seqElement);
                    }
                }
                // Over-long input, such as a paste that brings the field to 10050 characters, is
                // cut to the first maxNumberSigns characters. The setText fires this watcher once
                // more with text at the limit, which rebuilds the suggestions and stops the
                // trimming.
                if (s.toString().length() > maxNumberSigns) {
                    newStr = s.toString().substring(0, maxNumberSigns);
                    fieldEditText.setText(newStr);
                    fieldEditText.setSelection(maxNumberSigns);
                }
                // The field is re-read here rather than using s, because the trim above may have
                // replaced the text.
                if(fieldEditText.getText().toString().isEmpty()) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_white_stroke_black, 0, 0, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, 0, 0);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText("", View.GONE,
                    Gravity.END, R.color.white);
        }
        navController = NavHostFragment.findNavController(this);
        // This is set only by the template link in createOneField. The flag is cleared first, then
        // the recognitions and every text field are reloaded from the shared details, overriding
        // anything restored in onCreateView.
        if(globals.isStartGoThroughVisit()) {
            globals.setStartGoThroughVisit(false);
            adapter.setData(globals.getActualVisitDetails().getRecognitions());
            if(globals.getActualVisitDetails().isHasTherapy()) {
                binding.therapyField.setText(globals.getActualVisitDetails().getTherapy());
            }
            binding.interviewField.setText(globals.getActualVisitDetails().getInterview());
            binding.examinationField.setText(globals.getActualVisitDetails().getExamination());
            binding.recognitionField.setText(globals.getActualVisitDetails().getRecognitionDescription());
            binding.recommendationField.setText(globals.getActualVisitDetails().getRecommendation());
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Copies the visible texts into the shared VisitDetails, creating one if globals has none.
     * Therapy is written only when the details say the visit has therapy. It is public and reads
     * binding, so it needs a created view.
     */
    public void saveVisitDetails() {
        if(globals.getActualVisitDetails() == null) {
            globals.setActualVisitDetails(new VisitDetails());
        }
        VisitDetails details = globals.getActualVisitDetails();
        if(details.isHasTherapy()) {
            details.setTherapy(binding.therapyField.getText().toString());
        }
        details.setInterview(binding.interviewField.getText().toString());
        details.setExamination(binding.examinationField.getText().toString());
        details.setRecommendation(binding.recommendationField.getText().toString());
        details.setRecognitionDescription(binding.recognitionField.getText().toString());
        globals.setActualVisitDetails(details);
    }

}
