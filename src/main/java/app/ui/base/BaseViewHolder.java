/*
 * Holder base that keeps the host activity; subclasses bind a full item, or only a position when
 * BaseListAdapter does a partial refresh with payloads.
 */
package app.ui.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected AppCompatActivity activity;

    public BaseViewHolder(View itemView, AppCompatActivity activity) {
        super(itemView);
        this.activity = activity;
    }

    public abstract void bindItem(int position, Object item);

    public abstract void bindPosition(int position);
}
