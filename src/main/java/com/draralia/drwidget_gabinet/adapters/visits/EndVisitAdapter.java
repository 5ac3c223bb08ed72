/*
 * Turns a visit verification result into a list of rows, each an icon and a message. setData
 * flattens the failed, warning and passed check messages into one list in that order, so failures
 * are listed first and passed checks last. getView chooses the icon from each entry's category and
 * shows its text. Rows have no click handling.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.EndVisitRowBinding;
import com.draralia.drwidget_gabinet.entity.VisitVerification;

import java.io.Serializable;
import java.util.ArrayList;

public class EndVisitAdapter extends BaseAdapter implements Serializable {
    /**
     * Flattened checks in the order failed, warning, passed; the category of each entry drives the
     * icon shown in getView.
     */
    private final ArrayList<VisitKey> validateData = new ArrayList<>();
    private final Context context;
    private EndVisitRowBinding binding;

    public EndVisitAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null clears the list; otherwise the three collections are iterated directly, so each must be
     * non-null or the loop throws.
     */
    public void setData(VisitVerification data) {
        validateData.clear();

        if (data != null) {
            for (String failed : data.getChecksFailed()) {
                validateData.add(new VisitKey(CheckingType.FAILED, failed));
            }

            for (String warning : data.getChecksWarning()) {
                validateData.add(new VisitKey(CheckingType.WARN, warning));
            }

            for (String passed : data.getChecksPassed()) {
                validateData.add(new VisitKey(CheckingType.PASSED, passed));
            }
        }
        // wymusza odswiezenie widoku
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return validateData.size();
    }

    @Override
    public VisitKey getItem(int i) {
        return validateData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Entries have no id of their own, so the position serves as the id; 0 only for a null
        // entry, which setData never adds.
        if (validateData.get(i) == null) {
            return 0;
        } else {
            return i;
        }
    }

    /**
     * Reads the views from the last inflated binding, so it matches the row only when called right
     * after inflation.
     */
    private EndVisitAdapter.ViewHolder createViewHolder() {
        EndVisitAdapter.ViewHolder holder = new EndVisitAdapter.ViewHolder()
                .setWarningIco(binding.warningIco)
                .setWarningText(binding.warningText);

        return holder;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        EndVisitAdapter.ViewHolder holder;

        // A new row is inflated and its holder stored as the tag; recycled rows take the holder
        // from the tag instead.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = EndVisitRowBinding.inflate(inflater);

            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (EndVisitAdapter.ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        final VisitKey checking = validateData.get(i);
        if (checking != null) {
            // PASSED maps to ver_passed and FAILED to ver_failed; every other category, here WARN,
            // falls through to ver_warning. The icon is set on every bind because recycled rows
            // keep the previous drawable.
            if (checking.getType() == CheckingType.PASSED) {
                holder.warningIco.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ver_passed));
            } else if (checking.getType() == CheckingType.FAILED) {
                holder.warningIco.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ver_failed));
            } else {
                holder.warningIco.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ver_warning));
            }
            holder.warningText.setText(checking.getText());
        }

        return convertView;
    }

    /**
     * Holds the icon and text views of one row for reuse.
     */
    static class ViewHolder {
        private ImageView warningIco;
        private TextView warningText;

        public EndVisitAdapter.ViewHolder setWarningIco(ImageView warningIco) {
            this.warningIco = warningIco;
            return this;
        }

        public EndVisitAdapter.ViewHolder setWarningText(TextView warningText) {
            this.warningText = warningText;
            return this;
        }
    }

    /**
     * Pairs one check message with the category it came from in VisitVerification.
     */
    private static class VisitKey {
        private CheckingType type;
        private String text;

        private VisitKey(CheckingType type, String text) {
            this.type = type;
            this.text = text;
        }

        public CheckingType getType() {
            return type;
        }

        public void setType(CheckingType type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * The three outcome categories, each with its own icon.
     */
    private enum CheckingType {
        PASSED, WARN, FAILED
    }
}
