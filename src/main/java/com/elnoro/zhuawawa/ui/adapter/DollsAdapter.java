/*
 * Binds a list of MytoyBean toys to list rows that show the title, the tointegral value, a
 * file-cached cover and a state icon. setItems copies a non-null list into the adapter's own list
 * and refreshes; a null list leaves the rows unchanged. getView reuses rows through a DollHolder
 * stored as the view tag, so the view lookups run once per inflated row.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.MytoyBean;

import java.util.ArrayList;
import java.util.List;

public class DollsAdapter extends BaseAdapter {

    private List<MytoyBean> items = new ArrayList<>();
    private Context context;

    @Override
    public Object getItem(int position) {
        return getDollItem(position);
    }

    public DollsAdapter(Context context) {
        this.context = context;


    }

    /**
     * The list is copied, not kept, so later changes to the caller's list reach the adapter only
     * through another setItems call.
     */
    public void setItems(List<MytoyBean> items) {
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

    public MytoyBean getDollItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids shift whenever setItems changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DollHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.dolls_item_layout, parent, false);
            holder = new DollHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (DollHolder) convertView.getTag();
        }

        MytoyBean bean = getDollItem(position);
        holder.nameView.setText(bean.title);
        holder.integralView.setText(String.valueOf(bean.tointegral));

        // The cover URL is passed both as the cache key and as the source for ImageLoader.
        new ImageLoader(context, bean.cover, bean.cover, ImageLoader.CacheMode.FILE)
                .into(holder.coverView)
                .setPlaceholder(R.mipmap.default_toy1)
                .startLoad();
        holder.state = bean.state;

        // States 0, 1 and 2 select the unclaimed, claimed and exchange icons; any other state
        // leaves the icon that the reused row last showed.
        if (bean.state == 0) holder.stateView.setImageResource(R.mipmap.icon_unclaimed);

        else if (bean.state == 1) holder.stateView.setImageResource(R.mipmap.icon_claimed);

        else if (bean.state == 2) holder.stateView.setImageResource(R.mipmap.icon_exchange);


        return convertView;
    }


    public class DollHolder {
        public int state;
        public TextView nameView;
        public TextView integralView;
        public ImageView coverView;
        public ImageView stateView;

        public DollHolder(View convertView) {

            coverView = (ImageView) convertView.findViewById(R.id.doll_img);
            integralView = (TextView) convertView.findViewById(R.id.integral_tv);
            nameView = (TextView) convertView.findViewById(R.id.name_tv);
            stateView = (ImageView) convertView.findViewById(R.id.use_state_Img);


        }
    }

}
