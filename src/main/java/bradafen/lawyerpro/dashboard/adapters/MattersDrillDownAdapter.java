/*
 * Lists matters in a RecyclerView that grows page by page, ending in a progress row while a page
 * loads. Callers append matters through add or addAll and wrap each load in addLoadingFooter and
 * removeLoadingFooter. The isLoadingAdded flag and the last list entry together make
 * getItemViewType pick the progress layout for that row. Matter rows show the title, client and
 * dates, and a row tap goes to the registered OnItemClickListener.
 */
package bradafen.lawyerpro.dashboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.matter.models.MatterModel;

public class MattersDrillDownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders; only these two occur.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private OnItemClickListener itemClickListener;
    /**
     * True while the last entry of mDataSet is the footer placeholder; cleared by
     * removeLoadingFooter and clear.
     */
    private boolean isLoadingAdded = false;
    /**
     * The footer placeholder is stored here, so the size includes the progress row.
     */
    private ArrayList<MatterModel> mDataSet;
    private Context mContext;

    public MattersDrillDownAdapter(Context context) {
        mDataSet = new ArrayList<>();
        mContext = context;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        // A row bound before this call has no listener and throws when tapped.
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // Only ITEM and LOADING are produced by getItemViewType; any other type would leave the
        // holder null.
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
        View view = inflater.inflate(R.layout.matter_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The footer's placeholder model is also fetched here, but the LOADING case binds nothing.
        final MatterModel dataModel = mDataSet.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final DataObjectHolder holder = (DataObjectHolder) viewHolder;

                holder.matterLabel.setText(dataModel.getMatterTitle());
                holder.clientLabel.setText("Client: " + dataModel.getClientName());
                holder.openedLabel.setText("Opened Date: " + dataModel.getOpenedDate());
                holder.closedLabel.setText("Closed Date: " + dataModel.getClosedDate());

                // The listener is captured here; a click reports the row's current position. Setting
                // a listener later affects only rows bound afterwards.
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
        // Only the last position can be the footer: with 15 matters plus the placeholder the size
        // is 16, so position 15 is LOADING while the flag is set. Remove the footer before adding
        // the next page, or the newest matter takes the footer's place as the last row.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(MatterModel dataModel) {
        mDataSet.add(dataModel);
        notifyItemInserted(mDataSet.size() - 1);
    }

    public void updateItem(MatterModel newItem, int position) {
        mDataSet.set(position, newItem);
        // The payload is ignored because only the two-argument onBindViewHolder is overridden, so
        // the row is rebound in full.
        notifyItemChanged(position, newItem);
    }

    public ArrayList<MatterModel> getAllItems() {
        // Returns the live list, not a copy; changes made through it skip the notify calls.
        return mDataSet;
    }

    public void addAll(ArrayList<MatterModel> matters) {
        // One insert event is sent per matter added.
        for (MatterModel dataModel : matters) {
            add(dataModel);
        }
    }

    public void remove(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void remove(MatterModel matter) {
        int position = mDataSet.indexOf(matter);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is reset first, then rows are removed from the front one at a time, each with
        // its own removal event.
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
        // The empty model only fills the footer's slot and is never shown as a matter.
        add(new MatterModel());
    }

    public void removeLoadingFooter() {
        // Without a footer (a page after a failed one) no row is removed.
        if (!isLoadingAdded) return;
        isLoadingAdded = false;

        // The footer is the last row.
        int position = mDataSet.size() - 1;
        MatterModel result = getItem(position);

        if (result != null) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public MatterModel getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Caches the matter row's four labels once per inflated view.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        protected TextView matterLabel;
        protected TextView clientLabel;
        protected TextView openedLabel;
        protected TextView closedLabel;

        public DataObjectHolder(View itemView) {
            super(itemView);
            this.matterLabel = itemView.findViewById(R.id.matter_name);
            this.clientLabel = itemView.findViewById(R.id.client_name);
            this.openedLabel = itemView.findViewById(R.id.opened_date);
            this.closedLabel = itemView.findViewById(R.id.closed_date);
        }

        public void bind(final MatterModel item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or pending changes have not been laid out, so the listener may
                    // receive -1.
                    listener.onItemClick(item, getAdapterPosition());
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

    public interface OnItemClickListener {
        void onItemClick(MatterModel item, int position);
    }
}
