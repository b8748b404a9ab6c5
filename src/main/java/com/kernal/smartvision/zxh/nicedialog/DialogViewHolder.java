/*
 * Wraps the inflated dialog layout for lookups by id.
 */
package com.kernal.smartvision.zxh.nicedialog;

import android.view.View;

/**
 * Gives ViewConvertListener the views of the dialog's inflated layout.
 */
public class DialogViewHolder {

    private View convertView;

    public DialogViewHolder(View view) {
        convertView = view;
    }

    public View getView(int viewId) {
        // An id not in this layout returns null, and setOnClickListener would then throw.
        return convertView.findViewById(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
