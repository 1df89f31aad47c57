/*
 * Checks SelectionManager on the plain JVM, without Android. setUp builds a manager and a listener
 * that appends every onCountChanged and onSelectionModeChanged value in order. Tests can therefore
 * check both the latest report and the whole sequence. JUnit creates a new instance for each test,
 * so the lists start empty every time.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The album selection the album, video-album and vault pages rest on: what select-all, clearing,
 * leaving selection mode and a data refresh do to the selection, and the count the page is told.
 */
public class SelectionManagerTest {

    private SelectionManager manager;
    /**
     * The last element is the latest count the page was told.
     */
    private final List<Integer> counts = new ArrayList<>();
    private final List<Boolean> modes = new ArrayList<>();

    @Before
    public void setUp() {
        manager = new SelectionManager();
        manager.setListener(new SelectionManager.SelectionListener() {
            @Override
            public void onCountChanged(int count) {
                counts.add(count);
            }

            @Override
            public void onSelectionModeChanged(boolean selecting) {
                modes.add(selecting);
            }
        });
    }

    @Test
    public void selectAllSelectsEveryItemAndReportsTheCount() {
        // An item selected before select-all is not listed twice: the result is a, b, c and the
        // count 3.
        manager.setSelected("a", true);
        manager.selectAll(Arrays.asList("a", "b", "c"));
        assertEquals(Arrays.asList("a", "b", "c"), manager.getSelected());
        assertEquals(Integer.valueOf(3), counts.get(counts.size() - 1));
    }

    @Test
    public void clearSelectionEmptiesItAndReportsZero() {
        manager.setSelectMode(true);
        manager.selectAll(Arrays.asList("a", "b"));
        manager.clearSelection();
        assertTrue(manager.getSelected().isEmpty());
        assertEquals(Integer.valueOf(0), counts.get(counts.size() - 1));
        // Clearing empties the selection but leaves selection mode on.
        assertTrue(manager.isSelectMode());
    }

    @Test
    public void togglingAnItemChangesTheReportedCount() {
        manager.setSelected("a", true);
        manager.setSelected("b", true);
        manager.setSelected("a", false);
        manager.setSelected("b", true);
        // Each call reports a count even when nothing changes: selecting b again reports 1 a
        // second time.
        assertEquals(Arrays.asList(1, 2, 1, 1), counts);
        assertTrue(manager.isSelected("b"));
        assertFalse(manager.isSelected("a"));
    }

    @Test
    public void leavingSelectionModeDropsTheSelectionAndTellsThePage() {
        manager.setSelecting(true);
        manager.selectAll(Arrays.asList("a", "b"));
        manager.setSelectionMode(false);
        assertTrue(manager.getSelected().isEmpty());
        assertFalse(manager.isSelecting());
        // setSelecting and setSelectionMode both report to the listener, giving true then false;
        // leaving the mode also empties the selection.
        assertEquals(Arrays.asList(true, false), modes);
    }

    @Test
    public void newDataKeepsOnlySelectedItemsStillListed() {
        manager.setSelectMode(true);
        manager.selectAll(Arrays.asList("a", "b", "c"));
        // Against the new list c, a, d the items b is dropped and d is not added; the survivors
        // keep their selection order, a then c, and the count becomes 2.
        manager.setGroups(Arrays.asList("c", "a", "d"));
        assertEquals(Arrays.asList("a", "c"), manager.getSelected());
        assertEquals(Integer.valueOf(2), counts.get(counts.size() - 1));
    }
}
