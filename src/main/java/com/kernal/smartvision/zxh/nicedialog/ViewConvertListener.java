package com.kernal.smartvision.zxh.nicedialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Binds a NiceDialog's views each time its view is created. NiceDialog keeps the listener in its
 * saved state, so a dialog fragment recreated in the same process (rotation) gets the same
 * listener back. Nothing is written into a parcel: the code lives in the caller, so after the
 * process is killed the listener reads back as null and the layout shows unbound.
 */
public abstract class ViewConvertListener implements Parcelable {

    protected abstract void convertView(DialogViewHolder holder, DialogHolder dialog);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ViewConvertListener> CREATOR = new Creator<ViewConvertListener>() {
        @Override
        public ViewConvertListener createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public ViewConvertListener[] newArray(int size) {
            return new ViewConvertListener[size];
        }
    };
}
