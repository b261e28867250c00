/*
 * Feeds a RecyclerView a list of ContactModel rows, with an optional loading row at the end. The
 * list mDataSet is the single source: each add, update and remove edits it and then sends the
 * matching RecyclerView notification. The footer is an empty ContactModel that addLoadingFooter
 * appends. getItemViewType turns the last position into the LOADING type only while isLoadingAdded
 * is true. Row clicks and call-button clicks go to one OnItemClickListener, which must be set
 * before the first click.
 */
package bradafen.lawyerpro.contacts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.contacts.models.ContactModel;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int ITEM = 0;
    private final static int LOADING = 1;
    /**
     * True while the last element of mDataSet is the placeholder added by addLoadingFooter; only
     * then does getItemViewType report LOADING.
     */
    private boolean isLoadingAdded = false;

    private OnItemClickListener itemClickListener;
    private Context mContext;
    private ArrayList<ContactModel> mDataSet;

    public ContactsAdapter(Context context) {
        mDataSet = new ArrayList<>();
        mContext = context;
    }


    /**
     * Both callbacks receive the row's model and the adapter position it had when it was last
     * bound.
     */
    public interface OnItemClickListener {
        void onItemClick(ContactModel contactModel, int position);

        void onMakeCallClick(ContactModel contactModel, int position);
    }

    public void setOnItemListener(OnItemClickListener onItemListener) {
        this.itemClickListener = onItemListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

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

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contact_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {

        // The model is fetched for the footer row too, but the footer's placeholder is never used.
        ContactModel contactModel = mDataSet.get(position);


        switch (getItemViewType(position)) {

            case ITEM:

                DataObjectHolder dataObjectHolder = (DataObjectHolder) viewHolder;

                // The three getters must return non-null, as isEmpty is called on each. Empty
                // values are replaced in the stored model itself, so getItem and getAllItems
                // return "Not specified" afterwards, and later binds no longer see them as empty.
                if (contactModel.getEmail().isEmpty()) {
                    contactModel.setEmail("Not specified");
                }

                if (contactModel.getPhoneNumber().isEmpty()) {
                    contactModel.setPhoneNumber("Not specified");
                }

                if (contactModel.getContactOf().isEmpty()) {
                    contactModel.setContactOf("Not specified");
                }


                dataObjectHolder.contactNameLabel.setText(contactModel.getContactName());
                dataObjectHolder.emailLabel.setText("Email: " + contactModel.getEmail());
                dataObjectHolder.phoneNumberLabel.setText("Phone: " + contactModel.getPhoneNumber());
                dataObjectHolder.contactOfLabel.setText("Contact Type: " + contactModel.getContactType());


                // Listeners are attached again on every bind, so a recycled holder reports the
                // item and position of its latest binding.
                dataObjectHolder.bind(contactModel, position, itemClickListener);

                break;

            case LOADING:
                break;
        }
    }


    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five elements and the flag set, position 4 is LOADING and positions 0 to 3
        // are ITEM; with the flag clear, all five are ITEM.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Appends after any footer, so items should be added only after removeLoadingFooter; otherwise
     * the new last item is the one shown as the loading row.
     */
    public void add(ContactModel contactModel) {
        mDataSet.add(contactModel);
        notifyItemInserted(mDataSet.size() - 1);
    }

    public void updateItem(ContactModel contactModel, int position) {
        mDataSet.set(position, contactModel);
        // The model goes as a change payload; no payload-aware bind is overridden, so RecyclerView
        // falls back to the full onBindViewHolder.
        notifyItemChanged(position, contactModel);
    }

    /**
     * Returns the live list; changing it directly sends no notification to the RecyclerView.
     */
    public ArrayList<ContactModel> getAllItems() {
        return mDataSet;
    }

    /**
     * Each element gets its own insert notification; adding 3 to a list of 5 notifies positions 5,
     * 6 and 7 in turn.
     */
    public void addAll(ArrayList<ContactModel> contacts) {
        for (ContactModel result : contacts) {
            add(result);
        }
    }

    /**
     * The position must be in range, or ArrayList throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the first element equal to contactModel by equals(); an unmatched one is ignored.
     */
    public void remove(ContactModel contactModel) {
        int position = mDataSet.indexOf(contactModel);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first, so no remaining element counts as a footer while the list
        // shrinks.
        isLoadingAdded = false;
        // Removes from the front one element at a time; a list of 4 sends four removals, each at
        // position 0.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * Sets the flag before appending the placeholder, so the new last position reports LOADING
     * when laid out. Call it at most once before the matching removeLoadingFooter, which drops
     * only one element.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new ContactModel());
    }

    /**
     * The footer is the last element. Without a footer (a page asked for again after a failed one)
     * nothing is removed.
     */
    public void removeLoadingFooter() {
        if (!isLoadingAdded) return;
        // The flag is cleared before the removal, so getItemViewType stops reporting LOADING even
        // if the removal is skipped.
        isLoadingAdded = false;

        int position = mDataSet.size() - 1;
        ContactModel item = getItem(position);

        if (item != null) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ContactModel getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Holds the row's views, looked up once when the holder is created rather than on every bind.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        protected TextView contactNameLabel;
        protected TextView emailLabel;
        protected TextView phoneNumberLabel;
        protected TextView contactOfLabel;
        protected ImageButton makeCallButton;

        public DataObjectHolder(View itemView) {
            super(itemView);

            contactNameLabel = itemView.findViewById(R.id.contact_name);
            emailLabel = itemView.findViewById(R.id.email);
            phoneNumberLabel = itemView.findViewById(R.id.phone_number);
            contactOfLabel = itemView.findViewById(R.id.contact_of);
            makeCallButton = itemView.findViewById(R.id.make_call);
        }

        /**
         * The listener is the one setOnItemListener last set before this bind; both clicks call it
         * directly.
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
     * Holder for the item_progress row; it has no fields, and onBindViewHolder binds nothing to
     * it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }


}
