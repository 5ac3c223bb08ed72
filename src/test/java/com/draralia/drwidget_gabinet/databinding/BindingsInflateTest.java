package com.draralia.drwidget_gabinet.databinding;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
public class BindingsInflateTest {

    /** The maker's library layouts: bound by the library's own classes. */
    private static final Set<String> PENDING = new HashSet<>(Arrays.asList("info_dialog", "yes_no_info"));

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
