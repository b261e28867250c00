/*
 * Serves auto-complete suggestions from two lists that match by index, set by setData: names to
 * show and the model object for each name. getView inflates the item layout, tags the row with its
 * model and colors the first match of mUserInput in the name. setData does not notify the list.
 * Rows refresh when the filter publishes its results, so callers set the data and the input before
 * filtering runs.
 */
package bradafen.lawyerpro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Locale;

import bradafen.lawyerpro.R;

/**
 * Suggestion adapter backed by two parallel lists, names and model objects. Its filter never
 * narrows them; it only republishes whatever setData last supplied.
 */
public class AutoSuggestAdapter<T> extends ArrayAdapter<String> implements Filterable {


    /**
     * Resource inflated for each row. It must contain a TextView with id text1, which getView
     * fills.
     */
    private int itemLayout;
    private ArrayList<String> mNamesList;
    private ArrayList<T> mObjectsList;
    private String mUserInput = "";

    public AutoSuggestAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.itemLayout = textViewResourceId;
        mNamesList = new ArrayList<>();
        mObjectsList = new ArrayList<>();
    }

    /**
     * Copies the elements into lists this adapter owns, so later changes to the caller's lists do
     * not show. The two lists must stay the same length, since getCount uses names and getView
     * reads objects at the same index.
     */
    public void setData(ArrayList<String> list, ArrayList<T> objects) {
        mNamesList.clear();
        mObjectsList.clear();
        mNamesList.addAll(list);
        mObjectsList.addAll(objects);
    }

    public void clearAll() {
        mNamesList.clear();
        mObjectsList.clear();
        notifyDataSetInvalidated();
    }

    /**
     * Matched against the name in lowercase, so lowercase input is needed to match. For example,
     * "smi" against "John Smith" is found at 5, and chars 5..8 ("Smi") are colored.
     */
    public void setUserInput(String text) {
        mUserInput = text;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(itemLayout, parent, false);
        }

        // The tag lets a click handler recover the model behind the row. If objects is shorter
        // than names, this throws IndexOutOfBoundsException.
        view.setTag(mObjectsList.get(position));

        TextView nameView = view.findViewById(R.id.text1);
        nameView.setText(getItem(position));

        setColorFilterText(getItem(position), nameView);

        return view;
    }

    // Highlights the part of the suggestion that matches the user's input
    private void setColorFilterText(String actualText, TextView nameView) {

        String searchString = actualText.toLowerCase(Locale.getDefault());

        // Empty input matches at 0 with end 0, giving an empty span, so nothing is colored.
        if (searchString.contains(mUserInput)) {

            try {
                int start = searchString.indexOf(mUserInput);

                int end = start + mUserInput.length();

                // The offsets come from the lowercased text but are applied to the original.
                // Lowercasing in the default locale can change the length, and the catch skips
                // coloring if end runs past the text.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(nameView.getText());

                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8CBF3C")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                nameView.setText(spannable);
            } catch (IndexOutOfBoundsException ignored) {

            }
        }
    }

    @Override
    public int getCount() {
        return mNamesList.size();
    }

    @Override
    public
    @NonNull
    String getItem(int position) {
        return mNamesList.get(position);
    }

    @Override
    public
    @NonNull
    Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves count at 0, so publishResults invalidates the list
                // instead of refreshing it.
                if (constraint != null) {
                    filterResults.values = mNamesList;
                    filterResults.count = mNamesList.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
