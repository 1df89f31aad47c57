/*
 * Shows one kind of editor resource group as a text list. Once the view exists, a background task
 * downloads the list, saves it or falls back to the saved copy, then parses it. It posts the
 * groups to the main thread, where the adapter reads them. Subclasses choose the list, the tap
 * action and the resource type. Groups picked on a details screen come back to the host, which
 * must implement ShopHost.
 */
package shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.ResourceBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.ResourcePath;
import app.editor.ResourceProvider;
import app.gallery.GalleryResourceProvider;
import executor.BackgroundExecutor;
import http.HttpClientHolder;
import imaging.NameUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.DensityUtils;
import util.IoUtils;
import util.Logger;

/**
 * One page of the editor's resource shop: the group list of one kind, fetched from the resource
 * server (and kept where the editor reads it; the kept copy is shown when the server can't be
 * reached). A tap on a group hands it to the page's subclass.
 */
public abstract class ShopFragment extends Fragment {
    /**
     * The group pages pass this request code when they start the details screen, and
     * onActivityResult forwards only results carrying it.
     */
    static final int REQUEST_DETAILS = 31;

    /**
     * Read and replaced only on the main thread, through the posted task and the adapter.
     */
    private final List<ResourceBean.GroupBean> groups = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView recyclerView;

    /**
     * The list this page shows, among the provider's.
     */
    protected abstract ResourcePath getListPath(ResourceProvider provider, boolean isDebug);

    protected abstract void onGroupClicked(ResourceBean.GroupBean group);

    protected ShopHost getShopActivity() {
        // The host activity must implement ShopHost, or this cast throws ClassCastException.
        return (ShopHost) getActivity();
    }

    /**
     * Returns the live list, not a copy; its contents change on each load.
     */
    public List<ResourceBean.GroupBean> getGroups() {
        return groups;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new GroupAdapter());
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logger.testMode selects the provider's debug list instead of the normal one.
        ResourcePath path = getListPath(new GalleryResourceProvider(), Logger.testMode);
        BackgroundExecutor.get().execute(() -> {
            List<ResourceBean.GroupBean> loaded = parse(fetch(path));
            // The result is applied on the main thread because the adapter's data must change only
            // there. The list is cleared first, so a reload replaces the groups rather than
            // appending to them.
            handler.post(() -> {
                groups.clear();
                groups.addAll(loaded);
                if (recyclerView != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        });
    }

    /**
     * The list's text from the server, saved to the list's local path; the saved copy when the
     * server does not answer.
     */
    static String fetch(ResourcePath path) {
        File local = new File(path.getPath());
        Response response = null;
        try {
            response = HttpClientHolder.getInstance().getClient()
                    .newCall(new Request.Builder().get().url(path.getUrl()).build()).execute();
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                String text = body.string();
                // The parent folder is created before writing, so the first successful fetch can
                // save even when no copy exists yet.
                local.getParentFile().mkdirs();
                IoUtils.writeText(text, local);
                return text;
            }
        } catch (Exception e) {
            Logger.error("ShopFragment", e);
        } finally {
            IoUtils.close(response);
        }
        // Reached after a failed status, an empty body or an exception. With no saved file the
        // result is null, which parse turns into an empty list.
        return local.isFile() ? IoUtils.readText(local) : null;
    }

    /**
     * {"groupList":[{"group_name", "preview_bg_url", "preview_d_bg_url", "light", "previewRatio",
     * "dataList":[{"url"}]}]}; an unreadable text gives no groups.
     */
    static List<ResourceBean.GroupBean> parse(String json) {
        List<ResourceBean.GroupBean> result = new ArrayList<>();
        if (json == null) {
            return result;
        }
        try {
            // A missing groupList or dataList gives null, so its loop runs zero times. A missing
            // group_name or url makes getString throw, and the catch keeps the groups already
            // added.
            JSONArray list = new JSONObject(json).optJSONArray("groupList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject group = list.getJSONObject(i);
                List<ResourceBean.GroupBean.DataListBean> items = new ArrayList<>();
                JSONArray data = group.optJSONArray("dataList");
                for (int j = 0; data != null && j < data.length(); j++) {
                    items.add(new ResourceBean.GroupBean.DataListBean(data.getJSONObject(j).getString("url")));
                }
                // Missing preview addresses become null, a missing light becomes 0 and a missing
                // previewRatio becomes 0.
                result.add(new ResourceBean.GroupBean(group.getString("group_name"),
                        group.optString("preview_bg_url", null), group.optString("preview_d_bg_url", null),
                        group.optInt("light"), (float) group.optDouble("previewRatio", 0), items));
            }
        } catch (Exception e) {
            Logger.error("ShopFragment", e);
        }
        return result;
    }

    /**
     * A group picked on its details screen comes back under key_use_group.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only details results carrying key_use_group are passed on, together with this page's
        // resource type, such as 2 for materials.
        if (requestCode == REQUEST_DETAILS && data != null && data.hasExtra("key_use_group")) {
            getShopActivity().onResourceGroupPicked(getResourceType(), data.getStringExtra("key_use_group"));
        }
    }

    /**
     * Subclasses override this with their kind: 0 for backgrounds, 2 for materials, 4 for fonts
     * and 5 for frames.
     */
    protected int getResourceType() {
        return 0;
    }

    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            // Rows are plain full-width TextViews with 16dp padding on every side, converted to
            // pixels for the device's density.
            int padding = DensityUtils.dpToPx(parent.getContext(), 16);
            textView.setPadding(padding, padding, padding, padding);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ResourceBean.GroupBean group = groups.get(position);
            ((TextView) holder.itemView).setText(NameUtils.getName(holder.itemView.getContext(), group.getGroup_name()));
            // The listener captures this row's group, so a recycled row gets a fresh listener on
            // each bind.
            holder.itemView.setOnClickListener(v -> onGroupClicked(group));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }
}
