package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldanor.libroundedimageview.RoundedImageView;
import com.draralia.drwidget_gabinet.R;

public final class EditProfileImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addPhotoButton;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelPhotoButton;

  /**
   * changeImageAparat and changeImageGallery are both ImageButtons, while addPhotoButton and
   * cancelPhotoButton are Buttons; bind checks each view's class through the typed assignment.
   */
  @NonNull
  public final ImageButton changeImageAparat;

  @NonNull
  public final ImageButton changeImageGallery;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  /**
   * Typed as RoundedImageView from the imported library, so the view with this id must be that
   * class or a subclass, else bind fails with ClassCastException.
   */
  @NonNull
  public final RoundedImageView doctorPortret;

  /**
   * Bound as a ConstraintLayout, a different container class from the RelativeLayout root.
   */
  @NonNull
  public final ConstraintLayout portretLayout;

  @NonNull
  public final TextView profileImageInfo;

  @NonNull
  public final View topPasek;

  /**
   * Private, so every instance comes from bind with all eleven references already checked for
   * null.
   */
  private EditProfileImageBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addPhotoButton, @NonNull LinearLayout buttonPanel,
      @NonNull Button cancelPhotoButton, @NonNull ImageButton changeImageAparat,
      @NonNull ImageButton changeImageGallery, @NonNull View docsep, @NonNull View docsep2,
      @NonNull RoundedImageView doctorPortret, @NonNull ConstraintLayout portretLayout,
      @NonNull TextView profileImageInfo, @NonNull View topPasek) {
    this.rootView = rootView;
    this.addPhotoButton = addPhotoButton;
    this.buttonPanel = buttonPanel;
    this.cancelPhotoButton = cancelPhotoButton;
    this.changeImageAparat = changeImageAparat;
    this.changeImageGallery = changeImageGallery;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.doctorPortret = doctorPortret;
    this.portretLayout = portretLayout;
    this.profileImageInfo = profileImageInfo;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditProfileImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is built without parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditProfileImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.edit_profile_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws with the root already in the parent.
    return bind(root);
  }

  @NonNull
  public static EditProfileImageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in this fixed order. If both addPhotoButton and topPasek are missing, the
      // message names addPhotoButton.
      Button addPhotoButton = ViewBindings.findChildViewById(rootView, R.id.addPhotoButton);
      if (addPhotoButton == null) {
        id = R.id.addPhotoButton;
        break missingId;
      }

      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, R.id.buttonPanel);
      if (buttonPanel == null) {
        id = R.id.buttonPanel;
        break missingId;
      }

      Button cancelPhotoButton = ViewBindings.findChildViewById(rootView, R.id.cancelPhotoButton);
      if (cancelPhotoButton == null) {
        id = R.id.cancelPhotoButton;
        break missingId;
      }

      ImageButton changeImageAparat = ViewBindings.findChildViewById(rootView, R.id.changeImageAparat);
      if (changeImageAparat == null) {
        id = R.id.changeImageAparat;
        break missingId;
      }

      ImageButton changeImageGallery = ViewBindings.findChildViewById(rootView, R.id.changeImageGallery);
      if (changeImageGallery == null) {
        id = R.id.changeImageGallery;
        break missingId;
      }

      View docsep = ViewBindings.findChildViewById(rootView, R.id.docsep);
      if (docsep == null) {
        id = R.id.docsep;
        break missingId;
      }

      View docsep2 = ViewBindings.findChildViewById(rootView, R.id.docsep2);
      if (docsep2 == null) {
        id = R.id.docsep2;
        break missingId;
      }

      RoundedImageView doctorPortret = ViewBindings.findChildViewById(rootView, R.id.doctorPortret);
      if (doctorPortret == null) {
        id = R.id.doctorPortret;
        break missingId;
      }

      ConstraintLayout portretLayout = ViewBindings.findChildViewById(rootView, R.id.portretLayout);
      if (portretLayout == null) {
        id = R.id.portretLayout;
        break missingId;
      }

      TextView profileImageInfo = ViewBindings.findChildViewById(rootView, R.id.profileImageInfo);
      if (profileImageInfo == null) {
        id = R.id.profileImageInfo;
        break missingId;
      }

      View topPasek = ViewBindings.findChildViewById(rootView, R.id.topPasek);
      if (topPasek == null) {
        id = R.id.topPasek;
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; rootView must be a RelativeLayout or the
      // cast throws ClassCastException.
      return new EditProfileImageBinding((RelativeLayout) rootView, addPhotoButton, buttonPanel,
          cancelPhotoButton, changeImageAparat, changeImageGallery, docsep, docsep2, doctorPortret,
          portretLayout, profileImageInfo, topPasek);
    }
    // id is set on every break path, so it always names the view that was missing; getResourceName
    // expands it to package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
