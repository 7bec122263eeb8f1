package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The host's part of a start, not a test: the stand-in server plays the app's servers, Robolectric
 * plays a 1280x720 TV box, and the launcher's start is followed by the remote keys given as
 * -Dkeys=KEY,KEY,... (KeyEvent names without KEYCODE_). After the start and after each key it writes
 * target/screens/NN-KEY.png and prints the texts on the screen.
 * mvn -B test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false -Dkeys=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class StartRunner {
    @Test
    public void start() throws Exception {
        AppDriver d = AppDriver.launch(false, null);
        // the disclaimer counts down as the user reads it
        d.run(13000);
        step(d, 0, "start");
        String keys = System.getProperty("keys", "");
        int n = 1;
        // An empty property gives one empty entry, which is skipped, so only the start screen is
        // written.
        for (String key : keys.split(",")) {
            if (key.trim().isEmpty()) continue;
            d.keys(key.trim());
            step(d, n++, key.trim());
        }
    }

    /** Every window drawn where the window manager puts it, a dialog over the dimmed screen below it. */
    static Bitmap screen() {
        List<ViewRootImpl> roots = AppDriver.roots();
        List<WindowManager.LayoutParams> params = AppDriver.params();
        // The first window sets the bitmap size.
        View base = roots.get(0).getView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, base.getWidth(), base.getHeight());
        for (int i = 0; i < roots.size(); i++) {
            View v = roots.get(i).getView();
            if (v == null || v.getVisibility() != View.VISIBLE) continue;
            WindowManager.LayoutParams lp = params.get(i);
            // The dim covers everything drawn so far, under this window, e.g. dimAmount 0.6 gives
            // alpha 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect at = new Rect();
            // Gravity 0 is taken as top-start, and lp.x and lp.y shift the window from there.
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, v.getWidth(), v.getHeight(), screen, lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            v.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Lets the app settle (no new text for 3 s), then shows the screen. */
    static void step(AppDriver d, int n, String key) throws Exception {
        List<String> last = null;
        // Stops after 10 quiet rounds in a row or 100 rounds in all, so a screen that keeps
        // changing is still written.
        for (int quiet = 0, i = 0; quiet < 10 && i < 100; i++) {
            d.run(1000);
            LoaderSetup.sleep(200);
            List<String> now = AppDriver.texts();
            // A round whose texts match the previous round counts as quiet. Any change starts the
            // count again.
            quiet = now.equals(last) ? quiet + 1 : 0;
            last = now;
        }
        Bitmap screen = screen();
        // The two-digit step keeps the files in order, e.g. step 3 with DPAD_DOWN gives
        // 03-DPAD_DOWN.png.
        File file = new File("target/screens", String.format("%02d-%s.png", n, key));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // last holds the texts from the final round.
        System.out.println("== " + file + "\n" + String.join("\n", last));
    }
}
