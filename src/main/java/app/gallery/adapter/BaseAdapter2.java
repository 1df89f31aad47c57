package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Template base of the sectioned adapters: the count comes from getDataCount or getItemCount3,
 * holders from onCreateItemHolder, binding goes to onBindItemHolder or onBindItem.
 */
public abstract class BaseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    protected int getDataCount() {
        return getItemCount3();
    }

    /**
     * An adapter that overrides neither count hook has no rows.
     */
    protected int getItemCount3() {
        return 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    protected abstract BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindItemHolder((BaseViewHolder) holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        onBindItemHolder((BaseViewHolder) holder, position, payloads);
    }

    protected void onBindItemHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        onBindItem(holder, position, payloads);
    }

    /**
     * Holders that fill themselves when created need no bind, so the last hook binds nothing.
     */
    protected void onBindItem(BaseViewHolder holder, int position, List<Object> payloads) {
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
