/*
 * Shows a splash layout, measures it once it is laid out, and stores its width and height in the
 * shared constants that the main screen uses for sizing. After one second it opens the main screen
 * with a slide transition.
 */
package hu.talsano.instafullsize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import hu.alnonor.common.util.Constants;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        final View layout = findViewById(R.id.nostatusbarsview);

        layout.post(new Runnable() {
            @Override
            public void run() {
                Constants.setScreenWidth(layout.getWidth());
                Constants.setScreenHeight(layout.getHeight());

                // The 1000 ms delay counts from the measurement, not from onCreate. Calling finish
                // afterwards takes the splash off the back stack, so pressing back on the main
                // screen does not return here.
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Back during the second has finished the splash: nothing opens then.
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(SplashActivity.this, IFSMainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        finish();
                    }
                }, 1000);

            }
        });
    }
}
