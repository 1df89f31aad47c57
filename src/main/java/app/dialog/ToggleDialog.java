/*
 * Edits the bottom-to-top slide flag. The dialog reads GalleryConfig.bottomToTop when its content
 * is built. On OK, only if the value changed, it saves the value to AppSettings, updates the
 * GalleryConfig field and posts a SlideModeChangeEvent on the default EventBus for subscribers.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import app.gallery.ui.BaseDialog;

import theme.ThemeManager;

import app.common.AppSettings;
import app.common.GalleryConfig;

import org.greenrobot.eventbus.EventBus;
import event.SlideModeChangeEvent;

/**
 * Two-choice dialog backed by GalleryConfig.bottomToTop. The choice stays local until OK.
 */
public class ToggleDialog extends BaseDialog implements View.OnClickListener {
   private ImageView onView, offView;
   /**
    * Local copy of GalleryConfig.bottomToTop; the on row stores false and the off row stores true.
    */
   private boolean enabled;

   public ToggleDialog(Context context) {
      super(context);
   }

   private void updateSelection() {
      onView.setSelected(!enabled);
      offView.setSelected(enabled);
   }

   @Override
   protected boolean isCompactLayout() {
      return true;
   }

   @Override
   protected android.graphics.drawable.Drawable createBackground() {
      return UiUtils.createDialogBackground(ThemeManager.getInstance().getTheme().getDialogBackgroundColor());
   }

   @Override
   protected View createContentView() {
      View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_toggle, null);

      view.findViewById(ResourceIds2.toggle_on_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.toggle_off_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
      onView = view.findViewById(ResourceIds2.toggle_on_check);
      offView = view.findViewById(ResourceIds2.toggle_off_check);
      // Loaded here rather than in the constructor, so the marks reflect the field's value at the
      // time the view is built.
      enabled = GalleryConfig.bottomToTop;
      updateSelection();
      return view;
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == ResourceIds2.toggle_on_item) {
         enabled = false;
         updateSelection();
      } else if (id == ResourceIds2.toggle_off_item) {
         enabled = true;
         updateSelection();
      } else if (id == ResourceIds2.dialog_ok) {
         // The stored setting and the in-memory GalleryConfig field are both updated before the
         // event is posted, so subscribers that read either one already see the new value; an
         // unchanged choice posts nothing.
         if (enabled != GalleryConfig.bottomToTop) {
            AppSettings.getInstance().setBottomToTopSlide(enabled);
            GalleryConfig.bottomToTop = enabled;
            EventBus.getDefault().post(new SlideModeChangeEvent());
         }
         dismiss();
      } else if (id == ResourceIds2.dialog_cancel) {
         dismiss();
      }
   }
}
