package sort;

/**
 * Receives the choice of the file-conflict dialog (1 skip, 2 overwrite, 3 rename) and whether it
 * applies to all remaining conflicts.
 */
public interface SortListener {

    void onSortSelected(int choice, boolean applyToAll);
}
