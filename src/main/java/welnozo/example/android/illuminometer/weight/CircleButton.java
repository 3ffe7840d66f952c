/*
 * Round button built on ImageView. onDraw paints a circle whose colour depends on the pressed
 * state, then lets ImageView draw the image over it. drawableStateChanged forces a redraw whenever
 * the pressed state flips. onTouchEvent drops any gesture whose first touch lands outside the
 * circle.
 */
package welnozo.example.android.illuminometer.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A round, clickable button: a filled circle that fits the view, with any image source drawn on
 * top. Touches outside the circle are ignored. It darkens while pressed.
 */
public class CircleButton extends ImageView {
    private static final int COLOR = Color.parseColor("#2B8AC2");
    private static final int PRESSED_COLOR = Color.parseColor("#1F6A96");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    private float radius() {
        // The circle takes the shorter side, e.g. a 200×120 view gets radius 60, centred.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isPressed() ? PRESSED_COLOR : COLOR);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), paint);
        // super runs after the circle so the image sits on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without this, a change of pressed state would not repaint, and the colour would lag.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            // Squared distances avoid a square root. Only ACTION_DOWN is tested, so a press that
            // starts inside and slides out is still handled by ImageView.
            if (dx * dx + dy * dy > radius() * radius()) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
