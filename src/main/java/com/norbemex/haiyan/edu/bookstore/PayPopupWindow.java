/*
 * Builds a payment-choice popup shown at the bottom of the activity's ly_buy view. It has two
 * tappable rows, and callers supply their click handlers through the two setters, then use show
 * and close.
 */
package com.norbemex.haiyan.edu.bookstore;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norbemex.haiyan.edu.R;

public class PayPopupWindow {
    PopupWindow popupWindow;
    RelativeLayout bt_weixin, bt_ali;
    Context context;
    View parent;
    /**
     * The context must be an Activity, or the cast throws ClassCastException. Its current layout
     * must contain ly_buy, which serves as both the inflation parent and the anchor for show.
     */
    public PayPopupWindow(Context context) {
    this.context = context;
        parent = ((Activity) context).findViewById(R.id.ly_buy);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View pw_view = inflater.inflate(R.layout.paychoose_window, (ViewGroup) parent, false);
        bt_weixin = (RelativeLayout) pw_view.findViewById(R.id.rl_weixin);
        bt_ali = (RelativeLayout) pw_view.findViewById(R.id.rl_ali);
        popupWindow = new PopupWindow(pw_view,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it, which
        // needs a background on older Android versions.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pay_bg));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        }
    public void show() {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
    public void close() {
        popupWindow.dismiss();
    }
    /**
     * Clicking a row does not dismiss the popup, so the handler has to call close itself.
     */
    public void setWeixinOnclick(View.OnClickListener onClickListener) {
        bt_weixin.setOnClickListener(onClickListener);
    }
    public void setAliOnclick(View.OnClickListener onClickListener) {
        bt_ali.setOnClickListener(onClickListener);
    }
}
