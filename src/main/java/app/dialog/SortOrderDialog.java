/*
 * Offers a choice between two options, stored as a boolean, with labels picked by mode. The
 * current value is read from the listener when the content view is built. Row clicks change only
 * the local flag. OK reports the flag through onOrderChanged only if it differs from what the
 * listener returns at that moment; Cancel just closes.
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

public class SortOrderDialog extends BaseDialog implements View.OnClickListener {
   /**
    * Chooses which pair of labels the dialog shows
    */
   private final int mode;
   private ImageView ascendingView, descendingView;
   /**
    * Required: createContentView and onClick call it without a null check.
    */
   private final OrderListener listener;
   /**
    * True marks the first row and false the second; updateSelection always marks exactly one of
    * them.
    */
   private boolean ascending;

   public SortOrderDialog(Context context, int mode, OrderListener listener) {
      super(context);
      this.mode = mode;
      this.listener = listener;
   }

   private void updateSelection() {
      ascendingView.setSelected(ascending);
      descendingView.setSelected(!ascending);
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
      View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_sort_order, null);
      view.findViewById(ResourceIds2.sort_ascending_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.sort_descending_item).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
      view.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);

      ascendingView = view.findViewById(ResourceIds2.sort_ascending_check);
      descendingView = view.findViewById(ResourceIds2.sort_descending_check);
      TextView ascendingLabel = view.findViewById(ResourceIds2.sort_ascending_label);
      TextView descendingLabel = view.findViewById(ResourceIds2.sort_descending_label);

      // Mode 1 offers list or grid, mode 2 all videos or video albums, and any other value a
      // timeline grouped by date or a flat grid.
      if (mode == 1) {
         ascendingLabel.setText(hostContext.getString(ResourceIds3.sort_ascending_alt));
         descendingLabel.setText(hostContext.getString(ResourceIds3.view_grid));
      } else if (mode == 2) {
         ascendingLabel.setText(hostContext.getString(ResourceIds3.view_all_videos));
         descendingLabel.setText(hostContext.getString(ResourceIds3.sort_descending_alt));
      } else {
         ascendingLabel.setText(hostContext.getString(ResourceIds3.view_timeline));
         descendingLabel.setText(hostContext.getString(ResourceIds3.view_flat));
      }

      // Read here, once the check views above are assigned, rather than in the constructor,
      // because updateSelection needs those views.
      ascending = listener.isAscending();
      updateSelection();
      return view;
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == ResourceIds2.sort_ascending_item) {
         ascending = true;
         updateSelection();
      } else if (id == ResourceIds2.sort_descending_item) {
         ascending = false;
         updateSelection();
      } else if (id == ResourceIds2.dialog_ok) {
         // Asking the listener again on OK means no callback fires when the user ends on the value
         // it already holds, for example true selected while isAscending() returns true.
         if (ascending != listener.isAscending()) {
            listener.onOrderChanged(ascending);
         }
         dismiss();
      } else if (id == ResourceIds2.dialog_cancel) {
         dismiss();
      }
   }

   /**
    * isAscending is called when the view is built and on every OK press; onOrderChanged is called
    * only when OK finds a different value.
    */
   public interface OrderListener {
      boolean isAscending();

      void onOrderChanged(boolean ascending);
   }
}
