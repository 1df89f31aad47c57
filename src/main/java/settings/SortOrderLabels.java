package settings;

import app.resources.ResourceIds3;

/**
 * String resources naming the sort orders of SortSettings, indexed by the stored value.
 */
public final class SortOrderLabels {

    public static final int[] LABELS = {
            ResourceIds3.sort_order_first,
            ResourceIds3.sort_order_second,
            ResourceIds3.sort_order_third
    };

    private SortOrderLabels() {
    }
}
