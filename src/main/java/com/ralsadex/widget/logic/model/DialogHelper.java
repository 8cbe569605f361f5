/*
 * Shows and hides a dialog that prompts about the system location settings. The show method
 * inflates a custom layout, wires its cancel and settings buttons to the caller's listeners, and
 * keeps the dialog in a field. hideLocationSettingDialog later closes that most recent dialog if
 * it is still visible.
 */
package com.ralsadex.widget.logic.model;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.widget.R;

/**
 * Dialog helper
 *
 */

public class DialogHelper {

    /**
     * Holds only the latest dialog; each new show call replaces it.
     */
    AlertDialog mLocationSettingDialog = null; // 系统定位服务页面提示框

    /**
     * 显示系统定位服务设置页面
     *
     * @param context activity
     */
    public Dialog showLocationSettingDialog(Context context, final View.OnClickListener onCancelListener, final View.OnClickListener onConfirmListener) {
        // Both listeners must be non-null, since each button calls its listener unconditionally.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_location_setting_dlg, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_setting);
        // Each dialog's buttons dismiss that dialog, not the one the field holds by then.
        final AlertDialog[] dialog = new AlertDialog[1];

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel runs the caller's listener before dismissing, while the dialog is still
                // showing.
                onCancelListener.onClick(v);
                dialog[0].dismiss();
            }});

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses first and then runs the caller's listener.
                dialog[0].dismiss();
                onConfirmListener.onClick(v);
            }
        });

        // The back key can still cancel, but a touch outside cannot, because of the setting below;
        // neither path calls the caller's listeners.
        builder.setCancelable(true);
        builder.setView(view);
        mLocationSettingDialog = dialog[0] = builder.create();
        mLocationSettingDialog.setCanceledOnTouchOutside(false);
        mLocationSettingDialog.show();
        return mLocationSettingDialog;
    }

    /**
     * 关闭定位服务设置Dialog
     *
     */
    public void hideLocationSettingDialog(){
        // Without a shown dialog this does nothing, so it is fine to call at any time.
        if(mLocationSettingDialog != null && mLocationSettingDialog.isShowing()){
            mLocationSettingDialog.dismiss();
        }
    }
}
