package common.app.gallery.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.base.PopupMenuHolder;

import app.resources.R;

/**
 * The image menu of the preview (edit, delete); a click on an item goes to the listener given.
 */
public class ImagePopupMenu extends PopupMenuHolder {

    public ImagePopupMenu(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_tarsh, null));
        View contentView = popupWindow.getContentView();
        contentView.findViewById(R.id.popup_tarsh_edit).setOnClickListener(listener);
        contentView.findViewById(R.id.popup_tarsh_empty).setOnClickListener(listener);
    }
}
