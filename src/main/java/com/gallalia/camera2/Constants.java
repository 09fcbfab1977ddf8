/*
 * Shared integer codes for camera settings and app modes, plus bit flags that are OR-ed into a
 * single int. Two helpers map a MediaCodec color format to an image-layout flag and an
 * architecture code to a display label.
 */
package com.gallalia.camera2;

import android.media.MediaCodecInfo.CodecCapabilities;

public class Constants {
	public final static int PICTURE_ASPECT_16_9 = 0;
	public final static int PICTURE_ASPECT_4_3 = 1;
	
	public final static int FLASH_MODE_OFF = 0;
	public final static int FLASH_MODE_ON = 1;
	public final static int FLASH_MODE_AUTO = 2;
	public final static int FLASH_MODE_TORCH = 3;
	public final static int FLASH_MODE_RED_EYE = 4;
	
	public final static int FOCUS_MODE_INFINITY = 0;
    public final static int FOCUS_MODE_AUTO = 1;
	public final static int FOCUS_MODE_TAP = 2;
	
	/**
	 * The ISO codes are the consecutive indices 0 to 6, which is the 7 given by
	 * MAX_SUPPORTED_ISO_VALUES.
	 */
	public final static int ISO_AUTO = 0;
    public final static int ISO_HJR = 1;
    public final static int ISO_100 = 2;
    public final static int ISO_200 = 3;
    public final static int ISO_400 = 4;
    public final static int ISO_800 = 5;
    public final static int ISO_1600 = 6;
    
    /**
     * Each app flag uses its own bit, so several can be combined in one int and tested with a
     * mask.
     */
    public static final int APP_FLAG_ENABLE_ISO = 1 << 18;
    public static final int APP_FLAG_ENABLE_WHITEBALANCE = 1 << 16;
    public static final int APP_FLAG_ENABLE_SETTING_EXPOSURE_COMPENSATION = 1 << 11;
    public static final int APP_FLAG_BIG_SCREEN = 1 << 23;
    public static final int APP_FLAG_ENABLE_FLASH = 1 << 25;
    public static final int APP_FLAG_ENABLE_FOCUS = 1 << 26;
    public static final int APP_FLAG_ENABLE_SWITCH_CAMERA = 1 << 24;
    
    public final static int WHITEBALANCE_MODE_AUTO = 0;
    public final static int WHITEBALANCE_MODE_CLOUDY_DAYLIGHT = 1;
    public final static int WHITEBALANCE_MODE_DAYLIGHT = 2;
    public final static int WHITEBALANCE_MODE_FLUORESCENT = 3;
    public final static int WHITEBALANCE_MODE_INCANDESCENT = 4;
    public final static int WHITEBALANCE_MODE_SHADE = 5;
    public final static int WHITEBALANCE_MODE_TWILIGHT = 6;
    public final static int WHITEBALANCE_MODE_WARM_FLUORESCENT = 7;
    
    public final static int MODE_CAMERA = 0;
    public final static int MODE_EDIT = 1;
    public final static int MODE_GALLERY = 2;
    
    /**
     * Image flags occupy bits 0 to 8 with no overlap. For example, IMAGE_FLAG_SAVE_ORIGINAL is 16
     * and IMAGE_FLAG_PLANAR is 64.
     */
    public static final int IMAGE_FLAG_DISPLAY_MIRROR_X = 1 << 2;
    public static final int IMAGE_FLAG_SAVE_ORIGINAL = 1 << 4;
    public static final int IMAGE_FLAG_VIDEO_ROTATE_180 = 1 << 3;
    public static final int IMAGE_FLAG_IMPORTED = 1 << 1;
    public static final int IMAGE_FLAG_PROCESS = 1 << 0;
    public static final int IMAGE_FLAG_SEMIPLANAR = 1 << 5;
    public static final int IMAGE_FLAG_PLANAR = 1 << 6;	
    public static final int IMAGE_FLAG_QUALCOMM_TILED = 1 << 7;	
    public static final int IMAGE_FLAG_QUALCOMM_SEMIPLANAR = 1 << 8;	

    public static final int AUTOFOCUS_STATE_IDLE = 0;
    public static final int AUTOFOCUS_STATE_MOVING = 1;
    public static final int AUTOFOCUS_STATE_SUCCESS = 2;
    public static final int AUTOFOCUS_STATE_FAILURE = 3;
    
    public static final int MAX_SUPPORTED_ISO_VALUES = 7;
    
    public static final int ARCHITECTURE_UNKNOWN = 0;
    public static final int ARCHITECTURE_ARM_NO_NEON = 1;
    public static final int ARCHITECTURE_ARM_NEON = 2;
    public static final int ARCHITECTURE_X86 = 3;
    
    //Qualcomm vendor color formats
    private static final int COLOR_QCOM_FORMAT_YUV420_PACKED_SEMIPLANAR_64X32_TILE_2M8KA = 0x7FA30C03;
    private static final int COLOR_QCOM_FORMAT_YUV420_PACKED_SEMIPLANAR_32M = 0x7FA30C04;
    
    /**
     * Returns exactly one layout flag for a codec color format. The two vendor values each get
     * their own flag, planar and flexible YUV 4:2:0 both give IMAGE_FLAG_PLANAR, and semiplanar
     * gives IMAGE_FLAG_SEMIPLANAR. For example, COLOR_FormatYUV420Flexible returns 64.
     */
    public static int colorFormatToImageFlags(int colorFormat) {
    	int imageFlags = 0;
  
    	if (colorFormat == COLOR_QCOM_FORMAT_YUV420_PACKED_SEMIPLANAR_64X32_TILE_2M8KA) {
    		imageFlags |= IMAGE_FLAG_QUALCOMM_TILED;
    	} else if (colorFormat == CodecCapabilities.COLOR_FormatYUV420Planar || 
    	           colorFormat == CodecCapabilities.COLOR_FormatYUV420Flexible) {  
    		imageFlags |= IMAGE_FLAG_PLANAR;
    	} else if (colorFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) { //YUV semiplanar
    		imageFlags |= IMAGE_FLAG_SEMIPLANAR;
    	} else if (colorFormat == COLOR_QCOM_FORMAT_YUV420_PACKED_SEMIPLANAR_32M) {
    		imageFlags |= IMAGE_FLAG_QUALCOMM_SEMIPLANAR;
    	} else {
    		// Any other format throws, so a caller never receives an empty flag set from this
    		// method.
    		throw new RuntimeException("Unknown color format");
    	}
    	
    	return imageFlags;
    }
    
    /**
     * Returns a fixed label for each architecture code. ARCHITECTURE_UNKNOWN, and any value
     * outside 1 to 3, falls through to "Unknown Architecture".
     */
    public static String architectureToString(int architecture) {
    	String result;
    
    	if (architecture == Constants.ARCHITECTURE_ARM_NO_NEON) {
    		result =  "ARM NO-NEON";
    	} else if (architecture == Constants.ARCHITECTURE_ARM_NEON) {
    		result =  "ARM NEON";
    	} else if (architecture == Constants.ARCHITECTURE_X86) {
    		result =  "X86";
    	} else {
    		result =  "Unknown Architecture";
    	}
    	
    	return result;
    }
}
