/*
 * Shows a list of groups under a header row, lets the user toggle a single selection, and reports
 * that selection on confirm. The constructor copies the input into groups. createContentView wires
 * the two buttons, attaches a GroupAdapter to the recycler view and sizes the list for the current
 * orientation. The inner adapter shifts every data position by one because row 0 is the header,
 * whose click dismisses the dialog and calls onCreateGroup. selectedGroup is shared state: a group
 * row click writes it, a payload rebind of all rows refreshes the check marks, and the confirm
 * button hands it, possibly null, to onGroupSelected.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.gallery.ui.BaseDialog;
import app.gallery.adapter.BaseGroupAdapter;

import app.common.GalleryConfig;
import callback.GroupSelectCallback;
import util.DensityUtils;
import util.ScreenUtils;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupPickerDialog extends BaseDialog {

    private final List groups;
    private final GroupSelectCallback callback;

    private GalleryRecyclerView recyclerView;
    private GroupEntity selectedGroup;

    public GroupPickerDialog(BaseActivity activity, List list, GroupSelectCallback callback) {
        super(activity);
        // The copy keeps later changes to the caller's list away from the adapter; list must be
        // non-null, because the ArrayList copy constructor throws on null.
        this.groups = new ArrayList(list);
        this.callback = callback;
    }

    private void resizeList(boolean landscape) {
        // Row cap in units of 80 dp rows: 2.5 rows in landscape, 4.5 in portrait.
        float firstItemHeight = landscape ? 2.5f : 4.5f;
        if (groups != null) {
            // One row per group plus the header row, capped at the visible row count
            float targetHeight = (float) groups.size() + 1.0f < firstItemHeight ? (float) groups.size() + 1.0f : firstItemHeight;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            // Example: 2 groups in portrait give 3 rows, 3 × 80 = 240 dp converted to px and then
            // clipped to the portrait height limit; 10 groups hit the cap, 4.5 × 80 = 360 dp.
            layoutParams.height = Math.min(
                    DensityUtils.dpToPx(hostContext, targetHeight * 80.0f),
                    landscape ? ScreenUtils.getLandscapeHeightLimit(hostContext) : ScreenUtils.getPortraitHeightLimit(hostContext));
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogGroupPicker, null);
        TextView cancelView = (TextView) view.findViewById(ResourceIds2.negativeButton);
        TextView confirmView = (TextView) view.findViewById(ResourceIds2.positiveButton);

        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            dismiss();
            // selectedGroup is null if no row was picked or the picked row was tapped again, so
            // onGroupSelected must accept null.
            callback.onGroupSelected(selectedGroup);
        });

        recyclerView = (GalleryRecyclerView) view.findViewById(ResourceIds2.groupList);
        GroupAdapter adapter = new GroupAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setAdapter(adapter);
        // This call must come after recyclerView is assigned, because resizeList reads its layout
        // params. Those params are cast to RelativeLayout.LayoutParams, so the list must sit
        // inside a RelativeLayout.
        resizeList(ScreenUtils.isLandscape(hostContext));
        return view;
    }

    public class GroupAdapter extends BaseGroupAdapter {
        public GroupAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header at position 0 and type 1 is every group row; createHolder
            // branches on the same two values.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getDataCount() {
            // The extra item is the header row; e.g. 3 groups give 4 rows.
            return GroupPickerDialog.this.groups == null ? 0 : GroupPickerDialog.this.groups.size() + 1;
        }

        @Override
        public void bindHolder(AlbumBaseHolder holder, int position, List payloads) {
            if (holder instanceof GroupHolder) {
                // Position 0 is the header row
                GroupEntity groupEntity = (GroupEntity) GroupPickerDialog.this.groups.get(position - 1);
                GroupHolder groupHolder = (GroupHolder) holder;
                // A non-empty payload comes from the notifyItemRangeChanged call in
                // GroupHolder.onClick. It refreshes only the check mark and leaves the name and
                // cover as they are.
                if (payloads != null && !payloads.isEmpty()) {
                    ImageView imageView = groupHolder.checkView;
                    // Selection is compared by reference, so a distinct but equal GroupEntity
                    // would not show as checked.
                    boolean selected = GroupPickerDialog.this.selectedGroup == groupEntity;
                    imageView.setSelected(selected);
                } else {
                    groupHolder.nameView.setText(groupEntity.getBucketName());
                    // Covers load only while GalleryConfig.privacyUnlocked is set; otherwise
                    // avatarView keeps whatever image it already shows.
                    if (GalleryConfig.privacyUnlocked) {
                        ImageLoader.loadGroupCover(
                            GroupPickerDialog.this.hostContext,
                            groupEntity,
                            groupHolder.avatarView);
                    }
                    ImageView imageView = groupHolder.checkView;
                    boolean selected = GroupPickerDialog.this.selectedGroup == groupEntity;
                    imageView.setSelected(selected);
                }
            }
        }

        @Override
        public AlbumBaseHolder createHolder(ViewGroup parent, int viewType) {
            return viewType == 0
                    ? new HeaderHolder(LayoutInflater.from(GroupPickerDialog.this.hostContext).inflate(ResourceIdsLarge.itemGroupPickerHeader, parent, false))
                    : new GroupHolder(LayoutInflater.from(GroupPickerDialog.this.hostContext).inflate(ResourceIdsLarge.itemGroupPicker, parent, false));
        }

        class GroupHolder extends AlbumBaseHolder implements View.OnClickListener {
            ImageView avatarView;
            TextView nameView;
            ImageView checkView;

            public GroupHolder(View view) {
                super(view);
                avatarView = (ImageView) view.findViewById(ResourceIds2.groupItemImage);
                nameView = (TextView) view.findViewById(ResourceIds2.groupItemName);
                checkView = (ImageView) view.findViewById(ResourceIds2.groupItemCheck);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Subtracting one maps the row back to its groups index; e.g. row 1 is groups[0].
                GroupEntity groupEntity = (GroupEntity) GroupPickerDialog.this.groups.get(getAdapterPosition() - 1);
                // Tapping the selected group clears the selection and tapping another replaces it,
                // so at most one group is selected.
                if (groupEntity == GroupPickerDialog.this.selectedGroup) {
                    GroupPickerDialog.this.selectedGroup = null;
                } else {
                    GroupPickerDialog.this.selectedGroup = groupEntity;
                }
                // Rebinds every row with the "check" payload so that both the old and the new
                // check marks update. The header row is included, but bindHolder ignores it
                // because it only handles GroupHolder.
                GroupAdapter.this.notifyItemRangeChanged(0, GroupAdapter.this.getItemCount(), "check");
            }
        }

        class HeaderHolder extends AlbumBaseHolder implements View.OnClickListener {
            public HeaderHolder(View view) {
                super(view);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The header row does not select anything: the dialog closes first, then the
                // callback asks for a new group.
                dismiss();
                callback.onCreateGroup();
            }
        }
    }
}
