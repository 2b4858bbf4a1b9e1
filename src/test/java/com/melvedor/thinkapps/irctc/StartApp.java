package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do: the launcher screen, past the splash, the language choice of a
 * first launch, then the home grid, with the railway replacement server running. Saves a picture
 * of each screen under target/screens/. Run: mvn -q -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        save(logo.getWindow().getDecorView(), "1-logo");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        ChooseLanguageActivity choose = follow(logo, ChooseLanguageActivity.class);
        Dialog popup = latestDialog();
        save(popup.getWindow().getDecorView(), "2-choose-language");
        popup.findViewById(R.id.btn_english).performClick();

        Activity home = follow(choose, IRCTCHomeActivity.class);
        save(home.getWindow().getDecorView(), "3-home");
        System.out.println("Started: LogoActivity -> ChooseLanguageActivity -> IRCTCHomeActivity; pictures in target/screens/");
    }

    private static void save(View view, String name) throws Exception {
        int width = 1080;
        int height = 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, Math.max(1, view.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
