package com.example.unitv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the tests, and the start's helper: runs the stand-ins of stubs/ once per JVM, on a copy
 * of their data in target/stub-data that tests may change, and waits for work of other threads.
 */
public abstract class StubServers {
    public static final Path DATA = Paths.get("target/stub-data");

    @BeforeClass
    public static synchronized void start() throws Exception {
        // A JVM-wide flag: each Robolectric sandbox loads this class anew.
        if (System.getProperty("stubs.started") != null) return;
        try (Stream<Path> files = Files.walk(Paths.get("stubs"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = DATA.resolve(Paths.get("stubs").relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Process stubs = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Stubs.java",
                DATA.toString(), "8090", "target/stubs.p12").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stubs::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(stubs.getInputStream()));
        for (String line = out.readLine(); !"ready".equals(line); line = out.readLine()) {
            if (line == null) throw new IllegalStateException("the stand-ins did not start");
        }
        System.setProperty("stubs.started", "yes");
    }

    /** Saves the stand-in panel's login as ChangePlaylistActivity does. */
    public static void saveLogin(Context ctx, String password) {
        ctx.getSharedPreferences("UnitVPrefs", 0).edit().putString("baseUrl", "http://localhost:8090")
                .putString("username", "demo").putString("password", password).commit();
    }

    /**
     * Waits for the app's worker threads (catalog, banners, TMDB), so that none posts into the
     * next test.
     */
    @After
    public void awaitWorkers() throws InterruptedException {
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith("app.banner.")
                        || frame.getClassName().startsWith("com.example.unitv.utils.")));
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
