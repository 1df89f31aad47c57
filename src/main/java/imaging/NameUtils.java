package imaging;

import android.content.Context;

/**
 * The name shown for a resource group: the app's string of that name when it has one, else the
 * group's name itself.
 */
public final class NameUtils {
    private NameUtils() {
    }

    public static String getName(Context context, String groupName) {
        if (groupName == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(groupName.toLowerCase(java.util.Locale.ROOT), "string", context.getPackageName());
        return id != 0 ? context.getString(id) : groupName;
    }
}
