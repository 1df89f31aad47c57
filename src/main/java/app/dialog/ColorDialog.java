/*
 * Lets the user pick one of four slide modes, numbered 0 to 3, and save it. The constructor seeds
 * the working choice from AppSettings. createContentView wires the item rows and caches the four
 * check views. onClick changes only the local choice until OK saves it, reports its display name
 * and closes the dialog; Cancel closes without saving. updateSelection relies on the check views,
 * so it can only run after createContentView has assigned them.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.gallery.ui.BaseDialog;

import app.common.AppSettings;

import app.slideshow.SlideshowOptions;

public class ColorDialog extends BaseDialog implements View.OnClickListener {
   private final ColorListener listener;
   /**
    * Index 0 to 3 for the red, green, blue and yellow rows; it also indexes
    * SlideshowOptions.MODE_NAMES when OK is pressed.
    */
   private int selectedColor;
   private ColorImageView redView, greenView, blueView, yellowView;

   public ColorDialog(Context context, ColorListener listener) {
      super(context);
      this.listener = listener;
      this.selectedColor = AppSettings.getInstance().getSlideMode();
   }

   /**
    * Clears every check first, so exactly one row shows selected for 0 to 3 and none for any other
    * stored value.
    */
   private void updateSelection() {
      clearSelection();
      switch (selectedColor) {
         case 0:
            redView.setSelected(true);
            break;
         case 1:
            greenView.setSelected(true);
            break;
         case 2:
            blueView.setSelected(true);
            break;
         case 3:
            yellowView.setSelected(true);
            break;
      }
   }

   private void clearSelection() {
      redView.setSelected(false);
      greenView.setSelected(false);
      blueView.setSelected(false);
      yellowView.setSelected(false);
   }

   @Override
   protected View createContentView() {
      View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_color, null);
      view.findViewById(ResourceIds2.color_red_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.color_green_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.color_blue_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.color_yellow_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
      redView = view.findViewById(ResourceIds2.color_red_check);
      greenView = view.findViewById(ResourceIds2.color_green_check);
      blueView = view.findViewById(ResourceIds2.color_blue_check);
      yellowView = view.findViewById(ResourceIds2.color_yellow_check);
      updateSelection();
      return view;
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == ResourceIds2.color_red_item) {
         selectedColor = 0;
         updateSelection();
      } else if (id == ResourceIds2.color_green_item) {
         selectedColor = 1;
         updateSelection();
      } else if (id == ResourceIds2.color_blue_item) {
         selectedColor = 2;
         updateSelection();
      } else if (id == ResourceIds2.color_yellow_item) {
         selectedColor = 3;
         updateSelection();
      } else if (id == ResourceIds2.dialog_ok) {
         // Saves before notifying, so a listener that reads AppSettings already sees the new mode;
         // with index 2, for example, the listener receives the string for MODE_NAMES[2].
         AppSettings.getInstance().setSlideMode(selectedColor);
         if (listener != null) {
            listener.onColorSelected(hostContext.getString(SlideshowOptions.MODE_NAMES[selectedColor]));
         }
         dismiss();
      } else if (id == ResourceIds2.dialog_cancel) {
         dismiss();
      }

   }

   public interface ColorListener {
      void onColorSelected(String modeName);
   }
}
