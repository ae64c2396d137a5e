/*
 * RecyclerView adapter over a list of maps. Each row shows the String values stored under
 * camera_name and cameraid. A tap passes the row's position and view to the listener given to the
 * constructor.
 */
package com.elneren.shixipc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elneren.shixipc.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索到的蓝牙摄像机: 每行显示 camera_name 和 cameraid, 点击交给 OnItemClickListener.
 */
public class ConnectWifiAdapter extends RecyclerView.Adapter<ConnectWifiAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onClick(int position, View view);
    }

    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Starts empty, so getItemCount is 0 before setDatas; setDatas only swaps the reference, so
     * the caller must call a notify method afterwards.
     */
    private ArrayList<Map<String, Object>> datas = new ArrayList<>();

    public ConnectWifiAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the live list, so a caller can add to it in place and then notify.
     */
    public ArrayList<Map<String, Object>> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<Map<String, Object>> datas) {
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_connect_wifi, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> map = datas.get(position);
        // Values are cast to String, so a map that holds another type under these keys throws
        // ClassCastException when the row is bound.
        holder.tv_name.setText((String) map.get("camera_name"));
        holder.tv_id.setText((String) map.get("cameraid"));
        // Reads getAdapterPosition at tap time rather than using the bound position, so the index
        // stays right after items shift; during a pending layout it can be NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> listener.onClick(holder.getAdapterPosition(), v));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_id;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_camera_name);
            tv_id = itemView.findViewById(R.id.tv_camera_id);
        }
    }
}
