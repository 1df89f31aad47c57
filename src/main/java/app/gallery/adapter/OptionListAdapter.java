/*
 * Lists option cards, each bound to an OptionItem whose expanded flag, selected index and action
 * type the card both shows and changes. Tapping the header toggles expansion, and the two choice
 * buttons set the selected index to 1 or 2 with a toast. The action button calls OptionListener
 * when the item's action type is 1. Each change calls refreshState on the same holder, which
 * redraws from the item without notifying the adapter. setItems only swaps the list, so callers
 * must notify the adapter themselves.
 */
package app.gallery.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;

import option.OptionItem;
import option.OptionTexts;

import java.util.ArrayList;
import java.util.List;

import theme.Theme;
import theme.ThemeManager;
import theme.Themeable;

import util.DensityUtils;
import util.ToastUtil;
import app.common.ViewUtils;

public class OptionListAdapter extends BaseAdapter2 {
    private final List items = new ArrayList();
    /**
     * Receives action-button taps. If it is null, those taps do nothing.
     */
    private final OptionListener listener;
    private final BaseActivity activity;
    /**
     * Passed to ThemeManager.applyTheme on every bind.
     */
    private final Themeable theme;

    public OptionListAdapter(BaseActivity activity, Themeable themeable, OptionListener listener) {
        this.activity = activity;
        this.theme = themeable;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        return this.items.size();
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position, List payloads) {
        ((OptionViewHolder) holder).bind((OptionItem) this.items.get(position));
    }

    @Override
    public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(activity.getLayoutInflater().inflate(ResourceIdsLarge.item_option, parent, false));
    }

    public interface OptionListener {
        void onActionClick();
    }

    /**
     * Copies the entries into the adapter's own list. No notify call is made here.
     */
    public void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
    }

    public class OptionViewHolder extends BaseViewHolder implements View.OnClickListener {
        private final TextView actionButton;
        private OptionItem item;
        private final View headerView;
        private final View contentView;
        private final ImageView expandIcon;
        private final View expandPanel;
        private final TextView summaryText;
        private final TextView detailText;
        private final TextView titleText;
        private final View firstButton;
        private final View secondButton;
        private final ImageView firstIcon;
        private final ImageView secondIcon;
        private final TextView firstLabel;
        private final TextView secondLabel;

        public OptionViewHolder(View itemView) {
            super(itemView);
            // The card as a whole takes no clicks. The header, the action button and the two
            // choice buttons each route to onClick, which tells them apart by view id.
            itemView.setOnClickListener(null);
            this.headerView = itemView.findViewById(ResourceIds2.option_header);
            this.contentView = itemView.findViewById(ResourceIds2.option_content);
            this.titleText = itemView.findViewById(ResourceIds2.option_title);
            this.expandIcon = itemView.findViewById(ResourceIds2.option_expand_icon);
            this.expandPanel = itemView.findViewById(ResourceIds2.option_expand_panel);
            this.summaryText = itemView.findViewById(ResourceIds2.option_summary);
            this.detailText = itemView.findViewById(ResourceIds2.option_detail);
            this.actionButton = itemView.findViewById(ResourceIds2.option_action);
            this.firstButton = itemView.findViewById(ResourceIds2.option_first);
            this.secondButton = itemView.findViewById(ResourceIds2.option_second);
            this.firstIcon = itemView.findViewById(ResourceIds2.option_first_icon);
            this.firstLabel = itemView.findViewById(ResourceIds2.option_first_label);
            this.secondIcon = itemView.findViewById(ResourceIds2.option_second_icon);
            this.secondLabel = itemView.findViewById(ResourceIds2.option_second_label);
            this.headerView.setOnClickListener(this);
            this.actionButton.setOnClickListener(this);
            this.firstButton.setOnClickListener(this);
            this.secondButton.setOnClickListener(this);
        }

        /**
         * Detail text is hidden when OptionTexts has none for this item. refreshState runs after
         * the theme pass, so its header background and tints are the last ones applied.
         */
        public void bind(OptionItem option) {
            this.item = option;
            this.titleText.setText(itemView.getResources().getString(this.item.getTitleRes()));
            this.summaryText.setText(OptionTexts.getSummary(itemView.getContext(), this.item));
            CharSequence detailTemplate = OptionTexts.getDetail(itemView.getContext(), this.item);
            if (detailTemplate != null) {
                this.detailText.setText(detailTemplate);
                ViewUtils.setGone(this.detailText, false);
            } else {
                ViewUtils.setGone(this.detailText, true);
            }
            ThemeManager.getInstance().applyTheme(itemView, OptionListAdapter.this.theme);
            refreshState();
        }

        public void refreshState() {
            // There is nothing to draw before the first bind.
            if (this.item == null) {
                return;
            }
            boolean expanded = this.item.isExpanded();
            this.expandPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
            this.expandIcon.setSelected(expanded);
            applyHeaderBackground();
            applySelectionColors(this.item.getSelectedIndex());
            bindActionButton(this.item);
        }

        private void bindActionButton(OptionItem option) {
            // Only action type 1 shows the action button, with a fixed label; any other type hides
            // it.
            if (option.getActionType() == 1) {
                this.actionButton.setText(OptionListAdapter.this.activity.getText(ResourceIds3.option_action_text));
                ViewUtils.setGone(this.actionButton, false);
                return;
            }
            ViewUtils.setGone(this.actionButton, true);
        }

        private void applyTint(ImageView icon, TextView label, int color) {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
            label.setTextColor(color);
        }

        /**
         * Fills the header with rounded 10 dp corners, its color chosen by whether the theme is
         * light. A new drawable is created on each refresh.
         */
        private void applyHeaderBackground() {
            int bg, radius;
            Theme theme;
            theme = ThemeManager.getInstance().getTheme();
            radius = DensityUtils.dp2px(itemView.getContext(), 10.0f);
            bg = 0x1AFFFFFF;
            if (theme.isLight()) bg = 0x08000000;

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            drawable.setColor(bg);
            this.headerView.setBackground(drawable);
        }

        /**
         * Index 1 highlights the first choice and index 2 the second, using the accent color. The
         * other choice gets the text color at alpha 128 of 255, about half opacity. Any other
         * index, such as 0, leaves both choices at that dimmed tint.
         */
        private void applySelectionColors(int optionType) {
            Theme theme = ThemeManager.getInstance().getTheme();
            int normalTint = ColorUtils.setAlphaComponent(theme.getTextColor(), 128);
            int selectedTint = theme.getAccentColor();
            boolean selectFirst = optionType == 1;
            boolean selectSecond = optionType == 2;

            applyTint(
                    this.firstIcon,
                    this.firstLabel,
                    selectFirst ? selectedTint : normalTint
            );
            applyTint(
                    this.secondIcon,
                    this.secondLabel,
                    selectSecond ? selectedTint : normalTint
            );
        }

        @Override
        public void onClick(View view) {
            int id;
            id = view.getId();
            // Clicks that arrive before any bind are ignored.
            if (this.item == null) return;
            if (id == ResourceIds2.option_header) {
                // Expansion is flipped on the item itself, so the state follows the item when the
                // holder is rebound.
                this.item.setExpanded(!this.item.isExpanded());
                refreshState();
                return;
            }
            if (id == ResourceIds2.option_action) {
                // Ignored when there is no listener or the action type is not 1, which matches the
                // button being hidden for other types.
                if (listener == null || item.getActionType() != 1) return;
                listener.onActionClick();
                return;
            } else if (id == ResourceIds2.option_first) {
                // Stores the index on the item and redraws the tints in place without notifying
                // the adapter; the second button does the same with index 2.
                this.item.setSelectedIndex(1);
                refreshState();
                ToastUtil.showText(view.getContext(), ResourceIds3.option_first_selected, 0);
                return;
            } else if (id == ResourceIds2.option_second) {
                this.item.setSelectedIndex(2);
                refreshState();
                ToastUtil.showText(view.getContext(), ResourceIds3.option_second_selected, 0);
                return;
            }
        }
    }
}
