/*
 * Feeds a ListView with form entries, showing each form's name and its creation timestamp
 * reformatted for display, and opening the form when a row is tapped. setData replaces the list
 * contents and toggles an optional empty-state footer, which has to be supplied beforehand through
 * setEmptyListView. getView binds rows through a cached ViewHolder and attaches a click listener
 * that leads to getForm. On tablets getForm starts a GetForm request at once; on other devices it
 * first asks for confirmation in a yes/no dialog. Before each request the patient and doctor
 * signatures held in the shared Globals are cleared.
 */
package com.draralia.drwidget_gabinet.adapters.documents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.FormForListBinding;
import com.draralia.drwidget_gabinet.entity.Form;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.documents.GetForm;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FormsAdapter extends BaseAdapter implements Serializable {
    private final ArrayList<Form> formData = new ArrayList<>();
    /**
     * createViewHolder takes its views from this field, so the holder it returns points at
     * whichever row was inflated last.
     */
    private FormForListBinding binding;
    /**
     * Optional empty-state view, shown as a non-selectable footer while the list has no items;
     * while it is null, setData does no footer handling at all.
     */
    private View emptyListView = null;
    private final Globals globals;
    private final NavigateActivity activity;
    private final Visit visit;

    public FormsAdapter(Globals globals, NavigateActivity activity, Visit visit) {
        this.globals = globals;
        this.activity = activity;
        this.visit = visit;
    }

    /**
     * Copies the given items into the adapter's own list, treating null as empty, then adds or
     * removes the empty-state footer and notifies the list. The footer is added only when the
     * ListView has no footer yet, so repeated calls with empty data do not stack it; once items
     * exist it is removed.
     */
    public void setData(ArrayList<Form> formData, ListView listView) {
        this.formData.clear();
        if (formData != null) {
            this.formData.addAll(formData);
        }
        if (getCount() == 0 && this.emptyListView != null) {
            if (listView != null) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(this.emptyListView, null, false);
                }
                listView.refreshDrawableState();
            }
        } else {
            if (this.emptyListView != null && listView != null) {
                listView.removeFooterView(this.emptyListView);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return formData.size();
    }

    @Override
    public Form getItem(int position) {
        return formData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the form's own id as the row id; a null entry yields 0.
        if (getItem(position) != null) return getItem(position).getId();

        return 0;
    }

    private ViewHolder createViewHolder() {
        ViewHolder holder = new ViewHolder();
        holder.formTitle = binding.formTitle;
        holder.formDate = binding.formDate;
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when the ListView offers no recycled view; the holder is stored
        // as the view's tag so later reuses skip the view lookups.
        if (convertView == null) {
            binding = FormForListBinding.inflate((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        Form form = formData.get(position);

        if (form != null) {

            holder.formTitle.setText(form.getName());

            String convertDate = form.getCreated();

            // The timestamp may carry a fractional part after the last dot, which the parse
            // pattern does not accept, so everything from that dot on is cut: a value shaped
            // yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-ddTHH:mm:ss and is then shown as dd.MM.yyyy
            // HH:mm.
            if (convertDate.contains(".")) {
                convertDate = convertDate.substring(0, convertDate.lastIndexOf("."));
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Utils.PL);
            try {
                Date date = format.parse(convertDate);
                SimpleDateFormat fullFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Utils.PL);
                if (date != null) {
                    convertDate = fullFormat.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Holds either the reformatted date or, when parsing failed, the trimmed raw string.
            holder.formDate.setText(convertDate);

            // The listener is reassigned on every bind and captures this position's form, so a
            // recycled row opens the form it currently shows.
            convertView.setOnClickListener(v -> {
                int formId = form.getId();
                int patientId = form.getPatientId();
                String name = form.getName();

                getForm(formId, patientId, name);
            });
        }

        return convertView;
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    /**
     * Does nothing when activity is null. On tablets the form PDF is requested at once; on other
     * devices the same request runs only from the accept button of the phoneSignatureText dialog.
     */
    private void getForm(int formId, int patientId, String name) {
        if (activity != null && Utils.probablyIsTablet(activity)) {
            globals.setPatientSignature(null);
            globals.setDoctorSignature(null);

            // The URL joins the core address chosen by globals.isProd() with the GET_FORM_PDF
            // template, whose form id and token placeholders are filled in.
            new GetForm(activity, globals, name, patientId, visit)
                    .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                            Urls.GET_FORM_PDF
                                    .replace("##FORM_ID_VALUE##", String.valueOf(formId))
                                    .replace("##TOKEN##", globals.getToken())));
        } else {
            View.OnClickListener acceptListener = v -> {
                globals.setPatientSignature(null);
                globals.setDoctorSignature(null);

                new GetForm(activity, globals, name, patientId, visit)
                        .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                Urls.GET_FORM_PDF
                                        .replace("##FORM_ID_VALUE##", String.valueOf(formId))
                                        .replace("##TOKEN##", globals.getToken())));

            };

            if (activity != null) {
                FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(activity,
                        "",
                        R.id.dialog_title,
                        activity.getString(R.string.phoneSignatureText),
                        R.id.dialogText,
                        activity.getString(R.string.yes),
                        R.id.acceptButton,
                        acceptListener,
                        activity.getString(R.string.no),
                        R.id.noButton,
                        null,
                        true,
                        R.layout.yes_no_info, true);
            }
        }
    }

    /**
     * Caches the two text views of a row so that binding does not look them up again.
     */
    static class ViewHolder {
        private TextView formTitle;
        private TextView formDate;
    }

}
