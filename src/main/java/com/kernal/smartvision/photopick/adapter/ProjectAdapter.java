/*
 * Binds a folder's Doc pages into a RecyclerView grid and turns taps and long presses into
 * position callbacks. The owner supplies the list, the select mode, the folder and the listeners,
 * and these setters only swap references, so the caller must notify the adapter afterwards;
 * changeSelectMode does that itself. Each bind reads the Doc's cropped path, page number and
 * checked flag. It places the cover mark by comparing the cropped path with the folder's thumbnail
 * path. Holders read the listener fields at click time.
 */
package com.kernal.smartvision.photopick.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.kernal.smartvision.photopick.listeners.OnItemClickListener;
import com.kernal.smartvision.photopick.listeners.OnItemSelectListener;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pages of one folder (DatePhotosActivity). Each item shows the cropped page image (content),
 * its page number, a mark on the page that is the folder's cover, and in select mode (1) a check
 * box with the page's checked flag.
 */
public class ProjectAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied; getItemCount treats null as an empty grid.
     */
    private List<Doc> items;
    private Context context;
    /**
     * Only the value 1 shows the check boxes; 0 and any other value hide them.
     */
    private int selectMode = 0;
    /**
     * While this is null, no page gets the cover mark.
     */
    private DocGroup docGroup;
    private OnItemClickListener clickListener;
    private OnItemSelectListener longClickListener;

    public ProjectAdapter(List<Doc> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_project, parent, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProjectViewHolder projectHolder = (ProjectViewHolder) holder;
        Doc doc = items.get(position);
        // ImageLoader takes a URI, so the cropped file path gets the file scheme prefix.
        ImageLoader.getInstance().displayImage("file://" + doc.getCroppedPath(), projectHolder.image);
        projectHolder.page.setText(String.valueOf(doc.getPages()));
        // The cover is chosen by path equality: the page whose cropped file is the folder's
        // thumbnail gets the mark, so two docs sharing one path would both show it.
        boolean isCover = docGroup != null && doc.getCroppedPath() != null
                && doc.getCroppedPath().equals(docGroup.getThumbnailPath());
        projectHolder.cover.setVisibility(isCover ? View.VISIBLE : View.GONE);
        projectHolder.check.setVisibility(selectMode == 1 ? View.VISIBLE : View.GONE);
        // Set on every bind, even while the box is hidden, so a recycled holder never keeps
        // another page's checked state.
        projectHolder.check.setChecked(doc.isChecked());
    }

    /**
     * Does not notify; the caller refreshes, and DragCallback must be given this same list so
     * drags reorder what is shown.
     */
    public void setItems(List<Doc> items) {
        this.items = items;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setDocGroup(DocGroup docGroup) {
        this.docGroup = docGroup;
    }

    /**
     * Switches select mode and rebinds the first count items; the caller passes the list size.
     */
    public void changeSelectMode(int selectMode, int count) {
        this.selectMode = selectMode;
        // Only positions 0 to count-1 are rebound; a smaller count leaves later holders showing
        // the old check box visibility until they are next bound.
        notifyItemRangeChanged(0, count);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A long press reports the item's position as onItemSelect's second argument.
     */
    public void setOnItemLongClickListener(OnItemSelectListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        TextView page;
        TextView cover;
        CheckBox check;

        ProjectViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            image = (ImageView) view.findViewById(R.id.iv_project_page);
            page = (TextView) view.findViewById(R.id.tv_project_page_number);
            cover = (TextView) view.findViewById(R.id.tv_project_cover);
            check = (CheckBox) view.findViewById(R.id.cb_project_check);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while an item is being removed; it is
            // passed on unchanged.
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null)
                longClickListener.onItemSelect(v, getAdapterPosition());
            // Returning true consumes the long press, so a plain click does not also fire.
            return true;
        }
    }
}
