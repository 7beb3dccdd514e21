/*
 * Dialog content for exchanging points for coins across four tiers taken from RateBean's list.
 * Each tier shows its coin amount and point cost. Tapping a tier toggles its check icon.
 * selectedIndex holds the tapped tier 1-based, with 0 meaning none. `selected` records whether
 * that tier's icon is showing. Both are static, so they are shared by all instances, and
 * createContent resets them each time. On confirm, the user's score is checked against the cost
 * and the selection is checked, then point and coin strings go to a TextCallback. Focus changes
 * repaint the tier backgrounds.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.RateBean;
import com.elnoro.zhuawawa.bean.ScoreToCoinBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//积分兑换
public class PointsExchangeDialog implements OnClickListener, OnFocusChangeListener,DialogContent {
    /**
     * The layout has exactly four tiers, so RateBean's list needs at least four entries or
     * initeView throws IndexOutOfBoundsException.
     */
    private View[] itemViews = new View[4];
    private TextView ownedPoints;
    private Button confirmButton;
    private Context context;
    private List<ScoreToCoinBean> scoreList;
    private List<View> itemList = new ArrayList<>();
    private static int selectedIndex = 0;
    private static boolean selected = false;
    private String points;//拥有的积分数
    /**
     * Coins per point, taken from RateBean in initeView.
     */
    private double rate;
    private final RateBean rateBean;

    public PointsExchangeDialog(String points,RateBean rateBean){
        Log.i("DialogExchange","DialogExchange1--point=="+points);
        this.points = points;
        this.rateBean = rateBean;
    }

    @Override
    public ViewGroup createContent(final DialogBuilder builder, final Callback callback) {
        Log.i("DialogExchange", "getView: ");
        // These fields are static, so a previous dialog's choice would carry over without this
        // reset.
        selectedIndex = 0;
        selected = false;
        this.context = builder.getContext();
        ViewGroup view = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_point_exchange, null);
        itemViews[0] = view.findViewById(R.id.iterm1);
        itemViews[1] = view.findViewById(R.id.iterm2);
        itemViews[2] = view.findViewById(R.id.iterm3);
        itemViews[3] = view.findViewById(R.id.iterm4);
        ownedPoints = (TextView) view.findViewById(R.id.owned_points);
        initeView();
        setListner();
        // The focus listeners are already set at this point, so this call highlights the first
        // tier's background.
        itemViews[0].requestFocus();
        confirmButton = (Button) view.findViewById(R.id.confir_exchange);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // point stays 0 unless a tier's icon is currently shown.
                int coin = 0;int point=0;
                if (selected) {
                    if(selectedIndex - 1 >= 0) {
                        point = scoreList.get(selectedIndex - 1).score;
                    }
                }
                  // The stored score is parsed with Integer.valueOf, which throws
                  // NumberFormatException if it is not numeric. With nothing selected, point is 0,
                  // so this check passes for any non-negative score and the selection check below
                  // shows the "unselected" toast.
                  if(Integer.valueOf(WXloginDoBean.getInstance().score).intValue()<Integer.valueOf(point).intValue()){
                    ToastUtil.showToast(builder.getContext(), builder.getContext().getString(R.string.unable_to_convertibility));
                }else if(isSelectionInvalid()){
                    ToastUtil.showToast(builder.getContext(), builder.getContext().getString(R.string.unselected));
                }else{
                    builder.dismiss2();
                    if (callback != null) {
                        Log.i("DialogExchange", "onClick: points=="+point+"--coin=="+coin);
                        // A tier costing 0 points still closes the dialog but reports nothing.
                        if(point!=0) {
                            // The result is truncated toward zero. 100 points at rate 0.5 gives 50
                            // coins.
                            coin = (int) (point*rate);
                            ((TextCallback) callback).onResult(point+"", coin+"", "");
                        }
                    }
                }

            }
        });

        return view;
    }

    private void initeView() {
        scoreList = rateBean.getList();
        rate = rateBean.getRate();
        Log.i("DialogExchange", "initeView--list.siz()=="+scoreList.size());

        ownedPoints.setText(points);

        for (int i = 0; i < itemViews.length; i++) {
            // Tiers map in order to the first four list entries.
            ScoreToCoinBean item = scoreList.get(i);
            TextView coinText = (TextView) itemViews[i].findViewById(R.id.coin_number);
            TextView pointText = (TextView) itemViews[i].findViewById(R.id.points_number);
            coinText.setText(item.coins + context.getString(R.string.currency));
            pointText.setText(context.getString(R.string.consume) + item.score + context.getString(R.string.integral));
        }
    }

    @Override
    public void onShow() {
        Log.i("DialogExchange", "initeData: ");
    }

    @Override
    public void onClick(View v) {
        Log.i("DialogExchange", "onClick: ");
        if (v == itemViews[0]) {
            selectedIndex = 1;
        } else if (v == itemViews[1]) {
            selectedIndex = 2;
        } else if (v == itemViews[2]) {
            selectedIndex = 3;
        } else if (v == itemViews[3]) {
            selectedIndex = 4;
        }
        // Tapping the same tier twice hides its icon again and sets `selected` to false.
        showSelected(selectedIndex);
    }

    private void setListner() {
        Log.i("DialogExchange", "setListner: ");
        for (int i = 0; i < itemViews.length; i++) {
            itemList.add(itemViews[i]);
            itemViews[i].setTag(i);
            itemViews[i].setOnClickListener(this);
            itemViews[i].setOnFocusChangeListener(this);
        }
    }

    private void showSelected(int index) {
        Log.i("DialogExchange", "showSelected: ");
        for (int i = 0; i < itemViews.length; i++) {
            // Tapping tier 2 (index 2) shows item 1's icon. Tapping it again makes the icon
            // INVISIBLE, but the background stays selected. Tapping tier 3 then sets item 1's icon
            // to GONE and its background to unselected.
            if (i == index - 1) {
                View icon = itemViews[i].findViewById(R.id.confirm_icon);
                if (icon.getVisibility() == View.VISIBLE) {
                    icon.setVisibility(View.INVISIBLE);
                    selected = false;
                } else {
                    icon.setVisibility(View.VISIBLE);
                    selected = true;
                }
                itemViews[i].findViewById(R.id.points_container).setBackgroundResource(R.mipmap.selected_btn);
            } else {
                itemViews[i].findViewById(R.id.confirm_icon).setVisibility(View.GONE);
                itemViews[i].findViewById(R.id.points_container).setBackgroundResource(R.mipmap.noselected_btn);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.i("DialogExchange", "onFocusChange: ");
        // Only the four tier views take part; any other view is ignored.
        if (itemList.contains(v)) {
            exchangeBackground(v, selectedIndex, hasFocus);
        }
    }

    /**
     * The parameter `selected` is the 1-based index and hides the static flag, which is why the
     * flag is read through the class name.
     */
    private void exchangeBackground(View container, int selected, boolean hasFocused) {
        Log.i("DialogExchange", "exchangeBackground: ");
        View itemBackground = container.findViewById(R.id.points_container);
        // The tag is the 0-based position set in setListner.
        int index = (Integer) container.getTag();
        if (hasFocused) {
            itemBackground.setBackgroundResource(R.mipmap.selected_btn);
        } else {
            // A focused tier is always highlighted. Once unfocused, it keeps the highlight only if
            // it is the currently checked tier.
            if (PointsExchangeDialog.selected) {
                if (index == selected - 1) {
                    itemBackground.setBackgroundResource(R.mipmap.selected_btn);
                } else {
                    itemBackground.setBackgroundResource(R.mipmap.noselected_btn);
                }
            } else {
                itemBackground.setBackgroundResource(R.mipmap.noselected_btn);
            }
        }
    }

    private boolean isSelectionInvalid() {
        // Invalid when no tier has been tapped, or when the last tapped tier's icon was toggled
        // off, since INVISIBLE is not VISIBLE.
        return selectedIndex - 1 < 0 || itemViews[selectedIndex - 1].findViewById(R.id.confirm_icon).getVisibility() != View.VISIBLE;
    }

}
