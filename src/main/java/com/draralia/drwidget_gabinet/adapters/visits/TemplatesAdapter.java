/*
 * Lists visit templates with their name and stencil type, plus optional examination, interview,
 * recommendation and recognition-description lines. A tapped template is applied to the visit
 * being edited once the user confirms in a yes/no dialog. Rows come in through setData, or through
 * the filter, which searches the full template list in Globals and replaces the shown rows.
 * Applying a template appends its texts to the current visit details and merges its ICD-10
 * recognitions so that at most one stays main. It then pops the navigation back stack.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import static com.draralia.drwidget_gabinet.utils.Icd10States.ASSOCIATE_CHRONIC;
import static com.draralia.drwidget_gabinet.utils.Icd10States.ASSOCIATE_NO_CHRONIC;
import static com.draralia.drwidget_gabinet.utils.Icd10States.MAIN_CHRONIC;
import static com.draralia.drwidget_gabinet.utils.Icd10States.MAIN_NO_CHRONIC;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.TemplateForListBinding;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.entity.Recognition;
import com.draralia.drwidget_gabinet.entity.Template;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Icd10States;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

//Adapter klasy ArrayList<Template> do listy schematów wizyt
public class TemplatesAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {

    static class ViewHolder {
        private TextView stencilType;
        private TextView examination;
        private TextView interview;
        private TextView recommendation;
        private TextView recommendationDescr;
    }
    /**
     * Rows currently shown; the constructor loads nothing, so this stays empty until setData or
     * the filter fills it.
     */
    private final ArrayList<Template> templateData = new ArrayList<>();
    private final NavigateActivity activity;
    private Filter filter;

    /**
     * Binding from the latest inflation, read by createViewHolder right after getView inflates a
     * row.
     */
    private TemplateForListBinding binding;

    private final Globals globals;

    public TemplatesAdapter(NavigateActivity activity, Globals globals){
        this.activity = activity;
        this.globals = globals;
    }

    public void setData(ArrayList<Template> templates){
        templateData.clear();
        if(templates != null){
            templateData.addAll(templates);
        }
        notifyDataSetChanged();
    }

    public int getCount(){
        return templateData.size();
    }

    public Template getItem(int position){
        return templateData.get(position);
    }

    public long getItemId(int position){
        return (templateData.get(position) == null) ? 0 : templateData.get(position).getId();
    }

    private ViewHolder createViewHolder(){
        ViewHolder viewHolder = new TemplatesAdapter.ViewHolder();
        viewHolder.stencilType = binding.stencilType;
        viewHolder.examination = binding.examination;
        viewHolder.interview = binding.interview;
        viewHolder.recommendation = binding.recommendation;
        viewHolder.recommendationDescr = binding.recommendationDescr;
        return viewHolder;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = TemplateForListBinding.inflate(inflater);
            convertView = binding.getRoot();
            viewHolder = createViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null)
                viewHolder = createViewHolder();
        }

        final Template t = templateData.get(position);  // this is the model - the bean
        if(t != null) {
            // Title line; for example, a name Flu with stencil type A gives "Flu (A)".
            viewHolder.stencilType.setText(String.format("%s (%s)", t.getName(), t.getStencilType()));
            // Each optional line is set to VISIBLE or GONE on every call, because a recycled row
            // may still show another template's text; a null or empty value hides the line.
            if(t.getExaminationName() != null && !t.getExaminationName().isEmpty()){
                viewHolder.examination.setText(t.getExaminationName());
                viewHolder.examination.setVisibility(View.VISIBLE);
            }else viewHolder.examination.setVisibility(View.GONE);

            if(t.getInterviewName() != null && !t.getInterviewName().isEmpty()){
                viewHolder.interview.setText(t.getInterviewName());
                viewHolder.interview.setVisibility(View.VISIBLE);
            }else viewHolder.interview.setVisibility(View.GONE);

            if(t.getRecommendationName() != null && !t.getRecommendationName().isEmpty()){
                viewHolder.recommendation.setText(t.getRecommendationName());
                viewHolder.recommendation.setVisibility(View.VISIBLE);
            }else viewHolder.recommendation.setVisibility(View.GONE);

            if(t.getRecognitionDescription() != null && !t.getRecognitionDescription().isEmpty()){
                viewHolder.recommendationDescr.setText(t.getRecognitionDescription());
                viewHolder.recommendationDescr.setVisibility(View.VISIBLE);
            }else viewHolder.recommendationDescr.setVisibility(View.GONE);

            // Tapping hides the keyboard, flashes the row from tile_color to white over 300 ms,
            // then asks for confirmation; only the yes button applies the template, while the no
            // button has no listener.
            convertView.setOnClickListener(v -> {
                Utils.hideKeyboard(v, activity);
                ObjectAnimator anim = ObjectAnimator.ofObject(v, "backgroundColor",
                        new ArgbEvaluator(), ContextCompat.getColor(activity, R.color.tile_color),
                        ContextCompat.getColor(activity, R.color.white) );
                anim.setDuration(300);
                anim.start();
                View.OnClickListener yesListener = v1 -> {
                    // Logs a usage event with the template name before the visit is changed.
                    TrackingApplication.trackerEvent("UŻYCIE_SCHEMATU_WIZYTY", "UŻYCIE_SCHEMATU_WIZYTY", t.getName());
                    useTemplate(t);
                };
                AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(
                        activity, activity.getString(R.string.lookOutWithoutComma).toUpperCase(), R.id.dialog_title,
                        activity.getString(R.string.useSchema), R.id.dialogText, activity.getString(R.string.yes),
                        R.id.acceptButton, yesListener, activity.getString(R.string.no), R.id.noButton, null,
                        true, R.layout.yes_no_info, true);
                // On tablets the dialog window is fixed to 400 by 400 dp, converted to pixels;
                // elsewhere it keeps the layout's own size.
                if(dialog.getWindow() != null && Utils.isTablet(activity)) dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            });
        }
        return convertView;
    }
    /**
     * Merges template t into the visit details held in Globals; each text field keeps its current
     * content, and buildNewValue appends the template's text to it.
     */
    private void useTemplate(Template t){
        globals.getActualVisitDetails().setExamination(buildNewValue(globals.getActualVisitDetails().getExamination(), t.getExaminationText()));
        globals.getActualVisitDetails().setInterview(buildNewValue(globals.getActualVisitDetails().getInterview(), t.getInterviewText()));
        globals.getActualVisitDetails().setRecommendation(buildNewValue(globals.getActualVisitDetails().getRecommendation(), t.getRecommendationText()));
        globals.getActualVisitDetails().setRecognitionDescription(buildNewValue(globals.getActualVisitDetails().getRecognitionDescription(), t.getRecognitionDescription()));
        // Therapy has no template text, so a non-null therapy only gets spaces appended; for
        // example, "x" becomes "x  ".
        if(globals.getActualVisitDetails().getTherapy() != null) globals.getActualVisitDetails().setTherapy(buildNewValue(globals.getActualVisitDetails().getTherapy(), ""));
        // The map is edited in place and then set back, so the visit details get the merged
        // result.
        HashMap<Icd10, Icd10States> recognitions = globals.getActualVisitDetails().getRecognitions();
        // Records whether the visit already has a main diagnosis, chronic or not.
        boolean mainExist = false;
        for(Icd10States value: recognitions.values()){
            if(value == MAIN_CHRONIC || value == MAIN_NO_CHRONIC){
                mainExist = true;
                break;
            }
        }
        // Adds the template's recognitions one by one. Once a main exists, a main from the
        // template goes in as an associate of the same chronic kind; otherwise it keeps its state
        // and may become the main. Example: the visit has B as MAIN_CHRONIC and the template
        // brings C as MAIN_NO_CHRONIC, so C is stored as ASSOCIATE_NO_CHRONIC. A code already in
        // the map is overwritten.
        for(Recognition r: t.getRecognitions()){
            if(mainExist && r.getState() == MAIN_NO_CHRONIC){
                recognitions.put(r.getIcd10(), ASSOCIATE_NO_CHRONIC);
            }else if(mainExist && r.getState() == MAIN_CHRONIC){
                recognitions.put(r.getIcd10(), ASSOCIATE_CHRONIC);
            }else{
                recognitions.put(r.getIcd10(), r.getState());
                if(r.getState() == MAIN_CHRONIC || r.getState() == MAIN_NO_CHRONIC) mainExist = true;
            }

        }
        // Second pass: keeps the first main met in HashMap iteration order, which is unspecified,
        // and demotes any further main to the associate of its chronic kind; icd10MainExist
        // remembers the first non-main code met.
        Icd10 icd10MainExist = null;
        Icd10 icd10MainSet = null;
        for (Map.Entry<Icd10, Icd10States> mapElement : recognitions.entrySet()) {
            if(mapElement.getValue() == MAIN_CHRONIC || mapElement.getValue() == MAIN_NO_CHRONIC){
                if(icd10MainSet == null) icd10MainSet = mapElement.getKey();
                else{
                    if(mapElement.getValue() == MAIN_CHRONIC)mapElement.setValue(ASSOCIATE_CHRONIC);
                    else mapElement.setValue(ASSOCIATE_NO_CHRONIC);
                }
            }else if(icd10MainExist == null) icd10MainExist = mapElement.getKey();
        }
        // If no main is left but some code exists, that first non-main code is promoted:
        // ASSOCIATE_CHRONIC becomes MAIN_CHRONIC, and any other state becomes MAIN_NO_CHRONIC.
        if(icd10MainSet == null && icd10MainExist != null){
            if(recognitions.get(icd10MainExist) == ASSOCIATE_CHRONIC){
                recognitions.put(icd10MainExist, MAIN_CHRONIC);
            }else{
                recognitions.put(icd10MainExist, MAIN_NO_CHRONIC);
            }
        }
        globals.getActualVisitDetails().setRecognitions(recognitions);
        // Returns to the previous destination in the host navigation graph once the visit is
        // updated.
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        navController.popBackStack();
    }

    /**
     * Appends newValue with a trailing space unless newValue is null or the text "null"; for
     * example, "cough" plus "rest" gives "cough rest ", and "" plus "rest" gives "rest ". oldValue
     * must be non-null, since its length is read.
     */
    private String buildNewValue(String oldValue, String newValue){
        if(newValue != null && !newValue.equals("null")){
            if(oldValue.length() > 0){
                oldValue = String.format("%s %s ", oldValue, newValue);
            }else{
                oldValue = String.format("%s ", newValue);
            }
        }
        return oldValue;
    }

    /**
     * Creates the filter on first use and caches it in the filter field for later calls.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                protected FilterResults performFiltering(CharSequence query) {
                    // A new list is built here; publishResults copies it into the adapter's own
                    // list and triggers a redraw. A blank query restores all templates.
                    ArrayList<Template> filtered = new ArrayList<>();
                    // Case-insensitive substring search over the name, stencil type and non-null
                    // optional texts joined by spaces, so a query can span fields, e.g. "flu a"
                    // matches name Flu with stencil type A. It scans the full Globals list, not
                    // the shown rows, so a new query is never narrowed by the one before.
                    if(StringUtils.isNotBlank(query)) {
                        for (Template t : globals.getAllTemplates()) {
                            StringBuilder searchBy = new StringBuilder(t.getName());
                            searchBy.append(" ").append(t.getStencilType());
                            if (t.getExaminationName() != null) searchBy.append(" ").append(t.getExaminationName());
                            if (t.getInterviewName() != null) searchBy.append(" ").append(t.getInterviewName());
                            if (t.getRecommendationName() != null) searchBy.append(" ").append(t.getRecommendationName());
                            if (t.getRecognitionDescription() != null) searchBy.append(" ").append(t.getRecognitionDescription());
                            if (searchBy.toString().toLowerCase().contains(query.toString().toLowerCase())) filtered.add(t);
                        }

                    } else {
                        filtered.addAll(globals.getAllTemplates());
                    }
                    FilterResults results = new FilterResults();
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence query, FilterResults results) {
                    // Android runs this on the UI thread, so the shown rows are replaced only
                    // here; a null values field leaves the list empty.
                    templateData.clear();
                    if (results.values != null) templateData.addAll((ArrayList<Template>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}

    public void onNothingSelected(AdapterView<?> parent) {}
}
