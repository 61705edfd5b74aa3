/*
 * Lets the user choose a date at one of three precisions (full date, month and year, or year only)
 * and returns it as a string in the matching format. The incoming string is padded to a full date
 * and loaded into a shared Calendar. The radio group then picks the output format and hides unused
 * picker columns, and every picker change updates the Calendar and the labels. On OK the Calendar
 * is formatted with the current dateFormat and handed to the listener. The precision is inferred
 * from the length of the incoming string.
 */
package de.brivivex.epubtool.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.brivivex.epubtool.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    private static String dateKey = "date";

    private DatePicker datePicker;
    /**
     * Single source of truth for the picked date; the picker, the labels and the OK result all
     * read from or write to this Calendar.
     */
    private Calendar calendar = Calendar.getInstance();
    private TextView dateLabel;
    private RadioButton dayMonthYearRadio, monthYearRadio, yearRadio;
    private ViewGroup dayView, monthView;

    /**
     * Replaced whenever the precision radio changes; it must still be the full yyyy-MM-dd pattern
     * when setInitialDate parses, which holds because the radio listener is attached only
     * afterwards.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateSelectedListener listener;

    /**
     * Interface for passing the event when the user selects a date.
     */
    public interface DateSelectedListener {
        void onDateSelected(String date);
    }

    /**
     * A null callback fails the instanceof check and leaves the dialog without a listener.
     */
    public static DatePickerDialog newInstance(String dateValue, DateSelectedListener callback) {
        DatePickerDialog dialog = new DatePickerDialog();
        if (callback instanceof DateSelectedListener) {
            dialog.listener = callback;
        }
        Bundle args = new Bundle();
        args.putString(dateKey, dateValue);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);

        dialogBuilder.setTitle(R.string.hint_date);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With year precision and a Calendar at 2014-05-03 this yields "2014", so the
                // result carries only the chosen precision.
                String dateString = dateFormat.format(calendar.getTime());
                if (listener != null) {
                    listener.onDateSelected(dateString);
                }
                DatePickerDialog.this.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DatePickerDialog.this.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        String dateString = getArguments().getString(dateKey);

        View customView = inflater.inflate(R.layout.dialog_datepicker, null);
        datePicker = (DatePicker) customView.findViewById(R.id.epubDate);
        dateLabel = (TextView) customView.findViewById(R.id.datepickerTextViewShowdate);

        RadioGroup radioGroup = (RadioGroup) customView.findViewById(R.id.datepickerRadioGroup);
        dayMonthYearRadio = (RadioButton) customView.findViewById(R.id.radioDayMonthYear);
        monthYearRadio = (RadioButton) customView.findViewById(R.id.radioMonthYear);
        yearRadio = (RadioButton) customView.findViewById(R.id.radioYear);

        // The day and month columns are looked up by their framework ids so they can be hidden for
        // lower precisions.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        int monthId = Resources.getSystem().getIdentifier("month", "id", "android");
        dayView = (ViewGroup) datePicker.findViewById(dayId);
        monthView = (ViewGroup) datePicker.findViewById(monthId);

        // Runs before the radio listener exists, so the parse below uses the initial full-date
        // format.
        setInitialDate(dateString);

        // Listener is attached before the initial setChecked calls below, so checking a radio also
        // applies its format, column visibility and labels.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // highlight selected radio button and hide not needed parts of the datepicker
                int colorFaded = getResources().getColor(R.color.text_black26);
                int colorAccent = getResources().getColor(R.color.colorAccent);
                dayMonthYearRadio.setTextColor(colorAccent);
                monthYearRadio.setTextColor(colorAccent);
                yearRadio.setTextColor(colorAccent);
                switch (checkedId) {
                    case R.id.radioYear:
                        dateFormat = new SimpleDateFormat("yyyy");
                        setPickerVisibility(1);
                        dayMonthYearRadio.setTextColor(colorFaded);
                        monthYearRadio.setTextColor(colorFaded);
                        break;
                    case R.id.radioMonthYear:
                        dateFormat = new SimpleDateFormat("yyyy-MM");
                        setPickerVisibility(2);
                        dayMonthYearRadio.setTextColor(colorFaded);
                        break;
                    case R.id.radioDayMonthYear:
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        setPickerVisibility(3);
                        break;
                }
                updateLabels();
            }
        });

        // Precision comes from the string length: null or 10 characters give full date, 7 give
        // month and year, anything else gives year only.
        if (dateString == null) {
            dayMonthYearRadio.setChecked(true);
        } else if (dateString.length() == 10) {
            dayMonthYearRadio.setChecked(true);
        } else if (dateString.length() == 7)  {
            monthYearRadio.setChecked(true);
        } else {
            yearRadio.setChecked(true);
        }

        updateLabels();
        dialog.setView(customView);
        dialog.getWindow()
                .getAttributes().windowAnimations = R.style.DialogAnimationScaleCenter;

        return dialog;
    }

    /**
     * Pads the string to yyyy-MM-dd: "2014-05" becomes "2014-05-01" and "2014" becomes
     * "2014-01-01". Any other length that is not 10 keeps the fixed default. A parse failure
     * leaves the Calendar at the current time, as does a null string.
     */
    private void setInitialDate(String dateString) {
        // fill in missing month and day for a valid date
        // Always use YYYY-MM-DD in calendar, this is just for the initialization!
        if (dateString != null) {
            String newDateString = "2014-01-01";
            if (dateString.length() == 10) {
                newDateString = dateString;
            }
            // Not an else branch of the length-10 check, but the length tests are mutually
            // exclusive, so at most one of the three assignments takes effect.
            if (dateString.length() == 7) {
                newDateString = dateString + "-01";
            } else if (dateString.length() == 4)  {
                newDateString = dateString + "-01-01";
            }
            try {
                calendar.setTime(dateFormat.parse(newDateString));
            } catch (NullPointerException| ParseException t) {

            }
        }

        // Calendar.MONTH is zero-based, the same as DatePicker, so no offset is needed either here
        // or in onDateChanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
    }

    /**
     * Precision 1 hides both day and month, 2 hides only the day, and any other value shows both.
     */
    private void setPickerVisibility(int precision) {
        int dayViewVisibility = View.GONE;
        int monthViewVisibility = View.VISIBLE;

        // 1: year only, 2: month and year, anything else: full date
        if (precision != 2) {
            if (precision == 1) {
                monthViewVisibility = View.GONE;
            } else {
                dayViewVisibility = View.VISIBLE;
            }
        }
        dayView.setVisibility(dayViewVisibility);
        monthView.setVisibility(monthViewVisibility);

    }

    DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // Only these three fields are set, so the time of day in the Calendar stays whatever
            // it was.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabels();
        }
    };

    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * The main label uses the precision-dependent format, while each radio shows its own part of
     * the date. For 2014-05-03 at month precision the label reads "2014-05" and the radios show
     * "03.", the full month name in the default locale, and "2014".
     */
    private void updateLabels() {
        SimpleDateFormat f;
        dateLabel.setText(dateFormat.format(calendar.getTime()));

        f = new SimpleDateFormat("dd.");
        dayMonthYearRadio.setText(f.format(calendar.getTime()));

        f = new SimpleDateFormat("MMMM");
        monthYearRadio.setText(f.format(calendar.getTime()));

        f = new SimpleDateFormat("yyyy");
        yearRadio.setText(f.format(calendar.getTime()));
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Re-requests focus on whatever view the activity reports as focused once the dialog is
        // gone.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.requestFocus();
        }
    }

}
