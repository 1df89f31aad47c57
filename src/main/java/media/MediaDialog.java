/*
 * Supplies BaseDialog with a bottom-aligned content view inflated from the media layout. Its photo
 * and video entries both report to the one click handler.
 */
package media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

/**
 * Bottom dialog that asks which media to go on with: photos or videos. A choice closes the dialog,
 * then reaches the listener.
 */
public class MediaDialog extends BaseDialog implements View.OnClickListener {

    private final MediaListener listener;

    public interface MediaListener {
        void onMediaSelected(boolean video);
    }

    public MediaDialog(Context context, MediaListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        // No parent is passed, so the layout root's own layout params are not applied here; the
        // returned view becomes the dialog content.
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogMedia, null);
        view.findViewById(ResourceIds2.mediaPhotos).setOnClickListener(this);
        view.findViewById(ResourceIds2.mediaVideos).setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean isBottomAligned() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means a listener that opens another screen or dialog runs with this one
        // already closed. Any click that is not on the videos view, the photos view included, is
        // reported as false.
        dismiss();
        if (listener != null) {
            listener.onMediaSelected(v.getId() == ResourceIds2.mediaVideos);
        }
    }
}
