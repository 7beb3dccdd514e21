/*
 * Dialog content showing one caught-doll record: its image, order number, exchange points and
 * claim state. createContent inflates the layout and wires the back key and two buttons. onShow,
 * which DialogBuilder.setContent calls right after createContent, fills the views by appending
 * values to the labels already in the layout. Both buttons close through builder.dismiss2 and then
 * report onNext or onExecute. Mode 4 relabels the confirm button and hides the receive button.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.util.TextUtil;

//已抓到娃娃记录
public class CatchedDollDialog implements DialogContent {
    private Context context;
    private String dollImage;
    private CharSequence orderText;
    private TextView orderNumber;
    private TextView pointsText;
    private TextView stateText;
    private ImageView dollIcon;
    /**
     * Indexes stateTexts in onShow: 0 and 1 both show unclaimed, and 2 shows convertible. Any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    private int state;
    private String pointsTip;//兑换积分

    public CatchedDollDialog(String dollImage, String orderText, int state, String pointsTip) {
        this.dollImage = dollImage;
        this.orderText = orderText;
        this.state = state;
        this.pointsTip = pointsTip;
    }

    @Override
    public ViewGroup createContent(final DialogBuilder builder, final Callback callback) {
        Log.i("CatchedDollDialog", "getView: ");
        Dialog dialog = builder.getDialog();
        context = builder.getContext();
        ViewGroup view = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_doll_exchange, null);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    // Clearing context here is fine only because onShow has already used it.
                    context = null;
                }
                return false;
            }
        });
        dollIcon = (ImageView) view.findViewById(R.id.icon_hit_doll);
        dollIcon.setTag(dollImage);
        orderNumber = (TextView) view.findViewById(R.id.tv_order_number);
        pointsText = (TextView) view.findViewById(R.id.doll_exchange_points);
        stateText = (TextView) view.findViewById(R.id.doll_state);
        Button confirm = (Button) view.findViewById(R.id.button_exchange_points);
        Button recieve = (Button) view.findViewById(R.id.button_recieve_doll);
        //模式4下不显示领取按钮
        if(4 == CountManager.getInstance().getMode()){
            confirm.setText(R.string.dlldialog_login_buton);
            recieve.setVisibility(View.GONE);
        }else{
            confirm.setText(R.string.convertibility2integral);
            recieve.setVisibility(View.VISIBLE);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss2 closes the dialog and drops the builder's references before the
                // callback runs.
                builder.dismiss2();
                if (callback != null) {
                    ((ButtonListener) callback).onNext();
                }
            }
        });
        recieve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss2();
                if (callback != null) {
                    ((ButtonListener) callback).onExecute();
                }
            }
        });

        return view;
    }

    @Override
    public void onShow() {
        if (dollImage == null) {
            dollImage = "";
        }
        new ImageLoader(context, dollImage, dollImage, ImageLoader.CacheMode.FILE).into(dollIcon).setPlaceholder(R.mipmap.test_default).startLoad();
        String[] stateTexts = new String[]{
                context.getString(R.string.unclaimed),
                context.getString(R.string.unclaimed),
                context.getString(R.string.convertibility_integrals)};
        if(orderText != null){
            // append keeps the layout's label text in front of the order number.
            orderNumber.append(orderText);
        }
        if(pointsTip != null){
            String pointsLine = pointsText.getText().toString() + pointsTip;
            // Colouring starts at index 6, so the layout's first six characters stay plain. A
            // six-character label followed by "120" gives a line of length 9, with indices 6 to 9
            // red.
            TextUtil.setColorText(context, pointsText, pointsLine, Color.RED,6, pointsLine.length());
        }
        String stateLine = stateText.getText().toString() + stateTexts[state];
        // Same as above, but the state label's plain prefix is five characters long.
        TextUtil.setColorText(context, stateText, stateLine, Color.RED,5, stateLine.length());
    }
}
