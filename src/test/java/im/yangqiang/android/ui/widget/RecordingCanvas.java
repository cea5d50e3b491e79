/*
 * Turns drawing into text under Robolectric: each overridden shape call appends one entry to
 * calls. Coordinates are rounded to whole numbers and the paint colour is written as eight hex
 * digits of ARGB. Draw calls it does not override are not recorded.
 */
package im.yangqiang.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the shape calls that the widgets' onDraw makes, since native graphics are not used in tests.
 */
class RecordingCanvas extends Canvas {

    /**
     * Kept in call order and read directly by the tests.
     */
    final List<String> calls = new ArrayList<>();

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        calls.add(String.format("line %.0f,%.0f,%.0f,%.0f width %.0f %08x", startX, startY, stopX, stopY,
                paint.getStrokeWidth(), paint.getColor()));
    }

    @Override
    public void drawOval(RectF oval, Paint paint) {
        calls.add("oval " + shape(oval, paint));
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
        calls.add("rect " + shape(rect, paint));
    }

    @Override
    public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        // The radii follow the shared rectangle and colour text, for example "round 0,10,100,40
        // ff0000ff radius 10,10".
        calls.add(String.format("round %s radius %.0f,%.0f", shape(rect, paint), rx, ry));
    }

    private static String shape(RectF rect, Paint paint) {
        return String.format("%.0f,%.0f,%.0f,%.0f %08x", rect.left, rect.top, rect.right, rect.bottom, paint.getColor());
    }
}
