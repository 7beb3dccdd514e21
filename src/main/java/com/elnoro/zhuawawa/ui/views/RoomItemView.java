/*
 * Builds one room tile from a RoomBean. The constructor inflates the hot_dolls_item layout, finds
 * its four child views, then fills in the title, price, state icon and cover image. Callers obtain
 * the finished view from getView.
 */
package com.elnoro.zhuawawa.ui.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.RoomBean;

public class RoomItemView {

    private View rootView;
    private ImageView stateImage;
    private ImageView machineImage;
    private TextView priceText;
    private TextView nameText;

    private RoomBean room;
    private Context context;

    public RoomItemView(Context context, RoomBean room) {
        this.room = room;
        this.context = context;
        initViews(context);
        // The context is cast to Activity, so this must be constructed with an Activity.
        bindRoom(room, (Activity) context);
    }

    private void bindRoom(RoomBean room, Activity activity) {
        nameText.setText(room.title);
        priceText.setText(room.price);
        // state is parsed as an integer: 0 shows the free icon, and any other number shows the
        // in-game icon; non-numeric text throws NumberFormatException.
        stateImage.setImageResource(Integer.parseInt(room.state) == 0 ? R.mipmap.icon_infree : R.mipmap.icon_ingame);
        new ImageLoader(activity, room.roomid, room.cover).into(machineImage).setPlaceholder(R.mipmap.ic_launcher).startLoad();
    }

    private void initViews(Context context) {
        // Inflated with no parent, so the root's layout_ attributes from XML are not applied until
        // a container adds the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.hot_dolls_item, null);
        stateImage = (ImageView) rootView.findViewById(R.id.state_img);
        machineImage = (ImageView) rootView.findViewById(R.id.machine_img);
        priceText = (TextView) rootView.findViewById(R.id.price_tv);
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
    }

    public View getView() {
        return rootView;
    }
}
