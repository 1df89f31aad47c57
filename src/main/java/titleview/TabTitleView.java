package titleview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import navigatorapi.PagerTitleView;

/**
 * A tab title: its text in the selected colour (and bold) while its page is selected, in the
 * normal colour otherwise.
 */
public class TabTitleView extends AppCompatTextView implements PagerTitleView {
    private int selectedColor = 0xff000000;
    private int normalColor = 0x8a000000;

    public TabTitleView(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        setText(title);
    }

    /** Centred, single line, with side padding. */
    public void applyDefaultStyle() {
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
    }

    /** Size in px. */
    public void setTitleTextSize(float px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
        setTextColor(color);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        setTypeface(Typeface.DEFAULT);
    }
}
