/*
 * Adds nothing beyond fixing the element type to Company; the context and text-view resource id go
 * unchanged to the AutoSuggestAdapter constructor.
 */
package bradafen.lawyerpro.contacts.adapters;

import android.content.Context;

import bradafen.lawyerpro.adapters.AutoSuggestAdapter;
import bradafen.lawyerpro.contacts.models.Company;

/**
 * Suggestions of Company objects, as AutoSuggestAdapter shows them.
 */
public class CompanySuggetionAdapter extends AutoSuggestAdapter<Company> {

    public CompanySuggetionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
