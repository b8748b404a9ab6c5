/*
 * Shows device images as a grid of Docs whose originalPath is loaded through ImageLoader, with an
 * optional check box for each item. The adapter only displays state: the owner changes a Doc's
 * checked flag and then calls refreshItem or refreshAll. The setters and the list do not notify
 * the RecyclerView by themselves.
 */
package com.kernal.smartvision.photopick.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.kernal.smartvision.photopick.listeners.OnItemClickListener;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The device images of SystemPhotosActivity. Each Doc holds the image path in originalPath; when
 * selectable, a check box shows the Doc's checked flag, which the activity sets.
 */
public class SysPhotoAdapter extends RecyclerView.Adapter {

    private List<Doc> items;
    /**
     * False by default; setSelectable does not rebind, so follow it with refreshAll.
     */
    private boolean selectable;
    private OnItemClickListener listener;

    public SysPhotoAdapter(List<Doc> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sys_photo, parent, false);
        return new SysPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SysPhotoViewHolder photoHolder = (SysPhotoViewHolder) holder;
        Doc doc = items.get(position);
        ImageLoader.getInstance().displayImage("file://" + doc.getOriginalPath(), photoHolder.image);
        photoHolder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // Applied even while the box is hidden, so a recycled holder does not carry another
        // image's checked state.
        photoHolder.check.setChecked(doc.isChecked());
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy, so flag changes made through it appear after a
     * refresh.
     */
    public List<Doc> getItems() {
        return items;
    }

    /** Rebinds every item, after a bulk change of the checked flags. */
    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        // Rebinds a single position, for example after one tap toggles its flag, instead of every
        // item.
        notifyItemChanged(position);
    }

    class SysPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        CheckBox check;

        SysPhotoViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            image = (ImageView) view.findViewById(R.id.iv_sys_photo);
            check = (CheckBox) view.findViewById(R.id.cb_sys_photo);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current position, which may be NO_POSITION (-1) while the item
            // is leaving.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
