package com.priberia.doctormole;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar whose filled width is proportional to the risk percentage.
 */
public class PercentageDisplayCanvas extends View
{
    /**
     * Drawn as 23 until SetRiskPercentage is called.
     */
    private int mRiskPercentage = 23;
    
    public PercentageDisplayCanvas(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PercentageDisplayCanvas(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PercentageDisplayCanvas(Context context)
    {
        super(context);
    }
    
    /**
     * The value is not clamped, and nothing here requests a redraw, so it shows at the next draw.
     */
    public void SetRiskPercentage(int percentage)
    {
        mRiskPercentage = percentage;
    }
    
    @Override protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        //first we need to figure out the total height and width of our frame to base our drawing off of
        int w = getWidth();
        int h = getHeight();
        
        //used to place the text baseline three quarters down the component
        double heightCenter = h/2;
        double heightQuarter = h/4;
        
        Paint myPaint = new Paint();
        myPaint.setColor(Color.WHITE);
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.STROKE);
        
        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize((float) (h * 0.6)); //text size is 60% of the height of the component
        
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        
        // Bands are below 34, 34 to 66, and 67 and above. Each sets the same colour.
        if (mRiskPercentage < 34)
        {
            fillPaint.setColor(Color.WHITE);
        }
        else if (mRiskPercentage>=34 && mRiskPercentage<67)
        {
            fillPaint.setColor(Color.WHITE);
        }
        else
        {
            fillPaint.setColor(Color.WHITE);
        }
        
        //width of the filled part, proportional to the risk percentage
        float riskPercentageAsPixels = (float) (w * mRiskPercentage/100.0);
        float canvasWidth = w;
        float canvasHeight = h;
        //draw the border first
        canvas.drawRect(0, 0, w, h, myPaint);
        //then draw the fill rectangle
        canvas.drawRect(1, 1, riskPercentageAsPixels-1, canvasHeight-1, fillPaint);
        //now draw the text on top of that
        canvas.drawText("", 2, (float) (heightCenter + heightQuarter + 2), textPaint);
        // Starts three text sizes from the right edge: h=50 gives size 30, so x is w-90.
        canvas.drawText("",canvasWidth-(textPaint.getTextSize()*3), (float) (heightCenter + heightQuarter + 2), textPaint);
    }
}
