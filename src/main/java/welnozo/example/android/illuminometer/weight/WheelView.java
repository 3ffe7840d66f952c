package welnozo.example.android.illuminometer.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import welnozo.example.android.illuminometer.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * A vertical wheel of text items. The row in the middle is the selection; dragging moves the
 * wheel one item per row height and on release the item that rests in the middle is reported.
 */
public class WheelView<T> extends View {
    /**
     * Rows shown when the height is left to the view: the selection and two on each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Holo draws a line above and below the selected row.
     */
    public enum Skin {
        Holo
    }

    /**
     * Colours of the selected and the other rows; selectedTextSize is in sp.
     */
    public static class WheelViewStyle {
        public int selectedTextColor = Color.BLACK;
        public int textColor = Color.GRAY;
        public int selectedTextSize = 16;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private ArrayWheelAdapter<T> adapter;
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin;
    private boolean loop;
    private int selection;
    /**
     * Finger travel not yet turned into a step of the selection, in px; positive is downwards.
     */
    private float offset;
    private float lastY;
    private final float itemHeight;
    private final float textSize;
    private final float density;
    private String extraText;
    private int extraTextColor;
    private int extraTextSize;
    private int extraMargin;
    private OnWheelItemSelectedListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        textSize = sp(14);
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    /**
     * Gives the items to the adapter (one is made if none was set) and keeps the selection in range.
     */
    public void setWheelData(List<T> list) {
        if (adapter == null) {
            adapter = new ArrayWheelAdapter<T>(getContext());
        }
        adapter.setData(list);
        selection = Math.max(0, Math.min(selection, getCount() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        requestLayout();
        invalidate();
    }

    /**
     * A looping wheel goes on from the last item to the first and back.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
        invalidate();
    }

    /**
     * A label (e.g. a unit) drawn right of the selected row: size and margin are in px, the margin
     * counted from the middle of the wheel to the label's left edge.
     */
    public void setExtraText(String text, int color, int size, int margin) {
        extraText = text;
        extraTextColor = color;
        extraTextSize = size;
        extraMargin = margin;
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at once (wrapped on a looping wheel, else kept in range) and reports it.
     */
    public void setSelection(int position) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        selection = loop ? wrap(position) : Math.max(0, Math.min(position, count - 1));
        offset = 0;
        invalidate();
        notifySelected();
    }

    /**
     * The selected item, or null while the wheel has none.
     */
    public T getSelectionItem() {
        return getCount() == 0 ? null : adapter.getItem(selection);
    }

    /**
     * The selection shown on opening is reported too, once the current message is done: callers
     * set up several wheels in a row and read them all when one reports.
     */
    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                notifySelected();
            }
        });
    }

    private void notifySelected() {
        if (listener != null && getCount() > 0) {
            listener.onItemSelected(selection, adapter.getItem(selection));
        }
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int wrap(int position) {
        int count = getCount();
        return (position % count + count) % count;
    }

    /**
     * Moves the selection by delta; false when a wheel that does not loop is at its end.
     */
    private boolean step(int delta) {
        int next = selection + delta;
        if (loop) {
            next = wrap(next);
        } else if (next < 0 || next >= getCount()) {
            return false;
        }
        selection = next;
        return true;
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    /**
     * Wide enough for the widest item, with room for the extra label on both sides so the items
     * stay centred; high enough for VISIBLE_ITEMS rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(sp(style.selectedTextSize));
        float half = 0;
        for (int i = 0; i < getCount(); i++) {
            half = Math.max(half, paint.measureText(adapter.getText(i)) / 2);
        }
        if (extraText != null) {
            paint.setTextSize(extraTextSize);
            half = Math.max(half, extraMargin + paint.measureText(extraText));
        }
        int width = (int) Math.ceil(2 * half + itemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        if (skin == Skin.Holo) {
            paint.setColor(style.selectedTextColor);
            paint.setStrokeWidth(density);
            canvas.drawLine(0, centreY - itemHeight / 2, getWidth(), centreY - itemHeight / 2, paint);
            canvas.drawLine(0, centreY + itemHeight / 2, getWidth(), centreY + itemHeight / 2, paint);
        }
        if (getCount() == 0) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        int rows = (int) Math.ceil(centreY / itemHeight) + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = selection + i;
            if (loop) {
                index = wrap(index);
            } else if (index < 0 || index >= getCount()) {
                continue;
            }
            float y = centreY + i * itemHeight + offset;
            boolean centre = Math.abs(y - centreY) < itemHeight / 2;
            paint.setColor(centre ? style.selectedTextColor : style.textColor);
            paint.setTextSize(centre ? sp(style.selectedTextSize) : textSize);
            canvas.drawText(adapter.getText(index), centreX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        if (extraText != null) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(extraTextColor);
            paint.setTextSize(extraTextSize);
            canvas.drawText(extraText, centreX + extraMargin, centreY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset >= itemHeight && step(-1)) {
                    offset -= itemHeight;
                }
                while (offset <= -itemHeight && step(1)) {
                    offset += itemHeight;
                }
                // A wheel that does not loop stops at its first and last item.
                if (!loop && (selection == 0 && offset > 0 || selection == getCount() - 1 && offset < 0)) {
                    offset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the row nearest the middle, which is the one drawn as selected.
                if (offset > itemHeight / 2) {
                    step(-1);
                } else if (offset < -itemHeight / 2) {
                    step(1);
                }
                offset = 0;
                invalidate();
                notifySelected();
                break;
        }
        return true;
    }
}
