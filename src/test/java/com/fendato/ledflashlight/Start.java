/*
 * Launches MainActivity through AppTest under Robolectric's native graphics and waits for the
 * torch. It then reads the state back from the view tree: the torch and flash flag, the three
 * switch labels, the level pager and lock overlay, and any dialog or progress view that is
 * visible. Finally it draws the decor view into a bitmap and saves it as a PNG.
 */
package com.fendato.ledflashlight;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ToggleButton;

import com.fendato.ledflashlight.views.SwitchButton;
import com.freeapps.ledflashlight.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (mvn -B test -Dtest=Start), prints what the main screen shows and writes a
 * screenshot of it to target/main-screen.png.
 */
@GraphicsMode(NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        // The boolean from await is not checked, so a torch that stays off still reaches the
        // printout and shows as off.
        await(AppTest::torchOn, 2000);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_level_viewpager);
        System.out.println("Torch: " + (torchOn() ? "on" : "off")
                + (FlashLightApplication.instance.hasFlash ? "" : " (no flash: screen light)"));
        System.out.println("Switch: " + ((SwitchButton) main.findViewById(R.id.main_switch_button)).getText()
                + ", light: " + ((ToggleButton) main.findViewById(R.id.main_light_switch)).getText()
                + ", sound: " + ((ToggleButton) main.findViewById(R.id.main_sound_switch)).getText());
        System.out.println("Level page: " + pager.getCurrentItem() + " of 0..10, wheel "
                + (main.findViewById(R.id.lock_layout).getVisibility() == View.VISIBLE ? "locked" : "unlocked"));
        for (int id : new int[]{R.id.settings_dialog, R.id.rate_dialog, R.id.thankyou_dialog, R.id.progress_bar}) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("Open: " + main.getResources().getResourceEntryName(id));
            }
        }
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
