/*
 * Binds a list of matters to autocomplete_item rows, with the matter name over the contact name
 * and a gavel for type 2. The list and listener are kept by reference, not copied, so later
 * changes to the caller's list show up here once the caller notifies the adapter. Each bind
 * attaches a fresh click listener that captures that row's matter, so a recycled view reports the
 * matter it now shows rather than an earlier one.
 */
package bradafen.lawyerpro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.Matter;

/**
 * Lists matters found by SearchMattersActivity, with their client. Tapping a row hands its matter
 * to the OnMatterActionListener.
 */
public class MatterSearchResultRecyclerAdapter extends RecyclerView.Adapter<MatterSearchResultRecyclerAdapter.MatterViewHolder> {

    public interface OnMatterActionListener {
        void onActionButtonTapped(View view, Matter matter);
    }

    private final ArrayList<Matter> matters;
    private final OnMatterActionListener listener;

    public MatterSearchResultRecyclerAdapter(ArrayList<Matter> matters, OnMatterActionListener listener) {
        this.matters = matters;
        this.listener = listener;
    }

    /**
     * Finds the three views once per inflated row, so binding does no lookups.
     */
    static class MatterViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout mainLayout;
        final TextView matterNameView;
        final TextView contactNameView;

        MatterViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.main_layout);
            matterNameView = view.findViewById(R.id.main_label);
            contactNameView = view.findViewById(R.id.sub_label);
        }
    }

    @NonNull
    @Override
    public MatterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.autocomplete_item, parent, false);
        return new MatterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MatterViewHolder holder, int position) {
        final Matter matter = matters.get(position);
        holder.matterNameView.setText(matter.getMatterName());
        holder.contactNameView.setText(matter.getContactName());
        // Contentious matters (type 2) carry a gavel.
        holder.matterNameView.setCompoundDrawablesWithIntrinsicBounds(
                matter.getMatterTypeId() == 2 ? R.drawable.ic_gavel : 0, 0, 0, 0);
        holder.mainLayout.setOnClickListener(view -> listener.onActionButtonTapped(view, matter));
    }

    @Override
    public int getItemCount() {
        return matters.size();
    }
}
