/*
 * RecyclerView adapter over CloudBean events. Each row shows a type label and the creation time.
 * Taps on the row area or on its delete icon both go to the listener, along with the position.
 */
package com.elneren.shixipc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.bean.CloudBean;

import java.util.ArrayList;

/**
 * 云存储事件列表: 每行显示类型和时间; 点击行 (ll_item) 或删除 (im_del) 交给 OnItemClickListener.
 */
public class EventCloudAdapter extends RecyclerView.Adapter<EventCloudAdapter.Holder> {

    public interface OnItemClickListener {
        void onClick(int position, View view);
    }

    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Starts empty; setDatas swaps the list without notifying, so the caller triggers the redraw.
     */
    private ArrayList<CloudBean> datas = new ArrayList<>();

    public EventCloudAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ArrayList<CloudBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<CloudBean> datas) {
        this.datas = datas;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_event_cloud, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CloudBean bean = datas.get(position);
        // Picks the label from the type: 2 gives doorbell_fangke, 3 gives doorbell_alerm11, and
        // any other value, e.g. 0 or 1, gives doorbell_alerm.
        int type = bean.getType() == 2 ? R.string.doorbell_fangke
                : bean.getType() == 3 ? R.string.doorbell_alerm11 : R.string.doorbell_alerm;
        holder.tvType.setText(type);
        holder.tvTime.setText(bean.getCreateTime());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * An inner class, not static, so it can reach the adapter's listener.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvType;
        final TextView tvTime;

        Holder(View item) {
            super(item);
            tvType = item.findViewById(R.id.tv_type);
            tvTime = item.findViewById(R.id.tv_time);
            // The row and the delete icon share one handler; the listener can tell them apart by
            // checking the clicked view's id against R.id.im_del.
            item.findViewById(R.id.ll_item).setOnClickListener(this);
            item.findViewById(R.id.im_del).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position when the click happens, so it reflects any shifts since binding;
            // it is NO_POSITION (-1) if the item is already gone.
            listener.onClick(getAdapterPosition(), v);
        }
    }
}
