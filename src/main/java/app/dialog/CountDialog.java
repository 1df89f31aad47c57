/*
 * Edits one of two grid settings with a choice of 2, 3, 4 or 5. The variant picks the setting.
 * createContentView loads the current value from GridSettings, hides the five row for variant 0,
 * labels each row through a shared format string and marks the current value. Row clicks change
 * only selectedCount. OK writes the value back to GridSettings only when it differs from the
 * stored one, and Cancel just closes.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import app.gallery.ui.BaseDialog;

import theme.ThemeManager;

import app.gallery.GridSettings;

public class CountDialog extends BaseDialog implements View.OnClickListener {
   /**
    * 0 edits the mode and hides the option for five, any other value edits the column count
    */
   private final int variant;
   /**
    * Check marks for the rows 2 to 5; assigned in createContentView and read by updateSelection,
    * so neither onClick nor updateSelection may run before the content view exists.
    */
   private ImageView option2View, option3View, option4View, option5View;
   /**
    * Holds the count itself, not a row index, so OK can compare it directly with the GridSettings
    * value.
    */
   private int selectedCount;

   public CountDialog(Context context, int variant) {
      super(context);
      this.variant = variant;
   }

   /**
    * Resets all four marks, then sets the one whose count matches; a value outside 2 to 5 leaves
    * no row marked.
    */
   private void updateSelection() {
      option2View.setSelected(false);
      option3View.setSelected(false);
      option4View.setSelected(false);
      option5View.setSelected(false);
      switch (selectedCount) {
         case 2:
            option2View.setSelected(true);
            break;
         case 3:
            option3View.setSelected(true);
            break;
         case 4:
            option4View.setSelected(true);
            break;
         case 5:
            option5View.setSelected(true);
            break;
      }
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
      View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_count, null);
      // The value must be loaded here, before updateSelection below, because the constructor does
      // not set selectedCount.
      if (variant == 0) {
         selectedCount = GridSettings.getInstance().getValidMode();
         view.findViewById(ResourceIds2.count_five_item).setVisibility(View.GONE);
      } else {
         selectedCount = GridSettings.getInstance().getColumnCount();
      }

      view.findViewById(ResourceIds2.count_two_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.count_three_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.count_four_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.count_five_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);

      option2View = view.findViewById(ResourceIds2.count_two_check);
      option3View = view.findViewById(ResourceIds2.count_three_check);
      option4View = view.findViewById(ResourceIds2.count_four_check);
      // Each label comes from ResourceIds3.count_format filled with its number as a string, so the
      // row for 3 gets the format with "3" substituted.
      option5View = view.findViewById(ResourceIds2.count_five_check);
      ((TextView) view.findViewById(ResourceIds2.count_two_text)).setText(hostContext.getString(ResourceIds3.count_format, String.valueOf(2)));
      ((TextView) view.findViewById(ResourceIds2.count_three_text)).setText(hostContext.getString(ResourceIds3.count_format, String.valueOf(3)));
      ((TextView) view.findViewById(ResourceIds2.count_four_text)).setText(hostContext.getString(ResourceIds3.count_format, String.valueOf(4)));
      ((TextView) view.findViewById(ResourceIds2.count_five_text)).setText(hostContext.getString(ResourceIds3.count_format, String.valueOf(5)));
      updateSelection();
      return view;
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == ResourceIds2.count_two_item) {
         selectedCount = 2;
         updateSelection();
      } else if (id == ResourceIds2.count_three_item) {
         selectedCount = 3;
         updateSelection();
      } else if (id == ResourceIds2.count_four_item) {
         selectedCount = 4;
         updateSelection();
      } else if (id == ResourceIds2.count_five_item) {
         selectedCount = 5;
         updateSelection();
      } else if (id == ResourceIds2.dialog_ok) {
         // Comparing with the stored value first means OK with an unchanged choice writes nothing;
         // for example, a stored column count of 3 with 3 still selected skips setColumnCount.
         if (variant == 0) {
            if (selectedCount != GridSettings.getInstance().getValidMode()) {
               GridSettings.getInstance().setMode(selectedCount);
            }
         } else {
            if (selectedCount != GridSettings.getInstance().getColumnCount()) {
               GridSettings.getInstance().setColumnCount(selectedCount);
            }
         }
         dismiss();
      } else if (id == ResourceIds2.dialog_cancel) {
         dismiss();
      }
   }
}
