/*
 * Lists search keywords and passes a tapped keyword to an optional listener. setKeys replaces the
 * list and setEnabled toggles whether taps are passed on; both redraw every row. While disabled,
 * rows are drawn at 20% opacity.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.List;

public class SearchKeyAdapter extends BaseGroupAdapter {
    private final BaseGalleryActivity activity;
    private final OnKeyClickListener listener;
    private List keys;
    private boolean enabled = true;

    public SearchKeyAdapter(BaseGalleryActivity activity, OnKeyClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        // A null list counts as empty, so no rows are shown before setKeys.
        return this.keys == null ? 0 : this.keys.size();
    }

    @Override
    public void onBindViewHolder(AlbumBaseHolder holder, int i, List payloads) {
        SearchKeyAdapter.KeyHolder keyHolder = (SearchKeyAdapter.KeyHolder) holder;
        SearchKeyEntity item = (SearchKeyEntity) this.keys.get(i);
        keyHolder.text.setText(item.getKeyword());
        // Alpha is 1.0 when enabled and 0.2 when disabled. It is applied on every bind, so
        // setEnabled takes effect through its full redraw.
        keyHolder.itemView.setAlpha(this.enabled ? 1.0f : 0.2f);
    }

    @Override
    public AlbumBaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SearchKeyAdapter.KeyHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.item_search_key, viewGroup, false));
    }

    public void setKeys(List keys) {
        this.keys = keys;
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public interface OnKeyClickListener {
        void onKeyClick(SearchKeyEntity entity);
    }

    class KeyHolder extends AlbumBaseHolder implements View.OnClickListener {
        TextView text;

        KeyHolder(View view) {
            super(view);
            this.text = (TextView) view.findViewById(ResourceIds2.search_key_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = this.getAdapterPosition();
            // A tap is ignored when the adapter is disabled, when no listener was given, or when
            // the row has no adapter position (-1), as during a pending layout. Otherwise the
            // keyword is read at the row's current position.
            if (SearchKeyAdapter.this.enabled && SearchKeyAdapter.this.listener != null && adapterPosition >= 0) {
                SearchKeyAdapter.this.listener.onKeyClick((SearchKeyEntity) SearchKeyAdapter.this.keys.get(adapterPosition));
            }
        }
    }
}
