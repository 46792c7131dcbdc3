/*
 * Stand-in for the SDK's encoder settings encoder.EncoderParams, which can't be had: the keys of
 * the export's settings and the codec ids (these keys and values are the stand-in's own).
 */
package encoder;

public class EncoderParams {

    public enum Key {
        VideoFpsKey("video_fps"), VideoGopSizeKey("video_gop"), VideoQualityKey("video_quality"),
        VideoCodecIdKey("video_codec"), VideoBpsKey("video_bps"), AudioCodecIdKey("audio_codec");

        private final String key;

        Key(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public enum VideoCodecId {
        ALIVC_CODEC_H264_HARDWARE, ALIVC_CODEC_H264_OPENH264, ALIVC_CODEC_H264_FFMPEG;

        public int getValue() {
            return ordinal();
        }
    }

    public enum AudioCodecId {
        HardwareAAC;

        public int getValue() {
            return ordinal();
        }
    }
}
