/*
 * Lets the user create a new out-of-office request or edit a saved one: the request_id extra picks
 * the mode, and "0" means a new request. onCreate wires the views and builds the From hour list.
 * In edit mode it then calls getRequestDetailsForEdit, whose response fills the dates, hours,
 * resource chips, client/office choice and remarks. Choosing a From hour in onItemSelected
 * rebuilds the To hour list from the later hours, and the static DatePickerFragment writes picked
 * dates back through the static self field. Resource and client-matter fields query the server
 * after a 300 ms typing pause. Save runs getValidationError, builds a key/value map from the
 * screen and posts it in addOrEditRequest, which finishes with RESULT_OK when the response code is
 * "200".
 */
package bradafen.lawyerpro.outofoffice.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.leave.model.ResponseModel;
import bradafen.lawyerpro.outofoffice.adapter.ClientAutoSuggestAdapter;
import bradafen.lawyerpro.outofoffice.adapter.ResourceAutoSuggestAdapter;
import bradafen.lawyerpro.outofoffice.models.ClientModel;
import bradafen.lawyerpro.outofoffice.models.OutOfOfficeModel;
import bradafen.lawyerpro.outofoffice.models.Resource;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the two date buttons and the save button, and as the
 * item-selected listener of the From spinner only.
 */
public class AddEditOutOfOfficeScreen extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Set in onCreate and read by the static DatePickerFragment, which reaches the calendars,
     * buttons and date formatter only through this field; it points at the most recently created
     * screen.
     */
    private static AddEditOutOfOfficeScreen self;

    private Button mActivityDateButton, mToDateButton;
    private DateFormat mDateFormatter, mTimeFormatter;
    private RadioGroup mClientOfficeGroup;
    private EditText mRemarkView;
    private Spinner mFromTimeSpinner, mToTimeSpinner;
    private LinearLayout mToTimeLayout;
    /**
     * Parallel lists in which index i of the label list and index i of the hour list describe the
     * same slot, so a spinner position indexes both.
     */
    private ArrayList<String> mFromTimeList, mToTimeList;
    private ArrayList<Integer> mFromTimeHourList, mToTimeHourList;
    // The saved To hour of the request being edited, selected once the To list is built.
    private int mEditToHour;
    private ChipGroup mResourcesChipGroup;
    private LawService mLawService;
    private SharedPreferences mSharedPrefs;
    private ProgressDialog mProgressDialog;

    /**
     * "0" marks a new request. Any other value, taken from the request_id extra, puts the screen
     * in edit mode and is sent back as RequestId on save.
     */
    private String requestIdToEdit = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_edit_out_of_office);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle args = this.getIntent().getExtras();
        if (args != null) {
            // A missing extra leaves the default "0", so the screen opens in add mode.
            this.requestIdToEdit = args.getString("request_id", "0");
        }
        if (!this.requestIdToEdit.equals("0")) {
            ((TextView) this.findViewById(R.id.title_label)).setText("Edit Request");
        }

        // Assigned before any date button can be tapped, so DatePickerFragment always finds this
        // screen's calendars.
        self = this;

        // The date formatter both writes the button text and parses the dates the server returns
        // in edit mode, so both sides must use the same pattern.
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mTimeFormatter = AppController.getInstance().getTime12HourFormatter();

        mActivityDateButton = findViewById(R.id.activity_date_button);
        mToDateButton = findViewById(R.id.to_date_button);
        findViewById(R.id.save_button).setOnClickListener(this);
        mClientOfficeGroup = findViewById(R.id.client_office_group);
        mRemarkView = findViewById(R.id.remark_view);
        mFromTimeSpinner = findViewById(R.id.from_time_spinner);
        mToTimeSpinner = findViewById(R.id.to_time_spinner);
        mToTimeLayout = findViewById(R.id.to_time_layout);
        mResourcesChipGroup = findViewById(R.id.resourcesChipGroup);
        mActivityDateButton.setOnClickListener(this);
        mToDateButton.setOnClickListener(this);

        mResourceView = findViewById(R.id.resource_view);
        mClientMatterView = findViewById(R.id.client_matter_view);

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mLawService = RemoteApi.getClient().create(LawService.class);

        // Both calendars are cut to midnight because onDateSet builds its candidate at midnight
        // too, so the two compare whole days; until a date is picked, each holds today.
        mActivityDateCalendar = Calendar.getInstance();
        mToDateCalendar = Calendar.getInstance();
        mActivityDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mActivityDateCalendar.set(Calendar.MINUTE, 0);
        mActivityDateCalendar.set(Calendar.SECOND, 0);
        mActivityDateCalendar.set(Calendar.MILLISECOND, 0);
        mToDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mToDateCalendar.set(Calendar.MINUTE, 0);
        mToDateCalendar.set(Calendar.SECOND, 0);
        mToDateCalendar.set(Calendar.MILLISECOND, 0);

        Calendar calendar = Calendar.getInstance();

        mFromTimeList = new ArrayList<>();
        mFromTimeHourList = new ArrayList<>();

        mToTimeList = new ArrayList<>();
        mToTimeHourList = new ArrayList<>();

        //preparing start time list
        mFromTimeSpinner.setOnItemSelectedListener(this);
        // The list starts with a "Time" placeholder mapped to hour 0, followed by 12 hourly slots
        // from 9 to 20 shown with the 12-hour formatter; for example, position 1 is hour 9 and
        // position 12 is hour 20.
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        mFromTimeList.add("Time");
        mFromTimeHourList.add(0);
        for (int i = 0; i < 12; i++) {
            mFromTimeList.add(mTimeFormatter.format(calendar.getTime()));
            mFromTimeHourList.add(calendar.get(Calendar.HOUR_OF_DAY));
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        ArrayAdapter fromTimeAdapter = new ArrayAdapter(AddEditOutOfOfficeScreen.this,
                android.R.layout.simple_spinner_item, mFromTimeList);
        fromTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // While position 0, the placeholder, is selected, onItemSelected hides the To row.
        mFromTimeSpinner.setAdapter(fromTimeAdapter);

        // Choosing office drops any client selection and hides the client-matter field.
        // mSelectedClient is cleared before the text, so the watcher takes its search branch and
        // its later empty-text check clears the suggestions, rather than taking the reset branch.
        mClientOfficeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.office_check) {
                    mSelectedClient = null;
                    mClientsAdapter.clearAll();
                    mClientMatterView.setText("");
                    mClientMatterView.setVisibility(View.GONE);
                } else {
                    mClientMatterView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Not cancelable, so it blocks the screen until a request callback dismisses it.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        //***************** Resource autocomplete *********************
        initiateUsersAutoComplete();

        //********************* ClientMatter autoComplete ***********
        initiateClientAutoComplete();

        // Runs last so that every view, list and handler the response touches already exists.
        if (!this.requestIdToEdit.equals("0")) {
            this.getRequestDetailsForEdit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen without setting a result.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the To choices from every From slot after the chosen one, so the end hour is always
     * later than the start. For example, position 3 (hour 11) gives To hours 12 through 20, nine
     * entries; position 12 (hour 20) gives an empty list, the To row is hidden, and
     * getValidationError reports it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mToTimeList.clear();
        mToTimeHourList.clear();
        if (position > 0) {
            for (int i = position + 1; i < mFromTimeList.size(); i++) {
                mToTimeList.add(mFromTimeList.get(i));
                mToTimeHourList.add(mFromTimeHourList.get(i));
            }
            ArrayAdapter toTimeAdapter = new ArrayAdapter(AddEditOutOfOfficeScreen.this,
                    android.R.layout.simple_spinner_item, mToTimeList);
            toTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            mToTimeSpinner.setAdapter(toTimeAdapter);
            // mEditToHour stays 0 unless an edit loaded a saved hour, and 0 never appears in the
            // To list, so in add mode the first entry stays selected. In edit mode the saved hour
            // is selected again whenever it is still later than the chosen start.
            if (mToTimeHourList.contains(mEditToHour)) {
                mToTimeSpinner.setSelection(mToTimeHourList.indexOf(mEditToHour));
            }
            if (mToTimeList.size() > 0) {
                mToTimeLayout.setVisibility(View.VISIBLE);
            } else {
                mToTimeLayout.setVisibility(View.GONE);
            }
        } else {
            mToTimeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        DialogFragment newFragment;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.activity_date_button:
                // The flag tells the shared DatePickerFragment which calendar seeds the dialog and
                // which calendar and button it updates.
                newFragment = new DatePickerFragment();
                bundle = new Bundle();
                bundle.putBoolean("is_activity_date", true);
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "from_date");
                break;
            case R.id.to_date_button:
                newFragment = new DatePickerFragment();
                bundle = new Bundle();
                bundle.putBoolean("is_activity_date", false);
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "to_date");
                break;
            case R.id.save_button:
                String errorMessage = this.getValidationError();
                if (errorMessage.length() == 0) {
                    // The value stored under this preferences key is sent as FirmToken; the same
                    // key is read by every request in this screen.
                    String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
                    String selectedResourceIds = "";

                    // Each chip carries its Resource as its tag, set in
                    // addChipInResourceContainer. Each id is followed by a comma, so ids 5 and 9
                    // give "5,9,".
                    for (int i = 0; i < mResourcesChipGroup.getChildCount(); i++) {
                        //mResourcesChipGroup was filled with Resource objects
                        Resource resource = (Resource) (mResourcesChipGroup.getChildAt(i).getTag());
                        selectedResourceIds += resource.getResourceId() + ",";
                    }

                    LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
                    rowInput.put("FirmToken", firmToken);
                    rowInput.put("ResourceIds", selectedResourceIds);
                    rowInput.put("RequestId", this.requestIdToEdit);
                    // mSelectedClient is non-null here because getValidationError rejects a
                    // checked client option without a selection.
                    if (mClientOfficeGroup.getCheckedRadioButtonId() == R.id.client_check) {
                        // "1" marks a client activity and sends the chosen matter id; "2" marks
                        // office and sends matter id "0".
                        rowInput.put("IsClientOrOffice", "1");
                        rowInput.put("MatterId", mSelectedClient.getClientId());
                    } else {
                        rowInput.put("IsClientOrOffice", "2");
                        rowInput.put("MatterId", "0");
                    }
                    // Dates are sent as the button text, which onDateSet or the edit load wrote in
                    // mDateFormatter's pattern.
                    rowInput.put("ActivityFromDate", mActivityDateButton.getText().toString());
                    rowInput.put("ToDate", mToDateButton.getText().toString());
                    // Hours are read by spinner position from the parallel hour lists.
                    // getValidationError has already ensured the from position is above 0 and the
                    // to list is not empty.
                    rowInput.put("FromTime", String.valueOf(mFromTimeHourList.get(mFromTimeSpinner.getSelectedItemPosition())));
                    rowInput.put("ToTime", String.valueOf(mToTimeHourList.get(mToTimeSpinner.getSelectedItemPosition())));
                    // Trimmed to match getValidationError, which rejects remarks that are blank
                    // after trimming.
                    rowInput.put("Remarks", mRemarkView.getText().toString().trim());
                    rowInput.put("DeviceFlag", "Android");
                    rowInput.put("IPAddress", "1");

                    this.addOrEditRequest(rowInput);
                }
                else {
                    UtilsAndConstants.showAlertDialog(this, errorMessage, false);
                }
                break;
        }
    }

    /**
     * Fetches the saved request by RequestId and copies its first record into the form. The
     * progress dialog stays up until one of the callbacks dismisses it.
     */
    private void getRequestDetailsForEdit() {
        mProgressDialog.show();
        String firmToken = this.mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> inputRow = new LinkedHashMap<>();
        inputRow.put("FirmToken", firmToken);
        inputRow.put("RequestId", this.requestIdToEdit);

        String token = "bearer " + this.mSharedPrefs.getString("sY2xvdWRz", "");
        Call<ArrayList<OutOfOfficeModel>> detailsCall = this.mLawService.getOutOfficeRequestById(inputRow, token);
        detailsCall.enqueue(new Callback<ArrayList<OutOfOfficeModel>>() {
            @Override
            public void onResponse(Call<ArrayList<OutOfOfficeModel>> call, Response<ArrayList<OutOfOfficeModel>> response) {
                mProgressDialog.dismiss();

                // A null body covers error statuses. A 401 whose message is "Unauthorized" is
                // treated as an expired session; any other error shows the HTTP message.
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AddEditOutOfOfficeScreen.this);
                    }
                    else {
                        UtilsAndConstants.showAlertDialog(AddEditOutOfOfficeScreen.this,
                                response.message(), false);
                    }
                }
                else if (response.code() == 200) {
                    // An empty list means the id matched nothing, so the form stays blank apart
                    // from the edit title.
                    if (response.body().size() > 0) {
                        OutOfOfficeModel model = response.body().get(0);
                        //prepare from-date
                        Calendar fromDateCalendar = Calendar.getInstance();
                        try {
                            // If the string fails to parse, the button keeps its text and the
                            // calendar keeps today, so the picker starts from today.
                            fromDateCalendar.setTime(mDateFormatter.parse(model.getActivityFromDate()));

                            mActivityDateButton.setText(model.getActivityFromDate());
                            mActivityDateCalendar.setTimeInMillis(fromDateCalendar.getTimeInMillis());
                        } catch (ParseException e) {
                            //conversion error
                        }
                        //prepare to-date
                        Calendar toDateCalendar = Calendar.getInstance();
                        try {
                            toDateCalendar.setTime(mDateFormatter.parse(model.getToDate()));

                            mToDateButton.setText(model.getToDate());
                            mToDateCalendar.setTimeInMillis(toDateCalendar.getTimeInMillis());
                        } catch (ParseException e) {
                            //conversion error
                        }
                        //prepare from-time
                        try {
                            // A missing or non-numeric hour becomes 0, which matches position 0,
                            // the "Time" placeholder, so the From spinner then shows no start
                            // time.
                            int fromTime = 0;
                            try {
                                fromTime = Integer.parseInt(model.getFromTime());
                            } catch (NumberFormatException nfe) {

                            }
                            int index = 0;
                            for (Integer time : mFromTimeHourList) {
                                if (time.intValue() == fromTime) {
                                    // Changing the From position makes onItemSelected rebuild the
                                    // To list for the new start.
                                    mFromTimeSpinner.setSelection(index);
                                    break;
                                }
                                index++;
                            }
                        } catch (IndexOutOfBoundsException bce) {
                            //index out of bound
                        }
                        //prepare to-time
                        try {
                            int toTime = 0;
                            try {
                                toTime = Integer.parseInt(model.getToTime());
                            } catch (NumberFormatException nfe) {

                            }
                            // The To list is rebuilt in onItemSelected after the From selection
                            // above, not here. Storing the hour lets that rebuild select it, even
                            // when the loop below scans the list built for the earlier From
                            // selection.
                            mEditToHour = toTime;
                            int index = 0;
                            for (Integer time : mToTimeHourList) {
                                if (time.intValue() == toTime) {
                                    mToTimeSpinner.setSelection(index);
                                    break;
                                }
                                index++;
                            }
                        } catch (IndexOutOfBoundsException bce) {
                            //index out of bound
                        }
                        //prepare resource
                        if (model.getResources() != null && model.getResources().size() > 0) {
                            for (Resource resource : model.getResources()) {
                                addChipInResourceContainer(resource);
                            }
                        }
                        //prepare client/office
                        if (model.getIsClientOrOffice() != null && model.getIsClientOrOffice().equals("2")) {
                            mClientOfficeGroup.check(R.id.office_check);
                        }
                        else if (model.getIsClientOrOffice() != null && model.getIsClientOrOffice().equals("1")) {
                            // The text is set while mSelectedClient is still null, so the watcher
                            // takes its search branch instead of clearing the field. The selection
                            // is then rebuilt from the saved matter id and name, so validation and
                            // save accept it without a new pick.
                            mClientMatterView.setText(model.getMatterName());
                            mSelectedClient = new ClientModel();
                            mSelectedClient.setClientId(model.getMatterId());
                            mSelectedClient.setClientName(model.getMatterName());
                        }
                        //prepare remark
                        if (model.getRemarks() != null) {
                            mRemarkView.setText(model.getRemarks());
                        }
                    }
                    else {
                        UtilsAndConstants.showAlertDialog(AddEditOutOfOfficeScreen.this, "No data found!", true);
                    }
                }
                else {
                    UtilsAndConstants.showAlertDialog(AddEditOutOfOfficeScreen.this,
                            response.message(), true);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<OutOfOfficeModel>> call, Throwable t) {
                mProgressDialog.dismiss();
                // On a transport or conversion failure the throwable's message is shown, and
                // whatever the form already holds stays as it is.
                UtilsAndConstants.showAlertDialog(AddEditOutOfOfficeScreen.this, t.getMessage(), false);
            }
        });
    }

    /**
     * Posts the assembled map with the bearer token, holding the non-cancelable progress dialog
     * until a callback arrives.
     */
    private void addOrEditRequest(LinkedHashMap<String, String> rowInput) {
        mProgressDialog.show();
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");

        Call<ResponseModel> saveCall = mLawService.addEditOutOfOfficeRequest(rowInput, token);
        saveCall.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AddEditOutOfOfficeScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddEditOutOfOfficeScreen.this,
                                response.message(), false);
                    }
                } else if (response.body().getResponseCode().equals("200")) {
                    // Success is judged by the response code string inside the body, not by the
                    // HTTP status. The launching activity receives RESULT_OK before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    UtilsAndConstants.showAlertDialog(AddEditOutOfOfficeScreen.this,
                            response.body().getMessage(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // A failed save leaves the form filled in, so the user can try again.
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddEditOutOfOfficeScreen.this,
                        t.getMessage(), false);
            }
        });
    }

    /**
     * Checks the fields in a fixed order and returns the message for the first check that fails,
     * or an empty string when all pass; onClick saves only on the empty result. "Select a date" is
     * the button text until onDateSet or the edit load replaces it.
     */
    private String getValidationError() {
        String errorMessage = "";
        if (mActivityDateButton.getText().toString().equals("Select a date")) {
            errorMessage = "Select activity date";
        } else if (mToDateButton.getText().toString().equals("Select a date")) {
            errorMessage = "Select 'To' date";
        } else if (mFromTimeSpinner.getSelectedItemPosition() == 0) {
            errorMessage = "Select start time";
        } else if (mToTimeHourList.size() == 0) {
            // An empty To list means the start is the last slot, hour 20, which leaves no later
            // end hour.
            errorMessage = "Select a valid start time";
        } else if (mResourcesChipGroup.getChildCount() == 0) {
            errorMessage = "Select a resource";
        } else if (mClientOfficeGroup.getCheckedRadioButtonId() == R.id.client_check && mSelectedClient == null) {
            errorMessage = "Select a client-matter";
        } else if (mRemarkView.getText().toString().trim().length() == 0) {
            errorMessage = "Enter remarks";
        }

        return errorMessage;
    }

    /**
     * Hold the chosen dates at midnight. DatePickerFragment reads them to seed its dialog and to
     * compare a new pick against the other date.
     */
    private Calendar mActivityDateCalendar, mToDateCalendar;

    /**
     * One picker class serves both dates: the is_activity_date argument picks which calendar seeds
     * the dialog and which calendar and button onDateSet updates.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        private boolean isActivityDate = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year, month, day;
            // Kept in a field because onDateSet runs later and needs to know which date it is
            // setting.
            isActivityDate = getArguments().getBoolean("is_activity_date", false);
            if (isActivityDate) {
                day = self.mActivityDateCalendar.get(Calendar.DAY_OF_MONTH);
                month = self.mActivityDateCalendar.get(Calendar.MONTH);
                year = self.mActivityDateCalendar.get(Calendar.YEAR);
            } else {
                day = self.mToDateCalendar.get(Calendar.DAY_OF_MONTH);
                month = self.mToDateCalendar.get(Calendar.MONTH);
                year = self.mToDateCalendar.get(Calendar.YEAR);
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar newCal = Calendar.getInstance();
            newCal.set(Calendar.HOUR_OF_DAY, 0);
            newCal.set(Calendar.MINUTE, 0);
            newCal.set(Calendar.SECOND, 0);
            newCal.set(Calendar.MILLISECOND, 0);
            // set(year, month, day) leaves the midnight fields set above in place, so the
            // candidate compares whole days with the stored calendars.
            newCal.set(year, month, day);
            if (isActivityDate) {
                // An activity date after the To date is rejected only once a To date has been
                // picked. For example, with the To date on the 10th, picking the 12th shows the
                // alert and keeps the old date; an equal day passes.
                if (newCal.getTimeInMillis() > self.mToDateCalendar.getTimeInMillis()
                        && !self.mToDateButton.getText().toString().equals("Select a date")) {
                    UtilsAndConstants.showAlertDialog(getActivity(),"'Activity " +
                                    "Date' can't be greater than 'To Date'",
                            false);
                } else {
                    // Only year, month and day change, so the stored calendar stays at midnight.
                    self.mActivityDateCalendar.set(year, month, day);
                    self.mActivityDateButton.setText(self.mDateFormatter.format(self
                            .mActivityDateCalendar.getTime()));
                }
            } else {
                // Mirrors the activity-date check: a To date before the activity date is rejected
                // only once an activity date has been picked.
                if (newCal.getTimeInMillis() < self.mActivityDateCalendar.getTimeInMillis()
                        && !self.mActivityDateButton.getText().toString().equals("Select a date")) {
                    UtilsAndConstants.showAlertDialog(getActivity(), "'To Date' can't be less " +
                            "than 'Activity Date'", false);
                }
                else {
                    self.mToDateCalendar.set(year, month, day);
                    self.mToDateButton.setText(self.mDateFormatter.format(self.mToDateCalendar.getTime()));
                }
            }
        }
    }

    //********************* Resources
    private ResourceAutoSuggestAdapter mUsersAdapter;
    private AutoCompleteTextView mResourceView;
    private Handler mUsersHandler;

    /**
     * Suggestions appear after one typed character. A pick becomes a chip unless a chip with the
     * same resource id already exists, and the field is cleared either way.
     */
    private void initiateUsersAutoComplete() {
        mUsersAdapter = new ResourceAutoSuggestAdapter(this, R.layout.custom_auto_complete_item);
        mResourceView.setThreshold(1);
        mResourceView.setAdapter(mUsersAdapter);
        mResourceView.setOnItemClickListener((parent, view, position, id) -> {
            Resource selectedUser = (Resource) view.getTag();
            String errorMsg = "";
            // Clearing the text fires the watcher, whose delayed message then finds empty text and
            // clears the suggestions.
            mResourceView.setText("");
            for (int i = 0; i < mResourcesChipGroup.getChildCount(); i++) {
                Chip chip = (Chip) mResourcesChipGroup.getChildAt(i);
                Resource res = (Resource) chip.getTag();
                if (res.getResourceId().equals(selectedUser.getResourceId())) {
                    errorMsg = "This resource already exists!";
                    break;
                }
            }
            if (errorMsg.length() == 0) {
                addChipInResourceContainer(selectedUser);
            }
            else {
                UtilsAndConstants.showAlertDialog(this, errorMsg, false);
            }
        });
        mResourceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing the pending message before posting a new one restarts the delay on
                // every keystroke, so a search runs only after the last pause.
                AddEditOutOfOfficeScreen.this.mUsersHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                //search runs once typing pauses for 300ms
                AddEditOutOfOfficeScreen.this.mUsersHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE,
                        AUTO_COMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Created in onCreate, so it runs its messages on the main thread, and searches start and
        // adapters update there. Returning false also passes the message on to handleMessage.
        mUsersHandler = new Handler(msg -> {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(mResourceView.getText())) {
                    AddEditOutOfOfficeScreen.this.searchForResources(mResourceView.getText().toString());
                }
                else {
                    AddEditOutOfOfficeScreen.this.mUsersAdapter.clearAll();
                }
            }
            return false;
        });
    }

    /**
     * The chip carries the Resource as its tag, which the save step and the duplicate check read
     * back. The chip group is the only place selected resources are kept, so removing a chip with
     * its close icon deselects that resource.
     */
    private void addChipInResourceContainer(Resource resource) {
        Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.chip_entry,
                mResourcesChipGroup, false);
        chip.setChipBackgroundColorResource(R.color.color_theme_dark);
        chip.setElevation(5f);
        chip.setText(resource.getResourceName());
        chip.setTag(resource);
        mResourcesChipGroup.addView(chip);

        chip.setOnCloseIconClickListener(v -> {
            Chip ch = (Chip) v;
            ChipGroup parent = (ChipGroup) ch.getParent();
            parent.removeView(ch);
        });
    }
    //******************* client-matter
    private ClientAutoSuggestAdapter mClientsAdapter;
    private AutoCompleteTextView mClientMatterView;
    private Handler mClientMatterHandler;
    private ClientModel mSelectedClient = null;

    /**
     * Same one-character, delayed search as resources, plus a single selection in mSelectedClient
     * that getValidationError and the save step depend on.
     */
    private void initiateClientAutoComplete() {
        mClientsAdapter = new ClientAutoSuggestAdapter(this, R.layout.custom_auto_complete_item);
        mClientMatterView.setThreshold(1);
        mClientMatterView.setAdapter(mClientsAdapter);
        mClientMatterView.setOnItemClickListener((parent, view, position, id) -> {
            ClientModel selectedClient = (ClientModel) view.getTag();
            mClientMatterView.setText(selectedClient.getClientName());
            // Assigned after the text is set, so that text change runs while the field is still
            // null and does not wipe the pick.
            AddEditOutOfOfficeScreen.this.mSelectedClient = selectedClient;
            UtilsAndConstants.hideKeyboard(this, mClientMatterView);
        });
        mClientMatterView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //if a client in not selected yet
                if (AddEditOutOfOfficeScreen.this.mSelectedClient == null) {
                    AddEditOutOfOfficeScreen.this.mClientMatterHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                    //search runs once typing pauses for 300ms
                    AddEditOutOfOfficeScreen.this.mClientMatterHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE,
                            AUTO_COMPLETE_DELAY);
                }
                else {
                    //reset client selection
                    AddEditOutOfOfficeScreen.this.mSelectedClient = null;
                    // Any edit after a pick clears both the field and the selection, so a client
                    // can be changed only by searching again. Clearing the text re-enters this
                    // method with a null selection and schedules a search, which then finds empty
                    // text.
                    AddEditOutOfOfficeScreen.this.mClientsAdapter.clearAll();
                    AddEditOutOfOfficeScreen.this.mClientMatterView.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Empty text also clears mSelectedClient, so an emptied field counts as no client for
        // validation.
        mClientMatterHandler = new Handler(msg -> {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(mClientMatterView.getText())) {
                    AddEditOutOfOfficeScreen.this.searchForClients(mClientMatterView.getText().toString());
                }
                else {
                    AddEditOutOfOfficeScreen.this.mClientsAdapter.clearAll();
                    AddEditOutOfOfficeScreen.this.mSelectedClient = null;
                }
            }
            return false;
        });
    }

    /**
     * Sends FirmToken and SearchText with the bearer token; a response replaces the adapter's
     * names and models together.
     */
    private void searchForResources(String userSearchedText) {
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> inputRow = new LinkedHashMap<>();
        inputRow.put("FirmToken", firmToken);
        inputRow.put("SearchText", userSearchedText);
        Call<ArrayList<Resource>> searchCall = mLawService.searchResources(inputRow, token);
        searchCall.enqueue(new Callback<ArrayList<Resource>>() {
            @Override
            public void onResponse(Call<ArrayList<Resource>> call, Response<ArrayList<Resource>> response) {
                if (response.body() == null) {
                    mUsersAdapter.clearAll();
                } else {
                    //attaching it to adapter
                    ArrayList<String> resourceNames = new ArrayList<>();
                    for (Resource res : response.body()) {
                        // A null name is replaced with an empty string so that no null reaches the
                        // adapter's name list.
                        if (res.getResourceName() == null) {
                            res.setResourceName("");
                        }
                        resourceNames.add(res.getResourceName());
                    }
                    //update adapter's data
                    mUsersAdapter.setData(resourceNames, response.body());
                    // Reads the field text when the response arrives, which can differ from the
                    // searched text if the user kept typing.
                    mUsersAdapter.setUserInput(mResourceView.getText().toString().toLowerCase());
                    mUsersAdapter.notifyDataSetChanged();
                }
            }

            // A failed search leaves the current suggestions in place.
            @Override
            public void onFailure(Call<ArrayList<Resource>> call, Throwable t) {
            }
        });
    }

    /**
     * Same request shape as searchForResources, but against client-matters, and it clears the
     * suggestions on failure.
     */
    private void searchForClients(String userSearchedText) {
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> inputRow = new LinkedHashMap<>();
        inputRow.put("FirmToken", firmToken);
        inputRow.put("SearchText", userSearchedText);
        Call<ArrayList<ClientModel>> searchCall = mLawService.searchClientMatters(inputRow, token);
        searchCall.enqueue(new Callback<ArrayList<ClientModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ClientModel>> call, Response<ArrayList<ClientModel>> response) {
                if (response.body() == null) {
                    mClientsAdapter.clearAll();
                } else {
                    //attaching it to adapter
                    ArrayList<String> clientNames = new ArrayList<>();
                    for (ClientModel res : response.body()) {
                        if (res.getClientName() == null) {
                            res.setClientName("");
                        }
                        clientNames.add(res.getClientName());
                    }
                    //update adapter's data
                    mClientsAdapter.setData(clientNames, response.body());
                    mClientsAdapter.setUserInput(mClientMatterView.getText().toString().toLowerCase());
                    mClientsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ClientModel>> call, Throwable t) {
                // A failure clears the client suggestions, so stale matches cannot be picked.
                mClientsAdapter.clearAll();
            }
        });
    }

    /**
     * Message code shared by both handlers. The delay is the typing pause, in milliseconds, before
     * a search starts.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    private static final long AUTO_COMPLETE_DELAY = 300;
}
