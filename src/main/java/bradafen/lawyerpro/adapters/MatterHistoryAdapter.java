/*
 * Binds each TimeCaseEntry to a history row. The row shows the date parts, a billed badge, the
 * category, an icon chosen by the activity flag, the matter and contact, and an optional project
 * and time span. Every optional view is explicitly shown or hidden on each bind, because holders
 * are reused and would otherwise keep the state of an earlier row. The data set and activity are
 * static fields, so the most recently constructed adapter's list is the one that all instances
 * read.
 */
package bradafen.lawyerpro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class MatterHistoryAdapter extends RecyclerView.Adapter<MatterHistoryAdapter.DataObjectHolder> {

    /**
     * These fields are static, so a new adapter replaces the list and activity for any existing
     * instance too.
     */
    private static ArrayList<TimeCaseEntry> mDataSet;
    private static AppCompatActivity mContext;

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        protected ImageView iconView;
        protected TextView dayLabel;
        protected TextView monthLabel;
        protected TextView yearLabel;
        protected TextView billedLabel;
        protected TextView categoryLabel;
        protected TextView matterLabel;
        protected TextView contactLabel;
        protected TextView projectLabel;
        protected TextView workedLabel;
        protected TextView billableLabel;
        protected TextView timeLabel;

        public DataObjectHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon_view);
            dayLabel = itemView.findViewById(R.id.day);
            monthLabel = itemView.findViewById(R.id.month);
            yearLabel = itemView.findViewById(R.id.year);
            billedLabel = itemView.findViewById(R.id.billed_view);
            categoryLabel = itemView.findViewById(R.id.category_view);
            matterLabel = itemView.findViewById(R.id.matter_view);
            contactLabel = itemView.findViewById(R.id.contact_view);
            projectLabel = itemView.findViewById(R.id.project_view);
            workedLabel = itemView.findViewById(R.id.worked_hours_view);
            billableLabel = itemView.findViewById(R.id.billable_hours_view);
            timeLabel = itemView.findViewById(R.id.time);

        }
    }

    public MatterHistoryAdapter(ArrayList<TimeCaseEntry> myDataset, AppCompatActivity context) {
        mDataSet = myDataset;
        mContext = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        TimeCaseEntry entry = mDataSet.get(position);
        holder.dayLabel.setText(entry.getDay());
        holder.monthLabel.setText(entry.getMonth());
        holder.yearLabel.setText(entry.getYear());

        // The badge shows for "Billed" or "Draft Bill", ignoring case. getBillStatus must not
        // return null.
        if (entry.getBillStatus().equalsIgnoreCase(("Billed")) ||
                entry.getBillStatus().equalsIgnoreCase(("Draft Bill"))) {
            holder.billedLabel.setVisibility(View.VISIBLE);
        } else {
            holder.billedLabel.setVisibility(View.GONE);
        }
        holder.categoryLabel.setText(entry.getCategory());

        // The icon stays 0 when no flag matches, and setImageResource(0) leaves the icon empty.
        int iconResId = 0;

        // Flags are compared ignoring case. Only "Time" entries fill in and show the worked and
        // billable minutes.
        holder.workedLabel.setVisibility(View.GONE);
        holder.billableLabel.setVisibility(View.GONE);
        if (entry.getActivityFlag().equalsIgnoreCase("Time")) {

            iconResId = R.drawable.ic_timesheet;
            // Worked and billable minutes go through UtilsAndConstants.getFormattedMinutes for
            // display.
            holder.workedLabel.setText("Worked - " + UtilsAndConstants.getFormattedMinutes(entry.getWorkedMinutes()));
            holder.billableLabel.setText("Billable - " + UtilsAndConstants.getFormattedMinutes(entry.getBillableMinutes()));
            holder.workedLabel.setVisibility(View.VISIBLE);
            holder.billableLabel.setVisibility(View.VISIBLE);
        } else if (entry.getActivityFlag().equalsIgnoreCase("CaseStatus")) {
            iconResId = R.drawable.ic_gavel;
            holder.categoryLabel.setText(entry.getCourtName());
            holder.billedLabel.setVisibility(View.GONE);
        } else if (entry.getActivityFlag().equalsIgnoreCase("Expense")) {
            iconResId = R.drawable.ic_expense;
        }
        holder.iconView.setImageResource(iconResId);
        holder.matterLabel.setText(entry.getMatterName());
        holder.contactLabel.setText(entry.getContactName());

        // A project id of 0 or below counts as having no project.
        if (entry.getProjectId() > 0) {
            holder.projectLabel.setText("Project : " + entry.getProjectName());
            holder.projectLabel.setVisibility(View.VISIBLE);
        } else {
            holder.projectLabel.setVisibility(View.GONE);
        }

        // With both times present, the label reads "From <start> to <end>". With only a start
        // time, it shows that time alone. With no start time, the label is hidden, even if an end
        // time is set.
        if (entry.getStartTime().length() > 0) {
            String timeString = entry.getStartTime();
            if (entry.getEndTime().length() > 0) {
                timeString = "From " + timeString;
                timeString += " to " + entry.getEndTime();
            }
            holder.timeLabel.setText(timeString);
            holder.timeLabel.setVisibility(View.VISIBLE);
        } else {
            holder.timeLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared static list.
        return mDataSet.size();
    }

}
