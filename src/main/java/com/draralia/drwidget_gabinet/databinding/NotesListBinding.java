/*
 * Binds the notes screen: a RelativeLayout root with an add Button, a ListView, a
 * SwipeRefreshLayout and a topSep view. inflate creates R.layout.notes_list and calls bind. bind
 * finds the four children by id in declaration order and throws with the first missing id's
 * resource name, so a returned binding has every field set.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class NotesListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addNoteButton;

  @NonNull
  public final ListView listViewNotes;

  @NonNull
  public final SwipeRefreshLayout swipeContainerNotes;

  @NonNull
  public final View topSep;

  /**
   * Private, so instances come only from bind once all four children are found.
   */
  private NotesListBinding(@NonNull RelativeLayout rootView, @NonNull Button addNoteButton,
      @NonNull ListView listViewNotes, @NonNull SwipeRefreshLayout swipeContainerNotes,
      @NonNull View topSep) {
    this.rootView = rootView;
    this.addNoteButton = addNoteButton;
    this.listViewNotes = listViewNotes;
    this.swipeContainerNotes = swipeContainerNotes;
    this.topSep = topSep;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notes_list, parent, false);
    // parent is passed to inflate only for layout params, and attachToParent true needs a non-null
    // parent here, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesListBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so that after a break it holds the id whose lookup failed.
    int id;
    missingId: {
      // Order matters for the error: if addNoteButton and topSep are both missing, only
      // addNoteButton is reported, because the block ends at the first null.
      id = R.id.addNoteButton;
      Button addNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (addNoteButton == null) {
        break missingId;
      }

      id = R.id.listViewNotes;
      ListView listViewNotes = ViewBindings.findChildViewById(rootView, id);
      if (listViewNotes == null) {
        break missingId;
      }

      id = R.id.swipeContainerNotes;
      // The view under this id must be an androidx SwipeRefreshLayout or a subclass, or the
      // assignment throws ClassCastException.
      SwipeRefreshLayout swipeContainerNotes = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerNotes == null) {
        break missingId;
      }

      id = R.id.topSep;
      View topSep = ViewBindings.findChildViewById(rootView, id);
      if (topSep == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a RelativeLayout and throws
      // ClassCastException otherwise.
      return new NotesListBinding((RelativeLayout) rootView, addNoteButton, listViewNotes,
          swipeContainerNotes, topSep);
    }
    // Runs only after a break. The id is turned into its full resource name so the message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
