/*
 * Lists DollsMachineBean machines, each row showing a formatted machine number, a queue count, a
 * free or in-game icon and a fixed launcher image. setItems replaces the contents with a copy of a
 * non-null list and refreshes. getView inflates a row only when none is offered for reuse, stores
 * a DollsMachineHolder as its tag, and always reads the holder back from the tag before binding.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.DollsMachineBean;

import java.util.ArrayList;
import java.util.List;

public class DollsMachineAdapter extends BaseAdapter {

    private List<DollsMachineBean> items = new ArrayList<>();
    private Context context;

    @Override
    public Object getItem(int position) {
        return getMachineItem(position);
    }

    public DollsMachineAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<DollsMachineBean> items) {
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

    public DollsMachineBean getMachineItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dolls_machine_item_layout, parent, false);
            DollsMachineHolder holder = new DollsMachineHolder(convertView);
            convertView.setTag(holder);
        }

        DollsMachineHolder holder = (DollsMachineHolder) convertView.getTag();

        DollsMachineBean bean = getMachineItem(position);

        // The number and line_up strings are format templates; String.format fills each with
        // bean.no and bean.lineUp respectively.
        holder.noView.setText(String.format(context.getString(R.string.number), bean.no));
        holder.lineUpView.setText(String.format(context.getString(R.string.line_up), bean.lineUp));
        // A status of 0 shows the free icon; every other value shows the in-game icon.
        holder.stateView.setImageResource(bean.status == 0 ? R.mipmap.icon_infree : R.mipmap.icon_ingame);
        holder.machineView.setImageResource(R.mipmap.ic_launcher);

        return convertView;
    }


    public class DollsMachineHolder {
        public ImageView stateView;
        public ImageView machineView;

        public TextView noView;
        public TextView lineUpView;
        public Button appointmentButton;

        public DollsMachineHolder(View convertView) {
            stateView = (ImageView) convertView.findViewById(R.id.state_img);
            machineView = (ImageView) convertView.findViewById(R.id.machine_img);

            noView = (TextView) convertView.findViewById(R.id.no_tv);
            lineUpView = (TextView) convertView.findViewById(R.id.line_up_tv);
            appointmentButton = (Button) convertView.findViewById(R.id.appointment_btn);

        }
    }

}
