/*
 * Checks ViewPagerTabStrip under Robolectric. pager() gives a ViewPager whose adapter has a fixed
 * page count and titles Page0, Page1, and so on. strip() builds a strip from attributes and joins
 * it to a fresh three-page pager, kept in joinedPager, so the tests can drive paging from either
 * side. tab() and selected() read the TextViews in the strip's row, and draw() measures the strip
 * at 300 by 50 and records onDraw; in these results the first tab spans x 0 to 100. The tests
 * cover tab building, text styling, clicks, page-change forwarding, and the line and block
 * indicators.
 */
package im.yangqiang.android.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import im.yangqiang.android.ui.R;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTabStripTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The pager that strip() joins its strip to. */
    private ViewPager joinedPager;

    /**
     * isViewFromObject compares by identity, and the page titles become the text each tab shows.
     */
    private ViewPager pager(final int count) {
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Page" + position;
            }
        });
        return pager;
    }

    /** Builds a strip from XML attributes given as name/value pairs, joined to a three-page pager. */
    private ViewPagerTabStrip strip(Object... attributes) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // Attributes arrive as id/value pairs. An odd count fails on attributes[i + 1], and a
        // non-Integer id or a non-String value fails the cast.
        for (int i = 0; i < attributes.length; i += 2) {
            builder.addAttribute((Integer) attributes[i], (String) attributes[i + 1]);
        }
        ViewPagerTabStrip strip = new ViewPagerTabStrip(context, builder.build());
        joinedPager = pager(3);
        strip.setViewPager(joinedPager);
        return strip;
    }

    private static TextView tab(ViewPagerTabStrip strip, int index) {
        // Child 0 of the strip is the row that holds one TextView per page.
        return (TextView) ((LinearLayout) strip.getChildAt(0)).getChildAt(index);
    }

    private static List<String> draw(ViewPagerTabStrip strip) {
        strip.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 300, 50);
        RecordingCanvas canvas = new RecordingCanvas();
        strip.onDraw(canvas);
        return canvas.calls;
    }

    private static List<Boolean> selected(ViewPagerTabStrip strip) {
        List<Boolean> states = new ArrayList<>();
        // Reads tabs 0 to 2, so the strip must already hold at least three tabs.
        for (int i = 0; i < 3; i++) {
            states.add(tab(strip, i).isSelected());
        }
        return states;
    }

    @Test
    public void setViewPagerBuildsOneTabPerTitle() {
        ViewPagerTabStrip strip = strip();
        // strip() already joined a three-page pager. Joining a second one still leaves three tabs,
        // so the row is rebuilt rather than added to.
        strip.setViewPager(pager(3));
        LinearLayout row = (LinearLayout) strip.getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertEquals("Page0", tab(strip, 0).getText().toString());
        assertEquals("Page2", tab(strip, 2).getText().toString());
        assertEquals(Arrays.asList(true, false, false), selected(strip));

        // A pager with no adapter yields an empty row.
        ViewPagerTabStrip empty = new ViewPagerTabStrip(context);
        ViewPager bare = new ViewPager(context);
        empty.setViewPager(bare);
        assertEquals(0, ((LinearLayout) empty.getChildAt(0)).getChildCount());
        // The adapter comes after the strip: paging then finds no tab to select.
        bare.setAdapter(pager(3).getAdapter());
        // Nothing is asserted here: the test passes as long as paging a pager that was joined
        // before it got its adapter does not throw.
        bare.setCurrentItem(1);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void tabTextFollowsTheAttributes() {
        TextView tab = tab(strip(android.R.attr.textSize, "20px", android.R.attr.textColor, "#ffffffff",
                R.attr.textPadding, "8px", R.attr.textPaddingLeft, "2px"), 1);
        assertEquals(20f, tab.getTextSize(), 0f);
        assertEquals(0xffffffff, tab.getCurrentTextColor());
        // textPadding sets all four sides to 8, and textPaddingLeft then replaces only the left
        // side with 2.
        assertEquals(Arrays.asList(2, 8, 8, 8),
                Arrays.asList(tab.getPaddingLeft(), tab.getPaddingTop(), tab.getPaddingRight(), tab.getPaddingBottom()));

        // The text appearance comes after the size, so its 22sp (33 px at hdpi) wins.
        tab = tab(strip(android.R.attr.textSize, "20px", R.attr.textAppearance, "@android:style/TextAppearance.Large"), 0);
        assertEquals(33f, tab.getTextSize(), 0f);
    }

    @Test
    public void tabClickMovesThePagerAndTellsTheListener() {
        ViewPagerTabStrip strip = strip();
        List<Object> clicks = new ArrayList<>();
        strip.setOnTabClickListener((view, index) -> {
            clicks.add(view);
            clicks.add(index);
        });

        // The click moves the joined pager to page 2, passes the clicked TextView and its index to
        // the listener, and moves the selected state to that tab.
        tab(strip, 2).performClick();
        assertEquals(2, joinedPager.getCurrentItem());
        assertEquals(Arrays.asList(tab(strip, 2), 2), clicks);
        assertEquals(Arrays.asList(false, false, true), selected(strip));
    }

    @Test
    public void pagingSelectsTheTabAndSlidesTheIndicator() {
        ViewPagerTabStrip strip = strip();
        List<String> events = new ArrayList<>();
        // The listener set on the strip receives the pager's events, including calls made directly
        // on the strip.
        strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                events.add("scrolled " + position + " " + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                events.add("selected " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                events.add("state " + state);
            }
        });

        joinedPager.setCurrentItem(1);
        assertEquals(Arrays.asList(false, true, false), selected(strip));

        // Drawing once lays the tabs out, with tab 0 at 0 to 100, before tab 1 is moved by hand.
        draw(strip);
        // Tab 1 made twice as wide: half way to it the line moves 50 px and widens by 50 px.
        tab(strip, 1).layout(100, 0, 300, 50);
        strip.onPageScrolled(0, 0.5f, 50);
        strip.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        RecordingCanvas canvas = new RecordingCanvas();
        strip.onDraw(canvas);
        // Each edge moves by the offset toward the next tab's edge: left is 0 + 0.5 × (100 − 0) =
        // 50 and right is 100 + 0.5 × (300 − 100) = 200. The default indicator is 6 px tall (44 to
        // 50) and blue.
        assertEquals(Arrays.asList("rect 50,44,200,50 ff0000ff"), canvas.calls);
        assertEquals(Arrays.asList("selected 1", "scrolled 0 0.5", "state 0"), events);

        // The last tab has no next one: the width stays.
        tab(strip, 2).layout(200, 0, 300, 50);
        strip.onPageScrolled(2, 0.1f, 10);
        canvas = new RecordingCanvas();
        strip.onDraw(canvas);
        // Both edges shift by the offset times the tab's own width: 200 + 0.1 × 100 = 210 and 300
        // + 10 = 310.
        assertEquals(Arrays.asList("rect 210,44,310,50 ff0000ff"), canvas.calls);
    }

    @Test
    public void drawsALineOrABlockUnderTheCurrentTab() {
        ViewPagerTabStrip line = strip(R.attr.slideWidth, "4px", R.attr.slideColor, "#ffff0000",
                R.attr.textPadding, "10px", R.attr.linePaddingLeft, "2px", R.attr.linePaddingRight, "3px");
        assertEquals(ViewPagerTabStrip.LINE, line.getIndicatorType());
        // The line takes slideWidth as its height (50 − 4 = 46) and is inset by the line paddings,
        // giving 0 + 2 and 100 − 3. textPadding does not change it.
        assertEquals(Arrays.asList("rect 2,46,97,50 ffff0000"), draw(line));

        // A top padding moves the row down; the line stays slideWidth thick at its bottom.
        ViewPagerTabStrip padded = strip(R.attr.slideWidth, "4px");
        padded.setPadding(0, 6, 0, 0);
        assertEquals(Arrays.asList("rect 0,46,100,50 ff0000ff"), draw(padded));

        ViewPagerTabStrip block = strip(R.attr.type, "block", R.attr.textPadding, "10px");
        assertEquals(ViewPagerTabStrip.BLOCK, block.getIndicatorType());
        // With textPadding 10, the block spans 10 to 40 of the 50 px height across the whole tab,
        // with corners rounded by 10.
        assertEquals(Arrays.asList("round 0,10,100,40 ff0000ff radius 10,10"), draw(block));

        line.setTabLine(false);
        line.setSlidBlock(true);
        assertEquals(ViewPagerTabStrip.BLOCK, line.getIndicatorType());
        // Switching the flags changes the type but keeps the red slideColor, and the block ignores
        // the 2 and 3 px line paddings.
        assertEquals(Arrays.asList("round 0,10,100,40 ffff0000 radius 10,10"), draw(line));
    }

    @Test
    public void firstAndLastPaddingDoubleTheirSide() {
        ViewPagerTabStrip strip = strip(R.attr.textPadding, "8px");
        TextView tab = tab(strip, 0);
        strip.setFirstPadding(tab);
        // Applying both calls to one tab shows that each doubles only its own side, from 8 to 16,
        // leaving top and bottom at 8.
        strip.setLastPadding(tab);
        assertEquals(Arrays.asList(16, 8, 16, 8),
                Arrays.asList(tab.getPaddingLeft(), tab.getPaddingTop(), tab.getPaddingRight(), tab.getPaddingBottom()));
    }
}
