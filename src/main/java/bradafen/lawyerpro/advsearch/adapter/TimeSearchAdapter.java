package bradafen.lawyerpro.advsearch.adapter;

import android.content.Context;
import android.view.View;

import bradafen.lawyerpro.advsearch.model.SearchModel;

/**
 * Section 3 of the advanced search: time entries found. A "Time" row opens its time sheet.
 */
public class TimeSearchAdapter extends SearchResultAdapter {

    public TimeSearchAdapter(Context context) {
    }

    @Override
    protected void bindRow(DataObjectHolder holder, SearchModel model) {
        holder.titleLabel.setText(orNotSpecified(model.getClientMatter()));
        holder.firstLabel.setText("Narration: " + orNotSpecified(model.getNarration()));
        holder.secondLabel.setText("Type: " + orNotSpecified(model.getType()));
        holder.thirdLabel.setVisibility(View.GONE);
    }
}
