/*
 * Backs an expandable list for one visit with two fixed groups: patient-side items (prescription
 * orders, or recipes when loaded through setData) and recipes already created. Lists are put into
 * a map keyed by the same localized titles that make up the group list, and each row is bound by
 * checking at runtime whether the child is a Recipe or a RecipeOrder. Tapping a row flashes its
 * background and, depending on the item's type and state, slides open an action bar or shows an
 * info dialog. The actions edit, preview, delete or realise a recipe by navigating to the e-recipe
 * screen or starting a request object. A footer view replaces the content when both groups are
 * empty.
 */
package com.draralia.drwidget_gabinet.adapters.recipes;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipeForListForVisitBinding;
import com.draralia.drwidget_gabinet.databinding.ERecipeForListGroupForVisitBinding;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.RecipeOrder;
import com.draralia.drwidget_gabinet.entity.RecipeState;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.recipes.DeleteErecipeWorkingCopy;
import com.draralia.drwidget_gabinet.model.recipes.GetErecipeImage;
import com.draralia.drwidget_gabinet.utils.AnimateUtils;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

/**
 * The selection-listener interface is implemented with empty bodies; rows react only to the click
 * listeners attached while binding.
 */
public class RecipesAdapter extends BaseExpandableListAdapter implements
        AdapterView.OnItemSelectedListener, Serializable {
    /**
     * Context for every string, drawable, dialog and navigation call; its Application is also cast
     * to Globals to read the token and environment for requests.
     */
    private final NavigateActivity activity;
    /**
     * Passed into every navigation bundle and into the preview and password-delete requests, so
     * all actions stay tied to this visit.
     */
    private final Visit visit;
    /**
     * Holds the most recently inflated child binding; createViewHolder reads whatever is stored
     * here, so it must run right after the inflate that set it.
     */
    private ERecipeForListForVisitBinding childBinding;
    /**
     * Same pattern as childBinding, but for group header rows read by createGroupViewHolder.
     */
    private ERecipeForListGroupForVisitBinding groupBinding;
    /**
     * Only setRecipeOrders and setRecipes store this; removeRecipe uses it to refresh the footer
     * and skips that step while it is still null.
     */
    private ListView listView;

    /**
     * Group order is fixed: index 0 is the patient group and index 1 the created-recipes group,
     * and these strings double as keys into allRecipes.
     */
    private final ArrayList<String> groupTitles = new ArrayList<>();
    /**
     * Values are either Recipe or RecipeOrder lists, so the wildcard type is needed and callers of
     * getChild must check the element type.
     */
    private final HashMap<String, ArrayList<?>> allRecipes = new HashMap<>();
    /**
     * Optional footer shown only while both groups hold no children; null disables footer handling
     * entirely.
     */
    private View emptyListView = null;


    /**
     * Titles are read from the same string resources later used as map keys, so a group position
     * always resolves to its list.
     */
    public RecipesAdapter(NavigateActivity activity, Visit visit) {
        this.activity = activity;
        this.visit = visit;
        groupTitles.add(activity.getString(R.string.patientDrugs));
        groupTitles.add(activity.getString(R.string.recipeCreated));
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    /// Data for patientRecipes and created recipes
    public void setData(ArrayList<Recipe> patientRecipes, ArrayList<Recipe> createdRecipes,
                        ExpandableListView listView) {
        // Clearing first drops any lists from earlier calls, including a RecipeOrder list stored
        // under the patient key by setRecipeOrders.
        allRecipes.clear();
        // Both lists are sorted in place, so they must be non-null and the caller's own lists
        // change order.
        Collections.sort(patientRecipes);
        Collections.sort(createdRecipes);
        allRecipes.put(activity.getString(R.string.patientDrugs), patientRecipes);
        allRecipes.put(activity.getString(R.string.recipeCreated), createdRecipes);
        // The list view passed here is used for the footer only and is not stored in the listView
        // field.
        drawFooterIfNeeded(listView);
        notifyDataSetChanged();
    }

    /**
     * Adds or removes the empty-state footer from the total child count across both groups; with
     * no emptyListView set, nothing happens.
     */
    private void drawFooterIfNeeded(ListView listView) {
        if ((getAllChildsCount() == 0) && emptyListView != null) {
            if (listView != null) {
                // The footer is added only when the list has no footer at all, so repeated calls
                // while empty do not stack copies; the last argument makes it non-selectable.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(emptyListView, null, false);
                }
                listView.refreshDrawableState();
            }
        } else {
            // Any child present removes the footer, so adding one recipe to an empty adapter hides
            // the empty-state view again.
            if ((emptyListView != null) && listView != null) {
                listView.removeFooterView(emptyListView);
            }
        }
    }

    /**
     * Replaces the patient group with orders without touching the created group; rows for this
     * group are then bound by createRecipeOrderView.
     */
    public void setRecipeOrders(ArrayList<RecipeOrder> recipeOrders, ListView listView) {
        this.listView = listView;
        allRecipes.put(activity.getString(R.string.patientDrugs), recipeOrders);
        drawFooterIfNeeded(listView);
        notifyDataSetChanged();
    }

    public void setRecipes(ArrayList<Recipe> recipes, ListView listView) {
        this.listView = listView;
        // Unlike setRecipeOrders, this list is sorted in place before display.
        Collections.sort(recipes);
        allRecipes.put(activity.getString(R.string.recipeCreated), recipes);
        drawFooterIfNeeded(listView);
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one child row so recycled rows skip lookups; it is stored as the tag of
     * the row's root view.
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
        private LinearLayout recipeChangeLayout;
        private Button removeRecipe;
        private Button editOrShowRecipe;
    }

    /**
     * Copies views from the current childBinding field, so it reflects the last inflated row
     * rather than any given view.
     */
    private ViewHolder createViewHolder() {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.titleTextType = childBinding.titleTextType;
        viewHolder.titleDateCreate = childBinding.titleDateCreate;
        viewHolder.recipeDetails = childBinding.recipeDetails;
        viewHolder.background = childBinding.background;
        viewHolder.secSep = childBinding.secSep;
        viewHolder.infoFromPatientTitle = childBinding.infoFromPatientTitle;
        viewHolder.infoFromPatient = childBinding.infoFromPatient;
        viewHolder.typeImage = childBinding.typeImage;
        viewHolder.recipeChangeLayout = childBinding.recipeChangeLayout;
        viewHolder.removeRecipe = childBinding.removeRecipe;
        viewHolder.editOrShowRecipe = childBinding.editOrShowRecipe;
        return viewHolder;
    }

    private static class GroupViewHolder {
        private TextView title;
    }

    private GroupViewHolder createGroupViewHolder() {
        GroupViewHolder groupViewHolder = new GroupViewHolder();
        groupViewHolder.title = groupBinding.title;
        return groupViewHolder;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Before any data is set the key is absent and the count is 0, which keeps the adapter
        // valid right after construction.
        String group = groupTitles.get(groupPosition);
        ArrayList<?> twoStringData = allRecipes.get(group);
        if (twoStringData != null) {
            return twoStringData.size();
        }
        return 0;
    }

    /**
     * Sums both groups, e.g. 2 orders plus 3 created recipes gives 5; a result of 0 drives both
     * the footer and hidden group titles.
     */
    public int getAllChildsCount() {
        int result = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            result += getChildrenCount(i);
        }
        return result;
    }

    @Override
    public String getGroup(int index) {
        return groupTitles.get(index);
    }

    @Override
    public Object getChild(int groupPosition, int index) {
        String group = groupTitles.get(groupPosition);
        ArrayList<?> arrayList = allRecipes.get(group);
        if (arrayList != null) {
            return arrayList.get(index);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int index) {
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(NavigateActivity.LAYOUT_INFLATER_SERVICE);
            groupBinding = ERecipeForListGroupForVisitBinding.inflate(inflater);
            convertView = groupBinding.getRoot();
            groupViewHolder = createGroupViewHolder();
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
            // A recycled view without a tag falls back to a holder built from the latest group
            // binding.
            if (groupViewHolder == null) {
                groupViewHolder = createGroupViewHolder();
            }
        }
        ExpandableListView eLV = (ExpandableListView) parent;
        // Every render expands its group, so both groups always appear open.
        eLV.expandGroup(groupPosition);
        eLV.setOnGroupClickListener((parent1, v, groupPosition1, id) -> true); // zwrócenie true zapobiegnie zwinięciu się "grupy"

        // When both groups are empty the headers are hidden so only the footer remains visible.
        if (getAllChildsCount() == 0) {
            groupViewHolder.title.setVisibility(View.GONE);
        } else {
            groupViewHolder.title.setVisibility(View.VISIBLE);
            groupViewHolder.title.setText(groupTitles.get(groupPosition));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int index) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int index, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(NavigateActivity.LAYOUT_INFLATER_SERVICE);
            childBinding = ERecipeForListForVisitBinding.inflate(inflater);
            convertView = childBinding.getRoot();
            viewHolder = createViewHolder();
            convertView.setTag(viewHolder);
        } else {
            // Rows are recycled across both groups, so a view that last showed a RecipeOrder may
            // now bind a Recipe; each bind method resets background, visibility and texts for that
            // reason.
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = createViewHolder();
            }
        }

        Object actualRecipeOrRecipeOrder = getChild(groupPosition, index);

        // The element type, not the group position, chooses the layout, since setData can also put
        // Recipe objects in the patient group.
        if (actualRecipeOrRecipeOrder instanceof Recipe) {
            createRecipeView(groupPosition, index, convertView, viewHolder);
        } else if (actualRecipeOrRecipeOrder instanceof RecipeOrder) {
            createRecipeOrderView(groupPosition, index, convertView, viewHolder);
        }

        return convertView;
    }

    /**
     * Fills a row for a Recipe and installs a click handler whose action depends on paper vs
     * electronic and on the recipe state.
     */
    private void createRecipeView(int groupPosition, int index, View convertView, ViewHolder viewHolder) {
        Recipe recipe = (Recipe) getChild(groupPosition, index);

        // Reset explicitly because a recycled row may still carry an order's blue background or a
        // flash animation drawable.
        viewHolder.background.setBackground(ContextCompat.getDrawable(activity,
                R.drawable.square_white_stroke_gray_radius_10_1dp));

        String type;
        // Paper recipes are checked first, so a paper recipe that is also a working copy still
        // shows as paper with the rx icon.
        if (recipe.isPaperRecipe()) {
            type = activity.getString(R.string.paperRecipeP);
            viewHolder.typeImage.setImageDrawable(ContextCompat
                    .getDrawable(activity, R.drawable.rx_gray));
        } else if (recipe.isWorkingCopy()) {
            type = activity.getString(R.string.workingCopy);
            viewHolder.typeImage.setImageDrawable(ContextCompat
                    .getDrawable(activity, R.drawable.ic_unsigned_gray_38));
        } else {
            type = activity.getString(R.string.eRecipePackage);
            viewHolder.typeImage.setImageDrawable(ContextCompat
                    .getDrawable(activity, R.drawable.rx_gray));
        }
        String code = "";
        // Null or empty codes leave the title as the plain type label, e.g. the working-copy label
        // without a code suffix.
        if (recipe.getCode() != null && !recipe.getCode().isEmpty()) {
            int codeLength = 4; // pokazać same 4 pierwsze cyfry
            code = recipe.getCode().substring(0, codeLength);
            type = String.format("%s (%s: %s)", type, activity.getString(R.string.code), code);
        }
        viewHolder.titleTextType.setText(type);
        String dateCreate = recipe.getRecipeDate();
        String datesString = recipe.getDateAsTextFormat(dateCreate);
        String date2 = recipe.getDateAsTextFormat(recipe.getRealizationDate());
        // The realization date is appended only when its formatted text is non-empty, giving e.g.
        // "created (realization-label realized)" versus just the creation date.
        if (!date2.isEmpty()) {
            datesString = String.format("%s (%s %s)", datesString,
                    activity.getString(R.string.realizationDate),
                    recipe.getDateAsTextFormat(recipe.getRealizationDate()));
        }
        viewHolder.titleDateCreate.setText(datesString);

        // The patient-note section belongs to orders only; it is hidden here because recycled
        // order rows leave it visible.
        int goneForSectionWithInfoFromPatient = View.GONE;
        viewHolder.secSep.setVisibility(goneForSectionWithInfoFromPatient);
        viewHolder.infoFromPatientTitle.setVisibility(goneForSectionWithInfoFromPatient);
        viewHolder.infoFromPatient.setVisibility(goneForSectionWithInfoFromPatient);


        SpannableStringBuilder detailsStringSpan = new SpannableStringBuilder("");
        boolean thereIsReceptureDrug = false;
        // Each drug adds two lines: a bold title (the compounded-drug label or the version name)
        // and a gray detail line (composition, or kind and package count); a newline goes before
        // every drug but the first, so two drugs give four lines.
        for (DrugVersion drugVersion : recipe.getDrugs()) {
            if (detailsStringSpan.length() > 0) {
                detailsStringSpan.append("\n");
            }
            if (drugVersion.isReceptureDrug()) {
                SpannableString s1 = new SpannableString(activity.getString(R.string.recipeDrug));
                s1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.login_button_color)), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s1.setSpan(new StyleSpan(Typeface.BOLD), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsStringSpan.append(s1);

                detailsStringSpan.append("\n");

                String data = String.format("%s %s",
                        activity.getString(R.string.composition), drugVersion.getComposition());
                SpannableString s2 = new SpannableString(data);
                s2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_for_separators_darker)), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsStringSpan.append(s2);

                thereIsReceptureDrug = true;
            } else {
                SpannableString s1 = new SpannableString(drugVersion.getVersionName());
                s1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.login_button_color)), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s1.setSpan(new StyleSpan(Typeface.BOLD), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsStringSpan.append(s1);

                detailsStringSpan.append("\n");

                String data = String.format("%s / op: %s",
                        drugVersion.getKind(), drugVersion.getIl());
                SpannableString s2 = new SpannableString(data);
                s2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_for_separators_darker)), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsStringSpan.append(s2);
            }
        }
        viewHolder.recipeDetails.setText(detailsStringSpan);

        // The loop reassigns thereIsReceptureDrug, so it is not effectively final; this copy lets
        // the click lambda capture it.
        boolean thereIsReceptureDrugViewHolder = thereIsReceptureDrug;
        // The handler is replaced on every bind, so it always refers to the recipe currently shown
        // by the recycled row.
        convertView.setOnClickListener(v -> {
            changeColorOnClick(viewHolder);
            // Paper recipes have no actions here: the action bar is hidden and an info dialog is
            // shown instead.
            if (recipe.isPaperRecipe()) {
                viewHolder.recipeChangeLayout.setVisibility(View.GONE);
                View.OnClickListener someListener = view -> {};
                AlertDialog alertDialog = FragmentDialogUtil
                        .showOneAnswerInfoDialogWithTitleAndBackground(
                                activity, activity.getString(R.string.paperRecipeP),
                                R.id.dialog_title,
                                activity.getString(R.string.onlyErecipes),
                                R.id.dialogText,
                                activity.getString(R.string.ok),
                                R.id.acceptButton, someListener,
                                true,
                                R.layout.info_dialog
                        );
                if (alertDialog.getWindow() != null) {
                    // On tablets the dialog is fixed to 400 dp square; on phones its default size
                    // is kept.
                    if (Utils.isTablet(activity)) {
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                }
            } else if (recipe.getState() == RecipeState.RECIPE_DELETED) {
                viewHolder.recipeChangeLayout.setVisibility(View.GONE);
            } else if (recipe.getState() == RecipeState.RECIPE_EDITABLE) {
                viewHolder.editOrShowRecipe.setText(R.string.edit);
                viewHolder.removeRecipe.setVisibility(View.VISIBLE);
                createChangeRemoveListener(viewHolder, thereIsReceptureDrugViewHolder, recipe);
            } else if (recipe.getState() == RecipeState.RECIPE_CLOSED) {
                viewHolder.editOrShowRecipe.setText(R.string.preview);
                viewHolder.removeRecipe.setVisibility(View.VISIBLE);
                createPreviewListener(viewHolder, recipe);
            }
        });
    }

    /**
     * Swaps in an animated background and replays it; a running animation is stopped first so the
     * flash restarts from its first frame.
     */
    private void changeColorOnClick(ViewHolder viewHolder) {
        viewHolder.background.setBackgroundResource(R.drawable.bg_animation);
        // The cast requires the bg_animation resource to inflate as an AnimationDrawable.
        AnimationDrawable rocketAnimation = (AnimationDrawable) viewHolder.background.getBackground();
        if (!rocketAnimation.isRunning()) {
            runAnimationWithStopAfterTime(rocketAnimation);
        } else {
            rocketAnimation.stop();
            runAnimationWithStopAfterTime(rocketAnimation);
        }
    }

    /**
     * Same as changeColorOnClick but with the bg_animation2 drawable, used for order rows.
     */
    private void changeColorOnClickBlue(ViewHolder viewHolder) {
        viewHolder.background.setBackgroundResource(R.drawable.bg_animation2);
        AnimationDrawable rocketAnimation = (AnimationDrawable) viewHolder.background.getBackground();
        if (!rocketAnimation.isRunning()) {
            runAnimationWithStopAfterTime(rocketAnimation);
        } else {
            rocketAnimation.stop();
            runAnimationWithStopAfterTime(rocketAnimation);
        }
    }

    /**
     * Toggles the action bar with a slide animation and rebinds its two buttons for an editable
     * recipe.
     */
    private void createChangeRemoveListener(ViewHolder viewHolder,
                                            boolean thereIsReceptureDrug, Recipe recipe) {
        Animation animationOn = AnimateUtils
                .createShowViewAnimation(activity, viewHolder.recipeChangeLayout,
                        R.anim.slide_down_enter_for_layout);
        Animation animationOff = AnimateUtils
                .createHideViewAnimation(activity, viewHolder.recipeChangeLayout,
                        R.anim.slide_up_exit_for_layout);
        // The current visibility decides direction: a hidden bar slides down into view, a shown
        // bar slides up out of view.
        if (viewHolder.recipeChangeLayout.getVisibility() == View.GONE) {
            viewHolder.recipeChangeLayout.startAnimation(animationOn);
        } else {
            viewHolder.recipeChangeLayout.startAnimation(animationOff);
        }

        // Delete runs only after the yes button of the confirmation dialog; the no button gets a
        // null listener.
        viewHolder.removeRecipe.setOnClickListener(v1 -> {
            View.OnClickListener someListener = view -> {
                viewHolder.recipeChangeLayout.setVisibility(View.GONE);
                deleteRecipe(recipe);
            };
            AlertDialog alertDialog = FragmentDialogUtil
                    .showTwoAnswerInfoDialogWithTitleAndBackground(
                            activity, activity.getString(R.string.deleteWCTitle),
                            R.id.dialog_title,
                            activity.getString(R.string.deleteWC),
                            R.id.dialogText,
                            activity.getString(R.string.yes),
                            R.id.acceptButton, someListener,
                            activity.getString(R.string.no),
                            R.id.noButton, null, true,
                            R.layout.yes_no_info, true);
            if (alertDialog.getWindow() != null) {
                if (Utils.isTablet(activity)) {
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
        });

        viewHolder.editOrShowRecipe.setOnClickListener(v1 -> {
            // A working copy with a compounded drug cannot be opened for editing; any other
            // editable recipe navigates on.
            if (thereIsReceptureDrug && recipe.isWorkingCopy()) {
                // nie można edytować recepta zawiera recepturowe leki
                View.OnClickListener someListener = view -> {};
                AlertDialog alertDialog = FragmentDialogUtil
                        .showOneAnswerInfoDialogWithTitleAndBackground(
                                activity, activity.getString(R.string.recipeDrug), R.id.dialog_title,
                                activity.getString(R.string.onlyNotRecipeDrugs),
                                R.id.dialogText, activity.getString(R.string.ok),
                                R.id.acceptButton, someListener, true,
                                R.layout.info_dialog);
                if (alertDialog.getWindow() != null) {
                    if (Utils.isTablet(activity)) {
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                }
            } else {
                // The bar is hidden before navigating so it is closed if this row is shown again.
                viewHolder.recipeChangeLayout.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putParcelable("visit", visit);
                bundle.putParcelable("recipe", recipe);
                Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navErecipe1, bundle);
            }
        });
    }

    /**
     * Toggles the action bar for a closed recipe; remove opens the password dialog and preview
     * requests the recipe image.
     */
    private void createPreviewListener(ViewHolder viewHolder, Recipe recipe) {
        Animation animationOn = AnimateUtils
                .createShowViewAnimation(activity, viewHolder.recipeChangeLayout,
                        R.anim.slide_down_enter_for_layout);
        Animation animationOff = AnimateUtils
                .createHideViewAnimation(activity, viewHolder.recipeChangeLayout,
                        R.anim.slide_up_exit_for_layout);
        if (viewHolder.recipeChangeLayout.getVisibility() == View.GONE) {
            viewHolder.recipeChangeLayout.startAnimation(animationOn);
        } else {
            viewHolder.recipeChangeLayout.startAnimation(animationOff);
        }

        viewHolder.removeRecipe.setOnClickListener(v1 -> {
            viewHolder.recipeChangeLayout.setVisibility(View.GONE);
            showRemoveDialog(recipe);
        });

        viewHolder.editOrShowRecipe.setOnClickListener(v1 -> {
            viewHolder.recipeChangeLayout.setVisibility(View.GONE);
            Globals globals = (Globals) activity.getApplication();
            try {
                // The URL joins the environment-specific base with a template whose token and
                // recipe-id placeholders are replaced; e.g. id 42 puts "42" in place of its
                // placeholder. Spaces are stripped from the template part only, not from the base.
                new GetErecipeImage(activity, globals, visit, recipe)
                        .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                Urls.GET_RECIPE_IMAGE
                                .replace("##TOKEN##", globals.getToken())
                                .replace("##E_RECIPE_ID_VALUE##", String.valueOf(recipe.getId()))
                                .replaceAll(" ", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a password dialog; removal is sent only when a password is typed and the recipe has a
     * usable id.
     */
    private void showRemoveDialog(Recipe recipe) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.e_recipe_remove, null);
        builder.setView(view);

        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button removeButton = view.findViewById(R.id.removeButton);
        TextInputEditText password = view.findViewById(R.id.passwordField);

        AlertDialog dialog = builder.create();
        cancelButton.setOnClickListener(v -> {
            Utils.hideKeyboard(v, activity);
            dialog.dismiss();
        });
        // The keyboard is hidden first so toasts and the closing dialog are not covered by it.
        removeButton.setOnClickListener(v1 -> {
            Utils.hideKeyboard(v1, activity);
            if (password.getText() != null && !password.getText().toString().isEmpty()) {
                Long recipeId = recipe.getId();
                // Null, 0 and -1 are treated as no server id; the null check also comes before the
                // id is unboxed into deleteWorkingCopy's long parameter.
                if (recipeId == null || recipeId == 0L || recipeId == -1L) {
                    Toast.makeText(activity,
                            activity.getString(R.string.erecipeRemoveUnknownError),
                            Toast.LENGTH_SHORT).show();
                } else {
                    deleteWorkingCopy(recipeId, recipe, password);
                    // The dialog closes only on the sending path; a missing password or bad id
                    // leaves it open with a toast so the user can retry.
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.dontHavePassword),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // The window size and background are set after show, once the dialog's window is on
        // screen.
        dialog.show();
        if (dialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }
        }
        // Focus is placed on the password field and the keyboard is opened with a delay so the
        // field can take input at once.
        password.requestFocus();
        Utils.showKeyboardWithDelay(password, activity);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the custom layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Sends the delete without a password; used only from the editable-recipe confirmation dialog.
     */
    private void deleteRecipe(Recipe recipe) {
        Globals globals = (Globals) activity.getApplication();
        new DeleteErecipeWorkingCopy(activity, globals, false, recipe)
                .startAsync(String
                        .format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.DELETE_RECIPE_WORKING_COPY
                                .replace("##TOKEN##", globals.getToken())
                                .replace("##E_RECIPE_ID_VALUE##", String.valueOf(recipe.getId()))
                                .replaceAll(" ", "")
                        ));
    }

    /**
     * Removes the recipe with the same id from the created group only; ids are compared with
     * Objects.equals, so two null ids also count as a match.
     */
    public void removeRecipe(Recipe recipe) {
        ArrayList<?> recipeList = allRecipes.get(activity.getString(R.string.recipeCreated));
        if (recipeList != null) {
            Recipe toRemove = null;
            // Only the first match is taken because the loop breaks on it; if none matches,
            // toRemove stays null and the list is unchanged unless it holds a null element.
            for (Object actualRecipeObject : recipeList) {
                if (actualRecipeObject instanceof Recipe) {
                    Recipe actualRecipe = (Recipe) actualRecipeObject;
                    if (Objects.equals(actualRecipe.getId(), recipe.getId())) {
                        toRemove = actualRecipe;
                        break;
                    }
                }
            }

            // without toRemove will throw ConcurrentModificationException !!!
            recipeList.remove(toRemove);
        }
        // The footer is refreshed only if a list view was stored by setRecipeOrders or setRecipes;
        // notifyDataSetChanged runs either way.
        if (listView != null) {
            drawFooterIfNeeded(listView);
        }
        notifyDataSetChanged();
    }

    /**
     * Sends the password-protected delete through the blocking call with the shared timeout; any
     * exception is only printed and nothing is shown to the user.
     */
    private void deleteWorkingCopy(long id, Recipe recipe, TextInputEditText password) {
        Globals globals = (Globals) activity.getApplication();
        try {
            if (password.getText() != null) {
                new DeleteErecipeWorkingCopy(activity, globals,
                        password.getText().toString(), visit, recipe)
                        .startSync(String.format("%s%s",
                                Urls
                                .chooseProperlyCore(globals.isProd()), Urls.DELETE_RECIPE_WORKING_COPY
                                .replace("##TOKEN##", globals.getToken())
                                .replace("##E_RECIPE_ID_VALUE##", String.valueOf(id))
                                .replaceAll(" ", "")), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a row for a RecipeOrder; unlike recipe rows it shows the patient-note section and
     * always labels the action button for realisation.
     */
    private void createRecipeOrderView(int groupPosition, int index, View convertView, ViewHolder viewHolder) {
        RecipeOrder recipeOrder = (RecipeOrder) getChild(groupPosition, index);

        // A different background from recipe rows marks orders; it is set on every bind because
        // rows are recycled.
        viewHolder.background.setBackground(ContextCompat.getDrawable(activity,
                R.drawable.square_blue_stroke_gray_shadow_radius_10));

        String type = activity.getString(R.string.recipeOrder);
        viewHolder.titleTextType.setText(type);

        viewHolder.typeImage.setImageDrawable(ContextCompat
                .getDrawable(activity, R.drawable.ic_rx_gray_38));

        String date = recipeOrder.getDateAsTextFormat(recipeOrder.getCreateDate());
        viewHolder.titleDateCreate.setText(date);

        // Made visible explicitly since a recycled recipe row leaves this section gone.
        int visibleForSectionWithInfoFromPatient = View.VISIBLE;
        viewHolder.secSep.setVisibility(visibleForSectionWithInfoFromPatient);
        viewHolder.infoFromPatientTitle.setVisibility(visibleForSectionWithInfoFromPatient);

        viewHolder.infoFromPatient.setText(recipeOrder.getPatientNote());
        viewHolder.infoFromPatient.setVisibility(visibleForSectionWithInfoFromPatient);

        SpannableStringBuilder detailsStringSpan = new SpannableStringBuilder("");
        boolean thereIsReceptureDrug = false;
        // Uses the same two-lines-per-drug format as createRecipeView, so both row kinds list
        // drugs identically.
        for (DrugVersion drugVersion : recipeOrder.getDrugs()) {
            if (detailsStringSpan.length() > 0) {
                detailsStringSpan.append("\n");
            }
            if (drugVersion.isReceptureDrug()) {
                SpannableString s1 = new SpannableString(activity.getString(R.string.recipeDrug));
                s1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.login_button_color)), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s1.setSpan(new StyleSpan(Typeface.BOLD), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsStringSpan.append(s1);

                detailsStringSpan.append("\n");

                String data = String.format("%s %s", activity.getString(R.string.composition),
                        drugVersion.getComposition());
                SpannableString s2 = new SpannableString(data);
                s2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_for_separators_darker)), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsStringSpan.append(s2);

                thereIsReceptureDrug = true;
            } else {
                SpannableString s1 = new SpannableString(drugVersion.getVersionName());
                s1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.login_button_color)), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s1.setSpan(new StyleSpan(Typeface.BOLD), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsStringSpan.append(s1);

                detailsStringSpan.append("\n");

                String data = String.format("%s / op: %s",
                        drugVersion.getKind(), drugVersion.getIl());
                SpannableString s2 = new SpannableString(data);
                s2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_for_separators_darker)), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsStringSpan.append(s2);
            }
        }
        viewHolder.recipeDetails.setText(detailsStringSpan);
        // Set at bind time rather than on click, so the label is correct before the bar first
        // opens.
        viewHolder.editOrShowRecipe.setText(R.string.realise);

        boolean thereIsReceptureDrugViewHolder = thereIsReceptureDrug;
        convertView.setOnClickListener(v -> {
            changeColorOnClickBlue(viewHolder);
            // Orders containing any compounded drug cannot be realised here; the bar is hidden and
            // an explanation dialog is shown.
            if (thereIsReceptureDrugViewHolder) {
                viewHolder.recipeChangeLayout.setVisibility(View.GONE);
                View.OnClickListener someListener = view -> {};
                AlertDialog alertDialog = FragmentDialogUtil
                        .showOneAnswerInfoDialogWithTitleAndBackground(
                                activity, activity.getString(R.string.recipeDrug), R.id.dialog_title,
                                activity.getString(R.string.receptureDrugOrder),
                                R.id.dialogText, activity.getString(R.string.ok),
                                R.id.acceptButton, someListener, true,
                                R.layout.info_dialog);
                if (alertDialog.getWindow() != null) {
                    if (Utils.isTablet(activity)) {
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                }
            } else {
                createRealiseListener(viewHolder, recipeOrder);
            }
        });
    }

    /**
     * Toggles the action bar for an order and wires its single action: after confirmation, it
     * opens the e-recipe screen with a new recipe built from the order's drugs.
     */
    private void createRealiseListener(ViewHolder viewHolder, RecipeOrder recipeOrder) {
        Animation animationOn = AnimateUtils
                .createShowViewAnimation(activity, viewHolder.recipeChangeLayout,
                        R.anim.slide_down_enter_for_layout);
        Animation animationOff = AnimateUtils
                .createHideViewAnimation(activity, viewHolder.recipeChangeLayout,
                        R.anim.slide_up_exit_for_layout);
        if (viewHolder.recipeChangeLayout.getVisibility() == View.GONE) {
            viewHolder.recipeChangeLayout.startAnimation(animationOn);
        } else {
            viewHolder.recipeChangeLayout.startAnimation(animationOff);
        }
        // Invisible rather than gone keeps the button's space in the bar, and it hides the remove
        // action a recycled recipe row may have shown.
        viewHolder.removeRecipe.setVisibility(View.INVISIBLE);

        viewHolder.editOrShowRecipe.setOnClickListener(v -> {
            View.OnClickListener someListener = view -> {
                viewHolder.recipeChangeLayout.setVisibility(View.GONE);
                Recipe recipe = new Recipe();
                // A new list is built, so the new recipe does not share the order's list object.
                ArrayList<DrugVersion> recipeOrderDrug = new ArrayList<>(recipeOrder.getDrugs());
                recipe.setDrugs(recipeOrderDrug);
                Bundle bundle = new Bundle();
                bundle.putParcelable("visit", visit);
                // The same destination as recipe editing is used, but with a fresh recipe that
                // holds only the drugs.
                bundle.putParcelable("recipe", recipe);
                Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navErecipe1, bundle);
            };
            AlertDialog alertDialog = FragmentDialogUtil
                    .showTwoAnswerInfoDialogWithTitleAndBackground(
                            activity, activity.getString(R.string.recipeOrd),
                            R.id.dialog_title,
                            activity.getString(R.string.realizeOrderAsk),
                            R.id.dialogText,
                            activity.getString(R.string.yes),
                            R.id.acceptButton, someListener,
                            activity.getString(R.string.no), R.id.noButton,
                            null, true, R.layout.yes_no_info, true);
            if (alertDialog.getWindow() != null) {
                if (Utils.isTablet(activity)) {
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
        });
    }

    /**
     * The flash is stopped after 600 ms on the UI thread.
     */
    private void runAnimationWithStopAfterTime(AnimationDrawable rocketAnimation) {
        rocketAnimation.start();
        // A main-looper Handler is used so the stop runs on the thread that owns the view,
        // whichever thread posts it.
        new Handler(Looper.getMainLooper()).postDelayed(rocketAnimation::stop, 600);
    }

    /**
     * Selection callbacks are left empty; rows respond only to their click listeners.
     */
    @Override
    public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }
}
