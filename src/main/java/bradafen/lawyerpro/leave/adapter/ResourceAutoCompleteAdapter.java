/*
 * Supplies rows for a list of Resource entries, showing each resource name with the first match of
 * the search text drawn in a highlight color. getView reuses recycled rows through a ViewHolder
 * stored in the view's tag, so findViewById runs only when a row is first inflated. The search
 * string is fixed at construction and lowercased in getView. Matching is case-insensitive against
 * the name, using the default locale.
 */
package bradafen.lawyerpro.leave.adapter;

import android.content.Context;
import android.graphics.Color;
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
import bradafen.lawyerpro.leave.model.Resource;

public class ResourceAutoCompleteAdapter extends ArrayAdapter<Resource> {
    
    private ArrayList<Resource> items;
    /**
     * Stored as given and overwritten with its lowercased form on each getView call.
     */
    private String mSearchRequestString;

    public ResourceAutoCompleteAdapter(Context context, ArrayList<Resource> items, String searchString){
        super(context, R.layout.custom_auto_complete_item, items);
        this.items = items;
        this.mSearchRequestString = searchString;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is null only for a fresh row; reused rows already carry their ViewHolder in
        // the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.custom_auto_complete_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mainTextView = convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Resource result = getItem(position);

        viewHolder.mainTextView.setTag(result);

        // The null name is replaced on the Resource itself, so it stays "" after this row is
        // drawn.
        if (result.getResourceName() == null) {
            result.setResourceName("");
        }

        viewHolder.mainTextView.setText(result.getResourceName());

        // Highlight the part of the name matching the search text
        String original = result.getResourceName().toLowerCase(Locale.getDefault());
        mSearchRequestString = mSearchRequestString.toLowerCase(Locale.getDefault());
        // Example: name "Court Hall" and search "hall" give original "court hall", startPos 6 and
        // endPos 10, so "Hall" is colored.
        if (original.contains(mSearchRequestString)) {
            int startPos = 0;
            // If the computed indices fall outside the shown text, the exception is caught and the
            // name stays unhighlighted.
            try {
                startPos = original.indexOf(mSearchRequestString);
                int endPos = startPos + mSearchRequestString.length();
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(viewHolder.mainTextView.getText());

                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8CBF3C")), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.mainTextView.setText(spannable);
            } catch (IndexOutOfBoundsException e){
            }
        }      
        return convertView;
    }
    
    public class ViewHolder{
        protected TextView mainTextView;
    }
}
