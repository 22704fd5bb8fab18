package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The device's screen surface: lockCanvas draws into an 800x480 buffer, each post shows it. */
final class BitmapSurface implements SurfaceHolder {
    static final int WIDTH = 800, HEIGHT = 480;
    private final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private final Bitmap front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private volatile long frames;
    /** Called after each frame is shown (see Device.watchFrames). */
    static final List<Runnable> watchers = new CopyOnWriteArrayList<>();

    BitmapSurface() {
        back.eraseColor(0xFF000000);
        front.eraseColor(0xFF000000);
    }

    long frames() {
        return frames;
    }

    /** A copy of what the screen shows now. */
    Bitmap screen() {
        synchronized (front) {
            return front.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(back);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        synchronized (front) {
            // the posted frame replaces the shown one; where it is transparent, the black display shows
            front.eraseColor(0xFF000000);
            new Canvas(front).drawBitmap(back, 0, 0, null);
        }
        frames++;
        for (Runnable w : watchers) w.run();
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, WIDTH, HEIGHT);
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
