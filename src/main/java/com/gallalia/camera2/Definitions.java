/*
 * Build-wide defaults: a file and folder name, encoder bitrates and sample rates, JPEG quality,
 * sharing links and the store variant.
 */
package com.gallalia.camera2;

public class Definitions {
	public static final String CAMERA2_FILENAME = "Camera2";
	
	/**
	 * Bitrates are in bits per second: 128000 here, and 8 * 8 * 1000 gives 64000 for WebM.
	 */
	public static final int DEFAULT_MP4_AUDIO_BITRATE = 128 * 1000;
	public static final int DEFAULT_MP4_AUDIO_SAMPLERATE = 44100;
	public static final int DEFAULT_MP4_VIDEO_BITRATE = 6 * 1000 * 1000;
	
	public static final int DEFAULT_WEBM_AUDIO_BITRATE = 8 * 8 * 1000;
	public static final int DEFAULT_WEBM_AUDIO_SAMPLERATE = 22050;
	public static final int DEFAULT_WEBM_VIDEO_BITRATE = 4 * 1000 * 1000;
	
	public static final int DEFAULT_JPEG_QUALITY = 95;
	
	public static final String APP_URL = "http://camera-maker.example/camera2?referrer_source=camera2sharing";
	public static final String APP_URL_SHORT = "http://bit.ly/camera2example";
	
	public static final int PREVIEW_SIZE_PERCENTAGE = 100;
	
	public static final int SKU_GOOGLE = 0;
	public static final int SKU_NO_LINKS = 1;
	/**
	 * Fixed at compile time. getSku returns it so that callers such as AboutActivity can branch on
	 * the variant.
	 */
	public static final int SKU = SKU_NO_LINKS; 
	
	public static int UPDATE_FPS = 30;
	
	public static int getSku() {
		return Definitions.SKU;
	}
}
