/*
 * Pairs a camera number with the VideoCapturer that supplies its frames; WebRTCLiveFeed.start
 * hands a list of these to JanusServer.connect.
 */
package com.zenvolio.service.camera.webrtc;

import org.webrtc.VideoCapturer;

public class LiveFeedCamera {

	private final int cameraNum;
	private final VideoCapturer videoCapturer;

	public LiveFeedCamera( final int cameraNum, final VideoCapturer videoCapturer ) {
		this.cameraNum = cameraNum;
		this.videoCapturer = videoCapturer;
	}

	public int getCameraNum() {
		return cameraNum;
	}

	public VideoCapturer getVideoCapturer() {
		return videoCapturer;
	}
}
