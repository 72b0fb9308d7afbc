/*
 * Draws a ruler of eleven horizontal ticks along the view's right edge and a circle centred in the
 * view. The circle's size and outline colour follow a diameter given in millimetres. setDiameter
 * stores that value as a percentage, and onDraw reads it on the next draw.
 */
package com.priberia.doctormole;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RulerCanvas extends View {

	/**
	 * Percentage of half the view height used as the circle radius, so 10 mm gives 100.
	 */
	private double mDiamterPercentage = 0;
	
	public RulerCanvas(Context context) {
		super(context);
	}

	public RulerCanvas(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public RulerCanvas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDiameter(int diameterMiliimeters)
	{
		mDiamterPercentage = diameterMiliimeters * 10.0;
	}
	
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
        //Get the canvas dimensions
        int width = getWidth();
        int height = getHeight(); 
        
        //Work out step size for 10 stages of 10%
  	   double step = height/10.0;
  	   
  	    Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        
        Paint paintCircleOutline = new Paint();
        paintCircleOutline.setStyle(Paint.Style.STROKE);
        paintCircleOutline.setStrokeWidth(2);
        
        Paint paintCircleFill = new Paint();
        paintCircleFill.setStyle(Paint.Style.FILL);
        paintCircleFill.setStrokeWidth(2);
        paintCircleFill.setColor(Color.rgb(128, 128, 128));
        
        // Up to 30 (3 mm) is green, above 30 up to 60 is orange, and above 60 is red. For example,
        // 5 mm gives 50 and an orange outline.
        if(mDiamterPercentage <= 30){
        	paintCircleOutline.setColor(Color.GREEN);
        }
        else if(mDiamterPercentage > 30 && mDiamterPercentage <=60){
        	paintCircleOutline.setColor(Color.rgb(255, 128, 0));
        }
        else{
        	paintCircleOutline.setColor(Color.RED);
        }
  	   
  	   double longestTick = (width / 10.0) * 2.0;
  	   double longTick = (width / 10.0);
  	   double shortTick = (width / 10.0);
  	   
  	   // Places ticks at i*step from top to bottom. The two end ticks are 20% of the width, the
  	   // middle one 15%, and the rest 10%. The last tick is drawn 1 pixel up so it stays inside
  	   // the view's height.
  	   for(double i = 0.0f; i <= 10.0f; i ++)
  	   {
  		   if(i == 0){
  			 canvas.drawLine((float)(width - longestTick), (float)(i*step), width, (float)(i*step), paint);

  		   }else if(i == 5){
  			 canvas.drawLine((float)(width - longTick - (longTick/2)), (float)(i*step), width, (float)(i*step), paint);

  		   }
  		   else if(i == 10){
  			 canvas.drawLine((float)(width - longestTick), (float)(i*step)-1, width, (float)(i*step)-1, paint);

  		   }
  		   else{
  		    canvas.drawLine((float)(width - shortTick), (float)(i*step), width, (float)(i*step), paint);
  		   }
  	   }


  	   //Draw circle to represent the diameter percentage
  	   canvas.drawCircle((float)(width/2.0), (float)(height/2.0), (float)((height/2.0)*mDiamterPercentage/100.0 - 1), paintCircleOutline);
  	   // Uses the same radius as the outline just drawn, so the grey fill covers its inner side.
  	   // With height 200 and 5 mm, the radius is 100*50/100 - 1 = 49.
  	   canvas.drawCircle((float)(width/2.0), (float)(height/2.0), (float)((height/2.0)*mDiamterPercentage/100.0 - 1), paintCircleFill);

	}
}
