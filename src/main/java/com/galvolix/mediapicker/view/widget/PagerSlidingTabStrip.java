/*
 * Mirrors a ViewPager as a scrollable row of text tabs. setViewPager builds the tabs and registers
 * pageListener. From then on, each pager scroll stores the page and fraction in currentPosition
 * and currentPositionOffset, scrolls the strip to follow and redraws. onDraw reads those two
 * fields to slide the indicator from one tab toward the next, while page selection only changes
 * the tabs' selected state and alpha.
 */
package com.galvolix.mediapicker.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of the ViewPager it is set on. The selected tab is underlined
 * by an indicator that follows the pager's scrolling; tapping a tab tells the OnTabClickListener
 * (while the pager still shows the previous page) and then moves the pager to that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * Alpha of every tab but the selected one; the selected tab gets 1.
     */
    private static final float UNSELECTED_ALPHA = 0.7f;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager pager;
    private OnTabClickListener tabClickListener;
    /**
     * Page the pager reports as leftmost while scrolling, and how far (0 to under 1) it has moved
     * toward the next; onDraw interpolates the indicator from these.
     */
    private int currentPosition;
    private float currentPositionOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When a scroll settles, the strip recentres on the page the pager rests on, with
                // no fraction left over.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to the strip's width when the tabs would be narrower;
        // setWillNotDraw(false) makes sure onDraw, which paints the indicator, is called.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorHeight = dp(3);
        tabPadding = dp(16);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.WHITE);
    }

    private int dp(int value) {
        // The float result is truncated: 3 dp at density 2.625 gives 7.875, so 7 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Builds one tab per page title of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        // Tabs come from the adapter's count and titles, so the adapter must be set on the pager
        // first.
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Starts the indicator and styles on the pager's present page, as no scroll callback has
        // come yet.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles(currentPosition);
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setAllCaps(true);
        tab.setTextColor(Color.WHITE);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                // setCurrentItem scrolls the pager, whose callbacks then move the indicator and
                // restyle the tabs.
                pager.setCurrentItem(position);
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the row's width.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selected);
            tab.setAlpha(i == selected ? 1f : UNSELECTED_ALPHA);
        }
    }

    private void scrollToChild(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the followed tab in the middle of the strip when the tabs are wider than it.
        int scrollX = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // A tab at left 300 and width 200, at offset 0.5, in a strip 400 wide gives 300 + 100 -
        // 100 = 300; early tabs can give a negative value, which is floored to 0.
        scrollTo(Math.max(0, scrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Slides both edges toward the next tab by the scroll fraction: a current tab at 0..100
        // and a next tab at 100..250, at offset 0.4, give an indicator at 40..160.
        if (currentPositionOffset > 0f && next != null) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        int height = getHeight();
        // The indicator is a bar indicatorHeight pixels tall along the strip's bottom edge.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
