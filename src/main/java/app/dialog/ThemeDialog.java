/*
 * Lets the user pick one of six slide animation types, 0 for the default and 1 to 5 for the other
 * styles, and save it. The constructor seeds the working index from AppSettings. createContentView
 * wires the six rows plus OK and Cancel and caches the check views. onClick changes only the local
 * index until OK saves it, reports its display name and closes; Cancel discards the choice.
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

public class ThemeDialog extends BaseDialog implements View.OnClickListener {
   private final StyleListener listener;
   /**
    * Index 0 to 5 shared by the rows, AppSettings and SlideshowOptions.ANIMATION_NAMES.
    */
   private int selectedIndex;
   /**
    * Assigned only in createContentView; updateSelection reads them, so it must not run earlier.
    */
   private ColorImageView defaultView, styleView1, styleView2, styleView3, styleView4, styleView5;

   public ThemeDialog(Context context, StyleListener listener) {
      super(context);
      this.listener = listener;
      this.selectedIndex = AppSettings.getInstance().getSlideAnimType();
   }

   /**
    * Clears all six marks, then sets the one for the current index; an index outside 0 to 5 leaves
    * every row unmarked.
    */
   private void updateSelection() {
      clearSelection();
      switch (selectedIndex) {
         case 0:
            defaultView.setSelected(true);
            break;
         case 1:
            styleView1.setSelected(true);
            break;
         case 2:
            styleView2.setSelected(true);
            break;
         case 3:
            styleView3.setSelected(true);
            break;
         case 4:
            styleView4.setSelected(true);
            break;
         case 5:
            styleView5.setSelected(true);
            break;
      }
   }

   private void clearSelection() {
      defaultView.setSelected(false);
      styleView1.setSelected(false);
      styleView2.setSelected(false);
      styleView3.setSelected(false);
      styleView4.setSelected(false);
      styleView5.setSelected(false);
   }

   @Override
   protected View createContentView() {
      View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_slide_animation, null);
      view.findViewById(ResourceIds2.slide_anim_default_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.slide_anim_style1_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.slide_anim_style2_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.slide_anim_style3_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.slide_anim_style4_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.slide_anim_style5_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
      defaultView = view.findViewById(ResourceIds2.slide_anim_default_check);
      styleView1 = view.findViewById(ResourceIds2.slide_anim_style1_check);
      styleView2 = view.findViewById(ResourceIds2.slide_anim_style2_check);
      styleView3 = view.findViewById(ResourceIds2.slide_anim_style3_check);
      styleView4 = view.findViewById(ResourceIds2.slide_anim_style4_check);
      styleView5 = view.findViewById(ResourceIds2.slide_anim_style5_check);
      // Shows the stored index as soon as the view exists, before any click.
      updateSelection();
      return view;
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      // Each row sets its fixed index and redraws the marks; nothing is saved until OK.
      if (id == ResourceIds2.slide_anim_default_item) {
         selectedIndex = 0;
         updateSelection();
      } else if (id == ResourceIds2.slide_anim_style1_item) {
         selectedIndex = 1;
         updateSelection();
      } else if (id == ResourceIds2.slide_anim_style2_item) {
         selectedIndex = 2;
         updateSelection();
      } else if (id == ResourceIds2.slide_anim_style3_item) {
         selectedIndex = 3;
         updateSelection();
      } else if (id == ResourceIds2.slide_anim_style4_item) {
         selectedIndex = 4;
         updateSelection();
      } else if (id == ResourceIds2.slide_anim_style5_item) {
         selectedIndex = 5;
         updateSelection();
      } else if (id == ResourceIds2.dialog_ok) {
         // Saving comes first, so a listener that reads AppSettings sees the new type. Unlike the
         // count and sort dialogs, OK always writes, even when the index is unchanged. For index 3
         // the listener receives the string for ANIMATION_NAMES[3].
         AppSettings.getInstance().setSlideAnimType(selectedIndex);
         if (listener != null) {
            listener.onStyleSelected(hostContext.getString(SlideshowOptions.ANIMATION_NAMES[selectedIndex]));
         }
         dismiss();
      } else if (id == ResourceIds2.dialog_cancel) {
         dismiss();
      }
   }

   /**
    * Receives the localized name of the saved animation, not its index; a null listener is
    * skipped.
    */
   public interface StyleListener {
      void onStyleSelected(String animationName);
   }
}
