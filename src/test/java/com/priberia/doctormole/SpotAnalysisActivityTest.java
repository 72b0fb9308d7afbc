/*
 * Drives the camera screen under Robolectric. The @Before step stores the disclaimer as read and
 * reaches SpotAnalysisActivity through home's Check a mole intent. It then fires the preview
 * surface callbacks itself so the activity takes its camera, and mCamera is read only after that.
 * Tests feed synthetic NV21 frames through the shadow camera's preview callback and read the
 * outcome from CameraCanvas fields, the risk canvases and started intents, advancing the main
 * looper's clock for the timed analysis.
 */
package com.priberia.doctormole;

import static com.priberia.doctormole.Helpers.click;
import static com.priberia.doctormole.Helpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpotAnalysisActivityTest {

    /**
     * Kept so tests can pause and resume the same activity.
     */
    private ActivityController<SpotAnalysisActivity> mController;
    private SpotAnalysisActivity mActivity;
    /**
     * Read by reflection, and read again after each surface creation.
     */
    private Camera mCamera;
    private CameraCanvas mCanvas;

    /** Opens the camera screen from home, as the app does once the disclaimer was accepted. */
    @Before
    public void openCameraScreen() {
        ProcessingResultDataSource data = Helpers.openData();
        data.setHasReadDisclaimer(true);
        data.close();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        click(home, "Check a mole");
        Intent intent = shadowOf(home).getNextStartedActivity();
        mController = Robolectric.buildActivity(SpotAnalysisActivity.class, intent).setup();
        mActivity = mController.get();
        idle();
        createPreviewSurface();
        mCanvas = (CameraCanvas) mActivity.findViewById(R.id.cameraCanvas);
    }

    /** Plays the host's part: the preview surface is created, and the camera is taken from it. */
    private void createPreviewSurface() {
        CameraPreview preview = (CameraPreview) ((FrameLayout) mActivity.findViewById(R.id.cameraPreview)).getChildAt(0);
        // Robolectric's fake holder only collects callbacks, so each one is told by hand that the
        // surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Must follow the callbacks, which are where the activity takes its camera.
        mCamera = ReflectionHelpers.getField(mActivity, "mCamera");
    }

    /**
     * An NV21 frame at the camera's preview size: light skin (luma 200) with a dark mole (luma 50)
     * of the given radius in the centre and, for a blotchy mole, a darker (luma 10) bulge to its
     * upper right. Radius 0 gives bare skin.
     */
    private byte[] frame(int radius, boolean blotchy) {
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes, then half as many interleaved chroma bytes: 76,800 +
        // 38,400 = 115,200 at 320x240.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                double dx = x - size.width / 2.0;
                double dy = y - size.height / 2.0;
                int luma = 200;
                if (dx * dx + dy * dy <= radius * radius) {
                    luma = 50;
                }
                // The bulge is centred 0.8r right and 0.8r up, since y grows downward, with radius
                // r/√2. For r = 18 its centre is about 20.4 pixels from the mole's, outside the
                // disk. It reaches from about 7.7 to 33.1 pixels out, so the mole becomes
                // lopsided.
                if (blotchy && Math.pow(dx - radius * 0.8, 2) + Math.pow(dy + radius * 0.8, 2) <= radius * radius / 2.0) {
                    luma = 10;
                }
                // Luma over 127 wraps to a negative byte; readers take it as unsigned, as the host
                // encoder does with & 0xff.
                nv21[y * size.width + x] = (byte) luma;
            }
        }
        // Chroma 128 means zero colour difference, so the frame is grey and red equals luma: 50 in
        // the mole and 200 on the skin.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        return nv21;
    }

    private void deliver(byte[] frame) {
        // Calls the preview callback the activity registered, as the camera would. idle then runs
        // what the callback posted, so the views are current.
        shadowOf(mCamera).invokePreviewCallback(frame);
        idle();
    }

    private int shownRisk(int canvasId) {
        return Helpers.shownRisk(mActivity.findViewById(canvasId));
    }

    @Test
    public void liveAnalysisFindsTracesAndScoresTheMole() {
        // The preview surface chose the camera's 320x240 size; rotated, the centre square is 96.
        assertEquals(96, GlobalValues.mMoleProcessingSquareLength);

        // A radius-18 mole spans 37 pixels, well inside the 96 square.
        deliver(frame(18, false));
        assertTrue(mCanvas.mMoleFound);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.resultFrameLayout).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.instructionsFrame).getVisibility());
        assertNotNull(ReflectionHelpers.getField(mCanvas, "mGhostBitmap"));
        // A round, even mole: fully symmetric, one shade, smooth border.
        assertEquals(100, mCanvas.mSymetricPercentage);
        assertEquals(0, shownRisk(R.id.asymmetryDisplayCanvas));
        assertEquals(mCanvas.mColourIrregularityPercentage, shownRisk(R.id.colourDisplayCanvas));
        assertEquals(mCanvas.mEdgeIrregularityPercentage, shownRisk(R.id.borderDisplayCanvas));
        // Both must stay below 34, while the blotchy test expects colour at 67 or more.
        assertTrue(shownRisk(R.id.colourDisplayCanvas) < 34 && shownRisk(R.id.borderDisplayCanvas) < 34);
        assertTrue(mCanvas.mAvgMoleRed < 70 && mCanvas.mAvgSkinRed > 180);

        // A bare frame must undo the found state and swap the two frames back.
        deliver(frame(0, false));
        assertFalse(mCanvas.mMoleFound);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.instructionsFrame).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.resultFrameLayout).getVisibility());
    }

    @Test
    public void blotchyLopsidedMoleScoresHigherThanARoundOne() {
        // The bulge lies mostly outside the disk, so the mole's halves no longer match.
        deliver(frame(18, true));
        assertTrue(mCanvas.mMoleFound);
        assertTrue(mCanvas.mSymetricPercentage < 90);
        assertTrue(shownRisk(R.id.asymmetryDisplayCanvas) > 0);
        // Dark patches inside the mole put the colour risk in its high band.
        assertTrue(shownRisk(R.id.colourDisplayCanvas) >= 67);
    }

    @Test
    public void reverseLandscapeTurnsThePreviewHalfWayRound() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // Pause and resume make the activity read the new rotation. The surface is then created
        // again and the camera re-read.
        mController.pause().resume();
        createPreviewSurface();
        assertEquals(180, GlobalValues.mCameraOrientation);
        assertEquals(180, shadowOf(mCamera).getDisplayOrientation());
        assertEquals(320, GlobalValues.mCameraPreviewSizePostRotateWidth);
    }

    @Test
    public void pauseReleasesTheWakeLockAndResumeTakesItAgain() {
        // The test keeps this one lock, so resume must acquire the same lock again; a new lock
        // would leave this one released.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        mController.pause();
        assertFalse(wakeLock.isHeld());
        mController.resume();
        assertTrue(wakeLock.isHeld());
    }

    @Test
    public void borderTurnsAreCountedByDirectionWhateverStringHoldsIt() {
        CoordinateCounter counter = new CoordinateCounter();
        // new String and StringBuilder give distinct objects equal to the literals, so directions
        // must be compared with equals, not ==. By the asserted counters, true counts as ahead and
        // false as behind.
        counter.Process(new CoordinatePair(1, 1, new String("Left")), true);
        counter.Process(new CoordinatePair(1, 2, new StringBuilder("Up").toString()), false);
        assertEquals(1, counter.getAheadLeftCounter());
        assertEquals(1, counter.getBehindUpCounter());
        assertEquals(0, counter.getAheadDownCounter() + counter.getBehindDownCounter());
    }

    @Test
    public void tapDrawsTheFocusSquareAndAutofocusClearsIt() {
        long now = SystemClock.uptimeMillis();
        mCanvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        assertTrue((Boolean) ReflectionHelpers.getField(mCanvas, "mDrawAutoFocus"));

        click(mActivity, "Focus");
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.tapScreenTextView).getVisibility());
        assertTrue(shadowOf(mCamera).hasRequestedAutoFocus());
        // A successful autofocus result clears the square.
        shadowOf(mCamera).invokeAutoFocusCallback(true, mCamera);
        assertFalse((Boolean) ReflectionHelpers.getField(mCanvas, "mDrawAutoFocus"));
    }

    @Test
    public void viewButtonStepsThroughTheViewModesAndWrapsRound() {
        byte[] mole = frame(18, false);
        deliver(mole);
        assertEquals(1, mCanvas.mViewMode);
        // From mode 1, each View click followed by a frame steps to the next mode. 0 follows 3, so
        // four modes wrap round.
        int[] next = { 2, 3, 0, 1 };
        for (int mode : next) {
            click(mActivity, "View");
            deliver(mole);
            assertEquals(mode, mCanvas.mViewMode);
        }
    }

    @Test
    public void analyseShowsItsStagesThenOpensBillingWithTheResult() {
        deliver(frame(18, false));
        click(mActivity, "Analyse");
        TextView stage = (TextView) mActivity.findViewById(R.id.imageProcessingTextview);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.loadingLayout).getVisibility());
        // The first stage shows as the countdown starts, the next one a second later.
        assertEquals("Spot-Finder-1.2 Engine is processing...", stage.getText().toString());
        // Advancing 1.1 s passes the one-second stage tick but not the end of the countdown, so
        // nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Spot-Finder-1.2 Collaborating Results...", stage.getText().toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // Another 4 s, 5.1 s in all, ends the countdown, and the non-premium path opens
        // BillingActivity with the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        ProcessingResultItem item = next.getParcelableExtra("ProcessingResultItem");
        assertEquals("Result : 1", item.getName());
        // The live analysis sets no diameter or evolution risk, so both stay -1; the round mole
        // gives symmetry 100 and risk 0.
        assertEquals(-1, item.getDiameterRiskPercentage());
        assertEquals(-1, item.getEvolutionRiskPercentage());
        assertEquals(0, item.getSymmetryRiskPercentage());
        assertEquals(100, item.getSymmetryPercentage());
        assertFalse(item.getIsArchived());
        // The images are cut to the mole's box (about 37 pixels wide) plus a 5-pixel margin.
        int width = item.getRegularProcessingImageWidth();
        assertTrue(width > 40 && width < 56);
        // One array element per pixel; the border image matches in size.
        assertEquals(width * item.getRegularProcessingImageHeight(), item.getRegularProcessingImage().length);
        assertEquals(item.getRegularProcessingImage().length, item.getBorderProcessingImage().length);
    }

    @Test
    public void premiumUsersGoStraightToTheDetailedAnalysis() {
        ProcessingResultDataSource data = Helpers.openData();
        // With this premium value stored, the same countdown leads to the detailed analysis
        // instead of billing.
        data.setPremiumVersionPurchased(3);
        data.close();
        deliver(frame(18, false));
        click(mActivity, "Analyse");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(DetailedAnalysisActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheCountdownCancelsTheAnalysis() {
        deliver(frame(18, false));
        click(mActivity, "Analyse");
        // Pausing during the countdown must cancel it: after the full 5 s, no activity is started.
        mController.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
