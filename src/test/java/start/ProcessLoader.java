package start;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One process of the app, as the device gives it: the app's classes are defined anew, so every
 * process starts with fresh static state, and the app's native library is found as a copy of its
 * own (a library binds to one class loader). The framework, androidx, JUnit and this harness come
 * from the parent (the Robolectric sandbox).
 */
final class ProcessLoader extends ClassLoader {
    private static final String[] APP = {"org.kd.", "app.", "engine.", "common.", "store.", "base.",
            "com.cynerex.", "com.zalrinia.", "com.android.billingclient.", "com.android.vending.",
            "com.google.android.vending."};
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final Path CLASSES = Paths.get("target/classes");
    private static final Path TEST_CLASSES = Paths.get("target/test-classes");

    ProcessLoader(ClassLoader parent) {
        super("app-process-" + COUNT.incrementAndGet(), parent);
    }

    static boolean isApp(String name) {
        for (String p : APP) {
            if (name.startsWith(p)) return true;
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] b = own(name);
                c = b != null ? defineClass(name, b, 0, b.length) : getParent().loadClass(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The app's classes, and the tests' code that runs inside the app (all but this harness). */
    private static byte[] own(String name) {
        String file = name.replace('.', '/') + ".class";
        try {
            if (isApp(name) && Files.exists(CLASSES.resolve(file))) return Files.readAllBytes(CLASSES.resolve(file));
            if (!name.startsWith("start.") && Files.exists(TEST_CLASSES.resolve(file))) {
                return Files.readAllBytes(TEST_CLASSES.resolve(file));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    @Override
    protected String findLibrary(String libname) {
        Path lib = Paths.get("target/native", System.mapLibraryName(libname));
        if (!Files.exists(lib)) return null;
        try {
            Path copy = Files.createTempFile(getName() + "-", "-" + lib.getFileName());
            Files.copy(lib, copy, StandardCopyOption.REPLACE_EXISTING);
            copy.toFile().deleteOnExit();
            return copy.toAbsolutePath().toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
