/*
 * Ties the generic AutoSuggestAdapter to the out-of-office Resource model and adds nothing. The
 * constructor hands the context and row layout id to the base.
 */
package bradafen.lawyerpro.outofoffice.adapter;

import android.content.Context;

import bradafen.lawyerpro.adapters.AutoSuggestAdapter;
import bradafen.lawyerpro.outofoffice.models.Resource;

/**
 * Suggestions of Resource objects, as AutoSuggestAdapter shows them.
 */
public class ResourceAutoSuggestAdapter extends AutoSuggestAdapter<Resource> {

    public ResourceAutoSuggestAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
