/*
 * Adapts a list of countries for a spinner. Each row shows the country name and a flag drawable,
 * looked up by resource name from the country code. Callers preselect a row through the position
 * lookups, by a given code or by Poland's code. The closed row and the drop-down rows are both
 * built by initView. A flag that cannot be found is cleared and reported to Sentry with the
 * country's name and code.
 */
package com.draralia.drwidget_gabinet.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Country;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

    /**
     * getCount and getItem read this list directly instead of the superclass storage. getCount
     * treats a null list as empty.
     */
    private final List<Country> countryList;

    private final Context context;
    private final Globals globals;

    public CountrySpinnerAdapter(Globals globals, Context context, ArrayList<Country> countryList){
        super(context, R.layout.country_row, R.id.countryName, countryList);
        this.globals = globals;
        this.context = context;
        this.countryList = countryList;
    }


    @Override
    public int getCount() {
        if(countryList == null){
            return 0;
        } else {
            return countryList.size();
        }
    }

    /**
     * Case-insensitive linear scan for the code "pl". Returns -1 when the list is null or has no
     * such entry.
     */
    public int getPolandPosition(){
        if(countryList != null){
            for(int i = 0; i < countryList.size(); i++){
                if(countryList.get(i).getCode().equalsIgnoreCase("pl")){
                    return i;
                }
            }
        }
        return -1;
    }

    public int getCountryPosition(String countryCode){
        // A null list or a null or empty code gives 0, the first row. A code with no match gives
        // -1, so callers must check for -1 before selecting. For example, "PL" matches a stored
        // "pl".
        if(countryList == null || countryCode == null || countryCode.isEmpty()) return 0;
        for(int i = 0; i < countryList.size(); i++){
            if(countryList.get(i).getCode().equalsIgnoreCase(countryCode)){
                return i;
            }
        }
        return -1;
    }

    @Override
    public Country getItem(int position) {
        return countryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @NonNull @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
    {
        // Drop-down rows are inflated without a parent, so the layout parameters of the row's root
        // are not taken from the spinner.
        return initView(position, cnvtView, null);
    }

    private View initView(int position, View convertView, ViewGroup parent)
    {
        Country currentlyDisplayed = getItem(position);

        // A recycled row is reused as it is. Only its text and flag are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.country_row, parent, false);
        }

        TextView countryName = convertView.findViewById(R.id.countryName);
        ImageView flag = convertView.findViewById(R.id.flag);
        if (countryName != null) {
            if (currentlyDisplayed != null) {
                countryName.setText(currentlyDisplayed.getName());
            }
        }

        if (flag != null) {
            if(currentlyDisplayed != null && currentlyDisplayed.getCode() != null) {
                try {
                    // For example, code "DE" becomes "@drawable/flag_de", which getIdentifier
                    // looks up in this app's package.
                    String code = "@drawable/flag_" + currentlyDisplayed.getCode().toLowerCase();
                    int drawableResourceId = context.getResources().getIdentifier(
                            code, null, context.getPackageName());

                    // Tries to load the flag as a vector drawable first. If that throws
                    // NotFoundException, it falls back to ContextCompat.getDrawable. If that
                    // fallback also throws, the outer catch takes over.
                    try {
                        VectorDrawableCompat d = VectorDrawableCompat.create(context.getResources(), drawableResourceId, context.getTheme());
                        flag.setImageDrawable(d);
                    } catch (Resources.NotFoundException exception){
                        Drawable d = ContextCompat.getDrawable(context, drawableResourceId);
                        flag.setImageDrawable(d);
                    }
                } catch (Resources.NotFoundException exception){
                    // Clearing the image keeps a recycled row from showing the previous country's
                    // flag.
                    flag.setImageDrawable(null);
                    String header = String.format("Brakuje kraju %s (%s)", currentlyDisplayed.getName(), currentlyDisplayed.getCode());
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("Kraj", currentlyDisplayed.getName());
                    extra.put("Kod kraju", currentlyDisplayed.getCode());
                    // The report carries the country's name and code as extra fields.
                    SentryUtilsGabinet.logSentryDefaultError(globals, context, exception, "Spinner Krajów",  "Brakuje kraju", extra);
                }
            }
        }

        return convertView;
    }

}
