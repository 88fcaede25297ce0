package lt.meldavik.fotokameraapp.smallClass;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells when the soft keyboard shows or hides: after each layout of the given layout's window,
 * the keyboard counts as shown while the visible part of the window is more than a quarter
 * shorter than the window. Callbacks come on the main thread, once per change.
 */
public class SoftKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final ViewGroup layout;
    private SoftKeyboardChanged callback;
    private boolean shown = false;

    /** The InputMethodManager is taken for the callers' form; the layout alone tells the state. */
    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        layout.getWindowVisibleDisplayFrame(visible);
        int height = layout.getRootView().getHeight();
        boolean now = height - visible.bottom > height / 4;
        if (now == shown) return;
        shown = now;
        if (callback == null) return;
        if (shown) callback.onSoftKeyboardShow();
        else callback.onSoftKeyboardHide();
    }
}
