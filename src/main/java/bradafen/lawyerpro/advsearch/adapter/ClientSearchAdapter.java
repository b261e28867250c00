/*
 * Binds the client section's rows, each a matter: the matter detail as the title, then the client,
 * the matter code, and the opened date with the status. Any blank field reads "Not specified".
 * Paging, the progress row and clicks come from SearchResultAdapter.
 */
package bradafen.lawyerpro.advsearch.adapter;

import android.content.Context;
import android.view.View;

import bradafen.lawyerpro.advsearch.model.SearchModel;

/**
 * Section 1 of the advanced search: matters of the clients found. A row opens the matter.
 */
public class ClientSearchAdapter extends SearchResultAdapter {

    public ClientSearchAdapter(Context context) {
    }

    @Override
    protected void bindRow(DataObjectHolder holder, SearchModel model) {
        // A null or blank value becomes "Not specified", so a matter with no client shows "Client:
        // Not specified".
        holder.titleLabel.setText(orNotSpecified(model.getMatterDetail()));
        holder.firstLabel.setText("Client: " + orNotSpecified(model.getClient()));
        holder.secondLabel.setText("Matter Code: " + orNotSpecified(model.getMatterCode()));
        holder.thirdLabel.setText("Opened: " + orNotSpecified(model.getOpened())
                + ", Status: " + orNotSpecified(model.getStatus()));
        // Set on every bind, so a recycled row always shows its third line.
        holder.thirdLabel.setVisibility(View.VISIBLE);
    }
}
