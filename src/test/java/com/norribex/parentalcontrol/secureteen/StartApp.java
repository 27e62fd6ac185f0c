/*
 * Launches the splash activity under Robolectric, then keeps building whichever activity each
 * returned Intent names until nextStarted() gives null, printing every class name on the way. The
 * last screen's decor view is then laid out at 480 by 800, drawn into a bitmap and written out as
 * a PNG.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the app from its launcher, as a user does, against the backend
 * replacement, follows each screen it starts, prints each one and saves the last as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("START screen: " + screen.getClass().getName());
        // The loop ends only when nextStarted() gives null. Each pass replaces screen, so
        // afterwards it holds the activity built last.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            // The Intent must carry an explicit component, and its class is narrowed with
            // asSubclass, so a class that is not an Activity throws ClassCastException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("START screen: " + type.getName());
        }
        View root = screen.getWindow().getDecorView();
        // The view is measured and laid out by hand with EXACTLY specs, so the picture is always
        // 480 by 800 pixels whatever the content needs.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(screen);
        System.out.println("START picture of the last screen: target/start.png");
    }
}
