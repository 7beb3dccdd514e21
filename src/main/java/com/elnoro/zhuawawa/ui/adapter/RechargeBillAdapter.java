/*
 * Shows recharge bill rows: a date or a today label, a time, a payment-type icon, the price and
 * the coin count. setBills copies the given list. getView splits each bill's datetime at a space
 * into day and time. isToday compares only the day parts of the bill and of the current date,
 * using a per-thread yyyy-MM-dd formatter. parseDate and isToday are static and work without an
 * adapter instance.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.RechargeBillBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RechargeBillAdapter extends BaseAdapter {

    public RechargeBillAdapter(Context context) {
        this.context = context;
    }
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so ThreadLocal gives each
     * thread its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    private ArrayList<RechargeBillBean> bills = new ArrayList<RechargeBillBean>();
    private Context context;

    /**
     * A null list is ignored; the contents are copied, so later changes to the caller's list reach
     * the adapter only through another setBills call.
     */
    public void setBills(ArrayList<RechargeBillBean> lists) {
        if (lists != null) {
            bills.clear();
            bills.addAll(lists);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeBillViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.recharge_bill_item, null);
            itemViewHolder = new RechargeBillViewHolder();
            itemViewHolder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            itemViewHolder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
            itemViewHolder.businessImage = (ImageView) convertView.findViewById(R.id.business_iv);
            itemViewHolder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
            itemViewHolder.coinsText = (TextView) convertView.findViewById(R.id.coins_num_tv);
            itemViewHolder.payResultText = (TextView) convertView.findViewById(R.id.pay_result_tv);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (RechargeBillViewHolder) convertView.getTag();
        }
        RechargeBillBean rechargeBill = bills.get(position);
        // datetime is read as day, a space, then time: element 0 is the day and element 1 the
        // time.
        String day = rechargeBill.datetime.split(" ")[0];
        String time = rechargeBill.datetime.split(" ")[1];
        // Today's bills show the today string in place of the day; both branches still show the
        // time.
        if (isToday(rechargeBill.datetime)) {
            itemViewHolder.dateText.setText(R.string.today);
            itemViewHolder.timeText.setText(time);
        } else {
            itemViewHolder.dateText.setText(day);
            itemViewHolder.timeText.setText(time);
        }

        if (rechargeBill.pay_type == 1) {
            itemViewHolder.businessImage.setImageResource(R.mipmap.icon_pay1);
        } else  if (rechargeBill.pay_type == 2) {
            itemViewHolder.businessImage.setImageResource(R.mipmap.icon_pay2);
        }
        // The price is followed by the element string, and the coin line places the count between
        // two strings.
        itemViewHolder.priceText.setText(rechargeBill.price + context.getString(R.string.element));
        itemViewHolder.coinsText.setText(context.getString(R.string.elnoro_currency_x) + rechargeBill.coins + context.getString(R.string.element));
        return convertView;
    }

    public static boolean isToday(String dateString) {
        Date date = parseDate(dateString);
        Date today = new Date();
        // Both dates are formatted with the same pattern, so only year, month and day are
        // compared; an unparseable string gives null and therefore false.
        return date != null && dateFormat.get().format(today).equals(dateFormat.get().format(date));
    }

    public static Date parseDate(String dateString) {
        Date date = null;
        try {
            // parse reads from the start and stops after the date pattern, ignoring the trailing
            // time, so the result is midnight of that day.
            date = dateFormat.get().parse(dateString);
        } catch (ParseException e) {
            // ignore
        }
        return date;
    }

    private static class RechargeBillViewHolder {
        TextView dateText;
        TextView timeText;
        ImageView businessImage;
        TextView priceText;
        TextView coinsText;
        TextView payResultText;
    }
}
