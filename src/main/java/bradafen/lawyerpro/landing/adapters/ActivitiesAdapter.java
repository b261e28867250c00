/*
 * Backs a RecyclerView list of TimeCaseEntry activities that can grow page by page, with a loading
 * row at the end. Callers append entries with add or addAll. addLoadingFooter appends a blank
 * placeholder entry and sets isLoadingAdded; getItemViewType then reports the last position as
 * LOADING, so onCreateViewHolder inflates a progress row for it. removeLoadingFooter has to run
 * before the next page is appended, or the placeholder is no longer last and is treated as an
 * ordinary entry. Item rows are filled in onBindViewHolder according to the activity flag, and
 * clicks go to the listener set with setOnItemListener.
 */
package bradafen.lawyerpro.landing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class ActivitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TimeCaseEntry> mDataSet;
    private Context mContext;
    /**
     * True while the last entry in mDataSet is the placeholder added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;
    /**
     * These are the view type codes returned by getItemViewType and switched on in
     * onCreateViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * Null until setOnItemListener is called; bind captures whatever value it has at that moment.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(TimeCaseEntry data, int position);
    }

    public ActivitiesAdapter(Context context) {
        mDataSet = new ArrayList<>();
        mContext = context;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Create new views (invoked by the layout manager)
     * An inflater is used, the item layout is separated to another file.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than ITEM or LOADING, but getItemViewType only
        // produces those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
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
        View itemView = inflater.inflate(R.layout.activity_entry_item, parent, false);
        return new DataObjectHolder(itemView);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     * Holder object replaces the listView, the OnClick Listener is set here
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Fetched for every position, including the footer; the footer's blank entry is not read,
        // because only ITEM is handled below.
        TimeCaseEntry dataModel = mDataSet.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                DataObjectHolder dataObjectHolder = (DataObjectHolder) holder;
                dataObjectHolder.dayLabel.setText(dataModel.getDay());
                dataObjectHolder.monthLabel.setText(dataModel.getMonth());
                dataObjectHolder.yearLabel.setText(dataModel.getYear());

                // Timer rows reuse categoryLabel and matterLabel for the start/stop times and the
                // duration, and hide every other optional label. Holders are recycled, so the else
                // branch sets each of these labels visible or hidden again.
                if (dataModel.getActivityFlag().equalsIgnoreCase("Timer")) {
                    int activityImageId = R.drawable.ic_timer;
                    dataObjectHolder.iconView.setImageResource(activityImageId);
                    String timetext = "Start Time " + dataModel.getStartTime() + "\nStop Time  " + dataModel.getEndTime();
                    dataObjectHolder.categoryLabel.setText(timetext);
                    // Drops the last three characters of the duration; for example, "02:15:00"
                    // becomes "02:15".
                    String timerText = dataModel.getDuration().substring(0, dataModel.getDuration().length() - 3);
                    dataObjectHolder.matterLabel.setText("Worked Duration - " + timerText);
                    dataObjectHolder.contactLabel.setVisibility(View.GONE);
                    dataObjectHolder.projectLabel.setVisibility(View.GONE);
                    dataObjectHolder.billedLabel.setVisibility(View.GONE);
                    dataObjectHolder.timeLabel.setVisibility(View.GONE);
                    dataObjectHolder.workedLabel.setVisibility(View.GONE);
                    dataObjectHolder.billableLabel.setVisibility(View.GONE);
                } else {
                    // The match is case-insensitive on "Billed" or "Draft Bill". The CaseStatus,
                    // Expense and Reminder branches hide the badge again, so it can show only for
                    // Time rows and for flags that match none of the cases.
                    boolean isBilled = dataModel.getBillStatus().equalsIgnoreCase("Billed") || dataModel.getBillStatus().equalsIgnoreCase("Draft Bill");
                    if(isBilled) {
                        dataObjectHolder.billedLabel.setVisibility(View.VISIBLE);
                    } else {
                        dataObjectHolder.billedLabel.setVisibility(View.GONE);
                    }
                    // Remains 0 if the flag matches none of the four cases below.
                    int activityImageId = 0;
                    dataObjectHolder.categoryLabel.setText(dataModel.getCategory());
                    // Only Time rows show worked and billable minutes, each formatted by
                    // getFormattedMinutes.
                    if (dataModel.getActivityFlag().equalsIgnoreCase("Time")) {
                        activityImageId = R.drawable.ic_timesheet;
                        dataObjectHolder.workedLabel.setText("Worked - " + UtilsAndConstants.getFormattedMinutes(dataModel.getWorkedMinutes()));
                        dataObjectHolder.billableLabel.setText("Billable - " + UtilsAndConstants.getFormattedMinutes(dataModel.getBillableMinutes()));
                        dataObjectHolder.workedLabel.setVisibility(View.VISIBLE);
                        dataObjectHolder.billableLabel.setVisibility(View.VISIBLE);
                    } else if (dataModel.getActivityFlag().equalsIgnoreCase("CaseStatus")) {
                        activityImageId = R.drawable.ic_gavel;
                        // Replaces the category text set above with the court name.
                        dataObjectHolder.categoryLabel.setText("Court - " + dataModel.getCourtName());
                        dataObjectHolder.billedLabel.setVisibility(View.GONE);
                        dataObjectHolder.workedLabel.setVisibility(View.GONE);
                        dataObjectHolder.billableLabel.setVisibility(View.GONE);
                    } else if (dataModel.getActivityFlag().equalsIgnoreCase("Expense")) {
                        activityImageId = R.drawable.ic_expense;
                        dataObjectHolder.billedLabel.setVisibility(View.GONE);
                        dataObjectHolder.workedLabel.setVisibility(View.GONE);
                        dataObjectHolder.billableLabel.setVisibility(View.GONE);
                    } else if (dataModel.getActivityFlag().equalsIgnoreCase("Reminder")) {
                        activityImageId = R.drawable.ic_reminder;
                        dataObjectHolder.billedLabel.setVisibility(View.GONE);
                        dataObjectHolder.workedLabel.setVisibility(View.GONE);
                        dataObjectHolder.billableLabel.setVisibility(View.GONE);
                    }

                    dataObjectHolder.iconView.setImageResource(activityImageId);
                    dataObjectHolder.matterLabel.setText(dataModel.getMatterName());
                    dataObjectHolder.contactLabel.setText(dataModel.getContactName());
                    dataObjectHolder.contactLabel.setVisibility(View.VISIBLE);
                    // A project id of zero or below hides the project line.
                    if (dataModel.getProjectId() > 0) {
                        dataObjectHolder.projectLabel.setText("Project : " + dataModel.getProjectName());
                        dataObjectHolder.projectLabel.setVisibility(View.VISIBLE);
                    } else {
                        dataObjectHolder.projectLabel.setVisibility(View.GONE);
                    }

                    // An empty start time hides the time line. With only a start time, that time
                    // is shown alone; with both times it reads, for example, "From 09:00 to
                    // 10:30".
                    if (dataModel.getStartTime().length() > 0) {
                        String timeInfo = dataModel.getStartTime();
                        if (dataModel.getEndTime().length() > 0) {
                            timeInfo = "From " + timeInfo;
                            timeInfo += " to " + dataModel.getEndTime();
                        }
                        dataObjectHolder.timeLabel.setText(timeInfo);
                        dataObjectHolder.timeLabel.setVisibility(View.VISIBLE);
                    } else {
                        dataObjectHolder.timeLabel.setVisibility(View.GONE);
                    }
                }
                // Binding again on each bind keeps the click handler tied to the row's current
                // entry and position.
                dataObjectHolder.bind(dataModel, position, itemClickListener);
                break;
        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Treats a null list as empty, although the constructor always creates one.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be LOADING, and only while the footer flag is set; for
        // example, with 11 entries including the footer, position 10 is LOADING.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
   Helpers
   _________________________________________________________________________________________________
    */

    public void add(TimeCaseEntry r) {
        mDataSet.add(r);
        // Notifies only the new last position, so existing rows are not rebound.
        notifyItemInserted(mDataSet.size() - 1);
    }

    public void updateItem(TimeCaseEntry newItem, int itemPosition) {
        mDataSet.set(itemPosition, newItem);
        // The entry goes in as a change payload. This adapter overrides only the two-argument
        // onBindViewHolder, so the whole row is rebound.
        notifyItemChanged(itemPosition, newItem);
    }

    /**
     * Returns the live backing list, not a copy; changes made to it directly skip the notify
     * calls.
     */
    public ArrayList<TimeCaseEntry> getAllItems() {
        return mDataSet;
    }

    /**
     * Adds entries one at a time, so each one gets its own insert notification.
     */
    public void addAll(ArrayList<TimeCaseEntry> entries) {
        for (TimeCaseEntry entry : entries) {
            add(entry);
        }
    }

    public void remove(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void remove(TimeCaseEntry r) {
        // indexOf matches with equals, so the first equal entry is removed; nothing happens if no
        // entry matches.
        int position = mDataSet.indexOf(r);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Also resets the footer flag, because the placeholder is removed along with everything
        // else.
        isLoadingAdded = false;
        // Removes from the front one entry at a time, sending a removal notification for each.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // A blank TimeCaseEntry stands in for the footer row; getItemViewType marks it as loading
        // by its position, not by its contents.
        add(new TimeCaseEntry());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Expects the footer to be the last entry; whatever entry is last gets removed.
        int position = mDataSet.size() - 1;
        TimeCaseEntry item = getItem(position);

        if (item != null) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    public TimeCaseEntry getItem(int position) {
        return mDataSet.get(position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        protected ImageView iconView;
        protected TextView dayLabel;
        protected TextView monthLabel;
        protected TextView yearLabel;
        protected TextView matterLabel;
        protected TextView contactLabel;
        protected TextView projectLabel;
        protected TextView categoryLabel;
        protected TextView billedLabel;
        protected TextView workedLabel;
        protected TextView billableLabel;
        protected TextView timeLabel;

        public DataObjectHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.icon_view);
            this.dayLabel = itemView.findViewById(R.id.day);
            this.monthLabel = itemView.findViewById(R.id.month);
            this.yearLabel = itemView.findViewById(R.id.year);
            this.billedLabel = itemView.findViewById(R.id.billed_view);
            this.categoryLabel = itemView.findViewById(R.id.category_view);
            this.matterLabel = itemView.findViewById(R.id.matter_view);
            this.contactLabel = itemView.findViewById(R.id.contact_view);
            this.projectLabel = itemView.findViewById(R.id.project_view);
            this.workedLabel = itemView.findViewById(R.id.worked_hours_view);
            this.billableLabel = itemView.findViewById(R.id.billable_hours_view);
            this.timeLabel = itemView.findViewById(R.id.time);
        }

        /**
         * A click reports the entry and the position given at bind time.
         */
        public void bind(final TimeCaseEntry item, final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trigger your listener
                    listener.onItemClick(item, position);
                }
            });
        }
    }

    /**
     * Holds the progress row for the loading footer; it has no fields because nothing is bound to
     * it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
