/*
 * Displays notes in a ListView, each row showing a title, the text and an author line with the
 * date in brackets. setData copies the items and adds or removes an optional empty-state footer
 * set through setEmptyListView. getView fills rows through a ViewHolder cached in each view's tag.
 * Row ids are taken from the notes themselves.
 */
package com.draralia.drwidget_gabinet.adapters.patients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draralia.drwidget_gabinet.databinding.NoteForListBinding;
import com.draralia.drwidget_gabinet.entity.Note;

import java.io.Serializable;
import java.util.ArrayList;

public class NotesAdapter extends BaseAdapter implements Serializable {
    private final ArrayList<Note> noteData = new ArrayList<>();
    private NoteForListBinding binding;
    private View emptyListView = null;
    private final Context context;

    public NotesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null input counts as empty; the footer is added only if the list has no footer yet, and it
     * is removed once items exist.
     */
    public void setData(ArrayList<Note> noteData, ListView listView) {
        this.noteData.clear();
        if (noteData != null) {
            this.noteData.addAll(noteData);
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
        return noteData.size();
    }

    @Override
    public Note getItem(int position) {
        return noteData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry gets id 0.
        if (getItem(position) != null) return getItem(position).getId();

        return 0;
    }

    private ViewHolder createViewHolder() {
        ViewHolder holder = new ViewHolder();
        holder.noteTitle = binding.noteTitle;
        holder.noteText = binding.noteText;
        holder.noteAuthor = binding.noteAuthor;
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates through the Context's layout inflater service only when there is no recycled
        // view to reuse.
        if (convertView == null) {
            binding = NoteForListBinding.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        Note note = noteData.get(position);

        if (note != null) {
            holder.noteTitle.setText(note.getTitle());
            holder.noteText.setText(note.getText());
            // Shows the author and date as "Author [date]", with both values inserted as given.
            holder.noteAuthor.setText(String.format("%s [%s]", note.getAuthor(), note.getDate()));
        } else {
            holder.noteTitle.setText("");
            holder.noteText.setText("");
            holder.noteAuthor.setText("");
        }

        return convertView;
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    static class ViewHolder {
        private TextView noteTitle;
        private TextView noteText;
        private TextView noteAuthor;
    }
}
