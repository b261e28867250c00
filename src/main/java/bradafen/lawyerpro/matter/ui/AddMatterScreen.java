/*
 * Lets a user create a legal matter or, when opened with a non-"0" matter id, view an existing one
 * read-only. Start-up runs a fixed chain of four lookup requests: matter types, practice areas,
 * offices, transaction leaders. Each starts only from the previous one's success, under one
 * progress dialog that is dismissed when the chain ends or any step fails. Each fetched list is
 * kept in a field with a placeholder at index 0, so a spinner position is also the index into its
 * list, and position 0 means nothing chosen. In view mode the chain ends by loading the matter and
 * selecting its values in the filled spinners. The client field searches the server as the user
 * types, and saving validates the form and posts it as a flat string map.
 */
package bradafen.lawyerpro.matter.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.leave.model.ResponseModel;
import bradafen.lawyerpro.matter.models.MatterDetails;
import bradafen.lawyerpro.matter.models.MatterType;
import bradafen.lawyerpro.matter.models.OfficeModel;
import bradafen.lawyerpro.matter.models.PracticeArea;
import bradafen.lawyerpro.matter.models.TransactionLeader;
import bradafen.lawyerpro.outofoffice.adapter.ClientAutoSuggestAdapter;
import bradafen.lawyerpro.outofoffice.models.ClientModel;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for both the open date button and the save button; onClick tells
 * them apart by view id.
 */
public class AddMatterScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Message code and delay for the client search debounce: each edit removes the pending message
     * and posts a new one. A search therefore runs only after 300 ms pass with no further edits.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    private static final long AUTO_COMPLETE_DELAY = 300;
    /**
     * Set in onCreate so the static nested DatePickerFragment can reach this activity's calendar,
     * date button and formatter.
     */
    private static AddMatterScreen self;
    private EditText mMatterTitleView, mRemarkView;
    private Button mOpenDateView;
    private SimpleDateFormat mDateFormatter;
    private Calendar mOpenDateCalendar;
    /**
     * "0" means a new matter. Any other value, taken from the "matter_id" extra, switches the
     * screen to view mode and is sent as MatterId on save.
     */
    private String mMatterIdToEdit = "0";
    private AutoCompleteTextView mClientView;
    /**
     * The chosen client, set from a clicked suggestion or from loaded matter details; it stays
     * null until then, and save refuses to proceed while it is null.
     */
    private ClientModel mSelectedClient;
    private ClientAutoSuggestAdapter mClientAdapter;
    private Handler mClientHandler;
    private Spinner mTypeView, mPracticeAreaView, mOfficeView, mLeaderView;
    private TextView mTeamNamesView;
    private LawService mLawService;
    private SharedPreferences mSharedPrefs;
    /**
     * Each of these four lists is rebuilt by its lookup call with a placeholder at index 0, in the
     * same order as the names given to its spinner.
     */
    private ArrayList<MatterType> mMatterTypes;
    private ArrayList<PracticeArea> mPracticeAreas;
    private ArrayList<OfficeModel> mOffices;
    private ArrayList<TransactionLeader> mLeaders;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_matter);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The up arrow shown here is handled in onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        self = this;

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mLawService = RemoteApi.getClient().create(LawService.class);

        mMatterTitleView = findViewById(R.id.matter_title_view);
        mRemarkView = findViewById(R.id.remark_view);
        mOpenDateView = findViewById(R.id.open_date_view);
        mOpenDateView.setOnClickListener(this);

        mClientView = findViewById(R.id.client_view);
        mTypeView = findViewById(R.id.type_view);
        mPracticeAreaView = findViewById(R.id.practice_area_view);
        mOfficeView = findViewById(R.id.offices_view);
        mLeaderView = findViewById(R.id.leader_view);
        mTeamNamesView = findViewById(R.id.team_names_view);

        Button mSaveView = findViewById(R.id.saveButton);
        mSaveView.setOnClickListener(this);

        Bundle mExtras = getIntent().getExtras();
        // Without extras, or with a "matter_id" of "0", the screen stays in create mode.
        if (mExtras != null) {
            mMatterIdToEdit = mExtras.getString("matter_id", "0");
            // View mode retitles the screen and hides the save button, so the fields filled later
            // by getMatterDetailsUsingId can only be read.
            if(!mMatterIdToEdit.equals("0")){
                TextView mTitleView = findViewById(R.id.title_label);
                mTitleView.setText("View Matter");
                mSaveView.setVisibility(View.GONE);
            }
        }

        // The default open date is today with the time cleared to midnight. The picker dialog
        // opens on this date, and onDateSet later changes only its day, month and year.
        mOpenDateCalendar = Calendar.getInstance();
        mOpenDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mOpenDateCalendar.set(Calendar.MINUTE, 0);
        mOpenDateCalendar.set(Calendar.SECOND, 0);
        mOpenDateCalendar.set(Calendar.MILLISECOND, 0);

        // The same shared formatter shows the date here and in onDateSet, and parses the server's
        // open date in view mode. The button text, which is also what save sends, stays in one
        // pattern.
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mOpenDateView.setText(mDateFormatter.format(mOpenDateCalendar.getTime()));

        // Position 0 is the placeholder leader and hides the team names line. A real leader shows
        // it only when its team names are non-null and not blank. mLeaders is filled before this
        // spinner gets an adapter, so the index lookup lines up with it.
        mLeaderView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i > 0){
                    TransactionLeader mLeader = mLeaders.get(i);
                    if(mLeader.getTeamNames() != null && mLeader.getTeamNames().trim().length() > 0){
                        mTeamNamesView.setText(mLeader.getTeamNames());
                        mTeamNamesView.setVisibility(View.VISIBLE);
                    }else{
                        mTeamNamesView.setText("");
                        mTeamNamesView.setVisibility(View.GONE);
                    }
                }else{
                    mTeamNamesView.setText("");
                    mTeamNamesView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                
            }
        });

        // One non-cancelable spinner dialog is shared by the whole lookup chain, the details load
        // and the save request.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The autocomplete is wired before the lookup chain starts. The chain's last step in view
        // mode writes into the client field and relies on the watcher and handler already being in
        // place.
        initiateClientAutoComplete();

        getMatterTypes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply finishes this activity; other menu items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the client field: a suggestion adapter, a three-character dropdown threshold, and a
     * pick handler that records the client. A text watcher posts a debounced message, and a
     * handler turns that message into a server search.
     */
    private void initiateClientAutoComplete(){
        mClientAdapter = new ClientAutoSuggestAdapter(this, R.layout.custom_auto_complete_item);

        // The dropdown appears only once three characters are typed, but the handler still
        // searches on any non-empty text after the delay.
        mClientView.setThreshold(3);
        mClientView.setAdapter(mClientAdapter);
        mClientView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The picked client comes from the clicked row view's tag. The title is then prefilled
            // as client name, an underscore and the open date button text; for a client named Acme
            // with date text D it becomes "Acme_D".
            mSelectedClient = (ClientModel) view.getTag();
            mMatterTitleView.setText(mSelectedClient.getClientName()+"_"+mOpenDateView.getText().toString());
        });

        mClientView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher fires only on edits made after onCreate returns. By then
                // mClientHandler below is assigned. An edit drops the picked client; picking a
                // suggestion sets it again after its text is filled in.
                mSelectedClient = null;
                // Removing the pending message before posting a new one restarts the 300 ms wait
                // on every keystroke. Typing five letters quickly leads to one search for the full
                // text.
                mClientHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                mClientHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This handler was built without a looper argument, so it runs on the thread that called
        // onCreate. Non-empty text starts a search; emptied text drops the selection and clears
        // the suggestions.
        mClientHandler = new Handler(msg -> {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(mClientView.getText())) {
                    searchForClients(mClientView.getText().toString());
                }else{
                    mSelectedClient = null;
                    mClientAdapter.clearAll();
                }
            }
            return false;
        });
    }

    /**
     * Sends the typed text as SearchText, with the firm token and a bearer authorization header.
     * Both are read from shared preferences under the same fixed keys the other requests use.
     */
    private void searchForClients(String clientName) {
        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);
        rowInput.put("SearchText", clientName);

        mLawService.searchClients(rowInput, authorization).enqueue(new Callback<ArrayList<ClientModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ClientModel>> call, Response<ArrayList<ClientModel>> response) {
                // A response without a body, which includes error statuses, just empties the
                // suggestions. Search failures show no alert, unlike the lookup chain.
                if(response.body() == null){
                    mClientAdapter.clearAll();
                    return;
                }

                // Null client names are replaced with "" so each model gives exactly one name
                // string. The name list therefore stays index-aligned with the model list handed
                // to the adapter.
                ArrayList<String> mClientsList = new ArrayList<>();
                for (ClientModel mClient : response.body()) {
                    if(mClient.getClientName() == null){
                        mClient.setClientName("");
                    }
                    mClientsList.add(mClient.getClientName());
                }
                mClientAdapter.setData(mClientsList, response.body());
                mClientAdapter.setUserInput(clientName.toLowerCase());
                mClientAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ArrayList<ClientModel>> call, Throwable t) {
                mClientAdapter.clearAll();
            }
        });
    }

    /**
     * First link of the lookup chain, and the only one that shows the progress dialog; the later
     * links rely on it still being on screen. The placeholder is added before the request, so the
     * spinner has position 0 even when the server returns an empty list.
     */
    private void getMatterTypes() {
        mMatterTypes = new ArrayList<>();

        MatterType mMatterType = new MatterType();
        mMatterType.setMatterTypeId("0");
        mMatterType.setMatterTypeName("Select Matter Type");
        mMatterTypes.add(mMatterType);

        mProgressDialog.show();

        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);

        mLawService.getMatterTypes(rowInput, authorization).enqueue(new Callback<ArrayList<MatterType>>() {
            @Override
            public void onResponse(Call<ArrayList<MatterType>> call, Response<ArrayList<MatterType>> response) {
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    // A 401 whose reason is "Unauthorized" is treated as an expired session. Any
                    // other null-body response shows the server's status message.
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AddMatterScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.message(), false);
                    }
                } else {
                    // With a body and status 200, the fetched types are appended after the
                    // placeholder. The spinner is filled from the whole list, and only then does
                    // the next link start.
                    if (response.code() == 200) {
                        // An empty result leaves only the placeholder. The chain still continues,
                        // but validation will then block save at "Select matter type".
                        if(response.body().size() > 0){
                            mMatterTypes.addAll(response.body());
                        }

                        ArrayList<String> mTypes = new ArrayList<>();
                        for (MatterType mType:mMatterTypes) {
                            mTypes.add(mType.getMatterTypeName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddMatterScreen.this, android.R.layout.simple_spinner_item, mTypes);
                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        mTypeView.setAdapter(adapter);

                        // Started only here, so practice areas load strictly after matter types
                        // succeed. Any failure earlier in the chain stops every later request.
                        getPracticeAreas();
                    } else {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.message(), true);
                    }
                }
            }

            // A network failure ends the chain here. Later spinners stay without adapters, and the
            // dialog is dismissed so the screen can be used again.
            @Override
            public void onFailure(Call<ArrayList<MatterType>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddMatterScreen.this, t.getMessage(), true);
            }
        });
    }

    /**
     * Second link. Unlike the first, a null body here shows a fixed message rather than checking
     * for an expired session. Success appends areas after the placeholder and moves on to offices.
     */
    private void getPracticeAreas() {
        mPracticeAreas = new ArrayList<>();

        PracticeArea mPractice = new PracticeArea();
        mPractice.setAreaId("0");
        mPractice.setAreaName("Select Practice Area");
        mPracticeAreas.add(mPractice);
        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);

        mLawService.getPracticeAreas(rowInput, authorization).enqueue(new Callback<ArrayList<PracticeArea>>() {
            @Override
            public void onResponse(Call<ArrayList<PracticeArea>> call, Response<ArrayList<PracticeArea>> response) {
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    UtilsAndConstants.showAlertDialog(AddMatterScreen.this, "PA#Something went wrong, try again later!", true);
                } else {
                    if (response.code() == 200) {
                        if(response.body().size() > 0){
                            mPracticeAreas.addAll(response.body());
                        }

                        ArrayList<String> mAreaNames = new ArrayList<>();
                        for (PracticeArea mArea:mPracticeAreas) {
                            mAreaNames.add(mArea.getAreaName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddMatterScreen.this, android.R.layout.simple_spinner_item, mAreaNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        mPracticeAreaView.setAdapter(adapter);

                        getOffices();
                    } else {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PracticeArea>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddMatterScreen.this, t.getMessage(), true);
            }
        });
    }

    /**
     * Third link. Besides filling the office spinner, it preselects the office the server marks as
     * default.
     */
    private void getOffices() {
        mOffices = new ArrayList<>();

        OfficeModel mDefaultOffice = new OfficeModel();
        mDefaultOffice.setOfficeId("0");
        mDefaultOffice.setOfficeName("Select Office");
        mOffices.add(mDefaultOffice);
        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);

        mLawService.getAllOffices(rowInput, authorization).enqueue(new Callback<ArrayList<OfficeModel>>() {
            @Override
            public void onResponse(Call<ArrayList<OfficeModel>> call, Response<ArrayList<OfficeModel>> response) {
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    UtilsAndConstants.showAlertDialog(AddMatterScreen.this, "Offices#Something went wrong, try again later!", true);
                } else {
                    if (response.code() == 200) {
                        if(response.body().size() > 0){
                            mOffices.addAll(response.body());
                        }

                        ArrayList<String> mOfficeNames = new ArrayList<>();
                        // position counts every entry, including the placeholder, so it equals the
                        // spinner index. If several offices have the flag set to 1, the last one
                        // wins. With the placeholder plus offices A and B, where B is flagged,
                        // defaultPosition becomes 2; with no flagged office it stays 0.
                        int position = 0;
                        int defaultPosition = 0;
                        for (OfficeModel mOffice:mOffices) {
                            mOfficeNames.add(mOffice.getOfficeName());
                            if(mOffice.getIsDefaultOffice() == 1){
                                defaultPosition = position;
                            }
                            position++;
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddMatterScreen.this, android.R.layout.simple_spinner_item, mOfficeNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        mOfficeView.setAdapter(adapter);
                        mOfficeView.setSelection(defaultPosition);

                        // Leaders are requested only after the office spinner has its adapter and
                        // default selection.
                        getTransactionLeaders();
                    } else {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<OfficeModel>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddMatterScreen.this, t.getMessage(), true);
            }
        });
    }

    /**
     * Last lookup link. It decides how the chain ends: create mode dismisses the dialog here,
     * while view mode leaves it shown and hands off to getMatterDetailsUsingId.
     */
    private void getTransactionLeaders() {
        mLeaders = new ArrayList<>();

        TransactionLeader mDefaultLeader = new TransactionLeader();
        mDefaultLeader.setLeaderId("0");
        mDefaultLeader.setLeaderName("Select Transaction Leader");
        mLeaders.add(mDefaultLeader);
        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);

        mLawService.getTransactionLeaders(rowInput, authorization).enqueue(new Callback<ArrayList<TransactionLeader>>() {
            @Override
            public void onResponse(Call<ArrayList<TransactionLeader>> call, Response<ArrayList<TransactionLeader>> response) {
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    UtilsAndConstants.showAlertDialog(AddMatterScreen.this, "TL#Something went wrong, try again later!", true);
                } else {
                    if (response.code() == 200) {
                        if(response.body().size() > 0){
                            mLeaders.addAll(response.body());
                        }

                        ArrayList<String> mLeaderNames = new ArrayList<>();
                        for (TransactionLeader mLeader:mLeaders) {
                            mLeaderNames.add(mLeader.getLeaderName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddMatterScreen.this, android.R.layout.simple_spinner_item, mLeaderNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        // Setting the adapter selects position 0, so the leader listener hides the
                        // team names until a real leader is picked.
                        mLeaderView.setAdapter(adapter);

                        // Details are loaded only after all four lists exist, because selecting
                        // the matter's values needs their positions.
                        if(!mMatterIdToEdit.equals("0")){
                            getMatterDetailsUsingId();
                        }else{
                            mProgressDialog.dismiss();
                        }
                    } else {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<TransactionLeader>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddMatterScreen.this, t.getMessage(), true);
            }
        });
    }

    /**
     * Loads one matter by id and copies each value into its field, disabling every field as it
     * goes. The dialog is dismissed first on every response path.
     */
    private void getMatterDetailsUsingId() {
        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);
        rowInput.put("MatterId", mMatterIdToEdit);

        mLawService.getMatterById(rowInput, authorization).enqueue(new Callback<MatterDetails>() {
            @Override
            public void onResponse(Call<MatterDetails> call, Response<MatterDetails> response) {
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    UtilsAndConstants.showAlertDialog(AddMatterScreen.this, "MatterDetails#Something went wrong, try again later!", true);
                } else {
                    if (response.code() == 200) {
                        // setText fires the client watcher, which sets mSelectedClient to null and
                        // queues a search. The client model must therefore be built after this
                        // call, or the watcher would clear it again.
                        mClientView.setEnabled(false);
                        mClientView.setText(response.body().getClientName());

                        mSelectedClient = new ClientModel();
                        mSelectedClient.setClientId(response.body().getClientId());
                        mSelectedClient.setClientName(response.body().getClientName());

                        // Each spinner's position is found by a linear scan comparing string ids
                        // in list order. If no id matches, the spinner keeps its current
                        // selection: the placeholder for most, the default office for offices.
                        int mPosition = 0;
                        for(MatterType mMatterType:mMatterTypes){
                            if(mMatterType.getMatterTypeId().equals(response.body().getMatterTypeId())){
                                mTypeView.setSelection(mPosition);
                                break;
                            }
                            mPosition++;
                        }
                        mTypeView.setEnabled(false);

                        mMatterTitleView.setText(response.body().getMatterTitle());
                        mMatterTitleView.setEnabled(false);

                        // The open date is parsed with the shared formatter so the calendar
                        // matches the shown text. If parsing fails, both the calendar and the
                        // button keep today's date.
                        try {
                            mOpenDateCalendar.setTime(mDateFormatter.parse(response.body().getOpenDate()));
                            mOpenDateView.setText(response.body().getOpenDate());
                        } catch (ParseException ignored) {
                        }
                        mOpenDateView.setEnabled(false);

                        mPosition = 0;
                        for(PracticeArea mPracticeArea:mPracticeAreas){
                            if(mPracticeArea.getAreaId().equals(response.body().getPracticeAreaId())){
                                mPracticeAreaView.setSelection(mPosition);
                                break;
                            }
                            mPosition++;
                        }
                        mPracticeAreaView.setEnabled(false);

                        mPosition = 0;
                        for(OfficeModel mOffice:mOffices){
                            if(mOffice.getOfficeId().equals(response.body().getOfficeId())){
                                mOfficeView.setSelection(mPosition);
                                break;
                            }
                            mPosition++;
                        }
                        mOfficeView.setEnabled(false);

                        mPosition = 0;
                        for(TransactionLeader mLeader:mLeaders){
                            if(mLeader.getLeaderId().equals(response.body().getTransactionLeaderId())){
                                mLeaderView.setSelection(mPosition);
                                break;
                            }
                            mPosition++;
                        }
                        mLeaderView.setEnabled(false);

                        mRemarkView.setText(response.body().getRemark());
                        mRemarkView.setEnabled(false);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<MatterDetails> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddMatterScreen.this, t.getMessage(), true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The same listener serves both buttons, so the view id picks the action.
        switch (view.getId()) {
            case R.id.open_date_view:
                // A new picker fragment is made on each tap; it reads and writes the open date
                // through the static self reference.
                DialogFragment mDatePicker = new DatePickerFragment();
                mDatePicker.show(getSupportFragmentManager(), "open_date");
                break;
            case R.id.saveButton:
                // Checks run in form order, and only the first failing one shows its message. A
                // spinner at position 0 still holds the placeholder, so it counts as not chosen.
                if(mSelectedClient == null){
                    UtilsAndConstants.showAlertDialog(this, "Select client", false);
                }else if(mTypeView.getSelectedItemPosition() == 0){
                    UtilsAndConstants.showAlertDialog(this, "Select matter type", false);
                }else if(mMatterTitleView.getText().toString().trim().length() == 0){
                    UtilsAndConstants.showAlertDialog(this, "Enter matter title", false);
                }else if(mPracticeAreaView.getSelectedItemPosition() == 0){
                    UtilsAndConstants.showAlertDialog(this, "Select practice area", false);
                }else if(mOfficeView.getSelectedItemPosition() == 0){
                    UtilsAndConstants.showAlertDialog(this, "Select office", false);
                }else if(mLeaderView.getSelectedItemPosition() == 0){
                    UtilsAndConstants.showAlertDialog(this, "Select transaction leader", false);
                }else{
                    String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
                    // Because each list starts with the same placeholder as its spinner, the
                    // selected position indexes the chosen model directly. Choosing the third
                    // spinner row gives the second fetched item at index 2.
                    MatterType mMatterType = mMatterTypes.get(mTypeView.getSelectedItemPosition());
                    PracticeArea mPracticeArea = mPracticeAreas.get(mPracticeAreaView.getSelectedItemPosition());
                    OfficeModel mOffice = mOffices.get(mOfficeView.getSelectedItemPosition());
                    TransactionLeader mLeader = mLeaders.get(mLeaderView.getSelectedItemPosition());

                    // The map is posted in insertion order. MatterId stays "0" for a new matter,
                    // and OpenDate is the button text in the shared formatter's pattern. Details
                    // and PartnerId are always sent as "" and "0".
                    LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
                    rowInput.put("FirmToken", firmToken);
                    rowInput.put("MatterId", mMatterIdToEdit);
                    rowInput.put("ClientId", mSelectedClient.getClientId());
                    rowInput.put("MatterTypeId", mMatterType.getMatterTypeId());
                    rowInput.put("MatterTitle", mMatterTitleView.getText().toString().trim());
                    rowInput.put("OpenDate", mOpenDateView.getText().toString());
                    rowInput.put("PracticeAreaId", mPracticeArea.getAreaId());
                    rowInput.put("OfficeId", mOffice.getOfficeId());
                    rowInput.put("Details", "");
                    rowInput.put("PartnerId", "0");
                    rowInput.put("TransactionLeaderId", mLeader.getLeaderId());
                    rowInput.put("Remark", mRemarkView.getText().toString().trim());
                    rowInput.put("DeviceFlag", "Android");
                    saveOrEditMatter(rowInput);
                }
                break;
        }
    }

    /**
     * Posts the form and reports the outcome in an alert. Success is judged by the "200" response
     * code string inside the body, not by the HTTP status; a missing body uses the same
     * expired-session test as the first lookup.
     */
    private void saveOrEditMatter(LinkedHashMap<String, String> rowInput) {
        mProgressDialog.show();
        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        mLawService.addEditMatter(rowInput, authorization).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AddMatterScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.message(), false);
                    }
                } else {
                    if (response.body().getResponseCode().equals("200")) {
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.body().getMessage(), true);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddMatterScreen.this, response.body().getMessage(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddMatterScreen.this, t.getMessage(), false);
            }
        });
    }

    /**
     * Static nested dialog fragment, so it has no implicit reference to the activity. It reaches
     * the calendar, date button and formatter only through the static self field set in onCreate.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker at the currently chosen open date
            final int day = self.mOpenDateCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar's month is zero-based, and DatePickerDialog takes it in the same form, so
            // the value passes through unchanged.
            final int month = self.mOpenDateCalendar.get(Calendar.MONTH);
            final int year = self.mOpenDateCalendar.get(Calendar.YEAR);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the chosen date and show it on the open date button
            self.mOpenDateCalendar.set(year, month, day);
            // Calendar.set(year, month, day) leaves the midnight time from onCreate untouched. The
            // new text is what the save request sends as OpenDate.
            self.mOpenDateView.setText(self.mDateFormatter.format(self.mOpenDateCalendar.getTime()));
        }
    }
}
