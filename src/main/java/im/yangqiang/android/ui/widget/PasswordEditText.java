/*
 * A numeric password field that shows nothing but fixed cells. The EditText underneath still takes
 * the digits. onDraw does not call super, so neither the typed text nor the cursor is drawn.
 * Instead it draws divider lines that split the width into mPasswordLength cells, and one filled
 * dot per entered character. onTextChanged records the current length for onDraw to read, and
 * calls the finish listener when that length equals mPasswordLength.
 */
package im.yangqiang.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import im.yangqiang.android.ui.R;

/**
 * 密码输入框 以EditText当法输入数据 在paint画成密码和分隔线
 */
public class PasswordEditText extends EditText {

    private int mPasswordLength = 1;// 密码长度

    private int mDividingLineWidth = 5;// 分割线宽度

    private int mDividingLineColor = Color.BLACK;// 分隔线颜色

    private int mInputLength = 0;// 输入长度

    private int mPasswordDiameter = 40;// 密码圆点的直径

    private RectF mPasswordRect = new RectF();// 绘制密码用的矩形

    public PasswordEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Any attribute missing from the XML falls back to the same default as the field
        // initializer. The passwordRadius value is used as the dot's full diameter.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
        mPasswordLength = attributes.getInt(R.styleable.PasswordEditText_passwordLength, 1);
        mDividingLineWidth = attributes.getDimensionPixelSize(R.styleable.PasswordEditText_dividerLineSize, 5);
        mDividingLineColor = attributes.getColor(R.styleable.PasswordEditText_dividerLineColor, Color.BLACK);
        mPasswordDiameter = attributes.getDimensionPixelSize(R.styleable.PasswordEditText_passwordRadius, 40);
        attributes.recycle();

        mPasswordPaint.setAntiAlias(true);
        mRectPaint.setAntiAlias(true);
        setMaxLines(1);
        // Capping the text at mPasswordLength keeps mInputLength within the number of cells, so
        // onDraw never places a dot past the last cell.
        InputFilter[] filters = { new InputFilter.LengthFilter(mPasswordLength) };// 设置长度
        setFilters(filters);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);// 清楚掉光标

        // The layout preview gets one character, so one dot is visible there.
        if (isInEditMode()) {
            setText(String.valueOf(1));
        }
    }

    private Paint mPasswordPaint = new Paint();
    private Paint mRectPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        // don't super it.

        // 画密码框
        int rectWidth = getWidth() / mPasswordLength;
        mRectPaint.setColor(mDividingLineColor);
        mRectPaint.setStrokeWidth(mDividingLineWidth);
        // Starting at 1 draws lines only between cells. For example, a width of 600 and a length
        // of 6 give rectWidth 100 and lines at x = 100, 200, 300, 400 and 500.
        for (int i = 1; i < mPasswordLength; i++) {
            canvas.drawLine(rectWidth * i, 0, rectWidth * i, getHeight(), mRectPaint);
        }

        // 画密码
        mPasswordPaint.setColor(Color.BLACK);

        for (int i = 0; i < mInputLength; i++) {
            // This centers the dot in cell i. With rectWidth 100 and diameter 40, left = 100*i +
            // 30, so the dot spans 30..70 inside its cell.
            int left = rectWidth * i + (rectWidth - mPasswordDiameter) / 2;// 左
            int top = (getHeight() - mPasswordDiameter) / 2;// 上
            mPasswordRect.set(left, top, left + mPasswordDiameter, top + mPasswordDiameter);
            canvas.drawOval(mPasswordRect, mPasswordPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        mInputLength = text.length();
        // The listener fires each time the length reaches the limit. Deleting a digit and typing
        // it again fires it again.
        if (mOnPasswordFinishListener != null && mInputLength == mPasswordLength) {
            mOnPasswordFinishListener.onPasswordFinish(text);
        }
    }

    private OnPasswordFinishListener mOnPasswordFinishListener;

    /**
     * 设置输入密码完成监听
     */
    public void setOnPasswordFinishListener(OnPasswordFinishListener listener) {
        mOnPasswordFinishListener = listener;
    }

    /**
     * 密码输入完成
     * 
     */
    public static interface OnPasswordFinishListener {
        void onPasswordFinish(CharSequence password);
    }

}
