package shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Asks the launcher to pin a shortcut that opens the program's start screen. The type travels in
 * the shortcut's intent (extra "shortcut_type") so the start screen can tell where it came from.
 */
public class ShortcutCreator {

    private final Context context;
    private int type;

    public ShortcutCreator(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns false when the launcher takes no pinned shortcuts or the request is refused.
     */
    public boolean create(String label, Bitmap icon) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return false;
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("shortcut_type", type);
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, "shortcut_" + type + "_" + label)
                .setShortLabel(label)
                .setIntent(intent);
        if (icon != null) {
            builder.setIcon(IconCompat.createWithBitmap(icon));
        }
        return ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
    }
}
