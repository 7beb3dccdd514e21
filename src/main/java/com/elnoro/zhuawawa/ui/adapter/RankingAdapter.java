/*
 * Shows a player ranking with nickname, integral score, toy count, avatar and rank. setRankings
 * copies rows into an owned list, and getView binds each row. Seq 1 to 3 gets a medal image and
 * any other seq gets plain text. When the screen width is not 1280, the avatar and its left margin
 * are scaled by the ratio to a 1280-wide screen. The top decoration shows only for the first row,
 * and only on a 1280-wide screen.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.RankingBean;
import com.elnoro.zhuawawa.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter {
    private List<RankingBean> rankings = new ArrayList<>();
    private Context context;

    public RankingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getRanking(position);
    }

    public void setRankings(List<RankingBean> rs) {
        // A null list leaves the current rankings in place; an empty list clears them.
        if (rs != null) {
            rankings.clear();
            rankings.addAll(rs);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    public RankingBean getRanking(int position) {
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_item_layout, parent, false);
            // The holder does its findViewById calls in its constructor, so they run once per
            // inflated row, and the tag read below works for new and recycled rows alike.
            convertView.setTag(new RankingViewHolder(convertView));
        }
        RankingViewHolder viewHolder = (RankingViewHolder) convertView.getTag();
        RankingBean ranking = getRanking(position);
        viewHolder.nicknameText.setText(ranking.nickname);
        viewHolder.integralText.setText(String.valueOf(ranking.integral));
        viewHolder.dollsNumText.setText(ranking.toycount);
        // An empty or null headimg uses the bundled ranking avatar and skips the image loader.
        if (TextUtils.isEmpty(ranking.headimg)) {
            viewHolder.userImage.setImageResource(R.mipmap.rankinglist_headportrait);
        } else {
            new ImageLoader(context, ranking.id, ranking.headimg).into(viewHolder.userImage).setPlaceholder(R.mipmap.ic_launcher).startLoad();
        }
        if (position == 0 && 1280 == ElnoroApplication.screenWidth) {
            viewHolder.topImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topImage.setVisibility(View.GONE);
        }
        // Both rank views are hidden first, so a recycled row never shows a medal and a number
        // together; the branch below reveals exactly one of them.
        viewHolder.rankImage.setVisibility(View.GONE);
        viewHolder.rankText.setVisibility(View.GONE);
        // seq is parsed again at each comparison; for example, seq "2" shows the silver medal and
        // seq "7" shows the text 7.
        if (Integer.valueOf(ranking.seq) == 1) {
            viewHolder.rankImage.setVisibility(View.VISIBLE);
            viewHolder.rankImage.setImageResource(R.mipmap.icon_goldmedal);
        } else if (Integer.valueOf(ranking.seq) == 2) {
            viewHolder.rankImage.setVisibility(View.VISIBLE);
            viewHolder.rankImage.setImageResource(R.mipmap.icon_silvermedal);
        } else if (Integer.valueOf(ranking.seq) == 3) {
            viewHolder.rankImage.setVisibility(View.VISIBLE);
            viewHolder.rankImage.setImageResource(R.mipmap.icon_bronzemedal);
        } else {
            viewHolder.rankText.setVisibility(View.VISIBLE);
            viewHolder.rankText.setText(ranking.seq);
        }
        // Scale the avatar relative to a 1280px-wide reference screen
        if (ElnoroApplication.screenWidth != 1280) {
            // The ratio is the reference width over the real width: on a 640-wide screen density
            // is 2.0, so a 200px measured avatar becomes 100px.
            float density = 1280f / ElnoroApplication.screenWidth;
            // Measuring with zero (unspecified) specs gives the image's own desired size before
            // layout.
            viewHolder.userImage.measure(0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (viewHolder.userImage.getMeasuredWidth() / density), (int) (viewHolder.userImage.getMeasuredHeight() / density));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The left margin scales the 190dp offset the same way, dividing its pixel size by
            // density; the bottom margin stays a fixed 9px.
            layoutParams.setMargins((int) (DensityUtil.dip2px(context, 190.0F) / density), 0, 0, 9);
            viewHolder.userImage.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    public class RankingViewHolder{
        public ImageView userImage;
        public ImageView rankImage;
        public TextView dollsNumText;
        public TextView nicknameText;
        public TextView integralText;
        public TextView rankText;
        public ImageView topImage;

        public RankingViewHolder(View view) {
            userImage = (ImageView) view.findViewById(R.id.user_img);
            rankImage = (ImageView) view.findViewById(R.id.rank_img);
            dollsNumText = (TextView) view.findViewById(R.id.dolls_num_tv);
            nicknameText = (TextView) view.findViewById(R.id.nickname_tv);
            integralText = (TextView) view.findViewById(R.id.integral_tv);
            rankText = (TextView) view.findViewById(R.id.rank_tv);
            topImage = (ImageView) view.findViewById(R.id.top);
        }
    }
}
