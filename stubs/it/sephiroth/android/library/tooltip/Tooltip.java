/*
 * Stand-in for the Tooltip library (it.sephiroth.android.library.tooltip; no registry serves it).
 * make(Context, Builder).show() shows the text in a PopupWindow beside the anchor view, on the
 * side the Gravity names, as a TextView styled by withStyleId's style (its android:background,
 * textColor, padding, textAppearance...), at most maxWidth pixels wide. A touch on it closes it
 * when the ClosePolicy's inside policy says so, a touch elsewhere when the outside policy says so
 * (such a touch still reaches the screen below), and it closes by itself after the timeout.
 * removeAll(Context) closes those open for that context. No arrow or overlay is drawn; the id
 * is not used.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class Tooltip {
    private static final List<TooltipView> open = new ArrayList<>();

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static void removeAll(Context context) {
        for (TooltipView view : new ArrayList<>(open)) {
            if (view.context == context) view.hide();
        }
    }

    public enum Gravity { LEFT, TOP, BOTTOM }

    public static final class ClosePolicy {
        boolean inside;
        boolean outside;

        // consume: whether the closing touch is kept from the views below; it never is here.
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static final class Builder {
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        int styleId;
        ClosePolicy closePolicy = new ClosePolicy();
        long timeout;
        String text;
        int maxWidth;

        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long timeout) {
            closePolicy = policy;
            this.timeout = timeout;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static final class TooltipView {
        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        private PopupWindow popup;

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public void show() {
            final View anchor = builder.anchor;
            // An anchor not yet on screen runs posted work once it is attached to its window.
            if (anchor.getWindowToken() == null) {
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
                return;
            }
            TextView text = new TextView(context, null, 0, builder.styleId);
            text.setText(builder.text);
            if (builder.maxWidth > 0) text.setMaxWidth(builder.maxWidth);
            text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = text.getMeasuredWidth();
            int height = text.getMeasuredHeight();

            int[] at = new int[2];
            anchor.getLocationOnScreen(at);
            int x = at[0] + (anchor.getWidth() - width) / 2;
            int y = at[1] + (anchor.getHeight() - height) / 2;
            if (builder.gravity == Gravity.LEFT) x = at[0] - width;
            else if (builder.gravity == Gravity.TOP) y = at[1] - height;
            else y = at[1] + anchor.getHeight();

            text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && builder.closePolicy.inside) hide();
                    return true;
                }
            });
            popup = new PopupWindow(text, width, height);
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_OUTSIDE) return false;
                    if (builder.closePolicy.outside) hide();
                    return true;
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    handler.removeCallbacks(timeout);
                    open.remove(TooltipView.this);
                }
            });
            popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
            open.add(this);
            if (builder.timeout > 0) handler.postDelayed(timeout, builder.timeout);
        }

        void hide() {
            if (popup != null) popup.dismiss();
        }
    }
}
