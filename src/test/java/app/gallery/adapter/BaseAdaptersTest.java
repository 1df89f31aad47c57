/*
 * Tests BaseGroupAdapter and BaseAdapter2 through three small subclasses, each overriding a
 * different set of count, create and bind hooks. Each adapter is shown in a RecyclerView forced to
 * 480×800, and the row texts are read back from the attached child views. The payload test changes
 * the backing list, refreshes one row with and then without a payload, and checks which refresh
 * rewrites the row.
 */
package app.gallery.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two adapter bases: whichever hook name a subclass overrides, a RecyclerView shows one row
 * per item of its list, bound to that item, and a payload refresh reaches the bind hook.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAdaptersTest {

    /** Shaped like the search-key list: count by getDataCount, holders by onCreateViewHolder. */
    static class KeyAdapter extends BaseGroupAdapter {
        /**
         * Backing list the adapter counts and binds from; the payload test changes it in place
         * before notifying.
         */
        final List<String> keys;
        /**
         * Payloads of the latest bind, replaced on every bind, so a test can see what reached the
         * hook.
         */
        final List<Object> lastPayloads = new ArrayList<>();

        KeyAdapter(List<String> keys) {
            this.keys = keys;
        }

        @Override
        protected int getDataCount() {
            return keys.size();
        }

        @Override
        public AlbumBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(AlbumBaseHolder holder, int position, List payloads) {
            lastPayloads.clear();
            lastPayloads.addAll(payloads);
            // A bind with payloads records them but leaves the text alone, so a payload refresh
            // keeps the old row text.
            if (payloads.isEmpty()) {
                ((TextView) holder.itemView).setText(keys.get(position));
            }
        }

        /**
         * Plain AlbumBaseHolder subclass, also reused by PickAdapter.
         */
        static class Holder extends AlbumBaseHolder {
            Holder(View view) {
                super(view);
            }
        }
    }

    /** Shaped like the album picker: count by getContentCount, createHolder / bindHolder. */
    static class PickAdapter extends BaseGroupAdapter {
        final List<String> names;

        PickAdapter(List<String> names) {
            this.names = names;
        }

        @Override
        protected int getContentCount() {
            return names.size();
        }

        @Override
        public AlbumBaseHolder createHolder(ViewGroup parent, int viewType) {
            // Reuses KeyAdapter's holder class, since only a TextView row is needed.
            return new KeyAdapter.Holder(new TextView(parent.getContext()));
        }

        @Override
        public void bindHolder(AlbumBaseHolder holder, int position, List<Object> payloads) {
            // Subclasses leave type 0 unbound, so content rows must not be type 0.
            if (holder.getItemViewType() != 0) {
                ((TextView) holder.itemView).setText(names.get(position));
            }
        }
    }

    /** Shaped like the FAQ list: count by getItemCount3, onCreateItemHolder / onBindItem. */
    static class OptionAdapter extends BaseAdapter2 {
        final List<String> titles;

        OptionAdapter(List<String> titles) {
            this.titles = titles;
        }

        @Override
        protected int getItemCount3() {
            return titles.size();
        }

        @Override
        public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass made at the call site; it adds nothing to
            // BaseViewHolder.
            return new BaseViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindItem(BaseViewHolder holder, int position, List payloads) {
            ((TextView) holder.itemView).setText(titles.get(position));
        }
    }

    /**
     * Builds a fresh activity, hosts the adapter in a vertical RecyclerView and runs one layout
     * pass so the rows exist as child views.
     */
    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // No item animator, so no animated copies of changed rows linger among the children that
        // shown reads.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // An exact 480×800 size makes layout independent of the window; the asserts expect every
        // row to fit in it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Reads the texts of the attached children in child order, which with a linear layout that has
     * not scrolled is adapter order.
     */
    private static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void everyHookNameShowsTheGivenItemsInOrder() {
        List<String> items = Arrays.asList("Camera", "Screenshots", "Downloads");

        RecyclerView keys = show(new KeyAdapter(items));
        // The base class's getItemCount is expected to equal getDataCount, here 3.
        assertEquals(3, keys.getAdapter().getItemCount());
        assertEquals(items, shown(keys));

        RecyclerView albums = show(new PickAdapter(items));
        // Matching texts also show every content row got a nonzero view type, since bindHolder
        // skips type 0.
        assertEquals(items, shown(albums));

        RecyclerView options = show(new OptionAdapter(items));
        assertEquals(3, options.getAdapter().getItemCount());
        assertEquals(items, shown(options));
    }

    @Test
    public void payloadRefreshReachesTheBindHookAndKeepsTheRow() {
        KeyAdapter adapter = new KeyAdapter(new ArrayList<>(Arrays.asList("a", "b")));
        RecyclerView list = show(adapter);

        // The backing list changes first; nothing on screen changes until a notify and a new
        // layout.
        adapter.keys.set(1, "changed");
        adapter.notifyItemChanged(1, "check");
        // Layout runs the rebind that notifyItemChanged queued.
        layout(list);

        // The bind hook got exactly the one payload passed to notifyItemChanged.
        assertEquals(Arrays.asList((Object) "check"), adapter.lastPayloads);
        // Row 1 still reads b because a bind with payloads sets no text.
        assertEquals(Arrays.asList("a", "b"), shown(list));

        // Without a payload the bind gets an empty list and rewrites the text from the list, so
        // row 1 then reads changed.
        adapter.notifyItemChanged(1);
        layout(list);
        assertEquals(Arrays.asList("a", "changed"), shown(list));
    }
}
