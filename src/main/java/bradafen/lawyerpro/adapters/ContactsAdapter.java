package bradafen.lawyerpro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.CallLogModel;

/**
 * This Class is the adapter to display ignored contacts in a list using a Recyclerview
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.DataObjectHolder> {

    // Interface to traverse list items tap events back to activity
    public interface OnDeleteListener {
        void onTappedDeleteButton(int callLogId, int position);
    }

    /**
     * These are static, so constructing another adapter replaces the data set, formatter and
     * listener for every instance.
     */
    private static ArrayList<CallLogModel> mDataSet;
    private static DateFormat mDateTimeFormatter;
    private static OnDeleteListener onDeleteListener;
    private static AppCompatActivity mContext;

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        protected TextView numberLabel;
        protected TextView nameLabel;
        protected TextView addedOnLabel;
        protected ImageButton deleteButton;

        public DataObjectHolder(View itemView) {
            super(itemView);

            numberLabel = itemView.findViewById(R.id.number);
            nameLabel = itemView.findViewById(R.id.name);
            addedOnLabel = itemView.findViewById(R.id.added_on);
            deleteButton = itemView.findViewById(R.id.delete);

        }

    }

    /**
     * constructor
     *
     * @param myDataset
     *            : Array list of the contacts of type CallLogModel
     * @param context
     *            : The context of the calling activity
     */
    public ContactsAdapter(ArrayList<CallLogModel> myDataset, AppCompatActivity context) {
        mDataSet = myDataset;
        mDateTimeFormatter = AppController.getInstance().getDateTimeFormatter();
        mContext = context;
        // Verify that the OnDeleteListener interface is implemented
        try {
            // The activity must implement OnDeleteListener. If it doesn't, the rethrown exception
            // names it.
            onDeleteListener = (OnDeleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement OnDeleteListener");
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ignored_item, parent, false);
        return new DataObjectHolder(v);
    }


    /**
     * Method to remove item from the adapter list
     *
     * @param position
     *            : Position of the selected item
     */
    public void removeItem(int position) {
        mDataSet.remove(position);
        // This rebinds every row, so the positions captured by the delete click listeners match
        // the list again after removal.
        notifyDataSetChanged();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final CallLogModel contact = mDataSet.get(position);
        holder.numberLabel.setText(contact.getPhoneNumber());
        holder.nameLabel.setText(contact.getName());
        // The log time is shown with the app-wide date-time formatter.
        holder.addedOnLabel.setText("Added On : " + mDateTimeFormatter.format(contact.getLogTime()));
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This passes the call id and the position captured at bind time. The position is
                // correct only while rows are rebound after each list change.
                onDeleteListener.onTappedDeleteButton(contact.getCallId(), position);
            }
        });

    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


}
