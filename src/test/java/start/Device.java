package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * The device the app runs on, for the launcher ({@link Start}) and the tests: it holds the expansion
 * file where the store puts it, grants the permissions, mounts storage with free space, starts the
 * launcher activity and every activity the app starts (results, finish, process death), gives the
 * game's surface view an 800x480 screen, plays media, and carries out a person's input.
 * It does nothing that the app's own code does.
 */
public final class Device {
    public static final String PACKAGE = "com.zalrinia.steinsgate";
    private static final String SURFACE_VIEW = "org.kd.base.KDSurfaceView";

    /** An activity of the app, with the one that started it and the request code it was given. */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        final Running caller;
        final int requestCode;
        BitmapSurface surface;
        View surfaceView;
        boolean stopped;

        Running(ActivityController<? extends Activity> c, Intent intent, Running caller, int requestCode) {
            this.controller = c;
            this.activity = c.get();
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClassLoader hostLoader = Device.class.getClassLoader();
    private final List<Running> stack = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private ProcessLoader process;
    private BitmapSurface lastSurface = new BitmapSurface();
    private long clockBase = -1;
    private int processes;
    private Bitmap lastShot;

    /** The device of the test before this one: its app's threads end when the next test starts. */
    private static Device previous;

    public Device() {
        if (previous != null && previous.process != null) previous.die();
        previous = this;
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
        BitmapSurface.watchers.clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeSpace(4L << 30);
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
        // The framework's media classes are set up once, before any app thread can be stopped
        // halfway through setting them up (they are shared by every process of the app).
        new MediaPlayer().release();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (e instanceof ThreadDeath) return; // a thread of a process that died
            synchronized (errors) {
                errors.add(e);
            }
            System.err.println("Uncaught in " + t.getName() + ": " + e);
            e.printStackTrace();
        });
        placeExpansionFile();
        accelerometer();
        DeviceVisualizer.listening.clear();
    }

    /** Free space of both storages, in bytes. */
    public void setFreeSpace(long bytes) {
        int blocks = (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            ShadowStatFs.registerStats(dir, Math.max(blocks, 1) * 2, blocks, blocks);
        }
    }

    /** The store puts the expansion file (the stand-in in stubs/obb) in the app's OBB folder. */
    private void placeExpansionFile() {
        try (var files = Files.list(Paths.get("stubs/obb"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".obb"))::iterator) {
                File dir = app.getObbDir();
                dir.mkdirs();
                Files.copy(p, new File(dir, p.getFileName().toString()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // no expansion file in this checkout
        }
    }

    /** Taps the launcher icon: starts the activity the manifest names MAIN/LAUNCHER. */
    public Device launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        launch.setClassName(PACKAGE, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(launch, null, -1);
        settle();
        return this;
    }

    /**
     * A new user's first start, by input alone: the storage dialog's Expand, the restart dialog's
     * OK, until the restarted app draws its title.
     */
    public Device firstRun() {
        launch();
        click("Expand");
        waitFor(() -> dialog() != null, 10_000);
        click("OK");
        waitFor(() -> processes == 2 && frames() > 30, 20_000);
        return this;
    }

    /** Where the app keeps its data (the storage dialog's choice, USER_PATH). */
    public File dataDir() {
        return new File(app.getSharedPreferences("O", 0).getString("USER_PATH", ""));
    }

    // ---------------------------------------------------------------- activities and the process

    private void newProcess() {
        process = new ProcessLoader(hostLoader);
        processes++;
        if (!storeOwned.isEmpty()) storeOwns(process);
        Thread.currentThread().setContextClassLoader(process);
    }

    /** How many processes the app has had (a restart kills one and starts another). */
    public int processes() {
        return processes;
    }

    private void start(Intent intent, Running caller, int requestCode) {
        if (process == null) newProcess();
        String name = intent.getComponent().getClassName();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity.getClass().getName().equals(name)) {
                    while (stack.size() > i) {
                        Running r = stack.get(stack.size() - 1);
                        r.activity.finish();
                        end(r);
                    }
                    break;
                }
            }
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name, true, process).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Running top = top();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        Running r = new Running(c, intent, caller, requestCode);
        if (top != null) {
            top.controller.pause();
            top.controller.windowFocusChanged(false);
        }
        stack.add(r);
        c.create().start().postCreate(null).resume().visible();
        if (top != null && !translucent(r.activity) && !top.stopped) {
            stopSurface(top);
            top.controller.stop();
            top.stopped = true;
        }
        attachSurface(r);
        c.windowFocusChanged(true);
    }

    private static boolean translucent(Activity a) {
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return t.getBoolean(0, false);
        } finally {
            t.recycle();
        }
    }

    /** An activity that finished: it pauses, its caller gets the result and comes back, it ends. */
    private void end(Running r) {
        stack.remove(r);
        ShadowActivity s = shadowOf(r.activity);
        r.controller.pause();
        r.controller.windowFocusChanged(false);
        Running back = top();
        if (r.caller != null && r.requestCode >= 0 && stack.contains(r.caller)) {
            // with the request code this start was given (receiveResult finds it by the intent's
            // filter, which two starts of one activity share)
            shadowOf(r.caller.activity).internalCallDispatchActivityResult(null, r.requestCode, s.getResultCode(), s.getResultIntent());
            results.add(new Result(r.intent, r.requestCode, s.getResultCode()));
        }
        if (back != null && back == top()) {
            if (back.stopped) {
                back.controller.restart().start();
                back.stopped = false;
                if (back.surface != null) showSurface(back);
            }
            back.controller.resume();
            back.controller.windowFocusChanged(true);
        }
        stopSurface(r);
        r.controller.stop();
        r.controller.destroy();
        checkKilled();
    }

    private Running top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The process died (the app killed it): its threads end, its activities are gone. */
    private void checkKilled() {
        if (!ShadowProcess.wasKilled(android.os.Process.myPid())) return;
        ShadowProcess.clearKilledProcesses();
        die();
    }

    /** The system ends the app's process, as when the person swipes the app away. */
    public void kill() {
        for (Running r : stack) r.controller.pause();
        die();
    }

    private void die() {
        ProcessLoader dead = process;
        stack.clear();
        process = null;
        Thread.currentThread().setContextClassLoader(hostLoader);
        List<Thread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && belongsTo(t, dead)) threads.add(t);
        }
        // the threads that end on the interrupt end first: one stopped while it ends runs its
        // cleaners with ThreadDeath, and an Error thrown in a cleaner ends the JVM
        for (Thread t : threads) t.interrupt();
        for (Thread t : threads) {
            try {
                t.join(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (Thread t : threads) if (t.isAlive()) stopThread(t);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // work the dead process left on the main thread
        }
    }

    private static boolean belongsTo(Thread t, ProcessLoader p) {
        if (t.getClass().getClassLoader() == p) return true;
        for (StackTraceElement e : t.getStackTrace()) {
            if (p.getName().equals(e.getClassLoaderName())) return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static void stopThread(Thread t) {
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().equals("java.lang.Thread") && e.getMethodName().equals("exit")) return;
        }
        try {
            t.stop();
        } catch (UnsupportedOperationException e) {
            // newer JVMs: the interrupt has to do
        }
    }

    /** Runs the main thread's work, starts what the app started, ends what it finished. */
    private void step() {
        keepClock();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        Intent i;
        while ((i = (Intent) instrumentation("getNextStartedActivity")) != null) {
            ShadowActivity.IntentForResult f = (ShadowActivity.IntentForResult) instrumentation("getNextStartedActivityForResult");
            started.add(i);
            codes.add(f != null && f.intent == i ? f.requestCode : -1);
        }
        // the record gives the latest first; the system starts them in the order asked
        java.util.Collections.reverse(started);
        java.util.Collections.reverse(codes);
        Running caller = top();
        for (Running r : new ArrayList<>(stack)) {
            if (r.activity.isFinishing() && stack.contains(r)) end(r);
        }
        for (int k = 0; k < started.size(); k++) {
            Intent in = started.get(k);
            if (in.getComponent() == null || !PACKAGE.equals(in.getComponent().getPackageName())) continue;
            start(in, caller != null && stack.contains(caller) ? caller : top(), codes.get(k));
        }
        for (Running r : stack) {
            if (r.surface == null) attachSurface(r);
        }
        playVideos();
        visualize();
    }

    /** The activities the app asked the system to start, in order (the system's own record). */
    private static Object instrumentation(String method) {
        try {
            ShadowInstrumentation inst = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
            Method m = ShadowInstrumentation.class.getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(inst);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the device clock in step with the real time. */
    private void keepClock() {
        long now = System.nanoTime() / 1_000_000;
        if (clockBase < 0) clockBase = now - SystemClock.uptimeMillis();
        long lag = now - clockBase - SystemClock.uptimeMillis();
        if (lag > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lag));
    }

    /** Lets the app run until the main thread has nothing left to do now. */
    public void settle() {
        for (int n = 0; n < 5; n++) {
            step();
            sleep(10);
        }
    }

    // ---------------------------------------------------------------- the screen

    private void attachSurface(Running r) {
        View v = find(r.activity.getWindow().getDecorView(), SURFACE_VIEW);
        if (v == null) return;
        r.surface = new BitmapSurface();
        r.surfaceView = v;
        lastSurface = r.surface;
        try {
            Field holder = v.getClass().getDeclaredField("holder");
            holder.setAccessible(true);
            holder.set(v, r.surface);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        showSurface(r);
    }

    private void showSurface(Running r) {
        call(r.surfaceView, "surfaceCreated", r.surface);
        try {
            Method m = r.surfaceView.getClass().getMethod("surfaceChanged",
                    android.view.SurfaceHolder.class, int.class, int.class, int.class);
            m.invoke(r.surfaceView, r.surface, PixelFormat.RGBA_8888, BitmapSurface.WIDTH, BitmapSurface.HEIGHT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void stopSurface(Running r) {
        if (r.surface != null) call(r.surfaceView, "surfaceDestroyed", r.surface);
    }

    private static void call(View v, String name, BitmapSurface s) {
        try {
            v.getClass().getMethod(name, android.view.SurfaceHolder.class).invoke(v, s);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View find(View v, String className) {
        if (v.getClass().getName().equals(className)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), className);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Frames the game has drawn on the screen so far. */
    public long frames() {
        return lastSurface.frames();
    }

    /** What a person sees: the game's screen, the app's views over it, a dialog on top. */
    public Bitmap screen() {
        Running r = top();
        Bitmap bmp = (r != null && r.surface != null ? r.surface : lastSurface).screen();
        Canvas c = new Canvas(bmp);
        if (r != null) {
            ViewGroup content = r.activity.findViewById(android.R.id.content);
            if (r.surfaceView == null) {
                drawView(c, r.activity.getWindow().getDecorView(), 0, 0);
            } else if (content != null) {
                for (int i = 0; i < content.getChildCount(); i++) {
                    View child = content.getChildAt(i);
                    if (child != r.surfaceView && child.getVisibility() == View.VISIBLE) {
                        drawView(c, child, child.getLeft(), child.getTop());
                    }
                }
            }
        }
        Dialog d = dialog();
        if (d != null) {
            View decor = d.getWindow().getDecorView();
            layout(decor);
            drawView(c, decor, (bmp.getWidth() - decor.getWidth()) / 2, (bmp.getHeight() - decor.getHeight()) / 2);
        }
        lastShot = bmp;
        return bmp;
    }

    private static void layout(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(BitmapSurface.WIDTH * 9 / 10, View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(BitmapSurface.HEIGHT * 9 / 10, View.MeasureSpec.AT_MOST);
        v.measure(w, h);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private static void drawView(Canvas c, View v, int x, int y) {
        if (v.getWidth() == 0 || v.getHeight() == 0) layout(v);
        c.save();
        c.translate(x, y);
        v.draw(c);
        c.restore();
    }

    /** Writes what the screen shows as target/screens/NAME.png. */
    public File shot(String name) {
        Bitmap bmp = screen();
        File f = new File("target/screens", name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    /** The colour at (x, y) of the last {@link #screen()}. */
    public int pixel(int x, int y) {
        return (lastShot != null ? lastShot : screen()).getPixel(x, y);
    }

    // ---------------------------------------------------------------- a person's input

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** Taps the screen at (x, y). */
    public void tap(int x, int y) {
        Running r = require();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        r.activity.dispatchTouchEvent(down);
        step();
        sleep(60);
        MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0);
        r.activity.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    /**
     * Clicks the button (or other view) whose text is TEXT, in the dialog on top or the activity;
     * the app goes on with what the click started at the next wait.
     */
    public void click(String text) {
        Dialog d = dialog();
        View v = d != null ? withText(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = withText(require().activity.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("nothing shows the text \"" + text + "\"");
        if (!clickRow(v)) v.performClick();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Presses the back key. */
    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    public void key(int code) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        Dialog d = dialog();
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else {
            Activity a = require().activity;
            a.dispatchKeyEvent(down);
            a.dispatchKeyEvent(up);
        }
        settle();
    }

    /** Waits N frames of the game's screen. */
    public void waitFrames(long n) {
        long target = frames() + n;
        waitFor(() -> frames() >= target, 30_000);
    }

    /** Lets the app run for the given time. */
    public void waitSeconds(double s) {
        long end = System.currentTimeMillis() + (long) (s * 1000);
        while (System.currentTimeMillis() < end) {
            step();
            sleep(10);
        }
    }

    /** Lets the app run until the condition holds; fails after the timeout. */
    public void waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            step();
            sleep(10);
        }
    }

    private Running require() {
        Running r = top();
        if (r == null) throw new AssertionError("the app is not running");
        return r;
    }

    /** Whether any activity of the app is on the screen. */
    public boolean running() {
        return !stack.isEmpty();
    }

    /** The activity on top (an object of the app's current process). */
    public Activity activity() {
        return require().activity;
    }

    /** Runs W each time the game shows a new frame (on its render thread), as a person watching. */
    public void watchFrames(Runnable w) {
        BitmapSurface.watchers.add(w);
    }

    /** Uncaught exceptions of the app's threads so far. */
    public List<Throwable> errors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    /**
     * Runs the test's code inside the app's process, on the main thread: CHECK is a class of the
     * tests (not of this harness) with a no-argument constructor; its result must be of a JDK type.
     * It runs as {@link #now} does, then the app goes on.
     */
    public <T> T inApp(Class<? extends Callable<T>> check) {
        T result = now(check);
        settle();
        return result;
    }

    /**
     * Runs CHECK in the app's process on this thread, without letting the app go on, while the
     * app's render thread does not work on a frame (it changes the views as it draws).
     */
    public <T> T now(Class<? extends Callable<T>> check) {
        try {
            Class<?> c = Class.forName(check.getName(), true, process);
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            @SuppressWarnings("unchecked")
            Callable<T> call = (Callable<T>) k.newInstance();
            synchronized (renderLock()) {
                return call.call();
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the app's render thread holds while it works on a frame: the holder of the surface view
     * it was started with; a new object while the process has no render thread.
     */
    private Object renderLock() throws ReflectiveOperationException {
        Class<?> view = Class.forName(SURFACE_VIEW, true, process);
        Object thread = field(view, "renderThread", null);
        return thread == null ? new Object() : field(view, "holder", field(thread.getClass(), "surfaceView", thread));
    }

    private static Object field(Class<?> c, String name, Object of) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    // ---------------------------------------------------------------- media

    /** The length of a media file: WAV from its header, MP4 from its movie header, else 1 s. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource ds) {
        int ms = 1000;
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String path = String.valueOf(f.get(ds));
            File file = new File(path.startsWith("file://") ? path.substring(7) : path);
            if (file.isFile()) ms = lengthMs(file);
        } catch (ReflectiveOperationException | IOException e) {
            // keep the default length
        }
        return new ShadowMediaPlayer.MediaInfo(ms, 0);
    }

    private static int lengthMs(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        if (b.length > 44 && new String(b, 0, 4, "ISO-8859-1").equals("RIFF")) {
            int byteRate = le(b, 28);
            for (int p = 12; p + 8 <= b.length; p += 8 + le(b, p + 4)) {
                if (new String(b, p, 4, "ISO-8859-1").equals("data") && byteRate > 0) {
                    return (int) (le(b, p + 4) * 1000L / byteRate);
                }
            }
        }
        String s = new String(b, "ISO-8859-1");
        int mvhd = s.indexOf("mvhd");
        if (mvhd > 0 && mvhd + 24 < b.length) {
            long scale = be(b, mvhd + 16), dur = be(b, mvhd + 20);
            if (scale > 0) return (int) (dur * 1000 / scale);
        }
        return 1000;
    }

    private static int le(byte[] b, int p) {
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
    }

    private static long be(byte[] b, int p) {
        return ((long) (b[p] & 0xff) << 24) | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- the folder picker

    /** A click on a row of a list goes to the list's item click, as a finger's tap does. */
    private static boolean clickRow(View v) {
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int at = list.getPositionForView(row);
                return list.performItemClick(row, at, list.getItemIdAtPosition(at));
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- in-game extraction

    /**
     * The store's expansion file as it is once delivered in full: BYTES long, the size the store
     * records for it (the app checks it), with the stand-in zip at its end (the zeros before it,
     * a hole in the file, are the zip's prefix, which a zip reader skips).
     */
    public void expansionFileOfSize(long bytes) throws IOException {
        Path zip = Paths.get("stubs/obb/main.1.com.zalrinia.steinsgate.obb");
        byte[] data = Files.readAllBytes(zip);
        try (RandomAccessFile f = new RandomAccessFile(new File(app.getObbDir(), zip.getFileName().toString()), "rw")) {
            f.setLength(0);
            f.setLength(bytes);
            f.seek(bytes - data.length);
            f.write(data);
        }
    }

    // ---------------------------------------------------------------- the settings' sliders

    /** Drags a finger on the screen from (x0, y0) to (x1, y1): down, a few moves, up. */
    public void drag(int x0, int y0, int x1, int y1) {
        Running r = require();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0);
        r.activity.dispatchTouchEvent(down);
        down.recycle();
        step();
        for (int i = 1; i <= 5; i++) {
            sleep(40);
            MotionEvent move = MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0);
            r.activity.dispatchTouchEvent(move);
            move.recycle();
            step();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x1, y1, 0);
        r.activity.dispatchTouchEvent(up);
        up.recycle();
        settle();
    }

    // ---------------------------------------------------------------- the movie room: playing a video

    /** The videos the app started, each with the player the device plays it with. */
    private final Map<VideoView, MediaPlayer> videos = new IdentityHashMap<>();

    /**
     * The device's part of a VideoView the app started: it prepares the video (the view's prepared
     * listener gets the player), plays it for its length (mediaInfo's) and then tells the view's
     * completion listener, unless the app stopped it first.
     */
    private void playVideos() {
        // a video the app stopped (stopPlayback) ends its player, which may be looping
        videos.entrySet().removeIf(e -> {
            if (shadowOf(e.getKey()).getCurrentVideoState() != ShadowVideoView.STOP) return false;
            e.getValue().release();
            return true;
        });
        Running r = top();
        if (r == null) return;
        List<VideoView> shown = new ArrayList<>();
        videoViews(r.activity.getWindow().getDecorView(), shown);
        for (VideoView v : shown) {
            ShadowVideoView s = shadowOf(v);
            if (videos.containsKey(v) || s.getCurrentVideoState() != ShadowVideoView.START || s.getVideoPath() == null) continue;
            MediaPlayer p = new MediaPlayer();
            videos.put(v, p);
            try {
                p.setDataSource(s.getVideoPath());
                p.prepare();
            } catch (IOException e) {
                continue;
            }
            s.setDuration(p.getDuration());
            p.setOnCompletionListener(mp -> {
                if (s.getCurrentVideoState() == ShadowVideoView.START && s.getOnCompletionListener() != null) {
                    s.getOnCompletionListener().onCompletion(mp);
                }
            });
            if (s.getOnPreparedListener() != null) s.getOnPreparedListener().onPrepared(p);
            if (!p.isPlaying() && s.getCurrentVideoState() == ShadowVideoView.START) p.start();
        }
    }

    private static void videoViews(View v, List<VideoView> found) {
        if (v instanceof VideoView) found.add((VideoView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) videoViews(g.getChildAt(i), found);
        }
    }

    // ---------------------------------------------------------------- the store account and results

    /** What the device's store account owns (the billing stand-in's testOwnedSkus in every process). */
    private final List<String> storeOwned = new ArrayList<>();

    /** The person pays for SKU in the store's own sheet: the account owns it from now on, in every process. */
    public void storeOwns(String sku) {
        storeOwned.add(sku);
        if (process != null) storeOwns(process);
    }

    @SuppressWarnings("unchecked")
    private void storeOwns(ProcessLoader p) {
        try {
            List<String> skus = (List<String>) Class.forName("com.android.billingclient.api.BillingClient", true, p)
                    .getField("testOwnedSkus").get(null);
            synchronized (skus) {
                for (String sku : storeOwned) if (!skus.contains(sku)) skus.add(sku);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A result the device handed back: the intent that started the activity, its request code, the result code. */
    public static final class Result {
        public final Intent intent;
        public final int requestCode, resultCode;

        Result(Intent intent, int requestCode, int resultCode) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    private final List<Result> results = new ArrayList<>();

    /** The results handed back so far, in order. */
    public List<Result> results() {
        return new ArrayList<>(results);
    }

    // ---------------------------------------------------------------- the phone: the tilt sensor

    /** The device's accelerometer (the app reads the tilt to portrait from it). */
    private void accelerometer() {
        android.hardware.SensorManager m = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(m).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * Holds the device so that gravity reads (x, y, z) in m/s2 on the accelerometer (upright in
     * landscape: (-9.8, 0, 0); turned to portrait: (0, -9.8, 0)); the reading goes to the app's
     * registered listeners.
     */
    public void tilt(float x, float y, float z) {
        android.hardware.SensorManager m = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor sensor = m.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        android.hardware.SensorEvent e = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build();
        for (android.hardware.SensorEventListener l : shadowOf(m).getListeners()) {
            if (l.getClass().getClassLoader() == process) l.onSensorChanged(e);
        }
        settle();
    }

    // ---------------------------------------------------------------- the audio visualizer

    /** What the device's visualizer captures of the sound it plays, or null. */
    private volatile byte[] heard;

    /**
     * From now on the device's audio visualizer captures FFT (the platform's FFT bytes of what the
     * speaker plays) and hands it to each enabled visualizer's capture listener as the app runs;
     * null: no more captures.
     */
    public void hear(byte[] fft) {
        heard = fft;
    }

    private void visualize() {
        byte[] fft = heard;
        if (fft == null) return;
        for (DeviceVisualizer v : DeviceVisualizer.listening) v.capture(fft);
    }
}
