/*
 * Backs a RecyclerView with a growing list of contacts that can end in a progress row while the
 * next page loads. Callers append pages through add or addAll and wrap each load in
 * addLoadingFooter and removeLoadingFooter. The isLoadingAdded flag and the last list entry
 * together decide, in getItemViewType, whether that row inflates the progress layout or a contact
 * row. Contact rows fill their labels from the model and pass row taps and call-button taps to the
 * one registered OnItemClickListener.
 */
package bradafen.lawyerpro.dashboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.contacts.models.ContactModel;

public class ContactsDrillDownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders; only these two values are produced.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private OnItemClickListener itemClickListener;
    /**
     * True while the last list entry is the placeholder for the progress row; addLoadingFooter
     * sets it, and removeLoadingFooter and clear reset it.
     */
    private boolean isLoadingAdded = false;
    /**
     * The footer placeholder is stored here as an ordinary entry, so the size and getItemCount
     * include the progress row.
     */
    private ArrayList<ContactModel> mDataSet;
    private Context mContext;

    public ContactsDrillDownAdapter(Context context) {
        mDataSet = new ArrayList<>();
        mContext = context;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        // Holders capture the listener when they are bound, so it must be set before rows are
        // bound; a row bound with no listener throws when tapped.
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // Any other view type leaves the holder null; getItemViewType yields only ITEM or LOADING.
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View loadingView = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(loadingView);
                break;
        }

        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contact_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The model is read before the type check, so the footer's empty placeholder is fetched
        // too; the LOADING case binds nothing.
        final ContactModel dataModel = mDataSet.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final DataObjectHolder holder = (DataObjectHolder) viewHolder;

                // Empty fields are overwritten in the stored model itself, so the placeholder text
                // stays in the list and is what getAllItems and later binds see.
                if (dataModel.getEmail().isEmpty()) {
                    dataModel.setEmail("Not specified");
                }

                if (dataModel.getPhoneNumber().isEmpty()) {
                    dataModel.setPhoneNumber("Not specified");
                }

                if (dataModel.getContactOf().isEmpty()) {
                    dataModel.setContactOf("Not specified");
                }

                holder.contactNameLabel.setText(dataModel.getContactName());
                holder.emailLabel.setText("Email: " + dataModel.getEmail());
                holder.phoneNumberLabel.setText("Phone: " + dataModel.getPhoneNumber());
                holder.contactOfLabel.setText("Contact Type: " + dataModel.getContactType());

                // Taps report the position captured here; rows shifted by later inserts or
                // removals keep the old number until they are rebound.
                holder.bind(dataModel, position, itemClickListener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognised by position alone: 20 contacts plus the placeholder give a size
        // of 21, so only position 20 is LOADING. Items appended while the footer is present become
        // the new last row, so removeLoadingFooter must run before the next page is added.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(ContactModel dataModel) {
        mDataSet.add(dataModel);
        notifyItemInserted(mDataSet.size() - 1);
    }

    // Update item and notify adapter
    public void updateItem(ContactModel newItem, int position) {
        mDataSet.set(position, newItem);
        // The new item goes in as a payload, but only the two-argument onBindViewHolder is
        // overridden, so the row is rebound in full.
        notifyItemChanged(position, newItem);
    }

    public ArrayList<ContactModel> getAllItems() {
        // Returns the live list rather than a copy; changes made through it send no notify calls.
        return mDataSet;
    }

    public void addAll(ArrayList<ContactModel> contacts) {
        // Each contact is inserted and notified on its own, so a page of n contacts sends n insert
        // events.
        for (ContactModel dataModel : contacts) {
            add(dataModel);
        }
    }

    public void remove(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void remove(ContactModel contact) {
        int position = mDataSet.indexOf(contact);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first, so the placeholder is removed like any other row and no
        // footer is assumed afterwards.
        isLoadingAdded = false;
        // Rows are removed from the front one at a time, each with its own removal event.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The empty model only fills the footer's slot in the list; it is never shown as a contact
        // because the last row is typed LOADING.
        add(new ContactModel());
    }

    public void removeLoadingFooter() {
        // Without a footer (a page after a failed one) no row is removed.
        if (!isLoadingAdded) return;
        isLoadingAdded = false;

        // The footer is the last row.
        int position = mDataSet.size() - 1;
        ContactModel result = getItem(position);

        if (result != null) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ContactModel getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Looks up the contact row's views once per inflated view, so binding only sets text and
     * listeners.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        protected TextView contactNameLabel;
        protected TextView emailLabel;
        protected TextView phoneNumberLabel;
        protected TextView contactOfLabel;
        protected ImageButton makeCallButton;

        public DataObjectHolder(View itemView) {
            super(itemView);
            this.contactNameLabel = itemView.findViewById(R.id.contact_name);
            this.emailLabel = itemView.findViewById(R.id.email);
            this.phoneNumberLabel = itemView.findViewById(R.id.phone_number);
            this.contactOfLabel = itemView.findViewById(R.id.contact_of);
            this.makeCallButton = itemView.findViewById(R.id.make_call);
        }

        /**
         * Both listeners are replaced on every bind, so a recycled view reports the contact it
         * currently shows.
         */
        public void bind(final ContactModel item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });

            makeCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMakeCallClick(item, position);
                }
            });
        }
    }

    /**
     * Holds the progress row; it has no fields and binding leaves it untouched.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Both callbacks receive the model and the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(ContactModel item, int position);

        void onMakeCallClick(ContactModel item, int position);
    }
}
