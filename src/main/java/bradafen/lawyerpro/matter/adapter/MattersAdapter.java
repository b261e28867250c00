/*
 * Feeds a paginated RecyclerView of matters, drawing each MatterDetails in the contact row layout
 * with the call button and contact-of label hidden. While isLoadingAdded is set, the last list
 * element is a blank MatterDetails footer and getItemViewType reports it as LOADING, so a spinner
 * row is drawn there. A caller is expected to call addLoadingFooter while a page loads and
 * removeLoadingFooter before addAll of the next page, which keeps the footer last; clicks reach
 * the listener given to setOnItemListener.
 */
package bradafen.lawyerpro.matter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.matter.models.MatterDetails;

public class MattersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener itemClickListener;
    private ArrayList<MatterDetails> mDataSet = new ArrayList<>();
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * True only while the last element of mDataSet is the footer added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;

    public MattersAdapter(Context context) {
        this.mContext = context;
    }

    public interface OnItemClickListener {
        void onItemClick(MatterDetails item, int pos);
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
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
                viewHolder = new MattersAdapter.LoadingVH(loadingView);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contact_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Read for both view types; for the footer it is the blank instance and goes unused.
        MatterDetails matterModel = mDataSet.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                DataObjectHolder dataHolder = (DataObjectHolder) holder;
                dataHolder.contactNameLabel.setText(matterModel.getMatterTitle());
                dataHolder.emailLabel.setText("Client: " + matterModel.getClient());
                dataHolder.phoneNumberLabel.setText("Matter Type: " + matterModel.getMatterTypeName());
                dataHolder.makeCallButton.setVisibility(View.GONE);
                dataHolder.contactOfLabel.setVisibility(View.GONE);

                // The click handler captures position as of this bind, and the listener is called
                // with no null check, so setOnItemListener must come before any row is clicked.
                dataHolder.bind(mDataSet.get(position), position, itemClickListener);
                break;
            case LOADING:
                break;
        }

    }

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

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

        public void bind(final MatterDetails item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return (mDataSet == null) ? 0 : mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 10 matters plus a footer give size 11, so position 10 is LOADING and 0 to 9 are
        // ITEM; without a footer every position is ITEM.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }


    public void add(MatterDetails dataModel) {
        mDataSet.add(dataModel);
        notifyItemInserted(mDataSet.size() - 1);
    }

    /**
     * The payload newitem is not read by onBindViewHolder here, so the row is fully rebound.
     */
    public void updateItem(MatterDetails newitem, int itemindex) {
        mDataSet.set(itemindex, newitem);
        notifyItemChanged(itemindex, newitem);


    }

    /**
     * Returns the backing list itself, footer included if present; changes made through it are not
     * announced to the RecyclerView.
     */
    public ArrayList<MatterDetails> getAllItems() {
        return mDataSet;
    }

    /**
     * Each item gets its own insertion notice at the end of the list.
     */
    public void addAll(ArrayList<MatterDetails> matters) {
        for (MatterDetails result : matters) {
            add(result);
        }
    }

    public void remove(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * indexOf uses equals, which MatterDetails does not override, so only the same instance is
     * found; an item not in the list is ignored.
     */
    public void remove(MatterDetails item) {
        int position = mDataSet.indexOf(item);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The flag is cleared first so the footer, if any, is removed as an ordinary element; rows go
     * one at a time from the front, each with its own removal notice at position 0.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        MatterDetails matter = new MatterDetails();
        add(matter);
    }

    /**
     * Removes the footer that addLoadingFooter put last. Without a footer (a page asked for again
     * after a failed one) nothing is removed.
     */
    public void removeLoadingFooter() {
        if (!isLoadingAdded) return;
        isLoadingAdded = false;
        // The footer is taken to be the last element, which holds as long as items are appended
        // only after it is removed.
        int position = mDataSet.size() - 1;
        MatterDetails dataModal = getItem(position);
        if (dataModal != null) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public MatterDetails getItem(int position) {
        return mDataSet.get(position);
    }
}
