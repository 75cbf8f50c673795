/*
 * Adds a clear icon as the end compound drawable. A text watcher shows it while the field has text
 * and removes it when the field is empty. A touch released over the icon clears the text, and the
 * watcher then hides the icon.
 */
package dkc.video.vcast.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text field with a clear control at its end, shown while it holds text; a tap on it empties
 * the field.
 */
public class ClearableTextInputEditText extends TextInputEditText {
    private Drawable clearDrawable;

    public ClearableTextInputEditText(Context context) {
        super(context);
        init();
    }

    public ClearableTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws each drawable with its own bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearControl();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearControl();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearControl() {
        Drawable[] drawables = getCompoundDrawables();
        // The other three compound drawables are passed back unchanged, so only the end slot is
        // touched.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the strip that ends at the right padding edge and is as wide as the
        // icon: in a 400 px field with 16 px padding and a 48 px icon, a tap at x >= 336 clears
        // the text. Only ACTION_UP counts, and the event is consumed.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
