/*
 * Fills a ListView with rows for past visits. setData appends visits to the adapter's list and
 * shows or hides a footer for the empty case. getView inflates or reuses a row, colors it by the
 * visit's state, and wires a tap that opens the visit details screen. Row widgets are cached in a
 * ViewHolder kept as the row's tag and copied from the binding most recently inflated. The context
 * passed to the constructor serves for resources and inflation, and on tap it is cast to Activity
 * to find the navigation controller.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.HistoryVisitForListBinding;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The OnItemSelectedListener handlers are empty, so registering this adapter as a selection
 * listener changes nothing.
 */
public class VisitHistoryAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable {
	private final Context context;
	private final ArrayList<Visit> visitData;
	/**
	 * Footer shown under the list while it holds no visits; it stays null until setEmptyListView,
	 * and while null, setData neither adds nor removes a footer.
	 */
	private View emptyListView;
	/**
	 * Binding of the last row inflated in getView; createViewHolder reads its widgets, so it is
	 * assigned just before createViewHolder runs for a new row.
	 */
	private HistoryVisitForListBinding binding;

	static class ViewHolder {
		private TextView visitDate;
		private TextView visitTimeFrom;
		private TextView doctorName, officeField;
		private RelativeLayout background;
		private View visitStatePasek;
		private ImageView recipeVisitIcon;
	}

	/**
	 * Starts with an empty list and no empty-list footer; the NavigateActivity is kept as a plain
	 * Context and later cast back to Activity for navigation.
	 */
	public VisitHistoryAdapter(NavigateActivity context) {
		emptyListView = null;
		this.visitData = new ArrayList<>();
		this.context = context;
	}

	/**
	 * Appends rather than replaces, so call clearData first to show a fresh set; a null list adds
	 * nothing but still updates the footer and notifies the list.
	 */
	public void setData(ArrayList <Visit> data, ListView  listView) {
		if (data != null)
			visitData.addAll(data);
		if ((getCount() == 0) && (emptyListView != null)) {
			if (listView != null) {
				// The footer count check keeps the empty view from being added again on repeated
				// calls while the list stays empty.
				if (listView.getFooterViewsCount() == 0)
					listView.addFooterView(emptyListView, null, false);
				listView.refreshDrawableState();
			}
		}
		else {
			if ((emptyListView != null) && (listView != null))
				listView.removeFooterView(emptyListView);
		}
		notifyDataSetChanged();
	}

	public void clearData() {
		visitData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visitData.size();
	}

	@Override
	public Visit getItem(int position) {
		return visitData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A null entry gets id 0 instead of failing on getVisitId.
		if (visitData.get(position)==null)
			return 0;
		else
			return visitData.get(position).getVisitId();
	}

	private ViewHolder createViewHolder() {
		ViewHolder holder = new ViewHolder();
		holder.visitDate = binding.visitDate;
		holder.doctorName = binding.doctorName;
		holder.visitTimeFrom = binding.visitTimeFrom;
		holder.officeField = binding.officeField;
		holder.background = binding.background;
		holder.visitStatePasek = binding.visitStatePasek;
		holder.recipeVisitIcon = binding.recipeVisitIcon;
		return holder;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// No view to reuse: inflate a new row and store its holder as the tag so later reuses skip
		// the lookups.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			binding = HistoryVisitForListBinding.inflate(inflater);
			view = binding.getRoot();
			holder = createViewHolder();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = createViewHolder();
			}
		}

		// For a null entry the row keeps whatever texts, colors and listener it already had.
		final Visit visit = visitData.get(position);
		
		if (visit != null) {
			String tmp;
			// DateUtils converts the stored date from the standard format to a short day, month
			// and year form.
			holder.visitDate.setText(DateUtils.changeDateFormat(DateUtils.STANDARD_DATE_FORMAT,
					DateUtils.DAY_SHORTER_MONTH_WITH_YEAR, visit.getDate()));
			// Both branches set the same views, so a recycled row never keeps the other style.
				// The state is matched as a string against the value VisitStates resolves through
				// the context.
				if (VisitStates.VISIT_STATE_CLOSED.getState(context).equals(visit.getState())) {
					holder.background.setBackground(ContextCompat.getDrawable(context,
							R.drawable.square_dark_blue_stroke_gray_shadow_radius_10));
					holder.visitStatePasek.setBackgroundColor(ContextCompat.getColor(context, R.color.bpDarker_red));
					holder.visitTimeFrom.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.visitDate.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.doctorName.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.officeField.setTextColor(ContextCompat.getColor(context, R.color.gray_searcher));
					holder.recipeVisitIcon.setImageDrawable(ContextCompat.getDrawable(context,
							R.drawable.ic_rx_white));
				}
				else {
					holder.background.setBackground(ContextCompat.getDrawable(context,
							R.drawable.square_white_radius_10));
					holder.visitStatePasek.setBackgroundColor(ContextCompat.getColor(context,
							VisitStates.getTextColorForState(context, visit.getState())));
					holder.visitTimeFrom.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
					holder.visitDate.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
					holder.doctorName.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
					holder.officeField.setTextColor(ContextCompat.getColor(context, com.weldanor.utils.R.color.menu_sep));
					holder.recipeVisitIcon.setImageDrawable(ContextCompat.getDrawable(context,
							R.drawable.ic_rx_blue));
				}
			if (visit.isRecipeOrder()) {
				holder.recipeVisitIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.recipeVisitIcon.setVisibility(View.GONE);
			}
			if (visit.getDoctor() != null) {
				holder.doctorName.setText(String.format("%s %s", visit.getDoctor().getLastName(),
						visit.getDoctor().getFirstName()));
			}
			else {
				holder.doctorName.setText("");
			}
			// Keeps only hours and minutes, e.g. 09:30:00 becomes 09:30; a value of five
			// characters or fewer is shown unchanged.
			tmp = visit.getTimeFrom();
			if (tmp.length() > 5)
				tmp = tmp.substring(0, 5);
  
	        holder.visitTimeFrom.setText(String.format("%s %s", context.getString(R.string.hourShortText), tmp));
			holder.officeField.setText(visit.getOfficeName());
			
			// Each row's listener captures its own final Visit, so a tap always opens the visit
			// bound last to that row.
			View.OnClickListener listener = clickedView -> {
				// Flashes the tapped view from the state's click color to white over 300 ms.
				ObjectAnimator.ofObject(clickedView, "backgroundColor", new ArgbEvaluator(),
						ContextCompat.getColor(context, VisitStates.getOnClickColorForState(context, visit.getState())),
						ContextCompat.getColor(context, R.color.white))
						.setDuration(300).start();

				Bundle bundle = new Bundle();
				// No patient id known: take it from the last segment of the patient URI
				if ((visit.getPatientId() == 0) && (visit.getPatient().getId() == 0) && (!visit.getPatientUri().isEmpty())) {
					String buff = visit.getPatientUri();
					if (buff.endsWith("/"))
						buff = buff.substring(0, buff.length()-1);
					// Example: a URI ending in /patients/42/ loses its trailing slash, then the
					// text after the last slash, 42, becomes the id on both the visit and its
					// patient; a non-numeric tail throws NumberFormatException.
					int id = Integer.parseInt(buff.substring(buff.lastIndexOf("/")+1));
					visit.setPatientId(id);
					visit.getPatient().setId(id);
				}
				// The details screen receives the visit as a Parcelable plus a flag that it was
				// opened from the history list.
				bundle.putParcelable("visit", visit);
				bundle.putBoolean("from_history", true);
  
	            Navigation.findNavController((Activity) context, R.id.nav_host_fragment).navigate(R.id.navVisitDetails, bundle);

			};
			// Set again on every bind, replacing the listener left by the visit previously shown
			// in a reused row.
			holder.background.setOnClickListener(listener);
		}
		return view;
	}

	public void setEmptyListView(View emptyListView) {
		this.emptyListView = emptyListView;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}
}
