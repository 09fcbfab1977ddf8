/*
 * Demuxes a media source with MediaExtractor and decodes one H.264 video track and one audio track
 * with MediaCodec into byte arrays, one frame at a time. setDataSource must run first: it resets
 * state, picks and starts one decoder per track, and succeeds only when both tracks are usable.
 * Only after that success may getNextFrame and seek be called. Each getNextFrame pass feeds one
 * extractor sample to its track's decoder, then polls the video decoder before the audio one. The
 * two TrackData objects hold per-track index, decoder, end-of-stream flags and a reusable output
 * buffer, shared by the read, decode and seek paths.
 */
package com.torsato.shared.codec;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.torsato.shared.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Level 18 is also what init checks at runtime, so mAvailable tells callers whether these APIs may
 * be used.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HardwareDecoder {
    /**
     * Both bounds are inclusive and apply to width and height alike in areVideoDimensionsValid.
     */
    private static final int MIN_VIDEO_DIMENSION = 240;
    private static final int MAX_VIDEO_DIMENSION = 1920;
    /**
     * Created lazily by getInstance; the constructor stays public, so other instances can still
     * exist beside this one.
     */
    private static HardwareDecoder mInstance = null;
    public static final int FRAME_TYPE_VIDEO = 0;
    public static final int FRAME_TYPE_AUDIO = 1;

    /**
     * findVideoDecoder accepts a codec only if every color format it advertises is in this list.
     */
    private static int[] VALID_COLOR_FORMATS = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
            2141391876
    };

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoRotation = 0;
    private long mVideoDuration = 0;
    /**
     * Both TrackData objects live for the whole instance and are reused across sources; release
     * and setDataSource release them rather than replacing them.
     */
    private TrackData mVideoTrackData = new TrackData();
    private TrackData mAudioTrackData = new TrackData();
    private int mSamplerate = 0;
    private int mAudioChannels = 0;

    private MediaExtractor mMediaExtractor = null;
    private boolean mAvailable = false;
    /**
     * -1 means no seek since the last release, so the first seek afterwards normally reports a new
     * position.
     */
    private long mLastSeekPos = -1;

    public static HardwareDecoder getInstance() {
        if (mInstance == null) {
            mInstance = new HardwareDecoder();
        }

        return mInstance;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public HardwareDecoder() {
        mAvailable = init();
    }

    private boolean init() {
        // Matches the TargetApi level, so the MediaCodec calls below are only meaningful when this
        // is true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Must run before a new source is set; setDataSource calls it first so values from an earlier
     * file never leak into the next one.
     */
    public void release() {
        mLastSeekPos = -1;
        mVideoRotation = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mVideoDuration = 0;
        mSamplerate = 0;
        mAudioChannels = 0;

        if (mMediaExtractor != null) {
            mMediaExtractor.release();
            mMediaExtractor = null;
        }

        mVideoTrackData.release();
        mAudioTrackData.release();
    }

    public boolean isInitialised() {
        // True from any setDataSource call until release, even when that call returned false,
        // because the extractor is kept either way.
        return mMediaExtractor != null;
    }

    public int getVideoRotation() {
        return mVideoRotation;
    }

    /**
     * Returns true only when an H.264 track and an audio track both got a started decoder; only
     * then are the two tracks selected on the extractor.
     */
    public boolean setDataSource(Context context, Uri path) {
        boolean videoFound = false;
        boolean audioFound = false;
        String rotation;
        MediaCodecInfo decoder;

        // Resets the rotation to 0, so a file without rotation metadata keeps 0 rather than the
        // previous file's value.
        release();
        mMediaExtractor = new MediaExtractor();
        Log.logi(this, "Setting source: " + path);

        try {
            mMediaExtractor.setDataSource(context, path, null);

            for (int i = 0; i < mMediaExtractor.getTrackCount(); ++i) {
                MediaFormat format = mMediaExtractor.getTrackFormat(i);

                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.equals("video/avc")) {
                    mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    // KEY_DURATION is in microseconds, so the check below needs more than 2
                    // seconds of video.
                    mVideoDuration = format.getLong(MediaFormat.KEY_DURATION);

                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    metadataRetriever.setDataSource(context, path);

                    rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (rotation != null) {
                        // The metadata value is a decimal string such as "90"; a non-numeric value
                        // would throw NumberFormatException, which the IOException handler does
                        // not catch.
                        mVideoRotation = Integer.parseInt(rotation);
                    }
                    metadataRetriever.release();

                    Log.logi(this, "Video track found: " + i + ", " + CodecUtil.mediaFormatToString(format));

                    if (areVideoDimensionsValid(mVideoWidth, mVideoHeight)) {

                        if (mVideoDuration > 2000000) {
                            decoder = findVideoDecoder(mime, mVideoWidth, mVideoHeight);

                            if (decoder != null) {
                                // A later video track replaces an earlier one's decoder.
                                mVideoTrackData.release();
                                mVideoTrackData.mIndex = i;
                                mVideoTrackData.mDecoder = MediaCodec.createByCodecName(decoder.getName());
                                mVideoTrackData.mMimeType = mime;
                                // No output surface is given, so decoded frames arrive in
                                // ByteBuffers that getFrame copies out.
                                mVideoTrackData.mDecoder.configure(format, null, null, 0);
                                mVideoTrackData.mDecoder.start();

                                Log.logi(this, "Video decoder initialised: " + decoder.getName() + ", track: " + i);
                                videoFound = true;
                            } else {
                                Log.loge("Could not find decoder for mime type: " + mime);
                            }
                        } else {
                            Log.loge("Video too short");
                        }
                    } else {
                        Log.loge("Invalid video dimensions: " + mVideoWidth + "x" + mVideoHeight);
                    }
                } else if (mime.contains("audio/")) {
                    Log.logi(this, "Audio track found: " + i + ", " + CodecUtil.mediaFormatToString(format));

                    decoder = findAudioDecoder(mime);
                    if (decoder != null) {
                        mSamplerate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        mAudioChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        mAudioTrackData.release();
                        mAudioTrackData.mMimeType = mime;
                        mAudioTrackData.mDecoder = MediaCodec.createByCodecName(decoder.getName());
                        mAudioTrackData.mDecoder.configure(format, null, null, 0);
                        mAudioTrackData.mDecoder.start();
                        Log.logi(this, "Audio decoder initialised: " + decoder.getName() + ", track: " + i);

                        mAudioTrackData.mIndex = i;
                        audioFound = true;
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from any step ends the scan; tracks already found still count toward
            // the check below.
            Log.exceptionMessage(e);
            e.printStackTrace();
        }

        // Tracks are left unselected on failure, so the extractor yields no samples for a source
        // this class rejected.
        if (videoFound && audioFound) {
            mMediaExtractor.selectTrack(mVideoTrackData.mIndex);
            mMediaExtractor.selectTrack(mAudioTrackData.mIndex);
            return true;
        }

        return false;
    }

    public int getAudioChannels() {
        return mAudioChannels;
    }

    public long getDuration() {
        return mVideoDuration;
    }

    public int getSamplerate() {
        return mSamplerate;
    }

    public long getSampleTime() {
        return mMediaExtractor != null ? mMediaExtractor.getSampleTime() : -1;
    }

    /**
     * percentage is a fraction of the video duration, e.g. 0.5 of 10,000,000us targets
     * 5,000,000us. SEEK_TO_CLOSEST_SYNC then moves to a sync sample, so the real position can
     * differ. The result is true when that position differs from the previous seek's, so two
     * nearby requests snapping to the same sync sample return false. Needs a successful
     * setDataSource, since both decoders are flushed.
     */
    public boolean seek(float percentage) {
        long position = (long) (percentage * (double) mVideoDuration);
        mMediaExtractor.seekTo(position, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // Flushing drops input and output queued before the seek, and clearing both flags lets end
        // of stream be signalled again.
        mVideoTrackData.mDecoder.flush();
        mAudioTrackData.mDecoder.flush();
        mVideoTrackData.mEndOfStream = false;
        mAudioTrackData.mEndOfStream = false;
        mVideoTrackData.mEndOfStreamQueued = false;
        mAudioTrackData.mEndOfStreamQueued = false;

        boolean newPosition = mLastSeekPos != mMediaExtractor.getSampleTime();

        mLastSeekPos = mMediaExtractor.getSampleTime();

        Log.logi(this, "Seeking to: " + position + "us, actual pos: " + mMediaExtractor.getSampleTime() + "us");
        return newPosition;
    }

    /**
     * Rounds up to the next multiple of align, e.g. 1080 with align 16 gives 67*16+16 = 1088,
     * while 1088 is returned unchanged; align 0 throws ArithmeticException.
     */
    public int roundDimensionUp(int dim, int align) {
        if (((dim % align) != 0))
            return (((dim / align) * align) + align);
        else
            return dim;
    }

    /**
     * Returns null only once both tracks have reached end of stream. When both decoders have
     * output ready, video is returned first because it is polled first.
     */
    public DecoderFrame getNextFrame() {
        DecoderFrame frame = null;

        // Each pass feeds at most one input sample, so several passes may run before a decoder
        // emits output.
        while (frame == null && (!mVideoTrackData.mEndOfStream || !mAudioTrackData.mEndOfStream)) {
            readNextSample();

            if (!mVideoTrackData.mEndOfStream) {
                frame = decodeVideoFrame();
            }

            if (!mAudioTrackData.mEndOfStream && frame == null) {
                frame = decodeAudioFrame();
            }
        }

        return frame;
    }

    private void readNextSample() {
        TrackData trackData = null;

        // getSampleTrackIndex returns -1 once the extractor has no more samples, which takes the
        // else branch.
        int trackIndex = mMediaExtractor.getSampleTrackIndex();
        if (trackIndex == mVideoTrackData.mIndex) {
            trackData = mVideoTrackData;
        } else if (trackIndex == mAudioTrackData.mIndex) {
            trackData = mAudioTrackData;
        } else {
            // The sample belongs to neither track (e.g. -1 when there are no more samples),
            // so tell both decoders that the end of stream has been reached
            int inputBufId;

            // Each decoder gets one empty end-of-stream buffer; if no input buffer is free within
            // 1000us this pass is skipped and retried on the next call.
            inputBufId = mVideoTrackData.mEndOfStreamQueued ? -1 : mVideoTrackData.mDecoder.dequeueInputBuffer(1000);
            if (inputBufId >= 0) {
                mVideoTrackData.mDecoder.queueInputBuffer(inputBufId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                mVideoTrackData.mEndOfStreamQueued = true;
            }

            inputBufId = mAudioTrackData.mEndOfStreamQueued ? -1 : mAudioTrackData.mDecoder.dequeueInputBuffer(1000);
            if (inputBufId >= 0) {
                mAudioTrackData.mDecoder.queueInputBuffer(inputBufId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                mAudioTrackData.mEndOfStreamQueued = true;
            }

            Log.logi(this, "No more samples, signaling end of streams");
        }

        if (trackData != null) {
            int inputBufId = trackData.mDecoder.dequeueInputBuffer(1000);
            // If no input buffer frees up within 1000us the extractor is not advanced, so the same
            // sample is read again on the next call.
            if (inputBufId >= 0) {
                ByteBuffer[] inputBufs = trackData.mDecoder.getInputBuffers();
                ByteBuffer buf = inputBufs[inputBufId];

                int chunkSize = mMediaExtractor.readSampleData(buf, 0);
                boolean syncSample = (mMediaExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;

                Log.logi(this, "Read " + chunkSize + " " + trackData.mMimeType + " bytes " + (syncSample ? "(Sync Sample)" : ""));
                // A sample with no data hands the buffer back empty and is skipped.
                trackData.mDecoder.queueInputBuffer(inputBufId, 0, Math.max(chunkSize, 0), mMediaExtractor.getSampleTime(), 0);
                mMediaExtractor.advance();
            }
        }
    }

    /**
     * Returns the decoded buffer's presentation time, or -1 when no frame came out: timeout,
     * buffer or format change, or end of stream. On success the bytes are in trackData.mFrame,
     * with its position left at the decoded size.
     */
    private long getFrame(TrackData trackData) {
        long timestamp = -1;

        MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();
        int outputBufId = trackData.mDecoder.dequeueOutputBuffer(bufInfo, 1000);

        boolean eos = (bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        if (!eos) {
            if (outputBufId >= 0) {
                ByteBuffer[] outputBufs = trackData.mDecoder.getOutputBuffers();
                ByteBuffer buffer = outputBufs[outputBufId];

                // The frame buffer is reused, and made again when an output is larger than it.
                if (trackData.mFrame == null || trackData.mFrame.capacity() < bufInfo.size) {
                    trackData.mFrame = ByteBuffer.allocate(bufInfo.size);
                }

                timestamp = bufInfo.presentationTimeUs;
                buffer.position(bufInfo.offset);
                buffer.limit(bufInfo.offset + bufInfo.size);

                String mime = trackData.mDecoder.getOutputFormat().getString(MediaFormat.KEY_MIME);
                Log.logi(this, "Decoded " + bufInfo.size + " " + mime + " bytes, timestamp: " + bufInfo.presentationTimeUs + "us");

                trackData.mFrame.position(0);
                // Copies from bufInfo.offset for bufInfo.size bytes, as set by position and limit
                // above, so padding outside that range is not copied.
                trackData.mFrame.put(buffer);
                // The output buffer goes back to the codec only after the copy, because the codec
                // may overwrite it once released.
                trackData.mDecoder.releaseOutputBuffer(outputBufId, false);
            } else if (outputBufId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.logi(this, "Status: INFO_OUTPUT_BUFFERS_CHANGED");
            } else if (outputBufId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outFormat = trackData.mDecoder.getOutputFormat();

                if (trackData.mDecoder.getOutputFormat().containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                    // The decoder's actual output layout, read later through getColorFormat to
                    // interpret the video bytes.
                    trackData.mColorFormat = outFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                }

                Log.logi(this, "Status: INFO_OUTPUT_FORMAT_CHANGED: " + CodecUtil.mediaFormatToString(outFormat));
            }
        } else {
            Log.logi(this, "End of " + trackData.mMimeType + " stream for decoder " );
            // After this the loop in getNextFrame stops polling this track's decoder.
            trackData.mEndOfStream = true;
        }

        return timestamp;
    }

    private DecoderFrame decodeVideoFrame() {
        long timestamp = getFrame(mVideoTrackData);
        // The frame wraps the shared buffer's whole backing array, so it can be longer than the
        // decoded bytes and is overwritten by the next video decode.
        return timestamp != -1 ? new DecoderFrame(mVideoTrackData.mFrame.array(), timestamp, DecoderFrame.MEDIA_TYPE_VIDEO) : null;
    }

    private DecoderFrame decodeAudioFrame() {
        long timestamp = getFrame(mAudioTrackData);

        DecoderFrame frame = null;
        if (timestamp != -1) {
            // Audio data is copied into a fresh array so each audio frame keeps its samples after
            // the shared buffer is overwritten. The copy holds the bytes decoded for this frame,
            // which end at the buffer's position.
            final byte[] data = new byte[mAudioTrackData.mFrame.position()];
            mAudioTrackData.mFrame.position(0);
            mAudioTrackData.mFrame.get(data);

            frame = new DecoderFrame(data, timestamp, DecoderFrame.MEDIA_TYPE_AUDIO);
        }

        return frame;
    }

    /**
     * Both sides must lie within 240..1920, width a multiple of 16 and height a multiple of 8;
     * e.g. 1280x720 passes, 1920x1080 passes, 1080x1920 fails on width.
     */
    private boolean areVideoDimensionsValid(int width, int height) {
        return width >= MIN_VIDEO_DIMENSION && width <= MAX_VIDEO_DIMENSION
                && height >= MIN_VIDEO_DIMENSION && height <= MAX_VIDEO_DIMENSION
                && width % 16 == 0 && height % 8 == 0;
    }

    public int getColorFormat() {
        return mVideoTrackData.mColorFormat;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Returns the first decoder in MediaCodecList order that supports the type and passes the
     * color check, or null if none does.
     */
    private static MediaCodecInfo findVideoDecoder(String mimeType, int width, int height) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder())
                continue;

            String types[] = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    MediaCodecInfo.CodecCapabilities caps = codecInfo
                            .getCapabilitiesForType(mimeType);

                    boolean valid = true;
                    // One unlisted format rejects the codec, even if it also offers a listed one.
                    for (int k : caps.colorFormats) {
                        if (!isValidColorFormat(k, width, height)) {
                            valid = false;
                            break;
                        }
                    }

                    if (valid) {
                        return codecInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Takes the first non-encoder that lists the MIME type, with no check of sample rate or
     * channel count.
     */
    private static MediaCodecInfo findAudioDecoder(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder())
                continue;

            String types[] = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }

        return null;
    }

    /**
     * A format passes if it is in VALID_COLOR_FORMATS, e.g. COLOR_FormatYUV420Planar passes at any
     * size, while the third listed value also needs the size rule below.
     */
    private static boolean isValidColorFormat(int colorFormat, int width, int height) {
        boolean isColorFormatValid = false;

        for (int i : VALID_COLOR_FORMATS) {
            if (colorFormat == i) {
                isColorFormatValid = true;
                break;
            }
        }

        // The vendor color format 2141391876 is only accepted at 720p and 1080p
        if (colorFormat == 2141391876
                && !((width == 1280 && height == 720) || (width == 1920 && height == 1080))) {
            isColorFormatValid = false;
        }

        return isColorFormatValid;
    }
}
