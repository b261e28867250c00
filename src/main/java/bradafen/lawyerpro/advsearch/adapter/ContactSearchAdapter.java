/*
 * Binds the contact section's rows: the name as the title, then address with city, phone, and
 * industry. Each blank field is replaced with "Not specified", and the base adapter does the
 * paging and click handling.
 */
package bradafen.lawyerpro.advsearch.adapter;

import android.content.Context;
import android.view.View;

import bradafen.lawyerpro.advsearch.model.SearchModel;

/**
 * Section 2 of the advanced search: contacts found. A row opens the contact.
 */
public class ContactSearchAdapter extends SearchResultAdapter {

    public ContactSearchAdapter(Context context) {
    }

    @Override
    protected void bindRow(DataObjectHolder holder, SearchModel model) {
        holder.titleLabel.setText(orNotSpecified(model.getClientName()));
        // Address and city share one line, and each falls back on its own: a missing city gives
        // "Address: 12 High St, City: Not specified".
        holder.firstLabel.setText("Address: " + orNotSpecified(model.getAddress())
                + ", City: " + orNotSpecified(model.getCity()));
        holder.secondLabel.setText("Phone: " + orNotSpecified(model.getContactNo()));
        holder.thirdLabel.setText("Industry: " + orNotSpecified(model.getIndustry()));
        // Made visible on each bind because rows are reused.
        holder.thirdLabel.setVisibility(View.VISIBLE);
    }
}
