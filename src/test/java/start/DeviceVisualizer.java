package start;

import android.media.audiofx.Visualizer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's audio visualizer: the capture sizes and rate the platform gives, and the captures
 * it makes of the sound it plays (Device.visualize hands them to each capture listener).
 */
@Implements(value = Visualizer.class, isInAndroidSdk = false)
public class DeviceVisualizer extends ShadowVisualizer {
    /** The visualizers that have a capture listener. */
    static final List<DeviceVisualizer> listening = new CopyOnWriteArrayList<>();

    @RealObject
    private Visualizer visualizer;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        listening.add(this);
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    /** Captures FFT as the device does: the platform's FFT bytes of what it plays. */
    void capture(byte[] fft) {
        try {
            if (!visualizer.getEnabled()) return;
        } catch (IllegalStateException e) {
            return; // released
        }
        setSource(new VisualizerSource() {
            @Override
            public int getFft(byte[] out) {
                System.arraycopy(fft, 0, out, 0, Math.min(fft.length, out.length));
                return 0;
            }
        });
        triggerDataCapture();
    }
}
