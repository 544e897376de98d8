/*
 * Builds a horizontally scrolling row of text tabs inside a given HorizontalScrollView and tracks
 * which tab is selected. The constructor empties the scroll view and installs one RelativeLayout
 * that holds every tab. addTab chains each new tab to the right of the previous one and resizes
 * them all. A tap on a tab, or a call to selectTabItem, goes through selectTabView, which recolors
 * the tabs, stores the index in selectedTab, scrolls the chosen tab toward the center and reports
 * the index through CallbackInterface.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

public class ClassSelectorMainTabLine {
    int tabCount = 0;
    int selectedTab = 0;
    CallbackInterface callBack;

    Context context;
    RelativeLayout tabView;
    HorizontalScrollView tabScrollView;
    /**
     * Each tab takes the next id from this counter, so the first tab gets 1001; the RIGHT_OF rule
     * in addTab needs a distinct id per tab to place each one after its predecessor.
     */
    int currentViewID = 1000;

    public ClassSelectorMainTabLine(Context context, final HorizontalScrollView tabHorizontalScrollView, CallbackInterface callback) {
        this.callBack = callback;
        this.context = context;
        this.tabScrollView = tabHorizontalScrollView;
        // HorizontalScrollView accepts only one direct child, so any earlier content is removed
        // before tabView is added.
        tabScrollView.removeAllViews();
        tabScrollView.setHorizontalScrollBarEnabled(false);
        tabView = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        tabView.setLayoutParams(params);
        tabScrollView.addView(tabView);
    }

    /**
     * Splits the scroll view's current width among the tabs: 2 or 3 tabs each get a half or a
     * third, and with more each gets width/3.5, so about three and a half show and the rest
     * scroll; a single tab keeps the full width. Example: 700 px with 5 tabs gives 700/3.5 = 200
     * px per tab.
     */
    public void setTabItemsSize() {
        int s = tabScrollView.getWidth();
        if (tabView.getChildCount() == 2) s = (int) ((double) s / (double) 2);
        else if (tabView.getChildCount() == 3) s = (int) ((double) s / (double) 3);
        else if (tabView.getChildCount() > 3) s = (int) ((double) s / 3.5);
        for (int i = 0; i < tabView.getChildCount(); i++) {
            final CustomTabtextView frame = (CustomTabtextView) tabView.getChildAt(i);
            frame.setWidth(s);
        }
    }

    public void addTab(String tabText) {
        final CustomTabtextView item = new CustomTabtextView(context);
        item.setText(tabText);
        currentViewID++;
        item.setId(currentViewID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The first tab has no horizontal rule and sits at the left edge; every later tab is
        // anchored to the child added just before it.
        if (tabView.getChildCount() > 0)
            params.addRule(RelativeLayout.RIGHT_OF, tabView.getChildAt(tabView.getChildCount() - 1).getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.parseColor("#848484"));
        item.setClickable(true);
        tabView.addView(item);
        setTabItemsSize();
    }

    public void gone() {
        tabScrollView.setVisibility(View.GONE);
    }

    public void visible() {
        tabScrollView.setVisibility(View.VISIBLE);
    }

    public void setTabText(int tabIndex, String newText) {
        boolean ok = ((tabIndex >= 0) & (tabIndex < tabView.getChildCount()));
        if (ok) {
            ((CustomTabtextView) tabView.getChildAt(tabIndex)).setText(newText);
        }
    }

    public int getSelectedTabIndex() {
        return selectedTab;
    }

    /**
     * The range check tests tabIndex; an index that matches no child selects tab 0 instead.
     */
    public void selectTabItem(int tabIndex) {
        boolean ok = ((tabIndex >= 0) & (tabIndex < tabView.getChildCount()));
        if (ok) {
            selectTabView(tabIndex);
        } else {
            selectTabView(0);
        }
    }

    public void removeAllTabs() {
        tabView.removeAllViews();
    }

    /**
     * Tab label that draws a dark vertical separator at its right edge and turns a completed tap
     * into a selection of its own position.
     */
    class CustomTabtextView extends AppCompatTextView {
        Paint paint;

        public CustomTabtextView(Context context) {
            super(context);
            paint = new Paint();
            paint.setColor(Color.parseColor("#2E2E2E"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // separator line on the right edge
            canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for every action, including ACTION_DOWN, makes this view receive the
            // rest of the gesture, so ACTION_UP arrives here and selection happens on release.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // The index is recomputed from the parent on each tap rather than stored, by
                    // comparing each child with this view.
                    int ind = -1;
                    RelativeLayout pv = (RelativeLayout) getParent();
                    for (int i = 0; i < pv.getChildCount(); i++) {
                        if (pv.getChildAt(i).equals(this)) ind = i;
                    }
                    selectTabView(ind);
                    break;
            }
            return true;
        }
    }

    /**
     * Turns the tab at TabIndex white and the rest grey; selectedTab and the callback change only
     * when some child has that index, and the callback fires even if that tab was already
     * selected.
     */
    private void selectTabView(int TabIndex) {
        for (int i = 0; i < tabView.getChildCount(); i++) {
            CustomTabtextView TV = (CustomTabtextView) tabView.getChildAt(i);
            if (i == TabIndex) {
                TV.setTextColor(Color.parseColor("#FFFFFF"));
                focusOnView(tabScrollView, TV);
                selectedTab = TabIndex;
                if (callBack != null) callBack.onTabSelected(selectedTab);
            } else TV.setTextColor(Color.parseColor("#848484"));
        }
    }

    public interface CallbackInterface {
        void onTabSelected(int tabIndex);
    }

    // scrolls so that the given view is centered
    private final void focusOnView(final HorizontalScrollView scroll, final View TV) {
        // The scroll is posted to this thread's message queue instead of run at once, so getLeft
        // and getRight are read after the work already queued. Example: a tab from 400 to 600 in a
        // 500-wide view scrolls to (400+600-500)/2 = 250, which puts the tab's middle (500) at the
        // view's center (250+250).
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int x = TV.getLeft();
                int y = TV.getRight();
                int l = scroll.getWidth();
                scroll.smoothScrollTo((x + y - l) / 2, 0);
            }
        });
    }
}
