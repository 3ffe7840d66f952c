package welnozo.example.android.illuminometer.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected text in the middle with its neighbours above and below, smaller and fainter
 * with distance. A vertical drag moves the selection one item per row height; on release the
 * selected text is reported.
 */
public class PickerView extends View {
    /**
     * Rows shown when the height is left to the view.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> data = new ArrayList<String>();
    private int selected;
    /**
     * Finger travel not yet turned into a step of the selection, in px; positive is downwards.
     */
    private float moveLen;
    private float lastY;
    private final float itemHeight;
    private final float maxTextSize;
    private final float minTextSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = 40 * getResources().getDisplayMetrics().density;
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
        minTextSize = maxTextSize / 2;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The list is kept by reference.
     */
    public void setData(List<String> data) {
        this.data = data;
        selected = clamp(selected);
        invalidate();
    }

    /**
     * Selects the item at that index, kept in range; nothing is reported.
     */
    public void setSelected(int selected) {
        this.selected = clamp(selected);
        moveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, data.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (itemHeight * 3) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreY = getHeight() / 2f;
        if (data.isEmpty() || centreY <= 0) {
            return;
        }
        int rows = (int) Math.ceil(centreY / itemHeight) + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centreY + i * itemHeight + moveLen;
            // 1 in the middle, 0 at the top and bottom edges.
            float scale = Math.max(0, 1 - Math.abs(y - centreY) / centreY);
            paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
            paint.setColor(Color.DKGRAY);
            paint.setAlpha((int) (60 + 195 * scale));
            canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastY;
                lastY = event.getY();
                while (moveLen >= itemHeight && selected > 0) {
                    selected--;
                    moveLen -= itemHeight;
                }
                while (moveLen <= -itemHeight && selected < data.size() - 1) {
                    selected++;
                    moveLen += itemHeight;
                }
                // The list stops at its first and last item.
                if (selected == 0 && moveLen > 0 || selected == data.size() - 1 && moveLen < 0) {
                    moveLen = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveLen = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }
}
