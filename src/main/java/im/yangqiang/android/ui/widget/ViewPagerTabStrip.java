/*
 * Shows a horizontally scrolling row of equal-width TextView tabs, one per page title of a
 * ViewPager. It registers itself as the pager's page-change listener and forwards every callback
 * to an optional outer listener. onPageScrolled stores the page index, a pixel shift and a width
 * difference, scrolls the strip and invalidates. onDraw reads those values and draws the indicator
 * between tabs, either as a bar along the bottom or as a rounded block, clamped to the visible
 * window. setViewPager must be called once the pager already has an adapter, or no tabs are built.
 * Clicking a tab sets the pager's item and then notifies OnTabClickListener.
 */
package im.yangqiang.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yangqiang.android.ui.R;

/**
 * A tab strip for a {@link ViewPager} that can be placed anywhere in a layout.<br/>
 * The indicator of the current tab is drawn either as a line under the tab or as a rounded block behind it.
 */
public class ViewPagerTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The number of pixels the block indicator extends beyond the tab content on each side before
     * clamping.
     */
    private final int INDICATOR_HORIZONTAL_SPACE = 10;
    /**
     * This is the corner radius of the block indicator.
     */
    private final int INDICATOR_CORNER_RADIUS = 10;

    /**
     * Receives each pager callback after the strip has handled it itself. Setting a new one
     * replaces the old one.
     */
    private OnPageChangeListener mOnPageChangeListener;

    private ViewPager mPager;

    /**
     * The scroll view's only child. Tabs are added to it, and onDraw reads the bounds of its
     * children.
     */
    private LinearLayout mRootLayout;

    public ViewPagerTabStrip(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ViewPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ViewPagerTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    // text
    private int mTextAppearance = -1;
    /**
     * A value of -1 means unset, which isUse checks. mTextPadding defaults to 0, not -1, so it is
     * always applied. It sets all four paddings to 0 before the per-side values override them.
     */
    private int mTextSize = -1;
    private int mTextColor = -1;
    private int mTextPadding = -1;
    private int mTextPaddingLeft = -1;
    private int mTextPaddingTop = -1;
    private int mTextPaddingRight = -1;
    private int mTextPaddingBottom = -1;

    private int mSlideColor = 0xFF0000FF;
    private float mSlideWidth = 0;

    public boolean isTabLine() {
        return isTabLine;
    }

    public void setTabLine(boolean isTabLine) {
        this.isTabLine = isTabLine;
    }

    /**
     * isTabLine and isSlidBlock are set independently here. onDraw draws the bar if one is true
     * and the block if the other is true, so both can appear together.
     */
    public boolean isSlidBlock() {
        return isSlidBlock;
    }

    public void setSlidBlock(boolean isSlidBlock) {
        this.isSlidBlock = isSlidBlock;
    }

    /**
     * Only isTabLine is consulted, so if both flags are false this still reports BLOCK.
     */
    public int getIndicatorType() {
        if (isTabLine) {
            return LINE;
        } else {
            return BLOCK;
        }
    }

    /**
     * These values match the `type` attribute. Any value other than LINE gives block mode.
     */
    public final static int BLOCK = 1;// block
    public final static int LINE = 2;// line

    private boolean isTabLine = true;
    private boolean isSlidBlock = false;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setFillViewport(true);// this forces children to span the entire TabStrip.
        setHorizontalScrollBarEnabled(false);// 设置无滚动条
        // 外层layout
        mRootLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootParams.gravity = Gravity.CENTER;
        mRootLayout.setGravity(Gravity.CENTER);
        mRootLayout.setLayoutParams(rootParams);
        mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The root layout takes the strip's own horizontal padding.
        mRootLayout.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        addView(mRootLayout);

        TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerTabStrip, defStyle, 0);

        // In line mode this is the bar's thickness, since the top is set to the bottom minus
        // mSlideWidth. The default is 6 px.
        mSlideWidth = atts.getDimensionPixelOffset(R.styleable.ViewPagerTabStrip_slideWidth, 6);

        mTextAppearance = atts.getResourceId(R.styleable.ViewPagerTabStrip_textAppearance, -1);
        mTextSize = atts.getDimensionPixelSize(R.styleable.ViewPagerTabStrip_android_textSize, 12);
        mTextColor = atts.getColor(R.styleable.ViewPagerTabStrip_android_textColor, 0xFF000000);
        mTextPadding = atts.getDimensionPixelSize(R.styleable.ViewPagerTabStrip_textPadding, 0);
        mTextPaddingLeft = atts.getDimensionPixelSize(R.styleable.ViewPagerTabStrip_textPaddingLeft, -1);
        mTextPaddingTop = atts.getDimensionPixelSize(R.styleable.ViewPagerTabStrip_textPaddingTop, -1);
        mTextPaddingRight = atts.getDimensionPixelSize(R.styleable.ViewPagerTabStrip_textPaddingRight, -1);
        mTextPaddingBottom = atts.getDimensionPixelSize(R.styleable.ViewPagerTabStrip_textPaddingBottom, -1);

        mSlideColor = atts.getColor(R.styleable.ViewPagerTabStrip_slideColor, 0xFF0000FF);
        isTabLine = atts.getInt(R.styleable.ViewPagerTabStrip_type, LINE) == LINE;
        isSlidBlock = !isTabLine;
        mLinePaddingLeft = atts.getDimensionPixelSize(R.styleable.ViewPagerTabStrip_linePaddingLeft, 0);
        mLinePaddingRight = atts.getDimensionPixelSize(R.styleable.ViewPagerTabStrip_linePaddingRight, 0);
        atts.recycle();

        if (isInEditMode()) {
            addDemoData();
        }
    }

    private void addDemoData() {
        // for debug.
        CharSequence[] titles = new CharSequence[3];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "Text" + (i + 1);
        }
        addChildView(titles);
    }

    /**
     * The titles are read once. Later changes to the adapter's count or titles show up only after
     * this is called again.
     */
    public void setViewPager(ViewPager pager) {
        this.mPager = pager;

        // set listener
        if (mPager != null) {
            mPager.addOnPageChangeListener(this);
        }
        // make sure.
        if (mPager == null || mPager.getAdapter() == null) {// invalid.
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        final int count = adapter.getCount();
        CharSequence[] titles = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            // PagerAdapter's default getPageTitle returns null, which gives a tab with empty text.
            titles[i] = adapter.getPageTitle(i);
        }
        addChildView(titles);

    }

    private boolean isUse(int param) {
        return param != -1;
    }

    private OnTabClickListener mOnTabClickListener;

    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    /**
     * layout params : <br/>
     * tabParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
     * tabParams.weight = 1;<br/>
     */
    @SuppressWarnings("deprecation")
    private void addChildView(CharSequence[] titles) {
        if (titles == null) {
            return;
        }
        // Rebuilding replaces any earlier tabs, including the demo tabs.
        mRootLayout.removeAllViews();// 移除所有view
        for (int i = 0; i < titles.length; i++) {
            final TextView child = new TextView(getContext());
            child.setText(titles[i]);
            // The tag holds the tab's index, and onClick reads it back as an Integer.
            child.setTag(i);

            setTextViewAppearance(child);

            child.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();
                    // setCurrentItem makes the pager call onPageSelected, and that call moves the
                    // selected state to this tab.
                    mPager.setCurrentItem(index);
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onTabClick(child, index);
                    }
                }
            });
            // Weight 1 shares the row width equally between tabs.
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            tabParams.weight = 1;
            child.setGravity(Gravity.CENTER);
            mRootLayout.addView(child, tabParams);
        }
        // 设置第一个选中状态
        if (mRootLayout.getChildCount() > 0) {
            View currView = mRootLayout.getChildAt(0);
            currView.setSelected(true);
        }
        invalidate();
    }

    /**
     * Doubles the left padding, for example from 8 to 16, and keeps the other sides.
     */
    protected void setFirstPadding(TextView child) {
        int paddingLeft = child.getPaddingLeft();
        child.setPadding(2 * paddingLeft, child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom());
    }

    /**
     * Doubles the right padding and keeps the other sides.
     */
    protected void setLastPadding(TextView child) {
        int paddingRight = child.getPaddingRight();
        child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), 2 * paddingRight, child.getPaddingBottom());
    }

    @SuppressWarnings("deprecation")
    private void setTextViewAppearance(TextView textView) {
        // The order matters. Size and color are set first, so a text appearance applied after them
        // can override both. Padding is set all around first, then per side. For example,
        // textPadding 4 with textPaddingLeft 10 gives 10, 4, 4, 4.
        if (isUse(mTextSize)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        // The color always holds a value (black by default) and is always applied: opaque white equals -1.
        textView.setTextColor(mTextColor);
        if (isUse(mTextAppearance)) {
            textView.setTextAppearance(getContext(), mTextAppearance);
        }
        if (isUse(mTextPadding)) {
            textView.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
        }
        if (isUse(mTextPaddingLeft)) {
            textView.setPadding(mTextPaddingLeft, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        }
        if (isUse(mTextPaddingTop)) {
            textView.setPadding(textView.getPaddingLeft(), mTextPaddingTop, textView.getPaddingRight(), textView.getPaddingBottom());
        }
        if (isUse(mTextPaddingRight)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), mTextPaddingRight, textView.getPaddingBottom());
        }
        if (isUse(mTextPaddingBottom)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), mTextPaddingBottom);
        }
        textView.setFocusable(true);
        textView.setSingleLine();

    }

    private RectF mOutRect = new RectF();
    private Paint mPaint = new Paint();
    private Rect mContentRect = new Rect();

    /**
     * View.draw calls onDraw before it draws the children, so the indicator is painted behind the
     * tab text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRootLayout == null) {
            return;
        }
        View childView = mRootLayout.getChildAt(mScrollIndex);
        if (childView == null) {
            return;
        }
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();

        int left = childView.getLeft();
        int right = childView.getRight();
        int childPaddingLeft = childView.getPaddingLeft();
        int childPaddingRight = childView.getPaddingRight();
        int childPaddingBottom = childView.getPaddingBottom();
        int childPaddingTop = childView.getPaddingTop();

        // The visible width is taken from the screen width, not from this view's width.
        int width = getResources().getDisplayMetrics().widthPixels;
        int contentHeight = mRootLayout.getHeight();

        // This is the visible window in content coordinates, shifted by the scroll. For example,
        // scrollX 200, no padding and a screen of 1080 give 200..1280.
        mContentRect.set(paddingLeft + getScrollX(), paddingTop, width - paddingRight + getScrollX(), contentHeight + paddingTop);

        // With tab 0 at 0..200, tab 1 at 200..500, offset 0.5 and no padding: mDynPositionLeft =
        // 100 and mOffsetDistance = (300-200)*0.5 = 50. That gives left = 100 and right =
        // 200+100+50 = 350, so the indicator grows toward the width of the next tab.
        mOutRect.left = getLimitLeft(left + childPaddingLeft + paddingLeft + mDynPositionLeft);
        mOutRect.right = getLimitRight(right - childPaddingRight + paddingLeft + mDynPositionLeft + mOffsetDistance);

        if (isTabLine) {
            mOutRect.top = mRootLayout.getBottom() - mSlideWidth;
            mOutRect.bottom = mRootLayout.getBottom();

            // This swaps the child's padding for the line padding, so the bar runs from
            // linePaddingLeft inside the tab's left edge. The change comes after clamping, so the
            // bar can reach past the content rect.
            mOutRect.left -= (childPaddingLeft - mLinePaddingLeft);
            mOutRect.right += (childPaddingRight - mLinePaddingRight);
            mPaint.setColor(mSlideColor);
            canvas.drawRect(mOutRect, mPaint);
        }
        if (isSlidBlock) {
            mPaint.setColor(mSlideColor);

            // The block is widened on both sides and clamped again. Vertically it fills the
            // content height minus the child's top and bottom padding.
            mOutRect.left = getLimitLeft(mOutRect.left - INDICATOR_HORIZONTAL_SPACE);
            mOutRect.right = getLimitRight(mOutRect.right + INDICATOR_HORIZONTAL_SPACE);
            mOutRect.top = mContentRect.top + childPaddingTop;
            mOutRect.bottom = mContentRect.bottom - childPaddingBottom;
            canvas.drawRoundRect(mOutRect, INDICATOR_CORNER_RADIUS, INDICATOR_CORNER_RADIUS, mPaint);
        }
    }

    private int getLimitLeft(float left) {
        return (int) Math.max(mContentRect.left, left);
    }

    private int getLimitRight(float right) {
        return (int) Math.min(mContentRect.right, right);
    }

    /**
     * The page the indicator starts from, set in each onPageScrolled call.
     */
    private int mScrollIndex = 0;
    private int mDynPositionLeft = 0;
    /**
     * The difference between the widths of the next tab and the current tab, scaled by the scroll
     * offset. It is added to the indicator's right edge.
     */
    private float mOffsetDistance = 0;
    /**
     * The line-mode insets from the attributes, which default to 0.
     */
    private int mLinePaddingLeft;
    private int mLinePaddingRight;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollIndex = position;
        View pageIndexView = mRootLayout.getChildAt(position);
        if (pageIndexView != null) {
            // The pixel shift through the current tab. For example, offset 0.25 on a 200 px tab
            // gives 50.
            int dynPosition = (int) (positionOffset * pageIndexView.getWidth());
            smoothScrollTo(dynPosition + pageIndexView.getLeft() - 50, 0);// keep the current tab in view, slightly off the left edge
            mDynPositionLeft = dynPosition;

            // On the last tab the next tab is the tab itself, so mOffsetDistance becomes 0.
            int nextIndex = mRootLayout.getChildCount() > position + 1 ? position + 1 : position;
            View nextChild = mRootLayout.getChildAt(nextIndex);

            mOffsetDistance = (nextChild.getWidth() - pageIndexView.getWidth()) * positionOffset;
            invalidate();
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageSelected(int position) {
        // The view is looked up before the reset, and a position with no tab leaves every tab
        // unselected.
        View currView = mRootLayout.getChildAt(position);
        // All tabs are cleared first, so only the new page's tab stays selected.
        resetSelectState();// 重置为未选中
        if (currView != null) {
            currView.setSelected(true);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Clears the selected state of every tab.
     */
    protected void resetSelectState() {
        for (int i = 0; i < mRootLayout.getChildCount(); i++) {
            View view = mRootLayout.getChildAt(i);
            view.setSelected(false);
        }
    }

    /**
     * Only forwarded; the strip keeps no scroll state of its own.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * Called after the pager's current item has already been set to index.
     */
    public static interface OnTabClickListener {
        void onTabClick(View view, int index);
    }

}
