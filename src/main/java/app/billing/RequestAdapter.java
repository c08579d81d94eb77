/*
 * Shows TransactionItem requests in a RecyclerView using the req_recy_items row layout.
 * onCreateViewHolder inflates a row and its holder caches four text views and a status image.
 * onBindViewHolder then writes the item at that position into them. The name field gets a fixed
 * label chosen by type code "1" to "5", and the image shows paid only for status "2". The item's
 * code, amount and date fill the remaining fields. The list is kept by reference, so counts and
 * binds always read its current contents.
 */
package app.billing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltezo.murisimobile.R;

import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter{

    private LayoutInflater inflater;
    List<TransactionItem> requests;
    Context context;
    PrefStore prefs;
    RequestPayloadBuilder payloadBuilder;
    PaymentHelper config;

    public RequestAdapter(Context ctx, List<TransactionItem> requests){

        // Stores the caller's list itself rather than a copy, so later changes to it show up in
        // counts and binds.
        this.requests = requests;
        context = ctx;
        inflater = LayoutInflater.from(ctx);


    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Each call replaces prefs and payloadBuilder with fresh instances.
     */
    public RequestViewHolder buildViewHolder(ViewGroup parent, int viewType){
        View view;

        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's size parameters apply.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.req_recy_items, parent, false);

        RequestViewHolder holder = new RequestViewHolder(view);

        prefs = new PrefStore(context, PaymentHelper.prefName);
        payloadBuilder = new RequestPayloadBuilder();
        return holder;
    }

    public void bindItem(RequestViewHolder holder, int position) {
        // Position comes from RecyclerView in 0..getItemCount()-1, so get stays in range while the
        // list is unchanged.
        TransactionItem item = requests.get(position);
        System.out.println("req ");
        // The request type code selects the label shown in the name field
        if ("1".equals(item.getType().toString())) {
            // Type codes are matched on the exact string from toString(), so a type printing as
            // "01" or " 1" matches none of these branches.
            holder.nameText.setText("حواله داخليه");
        } else if ("2".equals(item.getType().toString())) {
            holder.nameText.setText("تحويل خارجي");
        } else if ("3".equals(item.getType().toString())) {

            holder.nameText.setText("تحويل لحساب");
        }  else if ("4".equals(item.getType().toString())) {
            holder.nameText.setText("صرف حوالة الى الحساب");
        }   else if ("5".equals(item.getType().toString())) {

            holder.nameText.setText(" طلب مصارفه  ");
        }


        // Resource id 0 clears the image first, so a recycled row that showed the paid image does
        // not keep it for an item whose status is not "2".
        holder.statusImage.setImageResource(0);


        // Only status "2" sets the paid image; any other status leaves the image cleared by the
        // line above.
        if("2".equals(item.getStatus().toString())){
            holder.statusImage.setImageResource(R.mipmap.paid);
        }


        // The field named mobileText displays the item's code value.
        holder.mobileText.setText(item.getCode());
        holder.amountText.setText(item.getAmount().toString());
        holder.dateText.setText(item.getDate());

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView hands back only holders made by onCreateViewHolder here, so the cast to
        // RequestViewHolder holds.
        bindItem((RequestViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }



    /**
     * Caches the row's views once per holder so each bind avoids repeated findViewById calls.
     */
    class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView mobileText;
        TextView amountText;
        TextView dateText;
        ImageView statusImage;

        public RequestViewHolder(View itemView) {
            super(itemView);
            // Registered once when the holder is built, so recycling the row does not add the
            // listener again on each bind.
            itemView.setOnClickListener(this);

            nameText = itemView.findViewById(R.id.custName);
            mobileText = itemView.findViewById(R.id.Mbbile);
            amountText = itemView.findViewById(R.id.amnt);
            dateText = itemView.findViewById(R.id.trnsDate);
            statusImage = itemView.findViewById(R.id.imageView2);

        }

        @Override
        public void onClick(View v) {

        }
    }
}
