package com.example.haixing_driver;

import android.os.Looper;

import cn.com.syrabex.tripbus.manager.LoginManager;

import com.example.haixing_driver.application.App;
import com.example.haixing_driver.bean.User;
import com.example.haixing_driver.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server stand-in from the default seed for each test, the app
 * pointed at it, and the process state that a launch through StartActivity leaves.
 */
public abstract class AppTest {
    public static final Path SEED = Paths.get(System.getProperty("user.dir"), "..", "stubs", "server", "seed.json");
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, SEED);
        System.setProperty("api.base.url", server.baseUrl());
        // these singletons would keep the context of an earlier test's application
        for (Class<?> holder : new Class<?>[]{LoginManager.class, SpUtils.class}) {
            java.lang.reflect.Field field = holder.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        App.Companion.setAPP_STATUS(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves the seed's driver as the logged-in user. */
    protected static User login() {
        User user = new User("13812345678", "123456", "line1", "1路", "张师傅", "豫A12345", "中巴", "bus1",
                "", "1", "运营中", true);
        LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, true);
        return user;
    }

    /** Runs the main looper until the condition holds (the server's replies come from another thread). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
