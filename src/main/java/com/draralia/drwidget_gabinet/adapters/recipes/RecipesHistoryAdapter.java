/*
 * Fills a ListView with a patient's past prescriptions, one row per Recipe, and lets the user
 * start a repeat of a row's prescription. Callers load rows through setData, which replaces the
 * list, or setRecipes, which appends to it; both sort, show or remove an empty-list footer and
 * refresh the list. getView inflates or reuses a row, keeps its views in a ViewHolder tag and
 * fills in text, icon and drug details. Tapping a row flashes its background and toggles a repeat
 * panel, whose button checks permission and patient data before navigating to the prescription
 * screen.
 */
package com.draralia.drwidget_gabinet.adapters.recipes;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipeForListForHistoryBinding;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.utils.AnimateUtils;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class RecipesHistoryAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable {
    /**
     * Used as the Context for strings, drawables, colours and the layout inflater, and as the host
     * whose nav controller opens the prescription screen.
     */
    private final NavigateActivity activity;
    /**
     * The patient whose history is shown; the repeat button checks its PESEL, birth date and sex,
     * and puts it in the navigation bundle.
     */
    private final Patient patient;
    private final ArrayList<Recipe> allRecipes = new ArrayList<>(); //base recipes without filtering or anything to it
    /**
     * Holds the row binding most recently inflated in getView, and createViewHolder reads its
     * views from here. It must therefore be assigned just before createViewHolder runs.
     */
    private ERecipeForListForHistoryBinding binding;
    /**
     * Footer shown when the list is empty; it stays null until setEmptyListView is called, and
     * while null no footer is added or removed.
     */
    private View emptyListView = null;
    /**
     * Supplies the logged-in user, whose type decides whether the repeat button may proceed.
     */
    private final Globals globals;

    public RecipesHistoryAdapter(Globals globals, NavigateActivity activity, Patient patient) {
        this.globals = globals;
        this.activity = activity;
        this.patient = patient;
    }

    /**
     * Replaces the content: clears, sorts by Recipe's natural order and copies in. The caller's
     * list is sorted in place. The footer check must run after the copy so it sees the new size.
     */
    public void setData(ArrayList<Recipe> recipes, ListView listView){
        allRecipes.clear();
        Collections.sort(recipes);
        allRecipes.addAll(recipes);
        drawFooterIfNeeded(listView);
        notifyDataSetChanged();
    }

    /**
     * With no rows and a footer view set, adds the footer once, guarded by the footer count so
     * repeated empty loads don't stack it. With rows, removes it. A null listView skips both
     * branches.
     */
    private void drawFooterIfNeeded(ListView listView){
        if (allRecipes.size() == 0 && emptyListView != null) {
            if (listView != null) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(emptyListView, null, false);
                }
                listView.refreshDrawableState();
            }
        } else if (emptyListView != null && listView != null) {
            listView.removeFooterView(emptyListView);
        }
    }

    /**
     * Unlike setData this does not clear, so each call appends. Two calls with three recipes each
     * give six rows, and the sort covers only the incoming batch, not the combined list.
     */
    public void setRecipes(ArrayList<Recipe> recipes, ListView listView){
        Collections.sort(recipes);
        allRecipes.addAll(recipes);
        drawFooterIfNeeded(listView);
        notifyDataSetChanged();
    }

    /**
     * Copies references from the current binding into a holder so later binds skip view lookups.
     */
    private ViewHolder createViewHolder() {
        ViewHolder holder = new ViewHolder();
        holder.titleTextType = binding.titleTextType;
        holder.titleDateCreate = binding.titleDateCreate;
        holder.recipeDetails = binding.recipeDetails;
        holder.background = binding.background;
        holder.secSep = binding.secSep;
        holder.infoFromPatientTitle = binding.infoFromPatientTitle;
        holder.infoFromPatient = binding.infoFromPatient;
        holder.typeImage = binding.typeImage;
        holder.recipeRepeatLayout = binding.recipeRepeatLayout;
        holder.repeatRecipe = binding.repeatRecipe;
        return holder;
    }

    /**
     * Must be called before setData or setRecipes for an empty list to get its footer.
     */
    public void setEmptyListView(View listView){
        this.emptyListView = listView;
    }

    @Override
    public int getCount() {
        return allRecipes.size();
    }

    @Override
    public Object getItem(int position) {
        return allRecipes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry reports id 0 instead of failing.
        long id;
        if(allRecipes.get(position) != null){
            id = allRecipes.get(position).getId();
        } else {
            id = 0L;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        // A fresh row inflates a new binding and stores its holder as the view tag; a recycled row
        // takes the holder back from its tag.
        if (convertView == null) {
            binding = ERecipeForListForHistoryBinding.inflate((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            rowView = binding.getRoot();
            viewHolder = createViewHolder();
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
            // A recycled view without a tag gets a holder built from the last inflated binding.
            if (viewHolder == null) {
                viewHolder = createViewHolder();
            }
        }
        createRecipeView(allRecipes.get(position), rowView, viewHolder);
        return rowView;
    }

    private void createRecipeView(Recipe recipe, View rowView, ViewHolder viewHolder) {
        // Resets the background and hides the repeat panel on every bind, because a recycled row
        // may still carry the click animation drawable or an open panel from another recipe.
        viewHolder.background.setBackground(ContextCompat.getDrawable(activity, R.drawable.square_white_stroke_gray_radius_10_1dp));
        viewHolder.recipeRepeatLayout.setVisibility(View.GONE);
        String recipeType;
        // Paper is tested before working copy, so a recipe flagged as both shows as paper;
        // anything else is labelled an e-prescription package.
        if(recipe.isPaperRecipe()){
            recipeType = activity.getString(R.string.paperRecipeP);
            viewHolder.typeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.rx_gray));
        } else if (recipe.isWorkingCopy()){
            recipeType = activity.getString(R.string.workingCopy);
            viewHolder.typeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_unsigned_gray_38));
        } else {
            recipeType = activity.getString(R.string.eRecipePackage);
            viewHolder.typeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.rx_gray));
        }
        // Appends the first four characters of a non-empty code. For code "ABCD1234" the title
        // becomes "<type> (<code label>: ABCD)".
        if(recipe.getCode() != null && !recipe.getCode().isEmpty()){
            recipeType = String.format("%s (%s: %s)", recipeType, activity.getString(R.string.code), recipe.getCode().substring(0, 4));
        }
        viewHolder.titleTextType.setText(recipeType);
        String title = recipe.getDateAsTextFormat(recipe.getRecipeDate());
        // The realization date is added in parentheses only when its formatted text is non-empty,
        // so a recipe without one shows just the prescription date.
        if(!recipe.getDateAsTextFormat(recipe.getRealizationDate()).isEmpty()){
            title = String.format("%s (%s %s)", title, activity.getString(R.string.realizationDate), recipe.getDateAsTextFormat(recipe.getRealizationDate()));
        }
        viewHolder.titleDateCreate.setText(title);
        viewHolder.secSep.setVisibility(View.GONE);
        viewHolder.infoFromPatientTitle.setVisibility(View.GONE);
        viewHolder.infoFromPatient.setVisibility(View.GONE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        boolean containsRecipeDrug = false;
        // Builds one text block for all drugs, with a newline between drugs. Each drug adds two
        // lines: a bold coloured heading and a gray detail line. Two drugs give four lines; no
        // drugs leave the details empty.
        for(DrugVersion drugVersion: recipe.getDrugs()){
            if(spannableStringBuilder.length() > 0){
                spannableStringBuilder.append("\n");
            }
            // A compounded drug shows a fixed heading and its composition, and marks the recipe so
            // the repeat button later refuses it.
            if(drugVersion.isReceptureDrug()){
                containsRecipeDrug = true;
                SpannableString spannableString = new SpannableString(activity.getString(R.string.recipeDrug));
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.login_button_color)), 0, spannableString.length(), 33);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 33);
                spannableStringBuilder.append(spannableString);
                spannableStringBuilder.append("\n");
                SpannableString compositionString = new SpannableString(String.format("%s %s", activity.getString(R.string.composition), drugVersion.getComposition()));
                compositionString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_for_separators_darker)), 0, compositionString.length(), 33);
                spannableStringBuilder.append(compositionString);
            } else {
                SpannableString spannableString = new SpannableString(drugVersion.getVersionName());
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.login_button_color)), 0, spannableString.length(), 33);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 33);
                spannableStringBuilder.append(spannableString);
                spannableStringBuilder.append("\n");
                // Ordinary drugs show their kind and the value from getIl after "op:", for example
                // "<kind> / op: <il>".
                SpannableString additionalTextInfo = new SpannableString(String.format("%s / op: %s", drugVersion.getKind(), drugVersion.getIl()));
                additionalTextInfo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_for_separators_darker)), 0, additionalTextInfo.length(), 33);
                spannableStringBuilder.append(additionalTextInfo);
            }
        }
        viewHolder.recipeDetails.setText(spannableStringBuilder);
        // Copied into an effectively final local so the click lambda can capture the loop's
        // result.
        final boolean containRecipeDrugForListener = containsRecipeDrug;
        // Each bind replaces the row's click listener, so a recycled row always acts on the recipe
        // it now shows.
        rowView.setOnClickListener(v -> {
            changeColorOnClick(viewHolder);
            createChangeRemoveListener(viewHolder, containRecipeDrugForListener, recipe);
        });
    }

    /**
     * Swaps in the animated background and reads it back as an AnimationDrawable, so the drawable
     * resource must be an animation list or the cast fails. A running animation is stopped first
     * so it restarts from its first frame.
     */
    private void changeColorOnClick(ViewHolder viewHolder) {
        viewHolder.background.setBackgroundResource(R.drawable.bg_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.background.getBackground();
        if(animationDrawable.isRunning()){
            animationDrawable.stop();
        }
        runAnimationWithStopAfterTime(animationDrawable);
    }

    /**
     * Toggles the repeat panel by its current visibility: GONE slides it in, anything else slides
     * it out.
     */
    private void createChangeRemoveListener(ViewHolder viewHolder, boolean containRecipeDrug, Recipe recipe) {
        //Repeat layout show animation
        Animation anim_1 = AnimateUtils.createShowViewAnimation(activity, viewHolder.recipeRepeatLayout, R.anim.slide_down_enter_for_layout);
        //Repeat layout hide animation
        Animation anim_2 = AnimateUtils.createHideViewAnimation(activity, viewHolder.recipeRepeatLayout, R.anim.slide_up_exit_for_layout);
        if (viewHolder.recipeRepeatLayout.getVisibility() == View.GONE) {
            viewHolder.recipeRepeatLayout.startAnimation(anim_1);
        } else {
            viewHolder.recipeRepeatLayout.startAnimation(anim_2);
        }
        // The button's listener is set again on every row click, capturing this recipe and its
        // drug flag.
        viewHolder.repeatRecipe.setOnClickListener(v -> {
            AlertDialog al;
            // Checks run in a fixed order and the first match wins: therapist users get a toast,
            // then compounded drugs, missing PESEL, missing birth date and unusable sex each get
            // an info dialog. Only a patient passing all of them is navigated.
            if(globals.getLoggedUser().getUserType().isTherapist()){
                Toast.makeText(activity, com.draralia.drwidget_gabinet.R.string.noErecipeCreatePermissions, Toast.LENGTH_SHORT).show();
            }else if(containRecipeDrug){
                // The dialog's accept listener does nothing; the dialog only informs.
                View.OnClickListener listener = fl -> {};
                al = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.recipeDrug),
                        R.id.dialog_title, activity.getString(R.string.onlyNotRecipeDrugsRepeat), R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton, listener,
                        true, R.layout.info_dialog);
                // On tablets this dialog is sized 400 by 500 dp; the other dialogs use 400 by 400.
                if(al.getWindow() != null && Utils.isTablet(activity)) {
                    al.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(500));
                }
            } else {
                // Null and empty PESEL are treated alike, and the same holds for the birth date
                // below.
                if(patient.getPesel() == null || patient.getPesel().isEmpty()){
                    View.OnClickListener listener = fl -> {};
                    al = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut),
                            R.id.dialog_title, activity.getString(R.string.onlyForPeselPatients), R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton, listener,
                            true, R.layout.info_dialog);
                    if(al.getWindow() != null && Utils.isTablet(activity)) {
                        al.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                } else if(patient.getDateOfBirth() == null || patient.getDateOfBirth().isEmpty()){
                    View.OnClickListener listener = fl -> {};
                    al = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut),
                            R.id.dialog_title, activity.getString(R.string.onlyForBirthDataPatients), R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton,
                            listener, true, R.layout.info_dialog);
                    if(al.getWindow() != null && Utils.isTablet(activity)) {
                        al.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                } else if(patient.getSex() != null && !patient.getSex().isEmpty() &&
                    (patient.getSex().toLowerCase().equals(activity.getString(R.string.woman)) || patient.getSex().toLowerCase().equals(activity.getString(R.string.man)))){
                    // Hides the panel before leaving so the row doesn't come back with it open.
                    viewHolder.recipeRepeatLayout.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    // The keys patient, recipe and from_history are what the destination reads, so
                    // renaming them here breaks it.
                    bundle.putParcelable("patient", patient);
                    bundle.putParcelable("recipe", recipe);
                    bundle.putBoolean("from_history", true);
                    Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navErecipe1, bundle);
                } else {
                    View.OnClickListener listener = fl -> {};
                    al = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut),
                            R.id.dialog_title, activity.getString(R.string.onlyForSexPatients), R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton, listener,
                            true, R.layout.info_dialog);
                    if(al.getWindow() != null && Utils.isTablet(activity)) {
                        al.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                }
            }
        });
    }

    /**
     * Plays the click highlight for 600 ms; the stop runs on the UI thread.
     */
    private void runAnimationWithStopAfterTime(AnimationDrawable animationDrawable) {
        animationDrawable.start();
        // Posted to the main looper so the stop runs on the UI thread even if started elsewhere. A
        // second tap within 600 ms restarts the animation, but the earlier stop still fires on
        // schedule.
        new Handler(Looper.getMainLooper()).postDelayed(animationDrawable::stop, 600);
    }

    /**
     * Holds one row's views and lives in that row's tag, so it is shared by every recipe the
     * recycled row shows.
     */
    private static class ViewHolder {
        private TextView titleTextType;
        private TextView titleDateCreate;
        private TextView recipeDetails;
        private RelativeLayout background;
        private View secSep;
        private TextView infoFromPatientTitle;
        private TextView infoFromPatient;
        private ImageView typeImage;
        private LinearLayout recipeRepeatLayout;
        private Button repeatRecipe;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
