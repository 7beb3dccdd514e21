/*
 * Shows a list of shipment records, one row per LogicsticsBean, in an Android list view.
 * setLogisticsList replaces the held rows and triggers a redraw. getView then inflates or reuses a
 * row, caches its TextViews in a LogisticsViewHolder, and fills each one with a localized label
 * followed by the bean's matching field. The context comes from the application instead of a
 * caller, so layouts and strings resolve without any activity being passed in.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.LogicsticsBean;
import com.elnoro.zhuawawa.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class LogisticsAdapter extends BaseAdapter {

    /**
     * Taken once from ElnoroApplication when the adapter is built; used for inflating rows and for
     * every label string.
     */
    private Context context = ElnoroApplication.getContext();
    /**
     * The adapter's own copy of the rows; it starts empty, so getCount is 0 before any data
     * arrives.
     */
    private List<LogicsticsBean> logisticsList = new ArrayList<>();

    public LogisticsAdapter() {
    }

    public void setLogisticsList(List<LogicsticsBean> logList) {
        // A null list is ignored and the current rows stay shown; an empty list clears them.
        if (logList != null) {
            logisticsList.clear();
            logisticsList.addAll(logList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return logisticsList.size();
    }

    @Override
    public Object getItem(int position) {
        return logisticsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogisticsViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views looked up once; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.iterm_logicstics_listview, null);
            viewHolder = new LogisticsViewHolder();
            viewHolder.goodsText = (TextView) convertView.findViewById(R.id.goods);
            viewHolder.companyText = (TextView) convertView.findViewById(R.id.company);
            viewHolder.deliverTimeText = (TextView) convertView.findViewById(R.id.deliver_time);
            viewHolder.deliverNumberText = (TextView) convertView.findViewById(R.id.deliver_number);
            viewHolder.deliverStateText = (TextView) convertView.findViewById(R.id.deliver_state);
            viewHolder.userText = (TextView) convertView.findViewById(R.id.user);
            viewHolder.userPhoneText = (TextView) convertView.findViewById(R.id.user_phone);
            viewHolder.userAddressText = (TextView) convertView.findViewById(R.id.user_address);
            // The holder rides in the view's tag so that later binds of this row skip every
            // findViewById lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LogisticsViewHolder) convertView.getTag();
        }
        LogicsticsBean logistics = logisticsList.get(position);
        viewHolder.goodsText.setText(context.getString(R.string.goods) + logistics.goodsName);
        viewHolder.companyText.setText(context.getString(R.string.company) + logistics.company);
        viewHolder.deliverTimeText.setText(context.getString(R.string.deliver_time) + logistics.deliveryTime);
        viewHolder.deliverNumberText.setText(context.getString(R.string.deliver_number) + logistics.number);
        // State 1 gets a colored span and states 2 and 3 get their own wording; any other value, 0
        // included, reads as waiting for delivery.
        if (1 == logistics.DeliveryState) {
            String text = context.getString(R.string.delivery_state) + context.getString(R.string.being_sent_out);
            // Highlight the last five characters (the state) in green
            TextUtil.setColorText(null,viewHolder.deliverStateText,text,Color.GREEN,text.length()-5,text.length());
        } else if (2 == logistics.DeliveryState) {
            // The plain setText here and in the branches below replaces any colored span that a
            // recycled row kept from a state-1 record.
            String text = context.getString(R.string.delivery_state) + context.getString(R.string.have_been_delivered);
            viewHolder.deliverStateText.setText(text);
        } else if (3 == logistics.DeliveryState) {
            String text = context.getString(R.string.delivery_state) + context.getString(R.string.have_been_cancel);
            viewHolder.deliverStateText.setText(text);
        } else {
            String text = context.getString(R.string.delivery_state) + context.getString(R.string.waiting_for_delivery);
            viewHolder.deliverStateText.setText(text);
        }
        // Receiver name, phone and address are bound on every call, so a recycled row never keeps
        // a previous record's contact details.
        viewHolder.userText.setText(context.getString(R.string.reciver_info) + logistics.receiver);
        viewHolder.userPhoneText.setText(context.getString(R.string.phone_number) + logistics.phoneNumber);
        viewHolder.userAddressText.setText(context.getString(R.string.reciver_address) + logistics.receivedAddress);
        return convertView;
    }

    static class LogisticsViewHolder {
        public TextView goodsText;
        public TextView companyText;
        public TextView deliverTimeText;
        public TextView deliverNumberText;
        public TextView deliverStateText;
        public TextView userText;
        public TextView userPhoneText;
        public TextView userAddressText;
    }
}
