/*
 * Shows one patient's documents in a list, searches them by text, and opens one when tapped.
 * `documentsData` keeps every document from the last `setData`, and `filteredDocuments` is what
 * the list shows. The filter rebuilds `filteredDocuments` from `documentsData`. The patient passed
 * to the constructor is reused for every tap. When that patient or its PESEL is missing, a tap
 * fetches the patient first and keeps it for later taps. A PDF opens in the preview screen, and
 * any other file starts an asynchronous download.
 */
package com.draralia.drwidget_gabinet.adapters.documents;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.TextUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.databinding.DocumentForListBinding;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.fragments.documents.FilePreviewFragment;
import com.draralia.drwidget_gabinet.fragments.patients.PatientListFragment;
import com.draralia.drwidget_gabinet.model.documents.GetDocument;
import com.draralia.drwidget_gabinet.model.patients.GetPatient;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DocumentPatientAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {
    /**
     * Full set from the last `setData`; the filter searches this.
     */
    private final ArrayList<Document> documentsData = new ArrayList<>();
    /**
     * Visible subset backing `getCount`, `getItem`, `getItemId` and `getView`.
     */
    private final ArrayList<Document> filteredDocuments = new ArrayList<>();
    private final NavigateActivity activity;
    private Filter filter = null;
    /**
     * Footer shown while the list is empty. It must be set before `setData` to take effect.
     */
    private View emptyListView = null;
    private final Globals globals;
    /**
     * Binding of the row inflated most recently, read by `createViewHolder`.
     */
    private DocumentForListBinding binding;
    /**
     * May be null. It is replaced by a patient fetched in `onOpenDocumentClick`, so later taps
     * reuse that patient.
     */
    private Patient patient;

    public DocumentPatientAdapter(NavigateActivity documentActivity, Globals globals, Patient patient) {
        activity = documentActivity;
        this.globals = globals;
        this.patient = patient;
    }

    /**
     * Both lists get the same documents, so after a load all of them are visible until a filter
     * runs. `lvDocuments` may be null, and then the footer is left alone.
     */
    public void setData(ArrayList<Document> docs, ListView lvDocuments) {
        documentsData.clear();
        filteredDocuments.clear();
        if(docs != null) {
            documentsData.addAll(docs);
            filteredDocuments.addAll(docs);
        }

        if (getCount() == 0 && emptyListView != null) {
            if(lvDocuments != null) {
                // The footer is added once and is not selectable. It is removed as soon as the
                // list has rows.
                if (lvDocuments.getFooterViewsCount() == 0)
                    lvDocuments.addFooterView(emptyListView, null, false);
                lvDocuments.refreshDrawableState();
            }
        }
        else {
            if(emptyListView != null) {
                if(lvDocuments != null) {
                    lvDocuments.removeFooterView(emptyListView);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredDocuments.size();
    }

    @Override
    public Document getItem(int position) {
        return filteredDocuments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry reports id 0.
        if(filteredDocuments.get(position) == null)
            return 0;
        return filteredDocuments.get(position).getId();
    }

    /**
     * Copies the views out of the shared `binding` field, so it matches the row just inflated.
     */
    private ViewHolder createViewHolder() {
        ViewHolder holder = new ViewHolder();
        holder.documentTitle = binding.documentTitle;
        holder.documentNote = binding.documentNote;
        holder.documentBackground = binding.documentBackground;
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = DocumentForListBinding.inflate(inflater);
            convertView = binding.getRoot();
            holder = createViewHolder();
            // Keeps the holder on the row for recycling.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        final Document document = filteredDocuments.get(position);
        if (document != null) {
            if (document.getFilename() != null)
                holder.documentTitle.setText(document.getFilename());
            else
                holder.documentTitle.setText("");
            // A null or empty filename hides the title.
            if (holder.documentTitle.getText().toString().isEmpty()) {
                holder.documentTitle.setVisibility(View.GONE);
            } else {
                holder.documentTitle.setVisibility(View.VISIBLE);
            }

            // The note text is set only when it is non-null. The view is hidden for a null or
            // empty note, so stale text from a recycled row stays hidden.
            if (document.getNote() != null)
                holder.documentNote.setText(document.getNote());
            if (document.getNote() != null && !document.getNote().isEmpty()) {
                holder.documentNote.setVisibility(View.VISIBLE);
            } else {
                holder.documentNote.setVisibility(View.GONE);
            }
        }

        // Final copy of the holder for the click lambda.
        final ViewHolder rowHolder = holder;
        // Fades the row background from `tile_color` to white over 300 ms, then opens this
        // position's document.
        View.OnClickListener listener = v -> {
            ObjectAnimator anim = ObjectAnimator.ofObject(rowHolder.documentBackground,"backgroundColor",
                    new ArgbEvaluator(),
                    ContextCompat.getColor(activity, R.color.tile_color),
                    ContextCompat.getColor(activity, R.color.white));
            anim.setDuration(300);
            anim.start();
            onOpenDocumentClick(document);
        };
        // The row and both text views share one listener, so a tap anywhere on the row opens the
        // document.
        convertView.setOnClickListener(listener);
        holder.documentTitle.setOnClickListener(listener);
        holder.documentNote.setOnClickListener(listener);

        return convertView;
    }

    /**
     * Row views cached in the row's tag.
     */
    static class ViewHolder {
        private TextView documentTitle;
        private TextView documentNote;
        private RelativeLayout documentBackground;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Needs both a network connection and a token. Otherwise it logs off when the token is
     * missing, or shows a "no connection" toast.
     */
    public void onOpenDocumentClick(Document document) {
        if (Utils.isNetworkAvailable(activity) && globals.getToken() != null) {
            // Unlike the doctor list, this checks the adapter's patient rather than the
            // document's. After one successful fetch, later taps skip this block.
            if(patient == null || patient.getPesel() == null) {
                String url = "";
                try {
                    url = Urls.chooseProperlyCore(globals.isProd());
                    // The URL is the core base, then the document's patient URI, then `Urls.AUTH`,
                    // with `##TOKEN##` and `##LIMIT##` replaced. `startSync` returns the patient
                    // directly, so the tap waits for it, up to `TIMEOUT_VALUE_IN_MILLIS`.
                    url = String.format("%s%s%s", url, document.getPatientUri(), Urls.AUTH);
                    url = url.replace("##TOKEN##",globals.getToken());
                    url = url.replace("##LIMIT##", PatientListFragment.getDefaultPatientsCount(activity));
                    GetPatient getPatient = new GetPatient(activity, globals);
                    Patient p = getPatient.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                    // A null reply keeps the old patient and leaves the document unchanged.
                    if(p != null) {
                        document.setPatient(p);
                        patient = p;
                    }
                }
                catch (Exception e) {
                    // The failure is reported with the token masked. The document still opens with
                    // the current patient.
                    e.printStackTrace();
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("url", url.replace(globals.getToken(), "##TOKEN##"));
                    SentryUtilsGabinet.logSentryDefaultError(globals, activity, e,
                            "Pacjenci", "Błąd pobierania pacjenta", extra);
                }
            }
            // Only names ending in lower-case ".pdf" open in the preview. The token is masked in
            // the log line below.
            if(document.getFilename() != null && document.getFilename().endsWith(".pdf")) {
                Bundle data = new Bundle();

                String url = String.format("%s%s",Urls.chooseProperlyCore(globals.isProd()), Urls.GET_DOCUMENT
                        .replace("##TOKEN##", globals.getToken())
                        .replace("##DOCUMENT_ID_VALUE##", String.valueOf(document.getId())));
                Log.d("DOC_URL", url.replace(globals.getToken(), "##TOKEN##"));
                // Clears the pending visit patient and the chosen document type in `Globals`
                // before the preview opens.
                globals.setPatientToAddVisit(null);
                globals.setDocTypeForDocument(null);
                data.putParcelable(FilePreviewFragment.DOCUMENT, document);
                data.putString(FilePreviewFragment.URL_TO_WEB_VIEW, url);
                // Passes the adapter's patient, which may have just been fetched, rather than the
                // document's own patient.
                data.putParcelable("patient", patient);
                data.putParcelable("document", document);
                NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
                controller.navigate(R.id.navFilePreview, data);
                // Returning here keeps the download below from also running for PDFs.
                return;
            }
            // Files that are not PDFs are fetched asynchronously through `GetDocument`, with the
            // adapter's patient.
            String url = String.format("%s%s",Urls.chooseProperlyCore(globals.isProd()), Urls.GET_DOCUMENT
                    .replace("##TOKEN##", globals.getToken())
                    .replace("##DOCUMENT_ID_VALUE##", String.valueOf(document.getId())));
            GetDocument getDocument = new GetDocument(activity, globals, document, patient);
            getDocument.startAsync(url);
        }
        else {
            if (globals.getToken() == null) {
                MainActivity.logOff(activity, globals, true);
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Built once and reused on later calls.
        if(filter == null)
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Builds a new filtered list. A blank constraint restores the full
                    // list.
                    ArrayList<Document> result = new ArrayList<>();
                    // A blank constraint returns every document; otherwise documents are kept by
                    // text match.
                    if (StringUtils.isNotBlank(constraint)) {
                        Pattern pat = TextUtils.getWordPrefixPatternWithSpaces(constraint);

                        for (Document document : documentsData) {
                            // The whole "note filename" text must match the pattern. A null note
                            // or filename is formatted as the text "null".
                            String filter = String.format("%s %s", document.getNote(), document.getFilename());
                            Matcher mat = pat.matcher(filter);
                            if (mat.matches())
                                result.add(document);
                        }
                    }
                    else {
                        result.addAll(documentsData);
                    }

                    Filter.FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    filterResults.count = result.size();
                    return filterResults;
                }

                // Copies the results into filteredDocuments on the UI thread.
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence contraint, Filter.FilterResults results) {
                    filteredDocuments.clear();
                    // Null results leave the visible list empty. Unlike the doctor list, no
                    // refresh flag is posted here.
                    if (results != null && results.values != null)
                        filteredDocuments.addAll((ArrayList<Document>) results.values);
                    notifyDataSetChanged();
                }
            };
        return filter;
    }

    /**
     * Only stores the view. The footer is added or removed on the next `setData`.
     */
    public void setEmptyListView(View noPatientsView) {
        emptyListView = noPatientsView;
    }
}
