/*
 * Form for a calendar event with title, location, description, an all-day box and start and end
 * date and time. onCreateView seeds the four date and time labels and the picker dialogs from the
 * START_DATE_TIME and END_DATE_TIME arguments, falling back to the current time. Picker callbacks
 * and the all-day box write into startCalendar and endCalendar and refresh the labels. buildBundle
 * serializes those two calendars with the text fields for the encoder. Tapping a label opens its
 * picker, but the end pickers stay closed while all-day is checked.
 */
package app.encode;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import com.mobile.qrcodereader.R;

import static result.ParsedResultFactory.DESCRIPTION;
import static result.ParsedResultFactory.END_DATE_TIME;
import static result.ParsedResultFactory.IS_ALL_DAY;
import static result.ParsedResultFactory.LOCATION;
import static result.ParsedResultFactory.START_DATE_TIME;
import static result.ParsedResultFactory.SUMMARY;

public class CalendarFragment extends EncodeFragment {
    TextView startDateView;
    TextView startTimeView;
    TextView endDateView;
    TextView endTimeView;
    /**
     * Labels show dates as year-month-day and times on a 24-hour clock, in the default time zone,
     * while the time pickers below open in 12-hour mode.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    DatePickerDialog startDateDialog;
    DatePickerDialog endDateDialog;
    TimePickerDialog startTimeDialog;
    TimePickerDialog endTimeDialog;
    /**
     * Dimmed end-label color used while all-day is checked; defaultTextColor restores the normal
     * look.
     */
    int highlightColor;
    int defaultTextColor;

    @Override
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        // The calendars are stored as Serializable objects, so they carry both the chosen instant
        // and their time zone.
        bundle.putSerializable(START_DATE_TIME, startCalendar);
        bundle.putSerializable(END_DATE_TIME, endCalendar);
        bundle.putBoolean(IS_ALL_DAY, allDayCheckBox.isChecked());
        bundle.putString(SUMMARY, titleField.getText().toString());
        bundle.putString(DESCRIPTION, descriptionField.getText().toString());
        bundle.putString(LOCATION, locationField.getText().toString());
        bundle.putString("ENCODE_TYPE", getEncodeType());
        return bundle;
    }


    @Override
    public Map<String, String> getParams() {
        // Calendar data travels only through buildBundle, so this returns null rather than a map.
        return null;
    }

    @Override
    public String getEncodeType() {
        return "CALENDAR_EVENT";
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // Either end defaults to the current time when the arguments lack a value.
        Calendar startDateTime = Calendar.getInstance();
        Calendar endDateTime = Calendar.getInstance();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_calendar, null, false);
        titleField = linearLayout.findViewById(R.id.subject);
        locationField = linearLayout.findViewById(R.id.location);
        descriptionField = linearLayout.findViewById(R.id.description);
        allDayCheckBox = linearLayout.findViewById(R.id.all_day);


        startDateLabel = linearLayout.findViewById(R.id.phones);
        startDateView = linearLayout.findViewById(R.id.start_date);
        startTimeView = linearLayout.findViewById(R.id.start_time);
        endDateView = linearLayout.findViewById(R.id.end_date);
        endTimeView = linearLayout.findViewById(R.id.end_time);

        // The highlight color is the default text color with its alpha set to 40
        defaultTextColor = startDateView.getTextColors().getDefaultColor();
        // Splits the ARGB color into alpha, red, green and blue, replaces alpha with 40 out of 255
        // and packs it again. For example, opaque black 0xFF000000 becomes 0x28000000, the same
        // color at about 16 percent opacity.
        int[] colorComponents = new int[]{(defaultTextColor >> 24) & 0xFF, (defaultTextColor >> 16) & 0xFF, (defaultTextColor >> 8) & 0xFF, (defaultTextColor) & 0xFF};
        colorComponents[0] = 40;
        highlightColor = (colorComponents[0] & 0xFF) << 24
                | (colorComponents[1] & 0xFF) << 16
                | (colorComponents[2] & 0xFF) << 8
                | (colorComponents[3] & 0xFF);
        Bundle bundle = getArguments();
        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking all-day moves the end to midnight after the start day; a start at 14:30
                // on any day gives an end at 00:00 on the next day. The end labels are dimmed, and
                // the click handlers below then refuse to open the end pickers.
                if(isChecked) {
                    endTimeView.setText(timeFormat.format(endCalendar.getTime()));
                    endCalendar.setTime(startCalendar.getTime());
                    endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    endCalendar.set(Calendar.MINUTE, 0);
                    endCalendar.add(Calendar.DATE, 1);
                    endDateView.setText(dateFormat.format(endCalendar.getTime()));
                    endTimeView.setText(timeFormat.format(endCalendar.getTime()));

                    endDateView.setTextColor(highlightColor);
                    endTimeView.setTextColor(highlightColor);
                } else {
                    endDateView.setTextColor(defaultTextColor);
                    endTimeView.setTextColor(defaultTextColor);
                }
            }
        });
        // The listener is attached first, so restoring a checked IS_ALL_DAY fires it and
        // recomputes the end from startCalendar. Any failure while reading the arguments is
        // swallowed, and values not yet read keep their defaults.
        try {
            if(bundle != null) {
                titleField.setText(bundle.getString(SUMMARY));
                allDayCheckBox.setChecked(bundle.getBoolean(IS_ALL_DAY, false));
                locationField.setText(bundle.getString(LOCATION));
                descriptionField.setText(bundle.getString(DESCRIPTION));
                Calendar start = (Calendar) bundle.getSerializable(START_DATE_TIME);
                if (start != null)
                    startDateTime = start;
                // Nested so that a bad end value still keeps the start values read above.
                try {
                    Calendar end = (Calendar) bundle.getSerializable(END_DATE_TIME);
                    if (end != null)
                        endDateTime = end;
                } catch (Throwable e) {}
            }
        } catch (Throwable e) {}
        startCalendar = startDateTime;
        endCalendar = endDateTime;


        startDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so they pass straight
                // through; only the date changes, and the hour and minute stay.
                startCalendar.set(year, month, dayOfMonth);
                startDateView.setText(dateFormat.format(startCalendar.getTime()));
            }
        }, startDateTime.get(Calendar.YEAR), startDateTime.get(Calendar.MONTH), startDateTime.get(Calendar.DAY_OF_MONTH));


        // The trailing false opens this picker on a 12-hour clock; only the hour and minute of
        // startCalendar are changed.
        startTimeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startCalendar.set(Calendar.MINUTE, minute);
                startTimeView.setText(timeFormat.format(startCalendar.getTime()));
            }
        }, startDateTime.get(Calendar.HOUR_OF_DAY), startDateTime.get(Calendar.MINUTE), false);

        endDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                endCalendar.set(year, month, dayOfMonth);
                endDateView.setText(dateFormat.format(endCalendar.getTime()));
            }
        }, endDateTime.get(Calendar.YEAR), endDateTime.get(Calendar.MONTH), endDateTime.get(Calendar.DAY_OF_MONTH));


        endTimeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endCalendar.set(Calendar.MINUTE, minute);
                endTimeView.setText(timeFormat.format(endCalendar.getTime()));
            }
        }, endDateTime.get(Calendar.HOUR_OF_DAY), endDateTime.get(Calendar.MINUTE), false);

        // The labels show the argument or default values, and the pickers open on the same values.
        startDateView.setText(dateFormat.format(startDateTime.getTime()));
        startTimeView.setText(timeFormat.format(startDateTime.getTime()));

        endDateView.setText(dateFormat.format(endDateTime.getTime()));
        endTimeView.setText(timeFormat.format(endDateTime.getTime()));

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateDialog.show();
            }
        });

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeDialog.show();

            }
        });
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded by the all-day box so the computed midnight end cannot be edited while
                // it is checked.
                if(!allDayCheckBox.isChecked())
                endDateDialog.show();
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!allDayCheckBox.isChecked())
                endTimeDialog.show();
            }
        });
        return linearLayout;
    }

    EditText titleField;

    EditText locationField;

    EditText descriptionField;

    TextView startDateLabel;

    CheckBox allDayCheckBox;

    SimpleDateFormat timeFormat2 = new SimpleDateFormat("HH:mm");
    /**
     * Working copies that the pickers and the all-day box change and buildBundle sends; each
     * starts at its argument value, or at the time the fragment was created.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();

    ArrayList<TimeZone> timeZones = new ArrayList<>();


}
