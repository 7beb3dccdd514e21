/*
 * RecyclerView adapter for choosing toys to mail. Each row shows the title, the cover and a
 * selected or unselected flag read from selectedMap, and turns red while it has focus. setDolls
 * keeps the caller's list and map by reference, and a click reports the position, the list and the
 * flag view to MailDollClickListener. The adapter itself never writes to selectedMap, and
 * setClickListener must have been called before any row is clicked.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.MytoyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MailDollAdapter extends RecyclerView.Adapter<MailDollAdapter.MailDollHolder> {

    private List<MytoyBean> dolls;
    /**
     * Holds an empty LinkedHashMap until setDolls supplies the caller's map.
     */
    private HashMap<MytoyBean, Boolean> selectedMap = new LinkedHashMap<>();
    private MailDollClickListener listener;
    private Context context;

    public MailDollAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes an empty one and keeps the previous map; otherwise both the list and the
     * map are stored as given, not copied.
     */
    public void setDolls(List<MytoyBean> dolls, HashMap<MytoyBean, Boolean> selectedMap) {
        if (dolls != null) {
            this.selectedMap = selectedMap;
            this.dolls = dolls;
        } else {
            this.dolls = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * Creates an empty list lazily, so getItemCount works before setDolls is called.
     */
    public List<MytoyBean> getDolls() {
        if (dolls == null) {
            dolls = new ArrayList<>();
        }
        return dolls;
    }

    public HashMap<MytoyBean, Boolean> getSelectedMap() {
        return selectedMap;
    }

    @Override
    public MailDollHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mail_doll, parent, false);

        MailDollHolder viewHolder = new MailDollHolder(view);

        // Rows are made focusable so the focus listener set in onBindViewHolder can drive the
        // highlight.
        viewHolder.itemView.setFocusable(true);


        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return getDolls().size();
    }

    @Override
    public void onBindViewHolder(final MailDollHolder holder, int position) {

        final MytoyBean bean = dolls.get(holder.getAdapterPosition());

        holder.nameView.setText(bean.title);
        new ImageLoader(context, bean.orderid, bean.cover)
                .into(holder.imageView)
                .setPlaceholder(R.mipmap.ic_launcher)
                .startLoad();

        // Unboxing the Boolean throws NullPointerException when a doll has no entry, so every doll
        // in the list needs a key in selectedMap.
        if (selectedMap.get(bean)) {
            holder.flagView.setImageResource(R.mipmap.selected);
        } else {
            holder.flagView.setImageResource(R.mipmap.selected_no);
        }

        final ImageView backgroundView = (ImageView) holder.itemView.findViewById(R.id.image_background);

        // The click first gives the row focus, which paints the red highlight through the focus
        // listener, and then reports the row's current adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView.setFocusable(true);
                holder.itemView.requestFocus();
                holder.itemView.requestLayout();
                listener.onDollClick(holder.getAdapterPosition(), dolls, holder.flagView);
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    backgroundView.setBackgroundColor(Color.RED);
                } else {
                    backgroundView.setBackgroundResource(R.mipmap.gift_bg);
                }
            }
        });
    }


    public void setClickListener(MailDollClickListener listener) {
        this.listener = listener;
    }


    public static class MailDollHolder extends RecyclerView.ViewHolder {

        public MailDollHolder(View view) {
            super(view);
            flagView = (ImageView) view.findViewById(R.id.icon_flag);
            imageView = (ImageView) view.findViewById(R.id.icon_image);
            nameView = (TextView) view.findViewById(R.id.doll_name);

        }

        ImageView imageView;
        ImageView flagView;
        TextView nameView;
    }


    public interface MailDollClickListener {
        void onDollClick(int pos, List<MytoyBean> dolls, View view);
    }


}
