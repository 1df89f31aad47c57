/*
 * Shows a fixed-length numeric entry as a row of square outlined boxes with one digit centred in
 * each, drawn by the view itself instead of the plain EditText text. The constructor limits input
 * to digits and to CODE_LENGTH characters, and a text watcher reports to the InputListener after
 * every change whether the code is full. Callers read the typed code with getCode and reset it
 * with clear, which also makes the listener turn confirmation off.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry of a CODE_LENGTH digit code, one box per digit. The listener is told whether the code is
 * complete each time a digit is typed or deleted.
 */
public class VerifyCodeView extends AppCompatEditText {
    /**
     * The length of the codes app.security.VerifyCodeSender makes (1000-9999).
     */
    public static final int CODE_LENGTH = 4;

    public interface InputListener {
        /**
         * Called after each text change with true only when exactly CODE_LENGTH digits are
         * present.
         */
        void setConfirmEnabled(boolean enabled);

        /**
         * The user asks for help with the code (the screen shows where to get it).
         */
        void showMessage();
    }

    /**
     * Outline paint for the boxes; the constructor makes its stroke one density-independent pixel
     * wide.
     */
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * May stay null, in which case text changes are not reported.
     */
    private InputListener callback;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Keeps the text from growing past CODE_LENGTH, which onDraw relies on to have a box for
        // every digit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // The cursor and the underlined background are removed because the highlighted box already
        // marks the next position.
        setCursorVisible(false);
        setGravity(Gravity.CENTER);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    callback.setConfirmEnabled(s.length() == CODE_LENGTH);
                }
            }
        });
    }

    public void setCallback(InputListener callback) {
        this.callback = callback;
    }

    public String getCode() {
        // Returns an empty string instead of null when there is no text, so callers and onDraw can
        // use length() directly.
        return getText() != null ? getText().toString() : "";
    }

    public void clear() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The boxes and their digits are drawn here in place of the plain text.
        String code = getCode();
        float gap = getResources().getDisplayMetrics().density * 8;
        // Boxes are squares, as large as the height allows and as CODE_LENGTH of them fit across
        // with 8dp gaps. For example, width 400px, height 100px and density 2 give gap 16, size
        // min(100, (400 - 48) / 4) = 88, left (400 - 352 - 48) / 2 = 0 and top 6.
        float size = Math.min(getHeight(), (getWidth() - gap * (CODE_LENGTH - 1)) / CODE_LENGTH);
        float left = (getWidth() - size * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2;
        float top = (getHeight() - size) / 2;
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = left + i * (size + gap);
            box.set(x, top, x + size, top + size);
            // Only the box at index code.length(), the next one to fill, gets the text colour; the
            // rest use the hint colour, and once all digits are in, no box is highlighted.
            boxPaint.setColor(i == code.length() ? getCurrentTextColor() : getCurrentHintTextColor());
            canvas.drawRoundRect(box, size / 8, size / 8, boxPaint);
            if (i < code.length()) {
                // Subtracting the mean of ascent (which is negative) and descent puts the glyph's
                // vertical middle on the box centre.
                canvas.drawText(code.substring(i, i + 1), box.centerX(),
                        box.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
            }
        }
    }
}
