/*
 * Draws a colour legend: three filled, white-outlined swatches for the lightest, average and
 * darkest mole colours, stacked in the right-hand fifth of the view, each labelled in white text
 * at the left edge. SetColours stores nine RGB components in fields, and every onDraw pass
 * rebuilds its paints from those fields. SetColours does not request a redraw, so new colours show
 * only when the view is next drawn.
 */
package com.priberia.doctormole;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class ColouResultsDisplayCanvas extends View{
	
	public ColouResultsDisplayCanvas(Context context){
		super(context);
	}
	
	public ColouResultsDisplayCanvas(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	public ColouResultsDisplayCanvas(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}
	
	/**
	 * Average colour components, used until SetColours replaces them; each is passed to Color.rgb,
	 * so each is expected to be in the 0–255 range.
	 */
	private int mAvgMoleRed = 0x19;
	private int mAvgMoleGreen = 0xea;
	private int mAvgMoleBlue = 0x36;
	
	private int mDarkestMoleRed = 0xff;
	private int mDarkestMoleGreen = 0xff;
	private int mDarkestMoleBlue = 0xff;
	
	private int mLightestMoleRed = 0xee;
	private int mLightestMoleGreen = 0x80;
	private int mLightestMoleBlue = 0x80;	
	
	/**
	 * Arguments come in average, darkest, lightest order, which differs from the top-to-bottom
	 * order the swatches are drawn in.
	 */
	public void SetColours(int avgRed, int avgGreen, int avgBlue,
							int darkRed, int darkGreen, int darkBlue,
							int lightRed, int lightGreen, int lightBlue){
		mAvgMoleRed = avgRed;
		mAvgMoleGreen = avgGreen;
		mAvgMoleBlue = avgBlue;
		
		mDarkestMoleRed = darkRed;
		mDarkestMoleGreen = darkGreen;
		mDarkestMoleBlue = darkBlue;
		
		mLightestMoleRed = lightRed;
		mLightestMoleGreen = lightGreen;
		mLightestMoleBlue = lightBlue;
	}

	@Override
	protected void onDraw(Canvas c){
		
		super.onDraw(c);
		
		// Left high point: (0,0)
		// Right hand low point: (this.width, this.height)
		
		int canvasWidth = this.getWidth();
		int canvasHeight = this.getHeight();
		
		// Integer division runs before the widening to double, so the fraction is lost: a height
		// of 503 gives a band of 100.0, not 100.6.
		double colourHeight = canvasHeight/5;
		double colourWidth = canvasWidth/5;
		
		// text paint
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL_AND_STROKE);
		// Text is as tall as one band, so each label fills the band whose bottom edge it sits on.
		textPaint.setTextSize((float)colourHeight);	
		
		// colour border paint
		Paint colourBorderPaint = new Paint();
		colourBorderPaint.setColor(Color.WHITE);
		colourBorderPaint.setAntiAlias(true);
		colourBorderPaint.setStyle(Style.STROKE);		
		
		// lightest colour paint
		Paint lightestColourPaint = new Paint();
		int lightestMoleColour = Color.rgb(mLightestMoleRed,
				mLightestMoleGreen, mLightestMoleBlue);
		lightestColourPaint.setColor(lightestMoleColour);
		lightestColourPaint.setAntiAlias(true);
		lightestColourPaint.setStyle(Style.FILL);		
		
		// average colour paint
		Paint avgColourPaint = new Paint();
		int avgMoleColour = Color.rgb(mAvgMoleRed,
				mAvgMoleGreen, mAvgMoleBlue);		
		avgColourPaint.setColor(avgMoleColour);
		avgColourPaint.setAntiAlias(true);
		avgColourPaint.setStyle(Style.FILL);										
		
		// darkest colour paint
		Paint darkestColourPaint = new Paint();
		int darkestMoleColour = Color.rgb(mDarkestMoleRed,
				mDarkestMoleGreen, mDarkestMoleBlue);
		darkestColourPaint.setColor(darkestMoleColour);
		darkestColourPaint.setAntiAlias(true);
		darkestColourPaint.setStyle(Style.FILL);								
		
		// The view is split into five equal bands; swatches use bands 0, 2 and 4, leaving bands 1
		// and 3 empty as spacers.
		c.drawRect(canvasWidth-(float)colourWidth, 0,
				canvasWidth, (float)colourHeight, lightestColourPaint);
		c.drawRect(canvasWidth-(float)colourWidth, ((float)colourHeight)*2,
				canvasWidth, ((float)colourHeight)*3, avgColourPaint);
		c.drawRect(canvasWidth-(float)colourWidth, ((float)colourHeight)*4,
				canvasWidth, ((float)colourHeight)*5, darkestColourPaint);			
		
		// The outlines are drawn after the fills so the white stroke sits on top of each swatch's
		// edge.
		c.drawRect(canvasWidth-(float)colourWidth, 0,
				canvasWidth, (float)colourHeight, colourBorderPaint);
		c.drawRect(canvasWidth-(float)colourWidth, ((float)colourHeight)*2,
				canvasWidth, ((float)colourHeight)*3, colourBorderPaint);
		c.drawRect(canvasWidth-(float)colourWidth, ((float)colourHeight)*4,
				canvasWidth, ((float)colourHeight)*5, colourBorderPaint);						
		
		// The baseline is each swatch's bottom edge, 0-based band n+1 times the band height, so
		// each label lines up with its swatch.
		c.drawText("Lightest", 5, (float)colourHeight, textPaint);		
		c.drawText("Avg", 5, (float)(colourHeight*3), textPaint);
		c.drawText("Darkest", 5, (float)(colourHeight*5), textPaint);
	
	}

}
