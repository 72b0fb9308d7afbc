/*
 * Runs a live camera preview that, on each frame, crops a centred square, splits it into mole and
 * skin pixels, traces the mole's outer border and scores asymmetry, colour irregularity and border
 * irregularity. onResume opens the camera and registers mFrame, and each frame then goes through
 * ProcessMoleImage. That method calls GetStartingCoordinatePair and TraverseMole, then
 * ProcessImage, DrawColourMap and AnalyseBorderIrregularity in that order, because each one reads
 * fields the earlier steps filled. Scores are smoothed over short rolling histories and drawn on
 * the CameraCanvas and the percentage views. Tapping detailed analysis starts a four-second timer
 * that ends in ProcessImageData, which packs the last frame's arrays into a ProcessingResultItem
 * and starts the next activity.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Per-frame state lives in fields, not locals: ProcessMoleImage reallocates the pixel arrays for
 * every frame, and ProcessImageData later reads whatever the last processed frame left. Camera
 * callbacks arrive on the thread that called Camera.open, which here is the main thread inside
 * onResume, and the timer is created from a click handler, so frame processing, clicks and the
 * timer run one at a time.
 */
public class SpotAnalysisActivity extends Activity {

	// Pixel markers used in mProcessingPixels: 0 marks a mole pixel, 255 marks a traced border pixel.

	// Camera Stuff
	private boolean mAutoFocusing;
	/**
	 * Set by DetailedAnalysisClicked and cleared by ProcessImageData. While it is true,
	 * onPreviewFrame returns at once, so the arrays from the last processed frame stay unchanged
	 * until the timer finishes and reads them.
	 */
	private boolean mTakingPicture = false;
	private Camera mCamera;
	private CameraPreview mPreview;
	private ProgressDialog mLoadingActivityDialog = null;
	private CountDownTimer mCountDownTimer;
	private PowerManager.WakeLock mWakeLock;

	// Risk histories and border trouble points
	private List<Integer> mColourIrregSymmetricPercentages;
	/**
	 * The colour, edge and symmetry histories follow the same rule: once a list holds more than
	 * ten entries, its oldest entry is removed before the new score is added. Each list therefore
	 * holds at most eleven scores, and the reported risk is their mean.
	 */
	private List<Integer> mEdgeIrregSymmetricPercentages;
	/**
	 * AnalyseBorderIrregularity reads only its size, multiplied by the testing distance and added
	 * to the border score. Every branch of ProcessMoleImage that does not run that method replaces
	 * it with an empty list.
	 */
	private List<CoordinatePair> mBigTroubleCoordinates;

	// Image colour and pixel data
	private int mAvgSkinRed;
	private int mAvgSkinGreen;
	private int mAvgSkinBlue;
	/**
	 * The mole's average, darkest and lightest colours are set by ProcessImage from the mole
	 * pixels inside the traced box. DrawColourMap uses them to rank shades, and ProcessImageData
	 * copies them into the result item.
	 */
	private int mAvgMoleRed;
	private int mAvgMoleGreen;
	private int mAvgMoleBlue;
	private int mDarkestMoleRed;
	private int mDarkestMoleGreen;
	private int mDarkestMoleBlue;
	private int mLightestMoleRed;
	private int mLightestMoleGreen;
	private int mLightestMoleBlue;
	/**
	 * Cycles through 0 to 3. A value of 1, the start value set by InitializeActivity, paints the
	 * colour map into mProcessingPixels. A value of 2 paints matched symmetry pairs instead. For 0
	 * and 3, the live image shows only the mole and border markers.
	 */
	private int mViewMode;
	/**
	 * The working frame is a row-major square with side mMoleProcessingSquareLength, so pixel (x,
	 * y) sits at y * side + x. The value 0 marks a mole pixel and 255 marks a traced border pixel.
	 * Opaque colours read from the bitmap carry a full alpha byte, so their int values are
	 * negative and never collide with either marker.
	 */
	private int[] mProcessingPixels;
	/**
	 * An untouched copy of the frame. Colour statistics read from here, because mProcessingPixels
	 * has been overwritten with markers by the time they run.
	 */
	private int[] mOriginalPixels;
	/**
	 * These three start as copies of the frame. TraverseMole writes 255 into the symmetric and
	 * border copies, ProcessImage adds coloured pairs to the symmetric copy, DrawColourMap fills
	 * the colour map, and AnalyseBorderIrregularity paints flagged border pixels red.
	 */
	private int[] mSymetricPixels;
	private int[] mColourMapPixels;
	private int[] mBorderIrregPixels;
	/**
	 * Border pixels in the order the trace visited them, each stored with the heading of the step
	 * that reached it. A pixel visited twice appears twice. Each TraverseMole call replaces the
	 * list, so after ProcessMoleImage it holds the last attempted trace.
	 */
	private LinkedList<CoordinatePair> mTraversedMole;

	// Mole locations
	private int mShapeBoxLeft;
	/**
	 * The inclusive bounding box of the traced border. ProcessMoleImage resets it to MAX_VALUE and
	 * 0, and TraverseMole widens it only with pixels at least one away from every edge of the
	 * square, so the box lies between 1 and side minus 2.
	 */
	private int mShapeBoxRight;
	private int mShapeBoxTop;
	private int mShapeBoxBottom;

	// Result ints
	private List<Integer> mLastSymmetricPercentages;
	/**
	 * Smoothed risks: each is the integer part of the mean of its history list, not the score of
	 * the current frame alone.
	 */
	private int mColourIrregularityRisk;
	private int mEdgeIrregularityRisk;

	// Display locations
	private CoordinatePair mAvgSkinLocation;
	private CoordinatePair mAvgMoleLocation;
	private CoordinatePair mDarkestMoleLocation;
	/**
	 * Border pixels flagged by AnalyseBorderIrregularity as reversing direction. They are sent to
	 * the canvas and painted red on the border overlay.
	 */
	private List<CoordinatePair> mTroubleCoordinates;

	// Event Handler
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		// Draws only a focus marker and does not start autofocus itself; that happens in
		// ToggleAutoProcessClicked. Returning false leaves the event unconsumed, so other handlers
		// still receive it.
		public boolean onTouch(View v, MotionEvent event) {

			if (!mAutoFocusing && !mTakingPicture) {

				CameraCanvas curCameraCanvas = (CameraCanvas) findViewById(R.id.cameraCanvas);
				// The square's side is one sixth of the canvas width, and its half uses integer
				// division. With a width of 600 the side is 100, so a touch at (300, 400) gives
				// the rectangle 250, 350 to 350, 450.
				int autoFocusRectangleLength = GlobalValues.mCameraCanvasWidth / 6;

				float leftPixel = event.getX() - autoFocusRectangleLength / 2;
				float topPixel = event.getY() - autoFocusRectangleLength / 2;
				float rightPixel = event.getX() + autoFocusRectangleLength / 2;
				float bottomPixel = event.getY() + autoFocusRectangleLength / 2;

				curCameraCanvas.SetAutoFocusRectangle(true, leftPixel, topPixel, rightPixel, bottomPixel);
			}

			return false;
		}

	};

	private Camera.AutoFocusCallback focusCallBack = new Camera.AutoFocusCallback() {

		// Runs whether or not focusing succeeded. It reopens the gate that touches and the focus
		// button check, and erases the focus rectangle.
		public void onAutoFocus(boolean success, Camera camera) {

			mAutoFocusing = false;
			CameraCanvas curCameraCanvas = (CameraCanvas) findViewById(R.id.cameraCanvas);
			curCameraCanvas.SetAutoFocusRectangle(false, 0, 0, 0, 0);
		}
	};

	private Camera.PreviewCallback mFrame = new Camera.PreviewCallback() {

		// Each frame becomes a bitmap of exactly the processing square and is passed to
		// ProcessMoleImage. Both bitmaps are recycled afterwards, so anything the canvas keeps
		// must be a separate bitmap created from them.
		public void onPreviewFrame(byte[] data, Camera camera) {

			if (mTakingPicture)
				return;

			CameraCanvas curCameraCanvas = (CameraCanvas) findViewById(R.id.cameraCanvas);

			// The preview size is read again for every frame, so the crop follows whatever preview
			// size the camera currently reports.
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Crop a square of the processing length from the centre of the preview

			int leftPixel = (int) ((size.width / 2) - (Math.ceil(GlobalValues.mMoleProcessingSquareLength / 2)));
			// The crop is centred on the preview. With a processing length of 200 and a 640 by 480
			// preview, half the length is 100, and the rectangle runs from (220, 140) to (420,
			// 340), a 200-pixel square.
			int rightPixel = (size.width / 2) + (int) (Math.ceil(GlobalValues.mMoleProcessingSquareLength / 2));
			int topPixel = (int) ((size.height / 2) - (Math.ceil(GlobalValues.mMoleProcessingSquareLength / 2)));
			int bottomPixel = (int) ((size.height / 2) + (Math.ceil(GlobalValues.mMoleProcessingSquareLength / 2)));

			Rect targetRect = new Rect(leftPixel, topPixel, rightPixel, bottomPixel);

			// The buffer is read as NV21 at the full preview size. compressToJpeg then encodes
			// only targetRect at quality 100, so the decoded bitmap already holds just the square.
			YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			yuvimage.compressToJpeg(targetRect, 100, baos);

			byte[] rawJpegData = baos.toByteArray();

			// Convert to bitmap
			Bitmap originalMoleBitmap = BitmapFactory.decodeByteArray(rawJpegData, 0, rawJpegData.length);
			// A mutable copy is needed because ProcessMoleImage writes the marked-up pixels back
			// into it with setPixels. The unmarked bitmap stays as the source for the cropped
			// ghost image.
			Bitmap bitmap = originalMoleBitmap.copy(originalMoleBitmap.getConfig(), true);

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// Both bitmaps are rotated by the same angle, so the marked copy and the original keep
			// matching pixel coordinates. Rotating a square by 90 or 270 degrees keeps it the same
			// size, so the processing indices still fit.
			if (GlobalValues.mCameraOrientation > 0) {
				Matrix mtx = new Matrix();
				mtx.postRotate(GlobalValues.mCameraOrientation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
				originalMoleBitmap = Bitmap.createBitmap(originalMoleBitmap, 0, 0, w, h, mtx, true);
			}

			// Any exception thrown during processing, including out-of-range indices or a divide
			// by zero, is printed and the frame is dropped. The bitmaps below are still recycled
			// and the stream closed.
			try {

				ProcessMoleImage(bitmap, originalMoleBitmap, curCameraCanvas);

			} catch (Exception e) {

				e.printStackTrace();
			}

			originalMoleBitmap.recycle();
			bitmap.recycle();

			try {
				baos.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

	};

	/**
	 * Builds the result for the next screen from the last processed frame. The traced box is grown
	 * by 5 pixels on each side where there is room. With side 200 and a box of 40 to 120 by 3 to
	 * 197, the left edge moves to 35 and the right to 125, while the top stays at 3 and the bottom
	 * at 197. That gives a width of 90 and a height of 194.
	 */
	private void ProcessImageData() {

		// Get the bounding box boundaries

		int leftPixel;
		int topPixel;
		int rightPixel;
		int bottomPixel;

		if (mShapeBoxLeft >= 5) {
			leftPixel = mShapeBoxLeft - 5;
		} else {
			leftPixel = mShapeBoxLeft;
		}

		if (mShapeBoxTop >= 5) {
			topPixel = mShapeBoxTop - 5;
		} else {
			topPixel = mShapeBoxTop;
		}

		if (mShapeBoxRight < (GlobalValues.mMoleProcessingSquareLength - 5)) {
			rightPixel = mShapeBoxRight + 5;
		} else {
			rightPixel = mShapeBoxRight;
		}

		if (mShapeBoxBottom < (GlobalValues.mMoleProcessingSquareLength - 5)) {
			bottomPixel = mShapeBoxBottom + 5;
		} else {
			bottomPixel = mShapeBoxBottom;
		}

		int curBoundBoxWidth = rightPixel - leftPixel;
		int curBoundBoxHeight = bottomPixel - topPixel;

		// The stored purchase code chooses the target activity: 3 opens DetailedAnalysisActivity,
		// and any other value opens BillingActivity. Both activities receive the same extra.
		ProcessingResultDataSource datasource = new ProcessingResultDataSource(getBaseContext());
		datasource.open();

		int paidUserCode = datasource.getPremiumVersionPurchased();

		datasource.close();

		Intent analysisIntent;

		if (paidUserCode == 3)	{

			analysisIntent = new Intent(getBaseContext(), DetailedAnalysisActivity.class);

		}
		else	{

			analysisIntent = new Intent(getBaseContext(), BillingActivity.class);

		}

		// Build Bitmaps for passing to activity

		// Build Symetric bitmap
		Bitmap symetricBitmap = Bitmap.createBitmap(mSymetricPixels, GlobalValues.mMoleProcessingSquareLength, GlobalValues.mMoleProcessingSquareLength,
				Bitmap.Config.RGB_565);
		// Each full-square overlay is wrapped as an RGB_565 bitmap, cropped to the padded box and
		// read back into a compact array of width by height with a row stride of width. Colours
		// pass through RGB_565, so they come back with reduced precision.
		Bitmap symetricBoxBitmap = Bitmap.createBitmap(symetricBitmap, leftPixel, topPixel, curBoundBoxWidth, curBoundBoxHeight);
		int[] symetricDisplayPixels = new int[curBoundBoxWidth * curBoundBoxHeight];
		symetricBoxBitmap.getPixels(symetricDisplayPixels, 0, curBoundBoxWidth, 0, 0, curBoundBoxWidth, curBoundBoxHeight);
		symetricBitmap.recycle();
		symetricBoxBitmap.recycle();

		// Build Colour irregularity bitmap
		Bitmap colourIrregBitmap = Bitmap.createBitmap(mColourMapPixels, GlobalValues.mMoleProcessingSquareLength, GlobalValues.mMoleProcessingSquareLength,
				Bitmap.Config.RGB_565);
		Bitmap colourIrregBoxBitmap = Bitmap.createBitmap(colourIrregBitmap, leftPixel, topPixel, curBoundBoxWidth, curBoundBoxHeight);
		int[] colourIrregDisplayPixels = new int[curBoundBoxWidth * curBoundBoxHeight];
		colourIrregBoxBitmap.getPixels(colourIrregDisplayPixels, 0, curBoundBoxWidth, 0, 0, curBoundBoxWidth, curBoundBoxHeight);
		colourIrregBitmap.recycle();
		colourIrregBoxBitmap.recycle();

		// Build Border irregularity bitmap
		Bitmap borderIrregBitmap = Bitmap.createBitmap(mBorderIrregPixels, GlobalValues.mMoleProcessingSquareLength, GlobalValues.mMoleProcessingSquareLength,
				Bitmap.Config.RGB_565);
		Bitmap borderIrregBoxBitmap = Bitmap.createBitmap(borderIrregBitmap, leftPixel, topPixel, curBoundBoxWidth, curBoundBoxHeight);
		int[] borderIrregDisplayPixels = new int[curBoundBoxWidth * curBoundBoxHeight];
		borderIrregBoxBitmap.getPixels(borderIrregDisplayPixels, 0, curBoundBoxWidth, 0, 0, curBoundBoxWidth, curBoundBoxHeight);
		borderIrregBitmap.recycle();
		borderIrregBoxBitmap.recycle();

		// Build original mole bitmap
		Bitmap originalBitmap = Bitmap.createBitmap(mOriginalPixels, GlobalValues.mMoleProcessingSquareLength, GlobalValues.mMoleProcessingSquareLength,
				Bitmap.Config.RGB_565);
		Bitmap originalBoxBitmap = Bitmap.createBitmap(originalBitmap, leftPixel, topPixel, curBoundBoxWidth, curBoundBoxHeight);
		int[] originalDisplayPixels = new int[curBoundBoxWidth * curBoundBoxHeight];
		originalBoxBitmap.getPixels(originalDisplayPixels, 0, curBoundBoxWidth, 0, 0, curBoundBoxWidth, curBoundBoxHeight);
		originalBitmap.recycle();
		originalBoxBitmap.recycle();

		// Created Processing ID and Timestamp
		Date currentDate = new Date();
		// SimpleDateFormat uses the device's default locale and time zone, so the month name and
		// time depend on the device settings.
		Format dateFormatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		String formattedDate = dateFormatter.format(currentDate);

		datasource = new ProcessingResultDataSource(getBaseContext());
		datasource.open();
		// The next free processing id from the data source is used only to build the result's
		// title text.
		int curProcessingID = datasource.getNextAvailableProcessingId();
		datasource.close();

		// Every pixel array is passed together with the padded box width and height. The two risk
		// getters read mLastSymmetricPercentages, so they reflect the smoothed history rather than
		// the last frame alone.
		ProcessingResultItem tempItem = new ProcessingResultItem(0, "Result : " + curProcessingID, formattedDate, 0, mEdgeIrregularityRisk,
				borderIrregDisplayPixels, curBoundBoxWidth, curBoundBoxHeight, mColourIrregularityRisk, colourIrregDisplayPixels, curBoundBoxWidth,
				curBoundBoxHeight, mAvgMoleRed, mAvgMoleGreen, mAvgMoleBlue, mDarkestMoleRed, mDarkestMoleGreen, mDarkestMoleBlue, mLightestMoleRed,
				mLightestMoleGreen, mLightestMoleBlue, GetAssymetryRiskPercentage(), symetricDisplayPixels, curBoundBoxWidth, curBoundBoxHeight,
				GetAverageSymmetryPercentage(), originalDisplayPixels, curBoundBoxWidth, curBoundBoxHeight, originalDisplayPixels, curBoundBoxWidth,
				curBoundBoxHeight, -1, -1, "None", null, 0);

		analysisIntent.putExtra("ProcessingResultItem", tempItem);

		// Clearing the flag before startActivity lets preview frames be processed again while the
		// camera is still running.
		mTakingPicture = false;

		startActivity(analysisIntent);

	}

	/**
	 * Integer part of the mean of the symmetry history. On an empty list, 0.0 divided by 0 is NaN,
	 * and the cast turns it into 0.
	 */
	private int GetAverageSymmetryPercentage() {

		int symetryPercent;
		double totalPercent = 0;

		for (int i = 0; i < mLastSymmetricPercentages.size(); i++) {

			totalPercent = totalPercent + mLastSymmetricPercentages.get(i);
		}

		symetryPercent = (int) (totalPercent / mLastSymmetricPercentages.size());

		return symetryPercent;

	}

	/**
	 * Maps asymmetry, which is 100 minus the mean symmetry, onto three bands of about a third
	 * each. With a mean of 75, asymmetry is 25 and the risk is 33 × 25/30, which is 27. Asymmetry
	 * 35 gives 33 + 16 = 49, 70 gives 67 + 16 = 83, and 100 gives 100. An empty history gives NaN,
	 * which casts to 0 and yields a risk of 0.
	 */
	private int GetAssymetryRiskPercentage() {

		int aSymetryPercent;
		double totalPercent = 0;

		for (int i = 0; i < mLastSymmetricPercentages.size(); i++) {

			totalPercent = totalPercent + mLastSymmetricPercentages.get(i);
		}

		aSymetryPercent = (int) (100 - totalPercent / mLastSymmetricPercentages.size());

		int riskPercentage = 0;

		if (aSymetryPercent <= 30) {

			double curPercent = ((double) aSymetryPercent / 30) * 100;
			double curHeightPercent = 33;
			riskPercentage = (int) ((curHeightPercent * curPercent) / 100);

		} else if (aSymetryPercent > 30 && aSymetryPercent <= 40) {

			int symRange = aSymetryPercent - 30;
			double curPercent = ((double) symRange / 10) * 100;
			double curHeightPercent = 33;
			riskPercentage = 33 + (int) ((curHeightPercent * curPercent) / 100);

		} else if (aSymetryPercent > 40) {

			int symRange = aSymetryPercent - 40;
			double curPercent = ((double) symRange / 60) * 100;
			double curHeightPercent = 33;
			riskPercentage = 67 + (int) ((curHeightPercent * curPercent) / 100);

		}

		return riskPercentage;

	}

	/**
	 * Ignored while a capture is already pending. Otherwise it shows the loading layout and starts
	 * a timer of 4000 ms ticking every 1000 ms. Its onFinish runs ProcessImageData on the thread
	 * that created the timer, here the main thread.
	 */
	public void DetailedAnalysisClicked(View v) {

		if (!mTakingPicture) {

			System.gc();

			// Setting the flag first freezes frame processing, so ProcessImageData later reads the
			// arrays from the frame that was current when the button was tapped.
			mTakingPicture = true;

			TextView loadingViewText = (TextView) findViewById(R.id.imageProcessingTextview);

			loadingViewText.setText("Spot-Finder-1.2 Initializing...");

			mCountDownTimer = new CountDownTimer(4000, 1000) {

				public void onFinish() {

					ProcessImageData();
				}

				public void onTick(long millisUntilFinished) {

					TextView loadingViewTextTmp = (TextView) findViewById(R.id.imageProcessingTextview);

					// Each tick moves the loading text one stage forward. Once it reaches the last
					// stage, no branch matches, and the text stays until the timer ends.
					if (loadingViewTextTmp.getText() == "Spot-Finder-1.2 Initializing...") {

						loadingViewTextTmp.setText("Spot-Finder-1.2 Engine is processing...");

					} else if (loadingViewTextTmp.getText() == "Spot-Finder-1.2 Engine is processing...") {

						loadingViewTextTmp.setText("Spot-Finder-1.2 Collaborating Results...");

					} else if (loadingViewTextTmp.getText() == "Spot-Finder-1.2 Collaborating Results...") {

						loadingViewTextTmp.setText("Spot-Finder-1.2 Finalizing...");

					}

				}

			};

			RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
			loadingLayout.setVisibility(View.VISIBLE);

			mCountDownTimer.start();

		}

	}

	public void ToggleViewModeClicked(View v) {
		// Cycles 0, 1, 2, 3 and back to 0. The new mode takes effect on the next processed frame.
		mViewMode = (mViewMode + 1) % 4;
	}

	/**
	 * Autofocus is requested only when idle. focusCallBack clears mAutoFocusing once focusing
	 * ends. If autoFocus throws, for example when mCamera is null after onPause, the catch resets
	 * the flag so a later tap can try again.
	 */
	public void ToggleAutoProcessClicked(View v) {

		try {

			if (!mAutoFocusing && !mTakingPicture) {

				TextView curAutoProcessTextView = (TextView) findViewById(R.id.tapScreenTextView);
				curAutoProcessTextView.setVisibility(View.INVISIBLE);
				mAutoFocusing = true;
				mCamera.autoFocus(focusCallBack);

			}

		} catch (Exception e) {

			mAutoFocusing = false;
		}
	}

	// /Functions

	private CoordinatePair GetStartingCoordinatePair() {

		// Searches outward from the centre of the square for the first mole pixel. For each column
		// offset it scans rows down and up on the column right of the middle, then on the column
		// left of it. With side 200 the range is 33, covering columns 68 to 132 and rows 68 to
		// 132. It returns null when no pixel in that area is marked 0.
		int searchRange = GlobalValues.mMoleProcessingSquareLength / 6;

		// Get middle coordinate
		int middlePointX = GlobalValues.mMoleProcessingSquareLength / 2;
		int middlePointY = GlobalValues.mMoleProcessingSquareLength / 2;

		for (int curX = 0; curX < searchRange; curX++) { // cols

			for (int curY = 0; curY < searchRange; curY++) {

				// Check the coordinates below and above, right of the middle

				int curPixelDown = ((middlePointY + curY) * GlobalValues.mMoleProcessingSquareLength) + (curX + middlePointX);
				if (mProcessingPixels[curPixelDown] == 0) {

					return new CoordinatePair((curX + middlePointX), (middlePointY + curY));

				}

				int curPixelUp = ((middlePointY - curY) * GlobalValues.mMoleProcessingSquareLength) + (curX + middlePointX);
				if (mProcessingPixels[curPixelUp] == 0) {

					return new CoordinatePair((curX + middlePointX), (middlePointY - curY));

				}

			}

			for (int curY = 0; curY < searchRange; curY++) {

				// Check the coordinates below and above, left of the middle

				int curPixelDown = ((middlePointY + curY) * GlobalValues.mMoleProcessingSquareLength) + (middlePointX - curX);
				if (mProcessingPixels[curPixelDown] == 0) {

					return new CoordinatePair((middlePointX - curX), (middlePointY + curY));

				}

				int curPixelUp = ((middlePointY - curY) * GlobalValues.mMoleProcessingSquareLength) + (middlePointX - curX);
				if (mProcessingPixels[curPixelUp] == 0) {

					return new CoordinatePair((middlePointX - curX), (middlePointY - curY));

				}

			}

		}

		return null;

	}

	/**
	 * Runs the whole pipeline for one frame: it thresholds mole pixels, averages the skin, traces
	 * the border, computes symmetry, the colour map and border scores, then updates the canvas and
	 * views. It always writes the marked pixels back into bitmap and stores a scaled copy on the
	 * canvas, even when no mole is found.
	 */
	private void ProcessMoleImage(Bitmap bitmap, Bitmap originalBitmap, CameraCanvas canvas) {

		// Initialise
		int avgRGBVal;
		int curPixelColour;
		int redTemp;
		int greenTemp;
		int blueTemp;
		int redTotal;
		int greenTotal;
		int blueTotal;
		int totalPixels;
		// All five arrays are indexed as y * side + x. getPixels with a stride and size of side
		// therefore needs mTotalMoleProcessingPixels to be at least side squared, and the bitmap
		// to be at least side by side.
		int[] pixelsRGB = new int[GlobalValues.mTotalMoleProcessingPixels];
		mProcessingPixels = new int[GlobalValues.mTotalMoleProcessingPixels];
		mOriginalPixels = new int[GlobalValues.mTotalMoleProcessingPixels];
		mSymetricPixels = new int[GlobalValues.mTotalMoleProcessingPixels];
		mColourMapPixels = new int[GlobalValues.mTotalMoleProcessingPixels];
		mBorderIrregPixels = new int[GlobalValues.mTotalMoleProcessingPixels];

		// Get Pixels
		bitmap.getPixels(mProcessingPixels, 0, GlobalValues.mMoleProcessingSquareLength, 0, 0, GlobalValues.mMoleProcessingSquareLength,
				GlobalValues.mMoleProcessingSquareLength);
		bitmap.getPixels(mOriginalPixels, 0, GlobalValues.mMoleProcessingSquareLength, 0, 0, GlobalValues.mMoleProcessingSquareLength,
				GlobalValues.mMoleProcessingSquareLength);
		bitmap.getPixels(mSymetricPixels, 0, GlobalValues.mMoleProcessingSquareLength, 0, 0, GlobalValues.mMoleProcessingSquareLength,
				GlobalValues.mMoleProcessingSquareLength);
		bitmap.getPixels(mColourMapPixels, 0, GlobalValues.mMoleProcessingSquareLength, 0, 0, GlobalValues.mMoleProcessingSquareLength,
				GlobalValues.mMoleProcessingSquareLength);
		bitmap.getPixels(mBorderIrregPixels, 0, GlobalValues.mMoleProcessingSquareLength, 0, 0, GlobalValues.mMoleProcessingSquareLength,
				GlobalValues.mMoleProcessingSquareLength);

		// Get average R+G+B sum
		avgRGBVal = 0;
		// Each pixel's brightness is R + G + B, from 0 to 765. The running total stays within int
		// for up to about 2.8 million pixels, a square of roughly 1675 pixels on a side.
		for (int i = 0; i < GlobalValues.mTotalMoleProcessingPixels; i++) { // rows

			curPixelColour = mProcessingPixels[i];

			redTemp = Color.red(curPixelColour);
			greenTemp = Color.green(curPixelColour);
			blueTemp = Color.blue(curPixelColour);

			pixelsRGB[i] = redTemp + greenTemp + blueTemp;
			avgRGBVal = avgRGBVal + pixelsRGB[i];

		}

		// Integer division, so the mean brightness is rounded down before the threshold of the
		// mean minus 60 is applied.
		avgRGBVal = avgRGBVal / GlobalValues.mTotalMoleProcessingPixels;

		// Mark mole pixels and get average skin colour. Skin is at most 60 under
		// average

		redTotal = 0;
		greenTotal = 0;
		blueTotal = 0;
		totalPixels = 0;
		for (int curX = 0; curX < GlobalValues.mMoleProcessingSquareLength; curX++) { // cols

			for (int curY = 0; curY < GlobalValues.mMoleProcessingSquareLength; curY++) {

				int curPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				// An interior pixel counts as skin if its own brightness reaches the threshold, or
				// if all four of its neighbours do. Otherwise it is marked 0 as mole. With a mean
				// of 450 the threshold is 390, so a pixel of 300 whose neighbours are 400, 420,
				// 395 and 410 still counts as skin. This way isolated dark specks are not marked
				// as mole.
				if (curX > 0 && curX < GlobalValues.mMoleProcessingSquareLength - 1 && curY > 0 && curY < GlobalValues.mMoleProcessingSquareLength - 1) {

					int leftPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + (curX - 1);
					int rightPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + (curX + 1);
					int upPixel = ((curY - 1) * GlobalValues.mMoleProcessingSquareLength) + curX;
					int downPixel = ((curY + 1) * GlobalValues.mMoleProcessingSquareLength) + curX;

					if ((pixelsRGB[leftPixel] >= (avgRGBVal - 60) && pixelsRGB[rightPixel] >= (avgRGBVal - 60) && pixelsRGB[upPixel] >= (avgRGBVal - 60) && pixelsRGB[downPixel] >= (avgRGBVal - 60))
							|| pixelsRGB[curPixel] >= (avgRGBVal - 60)) {

						// Skin colour is summed from mOriginalPixels, which still holds the
						// untouched colour, because mProcessingPixels is being overwritten with 0
						// markers in this same loop.
						int avgSkinColourPixel = mOriginalPixels[curPixel];

						redTemp = Color.red(avgSkinColourPixel);
						greenTemp = Color.green(avgSkinColourPixel);
						blueTemp = Color.blue(avgSkinColourPixel);

						redTotal = redTotal + redTemp;
						greenTotal = greenTotal + greenTemp;
						blueTotal = blueTotal + blueTemp;
						totalPixels++;

					} else {

						mProcessingPixels[curPixel] = 0;

					}
				} else if (pixelsRGB[curPixel] < (avgRGBVal - 60)) {

					// Edge pixels are only marked, never counted as skin
					mProcessingPixels[curPixel] = 0;

				}

			}

		}

		// Extract the mole shape and work out its borders.

		Matrix mtx = new Matrix();
		mtx.postScale(GlobalValues.mPreviewToCanvasRatio, GlobalValues.mPreviewToCanvasRatio);

		// If no interior pixel counted as skin, this division throws ArithmeticException.
		// onPreviewFrame catches it, and the frame is dropped before anything else is shown.
		mAvgSkinRed = redTotal / totalPixels;
		mAvgSkinBlue = blueTotal / totalPixels;
		mAvgSkinGreen = greenTotal / totalPixels;

		LinearLayout detailAnalysisFrameLayout = (LinearLayout) findViewById(R.id.detailAnalysisFrameLayout);
		FrameLayout instructionsFrameLayout = (FrameLayout) findViewById(R.id.instructionsFrame);
		FrameLayout resultsFrameLayout = (FrameLayout) findViewById(R.id.resultFrameLayout);

		// The results are hidden up front and shown again only after a successful trace, so a
		// frame without a mole leaves only the instructions visible.
		detailAnalysisFrameLayout.setVisibility(View.INVISIBLE);
		instructionsFrameLayout.setVisibility(View.VISIBLE);
		resultsFrameLayout.setVisibility(View.INVISIBLE);

		CoordinatePair startCoords = GetStartingCoordinatePair();

		if (startCoords != null) {

			// Initialise mole borders
			mShapeBoxLeft = Integer.MAX_VALUE;
			mShapeBoxRight = 0;
			mShapeBoxTop = Integer.MAX_VALUE;
			mShapeBoxBottom = 0;

			boolean isTraversalSuccesful = false;
			// Up to four starting directions are tried in the order Left, Right, Up, Down. The
			// first one that returns true wins, and the rest are not run.
			boolean tracedFromLeft = TraverseMole(startCoords.getXCoordinate(), startCoords.getYCoordinate(), "Left");
			if (!tracedFromLeft) {

				boolean tracedFromRight = TraverseMole(startCoords.getXCoordinate(), startCoords.getYCoordinate(), "Right");
				if (!tracedFromRight) {

					boolean tracedFromUp = TraverseMole(startCoords.getXCoordinate(), startCoords.getYCoordinate(), "Up");
					if (!tracedFromUp) {

						boolean tracedFromDown = TraverseMole(startCoords.getXCoordinate(), startCoords.getYCoordinate(), "Down");
						if (!tracedFromDown) {

							isTraversalSuccesful = false;

						} else {

							isTraversalSuccesful = true;

						}
					} else {

						isTraversalSuccesful = true;

					}
				} else {

					isTraversalSuccesful = true;

				}
			} else {

				isTraversalSuccesful = true;

			}

			canvas.SetMoleFound(isTraversalSuccesful, true, mViewMode);

			if (isTraversalSuccesful) {

				// Both location lookups run before ProcessImage and DrawColourMap repaint
				// mProcessingPixels. They rely on the 0 and 255 markers being the only non-colour
				// values.
				mAvgSkinLocation = GetAverageSkinLocation();
				mAvgMoleLocation = GetAverageMoleLocation(startCoords);

				// The order matters. ProcessImage sets the average, darkest and lightest mole
				// colours that DrawColourMap ranks against. AnalyseBorderIrregularity needs
				// mTraversedMole from the trace that just succeeded.
				int symmetryPercentage = ProcessImage();

				double totalPercent = 0;

				for (int i = 0; i < mLastSymmetricPercentages.size(); i++) {

					totalPercent = totalPercent + mLastSymmetricPercentages.get(i);
				}

				// The double mean of the history goes to the canvas next to the current frame's
				// symmetry, so both the raw and the smoothed values are shown.
				double symetryPercent = totalPercent / mLastSymmetricPercentages.size();
				DrawColourMap();
				AnalyseBorderIrregularity();

				// Display processed data
				canvas.SetMoleBoundingBox(mShapeBoxLeft, mShapeBoxTop, mShapeBoxRight, mShapeBoxBottom);
				canvas.SetSymetricPercentage(symmetryPercentage, (int) symetryPercent);
				canvas.SetColourIrregularityPercentage(mColourIrregularityRisk);
				canvas.SetEdgeIrregularityPercentage(mEdgeIrregularityRisk);

				canvas.SetAvgMoleAndSkinRGB(mAvgMoleRed, mAvgMoleGreen, mAvgMoleBlue, mAvgSkinRed, mAvgSkinGreen, mAvgSkinBlue, mDarkestMoleRed,
						mDarkestMoleGreen, mDarkestMoleBlue);
				canvas.SetTroubleCoordinates(mTroubleCoordinates, mBigTroubleCoordinates);

				canvas.SetAvgLocations(mAvgSkinLocation, mAvgMoleLocation, mDarkestMoleLocation);

				int curBoundBoxWidth = mShapeBoxRight - mShapeBoxLeft;
				int curBoundBoxHeight = mShapeBoxBottom - mShapeBoxTop;

				Bitmap croppedBitmap;
				Bitmap resizedBitMap;

				// Expand the crop by a margin when there is room for it.
				if (mShapeBoxLeft >= 10 && mShapeBoxTop >= 10 && mShapeBoxBottom < (originalBitmap.getHeight() - 20)
						&& mShapeBoxRight < (originalBitmap.getWidth() - 20)) {

					croppedBitmap = Bitmap.createBitmap(originalBitmap, mShapeBoxLeft - 10, mShapeBoxTop - 10, curBoundBoxWidth + 20, curBoundBoxHeight + 20);
					curBoundBoxWidth = curBoundBoxWidth + 20;
					curBoundBoxHeight = curBoundBoxHeight + 20;

					// mtx scales by the preview-to-canvas ratio, so the ghost mole is drawn at
					// canvas size rather than preview size.
					resizedBitMap = Bitmap.createBitmap(croppedBitmap, 0, 0, curBoundBoxWidth, curBoundBoxHeight, mtx, true);

				} else {

					croppedBitmap = Bitmap.createBitmap(originalBitmap, mShapeBoxLeft, mShapeBoxTop, curBoundBoxWidth, curBoundBoxHeight);

					resizedBitMap = Bitmap.createBitmap(croppedBitmap, 0, 0, curBoundBoxWidth, curBoundBoxHeight, mtx, true);

				}

				canvas.SetGhostMole(resizedBitMap);

				// Only the intermediate crop is recycled here. The scaled bitmap now belongs to
				// the canvas.
				croppedBitmap.recycle();

				// Display risk percentages

				PercentageDisplayCanvas asymmetryCanvas = (PercentageDisplayCanvas) findViewById(R.id.asymmetryDisplayCanvas);
				PercentageDisplayCanvas borderIrregulairtyCanvas = (PercentageDisplayCanvas) findViewById(R.id.borderDisplayCanvas);
				PercentageDisplayCanvas colourIrregulairtyCanvas = (PercentageDisplayCanvas) findViewById(R.id.colourDisplayCanvas);

				// The asymmetry risk comes from the symmetry history that ProcessImage just
				// extended. The other two views show the smoothed values set by DrawColourMap and
				// AnalyseBorderIrregularity.
				int aSymetryRiskPercentage = GetAssymetryRiskPercentage();

				asymmetryCanvas.SetRiskPercentage(aSymetryRiskPercentage);
				borderIrregulairtyCanvas.SetRiskPercentage(mEdgeIrregularityRisk);
				colourIrregulairtyCanvas.SetRiskPercentage(mColourIrregularityRisk);

				detailAnalysisFrameLayout.setVisibility(View.VISIBLE);
				instructionsFrameLayout.setVisibility(View.INVISIBLE);
				resultsFrameLayout.setVisibility(View.VISIBLE);
				detailAnalysisFrameLayout.invalidate();

			} else {

				// A failed trace clears the trouble lists so the canvas does not draw points from
				// an earlier frame. Unlike the no-start branch below, the symmetry history is kept
				// here.
				mTroubleCoordinates = new ArrayList<CoordinatePair>();
				mBigTroubleCoordinates = new ArrayList<CoordinatePair>();
				canvas.SetTroubleCoordinates(mTroubleCoordinates, mBigTroubleCoordinates);
			}
		} else {

			// When no mole pixel lies near the centre, the symmetry history is emptied as well, so
			// smoothing restarts when a mole next appears.
			mLastSymmetricPercentages = new ArrayList<Integer>();
			mTroubleCoordinates = new ArrayList<CoordinatePair>();
			mBigTroubleCoordinates = new ArrayList<CoordinatePair>();
			canvas.SetMoleFound(false, false, mViewMode);
			canvas.SetTroubleCoordinates(mTroubleCoordinates, mBigTroubleCoordinates);

		}

		// Display Processed bitmap
		bitmap.setPixels(mProcessingPixels, 0, GlobalValues.mMoleProcessingSquareLength, 0, 0, GlobalValues.mMoleProcessingSquareLength,
				GlobalValues.mMoleProcessingSquareLength);

		// The marked-up pixels have already been written into the mutable copy. That copy is
		// scaled with the same matrix and stored for the canvas to draw.
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {

			Bitmap rotatedBMPAndScaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
			canvas.StoreMoleImage(rotatedBMPAndScaled);
		}

		canvas.invalidate();

	}

	// Border Irregularity maths
	private void AnalyseBorderIrregularity() {

		// Looks for places where the border reverses direction. For each traced pixel it gathers a
		// window of up to testingDistance pixels behind it and ahead of it in trace order,
		// wrapping around the closed loop. It passes these to a CoordinateCounter, with false for
		// pixels behind and true for pixels ahead, then compares that counter's ahead and behind
		// tallies against the pixel's own heading.
		mTroubleCoordinates = new ArrayList<CoordinatePair>();
		mBigTroubleCoordinates = new ArrayList<CoordinatePair>();

		// The window is one twenty-fifth of the border length: 200 traced pixels give 8. A
		// successful trace takes more than 50 steps, so the list has over 50 entries and the
		// window is at least 2.
		int testingDistance = mTraversedMole.size() / 25;

		for (int i = 0; i < mTraversedMole.size(); i++) {

			CoordinatePair curCoordinatePair = mTraversedMole.get(i);

			CoordinateCounter coordinateCounter = new CoordinateCounter();

			// Near the start of the list, the pixels behind wrap to the end. With size 200, window
			// 8 and i = 3, the behind pixels are 195 to 199 plus 0 to 2, which is 8 pixels. The
			// ahead pixels are 4 to 10, which is 7, because the loop stops before i + 8.
			if (i <= testingDistance) {

				// BEHIND
				int remainder = testingDistance - i;
				int pixelsBehind = mTraversedMole.size() - remainder;
				for (int j = pixelsBehind; j < mTraversedMole.size(); j++) {

					CoordinatePair windowCoordinatePair = mTraversedMole.get(j);
					coordinateCounter.Process(windowCoordinatePair, false);
				}

				for (int j = 0; j < i; j++) {

					CoordinatePair windowCoordinatePair = mTraversedMole.get(j);
					coordinateCounter.Process(windowCoordinatePair, false);
				}

				// AHEAD
				for (int j = i + 1; j < i + testingDistance; j++) {

					CoordinatePair windowCoordinatePair = mTraversedMole.get(j);
					coordinateCounter.Process(windowCoordinatePair, true);
				}

			} else if (i > (mTraversedMole.size() - testingDistance)) {

				// BEHIND
				for (int j = i - testingDistance; j < i; j++) {

					CoordinatePair windowCoordinatePair = mTraversedMole.get(j);
					coordinateCounter.Process(windowCoordinatePair, false);
				}

				// AHEAD
				int end = mTraversedMole.size() - i; // how many ahead before we
														// hit zero

				for (int j = i; j < mTraversedMole.size(); j++) {

					CoordinatePair windowCoordinatePair = mTraversedMole.get(j);
					coordinateCounter.Process(windowCoordinatePair, true);
				}

				end = testingDistance - end;

				for (int j = 0; j < end; j++) {

					CoordinatePair windowCoordinatePair = mTraversedMole.get(j);
					coordinateCounter.Process(windowCoordinatePair, true);
				}
			} else {

				// BEHIND
				for (int j = i - testingDistance; j < i; j++) {

					CoordinatePair windowCoordinatePair = mTraversedMole.get(j);
					coordinateCounter.Process(windowCoordinatePair, false);
				}

				// AHEAD
				for (int j = i + 1; j < i + testingDistance; j++) {

					CoordinatePair windowCoordinatePair = mTraversedMole.get(j);
					coordinateCounter.Process(windowCoordinatePair, true);
				}

			}

			// A pixel is flagged when its window shows a turn back. For a pixel reached moving
			// Left, the pixels ahead must lean Right and the pixels behind must lean Left. The
			// other three headings use the mirrored tests. All comparisons are strict, so a tie is
			// never flagged.
			if (curCoordinatePair.getDirection() == "Left") {

				if (coordinateCounter.getAheadRightCounter() > coordinateCounter.getAheadLeftCounter()  && coordinateCounter.getBehindLeftCounter() > coordinateCounter.getBehindRightCounter()) {

					mTroubleCoordinates.add(curCoordinatePair);

				}

			} else if (curCoordinatePair.getDirection() == "Right") {

				if (coordinateCounter.getAheadLeftCounter() > coordinateCounter.getAheadRightCounter() && coordinateCounter.getBehindRightCounter() > coordinateCounter.getBehindLeftCounter()) {

					mTroubleCoordinates.add(curCoordinatePair);

				}

			} else if (curCoordinatePair.getDirection() == "Up") {

				if (coordinateCounter.getAheadDownCounter() > coordinateCounter.getAheadUpCounter() && coordinateCounter.getBehindUpCounter() > coordinateCounter.getBehindDownCounter()) {

					mTroubleCoordinates.add(curCoordinatePair);

				}

			} else { // Down

				if (coordinateCounter.getAheadUpCounter() > coordinateCounter.getAheadDownCounter() && coordinateCounter.getBehindDownCounter() > coordinateCounter.getBehindUpCounter()) {

					mTroubleCoordinates.add(curCoordinatePair);

				}

			}

		}

		// Flagged pixels are painted red on the border overlay, over the 255 trace markers that
		// TraverseMole wrote there.
		for (int i = 0; i < mTroubleCoordinates.size(); i++) {

			CoordinatePair currentCoord = mTroubleCoordinates.get(i);
			int curPixel = (currentCoord.getYCoordinate() * GlobalValues.mMoleProcessingSquareLength) + currentCoord.getXCoordinate();
			mBorderIrregPixels[curPixel] = Color.RED;
		}

		// Score = (flagged pixels + big trouble count × window) × 3, capped at 95. With 12 flagged
		// pixels and none big, the score is 36. With 32 flagged, it is 96, which is capped to 95.
		int bigTroubleRiskTotal = 0;

		if (mBigTroubleCoordinates.size() > 0) {

			bigTroubleRiskTotal = mBigTroubleCoordinates.size() * testingDistance;

		}

		int borderIrregularityLevel = mTroubleCoordinates.size() + bigTroubleRiskTotal;
		int borderIrregularityRisk = borderIrregularityLevel * 3;

		if (borderIrregularityRisk > 95) {

			borderIrregularityRisk = 95;

		}

		// Adds the frame score to the rolling history. The stored risk is the integer part of the
		// history's mean.
		if (mEdgeIrregSymmetricPercentages.size() > 10) {

			mEdgeIrregSymmetricPercentages.remove(0);
		}

		mEdgeIrregSymmetricPercentages.add(borderIrregularityRisk);

		double totalPercent = 0;

		for (int i = 0; i < mEdgeIrregSymmetricPercentages.size(); i++) {

			totalPercent = totalPercent + mEdgeIrregSymmetricPercentages.get(i);

		}

		double symetryPercent = totalPercent / mEdgeIrregSymmetricPercentages.size();

		mEdgeIrregularityRisk = (int) symetryPercent;

	}

	// Colour Map Mathematics
	private void DrawColourMap() {

		// Ranks each mole pixel in the box by brightness between the darkest and lightest sums
		// that ProcessImage found. Only pixels still equal to 0 are visited, so pixels repainted
		// in view mode 2 are skipped. The box lies between 1 and side minus 2, so every neighbour
		// index read below stays inside the array.
		int curMoleColourRank = mDarkestMoleBlue + mDarkestMoleGreen + mDarkestMoleRed;
		int curMoleColourMax = mLightestMoleBlue + mLightestMoleGreen + mLightestMoleRed;
		int avgMoleRGB = mAvgMoleBlue + mAvgMoleGreen + mAvgMoleRed;
		int moleColourRange = curMoleColourMax - curMoleColourRank;

		int totalTestedPixels = 0;
		int riskCounter = 0;
		int pixelsBelowAverageCounter = 0;
		int pixelsBelowAverageCounter1 = 0;
		int pixelsBelowAverageCounter2 = 0;

		// Now get risk percentage by iterating through all mole pixels and comparing against darkest pixel
		for (int curX = mShapeBoxLeft; curX <= mShapeBoxRight; curX++) { // cols

			for (int curY = mShapeBoxTop; curY <= mShapeBoxBottom; curY++) {

				int curPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				if (mProcessingPixels[curPixel] == 0) {

					totalTestedPixels++;

					int originalPixelColour = mOriginalPixels[curPixel];

					int redTemp = Color.red(originalPixelColour);
					int greenTemp = Color.green(originalPixelColour);
					int blueTemp = Color.blue(originalPixelColour);

					int totalRGB = redTemp + greenTemp + blueTemp;

					boolean isDangerousPixel = false;
					// The danger threshold is 80 percent of the average mole brightness: an
					// average sum of 300 gives 240. A pixel is dangerous only when both it and at
					// least one of its four neighbours fall below the threshold.
					double dangerBelowAveragePercentage = avgMoleRGB - ((double)avgMoleRGB / 5);

					if (totalRGB < dangerBelowAveragePercentage) {

						int leftPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + (curX - 1);
						int rightPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + (curX + 1);
						int upPixel = ((curY - 1) * GlobalValues.mMoleProcessingSquareLength) + curX;
						int downPixel = ((curY + 1) * GlobalValues.mMoleProcessingSquareLength) + curX;

						redTemp = Color.red(mOriginalPixels[leftPixel]);
						greenTemp = Color.green(mOriginalPixels[leftPixel]);
						blueTemp = Color.blue(mOriginalPixels[leftPixel]);

						int leftTotalRGB = redTemp + greenTemp + blueTemp;

						redTemp = Color.red(mOriginalPixels[rightPixel]);
						greenTemp = Color.green(mOriginalPixels[rightPixel]);
						blueTemp = Color.blue(mOriginalPixels[rightPixel]);

						int rightTotalRGB = redTemp + greenTemp + blueTemp;

						redTemp = Color.red(mOriginalPixels[upPixel]);
						greenTemp = Color.green(mOriginalPixels[upPixel]);
						blueTemp = Color.blue(mOriginalPixels[upPixel]);

						int upTotalRGB = redTemp + greenTemp + blueTemp;

						redTemp = Color.red(mOriginalPixels[downPixel]);
						greenTemp = Color.green(mOriginalPixels[downPixel]);
						blueTemp = Color.blue(mOriginalPixels[downPixel]);

						int downTotalRGB = redTemp + greenTemp + blueTemp;

						if (leftTotalRGB < dangerBelowAveragePercentage || rightTotalRGB < dangerBelowAveragePercentage || upTotalRGB < dangerBelowAveragePercentage || downTotalRGB < dangerBelowAveragePercentage) {

							isDangerousPixel = true;

						}

					}

					// 100 percent is the lighter shades
		            double curRankAboveMaxRank = totalRGB - curMoleColourRank;
		            // Position of the pixel between the darkest sum (0) and the lightest sum
		            // (100). With a darkest sum of 150 and a lightest of 450, a pixel at 240 is at
		            // 30 percent and falls in the red band. The lightest shade scores exactly 100
		            // and matches no band, so it keeps colour 0. If darkest and lightest are
		            // equal, the result is NaN, which fails every band test.
		            double curRankPercent = (curRankAboveMaxRank / moleColourRange) * 100;

		            int drawColour = 0;

		            // A dangerous pixel overrides its shade band. Below 20 percent is counted in
		            // pixelsBelowAverageCounter, 20 to 60 percent in pixelsBelowAverageCounter1,
		            // and 60 to 100 percent in pixelsBelowAverageCounter2. Only the first counter
		            // and riskCounter feed the score.
		            if (isDangerousPixel){

		            	drawColour = Color.rgb(255, 220, 255);
		            	riskCounter++;

		            }
		            else if (curRankPercent < 5) {

		            	drawColour = Color.rgb(255, 0, 255);
		            	pixelsBelowAverageCounter++;

		            }
		            else if (curRankPercent >= 5 && curRankPercent < 20) {

		            	drawColour = Color.rgb(255, 0, 255);
		            	pixelsBelowAverageCounter++;

		            } else if (curRankPercent >= 20 && curRankPercent < 40) {

		            	drawColour = Color.rgb(255, 0, 0);
		            	pixelsBelowAverageCounter1++;

		            } else if (curRankPercent >= 40 && curRankPercent < 60) {

		            	drawColour = Color.rgb(255, 64, 0);
		            	pixelsBelowAverageCounter1++;

		            } else if (curRankPercent >= 60 && curRankPercent < 100) {

		            	drawColour = Color.rgb(255, 128, 0);
		            	pixelsBelowAverageCounter2++;

		            }

		            // In view mode 1 the colour map is painted into the live image as well as into
		            // its own overlay.
		            if (mViewMode == 1){

		            	mProcessingPixels[curPixel] = drawColour;

		            }
		            mColourMapPixels[curPixel] = drawColour;

				}
			}
		}

		// The risk stays 2 when no mole pixel was tested. When dangerous pixels exist, their share
		// p decides the band: below 5 the risk is 33 + p, below 15 it is 38 + 3p, below 25 it is
		// 83 + p, and above that 96 + p, always capped at 97. A share of 2 gives 35, 8 gives 62,
		// and 20 gives 103, which is capped to 97.
		int ColourIrregRiskPercentage = 2;

			if (totalTestedPixels > 0){

				if (riskCounter > 0 ){

					double riskAndMostRiskAsPercentage = (((double) riskCounter / (double)totalTestedPixels) * 100);

					if (riskAndMostRiskAsPercentage < 5){

						ColourIrregRiskPercentage = (int) (33 +riskAndMostRiskAsPercentage);

	            	}
	            	else if(riskAndMostRiskAsPercentage < 15 & riskAndMostRiskAsPercentage >= 5 ){

	            		ColourIrregRiskPercentage = (int) (38 + (3 * riskAndMostRiskAsPercentage));

	            	}
	            	else if(riskAndMostRiskAsPercentage < 25 & riskAndMostRiskAsPercentage >= 15){

	            		ColourIrregRiskPercentage = (int) (83 + riskAndMostRiskAsPercentage);

	            	}
	            	else {

	            		ColourIrregRiskPercentage = (int) (96 + riskAndMostRiskAsPercentage);

	            	}

					if (ColourIrregRiskPercentage > 97) {

						ColourIrregRiskPercentage = 97;

					}

				}

				else{

					// Without dangerous pixels, the score is half the share of darkest-band
					// pixels, capped at 33. With 40 of 200 pixels in that band, 0.2 halved is 0.1,
					// giving a score of 10.
					double riskAndMostRiskAsPercentage = ((((double)pixelsBelowAverageCounter / (double)totalTestedPixels) / 2) * 100);
					ColourIrregRiskPercentage = (int) riskAndMostRiskAsPercentage;

					if (ColourIrregRiskPercentage > 33) {

						ColourIrregRiskPercentage = 33;

					}

				}

			}

		// Adds the frame score to the rolling history, as with the other two histories.
		// mColourIrregularityRisk holds the integer part of the mean.
		if (mColourIrregSymmetricPercentages.size() > 10) {

			mColourIrregSymmetricPercentages.remove(0);
		}

		mColourIrregSymmetricPercentages.add(ColourIrregRiskPercentage);

		double totalPercent = 0;

		for (int i = 0; i < mColourIrregSymmetricPercentages.size(); i++) {

			totalPercent = totalPercent + mColourIrregSymmetricPercentages.get(i);

		}

		double symetryPercent = totalPercent / mColourIrregSymmetricPercentages.size();

		mColourIrregularityRisk = (int) symetryPercent;

	}

	/**
	 * Scans the middle row from the left for the first traced border pixel. From there it tries
	 * the point 10 right and 10 down, then 10 right and 10 up, returning the first one that is
	 * mole or border. If neither is, it returns the border pixel itself. If the middle row has no
	 * traced pixel, it falls back to a copy of the starting coordinate.
	 */
	private CoordinatePair GetAverageMoleLocation(CoordinatePair startingCoordinatePair) {

		// Locate the first traced border pixel on the middle row, then probe 10 pixels
		// to the right and 10 pixels above and below it

		int moveCount = 0;
		boolean firstPixelFound = false;
		CoordinatePair returnCoordinate;

		int curY = (GlobalValues.mMoleProcessingSquareLength / 2);

		for (int curX = 0; curX < GlobalValues.mMoleProcessingSquareLength; curX++) {

			int curPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

			if (mProcessingPixels[curPixel] == 255) {

				firstPixelFound = true;
				moveCount = curX;
				break;

			}

		}

		if (firstPixelFound) {

			int downRightPixel = ((curY + 10) * GlobalValues.mMoleProcessingSquareLength) + (moveCount + 10);
			int upRightPixel = ((curY - 10) * GlobalValues.mMoleProcessingSquareLength) + (moveCount + 10);

			if (mProcessingPixels[downRightPixel] == 0 || mProcessingPixels[downRightPixel] == 255) {

				returnCoordinate = new CoordinatePair(moveCount + 10, curY + 10);

			} else if (mProcessingPixels[upRightPixel] == 0 || mProcessingPixels[upRightPixel] == 255) {

				returnCoordinate = new CoordinatePair(moveCount + 10, curY - 10);

			} else {

				returnCoordinate = new CoordinatePair(moveCount, curY);
			}

		} else { // fall back to the starting coordinate

			returnCoordinate = new CoordinatePair(startingCoordinatePair.getXCoordinate(), startingCoordinatePair.getYCoordinate());
		}

		return returnCoordinate;

	}

	/**
	 * Looks on one row, one eighth of the side below the mole's box. It scans left from the middle
	 * column, then right, and returns the first pixel marked neither 0 nor 255. With side 200 and
	 * a box bottom of 150, it scans row 175 over columns 100 down to 26, then 100 up to 174. It
	 * returns null when that row lies outside the square or no pixel qualifies.
	 */
	private CoordinatePair GetAverageSkinLocation() {

		// Find a pixel that isn't mole below the bounding box of the mole,
		// searching left and then right from the middle column.
		// Only searched if that row is still inside the processing square.

		CoordinatePair returnCoordinate = null;

		int searchDownDistance = 0; // used to start the search further down

		int searchDistance = 0;

		searchDistance = GlobalValues.mMoleProcessingSquareLength / 8;
		searchDownDistance = GlobalValues.mMoleProcessingSquareLength / 8;

		// get starting coords.
		int midPointX = GlobalValues.mMoleProcessingSquareLength / 2;

		if ((mShapeBoxBottom + searchDownDistance) < GlobalValues.mMoleProcessingSquareLength) {

			int curY = mShapeBoxBottom + searchDownDistance;
			for (int curX = midPointX; curX > searchDistance; curX--) {

				int curPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				if (mProcessingPixels[curPixel] != 0 && mProcessingPixels[curPixel] != 255) {

					return (new CoordinatePair(curX, curY));

				}
			}

			for (int curX = midPointX; curX < GlobalValues.mMoleProcessingSquareLength - searchDistance; curX++) {

				int curPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				if (mProcessingPixels[curPixel] != 0 && mProcessingPixels[curPixel] != 255) {

					return (new CoordinatePair(curX, curY));

				}
			}

		} else {

			return returnCoordinate;
		}
		return returnCoordinate;
	}

	// Symmetry Maths
	private int ProcessImage() {

		// Measures symmetry by reflecting through the box centre. For each offset in the top-left
		// quarter, it pairs the up-left pixel with the down-right one, and the down-left with the
		// up-right. Any pair containing a mole pixel counts toward moleCounter, and a pair with
		// two mole pixels counts as matched. Traced border pixels hold 255, not 0, so they never
		// count as mole here. If 120 pairs contain a mole pixel and 90 match, symmetry is 75
		// percent.
		int avgPixelColour;
		int matchedPixelCounter = 0; // 1 added for each matched
										// pixel pair in the quarters
		int moleCounter = 0; // 1 added for each pixel pair with at least one mole pixel
		int moleColourCounter = 0; // 1 added for each mole pixel
		int upLeftPixel;
		int upRightPixel;
		int downLeftPixel;
		int downRightPixel;
		// Half the box size, and the loops include it. When the width or height difference is
		// even, the middle column or row maps onto itself. With a box from x 40 to 60, the offset
		// 10 makes both sides read column 50, so those pixels are counted from both directions.
		int bottomQuarterBoundBoxPoint = (int) ((mShapeBoxBottom - mShapeBoxTop) / 2.0);
		int rightQuarterBoundBoxPoint = (int) ((mShapeBoxRight - mShapeBoxLeft) / 2.0);
		int redTemp;
		int greenTemp;
		int blueTemp;
		int redAvgTotal = 0;
		int greenAvgTotal = 0;
		int blueAvgTotal = 0;
		int highestTotal = 0;
		int lowestTotal = Integer.MAX_VALUE;

		for (int curX = 0; curX <= rightQuarterBoundBoxPoint; curX++) {

			for (int curY = 0; curY <= bottomQuarterBoundBoxPoint; curY++) {

				upLeftPixel = ((mShapeBoxTop + curY) * GlobalValues.mMoleProcessingSquareLength) + curX + mShapeBoxLeft;

				downLeftPixel = ((mShapeBoxBottom - curY) * GlobalValues.mMoleProcessingSquareLength) + curX + mShapeBoxLeft;

				upRightPixel = ((mShapeBoxTop + curY) * GlobalValues.mMoleProcessingSquareLength) + mShapeBoxRight - curX;

				downRightPixel = ((mShapeBoxBottom - curY) * GlobalValues.mMoleProcessingSquareLength) + mShapeBoxRight - curX;

				if (mProcessingPixels[upLeftPixel] == 0 || mProcessingPixels[downRightPixel] == 0) { // Check up left and
																										// down right
					moleCounter++;

					if (mProcessingPixels[upLeftPixel] == 0) { // Get RGB for up left pixel if mole pixel

						redTemp = Color.red(mOriginalPixels[upLeftPixel]);
						greenTemp = Color.green(mOriginalPixels[upLeftPixel]);
						blueTemp = Color.blue(mOriginalPixels[upLeftPixel]);

						redAvgTotal = redAvgTotal + redTemp;
						greenAvgTotal = greenAvgTotal + greenTemp;
						blueAvgTotal = blueAvgTotal + blueTemp;

						avgPixelColour = redTemp + greenTemp + blueTemp;

						// The darkest and lightest pixels are tracked by the sum R + G + B. The
						// darkest pixel's position is kept for the canvas, while the lightest only
						// sets the upper end of the range DrawColourMap ranks against.
						if ((avgPixelColour) < lowestTotal) {

							mDarkestMoleRed = redTemp;
							mDarkestMoleBlue = blueTemp;
							mDarkestMoleGreen = greenTemp;

							lowestTotal = avgPixelColour;

							mDarkestMoleLocation = new CoordinatePair((mShapeBoxLeft + curX), (mShapeBoxTop + curY));

						}

						if ((avgPixelColour) > highestTotal) {

							mLightestMoleRed = redTemp;
							mLightestMoleBlue = blueTemp;
							mLightestMoleGreen = greenTemp;

							highestTotal = avgPixelColour;

						}

						moleColourCounter++;

					}

					if (mProcessingPixels[downRightPixel] == 0) { // Get RGB for down right pixel if mole pixel

						redTemp = Color.red(mOriginalPixels[downRightPixel]);
						greenTemp = Color.green(mOriginalPixels[downRightPixel]);
						blueTemp = Color.blue(mOriginalPixels[downRightPixel]);

						redAvgTotal = redAvgTotal + redTemp;
						greenAvgTotal = greenAvgTotal + greenTemp;
						blueAvgTotal = blueAvgTotal + blueTemp;

						avgPixelColour = redTemp + greenTemp + blueTemp;

						if ((avgPixelColour) < lowestTotal) {

							mDarkestMoleRed = redTemp;
							mDarkestMoleBlue = blueTemp;
							mDarkestMoleGreen = greenTemp;

							lowestTotal = avgPixelColour;

							mDarkestMoleLocation = new CoordinatePair((mShapeBoxRight - curX), (mShapeBoxBottom - curY));

						}

						if ((avgPixelColour) > highestTotal) {

							mLightestMoleRed = redTemp;
							mLightestMoleBlue = blueTemp;
							mLightestMoleGreen = greenTemp;

							highestTotal = avgPixelColour;

						}

						moleColourCounter++;

					}

					if (mProcessingPixels[upLeftPixel] == 0 && mProcessingPixels[downRightPixel] == 0) { // if both pixels are mole, a symmetry point

						// In view mode 2 the matched pixels are overwritten with colours in
						// mProcessingPixels. Later tests in this loop, and DrawColourMap, then no
						// longer treat them as mole.
						if (mViewMode == 2) {

							mProcessingPixels[upLeftPixel] = Color.RED;
							mProcessingPixels[downRightPixel] = Color.GREEN;

						}

						mSymetricPixels[upLeftPixel] = Color.RED;
						mSymetricPixels[downRightPixel] = Color.GREEN;

						matchedPixelCounter++;

					}

				}

				if (mProcessingPixels[downLeftPixel] == 0 || mProcessingPixels[upRightPixel] == 0) { // check down left and up right

					moleCounter++;

					if (mProcessingPixels[downLeftPixel] == 0) { // Get RGB for down left pixel if mole pixel

						redTemp = Color.red(mOriginalPixels[downLeftPixel]);
						greenTemp = Color.green(mOriginalPixels[downLeftPixel]);
						blueTemp = Color.blue(mOriginalPixels[downLeftPixel]);

						redAvgTotal = redAvgTotal + redTemp;
						greenAvgTotal = greenAvgTotal + greenTemp;
						blueAvgTotal = blueAvgTotal + blueTemp;

						avgPixelColour = redTemp + greenTemp + blueTemp;

						if ((avgPixelColour) < lowestTotal) {

							mDarkestMoleRed = redTemp;
							mDarkestMoleBlue = blueTemp;
							mDarkestMoleGreen = greenTemp;

							lowestTotal = avgPixelColour;

							mDarkestMoleLocation = new CoordinatePair((mShapeBoxLeft + curX), (mShapeBoxBottom - curY));

						}

						if ((avgPixelColour) > highestTotal) {

							mLightestMoleRed = redTemp;
							mLightestMoleBlue = blueTemp;
							mLightestMoleGreen = greenTemp;

							highestTotal = avgPixelColour;

						}

						moleColourCounter++;

					}

					if (mProcessingPixels[upRightPixel] == 0) { // Get RGB for up right pixel if mole pixel

						redTemp = Color.red(mOriginalPixels[upRightPixel]);
						greenTemp = Color.green(mOriginalPixels[upRightPixel]);
						blueTemp = Color.blue(mOriginalPixels[upRightPixel]);

						redAvgTotal = redAvgTotal + redTemp;
						greenAvgTotal = greenAvgTotal + greenTemp;
						blueAvgTotal = blueAvgTotal + blueTemp;

						avgPixelColour = redTemp + greenTemp + blueTemp;

						if ((avgPixelColour) < lowestTotal) {

							mDarkestMoleRed = redTemp;
							mDarkestMoleBlue = blueTemp;
							mDarkestMoleGreen = greenTemp;

							lowestTotal = avgPixelColour;

							mDarkestMoleLocation = new CoordinatePair((mShapeBoxRight - curX), (mShapeBoxTop + curY));

						}

						if ((avgPixelColour) > highestTotal) {

							mLightestMoleRed = redTemp;
							mLightestMoleBlue = blueTemp;
							mLightestMoleGreen = greenTemp;

							highestTotal = avgPixelColour;

						}

						moleColourCounter++;

					}

					if (mProcessingPixels[downLeftPixel] == 0 && mProcessingPixels[upRightPixel] == 0) {
						// if both pixels are mole, a symmetry point

						if (mViewMode == 2) {

							mProcessingPixels[downLeftPixel] = Color.YELLOW;
							mProcessingPixels[upRightPixel] = Color.BLUE;

						}

						matchedPixelCounter++;
						mSymetricPixels[downLeftPixel] = Color.YELLOW;
						mSymetricPixels[upRightPixel] = Color.BLUE;

					}

				}

			}

			// Get the latest average colours.
			if (moleColourCounter > 0) {

				// The averages are recomputed after every column, inside the outer loop. Only the
				// last column's result remains, covering every mole pixel visited. They are set to
				// 0 when no mole pixel was found.
				mAvgMoleRed = redAvgTotal / moleColourCounter;
				mAvgMoleGreen = greenAvgTotal / moleColourCounter;
				mAvgMoleBlue = blueAvgTotal / moleColourCounter;

			} else {

				mAvgMoleRed = 0;
				mAvgMoleGreen = 0;
				mAvgMoleBlue = 0;

			}

		}

		// The history is trimmed before the new value is added, so it never holds more than eleven
		// entries.
		if (mLastSymmetricPercentages.size() > 10) {

			mLastSymmetricPercentages.remove(0);
		}

		double symetryPercentage;

		// A box with no mole pairs scores 0 percent symmetry rather than dividing by zero.
		if (moleCounter > 0) {

			symetryPercentage = (((double) matchedPixelCounter) / ((double) moleCounter)) * 100;

		} else {

			symetryPercentage = 0;

		}

		mLastSymmetricPercentages.add((int) symetryPercentage);

		return (int) symetryPercentage;

	}

	/**
	 * First walks straight from the start pixel in the given direction, across mole or traced
	 * pixels, until it steps off them. It then backs up one pixel and heads the opposite way. It
	 * returns false if this walk reaches the edge of the square. The second phase follows the
	 * border from that pixel and succeeds only by returning there.
	 */
	private boolean TraverseMole(int curX, int curY, String direction) {

		boolean morePixelsAhead = true;
		int processedPixel;
		String traversalDirection = "";
		int processStartX;
		int processStartY;
		boolean isTraversalSuccesful = false;
		mTraversedMole = new LinkedList<CoordinatePair>();
		int moleMinX = Integer.MAX_VALUE;
		int moleMinY = Integer.MAX_VALUE;
		int moleMaxX = 0;
		int moleMaxY = 0;

		if (direction == "Left") {

			while (morePixelsAhead) {

				// The bound is checked before indexing, so stepping past column 0 ends the attempt
				// rather than reading outside the row.
				if (curX < 0) { // match not found

					return false;
				}

				processedPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				if (mProcessingPixels[processedPixel] == 0 || mProcessingPixels[processedPixel] == 255) { // more pixels to the left

					curX = curX - 1;
				}

				else { // no more pixels to the left

					curX = curX + 1;
					traversalDirection = "Right";
					morePixelsAhead = false;

				}
			}
		} else if (direction == "Right") {

			while (morePixelsAhead) {

				// The last column is never stepped onto, because the attempt fails as soon as curX
				// reaches side minus 1.
				if (curX >= (GlobalValues.mMoleProcessingSquareLength - 1)) { // match not found

					return false;
				}

				processedPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				if (mProcessingPixels[processedPixel] == 0 || mProcessingPixels[processedPixel] == 255) { // more pixels to the right

					curX = curX + 1;
				}

				else { // no more pixels to the right

					curX = curX - 1;
					traversalDirection = "Left";
					morePixelsAhead = false;
				}
			}
		} else if (direction == "Up") {

			while (morePixelsAhead) {

				if (curY < 0) { // match not found

					return false;
				}

				processedPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				if (mProcessingPixels[processedPixel] == 0 || mProcessingPixels[processedPixel] == 255) { // more pixels upwards

					curY = curY - 1;
				}

				else { // no more pixels upwards

					curY = curY + 1;
					traversalDirection = "Down";
					morePixelsAhead = false;

				}
			}

		} else {

			while (morePixelsAhead) {

				if (curY >= (GlobalValues.mMoleProcessingSquareLength - 1)) { // match not found

					return false;
				}

				processedPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				if (mProcessingPixels[processedPixel] == 0 || mProcessingPixels[processedPixel] == 255) { // more pixels downwards

					curY = curY + 1;
				}

				else { // no more pixels downwards

					curY = curY - 1;
					traversalDirection = "Up";
					morePixelsAhead = false;
				}
			}
		}

		boolean traversalFinished = false;
		int stepCounter = 0;

		processStartX = curX;
		processStartY = curY;

		while (!traversalFinished) {

			// Walk along the mole border, marking each visited pixel as traced,
			// and turn towards the next mole or traced pixel.

			if (curX > 0 && curY > 0 && curX < (GlobalValues.mMoleProcessingSquareLength - 1) && curY < (GlobalValues.mMoleProcessingSquareLength - 1)) {

				int leftPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + (curX - 1);
				int rightPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + (curX + 1);
				int upPixel = ((curY - 1) * GlobalValues.mMoleProcessingSquareLength) + curX;
				int downPixel = ((curY + 1) * GlobalValues.mMoleProcessingSquareLength) + curX;
				int centerPixel = (GlobalValues.mMoleProcessingSquareLength * curY) + curX;

				if (curX < moleMinX) {

					moleMinX = curX;

				}

				if (curY < moleMinY) {

					moleMinY = curY;

				}

				if (curX > moleMaxX) {

					moleMaxX = curX;

				}

				if (curY > moleMaxY) {

					moleMaxY = curY;

				}

				// The pixel is marked as traced in the working frame and in both overlays. Traced
				// pixels stay walkable, so the walk can pass back over its own path.
				mBorderIrregPixels[centerPixel] = 255;
				mProcessingPixels[centerPixel] = 255;
				mSymetricPixels[centerPixel] = 255;

				mTraversedMole.add(new CoordinatePair(curX, curY, traversalDirection));

				if (curX < mShapeBoxLeft) {
					mShapeBoxLeft = curX;
				}

				if (curX > mShapeBoxRight) {
					mShapeBoxRight = curX;
				}

				if (curY < mShapeBoxTop) {
					mShapeBoxTop = curY;
				}

				if (curY > mShapeBoxBottom) {
					mShapeBoxBottom = curY;
				}

				// Each heading tries the turn to its left on screen first, then straight on, then
				// a right turn, then back. Heading Right tries Up first, Up tries Left, Left tries
				// Down, and Down tries Right. If no neighbour is walkable, the position stays the
				// same and the step counter still advances.
				if (traversalDirection == "Right") { // align top and right first

					if (mProcessingPixels[upPixel] == 0 || mProcessingPixels[upPixel] == 255) {

						curY = curY - 1;
						traversalDirection = "Up";

					} else if (mProcessingPixels[rightPixel] == 0 || mProcessingPixels[rightPixel] == 255) {

						curX = curX + 1;
						traversalDirection = "Right";

					} else if (mProcessingPixels[downPixel] == 0 || mProcessingPixels[downPixel] == 255) {

						curY = curY + 1;
						traversalDirection = "Down";

					} else if (mProcessingPixels[leftPixel] == 0 || mProcessingPixels[leftPixel] == 255) {

						curX = curX - 1;
						traversalDirection = "Left";

					}

				} else if (traversalDirection == "Up") { // align up with left

					if (mProcessingPixels[leftPixel] == 0 || mProcessingPixels[leftPixel] == 255) {

						curX = curX - 1;
						traversalDirection = "Left";

					} else if (mProcessingPixels[upPixel] == 0 || mProcessingPixels[upPixel] == 255) {

						curY = curY - 1;
						traversalDirection = "Up";

					} else if (mProcessingPixels[rightPixel] == 0 || mProcessingPixels[rightPixel] == 255) {

						curX = curX + 1;
						traversalDirection = "Right";

					} else if (mProcessingPixels[downPixel] == 0 || mProcessingPixels[downPixel] == 255) {

						curY = curY + 1;
						traversalDirection = "Down";

					}

				} else if (traversalDirection == "Left") {

					if (mProcessingPixels[downPixel] == 0 || mProcessingPixels[downPixel] == 255) {

						curY = curY + 1;
						traversalDirection = "Down";

					} else if (mProcessingPixels[leftPixel] == 0 || mProcessingPixels[leftPixel] == 255) {

						curX = curX - 1;
						traversalDirection = "Left";

					} else if (mProcessingPixels[upPixel] == 0 || mProcessingPixels[upPixel] == 255) {

						curY = curY - 1;
						traversalDirection = "Up";

					} else if (mProcessingPixels[rightPixel] == 0 || mProcessingPixels[rightPixel] == 255) {

						curX = curX + 1;
						traversalDirection = "Right";

					}

				} else if (traversalDirection == "Down") {

					if (mProcessingPixels[rightPixel] == 0 || mProcessingPixels[rightPixel] == 255) {

						curX = curX + 1;
						traversalDirection = "Right";

					} else if (mProcessingPixels[downPixel] == 0 || mProcessingPixels[downPixel] == 255) {

						curY = curY + 1;
						traversalDirection = "Down";

					} else if (mProcessingPixels[leftPixel] == 0 || mProcessingPixels[leftPixel] == 255) {

						curX = curX - 1;
						traversalDirection = "Left";

					} else if (mProcessingPixels[upPixel] == 0 || mProcessingPixels[upPixel] == 255) {

						curY = curY - 1;
						traversalDirection = "Up";

					}

				}

			} else {

				// Reached the edge of the processing square
				return false;
			}

			// The trace can end only after more than 50 steps, and only on the start pixel. An
			// isolated single pixel stays on its start, and after 51 steps its box has zero size,
			// so 4 marks divided by 0 gives infinity, which counts as a failed trace.
			if (stepCounter > 50 && curX == processStartX && curY == processStartY) {

				// Back at the start: count mole or traced pixels along the edges of the traced
				// bounding box. Over 80% means the trace did not follow the outer border.

				int totalPixelsInSquare = 0;
				int counter = 0;

				for (int i = moleMinX; i <= moleMaxX; i++) {

					int iTest = (GlobalValues.mMoleProcessingSquareLength * moleMinY) + i;
					int jTest = (GlobalValues.mMoleProcessingSquareLength * moleMaxY) + i;

					if (mProcessingPixels[iTest] == 255 || mProcessingPixels[iTest] == 0) {

						counter++;
					}

					if (mProcessingPixels[jTest] == 255 || mProcessingPixels[jTest] == 0) {

						counter++;
					}

				}

				for (int j = moleMinY; j <= moleMaxY; j++) {

					int iTest = (GlobalValues.mMoleProcessingSquareLength * j) + moleMinX;
					int jTest = (GlobalValues.mMoleProcessingSquareLength * j) + moleMaxX;

					if (mProcessingPixels[iTest] == 255 || mProcessingPixels[iTest] == 0) {

						counter++;
					}

					if (mProcessingPixels[jTest] == 255 || mProcessingPixels[jTest] == 0) {

						counter++;
					}

				}

				// The denominator is twice the width span plus twice the height span, while the
				// loops sample both edge rows and both edge columns including their ends. A 41 by
				// 41 box has 160 in the denominator and 164 samples, so a fully marked border
				// scores above 100 percent. More than 128 marked samples fail the trace.
				totalPixelsInSquare = ((moleMaxX - moleMinX) * 2) + ((moleMaxY - moleMinY) * 2);
				double percentageFilled = ((double) counter / (double) totalPixelsInSquare) * 100;

				if (percentageFilled > 80) {

					traversalFinished = true;
					isTraversalSuccesful = false;

				}

				else {

					traversalFinished = true;
					isTraversalSuccesful = true;

				}

			}

			stepCounter++;
		}

		return isTraversalSuccesful;

	}

	/**
	 * Runs at the end of every onResume. It empties the three rolling histories, sets view mode 1,
	 * hides the loading overlay and attaches the touch listener. Frames are delivered on the main
	 * thread, so none is processed before these lists exist.
	 */
	private void InitializeActivity() {

		// Initialise risk histories
		mLastSymmetricPercentages = new ArrayList<Integer>();
		mColourIrregSymmetricPercentages = new ArrayList<Integer>();
		mEdgeIrregSymmetricPercentages = new ArrayList<Integer>();

		mViewMode = 1;

		RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		loadingLayout.setVisibility(View.INVISIBLE);

		CameraCanvas curCameraCanvas = (CameraCanvas) findViewById(R.id.cameraCanvas);
		curCameraCanvas.setOnTouchListener(touchListener);
		curCameraCanvas.invalidate();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("MOLECAM", "ONCREATE FIRED");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spotanalysis);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is not reference counted, so repeated acquire calls do not stack and a
		// single release frees it. Each acquire keeps the screen dim-awake for 2000 × 60 = 120000
		// ms, which is two minutes.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DoctorMole Camera");
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire(2000 * 60);
	}

	@Override
	protected void onPause() {

		// The preview callback is removed before the preview stops and the camera is released, so
		// no frame arrives after release. Every step sits in one try block with an empty catch, so
		// a step that throws leaves the later ones undone.
		super.onPause();
		Log.d("MOLECAM", "ONPAUSE FIRED");
		try {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			// Cancelling the timer stops ProcessImageData from running after the activity has
			// paused.
			if (mCountDownTimer != null) mCountDownTimer.cancel();
			mWakeLock.release();
			System.gc();

		} catch (Exception e) {

		}

	}

	@Override
	protected void onStart() {

		Log.d("MOLECAM", "ONSTART FIRED");
		super.onStart();
	}

	@Override
	protected void onRestart() {

		Log.d("MOLECAM", "ONRESTART FIRED");
		super.onRestart();
	}

	@Override
	protected void onStop() {

		Log.d("MOLECAM", "ONSTOP FIRED");
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		Log.d("MOLECAM", "ONSTOP FIRED");
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		Log.d("MOLECAM", "ONRESUME FIRED");
		try {

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// The camera is reopened on every resume because onPause released it. Callbacks go to
			// the main thread that opened it.
			mCamera = Camera.open();
			mCamera.setPreviewCallback(mFrame);

			mPreview = new CameraPreview(getBaseContext(), mCamera, display);

			FrameLayout previewFrame = (FrameLayout) findViewById(R.id.cameraPreview);

			// Old preview views are removed first, so repeated resumes do not stack another
			// preview surface in the frame.
			if (previewFrame.getChildCount() > 0) {

				previewFrame.removeAllViews();
			}

			previewFrame.addView(mPreview);
			mWakeLock.acquire(2000 * 60);
		} catch (Exception e) {

		}
		// Called outside the try block, so the activity state is reset even when opening the
		// camera throws.
		InitializeActivity();
	}

}
