/*
 * Lists Matter rows for an autocomplete field: the matter name, with a gavel icon when the type id
 * is 2, and the contact name below it. The first case-insensitive occurrence of the search string
 * in each label is coloured green. The search string is fixed by the constructor, while
 * updateItems swaps the rows.
 */
package bradafen.lawyerpro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.Matter;

public class CustomAutoCompleteAdapter extends ArrayAdapter<Matter> {
    private Context mContext;
    private String mSearchRequestString;
    /**
     * The same list instance passed to the superclass constructor; updateItems clears and refills
     * it in place instead of replacing it.
     */
    private ArrayList<Matter> items;

    public CustomAutoCompleteAdapter(Context context, ArrayList<Matter> data, String searchString) {
        super(context, R.layout.autocomplete_item, data);
        mContext = context;
        items = data;
        mSearchRequestString = searchString;
    }

    public  void updateItems( ArrayList<Matter> filteredData) {
        items.clear();
        items.addAll(filteredData);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        protected TextView mainTextView;
        protected TextView subTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Drawable icon;

        // Rows are recycled: a new view gets its labels cached in a ViewHolder tag, and a reused
        // view reads them back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.autocomplete_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mainTextView = convertView.findViewById(R.id.main_label);
            viewHolder.subTextView = convertView.findViewById(R.id.sub_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Matter matter = items.get(position);
        viewHolder.mainTextView.setTag(matter);
        // The else branch clears the icon, because a recycled view may still show the gavel from a
        // previous type 2 matter.
        if (matter.getMatterTypeId() == 2) {
            icon = mContext.getResources().getDrawable(R.drawable.ic_gavel);
            viewHolder.mainTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        } else {
            viewHolder.mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        viewHolder.mainTextView.setText(matter.getMatterName());
        viewHolder.subTextView.setText(matter.getContactName());
        String matterName = matter.getMatterName().toLowerCase(Locale.getDefault());
        // Both strings are lowercased in the default locale; searching "mit" in "Smith" finds
        // index 1, so characters 1 to 4 ("mit") of the original text are coloured.
        mSearchRequestString = mSearchRequestString.toLowerCase(Locale.getDefault());
        if (matterName.contains(mSearchRequestString)) {
            // If lowercasing changed the length, the offsets can fall outside the original text;
            // the catch then leaves that label uncoloured.
            try {
                int startPos = matterName.indexOf(mSearchRequestString);
                int endPos = startPos + mSearchRequestString.length();

                Spannable spanntext = Spannable.Factory.getInstance().newSpannable(viewHolder.mainTextView.getText()); // Use the original text, as matterName has been converted to lowercase.
                spanntext.setSpan(new ForegroundColorSpan(Color.parseColor("#8CBF3C")), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.mainTextView.setText(spanntext);
            } catch (IndexOutOfBoundsException e) {

            }
        }

        String contactName = matter.getContactName().toLowerCase(Locale.getDefault());
        if (contactName.contains(mSearchRequestString)) {
            try {
                int startPos = contactName.indexOf(mSearchRequestString);
                int endPos = startPos + mSearchRequestString.length();

                Spannable spanntext = Spannable.Factory.getInstance().newSpannable(viewHolder.subTextView.getText()); // Use the original text, as contactName has been converted to lowercase.
                spanntext.setSpan(new ForegroundColorSpan(Color.parseColor("#8CBF3C")), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.subTextView.setText(spanntext);
            } catch (IndexOutOfBoundsException e) {

            }

        }

        return convertView;
    }


}
