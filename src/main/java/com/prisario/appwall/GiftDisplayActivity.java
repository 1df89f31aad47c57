/*
 * Shows one gift full screen with its title, formatted description, icon, a rounded download
 * button and an underlined close link, plus suggestion tiles filled from the passed gift list.
 * launch puts the gift and list into the Intent, but parks the callback in a static map under a
 * string key, and onCreate fetches it back by that key. The listener hears onDisplayShown once the
 * page is built, onDisplayFailed when no gift arrives, and onDisplayClosed from finish or
 * onDestroy; releaseListener then drops it. Tapping the gift or a suggestion marks the matching
 * stored entry as clicked, closes the page and asks GiftManager to open that gift.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.R;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import com.prisario.adv.listener.GiftDisplayListener;
import com.prisario.appwall.data.GiftListStore;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.appwall.util.GiftTextFormatter;
import util.DensityUtils;
import util.DrawableUtils;
import app.common.ViewUtils;
import gift.GiftManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gift展示界面。需要在manifest中进行声明
 * 
 */
public class GiftDisplayActivity extends Activity implements OnClickListener {

	/**
	 * Static, so it outlives each activity instance; an entry is added in launch and removed only
	 * by releaseListener.
	 */
	private static final Map<String, GiftDisplayListener> pendingListeners = new HashMap<String, GiftDisplayListener>();

	// 当前展示的Gift
	private GiftEntity gift;
	private ArrayList<GiftEntity> giftList;
	private GiftDisplayListener listener;
	private String listenerKey;

	/**
	 * Clearing the field as well as the map entry makes later listener checks in finish and
	 * onDestroy fail, so each close is reported at most once.
	 */
	private void releaseListener() {
		if (listenerKey != null) {
			pendingListeners.remove(listenerKey);
		}
		listener = null;
	}

	/**
	 * 启动Gift展示界面 <br>
	 * Show Gift display page
	 * 
	 * @param gift
	 *            需要展示的礼物 <br>
	 *            the gift to display
	 * @param giftList 将gift list带入进来，一部分代码需要gift list信息
	 * @param listener
	 *            结束后的回调 <br>
	 *            callback when the gift display page is finished
	 */
	public static void launch(Context context, GiftEntity gift, ArrayList<GiftEntity> giftList, GiftDisplayListener listener) {
		Intent intent = new Intent(context, GiftDisplayActivity.class);
		if (gift != null) {
			intent.putExtra("KEY_GIFT", gift);
			if (listener != null) {
				// The key is the millisecond clock as a decimal string; onCreate reads it back
				// from the extra to find this listener.
				String key = String.valueOf(System.currentTimeMillis());
				pendingListeners.put(key, listener);
				intent.putExtra("KEY_LISTENER", key);
			}
			intent.putParcelableArrayListExtra("KEY_GIFT_LIST", giftList);
			// Starting an activity from a non-Activity context such as a Service or Application
			// requires FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else if (listener != null) {
			listener.onDisplayFailed("No Gift to display");
		}
	}

	/**
	 * Matches by equals rather than identity, because the gift here came through a Parcel; only
	 * the first equal entry in the store's list is flagged, and a null gift or store does nothing.
	 */
	private static void markGiftChecked(GiftEntity gift) {
		GiftListStore store = GiftManager.getInstance().getGiftListStore();
		if (gift == null || store == null) {
			return;
		}
		List<GiftEntity> giftList = store.getGiftList();
		for (GiftEntity itemgift : giftList) {
			if (itemgift.equals(gift)) {
				itemgift.setClicked(true);
				break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Reports the close after super.finish(); releaseListener nulls the field, so onDestroy
		// skips a second report.
		if (listener != null) {
			listener.onDisplayClosed();
			releaseListener();
		}
	}

	@Override
	public void onClick(View v) {
		// The close link only finishes; the five main gift views open the shown gift; any other
		// clicked view is a suggestion tile whose gift was stored as its tag in onCreate.
		if (v.getId() == ResourceIds2.gift_close) {
			finish();
		} else if (v.getId() == ResourceIds2.gift_download || v.getId() == ResourceIds2.gift_icon || v.getId() == ResourceIds2.gift_name
				|| v.getId() == ResourceIds2.gift_description || v.getId() == ResourceIds2.gift_content) {
			// The entry is marked before finish, and the gift is opened after the listener has
			// already heard onDisplayClosed.
			markGiftChecked(gift);
			finish();
			GiftManager.getInstance().openGift(gift);
		} else {
			GiftEntity g = (GiftEntity) v.getTag();
			markGiftChecked(g);
			finish();
			GiftManager.getInstance().openGift(g);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		if (i != null) {
			gift = i.getParcelableExtra("KEY_GIFT");
			giftList = i.getParcelableArrayListExtra("KEY_GIFT_LIST");
			listenerKey = i.getStringExtra("KEY_LISTENER");
			if (listenerKey != null) {
				listener = pendingListeners.get(listenerKey);
			}
		}

		// Without a gift no layout is set; the listener hears the failure and is released before
		// the page finishes.
		if (gift == null) {
			if (listener != null) {
				listener.onDisplayFailed("No Gift to display");
				releaseListener();
			}
			finish();
			return;
		}
		setContentView(ResourceIdsLarge.activity_gift_display);

		ImageView imageView = (ImageView) findViewById(ResourceIds2.gift_icon);

		TextView nameView = (TextView) findViewById(ResourceIds2.gift_name);
		TextView desView = (TextView) findViewById(ResourceIds2.gift_description);
		nameView.setText(gift.getTitle());
		desView.setText(GiftTextFormatter.format(this, gift.getDescription()));

		GiftImageLoader.loadImage(imageView, gift.getIconUrl());

		imageView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		desView.setOnClickListener(this);
		findViewById(ResourceIds2.gift_content).setOnClickListener(this);

		TextView button = (TextView) findViewById(ResourceIds2.gift_download);
		// Background is a rounded shape in the gift button color, with 100dp converted to pixels
		// for the density as its rounding size.
		ViewUtils.setBackground(button, DrawableUtils.createRoundDrawable(DensityUtils.dpToPx(this, 100), getResources().getColor(R.color.gift_button_color)));
		button.setOnClickListener(this);
		// Icon is a square of text size plus 4dp, e.g. 42px text at density 2 gives 42 + 8 = 50px;
		// setCompoundDrawables draws with these bounds, so they must be set first.
		int drawablesize = (int) button.getTextSize() + DensityUtils.dpToPx(this, 4);
		Drawable drawable = getResources().getDrawable(ResourceIds.gift_button_icon);
		drawable.setBounds(0, 0, drawablesize, drawablesize);
		button.setCompoundDrawables(drawable, null, null, null);

		TextView close = (TextView) findViewById(ResourceIds2.gift_close);
		close.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		close.setOnClickListener(this);

		ViewGroup suggestGiftLayout = (ViewGroup) findViewById(ResourceIds2.gift_suggest_layout);
		// Child views are filled in list order, e.g. 3 tiles and 2 gifts fill tiles 0 and 1 and
		// make tile 2 invisible, keeping its space; gifts beyond the tile count are not shown.
		int giftCount = giftList == null ? 0 : giftList.size();
		int viewCount = suggestGiftLayout.getChildCount();
		for (int k = 0; k < viewCount; k++) {
			if (k >= giftCount) {
				suggestGiftLayout.getChildAt(k).setVisibility(View.INVISIBLE);
			} else {
				GiftEntity suggestGift = giftList.get(k);
				View view = suggestGiftLayout.getChildAt(k);
				ImageView iv = (ImageView) view.findViewById(ResourceIds2.suggest_item_icon);
				TextView title = (TextView) view.findViewById(ResourceIds2.suggest_item_title);
				title.setText(suggestGift.getTitle());
				GiftImageLoader.loadImage(iv, suggestGift.getIconUrl());
				// The tag is what onClick reads back to know which suggestion was tapped.
				view.setTag(suggestGift);
				view.setOnClickListener(this);
			}
		}

		if (listener != null) {
			listener.onDisplayShown();
		}
	}

	@Override
	protected void onDestroy() {
		// Reports a close only if finish() has not already done so, and not when the page is only
		// rebuilt for a configuration change.
		if (listener != null && !isChangingConfigurations()) {
			listener.onDisplayClosed();
			releaseListener();
		}
		super.onDestroy();
	}
}
