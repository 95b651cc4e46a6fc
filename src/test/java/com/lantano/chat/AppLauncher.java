package com.lantano.chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): boots the app as Android would, against the stand-in server that AppTest starts and points the
 * settings at: the Application from the manifest, then the manifest's launcher activity, until the splash hands over;
 * prints the screen shown. With -Drobolectric.graphicsMode=NATIVE (Linux x86_64 only) it also saves it as
 * target/start.png. Not run by the plain test command (pom.xml excludes it): mvn -B test -Dtest=AppLauncher
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity splash = start(activityClass(launch), launch);
        waitFor("the splash to hand over", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shown = start(activityClass(next), next);
        waitFor("the screen to settle", () -> true);
        System.out.println("Server: http://" + server.address());
        System.out.println("Screen: " + shown.getClass().getName());
        System.out.println("Texts:  " + visibleTexts(shown));
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View decor = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
