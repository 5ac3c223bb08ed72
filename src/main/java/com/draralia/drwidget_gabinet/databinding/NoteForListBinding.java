/*
 * Binds one note row: a RelativeLayout root with author, title and text TextViews. inflate builds
 * R.layout.note_for_list and calls bind. bind looks up the three text views by id and reuses the
 * root itself as noteBackground, so that field and getRoot return the same object. If any text
 * view is missing, bind throws NullPointerException naming the first missing id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class NoteForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView noteAuthor;

  /**
   * Same object as rootView, not a separate child view.
   */
  @NonNull
  public final RelativeLayout noteBackground;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView noteTitle;

  private NoteForListBinding(@NonNull RelativeLayout rootView, @NonNull TextView noteAuthor,
      @NonNull RelativeLayout noteBackground, @NonNull TextView noteText,
      @NonNull TextView noteTitle) {
    this.rootView = rootView;
    this.noteAuthor = noteAuthor;
    this.noteBackground = noteBackground;
    this.noteText = noteText;
    this.noteTitle = noteTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoteForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching so the root gets layout params from it, and
    // attaching is done separately by addView.
    View root = inflater.inflate(R.layout.note_for_list, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteForListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.noteAuthor;
      TextView noteAuthor = ViewBindings.findChildViewById(rootView, id);
      if (noteAuthor == null) {
        break missingId;
      }

      // No lookup or null check here, only a cast of the root. id still holds R.id.noteAuthor from
      // the step before, which does no harm since this step cannot break.
      RelativeLayout noteBackground = (RelativeLayout) rootView;

      id = R.id.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.noteTitle;
      TextView noteTitle = ViewBindings.findChildViewById(rootView, id);
      if (noteTitle == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a RelativeLayout and throws
      // ClassCastException otherwise.
      return new NoteForListBinding((RelativeLayout) rootView, noteAuthor, noteBackground, noteText,
          noteTitle);
    }
    // Runs only after a break and names the first of noteAuthor, noteText and noteTitle that was
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
