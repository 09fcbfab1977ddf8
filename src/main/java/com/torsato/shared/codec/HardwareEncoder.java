/*
 * Encodes raw video frames to H.264 and raw audio to AAC with MediaCodec, and muxes both into an
 * MPEG-4 file with MediaMuxer. Construction probes the device once for both encoders and a usable
 * YUV420 color format, and isAvailable reports the result. A session runs begin, then any mix of
 * addVideoFrame and addAudioFrame, then end. Each add call queues its frame, tries to register its
 * track from the encoder's first output format, and drains encoded output only after the muxer has
 * started. The muxer is started from addVideoFrame once both track indices are known, because
 * MediaMuxer needs every track added before start.
 */
package com.torsato.shared.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.torsato.shared.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HardwareEncoder
{
	private static final String VIDEO_MIME_TYPE = "video/avc";
	private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
	
    /**
     * Timeout in microseconds for dequeuing encoder buffers while streaming, so a frame call waits
     * at most 10 µs for an input buffer or an output sample.
     */
    private static final int TIMEOUT = 10;

    private static final int IFRAME_INTERVAL = 5; 		// 5 seconds between I-frames
	private static final int FRAME_RATE = 25;

	/**
	 * Shared instance created lazily by getInstance; the constructor stays public, so other
	 * instances can also exist.
	 */
	private static HardwareEncoder mInstance = null;
	
	/**
	 * Checked in this order by init, and the first one the H.264 encoder lists is used, so
	 * semi-planar formats win over planar ones when both are offered.
	 */
	private static int[] VALID_COLOR_FORMATS = new int[]
    {
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
	};
	
	/**
	 * Result of init; false when either encoder or every listed color format is missing, or when
	 * probing threw.
	 */
	private boolean mAvailable = false;
	
	private int mWidth = 0;
	private int mHeight = 0;
	private int mVideoBitrate = 0;
	
	private int mAudioSamplerate = 0;
	private int mAudioBitrate = 0;
	
	private String mPath = null;
	
	/**
	 * -1 means the track is not yet registered with the muxer; begin resets both indices for each
	 * session.
	 */
	private int mVideoTrackIndex = -1;
	private int mAudioTrackIndex = -1;
	private boolean mMuxerStarted = false;
	
	private MediaFormat mVideoFormat = null;
	private MediaCodec mVideoEncoder = null;
	
	private MediaCodec mAudioEncoder = null;
	private MediaMuxer mMuxer = null;
	private MediaFormat mAudioFormat = null;
	
	/**
	 * Stays -1 until init finds a supported format; begin writes it into the video format as is.
	 */
	int mColorFormat = -1;
	
	MediaCodecInfo mVideoCodecInfo;
	MediaCodecInfo mAudioCodecInfo;
	
	public HardwareEncoder()
	{
		mAvailable = init();
	}

	public static HardwareEncoder getInstance()
	{
		if( mInstance == null)
		{
            mInstance = new HardwareEncoder();
		}
		
		return mInstance;
	}
	
	public boolean isAvailable()
	{
		return mAvailable;
	}
	
	/**
	 * Succeeds only on API 18 or newer when an H.264 encoder, an AAC encoder and a supported color
	 * format are all found; any exception during probing is logged and reported as unavailable.
	 */
	private boolean init()
	{
		try 
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
			{
                // Find a H264 codec for this device
                mVideoCodecInfo = findEncoder( VIDEO_MIME_TYPE );
				if( mVideoCodecInfo == null )
				{
					Log.logi(this, "No H264 codec available");
                    return false;
                }
                else
				{
                    Log.logi("Video encoder found: " + mVideoCodecInfo.getName());
                }

                mAudioCodecInfo = findEncoder( AUDIO_MIME_TYPE );
				if( mAudioCodecInfo == null )
				{
					Log.logi(this, "No AAC codec available");
					return false;
				}
                else
				{
                    Log.logi("Audio encoder found: " + mAudioCodecInfo.getName());
                }

                // Find the correct color format for this device and codec
                for( int colorFormat : VALID_COLOR_FORMATS )
                {
                    // The first match in VALID_COLOR_FORMATS order becomes the session color
                    // format, and returning here is the only path that yields true.
                    if(isColorFormatSupported(mVideoCodecInfo, VIDEO_MIME_TYPE, colorFormat))
                    {
                        mColorFormat = colorFormat;
                        return true;
                    }
                }
			}
		}
		catch(Exception e)
		{
			Log.exceptionMessage(e);
		}

        // Device not supported
		return false;
	}

	/**
	 * Lets callers pick the frame layout to produce: true for the two semi-planar formats, where U
	 * and V are interleaved in one plane, and false for planar formats with separate U and V
	 * planes or when no format was found.
	 */
	public boolean isSemiPlanarColorFormat()
	{
		return (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ||
			    mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar);
	}
	
	public void begin(String path, int width, int height, int videoBitrate, int audioSamplerate, int audioBitrate, int audioChannels)
	{
		// Rejects unsupported sizes before any codec is created; for example 1280x720 passes since
		// 1280 % 16 and 720 % 8 are both 0, while 1280x722 throws.
		if((width % 16) != 0 || (height % 8) != 0)
		{
			throw new RuntimeException("Hardware Encoder : width and height must be multiples of 16 and 8");
		}
		
		mPath = path;
		
		mWidth = width;
		mHeight = height;
		mVideoBitrate = videoBitrate;
		
		mAudioBitrate = audioBitrate;
		mAudioSamplerate = audioSamplerate;
		
		mVideoTrackIndex = -1;
		mAudioTrackIndex = -1;
		
		mMuxerStarted = false;
		
		// Keep a reference to the MediaFormat
		mVideoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, mWidth, mHeight);
        mVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
		mVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitrate);
		mVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		// Requests a key frame every IFRAME_INTERVAL seconds at a nominal 25 frames per second;
		// the actual frame timing comes from the timestamps passed to addVideoFrame.
		mVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL );

		try 
		{
			Log.logi("Setting up muxer");
			mVideoEncoder = MediaCodec.createByCodecName(mVideoCodecInfo.getName());
		}
		catch (IOException e)
		{
			Log.exceptionMessage(e);
			throw new RuntimeException(e);
		}

		// No input surface is given, so frames must arrive as byte arrays through addVideoFrame,
		// in the color format chosen by init.
		mVideoEncoder.configure(mVideoFormat, null/*surface*/, null/*crypto*/, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mVideoEncoder.start();

		Log.logi(this, "Video format: " + CodecUtil.mediaFormatToString(mVideoFormat));

		// Created with one channel, but the channel count is then overwritten with audioChannels,
		// so the caller's value is what the encoder sees.
		mAudioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, mAudioSamplerate, 1);
        mAudioFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
        // Asks the encoder for the HE-AAC profile rather than AAC-LC.
        mAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
		mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);
        mAudioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioChannels);

		Log.logi(this, "Audio format: " + CodecUtil.mediaFormatToString(mAudioFormat));

        try
		{
            mAudioEncoder = MediaCodec.createByCodecName(mAudioCodecInfo.getName());
        }
		catch (IOException e)
		{
            Log.exceptionMessage(e);
            // Releases the already started video encoder so a failed begin does not leave that
            // codec held.
            mVideoEncoder.release();
            throw new RuntimeException(e);
        }

        mAudioEncoder.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioEncoder.start();

		try 
		{
            Log.logi("Setting up muxer");
            // The muxer is created but not started; starting waits until both encoders have
            // reported their output formats.
            mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		}
		catch (IOException e)
		{
			Log.exceptionMessage(e);
			mVideoEncoder.release();
			mAudioEncoder.release();
			throw new RuntimeException(e);
		}
	}

    public void addAudioFrame( byte[] frame, long presentationTimeMs)
    {
        // Feed the audio encoder with the current frame
        // -1 to wait indefinitely, 0 to not wait, or a positive value as a timeout in microseconds
        // A timeout of 0 will make the instance return immediately if there is no input buffer available

        // Wait until the encoder is ready
        int inputBufferIndex = mAudioEncoder.dequeueInputBuffer(TIMEOUT);
        // When no input buffer frees up within TIMEOUT the frame is dropped, but the track check
        // and drain below still run.
        if(inputBufferIndex >= 0)
        {
            ByteBuffer inputBuffer = mAudioEncoder.getInputBuffers()[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            // Copies the whole array starting at position 0; a frame larger than the buffer
            // capacity throws BufferOverflowException.
            inputBuffer.put(frame);

            // Timestamps convert from milliseconds to the microseconds MediaCodec expects; for
            // example 40 ms becomes 40000.
            mAudioEncoder.queueInputBuffer(inputBufferIndex, 0, frame.length, presentationTimeMs * 1000, 0);
        }

        // Registration is retried on every call until the encoder's first output is a format
        // change; before that, addTrack returns -1 and the index stays unset.
        if (mAudioTrackIndex == -1)
        {
            mAudioTrackIndex = addTrack(mMuxer, mAudioEncoder);
            Log.logi(this, "Audio track added: " + mAudioTrackIndex);
        }

        // Before the muxer starts, encoded audio stays inside the encoder, since only
        // addVideoFrame can start the muxer.
        if(mMuxerStarted)
        {
            writeDataToMuxer(mMuxer, mAudioEncoder, mAudioTrackIndex, TIMEOUT);
        }
    }
	
	public void addVideoFrame( byte[] frame, long presentationTimeMs)
	{
		// Feed the video encoder with the current frame
		// -1 to wait indefinitely, 0 to not wait, or a positive value as a timeout in microseconds
		// A timeout of 0 will make the instance return immediately if there is no input buffer available
		
		// Wait until the encoder is ready
        int inputBufferIndex = mVideoEncoder.dequeueInputBuffer(TIMEOUT);
        if(inputBufferIndex >= 0)
        {
        	ByteBuffer inputBuffer = mVideoEncoder.getInputBuffers()[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(frame);

            mVideoEncoder.queueInputBuffer(inputBufferIndex, 0, frame.length, presentationTimeMs * 1000, 0);
        }

        if (mVideoTrackIndex == -1)
        {
        	mVideoTrackIndex = addTrack(mMuxer, mVideoEncoder);
        	Log.logi(this, "Video track added: " + mVideoTrackIndex);
        }

        if(mMuxerStarted)
        {
            writeDataToMuxer(mMuxer, mVideoEncoder, mVideoTrackIndex, TIMEOUT);
        }

		// Start happens only here, after both tracks are added, because MediaMuxer rejects
		// addTrack after start and writeSampleData before it; output from this frame is drained on
		// the next call.
		if (!mMuxerStarted && mVideoTrackIndex != -1 && mAudioTrackIndex != -1)
		{
			Log.logi(this, "Muxer started");
			mMuxer.start();
			mMuxerStarted = true;
		}
	}
	
	/**
	 * Final drain happens only if the muxer started: each encoder gets its end of stream and is
	 * drained up to it. Otherwise encoded data is dropped and stop() on the muxer is skipped, since
	 * stopping an unstarted muxer fails.
	 */
	@SuppressWarnings("unused")
	public void end()
	{
		// If the muxer has started
		if(mMuxerStarted)
		{
			// Drain any remaining encoded data into the muxer, waiting up to a second for each
			// output
			addEndOfStreamFlag(mVideoEncoder);
			writeDataToMuxer(mMuxer, mVideoEncoder, mVideoTrackIndex, 1000000);

			addEndOfStreamFlag(mAudioEncoder);
			writeDataToMuxer(mMuxer, mAudioEncoder, mAudioTrackIndex, 1000000);
		}

		Log.logi(this, "Stopping muxer");
		
		// Cleanup the video encoding
		mVideoEncoder.stop();
		mVideoEncoder.release();
		mVideoEncoder = null;
		
		// Cleanup the audio encoding
		mAudioEncoder.stop();
		mAudioEncoder.release();
		mAudioEncoder = null;
		
		// Cleanup the muxer
		if(mMuxerStarted)
		{
			mMuxer.stop();
		}
		
		// Released whether or not it was started, since begin always created it.
		mMuxer.release();
		mMuxer = null;
	}
	
	/**
	 * Waits up to one second for an input buffer and queues an empty one flagged end of stream; if
	 * none frees up nothing is queued, and the following drain ends on timeout instead of at the
	 * end-of-stream sample.
	 */
	private void addEndOfStreamFlag( MediaCodec encoder )
	{
		// send end-of-stream with an empty frame
		int inputBufferIndex = encoder.dequeueInputBuffer(1000000);
		
		if(inputBufferIndex >= 0)
		{
			encoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		}
	}
	
	/**
	 * Dequeues one output status with the short TIMEOUT; only INFO_OUTPUT_FORMAT_CHANGED yields a
	 * track index, registered with mMuxer, and every other status returns -1 so the caller retries
	 * on a later frame.
	 */
	private int addTrack(MediaMuxer muxer, MediaCodec mediaCodec)
	{
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        int status = mediaCodec.dequeueOutputBuffer(info, TIMEOUT);

        if(status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED )
        {
        	return mMuxer.addTrack(mediaCodec.getOutputFormat());
        }
        else
		{
            return -1;
        }
	}

    /**
     * Drains until the encoder has nothing ready within the timeout (microseconds), or up to its
     * end of stream; a format change here means the track was already added, so it is treated as
     * an error.
     */
    private static void writeDataToMuxer(MediaMuxer muxer, MediaCodec encoder, int trackIndex, long timeout)
    {
    	MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    	
        while (true)
        {
            // With the streaming timeout this loop returns as soon as the encoder has no ready
            // output, so each frame call drains whatever is already encoded without blocking.
            int status = encoder.dequeueOutputBuffer(info, timeout);

            if(status == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                break;
            }
            else if(status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                // The loop simply continues, and because getOutputBuffers is fetched again for
                // every sample, the new buffer array is picked up.
                Log.logi("Status: INFO_OUTPUT_BUFFERS_CHANGED");
            }
            else if(status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                throw new RuntimeException("Unexpected INFO_OUTPUT_FORMAT_CHANGED");
            }
            else
            {
                if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    Log.logi("End of stream");
                }

                // Position and limit narrow the buffer to the encoded bytes described by info, so
                // the muxer writes exactly info.size bytes starting at info.offset.
                final ByteBuffer buffer = encoder.getOutputBuffers()[status];
                ((Buffer) buffer).position(info.offset);
                ((Buffer) buffer).limit(info.offset + info.size);

                muxer.writeSampleData(trackIndex, buffer, info);

                // The buffer must be handed back after writing, or the encoder runs out of output
                // buffers and stops producing samples.
                encoder.releaseOutputBuffer(status, false);

                // Checked after writing so the end-of-stream sample itself, which may carry data,
                // still reaches the muxer.
                if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    break;
                }
			}
		}
    }

    /**
     * Returns the first encoder in MediaCodecList order that lists the MIME type, compared
     * case-insensitively, or null; decoders are skipped.
     */
    private static MediaCodecInfo findEncoder(String mimeType)
    {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder())
            {
                continue;
            }

            String[] mediaTypes = codecInfo.getSupportedTypes();
            
            for (int j = 0; j < mediaTypes.length; j++)
            {
                if (mediaTypes[j].equalsIgnoreCase(mimeType))
                {
                    return codecInfo;
                }
            }
        }

        return null;
    }

    /**
     * Linear scan of the codec's advertised color formats for the given MIME type.
     */
    private static boolean isColorFormatSupported(MediaCodecInfo codecInfo, String mimeType, int colorFormat)
    {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        
        for (int i = 0; i < capabilities.colorFormats.length; i++)
        {
            if(colorFormat == capabilities.colorFormats[i])
            {
                return true;
            }
        }
        
        return false;
    }
}
