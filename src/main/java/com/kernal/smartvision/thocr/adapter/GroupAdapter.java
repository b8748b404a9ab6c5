/*
 * Fills a folder grid from a list of DocGroup rows. Each bind loads the folder's thumbnail file as
 * its cover and sets its name. It shows or hides a check box by the public selectMode field.
 * Nothing here notifies the RecyclerView, so after changing selectMode or a group's selected flag
 * the owner must refresh. Clicks and long presses are forwarded as the holder's adapter position
 * through the two nested listener interfaces.
 */
package com.kernal.smartvision.thocr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The folder grid of MainActivity: each item shows the folder's cover and name, and in select
 * mode a check box with the folder's selected flag. MainActivity sets selectMode and the flags
 * itself and then refreshes the items.
 */
public class GroupAdapter extends RecyclerView.Adapter {

    /**
     * Read on every bind, so a change has no visible effect until items are rebound.
     */
    public boolean selectMode = false;
    /**
     * Kept by reference, not copied; null is shown as an empty grid.
     */
    private List<DocGroup> groups;
    private Context context;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public GroupAdapter(List<DocGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with false gives the item the grid's layout params without
        // attaching it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        DocGroup group = groups.get(position);
        // An empty folder has no cover path, and a null uri clears the image.
        String cover = group.getThumbnailPath();
        ImageLoader.getInstance().displayImage(cover == null ? null : "file://" + cover, groupHolder.cover);
        groupHolder.name.setText(group.getGroupName());
        groupHolder.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Set even while the box is hidden, so recycled holders never show another folder's flag.
        groupHolder.check.setChecked(group.isSelected());
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * The position is the adapter position at tap time, possibly NO_POSITION (-1) during a
     * removal.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Listeners are read when the click happens, so holders made before they are set still report.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView cover;
        TextView name;
        CheckBox check;

        GroupViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            cover = (ImageView) view.findViewById(R.id.iv_group_cover);
            name = (TextView) view.findViewById(R.id.tv_group_name);
            check = (CheckBox) view.findViewById(R.id.cb_group_check);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null)
                itemLongClickListener.onItemLongClick(v, getAdapterPosition());
            // Consumes the long press so that no click follows it.
            return true;
        }
    }
}
