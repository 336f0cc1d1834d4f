/*
 * Starts the local web services, launches TimeApp, lays its window out at the display's size,
 * prints the window's text and saves a PNG of it under target. GraphicsMode NATIVE makes the
 * Canvas draw real pixels.
 */
package torsavik.time;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric builds TimeApp with the web services' stand-in running,
 * prints the text on the screen and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    // The services start before the app, so its first requests have a server to reach.
    AppHost.startServices();
    TimeApp app = AppHost.start().get();

    View screen = app.getWindow().getDecorView();
    int width = app.getResources().getDisplayMetrics().widthPixels;
    int height = app.getResources().getDisplayMetrics().heightPixels;
    // Nothing draws the window under Robolectric, so it is measured and laid out by hand at
    // exactly the screen size before its text and pixels are read.
    screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    screen.layout(0, 0, width, height);

    System.out.println("---- screen text ----");
    System.out.print(AppHost.text(screen));

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File file = new File("target/screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument of 100 is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("---- picture: " + file.getAbsolutePath() + " ----");
  }
}
