/*
 * Lists RoomBean rooms with the title, the price, a free or in-game icon and a cover loaded into
 * the machine image. setItems copies a non-null list and refreshes. Rows reuse a HotDollHolder
 * stored as the view tag. Binding needs an Activity as the context, because getView casts it
 * before loading images.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;

public class HotDollsAdapter extends BaseAdapter {

    private List<RoomBean> items = new ArrayList<>();
    private Context context;

    @Override
    public Object getItem(int position) {
        return getRoomItem(position);
    }

    public HotDollsAdapter(Context context) {
        this.context = context;


    }

    public void setItems(List<RoomBean> items) {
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

    public RoomBean getRoomItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HotDollHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.hot_dolls_item_layout, parent, false);
            holder = new HotDollHolder();
            holder.stateView = (ImageView) convertView.findViewById(R.id.state_img);
            holder.machineView = (ImageView) convertView.findViewById(R.id.machine_img);
            holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);

            convertView.setTag(holder);
        } else {
            holder = (HotDollHolder) convertView.getTag();
        }

        RoomBean bean = getRoomItem(position);
        holder.nameView.setText(bean.title);
        holder.priceView.setText(bean.price);

        // state is a string; parsing turns "0" into the free icon and any other number into the
        // in-game icon, while non-numeric text throws NumberFormatException.
        holder.stateView.setImageResource(Integer.parseInt(bean.state) == 0 ?
                R.mipmap.icon_infree : R.mipmap.icon_ingame);

        // The cast throws ClassCastException unless the adapter was built with an Activity; roomid
        // serves as the image cache key.
        new ImageLoader((Activity) context, bean.roomid, bean.cover).into(holder.machineView).setPlaceholder(R.mipmap.ic_launcher).startLoad();

        return convertView;
    }


    public static class HotDollHolder {
        public ImageView stateView;
        public ImageView machineView;
        public TextView priceView;
        public TextView nameView;

    }
}
