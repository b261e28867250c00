/*
 * Runs the screen that creates or edits a contact of one of three kinds (type ids "1", "2" and
 * "3", shown as Company, Company Contact and Individual) by swapping a form for that kind into the
 * fields container. Start-up is a chain of requests: countries load first, then name titles, then
 * the type spinner is filled and its selection inflates a form, and in edit mode the contact's
 * details are fetched last to fill that form. One progress dialog stays up from the countries
 * request until the chain ends or fails. The current form's views, its address and phone rows and
 * the chosen company live in shared fields, which save reads to build the request map for the
 * add/edit call. Company names are searched as the user types, after a short pause, so a burst of
 * keystrokes sends one query.
 */
package bradafen.lawyerpro.contacts.ui;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.contacts.adapters.CompanySuggetionAdapter;
import bradafen.lawyerpro.contacts.models.AddressModel;
import bradafen.lawyerpro.contacts.models.City;
import bradafen.lawyerpro.contacts.models.Company;
import bradafen.lawyerpro.contacts.models.ContactDetailsResponse;
import bradafen.lawyerpro.contacts.models.ContactType;
import bradafen.lawyerpro.contacts.models.Country;
import bradafen.lawyerpro.contacts.models.EmailModel;
import bradafen.lawyerpro.contacts.models.NameTitle;
import bradafen.lawyerpro.contacts.models.PhoneModel;
import bradafen.lawyerpro.landing.fragments.ContactsFragment;
import bradafen.lawyerpro.leave.model.ResponseModel;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for both the save and cancel buttons; the toolbar's back arrow is
 * handled separately in onOptionsItemSelected.
 */
public class AddContactScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * The what-code of the single delayed message that debounces company searches; each keystroke
     * removes any pending message with this code before queuing a new one.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    /**
     * Milliseconds between the last keystroke in the company field and the search request.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;

    /**
     * Source of both tokens sent with every request on this screen.
     */
    private SharedPreferences mSharedPrefs;
    /**
     * One dialog shared by all requests; several callbacks show and dismiss it, so a show in one
     * request may be closed by another's response.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created once in onCreate; all network calls of the screen go through it.
     */
    private LawService mLawService;

    /**
     * The type spinner drives which form is shown; the name title spinner is rebound each time a
     * person form is inflated.
     */
    private Spinner mContactTypeView, mNameTitleView;
    /**
     * The form is always inserted into and removed from index 4 of the fields container. The
     * address container exists only in the company form, the phone container only in the two
     * person forms.
     */
    private ViewGroup mContactsFieldsContainer, mAddressContainer, mPhoneContainer;

    /**
     * Rebound on every form inflation so they point at the form on screen; the company form sets
     * only the code view among these.
     */
    private EditText mCodeView, mPhoneView, mFirstNameView, mLastNameView;
    /**
     * Filled with the addresses of the chosen company; bound only by the company contact form.
     */
    private RadioGroup mAddressRadioView;
    private TextView mAddressLabel;

    private TextView mCompanyLabel;
    private AutoCompleteTextView mCompanyView;
    /**
     * The company picked from the suggestions or rebuilt from loaded details; the company contact
     * save refuses to proceed while it is null.
     */
    private Company mSelectedCompany;

    /**
     * mSelectedTypeId holds "1", "2" or "3" once a form is chosen and "0" until then.
     * mContactIdToEdit of "0" means a new contact; any other value puts the screen in edit mode
     * and is sent as ContactId.
     */
    private String mSelectedTypeId = "0", mContactIdToEdit = "0";
    /**
     * True while a form sits at index 4, so the next type change knows to remove it first.
     */
    private boolean mAlreadyAddedLayout;
    /**
     * The three fixed types; a spinner position is the index into this list.
     */
    private ArrayList<ContactType> mTypeObjects;
    /**
     * Each name list runs parallel to its model list, so one spinner position gives both the shown
     * text and the model sent; index 0 of countries, cities and titles is a placeholder.
     */
    private ArrayList<String> mCountryNames, mCityNames, mNameTitles;
    private ArrayList<Country> mCountryList;
    private ArrayList<City> mCityList;
    // The country whose cities were asked for last; only its answer fills the city spinner.
    private String mCityCountryId;
    private ArrayList<NameTitle> mNameTitleList;
    /**
     * Holds the search results shown under the company field; refilled by each search response.
     */
    private CompanySuggetionAdapter mCompanyAdapter;
    // The edited contact's e-mails: the form has no e-mail fields, so save sends them back as
    // loaded (none for a new contact).
    private ArrayList<EmailModel> mEmailList = new ArrayList<>();

    /**
     * Posts the debounced search on the thread that created it, which is the UI thread since
     * onCreate creates it.
     */
    private Handler mCompanyHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_contact);
        setSupportActionBar(findViewById(R.id.toolbar));
        //Draw back arrow and perform action
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // No form is attached yet; the first spinner selection will add one.
        mAlreadyAddedLayout = false;
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        // Builds the service from the shared client, so every request below uses its base
        // settings.
        mLawService = RemoteApi.getClient().create(LawService.class);

        mContactTypeView = findViewById(R.id.type_view);
        mContactsFieldsContainer = findViewById(R.id.contact_info_container);
        mCompanyLabel = findViewById(R.id.company_label);
        mCompanyView = findViewById(R.id.company_name_view);

        // contact_type chooses the starting form and contact_id, when not "0", makes this an edit;
        // without extras both stay "0", which opens the Company form for a new contact.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSelectedTypeId = extras.getString("contact_type", "0");

            mContactIdToEdit = extras.getString("contact_id", "0");
            if (!mContactIdToEdit.equals("0")) {
                TextView titleLabel = findViewById(R.id.title_label);
                titleLabel.setText("Edit Contact");
            }
        }

        Button saveButton = findViewById(R.id.saveButton);
        Button cancelButton = findViewById(R.id.cancelButton);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Not cancelable, so the chained start-up requests cannot be interrupted by tapping
        // outside the dialog.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The auto-complete wiring must exist before any form is shown, since the company and
        // company contact forms reuse the same field.
        initiateCompanyAutoComplete();

        // Starts the request chain; the type spinner and forms are only set up after countries and
        // name titles arrive.
        getAllCountries();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled here; other items go to the framework.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //////////////////////////////////////////////////////////////
    //                     Initiate contact type              //
    //////////////////////////////////////////////////////////////////
    private void setContactTypes() {
        // The ids here are the type ids used everywhere else on the screen and sent as
        // ContactType.
        mTypeObjects = new ArrayList();
        ContactType companyType = new ContactType("1", "Company");
        ContactType companyContactType = new ContactType("2", "Company Contact");
        ContactType individualType = new ContactType("3", "Individual");

        mTypeObjects.add(companyType);
        mTypeObjects.add(companyContactType);
        mTypeObjects.add(individualType);

        ArrayList<String> types = new ArrayList();
        int position = 0;
        int selectedPosition = 0;

        // Finds the position whose id matches the incoming type: for contact_type "3" the loop
        // ends with selectedPosition 2; an unknown or "0" id leaves it at 0, the Company form.
        for (ContactType type : mTypeObjects) {
            types.add(type.getTypeName());
            if (type.getTypeId().equals(mSelectedTypeId)) {
                selectedPosition = position;
            }
            position++;
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, types);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // attaching data adapter to spinner
        mContactTypeView.setAdapter(dataAdapter);
        // Each selection replaces the form: the old one is dropped, the type id is updated, and
        // the matching form is inflated at index 4.
        mContactTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Removing index 4 relies on the container holding its fixed children before the
                // form, so the form is the child at that index.
                if (mAlreadyAddedLayout) {
                    mContactsFieldsContainer.removeViewAt(4);
                    mAlreadyAddedLayout = false;
                }

                // Spinner positions 0, 1 and 2 map to type ids "1", "2" and "3", matching the
                // order of mTypeObjects.
                if (position == 0) {
                    mSelectedTypeId = "1";
                    mAlreadyAddedLayout = true;
                    //Company selected
                    addCompanyLayout();

                } else if (position == 1) {
                    mSelectedTypeId = "2";
                    mAlreadyAddedLayout = true;
                    //Company contact selected
                    addCompanyContactLayout();

                } else if (position == 2) {
                    mSelectedTypeId = "3";
                    mAlreadyAddedLayout = true;
                    //Individual selected
                    addIndividualContactLayout();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selecting the position is what makes the listener inflate the first form, on the
        // spinner's next layout. The details request in edit mode is posted to follow it.
        mContactTypeView.setSelection(selectedPosition);
    }

    //////////////////////////////////////////////////////////////
    //                      Initiate company auto complete    //
    //////////////////////////////////////////////////////////////////
    private void initiateCompanyAutoComplete() {

        // Suggestions come from network searches rather than from filtering a fixed list; the
        // adapter is fed by searchForCompanies.
        mCompanyAdapter = new CompanySuggetionAdapter(this, R.layout.custom_auto_complete_item);
        // The field's own dropdown needs three typed characters, though the debounced search runs
        // for any non-empty text.
        mCompanyView.setThreshold(3);
        mCompanyView.setAdapter(mCompanyAdapter);
        // Picking a suggestion means different things per type: in Company mode the name is
        // refused because it matches an existing company, otherwise the chosen company is kept
        // and, for a company contact, its addresses are loaded.
        mCompanyView.setOnItemClickListener((adapterView, view, position, l) -> {
            if (mSelectedTypeId.equals("1")) {
                mSelectedCompany = null;
                mCompanyView.setText("");
                UtilsAndConstants.showAlertDialog(this, "This company is already exist!", false);
            } else {
                // The cast relies on each suggestion row carrying its Company as the view tag.
                mSelectedCompany = (Company) view.getTag();
                if (mSelectedTypeId.equals("2")) {
                    getCompanyWiseAddresses(mSelectedCompany.getCompanyId());
                }
            }
        });

        // Each text change restarts the 300 ms timer: typing "acm" then "acme" inside that time
        // removes the first message, so only "acme" is searched.
        mCompanyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // mCompanyHandler is created further down in this method, but text changes only
                // arrive after setup finishes, so it exists by then.
                mCompanyHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                mCompanyHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE,
                        AUTO_COMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Runs when the timer fires and reads the field's text at that moment, not the text from
        // when the key was pressed.
        mCompanyHandler = new Handler(msg -> {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(mCompanyView.getText())) {
                    searchForCompanies(mCompanyView.getText().toString());
                } else {
                    mSelectedCompany = null;
                    mCompanyAdapter.clearAll();
                }
            }
            // Returning false lets the handler's default handling run, which does nothing further
            // here.
            return false;
        });

    }

    //////////////////////////////////////////////////////////////
    //                Search for companies                   //
    //////////////////////////////////////////////////////////////////
    private void searchForCompanies(String searchKey) {

        // Both tokens are read fresh for each request; the API token gets the "bearer " prefix and
        // is passed apart from the body map.
        String apiToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // A LinkedHashMap keeps the body keys in insertion order when serialised.
        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);
        rowInput.put("SearchText", searchKey);

        mLawService.searchCompanies(rowInput, apiToken).enqueue(new Callback<ArrayList<Company>>() {
            @Override
            public void onResponse(Call<ArrayList<Company>> call, Response<ArrayList<Company>> response) {
                // A response without a body, such as an error status, empties the suggestions
                // instead of keeping stale ones.
                if(response.body() == null) {
                    mCompanyAdapter.clearAll();
                } else {
                    ArrayList<String> companyNames = new ArrayList<>();
                    for (Company company : response.body()) {
                        // Null names become empty strings so the name list never holds null and
                        // stays aligned, index for index, with the company list passed beside it.
                        if (company.getCompanyName() == null) {
                            company.setCompanyName("");
                        }
                        companyNames.add(company.getCompanyName());
                    }
                    mCompanyAdapter.setData(companyNames, response.body());
                    // The adapter gets the lower-cased current text, read at response time, for
                    // its own matching.
                    mCompanyAdapter.setUserInput(mCompanyView.getText().toString().toLowerCase());
                    mCompanyAdapter.notifyDataSetChanged();
                }
            }

            // A failed search leaves the current suggestions unchanged and shows nothing.
            @Override
            public void onFailure(Call<ArrayList<Company>> call, Throwable t) {

            }
        });
    }


    //////////////////////////////////////////////////////////////
    //                           Load name titles              //
    //////////////////////////////////////////////////////////////////
    private void getNameTitlesData() {
        // Rebuilt on each call; index 0 is the "Select" placeholder with id "0", which the save
        // checks reject by position.
        mNameTitleList = new ArrayList<>();
        mNameTitles = new ArrayList<>();

        NameTitle title = new NameTitle();
        title.setTitleId("0");
        title.setTitleName("Select");

        mNameTitleList.add(title);

        String apiToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);

        mLawService.getNameTitles(rowInput, apiToken).enqueue(new Callback<ArrayList<NameTitle>>() {
            @Override
            public void onResponse(Call<ArrayList<NameTitle>> call, Response<ArrayList<NameTitle>> response) {
                // A missing body ends the start-up chain here: no type spinner or form is set up.
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    UtilsAndConstants.showAlertDialog(AddContactScreen.this, "ADDR#Something went wrong, try again later!", true);
                } else {
                    // Only status 200 continues the chain; the placeholder is kept even when the
                    // server returns no titles.
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            mNameTitleList.addAll(response.body());
                        }

                        for (NameTitle title : mNameTitleList) {
                            mNameTitles.add(title.getTitleName());
                        }

                        // Titles must be loaded before the forms are inflated, since the person
                        // forms copy mNameTitles into their title spinner.
                        setContactTypes();

                        if (!mContactIdToEdit.equals("0")) {
                            // Posted, so it is sent after the spinner's layout, which queues the
                            // listener call that adds the form; the details then find the form.
                            mContactTypeView.post(() -> getContactDetailsById());
                        } else {
                            // For a new contact the chain ends here, so the dialog shown for
                            // countries is closed now.
                            mProgressDialog.dismiss();
                        }
                    } else {
                        // A non-200 status also stops the chain before any form exists.
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<NameTitle>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, t.getMessage(), true);
            }
        });
    }

    /**
     * Loads the contact being edited and fills the form already on screen; the type sent is the
     * one chosen from the extras, so the form and the details match in kind.
     */
    private void getContactDetailsById() {
        String apiToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);
        rowInput.put("ContactId", mContactIdToEdit);
        rowInput.put("ContactType", mSelectedTypeId);

        mLawService.getContactDetailsById(rowInput, apiToken).enqueue(new Callback<ContactDetailsResponse>() {
            @Override
            public void onResponse(Call<ContactDetailsResponse> call, Response<ContactDetailsResponse> response) {
                // This is the last request in the edit chain, so the dialog closes whatever the
                // result.
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    UtilsAndConstants.showAlertDialog(AddContactScreen.this, "#Edit Contact: Something went wrong, try again later!", true);
                } else {
                    if (response.code() == 200) {
                        // Kept for the save, which sends these e-mails back unchanged.
                        mEmailList = response.body().getEmailList();

                        if (mSelectedTypeId.equals("1")) {
                            // Setting the company text fires the text watcher too, so a company
                            // search is queued 300 ms later.
                            mCompanyView.setText(response.body().getCompanyName());
                            mCodeView.setText(response.body().getCode());

                            // Each loaded address becomes a row with its server id, so saving
                            // sends those ids back rather than "0".
                            if (response.body().getAddressList() != null) {
                                for (AddressModel addressModel : response.body().getAddressList()) {
                                    Country country = new Country(addressModel.getCountryId(), addressModel.getCountryName());
                                    City city = new City(addressModel.getCityId(), addressModel.getCityName());
                                    addAddressToContainer(addressModel.getAddressId(), addressModel.getAddress(), city, country, addressModel.getPinCode());
                                }
                            }

                        } else if (mSelectedTypeId.equals("2")) {

                            mCompanyView.setText(response.body().getCompanyName());
                            // Rebuilt from the response so a company contact can be saved without
                            // searching for the company again.
                            mSelectedCompany = new Company();
                            mSelectedCompany.setCompanyId(response.body().getCompanyId());
                            mSelectedCompany.setCompanyName(response.body().getCompanyName());

                            // Selects the first title whose id matches the contact's; with no
                            // match the spinner keeps its current position.
                            int position = 0;
                            for (NameTitle titleModel : mNameTitleList) {
                                if (titleModel.getTitleId().equals(response.body().getNameTitleId())) {
                                    mNameTitleView.setSelection(position);
                                    break;
                                }
                                position++;
                            }

                            mFirstNameView.setText(response.body().getFirstName());
                            mLastNameView.setText(response.body().getLastName());

                            // Fills the address choices the same way getCompanyWiseAddresses does,
                            // so the first address starts checked.
                            if (response.body().getAddressList().size() > 0) {
                                mAddressLabel.setVisibility(View.VISIBLE);
                                mAddressRadioView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < response.body().getAddressList().size(); i++) {
                                    AddressModel addressModel = response.body().getAddressList().get(i);
                                    RadioButton radioButton = new RadioButton(AddContactScreen.this);
                                    radioButton.setText(addressModel.getAddress());
                                    // Ids run from 1 upward so the save can look up the checked
                                    // button through getCheckedRadioButtonId and findViewById.
                                    radioButton.setId(i + 1);
                                    radioButton.setTag(addressModel);
                                    LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                            RadioGroup.LayoutParams.MATCH_PARENT,
                                            RadioGroup.LayoutParams.WRAP_CONTENT);

                                    // The first button starts checked so an address is chosen by
                                    // default; later ones get a 10 pixel top gap.
                                    if (i == 0) {
                                        radioButton.setChecked(true);
                                    } else {
                                        layoutParams.setMargins(0, 10, 0, 0);
                                    }

                                    mAddressRadioView.addView(radioButton, i, layoutParams);
                                }

                            }

                            // Each loaded phone keeps its own id in its row tag, unlike phones
                            // typed in, which get "0".
                            if (response.body().getPhoneList().size() > 0) {
                                for (int i = 0; i < response.body().getPhoneList().size(); i++) {
                                    PhoneModel phoneModel = response.body().getPhoneList().get(i);
                                    addPhoneToContainer(phoneModel);
                                }
                            }

                        } else if (mSelectedTypeId.equals("3")) {
                            // Same title lookup as for a company contact; the individual form also
                            // fills the code field.
                            int position = 0;
                            for (NameTitle titleModel : mNameTitleList) {
                                if (titleModel.getTitleId().equals(response.body().getNameTitleId())) {
                                    mNameTitleView.setSelection(position);
                                    break;
                                }
                                position++;
                            }

                            mFirstNameView.setText(response.body().getFirstName());
                            mLastNameView.setText(response.body().getLastName());

                            mCodeView.setText(response.body().getCode());

                            if (response.body().getPhoneList().size() > 0) {
                                for (int i = 0; i < response.body().getPhoneList().size(); i++) {
                                    PhoneModel phoneModel = response.body().getPhoneList().get(i);
                                    addPhoneToContainer(phoneModel);
                                }
                            }

                        }

                    } else {
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ContactDetailsResponse> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, t.getMessage(), true);
            }
        });
    }

    //////////////////////////////////////////////////////////////
    //                     Company wise addresses                //
    //////////////////////////////////////////////////////////////////
    private void getCompanyWiseAddresses(String companyId) {

        // Old choices are hidden and removed before the request, so switching company never mixes
        // two companies' addresses, and a company with none leaves the group hidden.
        mAddressLabel.setVisibility(View.GONE);
        mAddressRadioView.setVisibility(View.GONE);
        mAddressRadioView.removeAllViews();

        mProgressDialog.show();

        String apiToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);
        rowInput.put("CompanyId", companyId);

        mLawService.getCompanyAddresses(rowInput, apiToken).enqueue(new Callback<ArrayList<AddressModel>>() {
            @Override
            public void onResponse(Call<ArrayList<AddressModel>> call, Response<ArrayList<AddressModel>> response) {
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    UtilsAndConstants.showAlertDialog(AddContactScreen.this, "ADDR#Something went wrong, try again later!", true);
                } else {
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            mAddressLabel.setVisibility(View.VISIBLE);
                            mAddressRadioView.setVisibility(View.VISIBLE);
                            // For three addresses the buttons get ids 1, 2 and 3, and only the
                            // first is checked.
                            for (int i = 0; i < response.body().size(); i++) {
                                AddressModel addressModel = response.body().get(i);
                                RadioButton radioButton = new RadioButton(AddContactScreen.this);
                                radioButton.setText(addressModel.getAddress());
                                radioButton.setId(i + 1);
                                radioButton.setTag(addressModel);
                                LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                        RadioGroup.LayoutParams.MATCH_PARENT,
                                        RadioGroup.LayoutParams.WRAP_CONTENT);

                                if (i == 0) {
                                    radioButton.setChecked(true);
                                } else {
                                    layoutParams.setMargins(0, 10, 0, 0);
                                }

                                mAddressRadioView.addView(radioButton, i, layoutParams);
                            }
                        }
                    } else {
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, response.message(), false);
                    }

                }

            }

            @Override
            public void onFailure(Call<ArrayList<AddressModel>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, t.getMessage(), true);
            }
        });
    }


    //////////////////////////////////////////////////////////////
    //                      Load Countries                    //
    //////////////////////////////////////////////////////////////////
    private void getAllCountries() {
        // Rebuilt on each call with the "Select Country" placeholder, id "0", at index 0.
        mCountryList = new ArrayList<>();
        mCountryNames = new ArrayList<>();

        Country country = new Country("0", "Select Country");

        mCountryList.add(country);

        // Shown here and left up through the name title request; getNameTitlesData or
        // getContactDetailsById closes it.
        mProgressDialog.show();

        String apiToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);

        mLawService.getCountries(rowInput, apiToken).enqueue(new Callback<ArrayList<Country>>() {
            @Override
            public void onResponse(Call<ArrayList<Country>> call, Response<ArrayList<Country>> response) {
                // A missing body stops the chain with the dialog closed, so no form is ever shown.
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    UtilsAndConstants.showAlertDialog(AddContactScreen.this, "C#Something went wrong, try again later!", true);
                } else {
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            mCountryList.addAll(response.body());
                        }

                        // Names are built only on status 200, in the same order as mCountryList,
                        // so a country spinner position indexes both lists.
                        for (Country country : mCountryList) {
                            mCountryNames.add(country.getCountryName());
                        }
                    } else {
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, response.message(), false);
                    }
                    // The chain goes on to name titles even when the country status is not 200.
                    getNameTitlesData();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Country>> call, Throwable t) {
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, t.getMessage(), true);
            }
        });
    }


    //////////////////////////////////////////////////////////////
    //                           Load cities                    //
    //////////////////////////////////////////////////////////////////
    private void getAllCities(String countryId, Spinner cityNameView) {
        // Remembered before sending so an older answer can be told apart from the latest one.
        mCityCountryId = countryId;
        String apiToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, String> rowInput = new LinkedHashMap<>();
        rowInput.put("FirmToken", firmToken);
        rowInput.put("CountryId", countryId);

        // Each country selection sends a request, including the placeholder, which asks for cities
        // of country "0".
        mLawService.getCities(rowInput, apiToken).enqueue(new Callback<ArrayList<City>>() {
            @Override
            public void onResponse(Call<ArrayList<City>> call, Response<ArrayList<City>> response) {
                // An answer for a country chosen before the current one is dropped.
                if (!countryId.equals(mCityCountryId)) return;
                if (response.body() == null) {
                    UtilsAndConstants.showAlertDialog(AddContactScreen.this, "CT#Something went wrong, try again later!", true);
                } else {
                    if (response.code() == 200) {
                        // Recreated per response, so city spinner positions index into the list
                        // its adapter is built from.
                        mCityList = new ArrayList<>();
                        mCityNames = new ArrayList<>();

                        // The "Select City" placeholder keeps position 0 meaning no city, which
                        // the add-address check rejects.
                        mCityList.add(new City("0", "Select City"));

                        if (response.body().size() > 0) {
                            mCityList.addAll(response.body());
                        }

                        for (City city : mCityList) {
                            mCityNames.add(city.getCityName());
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter(AddContactScreen.this,
                                android.R.layout.simple_spinner_item, mCityNames);
                        // Drop down layout style - list view with radio button
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        // A new adapter also moves the city spinner back to position 0, the
                        // placeholder.
                        cityNameView.setAdapter(dataAdapter);
                    } else {
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<City>> call, Throwable t) {
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, t.getMessage(), true);
            }
        });
    }


    //////////////////////////////////////////////////////////////
    //               Add company layout                         //
    //////////////////////////////////////////////////////////////////
    private void addCompanyLayout() {
        mCompanyLabel.setVisibility(View.VISIBLE);
        mCompanyView.setVisibility(View.VISIBLE);
        // In Company mode the field takes a new company name, so no search hint is shown and any
        // previous selection is dropped.
        mCompanyView.setHint("");
        mCompanyView.setText("");
        mSelectedCompany = null;

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_add_company, mContactsFieldsContainer, false);

        mCodeView = rootView.findViewById(R.id.code_view);
        EditText addressView = rootView.findViewById(R.id.address_view);
        Spinner countryNameView = rootView.findViewById(R.id.country_view);
        Spinner cityNameView = rootView.findViewById(R.id.city_view);
        EditText postCodeView = rootView.findViewById(R.id.post_code_view);
        Button addAddressBtn = rootView.findViewById(R.id.add_address_view);
        mAddressContainer = rootView.findViewById(R.id.address_container);

        // Countries are loaded before any form is created, so the list is normally present; the
        // check guards a form built without it.
        if (mCountryNames != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, mCountryNames);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            // attaching data adapter to spinner
            countryNameView.setAdapter(dataAdapter);
        }

        countryNameView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes mCountryList because its adapter was built from the
                // parallel mCountryNames.
                getAllCities(mCountryList.get(position).getCountryId(), cityNameView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checks run in order and stop at the first failure: address text, country, city, then a
        // trimmed post code of at least six characters, so "  12345 " fails with length 5.
        addAddressBtn.setOnClickListener(view -> {
            if (addressView.getText().toString().trim().length() == 0) {
                addressView.requestFocus();
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter address", false);
            } else if (countryNameView.getSelectedItemPosition() == 0) {
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Select country", false);
            } else if (cityNameView.getSelectedItemPosition() == 0) {
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Select city", false);
            } else if (postCodeView.getText().toString().trim().length() < 6) {
                postCodeView.requestFocus();
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter a valid pin code", false);
            } else {

                // Safe to index because both positions were checked non-zero and the spinners'
                // adapters were built from these lists.
                City city = mCityList.get(cityNameView.getSelectedItemPosition());
                Country country = mCountryList.get(countryNameView.getSelectedItemPosition());

                // Address id "0" marks a new address, while loaded ones carry their server id.
                addAddressToContainer("0", addressView.getText().toString().trim(), city, country, postCodeView.getText().toString());

                addressView.setText("");
                // Resetting the country fires its listener again, which requests cities for the
                // placeholder id "0".
                countryNameView.setSelection(0);
                cityNameView.setSelection(0);
                postCodeView.setText("");

            }
        });

        // Index 4 is the slot the type listener removes when the type changes.
        mContactsFieldsContainer.addView(rootView, 4);

    }

    /**
     * Adds one address row whose tag holds an AddressModel with the ids and post code; save walks
     * the container's rows in display order and reads these tags.
     */
    private void addAddressToContainer(String addressId, String address, City city, Country country, String postCode) {
        ViewGroup addressItem = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.address_item, mAddressContainer, false);
        TextView addressLabel = addressItem.findViewById(R.id.address_label);
        TextView otherLabels = addressItem.findViewById(R.id.other_label);
        ImageButton deleteBtn = addressItem.findViewById(R.id.delete_view);

        addressLabel.setText(address);

        // Example label: city "X", country "Y" and post code "123456" show as "City: X, Country:
        // Y" with "Post Code: 123456" on the next line.
        otherLabels.setText("City: " + city.getCityName() + ", Country: " + country.getCountryName()
                + "\nPost Code: " + postCode);

        AddressModel addressModel = new AddressModel();
        addressModel.setAddressId(addressId);
        addressModel.setAddress(address);
        addressModel.setCountryId(country.getCountryId());
        addressModel.setCityId(city.getCityId());
        addressModel.setPinCode(postCode);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting a row removes its tag with it, so the address simply drops out of the
                // next save.
                mAddressContainer.removeView(addressItem);
            }
        });

        addressItem.setTag(addressModel);
        mAddressContainer.addView(addressItem);
    }


    //////////////////////////////////////////////////////////////
    //               Add company contact layout                 //
    //////////////////////////////////////////////////////////////////
    private void addCompanyContactLayout() {
        mCompanyLabel.setVisibility(View.VISIBLE);
        mCompanyView.setVisibility(View.VISIBLE);
        // Here the field searches existing companies, so it shows a hint and clears any earlier
        // pick.
        mCompanyView.setHint("Search here");
        mCompanyView.setText("");
        mSelectedCompany = null;

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_add_company_contact, mContactsFieldsContainer, false);

        mNameTitleView = rootView.findViewById(R.id.name_title_view);
        mFirstNameView = rootView.findViewById(R.id.first_name_view);
        mLastNameView = rootView.findViewById(R.id.last_name_view);
        mAddressLabel = rootView.findViewById(R.id.address_label);
        mAddressRadioView = rootView.findViewById(R.id.address_group);
        mPhoneView = rootView.findViewById(R.id.phone_view);
        mPhoneContainer = rootView.findViewById(R.id.phone_container);
        Button addPhoneBtn = rootView.findViewById(R.id.add_phone_view);

        // Titles are copied in from the loaded list, so a spinner position indexes mNameTitleList.
        if (mNameTitles != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, mNameTitles);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            // attaching data adapter to spinner
            mNameTitleView.setAdapter(dataAdapter);
        }

        addPhoneBtn.setOnClickListener(view -> {
            // The length check is on the untrimmed text, so eight characters of any kind pass,
            // spaces included.
            if (mPhoneView.getText().toString().length() < 8) {
                mPhoneView.requestFocus();
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter a valid phone number!", false);
            } else {
                //Add to container
                PhoneModel phoneModel = new PhoneModel();
                // Phone id "0" marks a new phone; loaded phones keep their server ids.
                phoneModel.setPhoneId("0");
                phoneModel.setPhone(mPhoneView.getText().toString());
                addPhoneToContainer(phoneModel);
                //Reset value
                mPhoneView.setText("");
            }
        });

        // Uses the same index 4 as the other forms so the type listener can remove it.
        mContactsFieldsContainer.addView(rootView, 4);

    }

    /**
     * Adds one phone row whose tag holds the PhoneModel; save reads the tags of the phone
     * container's rows in display order.
     */
    private void addPhoneToContainer(PhoneModel phoneModel) {
        ViewGroup phoneItem = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.phone_item, mPhoneContainer, false);
        TextView phoneLabel = phoneItem.findViewById(R.id.phone_number_label);
        ImageButton deleteBtn = phoneItem.findViewById(R.id.delete_view);

        phoneLabel.setText(phoneModel.getPhone());

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting a row drops that phone from the next save.
                mPhoneContainer.removeView(phoneItem);
            }
        });
        phoneItem.setTag(phoneModel);
        mPhoneContainer.addView(phoneItem);
    }


    //////////////////////////////////////////////////////////////
    //                Add/edit individual contact layout   //
    //////////////////////////////////////////////////////////////////
    private void addIndividualContactLayout() {

        // The company field is hidden and cleared, and the selection dropped, so nothing from an
        // earlier form leaks into this one.
        mCompanyLabel.setVisibility(View.GONE);
        mCompanyView.setVisibility(View.GONE);
        mCompanyView.setHint("");
        mCompanyView.setText("");
        mSelectedCompany = null;

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_add_individual_contact, mContactsFieldsContainer, false);

        mNameTitleView = rootView.findViewById(R.id.name_title_view);
        mFirstNameView = rootView.findViewById(R.id.first_name_view);
        mLastNameView = rootView.findViewById(R.id.last_name_view);
        mCodeView = rootView.findViewById(R.id.code_view);
        mPhoneView = rootView.findViewById(R.id.phone_view);
        mPhoneContainer = rootView.findViewById(R.id.phone_container);
        Button addPhoneBtn = rootView.findViewById(R.id.add_phone_view);

        if (mNameTitles != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, mNameTitles);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            // attaching data adapter to spinner
            mNameTitleView.setAdapter(dataAdapter);
        }

        addPhoneBtn.setOnClickListener(view -> {
            if (mPhoneView.getText().toString().length() < 8) {
                mPhoneView.requestFocus();
                UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter a valid phone number!", false);
            } else {
                //Add to container
                PhoneModel phoneModel = new PhoneModel();
                phoneModel.setPhoneId("0");
                phoneModel.setPhone(mPhoneView.getText().toString());
                addPhoneToContainer(phoneModel);
                //Reset value
                mPhoneView.setText("");
            }
        });

        // Same index 4 slot as the other forms.
        mContactsFieldsContainer.addView(rootView, 4);

    }


    @Override
    public void onClick(View view) {
        // Save validates the fields of the current type in a fixed order, stops at the first
        // missing one with a message, and otherwise builds the request map for addEditContact.
        switch (view.getId()) {
            case R.id.saveButton:
                // Company save needs a name, a code and at least one address row.
                if (mSelectedTypeId.equals("1")) {
                    // Company
                    if (mCompanyView.getText().toString().trim().length() == 0) {
                        mCompanyView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter company name", false);
                    } else if (mCodeView.getText().toString().trim().length() == 0) {
                        mCodeView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter code", false);
                    } else if (mAddressContainer.getChildCount() == 0) {
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Add at least 1 address", false);
                    } else {
                        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

                        LinkedHashMap<String, Object> rowInput = new LinkedHashMap<>();
                        rowInput.put("FirmToken", firmToken);
                        rowInput.put("ContactId", mContactIdToEdit);
                        rowInput.put("ContactType", mSelectedTypeId);
                        // CompanyId "0" is sent for a company, since its name comes from the text
                        // field rather than a chosen company.
                        rowInput.put("CompanyId", "0");
                        rowInput.put("CompanyName", mCompanyView.getText().toString().trim());
                        rowInput.put("Code", mCodeView.getText().toString().trim());
                        rowInput.put("SendUpdate", "0");
                        rowInput.put("DeviceFlag","Android");

                        ArrayList<LinkedHashMap<String, String>> addressList = new ArrayList<>();

                        // Every address row is sent, with StateId "0" for each; loaded rows keep
                        // their ids and new ones send "0".
                        for (int i = 0; i < mAddressContainer.getChildCount(); i++) {
                            AddressModel addressModel = (AddressModel) mAddressContainer.getChildAt(i).getTag();
                            LinkedHashMap<String, String> address = new LinkedHashMap<>();
                            address.put("AddressId", addressModel.getAddressId());
                            address.put("Address", addressModel.getAddress());
                            address.put("CityId", addressModel.getCityId());
                            address.put("CountryId", addressModel.getCountryId());
                            address.put("StateId", "0");
                            address.put("PostCode", addressModel.getPinCode());

                            addressList.add(address);
                        }

                        rowInput.put("AddressList", addressList);

                        // Phone and mobile lists go out empty for a company, while e-mails are the
                        // ones loaded for the contact.
                        ArrayList<String> emptyList = new ArrayList<>();

                        rowInput.put("EmailList", mEmailList);
                        rowInput.put("PhoneList", emptyList);
                        rowInput.put("MobileList", emptyList);

                        addEditContact(rowInput);
                    }
                } else if (mSelectedTypeId.equals("2")) {
                    //Company Contact
                    if (mSelectedCompany == null) {
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Search & select a company", false);
                    } else if (mNameTitleView.getSelectedItemPosition() == 0) {
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Select a name title.\n\nEx. Mr, Mrs etc", false);
                    } else if (mFirstNameView.getText().toString().trim().length() == 0) {
                        mFirstNameView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter first name", false);
                    } else if (mLastNameView.getText().toString().trim().length() == 0) {
                        mLastNameView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter last name", false);
                    } else if (mPhoneContainer.getChildCount() == 0) {
                        mPhoneView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Add at least 1 phone number", false);
                    } else {
                        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
                        // The spinner position indexes mNameTitleList, so position 0 would be the
                        // placeholder, which the checks above have already ruled out.
                        NameTitle nameTitle = mNameTitleList.get(mNameTitleView.getSelectedItemPosition());

                        LinkedHashMap<String, Object> rowInput = new LinkedHashMap<>();
                        rowInput.put("FirmToken", firmToken);
                        rowInput.put("ContactId", mContactIdToEdit);
                        rowInput.put("ContactType", mSelectedTypeId);
                        rowInput.put("CompanyId", mSelectedCompany.getCompanyId());
                        rowInput.put("CompanyName", mSelectedCompany.getCompanyName());
                        rowInput.put("NameTitle", nameTitle.getTitleId());
                        rowInput.put("FirstName", mFirstNameView.getText().toString().trim());
                        rowInput.put("MiddleName", "");
                        rowInput.put("LastName", mLastNameView.getText().toString().trim());
                        rowInput.put("SendUpdate", "0");
                        rowInput.put("DeviceFlag","Android");

                        ArrayList<LinkedHashMap<String, String>> phoneList = new ArrayList<>();

                        if (mPhoneContainer != null) {
                            for (int i = 0; i < mPhoneContainer.getChildCount(); i++) {
                                PhoneModel phoneModel = (PhoneModel) mPhoneContainer.getChildAt(i).getTag();
                                LinkedHashMap<String, String> phone = new LinkedHashMap<>();
                                phone.put("PhoneId", phoneModel.getPhoneId());
                                phone.put("Phone", phoneModel.getPhone());

                                phoneList.add(phone);
                            }
                        }
                        rowInput.put("PhoneList", phoneList);

                        ArrayList<String> emptyList = new ArrayList<>();

                        rowInput.put("EmailList", mEmailList);
                        rowInput.put("MobileList", emptyList);

                        // Only the checked company address is sent, as a single entry with its id
                        // and text and zeroed city, country and state; with none checked an empty
                        // list is sent.
                        RadioButton radioButton = mAddressRadioView.findViewById(mAddressRadioView.getCheckedRadioButtonId());

                        if (radioButton != null) {

                            AddressModel addressModel = (AddressModel) radioButton.getTag();

                            ArrayList<LinkedHashMap<String, String>> addressList = new ArrayList<>();
                            LinkedHashMap<String, String> address = new LinkedHashMap<>();
                            address.put("AddressId", addressModel.getAddressId());
                            address.put("Address", addressModel.getAddress());
                            address.put("CityId", "0");
                            address.put("CountryId", "0");
                            address.put("StateId", "0");
                            address.put("PostCode", "");

                            addressList.add(address);

                            rowInput.put("AddressList", addressList);
                        } else {
                            // emptyList is typed as strings but only ever serialises as an empty
                            // list.
                            rowInput.put("AddressList", emptyList);
                        }

                        addEditContact(rowInput);
                    }

                } else if (mSelectedTypeId.equals("3")) {
                    // Individual
                    if (mNameTitleView.getSelectedItemPosition() == 0) {
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Select a name title.\n\nEx. Mr, Mrs etc", false);
                    } else if (mFirstNameView.getText().toString().trim().length() == 0) {
                        mFirstNameView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter first name", false);
                    } else if (mLastNameView.getText().toString().trim().length() == 0) {
                        mLastNameView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter last name", false);
                    } else if (mCodeView.getText().toString().trim().length() == 0) {
                        mCodeView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Enter code", false);
                    } else if (mPhoneContainer.getChildCount() == 0) {
                        mPhoneView.requestFocus();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, "Add at least 1 phone number", false);
                    } else {
                        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
                        NameTitle nameTitle = mNameTitleList.get(mNameTitleView.getSelectedItemPosition());

                        LinkedHashMap<String, Object> rowInput = new LinkedHashMap<>();
                        rowInput.put("FirmToken", firmToken);
                        rowInput.put("ContactId", mContactIdToEdit);
                        rowInput.put("ContactType", mSelectedTypeId);
                        // CompanyId "0" and an empty CompanyName mark the contact as having no
                        // company.
                        rowInput.put("CompanyId", "0");
                        rowInput.put("CompanyName", "");
                        rowInput.put("NameTitle", nameTitle.getTitleId());
                        rowInput.put("FirstName", mFirstNameView.getText().toString().trim());
                        rowInput.put("MiddleName", "");
                        rowInput.put("LastName", mLastNameView.getText().toString().trim());
                        rowInput.put("Code", mCodeView.getText().toString().trim());
                        rowInput.put("SendUpdate", "0");
                        rowInput.put("DeviceFlag","Android");

                        ArrayList<LinkedHashMap<String, String>> phoneList = new ArrayList<>();

                        if (mPhoneContainer != null) {
                            for (int i = 0; i < mPhoneContainer.getChildCount(); i++) {
                                PhoneModel phoneModel = (PhoneModel) mPhoneContainer.getChildAt(i).getTag();
                                LinkedHashMap<String, String> phone = new LinkedHashMap<>();
                                phone.put("PhoneId", phoneModel.getPhoneId());
                                phone.put("Phone", phoneModel.getPhone());

                                phoneList.add(phone);
                            }
                        }

                        rowInput.put("PhoneList", phoneList);

                        ArrayList<String> emptyList = new ArrayList<>();

                        // Individuals send no addresses, and e-mails go back as loaded.
                        rowInput.put("AddressList", emptyList);
                        rowInput.put("EmailList", mEmailList);
                        rowInput.put("MobileList", emptyList);

                        addEditContact(rowInput);
                    }

                }

                break;
            // Cancel leaves without saving and sets no result.
            case R.id.cancelButton:
                finish();
                break;
        }
    }

    //////////////////////////////////////////////////////////////
    //               Add/edit contact api call          //
    //////////////////////////////////////////////////////////////////
    private void addEditContact(LinkedHashMap<String, Object> rowInput) {

        mProgressDialog.show();

        // The contacts list is flagged to reload before the request is sent, so the flag is set
        // whatever the outcome.
        ContactsFragment.reloadData = true;

        String apiToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");

        mLawService.addEditContact(rowInput, apiToken)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        mProgressDialog.dismiss();
                        if (response.body() == null) {
                            // With no body, a 401 whose message is "Unauthorized" in any case
                            // opens the session-expired dialog; other statuses show the status
                            // message.
                            if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                                UtilsAndConstants.showSessionExpiredAlertDialog(AddContactScreen.this);
                            } else {
                                UtilsAndConstants.showAlertDialog(AddContactScreen.this, response.message(), false);
                            }
                        } else {
                            // Success is judged by the body's own response code, the string "200",
                            // not by the HTTP status.
                            if (response.body().getResponseCode().equals("200")) {
                                Toast.makeText(AddContactScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells the caller the contact was saved before the
                                // screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                UtilsAndConstants.showAlertDialog(AddContactScreen.this, response.body().getMessage(), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(AddContactScreen.this, t.getMessage(), false);
                    }
                });

    }
}
