/*
 * Each chip is a KeySpan covering its label plus one trailing space, and spans lists the chips in
 * the order they were added. The end of the last chip marks where typed text begins. addKey and
 * setKeys edit the text with updating set, so the watcher leaves those edits alone. User edits
 * reach dropBrokenChips, which removes any chip whose span no longer has its full length.
 */
package com.prisario.gallery.view.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The search box: chosen keys stand as rounded chips at the start of the text and the user types
 * after them. Deleting into a chip removes its key. getKeys() gives the chips' keys and, when
 * something is typed, the typed text as a key of kind 0.
 */
public class SpannableEditText extends AppCompatEditText {
    private final List<KeySpan> spans = new ArrayList<>();
    /**
     * Guards against re-entry, since text edits made by this class fire afterTextChanged again.
     */
    private boolean updating;

    public SpannableEditText(Context context) {
        this(context, null);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public SpannableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dropBrokenChips(s);
            }
        });
    }

    /** The keys of the chips plus the typed text. */
    public List<SearchKeyEntity> getKeys() {
        List<SearchKeyEntity> keys = new ArrayList<>();
        for (KeySpan span : spans) {
            keys.add(span.key);
        }
        String input = getInputText();
        // Example: chips for two keys plus typed text " sun " give three keys, the last holding
        // "sun".
        if (!input.isEmpty()) {
            keys.add(new SearchKeyEntity(0, input));
        }
        return keys;
    }

    public List<SearchKeyEntity> getSearchKeys() {
        return getKeys();
    }

    /** The text typed after the chips, trimmed. */
    public String getInputText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        // chipsEnd is 0 when there are no chips, so then all of the text counts as typed.
        return text.subSequence(chipsEnd(text), text.length()).toString().trim();
    }

    public String getSearchText() {
        return getInputText();
    }

    /** Turns the key into a chip, in place of whatever was typed. */
    public void addKey(SearchKeyEntity key) {
        Editable text = getText();
        if (text == null || key == null) {
            return;
        }
        updating = true;
        // Typed text after the chips is removed first, so the new chip follows the last one
        // directly.
        text.delete(chipsEnd(text), text.length());
        String label = key.getKeyword() != null ? key.getKeyword() : key.getKey();
        int start = text.length();
        text.append(label).append(' ');
        KeySpan span = new KeySpan(key, getCurrentTextColor());
        // The span covers the label and its space, e.g. "cat " for four characters, matching
        // KeySpan.length. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the chip.
        text.setSpan(span, start, start + label.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.add(span);
        updating = false;
        setSelection(text.length());
    }

    /** Replaces all chips and typed text with chips for these keys. */
    public void setKeys(List<SearchKeyEntity> keys) {
        updating = true;
        spans.clear();
        setText("");
        updating = false;
        if (keys != null) {
            for (SearchKeyEntity key : keys) {
                addKey(key);
            }
        }
    }

    /**
     * Takes the largest end among the spans; a detached span reports -1 and cannot raise the
     * result.
     */
    private int chipsEnd(Spanned text) {
        int end = 0;
        for (KeySpan span : spans) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        return end;
    }

    /** A chip whose text was partly deleted loses its key and the rest of its text. */
    private void dropBrokenChips(Editable text) {
        if (updating) {
            return;
        }
        updating = true;
        // Walks backward so removing by index does not skip the next span.
        for (int i = spans.size() - 1; i >= 0; i--) {
            KeySpan span = spans.get(i);
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // start < 0 means the edit removed the whole chip. A length change means part of it
            // was deleted: backspace on the space of "cat " leaves "cat", of length 3.
            if (start < 0 || end - start != span.length) {
                spans.remove(i);
                text.removeSpan(span);
                if (start >= 0) {
                    // The leftover characters are deleted too, so no half label stays in the box.
                    text.delete(start, end);
                }
            }
        }
        updating = false;
    }

    static class KeySpan extends ReplacementSpan {
        final SearchKeyEntity key;
        final int length;
        final int color;
        private final RectF rect = new RectF();

        KeySpan(SearchKeyEntity key, int color) {
            this.key = key;
            String label = key.getKeyword() != null ? key.getKeyword() : key.getKey();
            this.length = label.length() + 1;
            this.color = color;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            float padding = paint.getTextSize() / 2;
            // The trailing space (end - 1) is not measured. The chip reserves its text width plus
            // three paddings of half the text size: two inside the pill and one as a gap after it.
            // Text 100 px wide at size 40 takes 160 px, of which the pill is 140.
            return Math.round(paint.measureText(text, start, end - 1) + padding * 3);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float padding = paint.getTextSize() / 2;
            float width = paint.measureText(text, start, end - 1);
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            // Masks the alpha byte with 0x33, so an opaque text colour becomes a faint fill of the
            // same hue.
            paint.setColor(color & 0x33ffffff);
            rect.set(x, top, x + width + padding * 2, bottom);
            // A corner radius of half the height makes the ends fully round.
            canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, start, end - 1, x + padding, y, paint);
            // The shared paint is restored so later text draws with its own colour and style.
            paint.setColor(oldColor);
            paint.setStyle(oldStyle);
        }
    }
}
