/*
 * Scrolls the list to a requested position on the next layout pass and places that row about a
 * third of the view height below the top. setPendingScroll stores the target and requests layout.
 * layoutChildren then uses the target once and skips rows that are already visible. Otherwise it
 * jumps straight to the row, or, for a smooth scroll, first jumps to within twice the visible span
 * and then scrolls the rest.
 */
package com.zenvolio.service.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoScrollListView extends ListView {

    private static final float SCROLL_FRACTION = .33f;

    private int pendingPosition = -1;
    private boolean smoothScroll;

    public AutoScrollListView(Context context) {
        super(context);
    }

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPendingScroll(int position, boolean smooth) {
        this.pendingPosition = position;
        this.smoothScroll = smooth;
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        int position = pendingPosition;

        if (position == -1) {
            return;
        }

        // Cleared before scrolling, because setSelection and the smooth scroll below cause more
        // layout passes that must not repeat the scroll.
        pendingPosition = -1;

        final int first = getFirstVisiblePosition() + 1;
        final int last = getLastVisiblePosition();

        if (position >= first && position <= last) {
            return;
        }

        int offset = (int) (getHeight() * SCROLL_FRACTION);

        if (!smoothScroll) {
            setSelectionFromTop(position, offset);
            super.layoutChildren();
        } else {
            // Example: first visible row 10 gives first 11, and with last 20 the span is 18. A
            // target of 50 jumps to 32 and then glides 18 rows. A target of 2 gives jump 20, which
            // is not above the view, so it only glides.
            int visibleItemCount = 2 * (last - first);

            // jump close to the target first so the smooth scroll stays short
            int jumpPosition;
            if (position < first) {
                jumpPosition = position + visibleItemCount;
                if (jumpPosition >= getCount()) {
                    jumpPosition = getCount() - 1;
                }
                if (jumpPosition < first) {
                    setSelection(jumpPosition);
                    super.layoutChildren();
                }
            } else {
                jumpPosition = position - visibleItemCount;
                if (jumpPosition < 0) {
                    jumpPosition = 0;
                }
                if (jumpPosition > last) {
                    setSelection(jumpPosition);
                    super.layoutChildren();
                }
            }
            smoothScrollToPositionFromTop(position, offset);
        }
    }

}
