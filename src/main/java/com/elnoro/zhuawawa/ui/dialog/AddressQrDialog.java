/*
 * Shows a QR code built from the string given to the constructor, in a dialog with the no-title
 * theme. onCreate picks a layout path by screen width, then finds the image view and calls
 * showQrCode. On any width other than 1280 the layout is shrunk to 80% of its natural size and the
 * second intro text is shown in place of the first. showQrCode needs qrImage, so it must run after
 * setContentView.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.QrCodeUtil;

public class AddressQrDialog extends Dialog {
    private ImageView qrImage;
    private String qrContent;
    private Context context;
    private View contentView;

    private TextView wxIntroduce;
    private TextView miIntroduce;

    public AddressQrDialog(Context context, String code) {
        super(context, R.style.Theme_Dialog_NoTitle);
        this.context = context;
        qrContent = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(context, R.layout.dialog_addr, null);

        // Only a screen width of exactly 1280 uses the layout as it stands. Every other width,
        // larger or smaller, takes the scaled path.
        if (ElnoroApplication.screenWidth != 1280) {
            wxIntroduce = (TextView) contentView.findViewById(R.id.introduce_wx);
            miIntroduce = (TextView) contentView.findViewById(R.id.introduce_mi);

            // A spec of 0 in both directions means UNSPECIFIED, so the measured size is the
            // layout's natural size. For example, a natural 1000x600 becomes params of 800x480,
            // with the int cast dropping any fraction.
            contentView.measure(0, 0);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (contentView.getMeasuredWidth() * 0.8), (int) (contentView.getMeasuredHeight() * 0.8));
            contentView.setLayoutParams(params);

            wxIntroduce.setVisibility(View.GONE);
            miIntroduce.setVisibility(View.VISIBLE);

            setContentView(contentView, params);
        } else {
            setContentView(R.layout.dialog_addr);
        }

        // The dialog's findViewById searches whatever content view was set, so this lookup works
        // on both branches.
        qrImage = (ImageView) findViewById(R.id.mQR_code);
        showQrCode();

    }

    private void showQrCode() {
        // Width and height are both 500dp converted to pixels. As a background drawable, the
        // bitmap is stretched to the image view's own bounds.
        Bitmap qrBitmap = QrCodeUtil.createQrCode(qrContent, DensityUtil.dip2px(context, 500.0F), DensityUtil.dip2px(context, 500.0F));
        qrImage.setBackgroundDrawable(new BitmapDrawable(qrBitmap));
    }

    @Override
    public void show() {
        super.show();
    }
}
