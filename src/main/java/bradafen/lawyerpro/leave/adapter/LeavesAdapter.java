/*
 * Feeds a RecyclerView with leave entries. Each row shows the date range, reason and office, and
 * taps on the row or its edit button are forwarded to an OnItemClickListener, while the delete
 * button is hidden. Paging uses a loading footer that lives in mDataSet itself. addLoadingFooter
 * sets isLoadingAdded and appends a blank LeaveModel, getItemViewType reports the last position as
 * LOADING while the flag holds, and removeLoadingFooter or clear drops it. Because the footer is a
 * real entry, getItemCount and getAllItems include it. Items added while it is present land after
 * it.
 */
package bradafen.lawyerpro.leave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.leave.model.LeaveModel;

public class LeavesAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<LeaveModel> mDataSet;
    /**
     * True only between addLoadingFooter and removeLoadingFooter or clear; it is what marks the
     * last entry as the footer.
     */
    private boolean isLoadingAdded = false;

    public interface OnItemClickListener {
        void onItemClick(LeaveModel item, int position);
        void onDeleteButtonClick(LeaveModel item, int position);
        void onEditButtonClick(LeaveModel item, int position);
    }

    /**
     * Passed into each row when it is bound, so rows keep the value held at bind time.
     */
    private OnItemClickListener itemClickListener;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        protected TextView fromDateLabel;
        protected TextView reasonLabel;
        protected TextView officeLabel;
        protected ImageButton deleteButton;
        protected ImageButton editButton;

        public DataObjectHolder(View itemView) {
            super(itemView);
            fromDateLabel = itemView.findViewById(R.id.leave_from);
            reasonLabel = itemView.findViewById(R.id.leave_reason);
            officeLabel = itemView.findViewById(R.id.leave_office);
            deleteButton = itemView.findViewById(R.id.leave_delete);
            editButton = itemView.findViewById(R.id.leave_edit);

        }

        /**
         * position is the one passed at bind time. The listener is read on each click, so it
         * must be set before rows are tapped.
         */
        public void bind(final LeaveModel item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteButtonClick(item, position);
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditButtonClick(item, position);
                }
            });
        }

    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    public LeavesAdapter(Context context) {
        mDataSet = new ArrayList<>();
        mContext = context;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType, so only ITEM and LOADING occur here.
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View progressView = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(progressView);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.my_leave_item, parent, false);
        return new DataObjectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Fetched before the type switch for every position; for the footer this is the blank
        // LeaveModel, which is left unused.
        LeaveModel leaveModel = mDataSet.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                DataObjectHolder dataObjectHolder = (DataObjectHolder) holder;

                dataObjectHolder.fromDateLabel.setText("From  " + leaveModel.getFromDate() + "  to  " + leaveModel.getToDate());
                dataObjectHolder.reasonLabel.setText("Reason: " + leaveModel.getReason());
                dataObjectHolder.officeLabel.setText("Office: " + leaveModel.getOffice());
                // INVISIBLE rather than GONE keeps the button's space in the row layout while
                // hiding it.
                dataObjectHolder.deleteButton.setVisibility(View.INVISIBLE);
                // The field's current value is captured here, so rows bound before
                // setOnItemListener keep the earlier value until they are bound again.
                dataObjectHolder.bind(leaveModel, position, itemClickListener);
                break;
            case LOADING:
//                Do nothing
                break;
        }
        
    }


    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    @Override
    public int getItemViewType(int position) {
        // With three leaves plus a footer the size is 4, so position 3 is LOADING and positions 0
        // to 2 are ITEM; with the flag cleared all four would be ITEM.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    
    public void add(LeaveModel leave) {
        mDataSet.add(leave);
        notifyItemInserted(mDataSet.size() - 1);
    }

    public void updateItem(LeaveModel leave, int index) {
        mDataSet.set(index, leave);
        // The payload is ignored by the two-argument onBindViewHolder, so the row is fully
        // rebound.
        notifyItemChanged(index, leave);
    }

    public ArrayList<LeaveModel> getAllItems() {
        // Returns the backing list itself, so changes made through it skip the notify calls.
        return mDataSet;
    }

    public void addAll(ArrayList<LeaveModel> leaves) {
        // Each element is inserted and notified one at a time.
        for (LeaveModel result : leaves) {
            add(result);
        }
    }

    public void remove(int index) {
        mDataSet.remove(index);
        notifyItemRemoved(index);
    }


    public void remove(LeaveModel item) {
        // indexOf matches by equals; an item that is absent leaves the list unchanged.
        int position = mDataSet.indexOf(item);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Reset first so that, while entries are removed, the remaining last entry is never
        // treated as the footer.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            // getItem(0) is always found at index 0, so each pass removes the head and notifies
            // one removal.
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The blank model is only a placeholder; it never gets text because its position binds as
        // LOADING.
        add(new LeaveModel());
    }

    /**
     * The footer is the last entry. Without a footer (a page asked for again after a failed one)
     * nothing is removed.
     */
    public void removeLoadingFooter() {
        if (!isLoadingAdded) return;
        isLoadingAdded = false;

        int position = mDataSet.size() - 1;
        LeaveModel item = getItem(position);

        if (item != null) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public LeaveModel getItem(int position) {
        return mDataSet.get(position);
    }
}
