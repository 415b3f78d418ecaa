package com.elsadex.components.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.elsadex.wifi.R;

/**
 * Circular progress view with a grey rim, a primary-colour progress arc, a filled inner disc and
 * 16 white ticks. Progress moves in whole 22.5 degree sections.
 */
public class FFProgressWheel extends View {

    /**
     * The number of sections drawn around the rim.
     */
    private static final int NO_OF_SECTIONS = 16;

    /**
     * The amount of padding to give the inner circle. By adding padding, the
     * inner circle will be slightly smaller than the outer 'rim', making it
     * look like a ring.
     */
    private static final float INNER_CIRCLE_PADDING = 8f;


    /**
     * Canvas angles start at 3 o'clock and run clockwise, so 270 is 12 o'clock.
     */
    private static final int START_ANGLE_IN_DEGREES = 270;


    /**
     * Each tick ends on its section boundary and covers the 1.25 degrees before it.
     */
    private static final float SKIP_WIDTH_IN_DEGREES = 1.25f;

    /**
     * 360 / 16 = 22.5 degrees per section.
     */
    private static float SECTION_WIDTH = 360f / NO_OF_SECTIONS;

    /**
     * Section boundaries 0, 22.5, and so on up to 360. There are 17 entries, so index 16 is the
     * full circle.
     */
    private static float[] PROGRESS_LOOKUP =  {0,22.5f,45.0f, 22.5f+45.0f, 90.0f,
            22.5f+90.0f, 135.0f, 22.5f+135.0f,
            180.0f, 22.5f+180.0f, 225.0f,
            22.5f+225.0f, 270.0f,
            22.5f+270.0f, 315.0f,
            22.5f+315.0f,360.0f
    };

    /**
     * Highest section index drawn so far. It starts at -1 so the first setProgress always redraws.
     */
    private int mCurrentIndex = -1;

    /**
     * The {@link android.graphics.RectF} that will be used to draw the inner circle. Since the
     * inner progress circle takes up pretty much all the space, a rim will be drawn with
     * the rect, so the view has some finite width.
     */
    private RectF circleBounds = new RectF();
    private RectF rectBounds = new RectF();
    private float mScreenWidth;

    /**
     * Radius of the inner circle, for convenience.
     */
    private float circleRadius = 130.0f;

    /**
     * The length that the bar (progress bar) should be.
     */
    private float barLength = 15.0F;

    /**
     * The maximum width that the bar can be.
     */
    private float barWidth = 100.0F;

    /**
     * The width of the outer rim.
     */
    private float rimWidth = 100.0F;

    /**
     * The amount of padding to give the outer rim on the top.
     */
    private float paddingTop = 5.0F;

    /**
     * The amount of padding to give the outer rim on the bottom.
     */
    private float paddingBottom = 5.0F;

    /**
     * The amount of padding to give the outer rim on the left.
     */
    private float paddingLeft = 5.0F;

    /**
     * The amount of padding to give the outer rim on the right.
     */
    private float paddingRight = 5.0F;

    /**
     * The fill color of the inner circle..
     */
    private int circleColor = Color.parseColor("#F2F2F2");

    /**
     * The color of the outer rim.
     */
    private int rimColor = Color.parseColor("#CECECE");


    private int whiteColor = Color.parseColor("#FFFFFF");

    /**
     * The color of the progress bar which loads around the outer rim.
     */
    private int barColor;


    private Paint circlePaint = new Paint();
    private Paint barPaint = new Paint();
    private Paint rimPaint = new Paint();

    /**
     * the paint which will be used to draw sections around the rim.
     * In essence, all of this view i drawn with custom paints.
     */
    private Paint whitePaint = new Paint();

    /**
     * Handler that redraws the view when the progress changes.
     */
    private Handler spinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler belongs to the thread that builds the view, so setProgress can post a
            // redraw from other threads.
            invalidate();
        }
    };

    /* keeps track of our current progress */
    private int mProgress = 0;

    private Context mContext;

    public FFProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The progress bar takes the primary colour.
        barColor = Color.parseColor(getResources().getString(R.color.primary_color));

    }

    /**
     * This sets mScreenWidth, which onMeasure uses. Until it runs, the view measures 0 by 0.
     */
    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupBounds();
        setupPaints();
        invalidate();
    }

    private void setupPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth-2);//some sort of padding as its showing trailing white circles

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        whitePaint.setColor(whiteColor);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(rimWidth+2); //Added extra padding

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Returns 0 when the context is not an Activity, which makes the whole view 0 by 0.
     */
    public float getScreenWidht() {
        try {
            Activity activity = (Activity) mContext;
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            return display.getWidth();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * All sizes follow the screen width. Example for a screen 1080 px wide at 320 dpi:
     * mScreenWidth is 972, and padding, bar width and rim width are each 97.2. circleBounds runs
     * from 97.2 to 874.8, which is 777.6 wide. circleRadius is (777.6 - 97.2 - 16) / 2 = 332.2.
     */
    private void setupBounds() {

        mScreenWidth = getScreenWidht() * 0.90f;

        paddingTop =  mScreenWidth*0.10f;
        paddingBottom =  mScreenWidth*0.10f;
        paddingLeft =  mScreenWidth*0.10f;
        paddingRight =  mScreenWidth*0.10f;

        barWidth =  mScreenWidth*0.1f;
        rimWidth =  mScreenWidth*0.1f;
        barLength =  mScreenWidth*0.05f;

        circleBounds = new RectF(paddingLeft, paddingTop,
                mScreenWidth - paddingRight, mScreenWidth - paddingBottom);


        rectBounds = new RectF(paddingLeft, paddingTop,
                mScreenWidth - paddingRight+2, mScreenWidth - paddingBottom+2); // Added 2 pixel padding
        circleRadius = (circleBounds.width() - rimWidth - convertDpToPixel(INNER_CIRCLE_PADDING)) / 2;

    }

    /**
     * Uses densityDpi / 160 px per dp; for example, 8 dp at 320 dpi is 16 px.
     */
    public float convertDpToPixel(float dp) {
        float screenDpi =  mContext.getResources().getDisplayMetrics().densityDpi;
        return  dp * (screenDpi / 160f);
    }

    /**
     * Measure specs from the parent are ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int viewWidth = (int)mScreenWidth;
        final int viewHeight =(int)mScreenWidth;
		/*
		 * The view is square, sized from the screen width.
		 */
        setMeasuredDimension(viewWidth,viewHeight);

    }

    /**
     * The bar is drawn over the rim, and the ticks are drawn last so they cut through both. The
     * disc centre is offset by rimWidth. That matches the centre of circleBounds only while
     * padding and rimWidth are both 10% of mScreenWidth.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw the outside ring.
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);

        //Draw the progress
        canvas.drawArc(circleBounds, -90, mProgress, false, barPaint);

        //Draw the inner circle
        canvas.drawCircle((circleBounds.width() / 2) + rimWidth, (circleBounds.height() / 2) + rimWidth, circleRadius, circlePaint);

        //Draw the white sections.
        for(int k=0;k<NO_OF_SECTIONS;k++)
        {
            // Tick k spans 270 + 22.5k - 1.25 to 270 + 22.5k; for example, k = 0 spans 268.75 to
            // 270. rectBounds and whitePaint are 2 px larger so the ticks fully cross the rim.
            canvas.drawArc(rectBounds, ((k*SECTION_WIDTH) + START_ANGLE_IN_DEGREES) - SKIP_WIDTH_IN_DEGREES, SKIP_WIDTH_IN_DEGREES, false, whitePaint);

        }

    }

    /**
     * Set the progress to a specific value
     */
    public void setProgress(int i) {
        // Examples: i = 100 gives 1600 / 360 = 4, drawn as 90 degrees. i = 359 gives 15 (337.5
        // degrees), and 360 gives 16 (the full circle). From i = 383 the index would pass 16, so
        // it is clamped. Any i below -22 gives a negative index and throws.
        int index = (i*NO_OF_SECTIONS)/360; //Normalize and find section which we need to correct.

        if(index>PROGRESS_LOOKUP.length-1){
            index = PROGRESS_LOOKUP.length-1;
        }

        mProgress = (int)PROGRESS_LOOKUP[index] ;

        // A redraw is posted only when progress moves forward into a new section or back to 0.
        // mProgress still changes otherwise, but the change shows only on the next redraw.
        if(index>mCurrentIndex || index==0) // is we need to invalidate
        {
            spinHandler.sendEmptyMessage(0);
            mCurrentIndex = index;
        }

    }
}
