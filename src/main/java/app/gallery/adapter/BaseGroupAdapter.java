package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Template base of the album and list adapters. Subclasses give the item count, create their
 * holders and bind them under whichever of the hook names they override; each hook falls through
 * to the next name, so overriding any one of them is enough. Positions are passed unchanged.
 */
public abstract class BaseGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /**
     * Content rows are type 1. Type 0 stays free for rows a subclass creates and binds itself.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    protected int getDataCount() {
        return getContentCount();
    }

    protected int getContentCount() {
        return getContentItemCount();
    }

    /**
     * An adapter that overrides none of the count hooks has no rows.
     */
    protected int getContentItemCount() {
        return 0;
    }

    @NonNull
    @Override
    public AlbumBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    protected AlbumBaseHolder onCreateHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected AlbumBaseHolder createHolder(ViewGroup parent, int viewType) {
        return onCreateContentHolder(parent, viewType);
    }

    protected AlbumBaseHolder onCreateContentHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("No holder for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((AlbumBaseHolder) holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        onBindViewHolder((AlbumBaseHolder) holder, position, payloads);
    }

    public void onBindViewHolder(AlbumBaseHolder holder, int position, List<Object> payloads) {
        onBindHolder(holder, position, payloads);
    }

    protected void onBindHolder(AlbumBaseHolder holder, int position, List<Object> payloads) {
        bindHolder(holder, position, payloads);
    }

    protected void bindHolder(AlbumBaseHolder holder, int position, List<Object> payloads) {
        onBindContentHolder(holder, position, payloads);
    }

    /**
     * Holders that fill themselves when created need no bind, so the last hook binds nothing.
     */
    protected void onBindContentHolder(AlbumBaseHolder holder, int position, List<Object> payloads) {
    }

    public abstract static class AlbumBaseHolder extends RecyclerView.ViewHolder {
        public AlbumBaseHolder(View itemView) {
            super(itemView);
        }
    }
}
