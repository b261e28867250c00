/*
 * Shows invoices in a RecyclerView list that grows page by page, with a progress row at the end
 * while a page loads. Callers append invoices through add or addAll and wrap each load in
 * addLoadingFooter and removeLoadingFooter. The isLoadingAdded flag and the last list entry
 * together make getItemViewType choose the progress layout for that row. Invoice rows show each
 * field as a labelled line, and a row tap goes to the registered OnItemClickListener.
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
import bradafen.lawyerpro.dashboard.models.Invoice;

public class InvoiceDrillDownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; no other
     * values are produced.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private OnItemClickListener itemClickListener;
    /**
     * True while the last entry of mDataSet is the footer placeholder; set by addLoadingFooter and
     * reset by removeLoadingFooter and clear.
     */
    private boolean isLoadingAdded = false;
    /**
     * Holds the footer placeholder as an ordinary entry, so its size counts the progress row.
     */
    private ArrayList<Invoice> mDataSet;
    private Context mContext;

    public InvoiceDrillDownAdapter(Context context) {
        mDataSet = new ArrayList<>();
        mContext = context;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        // The listener is captured at bind time, so set it before invoices are bound; a row bound
        // without one throws when tapped.
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // Other view types would return a null holder; getItemViewType yields only ITEM or
        // LOADING.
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
        View view = inflater.inflate(R.layout.invoice_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Read before the type check, so the footer's empty Invoice is fetched as well; the
        // LOADING case binds nothing.
        final Invoice dataModel = mDataSet.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final DataObjectHolder holder = (DataObjectHolder) viewHolder;

                // Labels are built by string concatenation, so a null field shows as the text
                // "null".
                holder.invoiceNumberLabel.setText("Inv No: " + dataModel.getInvoiceNo());
                holder.matterLabel.setText("Matter: " + dataModel.getMatter());
                holder.clientLabel.setText("Client: " + dataModel.getClient());
                holder.dateLabel.setText("Date: " + dataModel.getDate());
                holder.amountLabel.setText("Amt: " + dataModel.getAmount());
                holder.receivedLabel.setText("Received Amt: " + dataModel.getReceived());
                holder.dueLabel.setText("Due Amt: " + dataModel.getDue());
                holder.unallocatedLabel.setText("Unallocated Amt: " + dataModel.getUnallocated());

                // A tap reports the position captured here, which goes stale if rows above are
                // inserted or removed before this row is rebound.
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
        // Only the last position can be the footer: 10 invoices plus the placeholder give a size
        // of 11, so position 10 is LOADING while the flag is set. Invoices added while the footer
        // is present become the new last row, so remove the footer before adding the next page.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(Invoice dataModel) {
        mDataSet.add(dataModel);
        notifyItemInserted(mDataSet.size() - 1);
    }

    public void updateItem(Invoice newItem, int position) {
        mDataSet.set(position, newItem);
        // The payload is ignored because only the two-argument onBindViewHolder is overridden; the
        // row is rebound in full.
        notifyItemChanged(position, newItem);
    }

    public ArrayList<Invoice> getAllItems() {
        // Returns the live list, not a copy; edits through it send no notify calls.
        return mDataSet;
    }

    public void addAll(ArrayList<Invoice> invoices) {
        // Each invoice is added and notified separately, one insert event per item.
        for (Invoice dataModel : invoices) {
            add(dataModel);
        }
    }

    public void remove(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void remove(Invoice invoice) {
        int position = mDataSet.indexOf(invoice);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Resetting the flag first means the placeholder is removed like any other row and no
        // footer is assumed afterwards.
        isLoadingAdded = false;
        // Removes from the front one row at a time, each with its own removal event.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The empty Invoice only fills the footer's slot in the list and is never shown as an
        // invoice.
        add(new Invoice());
    }

    public void removeLoadingFooter() {
        // Without a footer (a page after a failed one) no row is removed.
        if (!isLoadingAdded) return;
        isLoadingAdded = false;

        // The footer is the last row.
        int position = mDataSet.size() - 1;
        Invoice result = getItem(position);

        if (result != null) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Invoice getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Caches the invoice row's eight labels once per inflated view.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        protected TextView invoiceNumberLabel;
        protected TextView matterLabel;
        protected TextView clientLabel;
        protected TextView dateLabel;
        protected TextView amountLabel;
        protected TextView receivedLabel;
        protected TextView dueLabel;
        protected TextView unallocatedLabel;

        public DataObjectHolder(View itemView) {
            super(itemView);
            this.invoiceNumberLabel = itemView.findViewById(R.id.invoice_number);
            this.matterLabel = itemView.findViewById(R.id.matter_name);
            this.clientLabel = itemView.findViewById(R.id.client_name);
            this.dateLabel = itemView.findViewById(R.id.invoice_date);
            this.amountLabel = itemView.findViewById(R.id.amount);
            this.receivedLabel = itemView.findViewById(R.id.received);
            this.dueLabel = itemView.findViewById(R.id.due);
            this.unallocatedLabel = itemView.findViewById(R.id.unallocated);
        }

        /**
         * Only the whole row is clickable; the listener is replaced on each bind so a recycled
         * view reports the invoice it now shows.
         */
        public void bind(final Invoice item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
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
     * Receives the tapped invoice and the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(Invoice item, int position);
    }
}
