/*
 * Binds the add_note layout to typed fields. Inflate builds the view tree and passes its root to
 * bind. Bind looks up each required child by id in a fixed order and either constructs the binding
 * or throws, naming the first id that was absent. The private constructor is reached only after
 * every lookup succeeds, so each public field is non-null for the life of the object. Callers show
 * getRoot and reach the two EditText fields and two buttons through the public fields.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class AddNoteBinding implements ViewBinding {
  /**
   * Returned by getRoot; its RelativeLayout type rests on the cast in bind succeeding.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addNoteButton;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelAddNoteButton;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final RelativeLayout noteLayout;

  @NonNull
  public final EditText noteTitle;

  @NonNull
  public final TextView noteTitleTitle;

  @NonNull
  public final EditText noteTresc;

  @NonNull
  public final TextView noteTrescTitle;

  @NonNull
  public final View topPasek;

  /**
   * Private, so bind is the only way to get an instance, and its null checks always come before
   * construction.
   */
  private AddNoteBinding(@NonNull RelativeLayout rootView, @NonNull Button addNoteButton,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelAddNoteButton,
      @NonNull View docsep, @NonNull View docsep2, @NonNull RelativeLayout noteLayout,
      @NonNull EditText noteTitle, @NonNull TextView noteTitleTitle, @NonNull EditText noteTresc,
      @NonNull TextView noteTrescTitle, @NonNull View topPasek) {
    this.rootView = rootView;
    this.addNoteButton = addNoteButton;
    this.buttonPanel = buttonPanel;
    this.cancelAddNoteButton = cancelAddNoteButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.noteLayout = noteLayout;
    this.noteTitle = noteTitle;
    this.noteTitleTitle = noteTitleTitle;
    this.noteTresc = noteTresc;
    this.noteTrescTitle = noteTrescTitle;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // own layout attributes go unused until it is placed somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when attaching, because inflate would otherwise return parent
    // instead of the new root, and bind needs the layout root. Parent is still passed so matching
    // layout params are created.
    View root = inflater.inflate(R.layout.add_note, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddNoteBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Code after this block runs only after a break, and id then still holds the lookup that
    // returned null.
    missingId: {
      id = R.id.addNoteButton;
      Button addNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (addNoteButton == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelAddNoteButton;
      Button cancelAddNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelAddNoteButton == null) {
        break missingId;
      }

      id = R.id.docsep;
      View docsep = ViewBindings.findChildViewById(rootView, id);
      if (docsep == null) {
        break missingId;
      }

      id = R.id.docsep2;
      View docsep2 = ViewBindings.findChildViewById(rootView, id);
      if (docsep2 == null) {
        break missingId;
      }

      id = R.id.noteLayout;
      RelativeLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.noteTitle;
      EditText noteTitle = ViewBindings.findChildViewById(rootView, id);
      if (noteTitle == null) {
        break missingId;
      }

      id = R.id.noteTitleTitle;
      TextView noteTitleTitle = ViewBindings.findChildViewById(rootView, id);
      if (noteTitleTitle == null) {
        break missingId;
      }

      id = R.id.noteTresc;
      EditText noteTresc = ViewBindings.findChildViewById(rootView, id);
      if (noteTresc == null) {
        break missingId;
      }

      id = R.id.noteTrescTitle;
      TextView noteTrescTitle = ViewBindings.findChildViewById(rootView, id);
      if (noteTrescTitle == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException even though every
      // child was found.
      return new AddNoteBinding((RelativeLayout) rootView, addNoteButton, buttonPanel,
          cancelAddNoteButton, docsep, docsep2, noteLayout, noteTitle, noteTitleTitle, noteTresc,
          noteTrescTitle, topPasek);
    }
    // For example, if docsep2 and topPasek were both absent, the checks stop at docsep2, so the
    // message names that id and topPasek is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
