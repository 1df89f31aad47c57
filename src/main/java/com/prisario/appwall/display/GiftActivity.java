/*
 * Shows the gift list from the gift manager's store in a ListView, scrolled to the position given
 * in the launch intent. The adapter wraps the list the store held when the screen was created.
 * Marks set on those entries, here or on other pages, therefore appear after notifyDataSetChanged.
 * Each row loads its icon, formats its description and picks a badge from GiftFlags.
 */
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.appwall.BaseGiftActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.appwall.util.GiftTextFormatter;

import java.util.List;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import appwallflags.GiftFlags;
import gift.GiftManager;

/**
 * The app wall: every gift of the list with its icon, title, description and badge. A tap marks the
 * gift clicked, reports it and opens the promoted app (or its store page).
 */
public class GiftActivity extends BaseGiftActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra holding the entry shown first; onCreate reads it back with 0 as the default.
     */
    private static final String KEY_POSITION = "KEY_POSITION";

    private GiftAdapter adapter;

    /**
     * position: the list entry shown first.
     */
    public static void launch(Context context, int position) {
        Intent intent = new Intent(context, GiftActivity.class);
        intent.putExtra(KEY_POSITION, position);
        // Starting from a context that is not an activity, such as the application, needs a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsLarge.activity_gift_list);
        ListView listView = findViewById(ResourceIds2.gift_list);
        // The adapter holds the store's list object itself, not a copy, so marks set on its
        // entries show on the next redraw.
        adapter = new GiftAdapter(GiftManager.getInstance().getGiftListStore().getGiftList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setSelection(getIntent().getIntExtra(KEY_POSITION, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks set elsewhere (the promotion page) show when the wall comes back.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftEntity gift = adapter.getItem(position);
        GiftManager manager = GiftManager.getInstance();
        // The mark is set, and the store's observers told, before the click is reported and the
        // gift opened.
        manager.getGiftListStore().markGift(gift, true);
        manager.onGiftClick(gift);
        manager.openGift(gift);
        // Rebuilds the rows from the entries' current state, including the mark just set.
        adapter.notifyDataSetChanged();
    }

    private static class GiftAdapter extends BaseAdapter {
        private final List<GiftEntity> gifts;

        GiftAdapter(List<GiftEntity> gifts) {
            this.gifts = gifts;
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public GiftEntity getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they do not follow an entry if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when ListView offers one. Otherwise it inflates a new row
            // without attaching it, because ListView attaches rows itself.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(ResourceIdsLarge.item_gift, parent, false);
            GiftEntity gift = getItem(position);
            ImageView icon = view.findViewById(ResourceIds2.giftIcon);
            TextView title = view.findViewById(ResourceIds2.giftTitle);
            TextView description = view.findViewById(ResourceIds2.gift_description);
            ImageView badge = view.findViewById(ResourceIds2.giftBadge);
            // Glide replaces any earlier load into this view, so a recycled row does not keep the
            // previous gift's icon.
            GiftImageLoader.loadImage(icon, gift.getIconUrl());
            title.setText(gift.getTitle());
            description.setText(GiftTextFormatter.format(parent.getContext(), gift.getDescription()));
            // "new" wins over "hot", as on the app-wall slots.
            boolean[] flags = GiftFlags.getBadgeFlags(gift);
            // When both flags are false, GONE removes the badge from the layout instead of leaving
            // empty space.
            if (flags[0]) {
                badge.setImageResource(ResourceIds.badgePrimary);
                badge.setVisibility(View.VISIBLE);
            } else if (flags[1]) {
                badge.setImageResource(ResourceIds.badgeSecondary);
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
