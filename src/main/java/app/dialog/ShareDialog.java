/*
 * Shows a grid of share targets and, when one is tapped, sends the selected media items to it.
 * newInstance puts the target and image lists into a ShareViewModel scoped to the activity's
 * ViewModelStore, and createContentView reads them back from that store, so the fragment itself
 * carries no arguments. ShareAdapter binds one ShareViewHolder per ShareTarget in a four-column
 * grid. A tap checks the item count, records the target and builds share URIs on
 * BackgroundExecutor, then returns to the UI thread to build and start the send intent.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.FileType;
import app.database.AlbumDatabase;
import executor.BackgroundExecutor;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import theme.Theme;
import theme.ThemeManager;
import util.DensityUtils;
import util.ToastUtil;

import app.gallery.ui.BaseDialogFragment;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ShareTarget;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BaseDialogFragment {

    /**
     * Both lists are filled from ShareViewModel in createContentView. Their items are read as
     * ShareTarget and ImageEntity respectively.
     */
    private List shareTargets;
    private List images;

    /**
     * A static accessor that the inner view holder uses to read its enclosing dialog's image list.
     */
    static List getImages(ShareDialog dialog) {
        return dialog.images;
    }

    /**
     * Must be called before the dialog's view is created, because the returned fragment holds no
     * data and reads both lists from the activity-scoped view model.
     */
    public static ShareDialog newInstance(BaseActivity activity, List images, List shareTargets) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider provider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ShareViewModel viewModel = (ShareViewModel) provider.get(ShareViewModel.class);
        viewModel.setTargets(shareTargets);
        viewModel.setImages(images);
        return new ShareDialog();
    }

    @Override
    protected void configureWindow(Dialog dialog, Window window) {
        // The base window setup runs first. setSystemUiVisibility below then replaces the whole
        // visibility value on the decor view.
        super.configureWindow(dialog, window);
        Theme theme = ThemeManager.getInstance().getTheme();
        // Light navigation bar (API 26+) for light themes, otherwise fullscreen only
        int visibility = Build.VERSION.SDK_INT >= 26 && theme.isLightTheme() ?
                20 : 4;
        window.getDecorView().setSystemUiVisibility(visibility);
        window.clearFlags(2);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider provider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ShareViewModel viewModel = (ShareViewModel) provider.get(ShareViewModel.class);
        // The same store and factory as in newInstance return the same ShareViewModel instance,
        // and that is how the lists reach this fragment.
        images = viewModel.getImages();
        shareTargets = viewModel.getTargets();
        View root = LayoutInflater.from(activity).inflate(ResourceIdsLarge.dialog_share, null);
        root.findViewById(ResourceIds2.share_close).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = root.findViewById(ResourceIds2.share_list);
        // Four targets per row, with an 8 dp spacing decoration between items.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtils.dp2px(activity, 8.0F)));
        ShareAdapter adapter = new ShareAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setTargets(shareTargets);
        return root;
    }

    public static class ShareViewModel extends ViewModel {
        private List targets;
        private List images;

        public List getTargets() {
            return targets;
        }

        public List getImages() {
            return images;
        }

        public void setTargets(List targets) {
            this.targets = targets;
        }

        public void setImages(List images) {
            this.images = images;
        }
    }

    /**
     * Holds the target list, and getItemCount treats a null list as empty.
     */
    private class ShareAdapter extends RecyclerView.Adapter {

        private List targets = new ArrayList();

        @Override
        public int getItemCount() {
            if (this.targets != null) {
                return this.targets.size();
            }
            return 0;
        }

        public void bindItem(ShareViewHolder holder, int position) {
            holder.bind((ShareTarget) this.targets.get(position));
        }

        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareViewHolder(getLayoutInflater().inflate(ResourceIdsLarge.item_share_target, parent, false));
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        public void setTargets(List targets) {
            this.targets = targets;
            notifyDataSetChanged();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ShareViewHolder) holder, position);
        }
    }

    /**
     * Shows one target's icon and label and starts the share when its row is tapped. The target
     * field is rebound as rows are recycled, which is why onClick captures it before the
     * background work starts.
     */
    private class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView icon;
        private final TextView label;
        private ShareTarget target;

        ShareViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(ResourceIds2.share_item_icon);
            this.label = view.findViewById(ResourceIds2.share_item_label);
            view.setOnClickListener(this);
        }

        private void launchShare(ArrayList list) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this.target.getPackageName(), this.target.getClassName()));
            // The count is taken from the dialog's image list, not from the URI list passed in.
            if (ShareDialog.getImages(ShareDialog.this).size() == 1) {
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", (Parcelable) list.get(0));
                if (((ImageEntity) ShareDialog.getImages(ShareDialog.this).get(0)).isImage()) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
            } else {
                intent.setAction("android.intent.action.SEND_MULTIPLE");
                intent.putExtra("android.intent.extra.STREAM", list);
                intent.setType("image/*");
            }
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(3);
            }
            intent.addFlags(268435456);
            ((BaseActivity) ShareDialog.this.activity).startActivityForResult(intent, 2018);
        }

        void bind(ShareTarget target) {
            this.icon.setImageDrawable(target.getIcon());
            this.label.setText(target.getLabel());
            this.target = target;
        }

        public void onClick(View v) {
            // An empty selection shows a toast and stops. More than 150 items does the same with a
            // different message, so 150 is the largest count that gets shared.
            if (ShareDialog.getImages(ShareDialog.this).isEmpty()) {
                ToastUtil.show(ShareDialog.this.activity, ResourceIds3.share_nothing_selected);
                return;
            }
            if (ShareDialog.getImages(ShareDialog.this).size() > 150) {
                ToastUtil.show(ShareDialog.this.activity, ResourceIds3.share_too_many);
                return;
            }
            try {
                // The copy is made on the UI thread, so the background work sees a fixed list even
                // if the dialog's list changes in the meantime.
                List list = new ArrayList(ShareDialog.getImages(ShareDialog.this));
                ShareViewHolder holder = this;
                ShareTarget tapped = this.target;
                BackgroundExecutor.getInstance().execute(() -> {
                    // The database update and URI building run off the UI thread. The launch is
                    // posted back with runOnUiThread because it starts an activity.
                    AlbumDatabase.getInstance().updateShareTarget(tapped);
                    ArrayList uris = FileType.getShareUris(ShareDialog.this.activity, list);
                    ((BaseActivity) ShareDialog.this.activity).runOnUiThread(() -> {
                        // While the background work ran, the holder may have been rebound to
                        // another target. So the tapped target is swapped in for launchShare, and
                        // the currently bound one is put back afterwards.
                        ShareTarget bound = holder.target;
                        holder.target = tapped;
                        holder.launchShare(uris);
                        holder.target = bound;
                    });
                });
            } catch (Exception e) {
            }
        }
    }
}
