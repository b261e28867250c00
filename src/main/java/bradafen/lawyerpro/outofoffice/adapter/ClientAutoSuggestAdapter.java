/*
 * Ties the generic AutoSuggestAdapter to ClientModel and adds nothing. The constructor passes the
 * context and row layout id straight to the base.
 */
package bradafen.lawyerpro.outofoffice.adapter;

import android.content.Context;

import bradafen.lawyerpro.adapters.AutoSuggestAdapter;
import bradafen.lawyerpro.outofoffice.models.ClientModel;

/**
 * Suggestions of ClientModel objects, as AutoSuggestAdapter shows them.
 */
public class ClientAutoSuggestAdapter extends AutoSuggestAdapter<ClientModel> {

    public ClientAutoSuggestAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
