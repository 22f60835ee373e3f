/*
 * The host's part of running the app on Robolectric, for the launcher and the tests: it installs
 * the device's storage with the media store and billing stand-ins, starts the app from SplashActivity and runs the main
 * looper and the background tasks until the app is quiet.
 */
package hu.talsano.instafullsize.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import hu.talsano.instafullsize.IFSMainActivity;
import hu.talsano.instafullsize.SplashActivity;

public final class Host {

    private Host() {
    }

    /**
     * Also lays out the device's shared storage as a device has it: Pictures directly under the
     * external storage directory.
     */
    public static MediaStoreStandIn installMediaStore() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * Answers the app's bind requests for the Play billing service with the given service.
     */
    public static <T extends BillingServiceStandIn> T installBilling(T billing) {
        Application application = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return billing;
    }

    /**
     * Starts SplashActivity, follows it to the activity it opens and lets that one load.
     */
    public static IFSMainActivity startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !splash.isFinishing()) {
            throw new IllegalStateException("The splash screen did not open the main screen");
        }
        IFSMainActivity main = Robolectric.buildActivity(IFSMainActivity.class, next).setup().get();
        settle();
        return main;
    }

    /**
     * Advances the main looper's clock and waits for background tasks until nothing is left to
     * run, for at most a minute.
     */
    public static void settle() {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 60000;
        int quietRounds = 0;
        while (quietRounds < 5 && System.currentTimeMillis() < deadline) {
            mainLooper.idleFor(Duration.ofMillis(100));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !mainLooper.isIdle();
            quietRounds = busy ? 0 : quietRounds + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
