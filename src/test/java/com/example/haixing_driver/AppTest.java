package com.example.haixing_driver;

import android.os.Looper;

import cn.com.syrabex.tripbus.manager.LoginManager;

import com.example.haixing_driver.application.App;
import com.example.haixing_driver.bean.User;
import com.example.haixing_driver.utils.SpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server stand-in from the default seed for each test, the app
 * pointed at it, and the process state that a launch through StartActivity leaves.
 */
public abstract class AppTest {
    /**
     * The path is resolved from the working directory, so tests must run from the module
     * directory, one level below stubs.
     */
    public static final Path SEED = Paths.get(System.getProperty("user.dir"), "..", "stubs", "server", "seed.json");
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, so each test gets its own server.
        server = StubServer.start(0, SEED);
        System.setProperty("api.base.url", server.baseUrl());
        // these singletons would keep the context of an earlier test's application
        for (Class<?> holder : new Class<?>[]{LoginManager.class, SpUtils.class}) {
            java.lang.reflect.Field field = holder.getDeclaredField("instance");
            field.setAccessible(true);
            // The fields are static, hence the null target.
            field.set(null, null);
        }
        // Tests set 0 instead to act as a restarted process.
        App.Companion.setAPP_STATUS(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves the seed's driver as the logged-in user. */
    protected static User login() {
        // In the seed, bus1 runs shift1.
        return login("bus1");
    }

    /** Saves the seed's driver, driving the given bus, as the logged-in user. */
    protected static User login(String busId) {
        // Phone, password and plate are the credentials the seed accepts.
        User user = new User("13812345678", "123456", "line1", "1路", "张师傅", "豫A12345", "中巴", busId,
                "", "1", "运营中", true);
        LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, true);
        return user;
    }

    /** Asks the server stand-in directly, as the app does (POST, query parameters); path is under its base URL. */
    protected JsonObject post(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        try {
            // getInputStream throws IOException on an error status, so a failing request fails the
            // test.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            c.disconnect();
        }
    }

    /** Restarts the server stand-in on the port (0: any free one) from the default seed as edited. */
    protected void restartServer(int port, UnaryOperator<String> seedEdit) throws IOException {
        // The server stops first so that the same port can be bound again.
        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        seed.toFile().deleteOnExit();
        Files.writeString(seed, seedEdit.apply(Files.readString(SEED)));
        server = StubServer.start(port, seed);
        // Set again because port 0 gives a new address.
        System.setProperty("api.base.url", server.baseUrl());
    }

    /** Runs the main looper until the condition holds (the server's replies come from another thread). */
    public static void idleUntil(BooleanSupplier condition) {
        // Give up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks that reply threads have posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(String text) {
        // Only the latest toast is compared. Two waits in a row for the same text pass without a
        // second toast.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
