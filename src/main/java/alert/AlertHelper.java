/*
 * Inflates Builder.layoutId, fills its title, message, content frame and three buttons from the
 * builder's fields, and puts it in a plain Dialog with no window title. A null or empty text hides
 * its view, so the title and any unused button drop out of the layout. Each dialog adds itself to
 * AlertManager when shown and removes itself on dismiss, which is how AlertManager.dismissAll
 * reaches it. build returns the dialog unshown so a caller can adjust it first; show builds and
 * shows at once.
 */
package alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
 * Builds alert dialogs from a Builder: a title, a message or a content view, and up to three
 * buttons. A button with a listener leaves closing to the listener; one without closes the
 * dialog.
 */
public final class AlertHelper {

    private AlertHelper() {
    }

    /**
     * The dialog parameters. Fields are public; callers set the ones they need after create.
     */
    public static class Builder {
        /**
         * The layout must hold every alert_* id that build looks up, because the lookups are used
         * without null checks.
         */
        public int layoutId;
        public String title;
        public String message;
        public View contentView;
        /**
         * Pixels on all four sides of the content frame; used only when contentView is set.
         */
        public int contentPadding;
        /**
         * The window background; null keeps the dialog theme's background.
         */
        public Drawable background;
        /**
         * A value of 0 keeps the layout's own color; the same holds for messageColor and the three
         * button text colors.
         */
        public int titleColor;
        /**
         * In pixels; 0 or less keeps the layout's size.
         */
        public float titleTextSize;
        public Typeface titleTypeface;
        /**
         * The title divider also needs a non-empty title, so with no title it stays hidden even
         * when this is true.
         */
        public boolean titleDividerVisible = true;
        public boolean buttonDividerVisible = true;
        public int messageColor;
        public String positiveText;
        public String negativeText;
        public String neutralText;
        public int positiveTextColor;
        public int negativeTextColor;
        public int neutralTextColor;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable neutralBackground;
        /**
         * A listener gets the dialog and the matching DialogInterface.BUTTON_* value, and must
         * dismiss the dialog itself if it wants it closed.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        /**
         * 1 puts the buttons side by side; any other value stacks them.
         */
        public int buttonMode;
        /**
         * Text color of the content view's texts, applied when foregroundColorEnabled is set.
         */
        public int foregroundColor;
        public boolean foregroundColorEnabled;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        /**
         * A fresh builder; cancelable sets whether back closes the dialog.
         */
        public static Builder create(Activity activity, boolean cancelable) {
            Builder builder = new Builder();
            builder.cancelable = cancelable;
            // One flag drives both back-key and outside-touch cancelling; callers can still set
            // canceledOnTouchOutside apart afterwards.
            builder.canceledOnTouchOutside = cancelable;
            return builder;
        }
    }

    public static void show(Activity activity, Builder builder) {
        // A null or finishing activity gets no dialog; the call simply does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        build(activity, builder).show();
    }

    public static Dialog build(Activity activity, Builder builder) {
        Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(activity).inflate(builder.layoutId, null);

        TextView titleView = root.findViewById(ResourceIds2.alert_title);
        setText(titleView, builder.title);
        if (builder.titleColor != 0) {
            titleView.setTextColor(builder.titleColor);
        }
        if (builder.titleTextSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleTextSize);
        }
        if (builder.titleTypeface != null) {
            titleView.setTypeface(builder.titleTypeface);
        }
        root.findViewById(ResourceIds2.alert_title_divider).setVisibility(builder.titleDividerVisible && !TextUtils.isEmpty(builder.title) ? View.VISIBLE : View.GONE);

        TextView messageView = root.findViewById(ResourceIds2.alert_message);
        setText(messageView, builder.message);
        if (builder.messageColor != 0) {
            messageView.setTextColor(builder.messageColor);
        }

        FrameLayout content = root.findViewById(ResourceIds2.alert_content);
        if (builder.contentView != null) {
            // A view can have only one parent, so a content view still attached elsewhere is
            // detached first; otherwise addView would throw.
            if (builder.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
            }
            content.setPadding(builder.contentPadding, builder.contentPadding, builder.contentPadding, builder.contentPadding);
            content.addView(builder.contentView);
            // Runs after the view is added, over every TextView inside it.
            if (builder.foregroundColorEnabled) {
                tint(builder.contentView, builder.foregroundColor);
            }
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }

        root.findViewById(ResourceIds2.alert_button_divider).setVisibility(builder.buttonDividerVisible ? View.VISIBLE : View.GONE);
        LinearLayout buttons = root.findViewById(ResourceIds2.alert_buttons);
        // For example, buttonMode 1 gives a horizontal row and 0 or 2 gives a vertical stack.
        buttons.setOrientation(builder.buttonMode == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        bindButton(dialog, root.findViewById(ResourceIds2.alert_positive), builder.positiveText, builder.positiveTextColor,
                builder.positiveBackground, builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(dialog, root.findViewById(ResourceIds2.alert_negative), builder.negativeText, builder.negativeTextColor,
                builder.negativeBackground, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        bindButton(dialog, root.findViewById(ResourceIds2.alert_neutral), builder.neutralText, builder.neutralTextColor,
                builder.neutralBackground, builder.neutralListener, DialogInterface.BUTTON_NEUTRAL);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null && builder.background != null) {
            window.setBackgroundDrawable(builder.background);
        }
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        // AlertManager.add ignores a dialog it already holds, so showing the same dialog again
        // does not list it twice.
        dialog.setOnShowListener(d -> AlertManager.add(dialog));
        dialog.setOnDismissListener(d -> AlertManager.remove(dialog));
        return dialog;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void bindButton(Dialog dialog, TextView button, String text, int textColor, Drawable background,
                                   DialogInterface.OnClickListener listener, int which) {
        setText(button, text);
        if (textColor != 0) {
            button.setTextColor(textColor);
        }
        if (background != null) {
            // A new drawable from the constant state gives each button its own instance, so a
            // pressed state on one button does not show on another; without a constant state the
            // drawable is used as is.
            button.setBackground(background.getConstantState() != null ? background.getConstantState().newDrawable() : background);
        }
        // A listener takes over the click entirely; only buttons without one dismiss the dialog.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            } else {
                dialog.dismiss();
            }
        });
    }

    /**
     * Walks the view tree depth first; TextViews and their subclasses take the color, and other
     * leaf views are left alone.
     */
    private static void tint(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), color);
            }
        }
    }
}
