package app.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Builds holders from getLayoutRes and createHolder, and routes every bind through bindHolder.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter {
    protected AppCompatActivity activity;

    public BaseListAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    // Full bind without payloads, otherwise only a partial refresh of the holder
    public void bindHolder(BaseViewHolder holder, int position, List payloads) {
        // With empty payloads, the default adapter path forwards to the two-argument
        // onBindViewHolder that subclasses implement.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // The payload contents are never read. Any non-empty payload means only bindPosition
            // runs, not bindItem.
            holder.bindPosition(position);
        }
    }

    /**
     * Inflates the layout given by {@link #getLayoutRes(int)} and wraps it
     * with the holder from {@link #createHolder(View, int)}.
     *
     * @param parent   View's parent ViewGroup
     * @param viewType the given viewType
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent still
        // supplies the layout params.
        View view = LayoutInflater.from(activity).inflate(getLayoutRes(viewType), parent, false);
        return createHolder(view, viewType);
    }

    /**
     * @param viewType viewType argument the same as used in {@code createHolder()}
     * @return layout resource id
     */
    public abstract int getLayoutRes(int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // This cast requires every holder to come from createHolder.
        bindHolder((BaseViewHolder) holder, position, payloads);
    }

    public abstract BaseViewHolder createHolder(View view, int viewType);
}
