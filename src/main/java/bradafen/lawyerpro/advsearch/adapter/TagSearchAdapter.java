/*
 * Binds the tag section's rows with three lines: the client-matter as the title, the narration and
 * the type. A blank field shows "Not specified".
 */
package bradafen.lawyerpro.advsearch.adapter;

import android.content.Context;
import android.view.View;

import bradafen.lawyerpro.advsearch.model.SearchModel;

/**
 * Section 4 of the advanced search: tagged entries found.
 */
public class TagSearchAdapter extends SearchResultAdapter {

    public TagSearchAdapter(Context context) {
    }

    @Override
    protected void bindRow(DataObjectHolder holder, SearchModel model) {
        holder.titleLabel.setText(orNotSpecified(model.getClientMatter()));
        holder.firstLabel.setText("Narration: " + orNotSpecified(model.getNarration()));
        holder.secondLabel.setText("Type: " + orNotSpecified(model.getType()));
        // The fourth line of the shared row layout is hidden here, so these rows show three lines.
        holder.thirdLabel.setVisibility(View.GONE);
    }
}
