/*
 * Shows message records in a RecyclerView, one row per element of the list given to the
 * constructor. Each row is inflated once in onCreateViewHolder, with its views cached in a
 * ViewHolder. onBindViewHolder fills in the content, the time and a category label picked from the
 * message's integer type. The list is kept by reference, so the row count and the bound data
 * follow the caller's list.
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

import entity.MsgInfo;

import java.util.List;

import utils.StringUtils;

/**
 * 消息页面Adapter
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Row n shows infos.get(n); the caller owns and may change this list.
     */
    private List<MsgInfo> infos;

    public MsgAdapter(Context mContext, List<MsgInfo> infos) {
        this.mContext = mContext;
        this.infos = infos;
    }

    @Override
    public MsgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_msg, parent, false);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new MsgAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgAdapter.ViewHolder holder, int position) {
        final MsgInfo info = infos.get(position);
        // Content and time are set only when non-empty; otherwise a reused holder keeps its
        // earlier text.
        if (info.getMsgContent() != null && !StringUtils.isEmpty(info.getMsgContent())){
            holder.tvMsg.setText(info.getMsgContent());
        }
        if (info.getMsgTime() != null && !StringUtils.isEmpty(info.getMsgTime())){
            holder.tvTime.setText(info.getMsgTime());
        }
        // Type 0 is 充值消息, 1 is 返现消息 and 2 is 提现消息; any other value leaves the label as it was.
        if (info.getMsgType() == 0){
            holder.tvType.setText("充值消息");
        }else if (info.getMsgType() == 1){
            holder.tvType.setText("返现消息");
        }else if(info.getMsgType() == 2){
            holder.tvType.setText("提现消息");
        }
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    /**
     * Holds the three text views of one message row, found once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvMsg;
        TextView tvType;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvDateAM);
            tvMsg = (TextView) itemView.findViewById(R.id.tvMsgAM);
            tvType = (TextView) itemView.findViewById(R.id.tvMsgTypeAM);
        }
    }
}
