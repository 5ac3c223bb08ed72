/*
 * Lets the user move an existing visit to a new date and time and sends the change to the server.
 * onCreateView reads the visit from the arguments and builds start and end Calendars from its date
 * and times. It also wires the date and time pickers, which change those two Calendars and copy
 * them into the new-visit start and end calendars in Globals. The edit button reloads both times
 * from Globals, rejects an end on another day, and passes the pair to EditVisit with a URL that
 * carries the token and the visit id. The default visit length comes from shared preferences and
 * sets the end whenever a start time is picked.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.EditVisitBinding;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.visits.EditVisit;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EditVisitFragment extends BaseFragment
{
	private Visit visit;
	private Globals globals;
	/**
	 * Start and end of the edited visit; the pickers change these objects in place and also store
	 * them in Globals as the new-visit calendars.
	 */
	private Calendar startCalendar;
	private Calendar endCalendar;
	/**
	 * Format for the date button; HOUR_FORMAT below gives 24-hour times, matching the 24-hour
	 * TimePickerDialogs.
	 */
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
	public final static SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Utils.PL);
	/**
	 * Minutes added to the start to get a default end; set by getDefaultVisitLength and 15 when no
	 * preference is stored.
	 */
	private int visitLength;
	private EditVisitBinding binding;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		firebaseScreenName = "ZMIEN TERMIN";
		super.onCreate(savedInstanceState);
		// Needed so onPrepareOptionsMenu runs and can hide the search and empty menu items.
		setHasOptionsMenu(true);
		if(getActivity() != null)
			globals = (Globals)getActivity().getApplication();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(this.globals == null && getActivity() != null)
			globals = (Globals)getActivity().getApplication();
		// Re-read on every resume, so a changed default length in preferences is used when the
		// user comes back.
		getDefaultVisitLength();
		if(getActivity() != null)
		{
			((NavigateActivity) getActivity()).showNavigationAsArrow(true);
			((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.changeTerm).toUpperCase(), View.GONE, Gravity.END, R.drawable.patient_text);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if(getActivity() != null)
			((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
		menu.findItem(R.id.searchPatients).setVisible(false);
		menu.findItem(R.id.emptyMenu).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = EditVisitBinding.inflate(inflater, container, false);
		// The fragment expects a Parcelable "visit" argument, because the calendar setup below
		// reads its date and times without a check.
		if(this.getArguments() != null && this.getArguments().containsKey("visit"))
			visit = this.getArguments().getParcelable("visit");
		getDefaultVisitLength();
		this.startCalendar = Calendar.getInstance();
		// The start Calendar is replaced by one parsed from the visit's date and then given the
		// visit's from-time.
		this.startCalendar = DateUtils.changeStringDateToCalendar(visit.getDate());
		DateUtils.setStringTimeOnCalendar(visit.getTimeFrom(), this.startCalendar);
		this.endCalendar = Calendar.getInstance();
		// End is moved onto the start's date before its to-time is applied, so both fall on one
		// day.
		setEndCalendarToStartCalendarDay();
		DateUtils.setStringTimeOnCalendar(visit.getTimeTo(), this.endCalendar);
		// The edit button reads the times back from Globals, so they are stored here before any
		// click can happen.
		globals.setNewVisitStartCalendar(this.startCalendar);
		globals.setNewVisitEndCalendar(endCalendar);
		setStartTimeOnButton(binding.visitStartFieldHour);
		setEndTimeOnButton(binding.visitEndFieldHour);
		setDateOnButton(binding.visitStartField);
		binding.cancelEditVisitButton.setOnClickListener(view1 -> {
			if(getActivity() != null)
				getActivity().onBackPressed();
		});
		binding.editVisitButton.setOnClickListener(view1 -> {
			if(startCalendar == null)
			{
				Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();
				return;
			}
			// Times are reloaded from Globals. With no stored start it falls back to now, and with
			// no stored end it uses start plus visitLength.
			if(globals.getNewVisitStartCalendar() == null)
				this.startCalendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
			else
				this.startCalendar.setTimeInMillis(globals.getNewVisitStartCalendar().getTimeInMillis());
			if(endCalendar == null)
				this.endCalendar = Calendar.getInstance();
			if(globals.getNewVisitEndCalendar() == null)
			{
				this.endCalendar.setTimeInMillis(this.startCalendar.getTimeInMillis());
				this.endCalendar.add(Calendar.MINUTE, this.visitLength);
			}
			else
				this.endCalendar.setTimeInMillis(globals.getNewVisitEndCalendar().getTimeInMillis());
			// Only the day of year is compared. For example, a 23:50 start with a 15-minute length
			// gives a 00:05 end on the next day, so the badTime toast is shown and nothing is
			// sent.
			if (this.startCalendar.get(Calendar.DAY_OF_YEAR) != this.endCalendar.get(Calendar.DAY_OF_YEAR))
			{
				Toast.makeText(getActivity(), getString(R.string.badTime), Toast.LENGTH_SHORT).show();
				return;
			}
			Utils.hideKeyboard(view1, getActivity());
			boolean fromRecipes = this.getArguments().containsKey("from_recipes") && this.getArguments().getBoolean("from_recipes");
			// The EDIT_VISIT path has its ##TOKEN## and ##VISIT_ID_VALUE## markers filled with the
			// session token and the visit id, and is prefixed with the core base chosen by isProd.
			String calledUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.EDIT_VISIT.replace("##TOKEN##", globals.getToken()).replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId())));
			new EditVisit((NavigateActivity)getActivity(), startCalendar, endCalendar, visit, globals, fromRecipes).startAsync(calledUrl);
		});

		// Applies the picked date to both calendars while keeping their hours and minutes, redraws
		// the date button and stores both calendars in Globals.
		DatePickerDialog.OnDateSetListener datePickerListener = (datePicker, selectedYear, selectedMonth, selectedDay) -> {
			setDateOnTwoCalendars(selectedYear, selectedMonth, selectedDay);
			setDateOnButton(binding.visitStartField);
			this.startCalendar.set(Calendar.YEAR, selectedYear);
			this.startCalendar.set(Calendar.MONTH, selectedMonth);
			this.startCalendar.set(Calendar.DATE, selectedDay);

			this.endCalendar.set(Calendar.YEAR, selectedYear);
			this.endCalendar.set(Calendar.MONTH, selectedMonth);
			this.endCalendar.set(Calendar.DATE, selectedDay);
			globals.setNewVisitStartCalendar(this.startCalendar);
			globals.setNewVisitEndCalendar(this.endCalendar);
		};

		binding.visitStartField.setOnClickListener(view1 ->
		{
			Utils.hideKeyboard(view1, getActivity());
			// The dialog opens on the current start date, or on today if there is no start.
			if(this.startCalendar == null)
				this.startCalendar = Calendar.getInstance();
			DatePickerDialog startPicker = new DatePickerDialog(requireActivity(), datePickerListener, this.startCalendar.get(Calendar.YEAR), this.startCalendar.get(Calendar.MONTH), this.startCalendar.get(Calendar.DAY_OF_MONTH));
			startPicker.show();
		});
		binding.visitStartFieldHour.setOnClickListener(view1 ->
		{
			// Picking a start time resets the end to start plus visitLength, so 09:00 with 15
			// minutes gives 09:15, and any end picked before is discarded.
			TimePickerDialog.OnTimeSetListener timePickerListener = (timePicker, selectedHour, selectedMinute) ->
			{
				startCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
				startCalendar.set(Calendar.MINUTE, selectedMinute);
				setStartTimeOnButton(binding.visitStartFieldHour);
				globals.setNewVisitStartCalendar(startCalendar);
				calculateVisitTime(binding.visitEndFieldHour, binding.visitStartFieldHour);
				globals.setNewVisitEndCalendar(endCalendar);
			};
			TimePickerDialog mTimePickerDialog = new TimePickerDialog(getActivity(), timePickerListener, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true);
			mTimePickerDialog.show();
		});
		binding.visitEndFieldHour.setOnClickListener(view1 ->
		{
			TimePickerDialog.OnTimeSetListener timePickerListener = (timePicker, selectedHour, selectedMinute) ->
			{
				// An end equal to or before the start is refused: the dialog explains why and the
				// end is reset to start plus visitLength.
				if(isEarlier(selectedHour, selectedMinute))
				{
					AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.timeCorrection), R.id.dialog_title, getString(R.string.tooEarlyEndTime), R.id.dialogText, getString(R.string.accept), R.id.acceptButton, true, true, R.layout.info_dialog, false);
					if ((dialog.getWindow() != null) && Utils.isTablet(requireActivity()))
						dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
					calculateVisitTime(binding.visitEndFieldHour, binding.visitStartFieldHour);
				}
				else
				{
					// The end is first moved to the start's date so the new hour and minute land
					// on the visit day.
					setEndCalendarToStartCalendarDay();
					endCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
					endCalendar.set(Calendar.MINUTE, selectedMinute);
					setEndTimeOnButton(binding.visitEndFieldHour);
					globals.setNewVisitEndCalendar(endCalendar);
					calculateEndVisitTime(binding.visitEndFieldHour);
				}
			};
			TimePickerDialog mTimePickerDialog = new TimePickerDialog(getActivity(), timePickerListener, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true);
			mTimePickerDialog.show();
		});

		return binding.getRoot();
	}

	private void getDefaultVisitLength()
	{
		// Falls back to 15 minutes when there is no activity or no preferences.
		if((getActivity() == null) || (getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE) == null))
			visitLength = Integer.parseInt("15");
		else
		{
			String length = this.getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE).getString("default_visit_length", "15");
			// Only the text before the first space is parsed, so a stored value such as "30 min"
			// gives 30.
			if (length != null && length.contains(" "))
				length = length.substring(0, length.indexOf(" ")).trim();
			if (length != null)
				visitLength = Integer.parseInt(length);
		}
	}

	/**
	 * Compares only hour and minute against the start and ignores dates; equal times count as
	 * earlier. With a 10:30 start, 10:15 and 10:30 return true and 10:45 returns false.
	 */
	private boolean isEarlier(int hour, int minute)
	{
		if (hour < this.startCalendar.get(Calendar.HOUR_OF_DAY))
			return true;
		return (hour == this.startCalendar.get(Calendar.HOUR_OF_DAY)) && (minute <= this.startCalendar.get(Calendar.MINUTE));
	}

	/**
	 * Sets the end to exactly start plus visitLength, creating the end Calendar if needed, and
	 * redraws both time buttons.
	 */
	private void calculateVisitTime(Button endTimeButton, Button startTimeButton)
	{
		if(this.endCalendar == null)
			this.endCalendar = Calendar.getInstance();
		this.endCalendar.setTime(this.startCalendar.getTime());
		this.endCalendar.add(Calendar.MINUTE, this.visitLength);
		setStartTimeOnButton(startTimeButton);
		setEndTimeOnButton(endTimeButton);
	}

	/**
	 * Only redraws the end button from endCalendar; no time is computed here.
	 */
	private void calculateEndVisitTime(Button endTimeButton)
	{
		setEndTimeOnButton(endTimeButton);
	}

	/**
	 * Copies YEAR, then MONTH, then DAY_OF_YEAR from the start, which puts the end on the start's
	 * date and leaves its hour and minute unchanged.
	 */
	private void setEndCalendarToStartCalendarDay()
	{
		this.endCalendar.set(Calendar.YEAR, this.startCalendar.get(Calendar.YEAR));
		this.endCalendar.set(Calendar.MONTH, this.startCalendar.get(Calendar.MONTH));
		this.endCalendar.set(Calendar.DAY_OF_YEAR, this.startCalendar.get(Calendar.DAY_OF_YEAR));
	}

	private void setDateOnTwoCalendars(int year, int month, int day)
	{
		this.startCalendar.set(Calendar.YEAR, year);
		this.startCalendar.set(Calendar.MONTH, month);
		this.startCalendar.set(Calendar.DATE, day);
		if(this.endCalendar != null)
		{
			this.endCalendar.set(Calendar.YEAR, year);
			this.endCalendar.set(Calendar.MONTH, month);
			this.endCalendar.set(Calendar.DATE, day);
		}
	}

	private void setStartTimeOnButton(Button button)
	{
		button.setText(HOUR_FORMAT.format(this.startCalendar.getTime()));
	}

	private void setEndTimeOnButton(Button button)
	{
		button.setText(HOUR_FORMAT.format(this.endCalendar.getTime()));
	}

	private void setDateOnButton(Button button)
	{
		button.setText(DATE_FORMAT.format(this.startCalendar.getTime()));
	}
}
