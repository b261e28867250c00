/*
 * A RecyclerView adapter that lists matters, showing each matter's name and contact. Matters whose
 * type id is 2 get a gavel icon, and tapping a row passes that matter to
 * MatterPicker.onMatterItemClicked. The constructor keeps the list reference it is given, so later
 * changes to that list show only after the adapter is notified.
 */
package bradafen.lawyerpro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.Matter;

public class MatterDialogRecyclerAdapter extends RecyclerView.Adapter<MatterDialogRecyclerAdapter.MyViewHolder> {

    /**
     * The field is static, so every instance shares it, and each new adapter overwrites it.
     */
    private static Context mContext;
    private ArrayList<Matter> matters;

    public MatterDialogRecyclerAdapter(ArrayList<Matter> matters, Context context) {
        this.matters = matters;
        mContext = context;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView matterNameView;
        public TextView contactNameView;
        public LinearLayout mainLayout;

        public MyViewHolder(View v) {
            super(v);
            mainLayout = v.findViewById(R.id.main_layout);
            matterNameView = v.findViewById(R.id.main_label);
            contactNameView = v.findViewById(R.id.sub_label);


        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.autocomplete_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Matter matter = matters.get(position);
        holder.matterNameView.setText(matter.getMatterName());
        holder.contactNameView.setText(matter.getContactName());
        // Any other type clears the icon. This matters because holders are recycled and would
        // otherwise keep an icon from a previous row.
        if(matter.getMatterTypeId() == 2){
            Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_gavel);
            holder.matterNameView.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
        } else {
            holder.matterNameView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }

        // The listener captures this row's matter, and every bind replaces it, so a recycled
        // holder reports its current item.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MatterPicker.onMatterItemClicked(matter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return matters.size();
    }
}
