/*
 * Shows a screen whose only content is a dialog for picking resources to attach to a saved matter.
 * onCreate takes the matter id, saved message and name from the intent and stores the activity in
 * the static self, which the nested fragment reads for those values and uses as the context for
 * alerts and adapters. The fragment builds its view in onCreateDialog, fetches the matter's
 * resources with Retrofit on each onStart, filters them as the field's text changes, and turns
 * each pick into a removable chip; any dismissal of the dialog finishes the activity.
 */
package bradafen.lawyerpro.matter.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.adapters.CustomAutoCompleteView;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.matter.adapter.MatterResourceAdapter;
import bradafen.lawyerpro.matter.models.MatterResource;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddResourcesForMatterDialog extends AppCompatActivity {

    /**
     * These defaults apply when the intent has no extras; with extras, missing keys give "0",
     * "Matter Saved" and "" instead.
     */
    private String matterId = "";
    private String matterSavedText = "";
    private String matterName = "";
    /**
     * Static so the static fragment class can reach the live activity; it points to whichever
     * instance ran onCreate last.
     */
    private static AddResourcesForMatterDialog self;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            matterId = bundle.getString("matter_id", "0");
            matterSavedText = bundle.getString("saved_text", "Matter Saved");
            matterName = bundle.getString("matter_name", "");
        }
        // A recreated activity gets its picker back from the saved state.
        if (savedInstanceState == null) {
            AddResourcesDialogFragment addResourcesDialog = new AddResourcesDialogFragment();
            addResourcesDialog.show(getSupportFragmentManager(), "add_resource");
        }
    }

    public static class AddResourcesDialogFragment extends DialogFragment implements View.OnClickListener {
        private ArrayList<MatterResource> mAllResources;
        private CustomAutoCompleteView mResourceView;
        private ChipGroup mResourcesChipGroup;
        private ProgressDialog mProgressDialog;


        /**
         * getActivity is null once the fragment is detached; otherwise the host activity is
         * finished with a fade.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (getActivity() != null) {
                getActivity().finish();
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // requestFeature must come before content is added, which is why setContentView is the
            // last step.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // Inflated without a parent, so the root's layout size is not applied; onStart sets
            // the window to full width instead.
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.activity_add_matter_resources, null);

            mResourcesChipGroup = dialogView.findViewById(R.id.resourcesChipGroup);
            mResourceView = dialogView.findViewById(R.id.resource_view);

            TextView matterSaved = dialogView.findViewById(R.id.matter_saved_view);
            TextView matterTitle = dialogView.findViewById(R.id.matter_name_view);


            matterSaved.setText(self.matterSavedText);
            matterTitle.setText("Add resources for " + self.matterName);
            Button cancelButton = dialogView.findViewById(R.id.cancelButton);
            Button saveButton = dialogView.findViewById(R.id.saveButton);

            cancelButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);

            // Empty until the request in onStart answers, so typing before then matches nothing.
            mAllResources = new ArrayList<>();

            // Runs after mResourceView is found, since it attaches listeners to it.
            initiateResourcesAutoCompleteView();
            dialog.setContentView(dialogView);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // A new progress dialog and a fresh fetch happen on every onStart, so returning to the
            // screen reloads the list.
            mProgressDialog = new ProgressDialog(getContext(), R.style.CustomProgressBarTheme);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            getAllResources();
        }

        private void getAllResources() {
            // Cleared first so a repeat fetch replaces the list instead of doubling it.
            mAllResources.clear();
            mProgressDialog.show();
            SharedPreferences prefsManager = AppController.getInstance().getPrefsManager();
            // Both values come from stored preferences and are "" if absent; the first is prefixed
            // with "bearer " and passed as the token argument.
            String token = "bearer " + prefsManager.getString("sY2xvdWRz", "");
            String firmToken = prefsManager.getString("6492sY2xvdWRz09", "");

            // LinkedHashMap keeps FirmToken before MatterId, in the order given.
            LinkedHashMap<String, String> resourceParams = new LinkedHashMap<>();
            resourceParams.put("FirmToken", firmToken);
            resourceParams.put("MatterId", self.matterId);
            LawService mService = RemoteApi.getClient().create(LawService.class);
            Call<ArrayList<MatterResource>> call = mService.getResourcesForMatter(resourceParams, token);

            call.enqueue(new Callback<ArrayList<MatterResource>>() {
                @Override
                public void onResponse(Call<ArrayList<MatterResource>> call, Response<ArrayList<MatterResource>> response) {
                    mProgressDialog.dismiss();
                    // Outcomes: a body with code 200 fills the list or, if empty, alerts that none
                    // was found; a body with another code shows the HTTP message; no body with 401
                    // and message Unauthorized shows the session-expired alert; anything else
                    // shows the message.
                    if (response.body() != null) {
                        if (response.code() == 200) {
                            ArrayList<MatterResource> result = response.body();
                            if (result.size() > 0) {
                                mAllResources.addAll(response.body());
                            } else {
                                UtilsAndConstants.showAlertDialog(self, "No resource found, try again later!", true);
                            }
                        } else {
                            UtilsAndConstants.showAlertDialog(self, response.message(), true);
                        }
                    } else {
                        if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                            UtilsAndConstants.showSessionExpiredAlertDialog(self);

                        } else {
                            UtilsAndConstants.showAlertDialog(self, response.message(), true);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<MatterResource>> call, Throwable t) {
                    // On a network or parsing failure the spinner is closed and the exception
                    // message shown.
                    mProgressDialog.dismiss();
                    UtilsAndConstants.showAlertDialog(self, t.getMessage(), true);

                }
            });
        }


        private void initiateResourcesAutoCompleteView() {
            mResourceView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // Every change, including those made by the setText calls below, rebuilds the
                    // dropdown adapter.
                    searchResource(cs.toString(), mResourceView);
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });

            mResourceView.setOnItemClickListener((parent, view, itemPosition, id) -> {
                TextView itemSelected = view.findViewById(R.id.text1);
                // The tag was set by MatterResourceAdapter.getView, so it is the resource of the
                // row tapped.
                MatterResource matterResource = (MatterResource) itemSelected.getTag();
                // Clearing the field runs searchResource with "", which sets an empty adapter.
                mResourceView.setText("");

                String duplicateMessage = "";
                // Duplicates are found by equal resource id among the chips already in the group;
                // a match shows an alert and adds nothing.
                for (int chipIndex = 0; chipIndex < mResourcesChipGroup.getChildCount(); chipIndex++) {
                    Chip chip = (Chip) mResourcesChipGroup.getChildAt(chipIndex);
                    MatterResource chipResource = (MatterResource) chip.getTag();
                    if (chipResource.getResourceId().equals(matterResource.getResourceId())) {
                        duplicateMessage = "This resource already exists!";
                        break;
                    }
                }
                if (duplicateMessage.length() == 0) {
                    addChipInResourceContainer(matterResource);
                } else {
                    UtilsAndConstants.showAlertDialog(self, duplicateMessage, false);
                }
            });

            // A single space makes the field show every resource on touch
            mResourceView.setOnTouchListener((v, event) -> {
                mResourceView.setText(" ");
                // Returning false lets the field handle the touch itself as usual.
                return false;
            });

        }

        /**
         * Exactly one space, as the touch listener sets, lists every resource unhighlighted; other
         * text is trimmed and lowercased, so two spaces trim to "" and list none. Example: "  Ann
         * " becomes "ann" and matches "Joanne Smith", which the new adapter then highlights.
         */
        private synchronized void searchResource(String textToSearch, CustomAutoCompleteView autoCompleteView) {
            if (textToSearch.equals(" ")) {
                MatterResourceAdapter adapter = new MatterResourceAdapter(self, mAllResources, "");
                autoCompleteView.setAdapter(adapter);
                return;
            }

            textToSearch = textToSearch.trim()
                    .toLowerCase(Locale.getDefault());
            ArrayList<MatterResource> temp = new ArrayList<>();
            if (textToSearch.length() > 0) {
                for (MatterResource e : mAllResources) {
                    // Null names are set to "" on the shared model so the check below never meets
                    // null.
                    if(e.getResourceName() == null) {
                        e.setResourceName("");
                    }
                    if (e.getResourceName().toLowerCase(Locale.getDefault()).contains(textToSearch)) {
                        temp.add(e);
                    }
                }
            }
            MatterResourceAdapter adapter = new MatterResourceAdapter(self, temp, textToSearch);
            autoCompleteView.setAdapter(adapter);
        }


        private void addChipInResourceContainer(MatterResource matterResource) {
            // Inflated against the group for its layout params but not attached, so addView below
            // adds it once.
            Chip chip = (Chip) LayoutInflater.from(self).inflate(R.layout.chip_entry, mResourcesChipGroup, false);
            chip.setChipBackgroundColorResource(R.color.color_theme_dark);
            chip.setElevation(5);
            chip.setText(matterResource.getResourceName());
            chip.setTag(matterResource);


            mResourcesChipGroup.addView(chip);

            // The close icon removes the chip from its group, which also drops it from the
            // duplicate check and from the count the save button tests.
            chip.setOnCloseIconClickListener(view -> {
                Chip closedChip = (Chip) view;
                ChipGroup chipGroup = (ChipGroup) closedChip.getParent();
                chipGroup.removeView(closedChip);
            });
        }

        @Override
        public void onClick(View view) {
            // Cancel, and save with at least one resource, end in dismiss(), and onDismiss then
            // finishes the host activity. Save with none only asks for a resource.
            switch (view.getId()) {
                case R.id.saveButton:
                    if (mResourcesChipGroup.getChildCount() == 0) {
                        UtilsAndConstants.showAlertDialog(self, "Add resource", false);
                    } else {
                        dismiss();
                    }
                    break;
                case R.id.cancelButton:
                    dismiss();
                    break;
            }
        }
    }
}
