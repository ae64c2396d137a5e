/*
 * ListView adapter that shows one row per OsMode, with the row's text taken from getOsDate. The
 * list passed in is used directly, so the caller edits that list and then calls
 * notifyDataSetChanged.
 */
package com.elneren.shixipc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.bean.OsMode;

import java.util.List;

/**
 * 云存储日期列表: 每天一行.
 */
public class CloudDateAdapter extends BaseAdapter {
    private final Context context;
    private final List<OsMode> list;

    public CloudDateAdapter(Context context, List<OsMode> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with their items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled one; a reused row keeps its view and only
        // the date text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.clouddate_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(list.get(position).getOsDate());
        return convertView;
    }
}
