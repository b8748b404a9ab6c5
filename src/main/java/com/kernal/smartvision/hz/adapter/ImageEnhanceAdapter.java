/*
 * Shows image enhancement options as cards in a RecyclerView and marks the one whose index equals
 * the static SetActivity.selectedPosition with a white card and a visible check icon. Clicks go
 * from each view holder to the OnItemClickListener the adapter held when that holder was created.
 * Changing selectedPosition updates rows only when they are bound again.
 */
package com.kernal.smartvision.hz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kernal.smartvision.hz.activity.SetActivity;
import com.kernal.smartvision.hz.model.EnhanceItem;
import com.kernal.smartvision.thocr.R;

import java.util.List;

public class ImageEnhanceAdapter extends RecyclerView.Adapter{

    private List<EnhanceItem> items;
    /**
     * Read in newViewHolder, so it must be set before holders are created; holders made earlier
     * keep the listener they were given, which may be null.
     */
    private OnItemClickListener listener;
    private Context context;

    public ImageEnhanceAdapter(List<EnhanceItem> items,Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ImageEnhanceViewHolder.
        bindItem((ImageEnhanceViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public interface OnItemClickListener {
        /**
         * Callback listener for image enhancement item clicked
         * @param view The view will be clicked
         * @param position The position of the view in the adapter
         */
        public void onItemClick(View view, int position);
    }

    /**
     * One holder per card, with the whole item view as the click target.
     */
    public static class ImageEnhanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener listener;
        ImageView image;
        ImageView selectedIcon;
        CardView card;
        TextView text;
        public ImageEnhanceViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
            image = (ImageView) view.findViewById(R.id.ivImageEnhanceSet);
            selectedIcon = (ImageView)view.findViewById(R.id.ivSelectedImageEnhanceSet);
            text = (TextView) view.findViewById(R.id.tvImageEnhanceSet);
            card = (CardView)view.findViewById(R.id.cvImageEnhanceSet);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time so it reflects moves since binding, and it
            // can be RecyclerView.NO_POSITION while the item is being removed.
            if(listener!=null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }


    public void bindItem(ImageEnhanceViewHolder holder, int position) {
        holder.image.setImageResource(items.get(position).getImageRes());
        holder.text.setText(items.get(position).getName());
        // The match is by position, so inserting or removing items shifts which card looks
        // selected unless selectedPosition is updated too.
        if(SetActivity.selectedPosition==position)
        {
            holder.card.setCardBackgroundColor(Color.WHITE);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else {
            holder.card.setCardBackgroundColor(Color.argb(255,240,239,239));
            // INVISIBLE keeps the icon's space, so selected and unselected cards keep the same
            // layout.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    public ImageEnhanceViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, while passing parent
        // still applies the item layout's params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hz_imageenhancement_item, parent, false);
        return new ImageEnhanceViewHolder(view, listener);
    }
}
