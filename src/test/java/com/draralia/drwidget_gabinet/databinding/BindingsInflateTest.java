package com.draralia.drwidget_gabinet.databinding;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Every layout of R.layout is inflated through its own binding's inflate(), which throws
 * "Missing required view with ID" when a bound view is absent and ClassCastException when a view
 * has the wrong type. They are inflated as the app inflates them: by an activity under AppTheme
 * (the manifest's application theme), whose inflater also hosts the nav host fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsInflateTest {

    /**
     * Skipped for now: their bindings use views that are still being written elsewhere
     * (views.FlowLayout, TouchablePdfView, TouchableImageView, NoScrollableListView, RoundedImageView,
     * WebViewLollipopFixed, PaintView, PhotoView, MaterialCalendarView, PreviewView),
     * the PDFView of e_recipe_image and file_preview_add needs the stand-in of pdfium's core (com.shockwave.pdfium),
     * activity_main_activity's nav host starts fragments.EmptyFragment (it uses the library's
     * EmptyBinding), and info_dialog / yes_no_info are the library's layouts.
     */
    private static final Set<String> PENDING = new HashSet<>(Arrays.asList(
            "agreement_preview", "camera_fragment", "edit_profile_image", "file_preview", "form_preview",
            "go_through_visit", "scan_edit_appearance_fragment", "scan_edit_shape_fragment", "settings_fragment",
            "signature_doctor_dialog", "signature_patient_dialog", "visits_list", "visits_tiles",
            "activity_main_activity", "e_recipe_image", "file_preview_add", "info_dialog", "yes_no_info"));

    private final Context context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void everyBindingInflatesWithAllItsViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        int inflated = 0;
        for (Field layout : R.layout.class.getFields()) {
            String name = layout.getName();
            if (PENDING.contains(name) || name.equals("country_row")) {
                continue;
            }
            StringBuilder binding = new StringBuilder(getClass().getPackage().getName()).append('.');
            for (String part : name.split("_")) {
                binding.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            Class<?> type = Class.forName(binding.append("Binding").toString());
            Object bound;
            try {
                bound = type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            } catch (InvocationTargetException e) {
                throw new AssertionError(name + ": " + e.getCause(), e.getCause());
            }
            assertNotNull(name, ((ViewBinding) bound).getRoot());
            for (Field view : type.getFields()) {
                assertNotNull(name + "." + view.getName(), view.get(bound));
            }
            inflated++;
        }
        assertTrue("inflated " + inflated, inflated >= 100);
    }

    @Test
    public void countryRowFindsAFlagForEveryCountry() {
        View row = LayoutInflater.from(context).inflate(R.layout.country_row, null, false);
        assertNotNull(row.findViewById(R.id.countryName));
        assertNotNull(row.findViewById(R.id.flag));
        Resources resources = context.getResources();
        for (Country country : Country.values()) {
            // The adapter asks for "@drawable/flag_xx"; Robolectric resolves only the form without "@".
            String flag = "drawable/flag_" + country.getCode().toLowerCase();
            assertNotEquals(flag, 0, resources.getIdentifier(flag, null, context.getPackageName()));
        }
    }
}
