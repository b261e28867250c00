package bradafen.lawyerpro.adapters;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.utilities.Matter;

/**
 * Dialog listing the "matters" it is given. A tapped row (MatterDialogRecyclerAdapter calls
 * onMatterItemClicked) goes to the MatterPickerListener, and the dialog closes. The listener is
 * the target or parent fragment, the host activity, or else the shown fragment of the host that
 * listens, since fragments show the picker on their activity's fragment manager.
 */
public class MatterPicker extends DialogFragment {

    public interface MatterPickerListener {
        void onPickMatter(Matter matter);
    }

    /**
     * The picker on screen, which the adapter's static click reaches.
     */
    private static MatterPicker sShownPicker;

    public MatterPicker() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sShownPicker = this;
        ArrayList<Matter> matters = (ArrayList<Matter>) getArguments().getSerializable("matters");

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new MatterDialogRecyclerAdapter(matters, getActivity()));

        return new AlertDialog.Builder(getActivity())
                .setTitle("Select client-matter")
                .setView(recyclerView)
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sShownPicker == this) {
            sShownPicker = null;
        }
    }

    public static void onMatterItemClicked(Matter matter) {
        MatterPicker picker = sShownPicker;
        if (picker == null) {
            return;
        }
        MatterPickerListener listener = picker.findListener();
        picker.dismiss();
        if (listener != null) {
            listener.onPickMatter(matter);
        }
    }

    private MatterPickerListener findListener() {
        if (getTargetFragment() instanceof MatterPickerListener) {
            return (MatterPickerListener) getTargetFragment();
        }
        if (getParentFragment() instanceof MatterPickerListener) {
            return (MatterPickerListener) getParentFragment();
        }
        if (getActivity() instanceof MatterPickerListener) {
            return (MatterPickerListener) getActivity();
        }
        if (getActivity() != null) {
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MatterPickerListener && fragment.isVisible()) {
                    return (MatterPickerListener) fragment;
                }
            }
        }
        return null;
    }
}
