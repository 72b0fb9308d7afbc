/*
 * Mutable static camera and canvas sizes shared across the app. Callers first set the
 * post-rotation preview size and canvas width, then call SetCameraCanvasGlobals to derive the
 * preview-to-canvas ratio and the central processing square's side, pixel count, half side and
 * centre pixel index. Every field starts at 0 until it is written.
 */
package com.priberia.doctormole;

public class GlobalValues {

    public static int mCameraPreviewSizeWidth = 0;
    public static int mCameraPreviewSizeHeight = 0;
    
    // post rotate
    public static int mCameraPreviewSizePostRotateWidth = 0;
    public static int mCameraPreviewSizePostRotateHeight = 0;
    
    // for the processing square in the middle of the screen
    public static int mMoleProcessingSquareLength = 0;
    public static int mTotalMoleProcessingPixels = 0;

    public static int mCameraCanvasWidth = 0;
    public static int mCameraCanvasHeight = 0;
    
    public static float mPreviewToCanvasRatio = 0;  
    
    public static int mCentreMoleProcessingPixel = 0;    
                	    
	public static int mCameraOrientation = 0;
	public static int mMidSquareLength;
   
	/*
	 * Assume that rotate has already been performed
	 */
    public static void SetCameraCanvasGlobals(){
        
        // Computed before the width check: with a post-rotate width of 0, float division gives
        // Infinity or NaN rather than throwing.
        mPreviewToCanvasRatio = (float)mCameraCanvasWidth / mCameraPreviewSizePostRotateWidth;
        
        if (mCameraPreviewSizePostRotateWidth > 0){
        	// The square side is 40% of the post-rotation width, rounded up: a width of 480 gives
        	// 192.
        	mMoleProcessingSquareLength = (int)Math.ceil((mCameraPreviewSizePostRotateWidth / 2.5 ));
        } else {
        	mMoleProcessingSquareLength = 0;
        }
        
    	mTotalMoleProcessingPixels = mMoleProcessingSquareLength * mMoleProcessingSquareLength;
    	mMidSquareLength = mMoleProcessingSquareLength / 2;
    	// For 192, this gives 36864 / 2 + 96 = 18528, which is 96 × 192 + 96, the row-major index
    	// of pixel (96, 96) in the square.
    	mCentreMoleProcessingPixel = (mTotalMoleProcessingPixels / 2) + (mMoleProcessingSquareLength / 2);
    	
    }	    

}
