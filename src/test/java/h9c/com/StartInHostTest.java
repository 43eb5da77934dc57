/*
 * Follows the started screens from the launcher screen through the home screen to the login
 * screen, taking each one as the screen the previous one started. The login window's view tree is
 * then walked depth first for its visible texts, which are printed and must include 登录 ("log in").
 * The same tree is laid out at a fixed size and drawn into a PNG, and a non-empty file shows the
 * write happened.
 */
package h9c.com;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.LoginActivity;
import h9c.com.creditcard.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: the launcher's MainActivity (splash, version check against the
 * server stand-in), then the screens it starts, up to the first one that waits for the user.
 * Prints that screen's texts and writes a picture of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartInHostTest extends HostTest {

    @Test
    public void startsAtTheLoginScreen() throws Exception {
        MainActivity splash = launch(MainActivity.class);
        IndexActivity home = next(splash);
        LoginActivity login = next(home);

        List<String> texts = new ArrayList<>();
        collectTexts(login.getWindow().getDecorView(), texts);
        System.out.println("Screen waiting for the user: " + login.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File png = new File("target/start-screen.png");
        writePng(login, png);
        System.out.println("Picture: " + png.getAbsolutePath());
        // The collected list is the failure message, so a miss shows what the screen did contain.
        assertTrue(texts.toString(), texts.contains("登录"));
        assertTrue(png.length() > 0);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all of its children, since none of them
        // can show.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field contributes its hint instead, so input boxes still appear by their
            // prompt.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Children are visited in child order, so the texts come out in the tree's depth-first
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480×800, so the picture does not
        // depend on the test display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is painted white first, so views without a background come out white instead
        // of transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The file must have a parent path, because for a bare file name getParentFile() gives
        // null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
