/*
 * Finds the launcher activity through the package manager instead of naming it, then runs it
 * through its lifecycle twice. Each time it walks the view tree and prints the visible texts. Only
 * the first start is drawn into an ARGB_8888 bitmap and written as PNG, and the native graphics
 * mode is what gives that drawing real pixels.
 */
package com.jalvitra.visitorcheckerapp3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app from its launcher intent,
 * with the visitor server stand-in running, prints what the screen shows, saves
 * target/screenshot.png, then starts it a second time.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName followed by asSubclass throws if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        for (int start = 1; start <= 2; start++) {
            // setup runs create, start, postCreate, resume and visible, so the decor view has been
            // laid out and has the size the bitmap needs.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
            View screen = controller.get().getWindow().getDecorView();
            System.out.println("== Start " + start + ": " + launcher.getSimpleName());
            print(screen);
            if (start == 1) {
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: target/screenshot.png");
            }
            // The first activity is torn down before the second start, so the second start is a
            // fresh launch that sees only what the first one stored.
            controller.pause().stop().destroy();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView textView = (TextView)view;
            // An empty TextView prints its hint in parentheses, so empty fields still show what
            // they are for; a missing hint prints as "(null)". Buttons and edit texts are
            // TextViews too, so they print here.
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "(" + textView.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                print(((ViewGroup)view).getChildAt(i));
            }
        }
    }
}
