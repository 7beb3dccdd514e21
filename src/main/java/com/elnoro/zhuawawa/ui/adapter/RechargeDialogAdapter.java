/*
 * Lists recharge levels for a dialog, showing each title with its price formatted to two decimals.
 * setItems copies a non-null list, refreshes, and on screens whose width is not 1280 computes a
 * 200 by 95 dp row size in pixels. getView applies that size to every row on such screens, while
 * on a 1280-wide screen rows keep their layout size. Rows reuse a RechargeDialogHolder stored as
 * the view tag.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.RechargeLeverBean;
import com.elnoro.zhuawawa.util.DensityUtil;

import java.util.ArrayList;

public class RechargeDialogAdapter extends BaseAdapter {

    private ArrayList<RechargeLeverBean> items = new ArrayList<>();
    private Context context;

    @Override
    public Object getItem(int position) {
        return getRechargeItem(position);
    }


    /**
     * Both stay 0 until setItems runs on a screen whose width is not 1280.
     */
    private int itemWidth;
    private int itemHeight;

    public RechargeDialogAdapter(Context context) {
        this.context = context;


    }


    public void setItems(ArrayList<RechargeLeverBean> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();


            LayoutInflater mInflater = LayoutInflater.from(context);

            View convertView = mInflater.inflate(R.layout.recharge_item_dialog, null);

            if (ElnoroApplication.screenWidth != 1280) {
                // dip2px converts the dp sizes into pixels for the device density.
                itemWidth = DensityUtil.dip2px(context, 200.0F);
                itemHeight = DensityUtil.dip2px(context, 95.0F);
            }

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

        RechargeDialogHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.recharge_item_dialog, parent, false);
            holder = new RechargeDialogHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.recharge_title_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.rechange_price_tv);

            convertView.setTag(holder);
        } else {
            holder = (RechargeDialogHolder) convertView.getTag();
        }

        // getView relies on setItems having filled itemWidth and itemHeight; since getCount is 0
        // until setItems runs, no row is built before then.
        if (ElnoroApplication.screenWidth != 1280)
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        RechargeLeverBean bean = items.get(position);

        holder.titleView.setText(bean.title);
        // rmb is parsed as a double and shown with two decimals, so "6" becomes "6.00"; text that
        // is not a number throws NumberFormatException, and the default locale picks the decimal
        // separator.
        String price = String.format("%.2f", Double.valueOf(bean.rmb));
        holder.priceView.setText(price);


        return convertView;
    }


    private static class RechargeDialogHolder {
        public TextView titleView;
        public TextView priceView;


    }

}
