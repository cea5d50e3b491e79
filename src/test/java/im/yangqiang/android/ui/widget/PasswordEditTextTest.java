/*
 * Checks PasswordEditText under Robolectric. create() builds the widget from XML attributes, and
 * draw() lays it out at a fixed size and records its onDraw calls on a RecordingCanvas as text, so
 * the tests compare drawn shapes as strings. The tests cover the digit cap and input type, where
 * dividers and dots go, and when the finish listener fires.
 */
package im.yangqiang.android.ui.widget;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yangqiang.android.ui.R;

@RunWith(RobolectricTestRunner.class)
public class PasswordEditTextTest {

    /**
     * Always sets passwordLength. With styled true it also sets a 3 px green divider and a 20px
     * passwordRadius; otherwise those keep their defaults.
     */
    private static PasswordEditText create(String length, boolean styled) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.passwordLength, length);
        if (styled) {
            builder.addAttribute(R.attr.dividerLineSize, "3px")
                    .addAttribute(R.attr.dividerLineColor, "#ff00ff00")
                    .addAttribute(R.attr.passwordRadius, "20px");
        }
        AttributeSet attrs = builder.build();
        return new PasswordEditText(RuntimeEnvironment.getApplication(), attrs);
    }

    private static List<String> draw(PasswordEditText view, int width, int height) {
        // Measuring and laying out at exact sizes fixes the cell size before onDraw. For example,
        // a width of 400 with four digits gives 100 px cells.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        return canvas.calls;
    }

    @Test
    public void attributesCapTheDigitsAndSetNumberPassword() {
        PasswordEditText view = create("4", true);
        view.setText("123456");
        assertEquals("1234", view.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, view.getInputType());

        // Unset: one digit, a 40 px dot, 5 px black lines.
        PasswordEditText plain = new PasswordEditText(RuntimeEnvironment.getApplication());
        plain.setText("12");
        assertEquals("1", plain.getText().toString());
        // One 100 by 100 cell with a dot 40 across, centred at 50,50, gives the oval 30 to 70 on
        // both axes.
        assertEquals(Arrays.asList("oval 30,30,70,70 ff000000"), draw(plain, 100, 100));
        // With two digits, the only divider sits on the cell boundary at x = 50 and spans the full
        // height.
        assertEquals(Arrays.asList("line 50,0,50,100 width 5 ff000000"), draw(create("2", false), 100, 100));
    }

    @Test
    public void drawsDividersAndOneDotPerDigit() {
        PasswordEditText view = create("4", true);
        assertEquals(Arrays.asList(
                "line 100,0,100,100 width 3 ff00ff00",
                "line 200,0,200,100 width 3 ff00ff00",
                "line 300,0,300,100 width 3 ff00ff00"), draw(view, 400, 100));

        view.setText("12");
        List<String> calls = draw(view, 400, 100);
        // The three divider lines come first in the call list, so subList(3, ...) keeps only the
        // dots. A passwordRadius of 20px gives a dot 20 across, centred in each 100 px cell at x =
        // 50 and x = 150.
        assertEquals(Arrays.asList("oval 40,40,60,60 ff000000", "oval 140,40,160,60 ff000000"),
                calls.subList(3, calls.size()));
    }

    @Test
    public void finishListenerFiresEachTimeTheLastCellFills() {
        PasswordEditText view = create("4", false);
        List<String> finished = new ArrayList<>();
        view.setOnPasswordFinishListener(password -> finished.add(password.toString()));

        view.append("123");
        assertEquals(0, finished.size());
        view.append("4");
        assertEquals(Arrays.asList("1234"), finished);

        // Deleting the last digit does not fire the listener. Filling the fourth cell again fires
        // it once more with the new text.
        view.getText().delete(3, 4);
        assertEquals(1, finished.size());
        view.append("5");
        assertEquals(Arrays.asList("1234", "1235"), finished);
    }
}
