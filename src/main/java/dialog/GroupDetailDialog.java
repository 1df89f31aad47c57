/*
 * Shows a resource group's name and item count in an alert dialog. newInstance stores the group in
 * the fragment arguments, which stay with the fragment when it is recreated, and onCreateDialog
 * reads it back from there.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisario.photoeditor.entity.ResourceBean;

import app.resources.ResourceIds3;
import imaging.NameUtils;

/**
 * Shown while a resource group downloads: the group's name and how many items it holds.
 */
public class GroupDetailDialog extends DialogFragment {

    public static GroupDetailDialog newInstance(ResourceBean.GroupBean group) {
        GroupDetailDialog dialog = new GroupDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("key_group_bean", group);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The group is present only when the dialog was made by newInstance.
        ResourceBean.GroupBean group = requireArguments().getParcelable("key_group_bean");
        // The title goes through NameUtils, and the message fills the sticker_count format with
        // the size of the group's data list.
        return new AlertDialog.Builder(requireContext())
                .setTitle(NameUtils.getName(requireContext(), group.getGroup_name()))
                .setMessage(String.format(getString(ResourceIds3.sticker_count), group.getDataList().size()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
