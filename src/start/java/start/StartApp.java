/*
 * Runs a single Robolectric test that launches the app the way the launcher would and reports
 * where it ends up. After the backend starts, the splash activity is built. The main looper is
 * then polled until the splash starts another activity. That activity is built from the same
 * intent. Its view tree is walked for visible texts and then drawn into a bitmap. Native graphics
 * mode makes the drawing produce real pixels for the PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivador.taxinettaxista.splash.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Start glue: does the host's part of starting the app under Robolectric, and no more. It starts the
 * backend stand-in (stubs/backend) on 127.0.0.1:8089, launches the launcher activity on a fresh app
 * database, lets the splash route, then prints the screen it lands on with the texts it shows and saves a
 * PNG screenshot of it (path printed). Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start(8089);
        // Gives every media data source a 1000 ms duration and no preparation delay, so players
        // the screens create can be set up under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // At most 100 rounds of 100 ms, about 10 s. Each round sleeps so background work can
        // finish, runs queued main-looper tasks, and then checks for a started activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new IllegalStateException("the splash screen did not route");
        // The target class is loaded from the intent's component, and the activity is built with
        // that same intent so its extras arrive.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs work the screen posted during setup before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getSimpleName() + " - " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view gets an exact 480×800 size so its layout matches the bitmap it is drawn
        // into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory and named after the screen, so each run
        // overwrites the previous screenshot of that screen.
        File png = new File("target/start/" + screen.getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is appended in parentheses when present. For example, an empty field with
            // hint "x" prints as "  [EditText]  (x)".
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
