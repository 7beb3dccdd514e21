/*
 * Lists recharge levels by title and the rmb price text. setItems copies a non-null list and
 * refreshes, leaving the rows unchanged on null. getView reuses rows through a RechargeHolder
 * stored as the view tag.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.RechargeLeverBean;

import java.util.ArrayList;

public class RechargeAdapter extends BaseAdapter {

    private ArrayList<RechargeLeverBean> items = new ArrayList<>();
    private Context context;

    @Override
    public Object getItem(int position) {
        return getRechargeItem(position);
    }

    public RechargeAdapter(Context context) {
        this.context = context;


    }

    public void setItems(ArrayList<RechargeLeverBean> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();

        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public RechargeLeverBean getRechargeItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RechargeHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.rechange_item_layout, parent, false);
            holder = new RechargeHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.recharge_title_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.rechange_price_tv);

            convertView.setTag(holder);
        } else {
            holder = (RechargeHolder) convertView.getTag();
        }

        RechargeLeverBean bean = items.get(position);

        holder.titleView.setText(bean.title);
        // rmb is shown as stored, with no number formatting.
        holder.priceView.setText(bean.rmb);


        return convertView;
    }


    private static class RechargeHolder {
        public TextView titleView;
        public TextView priceView;


    }

}
