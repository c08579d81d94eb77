/*
 * Shows TransactionItem entries in a RecyclerView with the recyclerview_items row layout.
 * onCreateViewHolder inflates a row, and its holder caches five text views, a status image and a
 * button. onBindViewHolder writes the item at that position into the texts. Only items with type
 * code "2" reach the status branch. There, status "1" shows the paid image, while status "2" shows
 * the cancel image and disables the button. The list is kept by reference, so counts and binds
 * read its current contents.
 */
package app.billing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltezo.murisimobile.R;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter{

    private LayoutInflater inflater;
    List<TransactionItem> transactions;
    Context context;
    PrefStore prefs;
    RequestPayloadBuilder payloadBuilder;
    PaymentHelper config;

    public TransactionAdapter(Context ctx, List<TransactionItem> transactions){

        // Stores the caller's list itself rather than a copy, so later changes to it show up in
        // counts and binds.
        this.transactions = transactions;
        context = ctx;
        inflater = LayoutInflater.from(ctx);


    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Each new holder replaces prefs and payloadBuilder, so these fields always belong to the
     * most recently created holder.
     */
    public TransactionViewHolder buildViewHolder(ViewGroup parent, int viewType){
        View view;
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's size parameters apply.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items, parent, false);

        TransactionViewHolder holder = new TransactionViewHolder(view);

        prefs = new PrefStore(context, PaymentHelper.prefName);
        payloadBuilder = new RequestPayloadBuilder();
        return holder;
    }

    public void bindItem(TransactionViewHolder holder, int position) {
        // RecyclerView passes a position in 0..getItemCount()-1, so get stays in range while the
        // list is unchanged.
        TransactionItem item = transactions.get(position);

        holder.nameText.setText(item.getName());
        // The field named mobileText displays the item's note.
        holder.mobileText.setText(item.getNote());
        holder.amountText.setText(item.getAmount().toString());
        holder.dateText.setText(item.getDate());
        holder.codeText.setText(item.getCode());
        // Type and status are compared by their toString() form. For example, type "2" with status
        // "2" gives the cancel image and a disabled button. Type "1" with any status leaves both
        // the image and the button untouched in this method.
        if ("2".equals(item.getType().toString())) {
            if ("1".equals(item.getStatus().toString())) {

                holder.statusImage.setImageResource(R.mipmap.paid);
            } else if ("2".equals(item.getStatus().toString())) {
                holder.statusImage.setImageResource(R.mipmap.cancel);
                holder.actionButton.setEnabled(false);

            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView hands back only holders made by onCreateViewHolder here, so the cast to
        // TransactionViewHolder holds.
        bindItem((TransactionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }



    /**
     * Caches the row's views once per holder so each bind avoids repeated findViewById calls.
     */
    class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView mobileText;
        TextView amountText;
        TextView dateText;
        TextView codeText;
        ImageView statusImage;
        Button actionButton;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            // Registered once when the holder is built, so recycling the row does not add the
            // listener again on each bind.
            itemView.setOnClickListener(this);

            nameText = itemView.findViewById(R.id.custName);
            mobileText = itemView.findViewById(R.id.Mbbile);
            amountText = itemView.findViewById(R.id.amnt);
            dateText = itemView.findViewById(R.id.trnsDate);
            codeText = itemView.findViewById(R.id.RemitCode);
            statusImage = itemView.findViewById(R.id.imageView2);
            actionButton = itemView.findViewById(R.id.actionButton);


        }

        @Override
        public void onClick(View v) {





        }
    }
}
