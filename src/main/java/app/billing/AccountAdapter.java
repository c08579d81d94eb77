/*
 * Fills a RecyclerView with one row per TransactionItem in the list it was given. RecyclerView
 * calls onCreateViewHolder, which inflates the my_acc_list row layout and looks up its five text
 * views once per holder. It then calls onBindViewHolder, which writes the item at that position
 * into those views and picks the amount colour from the item's type code. The list is kept by
 * reference, so every count and bind reads its current contents.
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

public class AccountAdapter extends RecyclerView.Adapter{

    private LayoutInflater inflater;
    List<TransactionItem> transactions;
    Context context;
    PrefStore prefs;
    RequestPayloadBuilder payloadBuilder;

    /**
     * Stores the caller's list itself rather than a copy, so getItemCount and bindItem see later
     * changes made to it.
     */
    public AccountAdapter(Context ctx, List<TransactionItem> transactions){

        this.transactions = transactions;
        context = ctx;
        inflater = LayoutInflater.from(ctx);

    }

    @Override
    public int getItemCount() {
        // Row count equals the list size, so an empty list shows no rows.
        return transactions.size();
    }

    /**
     * Each call replaces prefs and payloadBuilder with new instances.
     */
    public AccountViewHolder buildViewHolder(ViewGroup parent, int viewType){
        View view;
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's size parameters apply.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_acc_list, parent, false);
        AccountViewHolder holder = new AccountViewHolder(view);
        prefs = new PrefStore(context, PaymentHelper.prefName);
        payloadBuilder = new RequestPayloadBuilder();
        return holder;
    }

    public void bindItem(AccountViewHolder holder, int position) {
        // RecyclerView passes a position in 0..getItemCount()-1, so get stays in range while the
        // list is unchanged.
        TransactionItem item = transactions.get(position);

        holder.typeText.setText(item.getServiceName());
        holder.clientText.setText(item.getName());
        holder.amountText.setText(item.getAmount().toString());
        holder.detailText.setText(item.getDate());
        // Notes of length 0 or 1 are shown blank, e.g. "x" shows as empty while "ok" is shown;
        // getNote must not return null here.
        holder.noteText.setText(item.getNote().length() > 1 ? item.getNote() : "");

        // Type "2" entries are debts and shown in the debt colour
        if("2".equals(item.getType().toString())){
            holder.amountText.setTextColor(context.getResources().getColor(R.color.colorDebt));
        }else{
            // Both branches set a colour because holders are recycled; without this branch a row
            // reused from a type "2" entry would keep the debt colour.
            holder.amountText.setTextColor(context.getResources().getColor(R.color.colorPrimary));


        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView hands back only holders made by onCreateViewHolder here, so the cast to
        // AccountViewHolder holds.
        bindItem((AccountViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Caches the row's text views so each bind avoids repeating findViewById.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {

        TextView typeText;
        TextView clientText;
        TextView amountText;
        TextView detailText;
        TextView noteText;

        public AccountViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.srvType);
            amountText = itemView.findViewById(R.id.amnt);
            detailText = itemView.findViewById(R.id.d);
            clientText = itemView.findViewById(R.id.clnt);
            noteText = itemView.findViewById(R.id.Note);

        }
    }
}
