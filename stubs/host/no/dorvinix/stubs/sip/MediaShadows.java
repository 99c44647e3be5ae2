// Stand-in for the native media libraries (cpu_features and the media half of baresip2jni):
// Robolectric shadows of the natives of CpuFeatures, Mpeg4, AndroidAudio, AndroidCam,
// VideoRenderer and MediaRecorder in no.dorvinix.jni; and Android's MediaRecorder as a device's.
package no.dorvinix.stubs.sip;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import no.dorvinix.jni.AndroidAudio;
import no.dorvinix.jni.AndroidCam;
import no.dorvinix.jni.CpuFeatures;
import no.dorvinix.jni.Mpeg4;
import no.dorvinix.jni.VideoRenderer;

/**
 * The natives of the media classes. Nothing is captured, encoded or sent: the handles are 0, the
 * work loops return at once, and AndroidAudio.nativeInit leaves the audio objects uninitialised,
 * so the AndroidAudio loop only idles until it is stopped.
 */
public final class MediaShadows {

    private MediaShadows() {
    }

    /** A CPU with ARMv7, VFPv3 and NEON, so the NEON build (with video) is chosen. */
    @Implements(CpuFeatures.class)
    public static class ShadowCpuFeatures {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static boolean supported(int id) {
            int all = CpuFeatures.Feature.ARMV7 | CpuFeatures.Feature.VFPV3 | CpuFeatures.Feature.NEON;
            return (id & all) == id;
        }
    }

    /** Normalising copies the file as it is. */
    @Implements(Mpeg4.class)
    public static class ShadowMpeg4 {
        @Implementation
        protected static boolean normalize(String fileIn, String fileOut) {
            try {
                Files.copy(new File(fileIn).toPath(), new File(fileOut).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    @Implements(AndroidAudio.class)
    public static class ShadowAndroidAudio {
        @Implementation
        protected static void setGain(int which, long handle) {
        }

        @Implementation
        protected static void setVolume(float vol, long handle) {
        }

        @Implementation
        protected static void pace(boolean on) {
        }

        @Implementation
        protected static int nativeInit(Object xthis, Object source) {
            return 0;
        }

        @Implementation
        protected static void record(int left, long handle) {
        }

        @Implementation
        protected static void playback(long handle) {
        }
    }

    @Implements(AndroidCam.class)
    public static class ShadowAndroidCam {
        @Implementation
        protected static int create() {
            return 0;
        }

        @Implementation
        protected void work(long handle) {
        }

        @Implementation
        protected void errorh(int err, long handle) {
        }

        @Implementation
        protected void frameh(byte[] buffer, int w, int h, long handle) {
        }
    }

    @Implements(VideoRenderer.class)
    public static class ShadowVideoRenderer {
        @Implementation
        protected static int nativeInit() {
            return 0;
        }
    }

    /** Android's MediaRecorder as on a device: stop throws while nothing is recorded in the output file. */
    @Implements(android.media.MediaRecorder.class)
    public static class ShadowDeviceMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            if (new File(getOutputPath()).length() == 0) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }
    }

    @Implements(no.dorvinix.jni.MediaRecorder.class)
    public static class ShadowMediaRecorder {
        @Implementation
        protected static int create() {
            return 0;
        }

        @Implementation
        protected void work(long handle) {
        }
    }
}
