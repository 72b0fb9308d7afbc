/*
 * Shows the live camera preview on a SurfaceView and, when the surface is created, picks a preview
 * size and display rotation. The chosen sizes and orientation are published through static
 * GlobalValues fields, which CameraCanvas reads for its layout. Control runs from surfaceCreated
 * to SetCameraProperties to getOptimalPreviewSize, and only then is the camera attached to the
 * holder and the preview started. The camera is supplied by the caller; surfaceChanged and
 * surfaceDestroyed only log.
 */
package com.priberia.doctormole;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

//A basic Camera preview class
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;
	private Display mDisplay;
	private static final String TAG = "Camera";

    public CameraPreview(Context context, Camera camera, Display display) 
    {
        super(context);
        mCamera = camera;
		mDisplay = display;
		
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        // Without this registration surfaceCreated would never run and the preview would never
        // start.
        mHolder.addCallback(this);
        // deprecated setting
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) 
    {
         // The Surface has been created, now tell the camera where to draw the preview.
        try {
			Log.d("SHIPPY", "SURFACECREATED FIRED");
			// Parameters are set before the preview starts, because the Camera API does not allow
			// the preview size to change while the preview is running.
			SetCameraProperties(this.getWidth(), this.getHeight());
			mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) 
    {
		Log.d("SHIPPY", "SURFACEDESTROYED FIRED");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
		Log.d("SHIPPY", "SURFACECHANGED FIRED");
    }
	
		/**
		 * width and height are this view's size.
		 */
		private void SetCameraProperties(int width, int height)
		{
			Camera.Parameters parameters;
			parameters = mCamera.getParameters();
			Camera.Size optSize;

			// In rotations 0 and 180 height and width are swapped, so the target ratio is height
			// over width, e.g. a 720x1280 view asks for 1280/720 to match the sensor's landscape
			// sizes.
			if (mDisplay.getOrientation() == Surface.ROTATION_0 
			|| mDisplay.getOrientation() == Surface.ROTATION_180)
			{
   				optSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), height, width);
			}
			else
			{
				optSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
			}
		
			// The canvas size is the view size, while the preview size is the chosen camera size
			// before any rotation.
			GlobalValues.mCameraPreviewSizeHeight = optSize.height;
			GlobalValues.mCameraPreviewSizeWidth = optSize.width;
			GlobalValues.mCameraCanvasHeight = height;
			GlobalValues.mCameraCanvasWidth = width;

		   // Rotation 0 turns the display 90 degrees and swaps the post-rotate sizes. Rotation 90
		   // makes no setDisplayOrientation call and keeps them, 180 turns 180 and swaps them, and
		   // 270 turns 180 and keeps them.
		   if (mDisplay.getOrientation() == Surface.ROTATION_0) {
			   GlobalValues.mCameraOrientation = 90;
			   mCamera.setDisplayOrientation(90);
			   parameters.setPreviewSize(optSize.width, optSize.height);
				GlobalValues.mCameraPreviewSizePostRotateHeight = optSize.width;
				GlobalValues.mCameraPreviewSizePostRotateWidth = optSize.height;
		   }

		   if (mDisplay.getOrientation() == Surface.ROTATION_90) {
			   GlobalValues.mCameraOrientation = 0;
				parameters.setPreviewSize(optSize.width, optSize.height);
				GlobalValues.mCameraPreviewSizePostRotateWidth = optSize.width;
				GlobalValues.mCameraPreviewSizePostRotateHeight = optSize.height;
			}

			if (mDisplay.getOrientation() == Surface.ROTATION_180) {
			   GlobalValues.mCameraOrientation = 180;
			   mCamera.setDisplayOrientation(180);
				parameters.setPreviewSize(optSize.width, optSize.height);
				GlobalValues.mCameraPreviewSizePostRotateHeight = optSize.width;
				GlobalValues.mCameraPreviewSizePostRotateWidth = optSize.height;
			}

			if (mDisplay.getOrientation() == Surface.ROTATION_270) {
				parameters.setPreviewSize(optSize.width, optSize.height);
				GlobalValues.mCameraPreviewSizePostRotateWidth = optSize.width;
				GlobalValues.mCameraPreviewSizePostRotateHeight = optSize.height;
				mCamera.setDisplayOrientation(180);
			   GlobalValues.mCameraOrientation = 180;
			}

			// Runs only after every size and orientation field above has been assigned.
			GlobalValues.SetCameraCanvasGlobals();

			// A single setParameters call applies the preview size and the auto focus mode
			// together.
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			mCamera.setParameters(parameters);
		}
		
		
		/**
		 * w over h gives the target ratio; a null size list returns null.
		 */
		private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
			if (sizes == null) return null;

			double targetRatio = (double)w/h;
			Camera.Size optimalSize = null;

			//take 320 x 240 if it is there; otherwise a size with the target ratio and a small side between 120 and 300,
			//else the narrowest size with the target ratio
			for (int i = sizes.size() - 1; i >=0; i--) {
				Camera.Size size = sizes.get(i);
			   
				if ((size.height == 240 && size.width == 320) || (size.width == 240 && size.height == 320))
				{
					optimalSize = size;
					return optimalSize;
				}

			   double currentRatio = (double)size.width/size.height;
			   			   
			   if (targetRatio == currentRatio)
			   {
				   if (size.width < size.height)
				   {
					   if ((size.width < 300) && (size.width >= 120))
					   {
						   optimalSize = size;
						   return optimalSize;
					   }
				   }
				   else
				   {
					   if ((size.height < 300) && (size.height >= 120))
					   {
						   optimalSize = size;
						   return optimalSize;
					   }
				   }

				   if (optimalSize == null)
					{
						optimalSize = size;
					}
					else
					{
						if (size.width < optimalSize.width)
						{
							optimalSize = size;
						}
					}
				}
			}

			if (optimalSize != null)
				return optimalSize;
			
			//otherwise find the size closest to the target height.
			double minDiff = Double.MAX_VALUE;
			int targetHeight = h;

			// Try to find an size match aspect ratio and size
			for (Camera.Size size : sizes) {
				double ratio = (double) size.width / size.height;
				// The fallback accepts ratios within 0.1 of the target and keeps the height
				// closest to h, e.g. at a target of 1.333, 640x480 passes and 800x480 (1.667) is
				// skipped.
				if (Math.abs(ratio - targetRatio) > 0.1) continue;
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}

			// Cannot find the one match the aspect ratio, ignore the requirement
			if (optimalSize == null) {
				// Last resort: ignore the ratio and take the height closest to h.
				minDiff = Double.MAX_VALUE;
				for (Camera.Size size : sizes) {
					if (Math.abs(size.height - targetHeight) < minDiff) {
						optimalSize = size;
						minDiff = Math.abs(size.height - targetHeight);
					}
				}
			}
			   
			return optimalSize;
		}
		
}
