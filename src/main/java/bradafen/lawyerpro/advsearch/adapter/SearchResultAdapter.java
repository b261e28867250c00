package bradafen.lawyerpro.advsearch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.advsearch.model.SearchModel;

/**
 * Common shape of the four advanced-search section lists. It keeps the section's paging state
 * (the screen asks the server for pages of 5 and appends them) and, while the next page loads,
 * shows a progress row after the results. Each section decides which SearchModel fields its rows
 * show, in the contact_item layout.
 */
public abstract class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(SearchModel model, int position);
    }

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private ArrayList<SearchModel> mDataSet = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private int currentPage = 1;
    private int totalPages = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    public void setOnItemListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        protected TextView titleLabel;
        protected TextView firstLabel;
        protected TextView secondLabel;
        protected TextView thirdLabel;

        public DataObjectHolder(View itemView) {
            super(itemView);
            titleLabel = itemView.findViewById(R.id.contact_name);
            firstLabel = itemView.findViewById(R.id.email);
            secondLabel = itemView.findViewById(R.id.phone_number);
            thirdLabel = itemView.findViewById(R.id.contact_of);
            // Search rows only open something; the call button of the shared layout is not used.
            ImageButton makeCallButton = itemView.findViewById(R.id.make_call);
            makeCallButton.setVisibility(View.GONE);
        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fills one row from its search result.
     */
    protected abstract void bindRow(DataObjectHolder holder, SearchModel model);

    /**
     * Search results leave absent keys null.
     */
    protected static String orNotSpecified(String value) {
        return (value == null || value.trim().isEmpty()) ? "Not specified" : value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING) {
            return new LoadingVH(inflater.inflate(R.layout.item_progress, parent, false));
        }
        return new DataObjectHolder(inflater.inflate(R.layout.contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM) {
            return;
        }
        final SearchModel model = mDataSet.get(position);
        bindRow((DataObjectHolder) holder, model);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(model, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size() + (isLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mDataSet.size() ? ITEM : LOADING;
    }

    public void addAll(ArrayList<SearchModel> rows) {
        int start = mDataSet.size();
        mDataSet.addAll(rows);
        notifyItemRangeInserted(start, rows.size());
    }

    public void clear() {
        int count = mDataSet.size();
        mDataSet.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * Back to page 1 of 1, not loading and not on the last page, as for a new search.
     */
    public void resetPagination() {
        currentPage = 1;
        totalPages = 1;
        isLastPage = false;
        setLoading(false);
    }

    /**
     * Shows the progress row after the results while the next page loads, and removes it again.
     */
    public void setLoading(boolean loading) {
        if (loading == isLoading) {
            return;
        }
        isLoading = loading;
        if (loading) {
            notifyItemInserted(mDataSet.size());
        } else {
            notifyItemRemoved(mDataSet.size());
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setLastPage(boolean lastPage) {
        this.isLastPage = lastPage;
    }
}
