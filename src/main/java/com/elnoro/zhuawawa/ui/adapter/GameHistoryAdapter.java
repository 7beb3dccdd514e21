/*
 * Shows play records, each with a date or "today", a time, a colored result, a cover, the toy
 * title, the coin cost and an order number. setRecords copies a non-null list and refreshes.
 * isToday parses a record's datetime with a per-thread yyyy-MM-dd format and compares its day
 * string with today's; parseDate yields null when parsing fails. Rows reuse a GameHistoryHolder
 * kept as the view tag.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.GameHistoryBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameHistoryAdapter extends BaseAdapter {

    private ArrayList<GameHistoryBean> records = new ArrayList<>();
    private Context context;

    public GameHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(ArrayList<GameHistoryBean> records) {
        if (records != null) {
            this.records.clear();
            this.records.addAll(records);
            notifyDataSetChanged();

        }

    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; initialValue
     * builds it on that thread's first get().
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat
            = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat(){
            return new SimpleDateFormat("yyyy-MM-dd");
        }
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GameHistoryHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.game_history_item, null);

            holder = new GameHistoryHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
            holder.resultView = (TextView) convertView.findViewById(R.id.play_result_tv);

            holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.coinsView = (TextView) convertView.findViewById(R.id.coins_num_tv);
            holder.orderNoView = (TextView) convertView.findViewById(R.id.game_num);

            convertView.setTag(holder);
        } else {
            holder = (GameHistoryHolder) convertView.getTag();
        }

        GameHistoryBean bean = records.get(position);

        // datetime must contain a space: the text before the first space is the date and the text
        // after it is the time; with no space, split returns one element and [1] throws
        // ArrayIndexOutOfBoundsException.
        String date = bean.datetime.split(" ")[0];
        String time = bean.datetime.split(" ")[1];
        holder.coverView.setTag(bean.cover);

        // DateFormat.parse(String) reads the leading yyyy-MM-dd and ignores the trailing time, so
        // only the calendar day is compared.
        if (isToday(bean.datetime) == true) {
            holder.dateView.setText(R.string.today);
            holder.timeView.setText(time);
        } else {
            holder.dateView.setText(date);
            holder.timeView.setText(time);

        }


        // State 1 shows success in green, 0 failure in red and 2 the coin-push text in green; any
        // other state keeps the reused row's previous text and color.
        if (bean.state == 1) {

            holder.resultView.setText(R.string.capture_success);
            holder.resultView.setTextColor(Color.GREEN);

        } else if (bean.state == 0){

            holder.resultView.setText(R.string.grabbing_failure);
            holder.resultView.setTextColor(Color.RED);

        } else if (bean.state == 2) {

            holder.resultView.setText(R.string.to_push_the_coin);
            holder.resultView.setTextColor(Color.GREEN);

        }


        // The tag was just set to bean.cover, so the load runs whenever cover is non-null, with
        // bean.id as the cache key.
        String tag = (String) holder.coverView.getTag();
        if (tag != null && tag.equals(bean.cover)) new ImageLoader(context, bean.id, bean.cover).into(holder.coverView).startLoad();

        holder.titleView.setText(bean.toy_title);
        // The coin count is followed directly by the currency string, with no separator.
        holder.coinsView.setText(bean.coins + context.getString(R.string.elnoro_currency));
        holder.orderNoView.setText(bean.order_no);

        return convertView;
    }

    private static class GameHistoryHolder {
        TextView dateView;
        TextView timeView;
        TextView resultView;
        ImageView coverView;
        TextView titleView;
        TextView coinsView;
        public TextView orderNoView;
    }

    /**
     * Returns false when the string cannot be parsed, and otherwise true only if both dates format
     * to the same yyyy-MM-dd text.
     */
    public static boolean isToday(String dateString) {
        Date date = parseDate(dateString);
        Date today = new Date();
        return (!(date == null) && dateFormat.get().format(today).equals(dateFormat.get().format(date)));
    }

    /**
     * A ParseException is swallowed, leaving null as the result.
     */
    public static Date parseDate(String dateString) {
        Date date = null;
        try {
            date = dateFormat.get().parse(dateString);
        } catch (ParseException e) {
        }
        return date;
    }


}
