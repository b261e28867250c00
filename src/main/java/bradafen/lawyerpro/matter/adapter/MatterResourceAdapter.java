/*
 * Supplies the rows of an autocomplete dropdown of matter resources: each row shows a resource
 * name, with the first place the search text occurs in it drawn in a blue foreground color.
 * getView reuses a row's holder through the view tag and also tags the text view with its
 * MatterResource, which is how a click handler gets the picked resource back from the row.
 */
package bradafen.lawyerpro.matter.adapter;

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
import bradafen.lawyerpro.matter.models.MatterResource;

public class MatterResourceAdapter extends ArrayAdapter<MatterResource> {
    /**
     * Backing list, the same one passed to the super constructor, so getView reads the positions
     * the ArrayAdapter counts.
     */
    private ArrayList<MatterResource> items;
    private String mSearchRequestString;

    public MatterResourceAdapter(Context context, ArrayList<MatterResource> resources, String searchRequest) {
        super(context, R.layout.custom_auto_complete_item, resources);
        items = resources;
        this.mSearchRequestString = searchRequest;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View autoCompleteTextItemView = convertView;
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (autoCompleteTextItemView == null) {
            autoCompleteTextItemView = inflater.inflate(R.layout.custom_auto_complete_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mainTextView = autoCompleteTextItemView.findViewById(R.id.text1);
            autoCompleteTextItemView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) autoCompleteTextItemView.getTag();

        MatterResource matterResource = items.get(position);
        viewHolder.mainTextView.setTag(matterResource);
        // A null name is replaced with "" on the model itself, so the calls below never see null.
        if (matterResource.getResourceName() == null) {
            matterResource.setResourceName("");
        }

        viewHolder.mainTextView.setText(matterResource.getResourceName());


        String resourceString = matterResource.getResourceName().toLowerCase(Locale.getDefault());
        mSearchRequestString = mSearchRequestString.toLowerCase(Locale.getDefault());


        if (resourceString.contains(mSearchRequestString)) {
            try {
                // Match positions come from the lowercased name but are applied to the displayed
                // text; if lowercasing changes the length, the span can fall out of range and the
                // catch leaves the plain name. Example: name "Jane Doe" and search "doe" give 5 to
                // 8, coloring "Doe".
                int matchStart = resourceString.indexOf(mSearchRequestString);
                int matchEnd = matchStart + mSearchRequestString.length();

                Spannable highlightedName = Spannable.Factory.getInstance().newSpannable(viewHolder.mainTextView.getText());
                // Highlight the matched part of the resource name
                highlightedName.setSpan(new ForegroundColorSpan(Color.parseColor("#3268FC")), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.mainTextView.setText(highlightedName);
            } catch (IndexOutOfBoundsException e) {

            }
        }

        return autoCompleteTextItemView;
    }


    public class ViewHolder {
        protected TextView mainTextView;

    }
}
