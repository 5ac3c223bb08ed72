/*
 * Holds typed references to the views of the patient_info_layout layout, whose root is a
 * LinearLayout. Instances come from inflate, which inflates R.layout.patient_info_layout and
 * delegates to bind, or from bind called directly on an existing tree. bind resolves ten child ids
 * in field order and aborts with a NullPointerException naming the first id it cannot find. The
 * root is cast to LinearLayout only after all ten lookups pass, and the private constructor stores
 * the results once as final fields.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class PatientInfoLayoutBinding implements ViewBinding {
  /**
   * The root itself. It is distinct from scrollLayout, which is a LinearLayout found by id
   * somewhere under this root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView age;

  @NonNull
  public final TextView infoTresc;

  @NonNull
  public final TextView patientName;

  @NonNull
  public final RelativeLayout patientTitleLayout;

  @NonNull
  public final TextView pesel;

  @NonNull
  public final TextView peselTitle;

  /**
   * An AppCompat SwitchCompat, not the framework Switch. The view with this id must be a
   * SwitchCompat or subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat powiadomieniaByEmailSwitch;

  @NonNull
  public final SwitchCompat powiadomieniaBySmsSwitch;

  @NonNull
  public final LinearLayout scrollLayout;

  /**
   * Plain View type, so any view class is accepted for this id.
   */
  @NonNull
  public final View topPasek;

  /**
   * Private; reached only from bind, after every view has passed its null check.
   */
  private PatientInfoLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView age,
      @NonNull TextView infoTresc, @NonNull TextView patientName,
      @NonNull RelativeLayout patientTitleLayout, @NonNull TextView pesel,
      @NonNull TextView peselTitle, @NonNull SwitchCompat powiadomieniaByEmailSwitch,
      @NonNull SwitchCompat powiadomieniaBySmsSwitch, @NonNull LinearLayout scrollLayout,
      @NonNull View topPasek) {
    this.rootView = rootView;
    this.age = age;
    this.infoTresc = infoTresc;
    this.patientName = patientName;
    this.patientTitleLayout = patientTitleLayout;
    this.pesel = pesel;
    this.peselTitle = peselTitle;
    this.powiadomieniaByEmailSwitch = powiadomieniaByEmailSwitch;
    this.powiadomieniaBySmsSwitch = powiadomieniaBySmsSwitch;
    this.scrollLayout = scrollLayout;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatientInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation. The root is attached with addView
   * afterwards, and only when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static PatientInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patient_info_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Same lookup-and-break pattern as the other bindings. Example: if only powiadomieniaBySmsSwitch
   * is missing, the first seven lookups succeed and the eighth breaks with id =
   * R.id.powiadomieniaBySmsSwitch. scrollLayout and topPasek are then never looked up.
   */
  @NonNull
  public static PatientInfoLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.age;
      TextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.infoTresc;
      TextView infoTresc = ViewBindings.findChildViewById(rootView, id);
      if (infoTresc == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.patientTitleLayout;
      RelativeLayout patientTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientTitleLayout == null) {
        break missingId;
      }

      id = R.id.pesel;
      TextView pesel = ViewBindings.findChildViewById(rootView, id);
      if (pesel == null) {
        break missingId;
      }

      id = R.id.peselTitle;
      TextView peselTitle = ViewBindings.findChildViewById(rootView, id);
      if (peselTitle == null) {
        break missingId;
      }

      id = R.id.powiadomieniaByEmailSwitch;
      // The result is cast to SwitchCompat on assignment, so a wrong view class fails with
      // ClassCastException rather than the missing-id message.
      SwitchCompat powiadomieniaByEmailSwitch = ViewBindings.findChildViewById(rootView, id);
      if (powiadomieniaByEmailSwitch == null) {
        break missingId;
      }

      id = R.id.powiadomieniaBySmsSwitch;
      SwitchCompat powiadomieniaBySmsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (powiadomieniaBySmsSwitch == null) {
        break missingId;
      }

      id = R.id.scrollLayout;
      LinearLayout scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // The root cast runs last, so a non-LinearLayout root passes every id check and only then
      // throws ClassCastException.
      return new PatientInfoLayoutBinding((LinearLayout) rootView, age, infoTresc, patientName,
          patientTitleLayout, pesel, peselTitle, powiadomieniaByEmailSwitch,
          powiadomieniaBySmsSwitch, scrollLayout, topPasek);
    }
    // Runs only after a break. The resource name of the missing id becomes part of the
    // NullPointerException message thrown below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
