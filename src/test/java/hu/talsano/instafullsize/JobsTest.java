/*
 * Runs each user-facing job of the app from its start under Robolectric. The jobs are the gallery
 * and its tutorial, swiping, choosing filters and backgrounds, a random pick on tap, saving,
 * sharing, sending to another app, picking and taking photos, buying the pro pack, the more-apps
 * page and the back key. Before each test the screen size is cleared and Host installs a media
 * store and a new billing service. Photos written into the public Pictures folder are then what
 * the started app shows. Each test changes a pager or clicks a view, calls Host.settle, then
 * checks shown pixels, pager positions, visibility, dialogs and started intents.
 */
package hu.talsano.instafullsize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import hu.alnonor.common.effectpage.filterchooser.FilterItem;
import hu.alnonor.common.effectpage.filters.LUTFilter;
import hu.alnonor.common.effectpage.imageitem.EffectPagerAdapter;
import hu.alnonor.common.effectpage.imageitem.ImageItem;
import hu.alnonor.common.gallerybrowser.ExternalMediaHelper;
import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.listpage.purchases.inapp.InappUI;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.popups.DefaultPopupHandler;
import hu.alnonor.common.util.popups.PopupUtil;
import hu.talsano.instafullsize.background.BackgroundItem;
import hu.talsano.instafullsize.gallery.IFSGalleryPagerAdapter;
import hu.talsano.instafullsize.host.BillingServiceStandIn;
import hu.talsano.instafullsize.host.Host;
import hu.talsano.instafullsize.host.TestStore;
import hu.talsano.instafullsize.purchases.IFSInAppPaymentsManager;
import hu.talsano.instafullsize.util.IFSConstants;

/**
 * One test for each job of the program, run from its start under Robolectric with the media store
 * and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

    /**
     * Four opaque colours, each far from the others in at least one channel compared with
     * assertColor's tolerance of 10. Each half of a test photo can therefore be told apart after
     * scaling, JPEG loss and filtering.
     */
    private static final int RED = 0xFFD02020;
    private static final int BLUE = 0xFF2040D0;
    private static final int GREEN = 0xFF20B040;
    private static final int YELLOW = 0xFFE0D020;

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();
    /**
     * Test photos are written here, and the app lists them in its gallery. Saved images land here
     * too.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    /**
     * Installed again before every test. Tests add owned purchases to it, or install another
     * service over it.
     */
    private BillingServiceStandIn billing;

    @Before
    public void setUp() {
        // The screen size is static in Constants, so it is cleared before each test. Otherwise a
        // start could reuse the previous test's measurement, and the measuring checks would prove
        // nothing.
        Constants.setScreenWidth(0);
        Constants.setScreenHeight(0);
        Host.installMediaStore();
        billing = Host.installBilling(new BillingServiceStandIn());
    }

    // ---- helpers ----

    /** A photo of two halves, side by side when landscape, stacked when portrait. */
    private File photo(String name, int width, int height, int first, int second, long time) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The split runs across the longer side. A 200x100 photo has its first colour in
                // columns 0 to 99, and a 100x200 photo in rows 0 to 99. A square counts as
                // landscape.
                boolean firstHalf = width >= height ? x < width / 2 : y < height / 2;
                bitmap.setPixel(x, y, firstHalf ? first : second);
            }
        }
        // The time becomes the file's last-modified time. The gallery tests rely on the larger
        // time being shown first.
        return write(bitmap, new File(pictures, name), time);
    }

    private static File write(Bitmap bitmap, File file, long time) throws IOException {
        // Creates the folders below Pictures, such as Camera for picked photos or InstaFullSize
        // for the camera target.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG for .png names and JPEG at quality 100 otherwise; the JPEG colours drift a
            // little, which assertColor allows for.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        file.setLastModified(time);
        return file;
    }

    private IFSMainActivity startWithOnePhoto() throws IOException {
        // Red on the left and blue on the right. Most tests look at the left half at side/8 and
        // the right half at side - side/8.
        photo("landscape.png", 200, 100, RED, BLUE, 1000000L);
        return Host.startFromSplash();
    }

    private static ViewPager pager(Activity activity, int id) {
        return (ViewPager) activity.findViewById(id);
    }

    private static <T extends ImageItem> List<T> items(Activity activity, int pagerId) {
        // An unchecked cast, so the element type the caller asks for must match the pager:
        // FilterItem for effectPager, BackgroundItem for bgPager.
        return ((EffectPagerAdapter<T>) pager(activity, pagerId).getAdapter()).getImageItems();
    }

    private static void select(Activity activity, int pagerId, int position) {
        pager(activity, pagerId).setCurrentItem(position);
        // Settling after the page change lets the selection's handling and redraw finish before
        // the caller looks.
        Host.settle();
    }

    private static Bitmap shown(Activity activity) {
        ViewPager gallery = pager(activity, R.id.galleryPager);
        IFSGalleryPagerAdapter adapter = (IFSGalleryPagerAdapter) gallery.getAdapter();
        // The gallery pager has more pages than photos, and the current page modulo the real count
        // gives the photo. Page 6 of two photos is photo 0.
        return adapter.getImageFadeViewForPage(gallery.getCurrentItem() % adapter.getRealCount()).getShownBitmap();
    }

    private static Bitmap imageOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private int colorOf(int drawableId) {
        // Reads only pixel (0, 0), which the tests take as the colour of a plain background or
        // image resource.
        return BitmapFactory.decodeResource(resources, drawableId).getPixel(0, 0);
    }

    private static void assertColor(int expected, int actual) {
        // RGB must match within 10 per channel and alpha is ignored. This absorbs JPEG loss,
        // scaling and filter rounding.
        int tolerance = 10;
        boolean close = Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
        assertTrue(String.format("expected #%08X but was #%08X", expected, actual), close);
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The image file that the save wrote, beside the media store's own copy. */
    private File newestSaved() {
        // Matches insta_fullsize_ plus eight digits, an underscore, six digits and .jpg. Exactly
        // one such file must exist, so this helper only suits a test that saves once.
        File[] saved = pictures.listFiles((dir, name) -> name.matches("insta_fullsize_\\d{8}_\\d{6}\\.jpg"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        return saved[0];
    }

    /** The photo of the landscape test picture as the main screen draws it on a 320 px square. */
    private void assertLandscapeShownOver(int backgroundColor, Bitmap shown) {
        // The drawn image is a square whose side is the screen width. A 2:1 photo fitted to that
        // width fills the middle half of it. With side 320 the photo covers rows 80 to 239, so
        // rows 20 and 300 show the background. Row 160 shows red at x 40 and blue at x 280.
        int side = (int) Constants.getScreenWidth();
        assertEquals(side, shown.getWidth());
        assertEquals(side, shown.getHeight());
        assertColor(backgroundColor, shown.getPixel(side / 2, side / 16));
        assertColor(RED, shown.getPixel(side / 8, side / 2));
        assertColor(BLUE, shown.getPixel(side - side / 8, side / 2));
        assertColor(backgroundColor, shown.getPixel(side / 2, side - side / 16));
    }

    // ---- 1. start ----

    @Test
    public void startMeasuresTheScreenThenOpensTheMainScreen() throws IOException {
        photo("landscape.png", 200, 100, RED, BLUE, 1000000L);
        IFSMainActivity main = Host.startFromSplash();
        // Starting through the splash stores a measured screen size. A value above 50 each way
        // shows it is no longer the cleared zero, and the image layout takes exactly that width.
        assertTrue(Constants.getScreenWidth() > 50);
        assertTrue(Constants.getScreenHeight() > 50);
        assertEquals((int) Constants.getScreenWidth(), main.findViewById(R.id.imagelayout).getWidth());

        Constants.setScreenWidth(0);
        Constants.setScreenHeight(0);
        // With the size cleared again and the splash skipped, the main activity must still measure
        // the screen and finish its init.
        IFSMainActivity direct = Robolectric.buildActivity(IFSMainActivity.class).setup().get();
        Host.settle();
        View imageLayout = direct.findViewById(R.id.imagelayout);
        assertEquals(imageLayout.getWidth(), (int) Constants.getScreenWidth());
        assertTrue(direct.isInitHappened);
    }

    // ---- 2. gallery ----

    @Test
    public void galleryShowsNewestPhotoWholeOverTheBackgroundWithPreviewsAndLocks() throws IOException {
        // The portrait photo is older, so the newer landscape photo is shown first, over the first
        // background, bg_640_01.
        photo("older.png", 100, 200, GREEN, YELLOW, 1000000L);
        photo("newer.png", 200, 100, RED, BLUE, 2000000L);
        IFSMainActivity activity = Host.startFromSplash();

        assertEquals(2, ((IFSGalleryPagerAdapter) pager(activity, R.id.galleryPager).getAdapter()).getRealCount());
        assertLandscapeShownOver(colorOf(R.drawable.bg_640_01), shown(activity));

        ImageFadeView backdrop = (ImageFadeView) activity.findViewById(R.id.faderView);
        // Child 1 of the fade view carries the backdrop colour, the mean of the shown photo. With
        // equal halves this is ((0xD0 + 0x20) / 2, (0x20 + 0x40) / 2, (0x20 + 0xD0) / 2), which is
        // (0x78, 0x30, 0x78).
        int average = ((ColorDrawable) backdrop.getChildAt(1).getBackground()).getColor();
        assertColor(Color.rgb((0xD0 + 0x20) / 2, (0x20 + 0x40) / 2, (0x20 + 0xD0) / 2), average);

        List<FilterItem> filters = items(activity, R.id.effectPager);
        // There are 29 filters. Item 0 leaves the photo's colours as they are. At x 2 and
        // mid-height each preview shows the red half, where filter 1 must change the colour.
        assertEquals(29, filters.size());
        Bitmap plainPreview = imageOf(filters.get(0).getImageViewReference().get());
        Bitmap filteredPreview = imageOf(filters.get(1).getImageViewReference().get());
        assertNotEquals(plainPreview.getPixel(2, plainPreview.getHeight() / 2), filteredPreview.getPixel(2, filteredPreview.getHeight() / 2));

        List<BackgroundItem> backgrounds = items(activity, R.id.bgPager);
        // Background previews show each background's small image, so item 1 shows bg_small_02.
        assertColor(colorOf(R.drawable.bg_small_02), imageOf(backgrounds.get(1).getImageViewReference().get()).getPixel(1, 1));

        // Background 13 and filter 9 are locked and show their locket; background 12 is free and
        // hides it.
        select(activity, R.id.bgPager, 13);
        View lockedParent = (View) backgrounds.get(13).getImageViewReference().get().getParent();
        View freeParent = (View) backgrounds.get(12).getImageViewReference().get().getParent();
        assertEquals(View.VISIBLE, lockedParent.findViewById(R.id.locket).getVisibility());
        assertEquals(View.GONE, freeParent.findViewById(R.id.locket).getVisibility());
        select(activity, R.id.effectPager, 9);
        View lockedFilter = (View) filters.get(9).getImageViewReference().get().getParent();
        assertEquals(View.VISIBLE, lockedFilter.findViewById(R.id.locket).getVisibility());

        // No app for this button is registered in this test, so the button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.toInstaButton).getVisibility());
    }

    @Test
    public void tutorialShowsOnFirstRunAndTwoTapsRemoveItForGood() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        ImageView tutorial = (ImageView) activity.findViewById(R.id.tutorial);
        // On first run the tutorial shows the tap picture. One click moves it to the swipe
        // picture. A second click hides it and stores TutorialSeen in the app preferences.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertColor(colorOf(R.drawable.tutorial_tap), imageOf(tutorial).getPixel(0, 0));

        tutorial.performClick();
        Host.settle();
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertColor(colorOf(R.drawable.tutorial_swipe), imageOf(tutorial).getPixel(0, 0));

        tutorial.performClick();
        Host.settle();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertTrue(activity.getSharedPreferences(IFSConstants.PREFS_KEY, Context.MODE_PRIVATE).getBoolean("TutorialSeen", false));

        // A new start reads that flag from the same preferences and keeps the tutorial hidden.
        IFSMainActivity again = Host.startFromSplash();
        assertEquals(View.GONE, again.findViewById(R.id.tutorial).getVisibility());
    }

    // ---- 3. swipe the gallery ----

    @Test
    public void swipingLoadsTheNextPhotoAndResetsTheEffects() throws IOException {
        photo("older.png", 100, 200, GREEN, YELLOW, 1000000L);
        photo("newer.png", 200, 100, RED, BLUE, 2000000L);
        IFSMainActivity activity = Host.startFromSplash();
        // A filter and a background are chosen first, so that the reset after the swipe can be
        // seen.
        select(activity, R.id.effectPager, 3);
        select(activity, R.id.bgPager, 1);

        // Page 1 is the older 100x200 photo. Fitted to the square it fills the middle half of the
        // width, so x side/16 shows the first background again, with green above yellow.
        select(activity, R.id.galleryPager, 1);

        int side = (int) Constants.getScreenWidth();
        Bitmap shown = shown(activity);
        assertColor(colorOf(R.drawable.bg_640_01), shown.getPixel(side / 16, side / 2));
        assertColor(GREEN, shown.getPixel(side / 2, side / 4));
        assertColor(YELLOW, shown.getPixel(side / 2, side * 3 / 4));
        // Both effect pagers return to item 0, and the chosen filter is item 0 again.
        assertEquals(0, pager(activity, R.id.effectPager).getCurrentItem());
        assertEquals(0, pager(activity, R.id.bgPager).getCurrentItem());
        assertEquals(items(activity, R.id.effectPager).get(0), activity.getChosenEffects().getFilterItem());

        ImageFadeView backdrop = (ImageFadeView) activity.findViewById(R.id.faderView);
        // The backdrop now follows the portrait photo's green and yellow halves, checked within
        // assertColor's tolerance.
        assertColor(Color.rgb(0x80, 0xC8, 0x30), ((ColorDrawable) backdrop.getChildAt(1).getBackground()).getColor());
        List<FilterItem> filters = items(activity, R.id.effectPager);
        // Previews are rebuilt from the new photo; item 0 shows green near its top.
        Bitmap preview = imageOf(filters.get(0).getImageViewReference().get());
        assertColor(GREEN, preview.getPixel(preview.getWidth() / 2, 2));
    }

    // ---- 4. choose a filter ----

    @Test
    public void choosingAFilterRedrawsThePhotoThroughItsTableAndLockedOnesShowTheUpgradeView() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        View upgrade = activity.findViewById(R.id.upgrade_image);

        select(activity, R.id.effectPager, 2);
        Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        red.setPixel(0, 0, RED);
        // The expected colour is the red half run through the same table pair that filter 2 uses.
        // It must differ from red for the check to mean anything.
        int expected = new LUTFilter(resources, R.drawable.filter_lut_02, R.drawable.pnglut_small_2).applyFilterToBitmap(red).getPixel(0, 0);
        int side = (int) Constants.getScreenWidth();
        assertNotEquals(RED, expected);
        assertColor(expected, shown(activity).getPixel(side / 8, side / 2));
        assertEquals(View.GONE, upgrade.getVisibility());
        // The effect manager names the filter after its large table's resource.
        assertEquals("filter_lut_02", activity.getEffectManager(activity.getChosenEffects()).actualFilterName());

        select(activity, R.id.effectPager, 6);
        List<FilterItem> filters = items(activity, R.id.effectPager);
        // Clicking item 9's preview while the pager is on 6 moves the pager to 9 and chooses that
        // filter. Because it is locked, the upgrade view appears.
        filters.get(9).getImageViewReference().get().performClick();
        Host.settle();
        assertEquals(9, pager(activity, R.id.effectPager).getCurrentItem());
        assertEquals(filters.get(9), activity.getChosenEffects().getFilterItem());
        assertEquals(View.VISIBLE, upgrade.getVisibility());
    }

    // ---- 5. choose a background ----

    @Test
    public void backgroundsAreImagesBlurPixelationAndPhotoEffects() throws IOException {
        Bitmap gradient = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // The left half is a red ramp, with red = 2x running from 0 to 198; the right half
                // is blue. Blur and pixelation change such a photo in ways a solid one would hide.
                gradient.setPixel(x, y, x < 100 ? Color.rgb(x * 2, 0, 0) : BLUE);
            }
        }
        write(gradient, new File(pictures, "gradient.png"), 1000000L);
        IFSMainActivity activity = Host.startFromSplash();
        View upgrade = activity.findViewById(R.id.upgrade_image);
        int side = (int) Constants.getScreenWidth();
        int band = side / 16;

        // Background 1 is a plain image, bg_640_02, shown above the photo.
        select(activity, R.id.bgPager, 1);
        assertColor(colorOf(R.drawable.bg_640_02), shown(activity).getPixel(side / 2, band));

        select(activity, R.id.bgPager, 2);
        int edge = shown(activity).getPixel(side / 2, band);
        // Background 2 is the photo blurred. At the top centre, where the halves meet, red and
        // blue mix, so blue ends up between its extremes and red stays above 20.
        assertTrue("blur mixes the halves", Color.blue(edge) > 40 && Color.blue(edge) < 180 && Color.red(edge) > 20);

        select(activity, R.id.bgPager, 3);
        Bitmap pixelated = shown(activity);
        int longestRun = 0;
        // The loop scans the top band over the left half and stops 10 px short of the middle, to
        // stay clear of the blue half. It records the longest run of identical neighbours, and a
        // run of 7 or more shows blocks.
        for (int x = 1, run = 1; x < side / 2 - 10; x++) {
            run = pixelated.getPixel(x, band) == pixelated.getPixel(x - 1, band) ? run + 1 : 1;
            longestRun = Math.max(longestRun, run);
        }
        assertTrue("blocks of one colour, longest run " + longestRun, longestRun >= 7);
        assertEquals(View.GONE, upgrade.getVisibility());

        // Background 54 lays bg_640_55 over the photo. Both sample points come out within 2 of the
        // overlay, or above it, in every channel, and the blue half is no longer plain blue. The
        // background is locked, so the upgrade view shows.
        select(activity, R.id.bgPager, 54);
        Bitmap effect = shown(activity);
        int overlay = colorOf(R.drawable.bg_640_55);
        for (int[] point : new int[][]{{side / 2, band}, {side - side / 8, side / 2}}) {
            int pixel = effect.getPixel(point[0], point[1]);
            assertTrue(Color.red(pixel) >= Color.red(overlay) - 2 && Color.green(pixel) >= Color.green(overlay) - 2
                    && Color.blue(pixel) >= Color.blue(overlay) - 2);
        }
        assertNotEquals(BLUE, effect.getPixel(side - side / 8, side / 2));
        assertEquals(View.VISIBLE, upgrade.getVisibility());
    }

    // ---- 6. tap the photo ----

    @Test
    public void tappingThePhotoChoosesARandomFilterAndBackground() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        Bitmap before = shown(activity);
        // The activity's Random is seeded, and a second Random with the same seed replays its
        // draws. The background out of 82 comes first and the filter out of 29 second. The
        // expected indexes hold only in that order.
        activity.random = new Random(7);
        Random expected = new Random(7);
        int background = expected.nextInt(82);
        int filter = expected.nextInt(29);

        IFSGalleryPagerAdapter gallery = (IFSGalleryPagerAdapter) pager(activity, R.id.galleryPager).getAdapter();
        gallery.getViewForPage(0).performClick();
        Host.settle();

        assertEquals(filter, pager(activity, R.id.effectPager).getCurrentItem());
        assertEquals(background, pager(activity, R.id.bgPager).getCurrentItem());
        assertEquals(items(activity, R.id.effectPager).get(filter), activity.getChosenEffects().getFilterItem());
        assertEquals(items(activity, R.id.bgPager).get(background), activity.getChosenEffects().getBackgroundItem());
        // The shown image must differ in pixels from the one shown before the tap.
        assertFalse(before.sameAs(shown(activity)));

        // the same pick again leaves both pagers where they are, and the next swipes still count
        activity.random = new Random(7);
        gallery.getViewForPage(0).performClick();
        Host.settle();
        select(activity, R.id.effectPager, filter + 1);
        select(activity, R.id.bgPager, background + 1);
        assertEquals(items(activity, R.id.effectPager).get(filter + 1), activity.getChosenEffects().getFilterItem());
        assertEquals(items(activity, R.id.bgPager).get(background + 1), activity.getChosenEffects().getBackgroundItem());
    }

    // ---- 7. save ----

    @Test
    public void saveWritesTheDrawnPhotoAsJpegOrAsksForProWithALockedBackground() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        // Media store rows before saving, used to show that the save adds a row.
        int rowsBefore = ExternalMediaHelper.queryAllImagesFromGallery(activity).size();

        activity.findViewById(R.id.saveButton).performClick();
        Host.settle();

        // With the first, free background the saved JPEG is the same square drawing the screen
        // shows.
        File saved = newestSaved();
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertLandscapeShownOver(colorOf(R.drawable.bg_640_01), image);
        assertTrue(ExternalMediaHelper.queryAllImagesFromGallery(activity).size() > rowsBefore);
        // The dialog gives the place as sdcard/Pictures followed by the saved file's name.
        assertEquals("The image is saved to: sdcard/Pictures/" + saved.getName(), latestDialogMessage());
        // A media scanner broadcast for the saved file's Uri must be among the broadcasts the
        // application sent.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData()))
                .findFirst().orElse(null);
        assertNotNull(scan);

        int filesBefore = pictures.list().length;
        // Background 13 is locked, so save asks to buy instead and writes no file.
        select(activity, R.id.bgPager, 13);
        activity.findViewById(R.id.saveButton).performClick();
        Host.settle();
        assertEquals(resources.getString(R.string.unlock_popup_buy), latestDialogMessage());
        assertEquals(filesBefore, pictures.list().length);
    }

    @Test
    public void aSaveThatCannotWriteOrReadClaimsNoImageAndClosesItsProgress() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        // External storage now points at a folder that does not exist, so the write fails. The
        // progress dialog must still be closed afterwards.
        ShadowEnvironment.setExternalStorageDirectory(new File(pictures.getParentFile(), "unmounted").toPath());
        activity.findViewById(R.id.saveButton).performClick();
        Host.settle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // With storage restored, deleting the source photo makes the read fail. Again no dialog
        // stays open and no insta_fullsize_ file appears.
        assertTrue(new File(pictures, "landscape.png").delete());
        activity.findViewById(R.id.saveButton).performClick();
        Host.settle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, pictures.listFiles((dir, name) -> name.startsWith("insta_fullsize_")).length);
    }

    // ---- 8. share ----

    @Test
    public void shareSavesThenOpensTheChooserWithImageAndText() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        // Share saves first. It then starts a chooser whose SEND intent carries the share text and
        // the saved file's Uri.
        activity.findViewById(R.id.shareButton).performClick();
        Host.settle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(resources.getString(R.string.share_intent_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(newestSaved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ---- 9. instagram ----

    @Test
    public void instagramButtonShowsWhenInstalledAndSendsTheSavedImageThere() throws IOException {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.Share");
        packages.addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws a checked exception on a malformed type; it is rethrown as an
            // AssertionError so the test fails.
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(instagram, filter);
        IFSMainActivity activity = startWithOnePhoto();

        View button = activity.findViewById(R.id.toInstaButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Host.settle();

        // The button goes through a chooser. The inner intent is addressed to the registered
        // package and carries the saved image as its stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(Uri.fromFile(newestSaved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ---- 10. photos ----

    @Test
    public void pickedPhotoJoinsTheGalleryAndIsShownWithEffectsReset() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        // Filter 2 is chosen first, to show that a picked photo resets the effects to item 0.
        select(activity, R.id.effectPager, 2);
        activity.findViewById(R.id.photosButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());

        // The picked photo is written after the gallery loaded, in a Camera subfolder, and is
        // older than the landscape photo. It must be shown anyway.
        File picked = photo("Camera/picked.png", 100, 200, GREEN, YELLOW, 500000L);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(contentUriOf(picked)));
        Host.settle();

        int side = (int) Constants.getScreenWidth();
        assertEquals(2, ((IFSGalleryPagerAdapter) pager(activity, R.id.galleryPager).getAdapter()).getRealCount());
        assertColor(GREEN, shown(activity).getPixel(side / 2, side / 4));
        assertEquals(0, pager(activity, R.id.effectPager).getCurrentItem());

        // page 6 of two photos shows the first one again; a photo picked there replaces what it
        // shows, also before its page has loaded, and not with what was loaded there before
        pager(activity, R.id.galleryPager).setCurrentItem(6, false);
        Host.settle();
        activity.findViewById(R.id.photosButton).performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File another = photo("Camera/another.png", 200, 100, BLUE, GREEN, 400000L);
        // A task waiting on the latch is queued on AsyncTask's serial executor, so work queued
        // after it cannot run until countDown. The pick's result therefore arrives while that
        // page's load is still held back.
        CountDownLatch loading = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(contentUriOf(another)));
        loading.countDown();
        Host.settle();
        // The blue left half shows the picked photo, so the held-back load did not replace it.
        assertColor(BLUE, shown(activity).getPixel(side / 8, side / 2));
        ImageFadeView backdrop = (ImageFadeView) activity.findViewById(R.id.faderView);
        // The backdrop is the mean of the blue and green halves: (0x20, 0x78, 0x88).
        assertColor(Color.rgb(0x20, (0x40 + 0xB0) / 2, (0xD0 + 0x40) / 2), ((ColorDrawable) backdrop.getChildAt(1).getBackground()).getColor());

        // page 3 of three photos shows the first one, and of four photos the last one: the pager
        // moves to a page of the photo picked there
        pager(activity, R.id.galleryPager).setCurrentItem(3, false);
        Host.settle();
        activity.findViewById(R.id.photosButton).performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File third = photo("Camera/third.png", 200, 100, YELLOW, BLUE, 300000L);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(contentUriOf(third)));
        Host.settle();
        assertEquals(0, pager(activity, R.id.galleryPager).getCurrentItem() % 4);
        // Yellow on the left is the first half of the third picked photo.
        assertColor(YELLOW, shown(activity).getPixel(side / 8, side / 2));
    }

    /**
     * Finds the media store id whose DATA column equals the file's path, keeping the last match,
     * and appends it to the external images Uri. The file must already be in the media store for
     * an id to be found.
     */
    private Uri contentUriOf(File photo) {
        String id = null;
        try (android.database.Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (photo.getPath().equals(cursor.getString(1))) {
                    id = cursor.getString(0);
                }
            }
        }
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    // ---- 11. camera ----

    @Test
    public void cameraFromAnEmptyGalleryShowsThePhotoTaken() throws IOException {
        IFSMainActivity activity = Host.startFromSplash();
        View noPhotos = activity.findViewById(R.id.nophotosfoundTextView);
        assertEquals(View.VISIBLE, noPhotos.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.galleryPager).getVisibility());
        pager(activity, R.id.galleryPager).performClick();

        // With no photos, the text view opens the camera and asks it to write to
        // InstaFullSize/save_temp.jpg under Pictures.
        noPhotos.performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File target = new File(pictures, "InstaFullSize/save_temp.jpg");
        assertEquals(target.getPath(), output.getPath());

        Bitmap taken = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        taken.eraseColor(GREEN);
        // The test writes the taken photo to that path itself, then returns RESULT_OK with no
        // data, so the app has to read the file from its output path.
        write(taken, target, 3000000L);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Host.settle();

        // The first photo also sets up what the empty start skipped. The gallery shows, both
        // effect pagers get adapters and save gets its click listener.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.galleryPager).getVisibility());
        assertEquals(View.GONE, noPhotos.getVisibility());
        int side = (int) Constants.getScreenWidth();
        Bitmap shown = shown(activity);
        assertColor(GREEN, shown.getPixel(side / 2, side / 2));
        assertColor(colorOf(R.drawable.bg_640_01), shown.getPixel(side / 2, side / 16));
        assertNotNull(pager(activity, R.id.effectPager).getAdapter());
        assertNotNull(pager(activity, R.id.bgPager).getAdapter());
        assertTrue(activity.findViewById(R.id.saveButton).hasOnClickListeners());

        // a photo taken while the activity was recreated, which loses the camera's Uri
        activity.onCameraButtonClicked(noPhotos);
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        taken.eraseColor(BLUE);
        write(taken, target, 4000000L);
        // With fileUri null the blue photo must still be found at the fixed output path.
        activity.fileUri = null;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Host.settle();
        assertColor(BLUE, shown(activity).getPixel(side / 2, side / 2));
    }

    // ---- 12. upgrade to pro ----

    private IFSInAppPaymentsManager buyWith(IFSMainActivity activity, String key, String signature) {
        // A null key selects the constructor without a key argument. Otherwise the given public
        // key is used to verify the purchase.
        IFSInAppPaymentsManager manager = key == null
                ? new IFSInAppPaymentsManager(new InappUI(activity), activity, activity.getSharedPreferences(IFSConstants.PREFS_KEY, Context.MODE_PRIVATE))
                : new IFSInAppPaymentsManager(new InappUI(activity), activity, activity.getSharedPreferences(IFSConstants.PREFS_KEY, Context.MODE_PRIVATE), key);
        manager.setPopupHandler(new DefaultPopupHandler(new PopupUtil(activity), manager, activity));
        manager.addPurchaseUpdateUIHook(activity);
        // Settling lets the manager's billing setup finish before the pro button is clicked.
        Host.settle();
        manager.onProButtonClicked(activity);
        Host.settle();
        // The answer has code 0 and carries the pro purchase with the given signature under
        // RC_REQUEST; the manager must consume it.
        assertTrue(manager.handleActivityResult(IFSInAppPaymentsManager.RC_REQUEST, Activity.RESULT_OK, TestStore.answer(0, TestStore.PRO_PURCHASE, signature)));
        Host.settle();
        return manager;
    }

    @Test
    public void upgradeWithoutPaymentTellsTheUserAndUnlocksNothing() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        // Filter 9 is locked, so the upgrade view shows.
        select(activity, R.id.effectPager, 9);
        View upgrade = activity.findViewById(R.id.upgrade_image);
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        // With the default billing service the purchase ends in an error dialog. The upgrade view
        // stays, and a locked background still asks to buy on save.
        upgrade.performClick();
        Host.settle();

        assertTrue(latestDialogMessage(), latestDialogMessage().startsWith("Error: Error purchasing"));
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        select(activity, R.id.bgPager, 13);
        activity.findViewById(R.id.saveButton).performClick();
        Host.settle();
        assertEquals(resources.getString(R.string.unlock_popup_buy), latestDialogMessage());
    }

    @Test
    public void verifiedPurchaseUnlocksEverythingButThePlaceholderKeyNeverDoes() throws Exception {
        Host.installBilling(new TestStore());
        IFSMainActivity activity = startWithOnePhoto();
        select(activity, R.id.effectPager, 9);
        View upgrade = activity.findViewById(R.id.upgrade_image);
        KeyPair keys = TestStore.keys();
        String signature = TestStore.sign(keys, TestStore.PRO_PURCHASE);

        // A manager built without a key rejects even a well-signed purchase, so nothing unlocks.
        buyWith(activity, null, signature);
        assertTrue(latestDialogMessage().startsWith("Error: Error purchasing"));
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        // With the matching public key the purchase verifies. A thank-you dialog appears, and the
        // upgrade view hides although locked filter 9 is still chosen.
        IFSInAppPaymentsManager manager = buyWith(activity, TestStore.publicKey(keys), signature);
        assertTrue(manager.isProPackBought());
        assertEquals(resources.getString(R.string.unlock_thxpopup_buy), latestDialogMessage());
        assertEquals(View.GONE, upgrade.getVisibility());

        // Background 13 loses its locket, and saving with it now writes the image.
        select(activity, R.id.bgPager, 13);
        List<BackgroundItem> backgrounds = items(activity, R.id.bgPager);
        View lockedParent = (View) backgrounds.get(13).getImageViewReference().get().getParent();
        assertEquals(View.GONE, lockedParent.findViewById(R.id.locket).getVisibility());
        assertEquals(View.GONE, upgrade.getVisibility());
        activity.findViewById(R.id.saveButton).performClick();
        Host.settle();
        assertTrue(latestDialogMessage().startsWith("The image is saved to:"));
    }

    @Test
    public void anOwnedPurchaseIsRestoredAtStartOnlyWhenItVerifies() throws Exception {
        KeyPair keys = TestStore.keys();
        // The owned purchase is signed with a new key, so the app's own key cannot verify it at
        // start.
        billing.addOwnedPurchase("instafullsizepropack", TestStore.PRO_PURCHASE, TestStore.sign(keys, TestStore.PRO_PURCHASE));
        IFSMainActivity activity = startWithOnePhoto();
        // Hidden only because item 0 is free. Choosing locked filter 9 shows the upgrade view, so
        // no pro pack was restored.
        assertEquals(View.GONE, activity.findViewById(R.id.upgrade_image).getVisibility());
        select(activity, R.id.effectPager, 9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_image).getVisibility());

        // A manager with its own preferences and the signing key restores the same owned purchase
        // once its setup has settled.
        IFSInAppPaymentsManager restored = new IFSInAppPaymentsManager(new InappUI(activity), activity,
                activity.getSharedPreferences("restore", Context.MODE_PRIVATE), TestStore.publicKey(keys));
        Host.settle();
        assertTrue(restored.isProPackBought());
    }

    // ---- 13. more apps ----

    @Test
    public void moreAppsSlidesUpWithStoreLinksShareRateAndSupportAndBackSlidesItDown() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        View page = activity.findViewById(R.id.moreappslayout);
        assertEquals(View.GONE, page.getVisibility());
        activity.findViewById(R.id.moreappsButton).performClick();
        Host.settle();
        assertEquals(View.VISIBLE, page.getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.moreapps_list);
        int count = list.getAdapter().getCount();
        // The checks count back from the end of the 20 rows. count - 5 sends a support email,
        // count - 3 shares text holding the package name, and count - 1 opens the app's own store
        // page.
        assertEquals(20, count);
        // App rows open a store details link when their image is clicked.
        list.getAdapter().getView(3, null, list).findViewById(R.id.image).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
        list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        list.getAdapter().getView(count - 5, null, list).findViewById(R.id.layout).performClick();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals("support@apps.example", support.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        list.getAdapter().getView(count - 3, null, list).findViewById(R.id.layout).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        list.getAdapter().getView(count - 1, null, list).findViewById(R.id.layout).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getData().toString());

        // Back while the page is open slides it down and does not finish the activity.
        activity.onBackPressed();
        Host.settle();
        assertEquals(View.GONE, page.getVisibility());
        assertFalse(activity.isFinishing());
    }

    // ---- 14. back key ----

    @Test
    public void backClosesMoreAppsThenTheTutorialThenFinishes() throws IOException {
        IFSMainActivity activity = startWithOnePhoto();
        View tutorial = activity.findViewById(R.id.tutorial);
        activity.findViewById(R.id.moreappsButton).performClick();
        Host.settle();

        // The first back closes only the more-apps page; the first-run tutorial is still there.
        activity.onBackPressed();
        Host.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.moreappslayout).getVisibility());
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        // Two more presses take the tutorial away, as two taps do, still without finishing.
        activity.onBackPressed();
        activity.onBackPressed();
        Host.settle();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertFalse(activity.isFinishing());

        // Only when nothing is left open does back finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
