/*
 * Lists play records (HitBean) with nickname, hit date and avatar. setPlayBeans copies the given
 * list into a lazily created field and triggers a redraw. getView binds each reused or newly
 * inflated row through a PlayListViewHolder and starts an image load for the avatar on every bind.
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
import com.elnoro.zhuawawa.bean.HitBean;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseAdapter{
    /**
     * Stays null until the first non-null setPlayBeans call, which is why getCount checks for
     * null.
     */
    private List<HitBean> playBeans;
    private Context context;

    public PlayListAdapter(Context context) {
        this.context = context;
    }

    public void setPlayBeans(List<HitBean> playBeanList) {
        if (playBeanList != null) {
            if (playBeans == null){
                playBeans = new ArrayList<>();
            }
            playBeans.clear();
            playBeans.addAll(playBeanList);
            LogUtil.log("PlayListAdapter playBeanList ==" + playBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return playBeans == null ? 0 : playBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number itself, not the HitBean stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayListViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_play_item, parent, false);
            viewHolder = new PlayListViewHolder();
            viewHolder.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            // Marking the name selected lets a marquee ellipsize, if the layout sets one, scroll
            // the text.
            viewHolder.nameText.setSelected(true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlayListViewHolder) convertView.getTag();
        }

        HitBean playBean = playBeans.get(position);
        viewHolder.nameText.setText(playBean.nickname);
        viewHolder.timeText.setText(playBean.hitdate);
        // A fresh loader is built on each bind from the bean's id and headimg, so a recycled row
        // requests the avatar of the bean now at this position.
        new ImageLoader(context,playBean.id, playBean.headimg).into(viewHolder.headPortrait).setPlaceholder(R.mipmap.headportrait_d).startLoad();

        return convertView;
    }

    public static class PlayListViewHolder{
        public ImageView headPortrait;
        public TextView nameText;
        public TextView timeText;
    }
}
