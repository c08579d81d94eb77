/*
 * Supplies the cells of a menu grid, each an icon above a label. The number of cells and the icon
 * and label set are picked from the shared PaymentHelper values isAgent, userType,
 * merchantServices and connectionMode, which are read again on every getCount and getView call.
 * The language string given to the constructor chooses Arabic or English text. For non-agents the
 * Arabic text is the labels array passed in. Cells are recycled through a ViewHolder stored in
 * each view's tag.
 */
package app.billing;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltezo.murisimobile.R;

public class GridMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    final String[] labelsAr = { "تحويل " , " سداد خدمات", " سداد مشتريات" , " ATM", "حساباتي  " , "تقارير" };
    final String[] labelsEn = { "Transfeer " , "Services Payment", "Purchases Payment" , "  ATM ", "My Accounts" , "Reports" };
    /**
     * Indexed by position when isAgent is "0". getCount then returns labels.length, so labels must
     * have no more than these six entries or getView goes out of bounds.
     */
    private Integer[] icons =
            {
                    R.mipmap.ic_launcher_trans,
                    R.mipmap.ic_launcher_bnk_acc,
                    R.mipmap.ic_pay_vouchers,
                    R.mipmap.ic_request_cash,
                    R.mipmap.ic_launcher_my_acc,
                    R.mipmap.ic_launcher_bnk_acc
            };

    /**
     * Agent labels for users whose userType is not "2", paired index by index with allIcons; each
     * array holds six entries.
     */
    final String[] allLabelsAr = { "ايداع نقدي " , "سحب نقدي " , "  سداد خدمات", "QR Scan", " صرف حوالة " , "تقارير" };
    final String[] allLabelsEn = { "CashIn " , "Cash Out", "Services Payment", "QR Scan" , "Paid Remitance" , "Reports" };

    static class ViewHolder{
        TextView label;
        ImageView icon;
    }
    String[] labels;
    /**
     * Two entries, paired with qrShortIcons for userType "2" without merchant services.
     */
    final String[] qrLabelsAr = { "QR Scan" , "تقارير" };
    final String[] qrLabelsEn = { "QR Scan" , "Reports" };

    /**
     * Three entries, paired with qrIcons for userType "2" with merchantServices "1"; the order
     * here must follow that icon array.
     */
    final String[] servicesLabelsAr = { "QR Scan" , "تقارير" , "  سداد خدمات" };
    final String[] servicesLabelsEn = { "QR Scan" , "Reports", "Services Payment" };

    private Integer[] qrIcons =
            {
                    R.mipmap.qr_launcher_round,
                    R.mipmap.ic_launcher_bnk_acc,
                    R.mipmap.ic_request_cash
            };

    private Integer[] allIcons =
            {
                    R.mipmap.ic_launcher_trans,
                    R.mipmap.ic_launcher_bnk_acc,
                    R.mipmap.ic_request_cash,
                    R.mipmap.qr_launcher_round,
                    R.mipmap.ic_launcher_trans,
                    R.mipmap.ic_launcher_bnk_acc
            };

    private Integer[] qrShortIcons =
            {
                    R.mipmap.qr_launcher_round,
                    R.mipmap.ic_launcher_bnk_acc
            };

    /**
     * "AR" selects the Arabic text; any other value, null included, selects English.
     */
    String language;

    /**
     * labels serves as both the Arabic text and the cell count of the non-agent grid.
     */
    public GridMenuAdapter(Context context,  String language,String[] labels) {
        this.language = language;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
    }

    /**
     * The count must not exceed the length of the array getView then indexes. For example, online
     * with isAgent "1", userType "2" and merchantServices "0" gives 2, the length of qrShortIcons
     * and qrLabels.
     */
    @Override
    public int getCount() {
        // The offline check comes first and forces 3 items, except for the "2" grids below, which
        // have 3 items at most.
        if("offline".equals(PaymentHelper.connectionMode) && !"2".equals(PaymentHelper.userType)) return 3;
        else if("0".equals(PaymentHelper.isAgent)) return labels.length;
        else if("2".equals(PaymentHelper.userType) && !"1".equals(PaymentHelper.merchantServices)) return qrShortIcons.length;
        else if("2".equals(PaymentHelper.userType) && "1".equals(PaymentHelper.merchantServices)) return qrIcons.length;
        else return allIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is provided, so click handling has to work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.griditems, parent, false);
            holder = new ViewHolder();
            holder.icon = v.findViewById(R.id.imgview);
            holder.label = v.findViewById(R.id.text);
            // The font is loaded from assets only when a new cell is inflated; recycled cells keep
            // the typeface already set.
            Typeface labelFont = Typeface.createFromAsset(context.getAssets(), "artrbdo.ttf");
            holder.label.setTypeface(labelFont);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.icon.setPadding(8, 8, 8, 8);
            // The holder is stored in the tag so a recycled view can skip the findViewById
            // lookups.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // If isAgent is neither "0" nor "1", the cell is returned untouched. A recycled cell then
        // shows its previous icon and text.
        if("0".equals(PaymentHelper.isAgent) ) {
            holder.icon.setImageResource(icons[position]);
            if ("AR".equals(language)) {
                holder.label.setText(labels[position]);
            } else {
                holder.label.setText(labelsEn[position]);
            }
        }else if("1".equals(PaymentHelper.isAgent) ) {
            String[] cellLabelsAr;
			final Integer[] cellIcons;
			String[] cellLabelsEn;
            // userType "2" gets a QR-only set, extended with services payment when
            // merchantServices is "1"; every other agent gets the full six-entry set.
            if("2".equals(PaymentHelper.userType)) {
                if(!"1".equals(PaymentHelper.merchantServices)) {
                    cellLabelsEn = qrLabelsEn;
                    cellLabelsAr = qrLabelsAr;
                    cellIcons = qrShortIcons;
                }else {
                    cellLabelsEn = servicesLabelsEn;
                    cellLabelsAr = servicesLabelsAr;
                    cellIcons = qrIcons;
                }
            }else {
                cellLabelsEn = allLabelsEn;
                cellLabelsAr = allLabelsAr;
                cellIcons = allIcons;
            }

            // The same position indexes the icon and label arrays of the chosen set, so their
            // lengths must agree with getCount.
            holder.icon.setImageResource(cellIcons[position]);
            if ("AR".equals(language)) {
                holder.label.setText(cellLabelsAr[position]);
            } else {
                holder.label.setText(cellLabelsEn[position]);
            }
        }
        return v;
    }

}
