/*
 * Draws two horizontal rows of six evenly spaced points joined by lines, the lux row near the top
 * and the tem row near the bottom, and writes the stored value beside every point. Colours and
 * sizes come from XML attributes and display density. On the first onDraw the view caches its
 * height and x positions, then every draw sets the row heights and paints both rows. The setters
 * only store values, so the caller must request a redraw for new values to appear.
 */
package welnozo.example.android.illuminometer.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import welnozo.example.android.illuminometer.R;

public class HyperbolicView extends View {
    private static final int LENGTH = 6;
    private float mDensity;
    private Paint mLinePaint;
    private Paint mPointPaint;
    private Paint mTextPaint;
    /**
     * Both rows share these x positions, which setHeightAndXAxis fills in.
     */
    private float[] mXAxis = new float[LENGTH];
    private float[] mYAxisLux = new float[LENGTH];
    private float[] mYAxisTem = new float[LENGTH];
    /**
     * This value is written as text at every point of its row, and a null value prints as "null".
     */
    private Double mTempLux;
    private Double mTempTem;

    private float mRadius;
    private float mRadiusTouch;
    private float mSpace;
    private float mTextSpace;
    private float mTextSize;
    private int mColorLux;
    private int mColorTem;
    /**
     * It stays zero until the first draw, and a nonzero value means the x positions have been
     * computed.
     */
    private int mHeight;

    public HyperbolicView(Context context) {
        super(context);
        init(context, null);
    }

    public HyperbolicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With the one-argument constructor attrs is null, so each read falls back to its default.
        // The array is recycled only after all reads.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HyperbolicView);
        float scaleDensity = getResources().getDisplayMetrics().scaledDensity;
        // styleable indices: 0 lux colour, 1 tem colour, 2 text colour, 3 text size
        mTextSize = array.getDimensionPixelSize(3, (int) (14 * scaleDensity));
        mColorLux = array.getColor(0, getResources().getColor(R.color.colorAccent));
        mColorTem = array.getColor(1, getResources().getColor(R.color.colorPrimary));
        int colorText = array.getColor(2, Color.WHITE);
        array.recycle();

        mDensity = getResources().getDisplayMetrics().density;
        mRadius = 3 * mDensity;

        mSpace = 3 * mDensity;
        mTextSpace = 10 * mDensity;

        float lineWidth = 2 * mDensity;
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(lineWidth);
        mLinePaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(colorText);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is only known after layout, so it is read here. Once cached, it is not read again
        // if the view is later resized.
        if (mHeight == 0) {
            setHeightAndXAxis();
        }
        computeYAxisValues();
        drawChart(canvas, mColorLux, mTempLux, mYAxisLux, 0);
        drawChart(canvas, mColorTem, mTempTem, mYAxisTem, 1);
    }

    private void computeYAxisValues() {
        // min is the room a row needs between its point and the nearer edge. For example, density
        // 2 and scaled density 2 give 6+28+20+6 = 60 px. A 400 px tall view then gives max 280,
        // placing lux at y 60 and tem at y 340.
        float min = mSpace + mTextSize + mTextSpace + mRadius;
        float max = mHeight - 2 * min;
        for (int i = 0; i < LENGTH; i++) {
            mYAxisLux[i] = min;
            mYAxisTem[i] = min + max;
        }
    }

    private void drawChart(Canvas canvas, int lineColor, Double Temp, float[] axisYs, int type) {
        mLinePaint.setColor(lineColor);
        mPointPaint.setColor(lineColor);

        int defaultAlpha = 102; // 102是缺省值  --40%

        for (int i = 0; i < LENGTH; i++) {
            if (i < LENGTH -1) {
                // Only the first segment is faded and dashed. Later segments reset alpha and clear
                // the dash because mLinePaint is shared across segments and both rows.
                if (i == 0){
                    mLinePaint.setAlpha(defaultAlpha);
                    mLinePaint.setPathEffect(new DashPathEffect(new float[]{2*mDensity,2*mDensity},0));
                    Path path = new Path();
                    path.moveTo(mXAxis[i],axisYs[i]);
                    path.lineTo(mXAxis[i+1],axisYs[i+1]);
                    canvas.drawPath(path,mLinePaint);

                } else {
                    mLinePaint.setAlpha(255);
                    mLinePaint.setPathEffect(null);
                    canvas.drawLine(mXAxis[i], axisYs[i],mXAxis[i + 1], axisYs[i + 1], mLinePaint);
                }

            }
            // Only the first point uses the faded alpha, and every other point is drawn at full
            // opacity.
            if (i == 1) {
                mPointPaint.setAlpha(255);
                canvas.drawCircle(mXAxis[i], axisYs[i], mRadius, mPointPaint);
            } else if (i == 0){
                mPointPaint.setAlpha(defaultAlpha);
                canvas.drawCircle(mXAxis[i], axisYs[i], mRadius, mPointPaint);
            } else {
                mPointPaint.setAlpha(255);
                canvas.drawCircle(mXAxis[i], axisYs[i], mRadius, mPointPaint);
            }

            if(i == 0){
                mTextPaint.setAlpha(defaultAlpha);
                drawText(canvas,mTextPaint,i,Temp,axisYs,type);
            } else {
                mTextPaint.setAlpha(255);
                drawText(canvas,mTextPaint,i,Temp,axisYs,type);
            }

        }
    }

    private void drawText(Canvas canvas, Paint textPaint,int i,Double d,float[] axisYs,int type){
        // Lux text sits above its point. Tem text sits below it, adding mTextSize because the
        // baseline is the text's bottom. Any other type draws nothing.
        switch (type){
            case 0:
                canvas.drawText(d+"",mXAxis[i],axisYs[i] - mRadius - mTextSpace,textPaint);
                break;
            case 1:
                canvas.drawText(d+"",mXAxis[i],axisYs[i] + mTextSpace +mTextSize,textPaint);
                break;
        }
    }

    private void setHeightAndXAxis(){
        mHeight = getHeight();
        int width = getWidth();
        // Integer division applies here: a width of 1200 gives offset 100 and points at 100, 300 …
        // 1100, the centres of six equal columns. Any remainder from a width not divisible by 12
        // is dropped.
        float offset = width/12;
        mXAxis[0] = offset;
        mXAxis[1] = offset*3;
        mXAxis[2] = offset*5;
        mXAxis[3] = offset*7;
        mXAxis[4] = offset*9;
        mXAxis[5] = offset*11;
    }

    /**
     * The value is stored only and no redraw is triggered, which holds for setTempTem too.
     */
    public void setTempLux(Double tempLux) {
        this.mTempLux = tempLux;
    }

    public void setTempTem(Double tempTem) {
        this.mTempTem = tempTem;
    }
}
