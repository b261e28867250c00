/*
 * Screen that creates a leave request or edits an existing one. onCreate sets up the form and
 * starts getAllOffices, which fills the office spinner behind a placeholder entry. In edit mode it
 * then chains into getLeaveDetailsForEdit to fill the form, and the progress dialog stays up
 * across both calls. Save runs a fixed series of checks, then saveOrEditLeave posts the form and
 * finishes with RESULT_OK on success. The date picker fragment reads and writes the static
 * calendar, button and formatter that onCreate assigns.
 */
package bradafen.lawyerpro.leave.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.leave.model.LeaveModel;
import bradafen.lawyerpro.leave.model.Office;
import bradafen.lawyerpro.leave.model.ResponseModel;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEditLeaveScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so the static nested DatePickerFragment, which holds no activity reference, can reach
     * them; they are only valid after onCreate has run.
     */
    private static Button mLeaveDateButton;
    private static Calendar mLeaveDateCalendar;
    private static DateFormat mDateFormatter;
    /**
     * Indexes match spinner positions one to one, with index 0 always the "Select Office"
     * placeholder whose id is "0".
     */
    private ArrayList<Office> mOfficeList;
    private Spinner mOfficeSpinner;
    private LawService mLawService;
    private ProgressDialog mProgressDialog;
    /**
     * "0" means a new leave; any other value is sent as LeaveId on save and triggers loading the
     * existing leave for the form.
     */
    private String leaveIdToEdit = "0";
    private SharedPreferences mSharedPrefs;
    private EditText mNoOfDaysView, mReasonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_leave);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mOfficeList = new ArrayList<>();
        mLawService = RemoteApi.getClient().create(LawService.class);
        mLeaveDateButton = findViewById(R.id.leave_date);
        mLeaveDateButton.setOnClickListener(this);
        mOfficeSpinner = findViewById(R.id.office_spinner);
        mNoOfDaysView = findViewById(R.id.noOfDaysView);
        mReasonView = findViewById(R.id.reasonView);
        Button cancelButton = findViewById(R.id.cancelButton);
        Button saveButton = findViewById(R.id.saveButton);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        mDateFormatter = AppController.getInstance().getDateFormatter();
        // Time fields are zeroed so the calendar holds just a date; onDateSet later changes only
        // year, month and day, so the time stays at midnight.
        mLeaveDateCalendar = Calendar.getInstance();
        mLeaveDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mLeaveDateCalendar.set(Calendar.MINUTE, 0);
        mLeaveDateCalendar.set(Calendar.SECOND, 0);
        mLeaveDateCalendar.set(Calendar.MILLISECOND, 0);
        Bundle extras = getIntent().getExtras();
        // Any extras switch the title to "Edit Leave", but if "leave_id" is absent the id stays
        // "0" and save still creates a new leave.
        if (extras != null) {
            leaveIdToEdit = extras.getString("leave_id", "0");
            TextView titleLabel = findViewById(R.id.title_label);
            titleLabel.setText("Edit Leave");
        }
        // Not cancelable, so the user cannot touch the form while a request is running; every
        // response path must dismiss it.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getAllOffices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the screen without a result, the same as the cancel button.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog, rebuilds the office list with the placeholder first, and requests
     * the firm's offices asynchronously.
     */
    private void getAllOffices() {
        mProgressDialog.show();
        // Clearing first keeps a repeat call from stacking extra placeholders or duplicate
        // offices.
        mOfficeList.clear();
        Office office = new Office();
        office.setOfficeId("0");
        office.setOfficeName("Select Office");
        mOfficeList.add(office);
        // The stored value gets a "bearer " prefix and is passed as the token argument; a missing
        // pref gives just "bearer ".
        String tokenKeyValue = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmTokenKeyValue = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> postParams = new LinkedHashMap<>();
        postParams.put("FirmToken", firmTokenKeyValue);
        Call<ArrayList<Office>> getOfficesCall = mLawService
                .getOffices(postParams, tokenKeyValue);
        getOfficesCall.enqueue(new Callback<ArrayList<Office>>() {
            @Override
            public void onResponse(Call<ArrayList<Office>> call, Response<ArrayList<Office>> response) {
                // A null body means an error: HTTP 401 with message "Unauthorized" shows the
                // session-expired dialog, and anything else shows the HTTP message.
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AddEditLeaveScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this,response.message(),true);
                    }
                } else if (response.code() == 200) {
                    ArrayList<Office> officeResponseList = response.body();
                    if (officeResponseList != null) {
                        mOfficeList.addAll(officeResponseList);
                        ArrayList<String> officeNameList = new ArrayList<>();
                        // Names come from mOfficeList, placeholder included, so spinner positions
                        // equal list indices; for example, two returned offices give three items,
                        // and position 2 is the second office.
                        for (Office office : mOfficeList) {
                            officeNameList.add(office.getOfficeName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddEditLeaveScreen.this,
                                android.R.layout.simple_spinner_item, officeNameList);
                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        mOfficeSpinner.setAdapter(adapter);
                        // Details load only after the adapter is set, so the saved office can be
                        // selected. The method returns without dismissing because
                        // getLeaveDetailsForEdit dismisses the dialog when it completes.
                        if (!leaveIdToEdit.equals("0")) {
                            getLeaveDetailsForEdit();
                            return;
                        }
                        mProgressDialog.dismiss();
                    } else {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this, "Offices: No data found!", true);
                    }
                } else {
                    mProgressDialog.dismiss();
                    UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this,response.message(),true);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Office>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this,t.getMessage(),true);
            }
        });
    }

    /**
     * Requests the leave by leaveIdToEdit, fills the form from the first returned record, and
     * always dismisses the dialog left open by getAllOffices.
     */
    private void getLeaveDetailsForEdit() {
        String tokenKeyValue = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmTokenKeyValue = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> postParams = new LinkedHashMap<>();
        postParams.put("FirmToken", firmTokenKeyValue);
        postParams.put("LeaveId", leaveIdToEdit);
        Call<ArrayList<LeaveModel>> getLeaveDetailsCall = mLawService.getLeaveDetailsById(postParams, tokenKeyValue);
        getLeaveDetailsCall.enqueue(new Callback<ArrayList<LeaveModel>>() {
            @Override
            public void onResponse(Call<ArrayList<LeaveModel>> call, Response<ArrayList<LeaveModel>> response) {
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AddEditLeaveScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this, response.message(), true);
                    }

                } else if (response.code() == 200) {
                    if (response.body().size() > 0) {
                        ArrayList<LeaveModel> leaveList = response.body();
                        LeaveModel leave = leaveList.get(0);
                        Calendar calendar = Calendar.getInstance();
                        try {
                            // If the date does not parse, the calendar and button keep their
                            // current values while the other fields are still filled.
                            calendar.setTime(mDateFormatter.parse(leave.getFromDate()));
                            // Copying into the shared calendar makes the picker open on the saved
                            // date.
                            mLeaveDateCalendar.setTimeInMillis(calendar.getTimeInMillis());
                            mLeaveDateButton.setText(leave.getFromDate());
                        } catch (ParseException ignored) {
                        }
                        mNoOfDaysView.setText(leave.getNoOfDays());
                        mReasonView.setText(leave.getReason());
                        // Linear search by id string; with no match the freshly set adapter stays
                        // at position 0, so save will demand an office.
                        for (int i = 0; i < mOfficeList.size(); i++) {
                            if (mOfficeList.get(i).getOfficeId().equals(leave.getOfficeId())) {
                                mOfficeSpinner.setSelection(i);
                                break;
                            }
                        }
                    } else {
                        UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this, "No data found!", true);
                    }
                } else {
                    UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this, response.message(), true);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<LeaveModel>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this, t.getMessage(), true);
            }
        });
    }

    /**
     * Posts the form as string parameters. LeaveId "0" asks for a new leave; otherwise the edited
     * one is updated.
     */
    private void saveOrEditLeave(String leaveDate, String noOfDays, String reason, String officeId) {
        mProgressDialog.show();
        String tokenKeyValue = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmTokenKeyValue = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> postParams = new LinkedHashMap<>();
        postParams.put("FirmToken", firmTokenKeyValue);
        postParams.put("LeaveId", leaveIdToEdit);
        postParams.put("FromDate", leaveDate);
        postParams.put("NoOfDays", noOfDays);
        postParams.put("Reason", reason);
        postParams.put("OfficeId", officeId);
        postParams.put("DeviceFlag", "Android");
        Call<ResponseModel> addEditLeaveCall = mLawService.addEditLeave(postParams, tokenKeyValue);
        addEditLeaveCall.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AddEditLeaveScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this, response.message(), false);
                    }
                } else {
                    // Success is decided by the body's ResponseCode string, not the HTTP status; a
                    // body with any other code shows its Message and keeps the form open.
                    if (response.body().getResponseCode().equals("200")) {
                        // RESULT_OK goes back to the starting activity before the screen closes.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this, response.body().getMessage(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddEditLeaveScreen.this, t.getMessage(), false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id across the date button, save and cancel.
        switch (view.getId()) {
            case R.id.leave_date:
                DialogFragment leaveDateFragment = new AddEditLeaveScreen.DatePickerFragment();
                leaveDateFragment.show(getSupportFragmentManager(), "date_dialog");
                break;
            case R.id.saveButton:
                // Checks run in order and the first failure shows its alert and stops. The date
                // counts as unset while the button still reads "Select Date". Days must only be
                // non-empty, while the reason is trimmed, so "  " is rejected.
                if (mLeaveDateButton.getText().toString().equals("Select Date")) {
                    UtilsAndConstants.showAlertDialog(this, "Select leave date", false);
                } else if (mNoOfDaysView.getText().toString().length() == 0) {
                    UtilsAndConstants.showAlertDialog(this, "Enter number of days", false);
                } else if (mReasonView.getText().toString().trim().length() == 0) {
                    UtilsAndConstants.showAlertDialog(this, "Enter reason", false);
                } else if (mOfficeSpinner.getSelectedItemPosition() == 0) {
                    UtilsAndConstants.showAlertDialog(this, "Select office", false);
                } else {
                    // The spinner position indexes mOfficeList directly because both were built in
                    // the same order.
                    Office office = mOfficeList.get(mOfficeSpinner.getSelectedItemPosition());
                    saveOrEditLeave(mLeaveDateButton.getText().toString(), mNoOfDaysView.getText().toString(),
                            mReasonView.getText().toString().trim(), office.getOfficeId());
                }
                break;
            case R.id.cancelButton:
                finish();
                break;
        }
    }

    /**
     * Opens on the date in the shared calendar and writes the chosen date back into it and into
     * the button text, which save sends as FromDate.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int day = mLeaveDateCalendar.get(Calendar.DAY_OF_MONTH);
            int month = mLeaveDateCalendar.get(Calendar.MONTH);
            int year = mLeaveDateCalendar.get(Calendar.YEAR);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Month is 0-based in both DatePicker and Calendar, so it passes through unchanged;
            // the time fields keep their earlier values.
            mLeaveDateCalendar.set(year, month, day);
            mLeaveDateButton.setText(mDateFormatter.format(mLeaveDateCalendar.getTime()));
        }
    }
}
