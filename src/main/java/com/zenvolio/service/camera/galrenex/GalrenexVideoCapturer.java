/*
 * Pulls NV21 frames from one QCarCamera channel on a fixed-rate java.util.Timer and delivers them
 * to WebRTC. startCapture sets the channel's color format and size, starts its stream, marks the
 * Camera as live streaming and schedules tick every 1000/framerate ms. Each tick reads one frame
 * into a new buffer and drops it unless its frame ID is higher than the last one. Otherwise it
 * optionally burns a text banner into the luma plane and passes the frame to the CapturerObserver
 * given in initialize. The Camera's live-streaming flag gates both ticking and stopping, and
 * osdLock guards the OSD resources shared by the timer thread and dispose.
 */
package com.zenvolio.service.camera.galrenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.SystemClock;

import com.zenvolio.service.FWController;
import com.zenvolio.service.camera.Camera;
import com.zenvolio.service.camera.CameraUtils;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.galrenex.qcarapi.stream.QCarCamera;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class GalrenexVideoCapturer implements VideoCapturer {

	private static final Logger LOGGER = LogManager
			.createLogger("camera.GalrenexVideoCapturer");

	/**
	 * Channel index passed to every QCarCamera call.
	 */
	private final int channel;
	private final Camera camera;
	private final QCarCamera qCarCamera;
	private CapturerObserver capturerObserver;
	/**
	 * ID of the last accepted frame; starting at 0, a first frame with an ID of 0 or below is
	 * dropped.
	 */
	private long frameIndex;
	/**
	 * Both are nulled in stopCapture so a restart builds new ones, because a cancelled Timer or
	 * TimerTask cannot be scheduled again.
	 */
	private TimerTask tickTask;
	private Timer timer;
	/**
	 * Set by startCapture; the frame buffer size and the OSD geometry both derive from these.
	 */
	private int width;
	private int height;
	/**
	 * Volatile because dispose and startCapture write it while the timer thread reads it.
	 */
	private volatile boolean disposed;
	private boolean enableOsd;
	/**
	 * SimpleDateFormat is not thread-safe; it is only used through getOsdText, which runs inside
	 * osdLock.
	 */
	private final SimpleDateFormat osdTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
	private final Object osdLock = new Object();
	private Bitmap osdBitmap;
	private Canvas osdCanvas;
	private int[] osdPixels;
	private Paint osdTextPaint;

	public GalrenexVideoCapturer(final Camera camera, final QCarCamera qCarCamera, final int channel,
	                            final boolean enableOsd) {
		this.camera = camera;
		this.qCarCamera = qCarCamera;
		this.channel = channel;
		this.enableOsd = enableOsd;
		LOGGER.debug("GalrenexVideoCapturer : camera = " + camera.getCameraNum() + " ; channel = " + channel);
	}

	/**
	 * Draws the text on a transparent full-frame ARGB bitmap, reads back only the bottom banner
	 * rows, and overwrites the Y byte of every non-transparent pixel. Chroma is left untouched, so
	 * the text appears as brightness over the frame's own colors. The lock-free check is a cheap
	 * early exit, and disposed is tested again under the lock because dispose may clear the
	 * resources in between.
	 */
	private void applyOsd(final byte[] yuv) {
		if (disposed || !enableOsd || yuv == null || width <= 0 || height <= 0) {
			return;
		}
		synchronized (osdLock) {
			if (disposed) {
				return;
			}
			ensureOsdResources();
			final String osdText = getOsdText();
			// For 1280x720: padding = max(8, 14) = 14, banner height = max(42, 60) = 60, banner
			// top = 660.
			final int horizontalPadding = Math.max(8, width / 90);
			final int bannerHeight = Math.max(42, height / 12);
			final int bannerTop = height - bannerHeight;
			// The bitmap is reused across frames, so without this clear the texts from earlier
			// frames would pile up.
			osdCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			osdCanvas.drawText(osdText, horizontalPadding, height - horizontalPadding - osdTextPaint.descent(),
					osdTextPaint);
			final int bannerPixels = width * bannerHeight;
			if (osdPixels == null || osdPixels.length < bannerPixels) {
				osdPixels = new int[bannerPixels];
			}
			// Stride equals width, so banner pixel i lies at row i / width and column i % width of
			// the banner.
			osdBitmap.getPixels(osdPixels, 0, width, 0, bannerTop, width, bannerHeight);
			// The NV21 Y plane is the first width*height bytes, row-major, so the banner's first Y
			// byte sits at bannerTop * width.
			final int frameOffset = bannerTop * width;

			// Write the drawn text as luma into the Y plane of the NV21 frame
			for (int index = 0; index < bannerPixels; index++) {
				final int pixel = osdPixels[index];
				if (Color.alpha(pixel) == 0) {
					continue;
				}
				final int red = Color.red(pixel);
				final int green = Color.green(pixel);
				final int blue = Color.blue(pixel);
				// BT.601 limited-range luma; white gives ((220*255 + 128) >> 8) + 16 = 219 + 16 =
				// 235.
				final int luma = ((66 * red + 129 * green + 25 * blue + 128) >> 8) + 16;
				yuv[frameOffset + index] = (byte) Math.max(16, Math.min(235, luma));
			}
		}
	}

	/**
	 * Reallocates the bitmap only when the frame size changes. The paint is created once, so its
	 * text size follows the height at creation (720 gives 30) until dispose nulls it.
	 */
	private void ensureOsdResources() {
		if (osdBitmap == null || osdBitmap.getWidth() != width || osdBitmap.getHeight() != height) {
			osdBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			osdCanvas = new Canvas(osdBitmap);
		}
		if (osdTextPaint == null) {
			osdTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			osdTextPaint.setColor(Color.WHITE);
			osdTextPaint.setTextSize(Math.max(18, height / 24));
		}
	}

	private VideoFrame getNextFrame() {
		// NV21 needs a full Y plane plus interleaved VU at quarter resolution, i.e.
		// width*height*3/2 bytes (1,382,400 for 1280x720). A new array is made on every call.
		final ByteBuffer buffer = ByteBuffer.wrap(new byte[width * height * 3 / 2]);
		final QCarCamera.FrameInfo frameInfo = qCarCamera.getVideoFrameInfo(channel, buffer);
		if ( frameInfo == null ) {
			return null;
		}
		// The timestamp is the read time on the elapsed-realtime clock, not a value from
		// frameInfo.
		final long timestampNs = TimeUnit.MILLISECONDS.toNanos( SystemClock.elapsedRealtime() );
		// A repeated or older ID drops the frame but still becomes frameIndex. If IDs restart, for
		// example from 500 back to 3, the next frame 4 is accepted.
		if ( frameInfo.frameID <= frameIndex ) {
			frameIndex = frameInfo.frameID;
			LOGGER.warn("No frame captured because frame index is too low");
			return null;
		}
		frameIndex = frameInfo.frameID;
		applyOsd(buffer.array());
		final NV21Buffer i420Buffer = new NV21Buffer(buffer.array(), width, height, null);
		return new VideoFrame( i420Buffer, 0, timestampNs );
	}

	private String getOsdText() {
		final String cameraName = CameraUtils.getCameraName(camera, FWController.getInstance().getResources());
		// Speed shows as 0 when there is no device adapter or no status monitor.
		final int currentSpeed = FWController.getInstance().getDeviceAdapter() != null
				&& FWController.getInstance().getDeviceAdapter().getStatusMonitor() != null ?
				FWController.getInstance().getDeviceAdapter().getStatusMonitor().getCount() : 0;
		return cameraName + " - " + osdTimeFormat.format(new Date()) + " - " + currentSpeed + " km/h";
	}

	@Override
	public void changeCaptureFormat(int width, int height, int framerate) {
		LOGGER.debug("Change capture format of camera " + camera.getCameraNum() + " ; width = " + width + " ; height = " + height
				+ " ; framerate = " + framerate);
	}

	@Override
	public void dispose() {
		disposed = true;
		try {
			stopCapture();
		} catch ( InterruptedException e ) {
			LOGGER.error("Interrupted while disposing the capturer", e);
			Thread.currentThread().interrupt();
		} catch (RuntimeException e) {
			LOGGER.error("Could not stop the capture while disposing : " + e.getMessage(), e);
		}
		synchronized (osdLock) {
			osdBitmap = null;
			osdCanvas = null;
			osdPixels = null;
			osdTextPaint = null;
		}
	}

	public QCarCamera getQCarCamera() {
		return qCarCamera;
	}

	@Override
	public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
	                       CapturerObserver capturerObserver) {
		LOGGER.debug("initialize");
		this.capturerObserver = capturerObserver;
	}

	@Override
	public boolean isScreencast() {
		return true;
	}

	public void setEnableOsd(final boolean enableOsd) {
		this.enableOsd = enableOsd;
	}

	@Override
	public void startCapture(int width, int height, int framerate) {
		// A camera still flagged live is stopped first so its old timer is cancelled before a new
		// one is scheduled.
		if ( camera.isLiveStreaming() ) {
			LOGGER.warn( "Camera " + camera.getCameraNum() + " is still flagged live streaming, restarting the capture" );
			try {
				stopCapture();
			} catch ( InterruptedException e ) {
				LOGGER.error("Interrupted while restarting the capture", e);
				Thread.currentThread().interrupt();
			}
		}
		// Cleared so that a capturer disposed earlier can capture again.
		disposed = false;
		this.width = width;
		this.height = height;
		LOGGER.debug("Start video capture of camera " + camera.getCameraNum() + " ; width = " + width + " ; height = " + height
				+ " ; framerate = " + framerate);
		qCarCamera.setVideoColorFormat(channel, QCarCamera.YUV420_NV21);
		qCarCamera.setVideoSize(channel, this.width, this.height);
		// The result is only logged; the camera is marked live whatever it returns.
		final int result = qCarCamera.startVideoStream(channel);
		LOGGER.debug("Video color format = " + qCarCamera.getVideoColorFormat(channel) + " ; start video stream result = "
				+ result);
		camera.setLiveStreaming(true);
		capturerObserver.onCapturerStarted(true);
		if ( timer == null ) {
			timer = new Timer();
		}
		if ( tickTask == null ) {
			tickTask = new TimerTask() {
				@Override
				public void run() {
					tick();
				}
			};
		}
		timer.schedule(tickTask, 0, 1000 / framerate);
	}

	@Override
	public void stopCapture() throws InterruptedException {
		if ( !camera.isLiveStreaming() ) {
			return;
		}
		LOGGER.debug("Stop video capture of camera : " + camera.getCameraNum());
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
		if ( tickTask != null ) {
			tickTask.cancel();
			tickTask = null;
		}
		qCarCamera.stopVideoStream(channel);
		camera.setLiveStreaming(false);
		if ( capturerObserver != null ) {
			capturerObserver.onCapturerStopped();
		}
	}

	/**
	 * Runs on the timer thread. disposed is re-checked after the frame read, the observer is read
	 * once into a local, and the frame is released whether or not it was delivered.
	 */
	public void tick() {
		if ( disposed || !camera.isLiveStreaming() ) {
			return;
		}
		VideoFrame frame = getNextFrame();
		if ( frame != null ) {
			final CapturerObserver observer = capturerObserver;
			if ( !disposed ) {
				if ( observer != null ) {
					observer.onFrameCaptured( frame );
				}
			}
			frame.release();
		}
	}
}
