package bradafen.lawyerpro.adapters;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete field whose screens fill the adapter with rows they have already filtered, so it
 * shows every row it is given. One character is enough to open the list: a single space set on
 * touch shows all rows.
 */
public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    /**
     * Filters with "" so the adapter's own filter keeps every row.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }
}
