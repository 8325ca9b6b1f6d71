/*
 * Runs as a plain program: main hands this one test to JUnitCore so that Robolectric sets up
 * Android, and the exit code is 0 only if the test passed. The test reuses
 * ForumAccountFragmentTest's server, create and settle helpers. It waits for the loads and any
 * avatar fetch, then draws the window's decor view into a bitmap and writes it as
 * target/screen.png.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app: MainActivity under Robolectric, with the stand-in forum server on 127.0.0.1, and
 * saves a screenshot of the screen. The properties start.name and start.password, when set, are
 * stored as the forum's credentials first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // Set before JUnitCore starts, so Robolectric reads it when it loads the Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        // Prints each failure's full stack trace before exiting.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ForumServer server = ForumAccountFragmentTest.server();
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.accountService.serverUrl = server.url();
        ForumAccount forum = app.accountService.getForum(ForumAccountFragmentTest.MODULE);
        // An unset property gives null, and storing null removes the key, so the screen then shows
        // a guest.
        app.credentialStore.setUsername(forum, System.getProperty("start.name"));
        app.credentialStore.setPassword(forum, System.getProperty("start.password"));
        // The decor view is the same object after settle, so it can be taken before the load ends.
        View screen = ForumAccountFragmentTest.create().getWindow().getDecorView();
        ForumAccountFragmentTest.settle();
        // Real time lets the avatar thread fetch its image, and idleFor then runs the
        // setImageBitmap that thread posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the Account screen: " + file);
        server.stop();
    }
}
