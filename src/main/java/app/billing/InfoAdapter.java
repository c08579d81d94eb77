/*
 * Binds a list of ConfigItem objects to RecyclerView rows built from the info_items layout. Each
 * item's code goes in the first text view and its title in the second.
 */
package app.billing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltezo.murisimobile.R;

import java.util.List;

/**
 * Info rows built as ConfigItem(MAIN_DESC, DTL_DESC): the heading is getCode(), the text
 * getTitle(). The list is held by reference.
 */
public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder> {

    private LayoutInflater inflater;
    /**
     * Changes made to this list elsewhere appear only after the adapter is notified of them.
     */
    List<ConfigItem> items;

    public InfoAdapter(Context ctx, List<ConfigItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new InfoViewHolder(inflater.inflate(R.layout.info_items, parent, false));
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        ConfigItem item = items.get(position);
        holder.mainText.setText(item.getCode());
        holder.detailText.setText(item.getTitle());
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView mainText;
        TextView detailText;

        public InfoViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            mainText = itemView.findViewById(R.id.mainDesc);
            detailText = itemView.findViewById(R.id.dtlDesc);
        }
    }
}
