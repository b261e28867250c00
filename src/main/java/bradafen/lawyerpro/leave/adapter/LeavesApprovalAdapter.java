/*
 * Feeds a RecyclerView with leave requests awaiting a decision. Each row shows the date range,
 * reason, office and status, plus approve and disapprove buttons whose clicks go to an
 * OnItemClickListener. Which buttons show depends on the status text, so a row only offers the
 * actions still open for it. Paging uses a loading footer that is a blank LeaveModel appended to
 * mDataSet. addLoadingFooter sets isLoadingAdded and adds it, getItemViewType treats the last
 * position as LOADING while the flag holds, and removeLoadingFooter or clear drops it. Since the
 * footer is a real list entry, counts and getAllItems include it while it is present.
 */
package bradafen.lawyerpro.leave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.leave.model.LeaveModel;

public class LeavesApprovalAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<LeaveModel> mDataSet;
    /**
     * Marks the last entry of mDataSet as the footer; it is set only by addLoadingFooter and reset
     * by removeLoadingFooter and clear.
     */
    private boolean isLoadingAdded = false;

    public interface OnItemClickListener {
        void onApproveButtonClick(LeaveModel item, int position);
        void onDisApproveButtonClick(LeaveModel item, int position);
    }

    /**
     * Copied into each row at bind time rather than looked up on click.
     */
    private OnItemClickListener itemClickListener;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        protected TextView fromDateLabel;
        protected TextView reasonLabel;
        protected TextView officeLabel;
        protected TextView statusLabel;

        protected Button approveButton;
        protected Button disApproveButton;

        public DataObjectHolder(View itemView) {
            super(itemView);
            fromDateLabel = itemView.findViewById(R.id.leave_from);
            reasonLabel = itemView.findViewById(R.id.leave_reason);
            officeLabel = itemView.findViewById(R.id.leave_office);
            statusLabel = itemView.findViewById(R.id.status_view);
            approveButton = itemView.findViewById(R.id.button_approve);
            disApproveButton = itemView.findViewById(R.id.button_disapprove);

        }

        /**
         * The listener and position are captured when the row is bound. A later setOnItemListener,
         * or positions shifted by inserts and removals, reach a row only once it is bound again.
         */
        public void bind(final LeaveModel item, final int position, final OnItemClickListener listener) {
            approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onApproveButtonClick(item, position);
                }
            });
            disApproveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDisApproveButtonClick(item, position);
                }
            });
        }

    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    public LeavesApprovalAdapter(Context context) {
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
        // Only ITEM and LOADING come from getItemViewType, which decides these cases.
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
        View itemView = inflater.inflate(R.layout.leave_approval_item, parent, false);
        return new DataObjectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Read for every position, including the footer, whose blank model is not used.
        LeaveModel leaveModel = mDataSet.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                DataObjectHolder dataObjectHolder = (DataObjectHolder) holder;

                dataObjectHolder.fromDateLabel.setText("From  " + leaveModel.getFromDate() + "  to  " + leaveModel.getToDate());
                dataObjectHolder.reasonLabel.setText("Reason: " + leaveModel.getReason());
                dataObjectHolder.officeLabel.setText("Office: " + leaveModel.getOffice());
                dataObjectHolder.statusLabel.setText("Status: " + leaveModel.getStatus());
                // The status must be non-null. "Approved" leaves only disapprove visible and
                // "Disapproved" hides both. Any other status shows both.
                if(leaveModel.getStatus().equals("Approved")) {
                    dataObjectHolder.approveButton.setVisibility(View.GONE);
                    dataObjectHolder.disApproveButton.setVisibility(View.VISIBLE);
                } else if(leaveModel.getStatus().equals("Disapproved")) {
                    dataObjectHolder.disApproveButton.setVisibility(View.GONE);
                    dataObjectHolder.approveButton.setVisibility(View.GONE);
                } else {
                    dataObjectHolder.approveButton.setVisibility(View.VISIBLE);
                    dataObjectHolder.disApproveButton.setVisibility(View.VISIBLE);
                }
                // Binding happens after the visibility choice, so the listener only receives
                // clicks from buttons left visible.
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
        // Two requests plus a footer give size 3: position 2 is LOADING and positions 0 and 1 are
        // ITEM.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    
    public void add(LeaveModel leave) {
        mDataSet.add(leave);
        notifyItemInserted(mDataSet.size() - 1);
    }

    public void updateItem(LeaveModel leave, int index) {
        mDataSet.set(index, leave);
        // The two-argument onBindViewHolder ignores the payload, so the whole row, including
        // button visibility, is rebound from the new status.
        notifyItemChanged(index, leave);
    }

    public ArrayList<LeaveModel> getAllItems() {
        // Returns the backing list, not a copy; edits through it bypass the notify calls.
        return mDataSet;
    }

    public void addAll(ArrayList<LeaveModel> leaves) {
        // Inserts and notifies each element separately, in list order.
        for (LeaveModel result : leaves) {
            add(result);
        }
    }

    public void remove(int index) {
        mDataSet.remove(index);
        notifyItemRemoved(index);
    }


    public void remove(LeaveModel item) {
        // Matches by equals and does nothing when the item is not in the list.
        int position = mDataSet.indexOf(item);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Cleared before removal so no remaining entry is taken for the footer during the loop.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            // The head is always found at index 0, so each pass removes and notifies one row.
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // This placeholder never shows text, because its position binds as LOADING.
        add(new LeaveModel());
    }

    /**
     * The footer is the last entry. Without a footer (a page asked for again after a failed one)
     * nothing is removed.
     */
    public void removeLoadingFooter() {
        if (!isLoadingAdded) return;
        isLoadingAdded = false;

        // The footer is taken to be the last entry, so an entry appended after addLoadingFooter
        // would be removed in its place.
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
