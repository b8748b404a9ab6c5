/*
 * The constructor inflates popup_album and attaches an adapter that reads the albums field on each
 * call. Clicks read the listener field at click time, so setOnAlbumSelectListener may come before
 * or after show.
 */
package com.kernal.smartvision.zxh.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kernal.smartvision.photopick.models.PhotoAlbum;
import com.kernal.smartvision.thocr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Drop-down list of the device's albums, each with its cover and name. Picking one calls the
 * OnAlbumSelectListener; the caller dismisses the window.
 */
public class AlbumPopupWindow extends PopupWindow {

    private List<PhotoAlbum> albums;
    private OnAlbumSelectListener listener;

    public AlbumPopupWindow(Context context, List<PhotoAlbum> albums) {
        // The last argument makes the popup focusable, so it takes key and touch focus. It spans
        // the full width and wraps its height.
        super(LayoutInflater.from(context).inflate(R.layout.popup_album, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.albums = albums;
        // The background set together with setOutsideTouchable lets a touch outside close the
        // popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        ListView listView = (ListView) getContentView().findViewById(R.id.lv_album);
        listView.setAdapter(new AlbumAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes straight into albums, since getItemId returns the position.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, picks are ignored.
                if (listener != null)
                    listener.onAlbumSelect(AlbumPopupWindow.this.albums.get(position));
            }
        });
    }

    /** Opens the list below the anchor. */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public void setOnAlbumSelectListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumSelectListener {
        void onAlbumSelect(PhotoAlbum model);
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as empty; with a count of 0, getItem and getView are never called.
            return albums == null ? 0 : albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused. Both the cover and the name are set on every bind, so
            // a reused row shows no stale album.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            }
            PhotoAlbum album = albums.get(position);
            ImageLoader.getInstance().displayImage("file://" + album.getPath(),
                    (ImageView) convertView.findViewById(R.id.iv_album_cover));
            ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(album.getName());
            return convertView;
        }
    }
}
