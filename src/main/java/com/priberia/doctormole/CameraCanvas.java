/*
 * Overlay view that keeps the analysis results handed to it through its setters and paints them on
 * every onDraw pass. onDraw centres the processing bitmap on the canvas and frames it in a colour
 * chosen by the detection flags. When a mole is found it adds the bounding-box corners, the ghost
 * bitmap and, in view mode 1, the colour swatches; view mode 3 marks the edge trouble points.
 * Preview-space points are mapped to canvas space by multiplying by
 * GlobalValues.mPreviewToCanvasRatio and adding the bitmap's top-left corner. The setters never
 * call invalidate, so the caller must trigger a redraw before new values appear.
 */
package com.priberia.doctormole;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

//View laid over the camera preview. It draws the mole currently being processed, the colour analysis,
//the mole bounding box and the crosshair.
public class CameraCanvas extends View{

	/**
	 * Chooses the extra detail drawn: 1 adds the colour swatches, 3 adds the trouble points, and
	 * any other value shows neither.
	 */
	public int mViewMode;
	public int mSymetricPercentage = 0;
	public int mColourIrregularityPercentage = 0;
	public int mEdgeIrregularityPercentage = 0;
	public int mAvgSymetricPercentage = 0;
	/**
	 * The RGB fields go to Color.rgb, which packs each value into an 8-bit channel, so each is
	 * expected to lie in 0..255.
	 */
	public int mAvgMoleRed = 0;
	public int mAvgMoleGreen = 0;
	public int mAvgMoleBlue = 0;
	public int mAvgSkinRed = 0;
	public int mAvgSkinGreen = 0;
	public int mAvgSkinBlue = 0;
	public int mDarkestMoleGreen = 0;
	public int mDarkestMoleRed = 0;
	public int mDarkestMoleBlue = 0;
	/**
	 * Canvas coordinates of the focus rectangle, drawn only while mDrawAutoFocus is true.
	 */
	private float mAutoFocusLeft;
	private float mAutoFocusRight;
	private float mAutoFocusTop;
	private float mAutoFocusBottom;
	
	/**
	 * While this is null, onDraw draws only the crosshair and the focus rectangle.
	 */
	private Bitmap mProcessingBitmap;
	/**
	 * Drawn to the right of the processing bitmap, and only when a mole has been found.
	 */
	private Bitmap mGhostBitmap;
	private boolean mDrawAutoFocus = false;
	
	/**
	 * Bounding box in preview-image pixels, measured from the processing bitmap's top-left corner;
	 * it is scaled and offset only when drawn.
	 */
	private int mShapeBoxLeft;
	private int mShapeBoxTop;
	private int mShapeBoxRight;
	private int mShapeBoxBottom;
	
	/**
	 * Together these two flags pick the colour of the bitmap frame and the crosshair.
	 */
	public boolean mMoleFound;
	public boolean mIsCrossHairOnATarget;
	
	/**
	 * Preview-space points that are scaled and offset like the bounding box when drawn.
	 */
	public CoordinatePair mAvgMoleLocation;
	public CoordinatePair mDarkestMoleLocation;
	public CoordinatePair mAvgSkinLocation;
	
	/**
	 * In view mode 3, big trouble points are drawn as red circles of radius 5 and the others as
	 * dots of radius 1 coloured by direction.
	 */
	public List<CoordinatePair> mTroubleCoordinates;
	public List<CoordinatePair> mBigTroubleCoordinates;

	/**
	 * The three constructors match View's, so the overlay can be built in code or inflated from
	 * layout XML; none of them sets any state.
	 */
	public CameraCanvas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CameraCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CameraCanvas(Context context) {
		super(context);
	}
	
	//stores the bitmap of the mole we are currently processing.
	public void StoreMoleImage(Bitmap bitmap)
	{
		this.mProcessingBitmap = bitmap;
	}
	
	//sets the scaled colour irregularity percentage.
	public void SetColourIrregularityPercentage(int colourIrregularityPercentage)
	{
		mColourIrregularityPercentage = colourIrregularityPercentage;
	}
	
	//sets the scaled edge irregularity percentage.
	public void SetEdgeIrregularityPercentage(int edgeIrregularityPercentage)
	{
		mEdgeIrregularityPercentage = edgeIrregularityPercentage;
	}
	
	//Sets the scaled symetric score and the average symmetry score
	public void SetSymetricPercentage(int percentage, int avgSymmetry)
	{
		mSymetricPercentage = percentage;
		mAvgSymetricPercentage = avgSymmetry;
	}
	
	//sets a bitmap of the ghost mole
	public void SetGhostMole(Bitmap ghostBitmap)
	{
		mGhostBitmap = ghostBitmap;
	}
	
	//sets the area of the mole (defined by a square) 
	public void SetMoleBoundingBox(int left, int top, int right, int bottom)
	{
		mShapeBoxLeft = left;
		mShapeBoxTop = top;
		mShapeBoxRight = right;
		mShapeBoxBottom = bottom;
	}
	
	//sets the auto focus rectangle to draw on the screen and whether it is drawn.
	public void SetAutoFocusRectangle(boolean drawAutoFocus, float left, float top, float right, float bottom)
	{
		// Values are in canvas coordinates; when drawn, a second rectangle is inset 20 px on each
		// side of this one.
		mAutoFocusLeft = left;
		mAutoFocusTop = top;
		mAutoFocusRight = right;
		mAutoFocusBottom = bottom;
		mDrawAutoFocus = drawAutoFocus;
	}
	
	//sets a visual feedback on the screen that identifies whether a mole has been detected.
	public void SetMoleFound(boolean moleFound, boolean isCrossHairOnATarget, int viewMode)
	{
		// Besides the frame colour, moleFound decides whether onDraw calls DrawExtraMoleDetail and
		// DrawGhostBitmap.
		mMoleFound = moleFound;
		mIsCrossHairOnATarget = isCrossHairOnATarget;
		mViewMode = viewMode;
	}
	
	//Sets the x/y coordinates for the average colour of the mole, the darkest part of the mole and the average skin colour.
	public void SetAvgLocations(CoordinatePair avgSkinLocation, CoordinatePair avgMoleLocation, CoordinatePair darkestMoleLocation )
	{
		mAvgMoleLocation = avgMoleLocation;
		mAvgSkinLocation = avgSkinLocation;
		mDarkestMoleLocation = darkestMoleLocation;
	}
	
	//Sets the x/y coordinates where there were trouble (changes in direction along the mole edge).
	public void SetTroubleCoordinates(List<CoordinatePair> troubledCoordinates, List<CoordinatePair> bigTroubledCoordinates )
	{
		mTroubleCoordinates = troubledCoordinates;
		mBigTroubleCoordinates = bigTroubledCoordinates;
	}
	
	//Sets the RBG of the average mole, the average skin and the darkest part of the mole, shown in the colour analysis
	public void SetAvgMoleAndSkinRGB(int avgMoleRed, int avgMoleGreen, int avgMoleBlue, int avgSkinRed, int avgSkinGreen, int avgSkinBlue, int darkestMoleRed, int darkestMoleGreen, int darkestMoleBlue)
	{
		mAvgMoleBlue = avgMoleBlue;
		mAvgMoleGreen = avgMoleGreen;
		mAvgMoleRed = avgMoleRed;
		mAvgSkinBlue = avgSkinBlue;
		mAvgSkinGreen = avgSkinGreen;
		mAvgSkinRed = avgSkinRed;
		mDarkestMoleBlue = darkestMoleBlue;
		mDarkestMoleGreen = darkestMoleGreen;
		mDarkestMoleRed = darkestMoleRed;
	}
	
	/**
	 * Draws a 4-px outer outline and a 2-px inner outline inset by 20, e.g. left 100 and right 300
	 * give an inner rectangle from 120 to 280.
	 */
	private void drawAutoFocusRectangle(Canvas canvas)
	{
		if (mDrawAutoFocus)
		{
			Paint rectPaint = new Paint();
			rectPaint.setColor(Color.WHITE);
			rectPaint.setStrokeWidth(4);
			rectPaint.setStyle(Paint.Style.STROKE);
			
			Paint insideRectPaint = new Paint();
			insideRectPaint.setColor(Color.WHITE);
			insideRectPaint.setStrokeWidth(2);
			insideRectPaint.setStyle(Paint.Style.STROKE);

			canvas.drawRect(this.mAutoFocusLeft, this.mAutoFocusTop, this.mAutoFocusRight, this.mAutoFocusBottom, rectPaint);
			canvas.drawRect(this.mAutoFocusLeft + 20, this.mAutoFocusTop + 20, this.mAutoFocusRight - 20, this.mAutoFocusBottom - 20, insideRectPaint);
		}
	}
	
	/**
	 * The bounds passed in are the canvas rectangle of the processing bitmap. The swatch panel
	 * depends on view mode 1, but the bounding-box corners are drawn on every call.
	 */
	private void DrawExtraMoleDetail(Canvas canvas, double left, double top, double right, double bottom)
	{
		if (mViewMode == 1)
		{
			Paint avgMolePaint = new Paint();
			avgMolePaint.setColor(Color.rgb(mAvgMoleRed, mAvgMoleGreen, mAvgMoleBlue));
			
			Paint avgSkinPaint = new Paint();
			avgSkinPaint.setColor(Color.rgb(mAvgSkinRed, mAvgSkinGreen, mAvgSkinBlue));
			
			Paint darkestMolePaint = new Paint();
			darkestMolePaint.setColor(Color.rgb(mDarkestMoleRed, mDarkestMoleGreen, mDarkestMoleBlue));

			Paint blackPaint = new Paint();
			blackPaint.setStyle(Paint.Style.STROKE);
			blackPaint.setColor(Color.BLACK);
			blackPaint.setStrokeWidth(1);
			
			// Integer division, e.g. a canvas height of 960 gives a 32-px font.
			int fontSize = GlobalValues.mCameraCanvasHeight / 30;
			
			// Each swatch side is half of the gap left of the bitmap, less 20, e.g. left 220 gives
			// 100; the swatch then runs from x 110 to 210 and its label starts at x 10.
			float colourShowLength = (float)(((left - 20) / 2));
			
			Paint textPaint = new Paint();
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setColor(Color.WHITE);
			textPaint.setStrokeWidth(1);
			textPaint.setTextSize(fontSize);
			textPaint.setAntiAlias(true);
			
			// Without a darkest location these stay 0, so the pointer line ends at the canvas
			// origin.
			int newX = 0;
			int newY = 0;

			if (this.mDarkestMoleLocation != null)
			{
				newX = (int)(this.mDarkestMoleLocation.getScaledXCoordinate(GlobalValues.mPreviewToCanvasRatio) + left);
				newY = (int)(this.mDarkestMoleLocation.getScaledYCoordinate(GlobalValues.mPreviewToCanvasRatio) + top);
			}

			//line from the darkest colour swatch to the darkest point of the mole
			Path path = new Path();
			// Starts at the right edge of the darkest swatch, halfway down it, since that swatch
			// spans top to top + colourShowLength.
			path.moveTo((float)left - 10, (float)(top + colourShowLength/2));
			path.lineTo(newX, newY);
			canvas.drawPath(path, textPaint);

			// All three swatches share one column. Darkest aligns with the bitmap's top, average
			// is centred on the canvas height, and skin aligns with the bitmap's bottom.
			float darkestLeft = ((float)left) - 10 - colourShowLength;
			float darkestTop = (float)top;
			float darkestRight = ((float)left) - 10;
			float darkestBottom = darkestTop + colourShowLength;
			
			float mainLeft = ((float)left) - 10 - colourShowLength;
			float mainTop = ((float)GlobalValues.mCameraCanvasHeight / 2) - (float)(colourShowLength / 2);
			float mainRight = ((float)left) - 10;
			float mainBottom = ((float)GlobalValues.mCameraCanvasHeight / 2) + (float)(colourShowLength / 2);

			float skinLeft = ((float)left) - 10 - colourShowLength;
			float skinTop = (float)bottom - colourShowLength;
			float skinRight = ((float)left) -10;
			float skinBottom = (float)bottom;
			
			// Fills are drawn first and the black outlines after them, so each border stays
			// visible over its fill.
			canvas.drawRect(darkestLeft, darkestTop, darkestRight, darkestBottom, darkestMolePaint);
			canvas.drawRect(mainLeft, mainTop, mainRight, mainBottom, avgMolePaint);
			canvas.drawRect(skinLeft, skinTop, skinRight, skinBottom, avgSkinPaint);

			canvas.drawRect(darkestLeft, darkestTop, darkestRight, darkestBottom, blackPaint);
			canvas.drawRect(mainLeft, mainTop, mainRight, mainBottom, blackPaint);
			canvas.drawRect(skinLeft, skinTop, skinRight, skinBottom, blackPaint);

			// Each label starts one swatch width to the left of its swatch, with its baseline at
			// the swatch's middle plus half the font size, which roughly centres the text
			// vertically.
			canvas.drawText("Darkest", darkestLeft - colourShowLength, (((darkestBottom - darkestTop) / 2) + darkestTop + (fontSize/2)), textPaint);
			canvas.drawText("Average", mainLeft - colourShowLength, (((mainBottom - mainTop) / 2) + mainTop + (fontSize/2)), textPaint);
			canvas.drawText("Skin", skinLeft - colourShowLength, (((skinBottom - skinTop) / 2) + skinTop + (fontSize/2)), textPaint);
		}
		
		Paint shapePaint = new Paint();
		shapePaint.setStyle(Paint.Style.STROKE);
		shapePaint.setColor(Color.WHITE);
		shapePaint.setStrokeWidth(1);
		
		// The box is padded outward by 1/20 of the bitmap's size, e.g. a bitmap 200 px tall gets
		// 10 px above and below.
		double averageHeightCanvas = (bottom - top) / 20;
		double averageWidthCanvas = (right - left) / 20;

		// One arm length, 1/15 of the bitmap width, is used for both the horizontal and the
		// vertical arms of every corner.
		double scaledBigWidthCanvas = (right - left) / 15;
		// Preview coordinate times the ratio, truncated, plus the bitmap offset and the padding,
		// e.g. bottom 50, ratio 2, top 300 and padding 10 give 410.
		int boxBottom = (int)((int)(this.mShapeBoxBottom * GlobalValues.mPreviewToCanvasRatio) + top + averageHeightCanvas);
		int boxTop =  (int)((int)(this.mShapeBoxTop * GlobalValues.mPreviewToCanvasRatio) + top - averageHeightCanvas);
		int boxLeft = (int)((int)(this.mShapeBoxLeft * GlobalValues.mPreviewToCanvasRatio) + left - averageWidthCanvas);
		int boxRight = (int)((int)(this.mShapeBoxRight * GlobalValues.mPreviewToCanvasRatio) + left + averageWidthCanvas);
		
		//corner marks of the bounding box
		canvas.drawLine(boxLeft, boxTop, (float)(boxLeft+scaledBigWidthCanvas), boxTop, shapePaint);
		canvas.drawLine(boxLeft, boxTop, boxLeft, (float)(boxTop+scaledBigWidthCanvas), shapePaint);
		
		canvas.drawLine(boxRight, boxTop, (float)(boxRight-scaledBigWidthCanvas), boxTop, shapePaint);
		canvas.drawLine(boxRight, boxTop, boxRight, (float)(boxTop+scaledBigWidthCanvas), shapePaint);

		canvas.drawLine(boxLeft, boxBottom, (float)(boxLeft+scaledBigWidthCanvas), boxBottom, shapePaint);
		canvas.drawLine(boxLeft, boxBottom, boxLeft, (float)(boxBottom-scaledBigWidthCanvas), shapePaint);
		
		canvas.drawLine(boxRight, boxBottom, (float)(boxRight-scaledBigWidthCanvas), boxBottom, shapePaint);
		canvas.drawLine(boxRight, boxBottom, boxRight, (float)(boxBottom-scaledBigWidthCanvas), shapePaint);
	}
	
	/**
	 * Places the ghost 10 px to the right of the processing bitmap, centred on it vertically, e.g.
	 * bitmap top 300, bottom 500 and ghost height 80 give a top of 360.
	 */
	private void DrawGhostBitmap(Canvas canvas, double previewImageLeft, double previewImagetop, double previewImageRight, double previewImageBottom)
	{
		if (mGhostBitmap != null)
		{
			Paint bitmapPaint = new Paint();
			
			Paint rectPaint = new Paint();
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setColor(Color.BLACK);
			rectPaint.setStrokeWidth(1);
			
			float left = (float)(previewImageRight + 10);
			float top = (float)((((previewImageBottom - previewImagetop)/2) + previewImagetop) - (mGhostBitmap.getHeight()/2.0));
			canvas.drawBitmap(mGhostBitmap, left, top, bitmapPaint);
			// Works out the same left and top as drawBitmap, plus the ghost's width and height, so
			// the 1-px black frame fits the ghost exactly.
			canvas.drawRect((float)(previewImageRight + 10), (float)((((previewImageBottom - previewImagetop)/2) + previewImagetop) - (mGhostBitmap.getHeight()/2.0)), ((float)(previewImageRight + 10 + mGhostBitmap.getWidth())), (float)((((previewImageBottom - previewImagetop)/2) + previewImagetop) - (mGhostBitmap.getHeight()/2.0) + mGhostBitmap.getHeight()), rectPaint);
		}
	}
	
	/**
	 * Paint order matters: the bitmap and its frame come first, then the detail and trouble marks,
	 * then the crosshair, and the focus rectangle is drawn last so it lies on top.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();

		// A 720-px-wide canvas gives a crosshair radius of 60.
		float crossHairRadius = (float)(canvasWidth/12.0);
		
		Paint outlinePaint = new Paint();
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(2);
		
		Paint greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
		greenPaint.setAntiAlias(true);
		
		Paint boxPaint = new Paint();
		Paint targetPaint = new Paint();
		
		// Red means on a target with no mole, green means a mole is found whatever the target flag
		// is, and white covers every other case.
		if (this.mIsCrossHairOnATarget && !this.mMoleFound)
		{
			boxPaint.setColor(Color.RED);
			targetPaint.setColor(Color.RED);
		}
		else if (this.mMoleFound)
		{
			boxPaint.setColor(Color.GREEN);
			targetPaint.setColor(Color.GREEN);
		}
		else
		{
			boxPaint.setColor(Color.WHITE);
			targetPaint.setColor(Color.WHITE);
		}
				
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(2);
		
		targetPaint.setStyle(Paint.Style.STROKE);
		targetPaint.setStrokeWidth(2);

		//if the processing bitmap is not null, draw it centred on the canvas
		if (this.mProcessingBitmap != null)
		{
			// Centring uses the canvas size stored in GlobalValues rather than this canvas, e.g.
			// width 720 and bitmap width 240 give left 240 and right 480.
			double left = ((GlobalValues.mCameraCanvasWidth / 2.0) - (this.mProcessingBitmap.getWidth() / 2.0));
			double right = ((GlobalValues.mCameraCanvasWidth / 2.0) - (this.mProcessingBitmap.getWidth() / 2.0)) + mProcessingBitmap.getWidth();
			double top = ((GlobalValues.mCameraCanvasHeight / 2.0) - (this.mProcessingBitmap.getHeight() / 2.0));
			double bottom = ((GlobalValues.mCameraCanvasHeight / 2.0) - (this.mProcessingBitmap.getHeight() / 2.0)) + mProcessingBitmap.getHeight();
			// The bitmap position is truncated to int while the frame keeps the double value, so
			// the two can differ by less than a pixel.
			canvas.drawBitmap(mProcessingBitmap, (int)left, (int)top, greenPaint);
			
			canvas.drawRect((float)left, (float)top, (float)right, (float)bottom, boxPaint);
			
			if (this.mMoleFound)
			{
				DrawExtraMoleDetail(canvas, left, top, right, bottom);
				DrawGhostBitmap(canvas, left, top, right, bottom);
			}
			
			// Trouble points are drawn whenever the list is set, whether or not a mole was found.
			if (this.mTroubleCoordinates != null)
			{
				if (mViewMode == 3)
				{
					Paint troubleChangeDirectionPaint = new Paint();
					troubleChangeDirectionPaint.setStyle(Paint.Style.STROKE);
					
					Paint troubleGreatDirectionChangePaint = new Paint();
					troubleGreatDirectionChangePaint.setStyle(Paint.Style.STROKE);
					troubleGreatDirectionChangePaint.setColor(Color.RED);
					
					for (CoordinatePair pair : this.mBigTroubleCoordinates)
					{
						// Each point is scaled and offset in the same way as the bounding box.
						int newBigX = (int)(pair.getScaledXCoordinate(GlobalValues.mPreviewToCanvasRatio) + left);
						int newBigY = (int)(pair.getScaledYCoordinate(GlobalValues.mPreviewToCanvasRatio) + top);
						canvas.drawCircle(newBigX, newBigY, 5, troubleGreatDirectionChangePaint);
					}
					
					//colour each trouble point by its direction
					for (CoordinatePair pair : this.mTroubleCoordinates)
					{
						int newX = (int)(pair.getScaledXCoordinate(GlobalValues.mPreviewToCanvasRatio) + left);
						int newY = (int)(pair.getScaledYCoordinate(GlobalValues.mPreviewToCanvasRatio) + top);
						
						// Colour follows getDirection: Left is red, Right is white, Up is green,
						// and anything else is yellow.
						if (pair.getDirection() == "Left")
						{
							troubleChangeDirectionPaint.setColor(Color.RED);
						}
						else if (pair.getDirection() == "Right")
						{
							troubleChangeDirectionPaint.setColor(Color.WHITE);
						}
						else if (pair.getDirection() == "Up")
						{
							troubleChangeDirectionPaint.setColor(Color.GREEN);
						}
						else
						{
							troubleChangeDirectionPaint.setColor(Color.YELLOW);
						}
						
						// A radius of 1 makes each stroked circle about one dot.
						canvas.drawCircle(newX, newY, 1, troubleChangeDirectionPaint);
					}
				}
			}
		}

		// The crosshair is centred on this canvas's own size, not on the GlobalValues size used
		// for the bitmap.
		canvas.drawCircle(canvasWidth/2, canvasHeight/2, crossHairRadius, targetPaint);
		canvas.drawCircle(canvasWidth/2, canvasHeight/2, 1, targetPaint);
		
		drawAutoFocusRectangle(canvas);
	}
}
