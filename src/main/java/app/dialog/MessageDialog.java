/*
 * Shows a title and message with confirm and cancel buttons, and can hide the cancel button. Both
 * constructors only store their arguments. createContentView fills the texts and wires the
 * buttons; confirm closes the dialog and forwards the click to the caller's listener.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import app.gallery.ui.BaseDialog;

public class MessageDialog extends BaseDialog {
   private final String title, message;
   private final boolean hideCancel;
   private final View.OnClickListener listener;

   /**
    * Shows both buttons by passing false for hideCancel.
    */
   public MessageDialog(Context context, String title, String message, View.OnClickListener listener) {
      this(context, title, message, false, listener);
   }

   @Override
   protected View createContentView() {
      View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_message, null);
      // An empty or null title leaves the layout's own text in place; the message below is handled
      // the same way.
      if (!TextUtils.isEmpty(this.title)) {
         TextView titleView = view.findViewById(ResourceIds2.message_title);
         titleView.setText(this.title);
      }

      if (!TextUtils.isEmpty(this.message)) {
         TextView messageView = view.findViewById(ResourceIds2.message_text);
         messageView.setText(this.message);
      }

      View confirmButton = view.findViewById(ResourceIds2.message_confirm);
      View cancelButton = view.findViewById(ResourceIds2.message_cancel);
      if (this.hideCancel) {
         cancelButton.setVisibility(View.GONE);
      }

      MessageDialog dialog = this;
      // The dialog is dismissed before the listener runs, and a null listener makes confirm behave
      // like cancel.
      confirmButton.setOnClickListener((v) -> {
         dialog.dismiss();
         if (dialog.listener != null) {
            dialog.listener.onClick(v);
         }
      });

      cancelButton.setOnClickListener((v) -> dialog.dismiss());

      return view;
   }

   public MessageDialog(Context context, String title, String message, boolean hideCancel, View.OnClickListener listener) {
      super(context);
      this.listener = listener;
      this.title = title;
      this.message = message;
      this.hideCancel = hideCancel;
   }
}
