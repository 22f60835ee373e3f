/*
 * Starts the app in its Robolectric host, as the device's launcher would: it copies the photos of
 * the folder given as -Dphotos into the device's Pictures, installs the media store and billing
 * stand-ins, starts SplashActivity, follows it to the main screen, prints what the screen shows
 * and writes a screenshot of the window to target/screenshot.png. Plain `mvn test` does not run it:
 *   mvn -q test -Dtest=Launcher -Dphotos=<folder>
 */
package hu.talsano.instafullsize.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import hu.alnonor.common.effectpage.imageitem.EffectPagerAdapter;
import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.gallerybrowser.ExternalMediaHelper;
import hu.talsano.instafullsize.IFSMainActivity;
import hu.talsano.instafullsize.R;
import hu.talsano.instafullsize.background.BackgroundItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws IOException {
        copyPhotos(System.getProperty("photos", ""));
        Host.installMediaStore();
        Host.installBilling(new BillingServiceStandIn());

        IFSMainActivity activity = Host.startFromSplash();

        List<String> photos = ExternalMediaHelper.queryAllImagesFromGallery(activity);
        System.out.println("Photos found: " + photos.size());
        if (activity.findViewById(R.id.nophotosfoundTextView).getVisibility() == View.VISIBLE) {
            System.out.println("Screen: no photos found");
        } else {
            System.out.println("Chosen photo: " + photos.get(((ViewPager) activity.findViewById(R.id.galleryPager)).getCurrentItem() % photos.size()));
            ViewPager filters = (ViewPager) activity.findViewById(R.id.effectPager);
            FilterItem filter = ((EffectPagerAdapter<FilterItem>) filters.getAdapter()).getImageItems().get(filters.getCurrentItem());
            System.out.println("Chosen filter: " + (filters.getCurrentItem() + 1) + " (" + filter.getReadableName() + ")");
            ViewPager backgrounds = (ViewPager) activity.findViewById(R.id.bgPager);
            BackgroundItem background = ((EffectPagerAdapter<BackgroundItem>) backgrounds.getAdapter()).getImageItems().get(backgrounds.getCurrentItem());
            System.out.println("Chosen background: " + (backgrounds.getCurrentItem() + 1) + " (" + background.getReadableName(activity.getResources()) + ")");
        }
        File screenshot = new File("target", "screenshot.png");
        writeScreenshot(activity.getWindow().getDecorView(), screenshot);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }

    private static void copyPhotos(String folder) throws IOException {
        File[] photos = folder.isEmpty() ? null : new File(folder).listFiles();
        if (photos == null) {
            return;
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (File photo : photos) {
            if (photo.isFile()) {
                File copy = new File(pictures, photo.getName());
                Files.copy(photo.toPath(), copy.toPath());
                copy.setLastModified(photo.lastModified());
            }
        }
    }

    private static void writeScreenshot(View window, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
