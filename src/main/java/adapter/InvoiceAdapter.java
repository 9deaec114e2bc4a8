/*
 * Shows a list of InvoiceInfo records in a RecyclerView, one row per element of the list given to
 * the constructor. onCreateViewHolder inflates the row layout and wraps it in an InvoiceHolder
 * that finds its four text views once. onBindViewHolder then copies the title, amount, time and
 * handling state of the record at that position into them. The list is kept by reference, so
 * getItemCount and binding follow whatever the caller's list holds at the time.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverex.haoniu.app_dj.R;

import entity.InvoiceInfo;

import java.util.List;

import utils.StringUtils;

/**
 * 我的发票列表
 */
public class InvoiceAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Backing data shared with the caller; row n of the RecyclerView shows infos.get(n).
     */
    private List<InvoiceInfo> infos;

    public InvoiceAdapter(Context mContext, List<InvoiceInfo> results) {
        this.mContext = mContext;
        this.infos = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_invoice, parent, false);
        // Gives every row full width and a height that wraps its content, replacing the params
        // from inflation.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new InvoiceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InvoiceHolder invoiceHolder = (InvoiceHolder) holder;
        InvoiceInfo bean = infos.get(position);
        // Title and time are written only when non-empty; an empty value leaves whatever text the
        // reused view already had.
        if (bean.getInvoiceTitle() != null && !StringUtils.isEmpty(bean.getInvoiceTitle())){
            invoiceHolder.tvName.setText(bean.getInvoiceTitle());
        }
        // Amount gets a leading plus and the yuan unit, e.g. a limit of 200 renders as "+200元".
        invoiceHolder.tvPrice.setText("+"+bean.getInvoiceLimit()+"元");
        if (bean.getAddTime() != null && !StringUtils.isEmpty(bean.getAddTime())){
            invoiceHolder.tvTime.setText(bean.getAddTime());
        }
        // State 0 reads 未办理 and 1 reads 已办理; any other value leaves the label unchanged.
        if (bean.getIsTransaction() == 0){
            invoiceHolder.tvType.setText("未办理");
        }else if (bean.getIsTransaction() == 1){
            invoiceHolder.tvType.setText("已办理");
        }
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }


    /**
     * Caches the row's text views so binding does no view lookups.
     */
    public class InvoiceHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPrice;
        TextView tvTime;
        TextView tvType;

        public InvoiceHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvNameI);
            tvPrice = (TextView) itemView.findViewById(R.id.tvMoneyI);
            tvTime = (TextView) itemView.findViewById(R.id.tvTimeI);
            tvType = (TextView) itemView.findViewById(R.id.tvTypeI);
        }
    }

}
