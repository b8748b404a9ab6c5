package com.kernal.smartvision.photopick.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;

import java.util.Collections;
import java.util.List;

/**
 * Drag to reorder the pages of a folder. The list must be the one the adapter shows. Each place in
 * the grid keeps its page number while the pages move through it, so the numbers still run in the
 * folder's sort order (ascending or descending); when the page is dropped the new numbers are
 * saved and the items rebound to show them.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private ProjectAdapter adapter;
    private List<Doc> items;
    private boolean moved = false;

    public DragCallback(ProjectAdapter adapter, List<Doc> items) {
        this.adapter = adapter;
        this.items = items;
    }

    public void setItems(List<Doc> items) {
        this.items = items;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Neighbours swap one step at a time, and so do their page numbers. Moving pages 1,2,3,4
        // from place 0 to place 2 gives the docs in order 2,3,1,4, numbered 1,2,3,4.
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Doc a = items.get(i);
            Doc b = items.get(i + step);
            int pages = a.getPages();
            a.setPages(b.getPages());
            b.setPages(pages);
            Collections.swap(items, i, i + step);
        }
        adapter.notifyItemMoved(from, to);
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            moved = false;
            DocHelper.updateDocs(items);
            adapter.notifyItemRangeChanged(0, items.size());
        }
    }
}
