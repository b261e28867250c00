package bradafen.lawyerpro.outofoffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.outofoffice.models.OutOfOfficeModel;

/**
 * Paged list of out-of-office requests. While isLoadingAdded is set, the last row is a progress
 * footer backed by a placeholder OutOfOfficeModel.
 */
public class OutOfOfficeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<OutOfOfficeModel> mDataSet;
    private boolean isLoadingAdded = false;
    /**
     * Same "09:00 AM" form as the time spinners of the edit screen.
     */
    private SimpleDateFormat mTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    public interface OnItemClickListener {
        void onItemClick(OutOfOfficeModel item, int position);
        void onDeleteButtonClick(OutOfOfficeModel item, int position);
        void onEditButtonClick(OutOfOfficeModel item, int position);
    }

    private OnItemClickListener itemClickListener;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        protected TextView resourcesLabel;
        protected TextView datesLabel;
        protected TextView timeLabel;
        protected TextView activityForLabel;
        protected TextView clientMatterLabel;
        protected TextView remarksLabel;
        protected ImageButton deleteButton;
        protected ImageButton editButton;

        public DataObjectHolder(View itemView) {
            super(itemView);
            resourcesLabel = itemView.findViewById(R.id.ooo_resources);
            datesLabel = itemView.findViewById(R.id.ooo_dates);
            timeLabel = itemView.findViewById(R.id.ooo_time);
            activityForLabel = itemView.findViewById(R.id.ooo_activity_for);
            clientMatterLabel = itemView.findViewById(R.id.ooo_client_matter);
            remarksLabel = itemView.findViewById(R.id.ooo_remarks);
            deleteButton = itemView.findViewById(R.id.ooo_delete);
            editButton = itemView.findViewById(R.id.ooo_edit);
        }

        /**
         * position is the one passed at bind time. The listener is read on each click, so it
         * must be set before rows are tapped.
         */
        public void bind(final OutOfOfficeModel item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
            deleteButton.setOnClickListener(v -> listener.onDeleteButtonClick(item, position));
            editButton.setOnClickListener(v -> listener.onEditButtonClick(item, position));
        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    public OutOfOfficeAdapter(Context context) {
        mDataSet = new ArrayList<>();
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING) {
            return new LoadingVH(inflater.inflate(R.layout.item_progress, parent, false));
        }
        return new DataObjectHolder(inflater.inflate(R.layout.out_of_office_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM) {
            return;
        }
        OutOfOfficeModel model = mDataSet.get(position);
        DataObjectHolder dataObjectHolder = (DataObjectHolder) holder;

        dataObjectHolder.resourcesLabel.setText(model.getUserNames());
        dataObjectHolder.datesLabel.setText("From  " + model.getFromDate() + "  to  " + model.getToDate());
        dataObjectHolder.timeLabel.setText("Time: " + formatHour(model.getFromTime()) + " - " + formatHour(model.getToTime()));
        dataObjectHolder.activityForLabel.setText("Activity For: " + model.getActivityFor());
        // Set both ways, since a recycled row may come from a request with a client-matter.
        if (model.getClientMatterName().isEmpty()) {
            dataObjectHolder.clientMatterLabel.setVisibility(View.GONE);
        } else {
            dataObjectHolder.clientMatterLabel.setText("Client-Matter: " + model.getClientMatterName());
            dataObjectHolder.clientMatterLabel.setVisibility(View.VISIBLE);
        }
        dataObjectHolder.remarksLabel.setText("Remarks: " + model.getRemarks());
        // There is no endpoint to delete a request, so the delete button stays hidden (it keeps
        // its space and takes no clicks).
        dataObjectHolder.deleteButton.setVisibility(View.INVISIBLE);
        dataObjectHolder.bind(model, position, itemClickListener);
    }

    /**
     * Times come as the hour of the day ("9" .. "20"); "9" shows as "09:00 AM". Any other text is
     * shown as it is.
     */
    private String formatHour(String hour) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.trim()));
            calendar.set(Calendar.MINUTE, 0);
            return mTimeFormatter.format(calendar.getTime());
        } catch (NumberFormatException e) {
            return hour;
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
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    private void add(OutOfOfficeModel model) {
        mDataSet.add(model);
        notifyItemInserted(mDataSet.size() - 1);
    }

    public void addAll(ArrayList<OutOfOfficeModel> models) {
        for (OutOfOfficeModel model : models) {
            add(model);
        }
    }

    private void remove(int index) {
        mDataSet.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * The flag is reset first so the footer placeholder is removed like any other entry.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(0);
        }
    }

    /**
     * Appends an empty OutOfOfficeModel as the footer. Call removeLoadingFooter before adding
     * further pages.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new OutOfOfficeModel());
    }

    /**
     * Removes the footer added by addLoadingFooter, the last entry. Without a footer (a page asked
     * for again after a failed one) nothing is removed.
     */
    public void removeLoadingFooter() {
        if (!isLoadingAdded) return;
        isLoadingAdded = false;
        int position = mDataSet.size() - 1;
        if (position >= 0) {
            remove(position);
        }
    }
}
