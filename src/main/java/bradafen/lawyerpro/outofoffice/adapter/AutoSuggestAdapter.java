package bradafen.lawyerpro.outofoffice.adapter;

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
 * Suggestion adapter backed by two parallel lists, names and model objects. The server has
 * already matched them, so its filter never narrows them; it only republishes whatever setData
 * last supplied. Each row view is tagged with its model.
 */
public class AutoSuggestAdapter<T> extends ArrayAdapter<String> implements Filterable {

    private int itemLayout;
    private ArrayList<String> mlistData;
    private ArrayList<T> mObjectsList;
    private String mUserInput = "";

    public AutoSuggestAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.itemLayout = textViewResourceId;
        mlistData = new ArrayList<>();
        mObjectsList = new ArrayList<>();
    }

    /**
     * Both lists must stay index-aligned, since getView tags row i with objects.get(i).
     */
    public void setData(ArrayList<String> list, ArrayList<T> objects) {
        mlistData.clear();
        mObjectsList.clear();
        mlistData.addAll(list);
        mObjectsList.addAll(objects);
    }

    public void clearAll() {
        mlistData.clear();
        mObjectsList.clear();
        notifyDataSetInvalidated();
    }

    /**
     * The text to highlight in each suggestion; callers pass it lowercased.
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

        // The click handlers read the picked model back from this tag.
        view.setTag(mObjectsList.get(position));

        TextView strName = (TextView) view.findViewById(R.id.text1);
        strName.setText(getItem(position));

        setColorFilterText(getItem(position), strName);

        return view;
    }

    // Highlights the part of the suggestion that matches the user's input
    private void setColorFilterText(String actualText, TextView strName) {

        String searchString = actualText.toLowerCase(Locale.getDefault());

        if (searchString.contains(mUserInput)) {
            try {
                int start = searchString.indexOf(mUserInput);

                int end = start + mUserInput.length();

                Spannable spannable = Spannable.Factory.getInstance().newSpannable(strName.getText());

                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8CBF3C")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strName.setText(spannable);
            } catch (IndexOutOfBoundsException ignored) {

            }
        }
    }

    @Override
    public int getCount() {
        return mlistData.size();
    }

    @Override
    public
    @NonNull
    String getItem(int position) {
        return mlistData.get(position);
    }

    @Override
    public
    @NonNull
    Filter getFilter() {
        // Any non-null constraint returns the full list as last supplied by setData.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                if (constraint != null) {
                    filterResults.values = mlistData;
                    filterResults.count = mlistData.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        return filter;
    }
}
