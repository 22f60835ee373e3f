/*
 * Shows billing feedback on the stored context. setWaitScreen toggles an indeterminate, cancelable
 * progress dialog, alert shows a message dialog with a single OK button, and complain logs an
 * error before alerting it with an "Error:" prefix.
 */
package hu.alnonor.common.listpage.purchases.inapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class InappUI {
    ProgressDialog ringProgressDialog;
    Context context;
    static final String TAG = "InApp";
    
    public InappUI(Context context) {
      this.context = context;
    }

    public void setWaitScreen(boolean set) {
      if (set) {
        ringProgressDialog = ProgressDialog.show(context,
            "Please wait...", "", true);
        ringProgressDialog.setCancelable(true);
      } else {
        // Allows hiding to be requested before any dialog was ever shown.
        if(ringProgressDialog != null) {
          ringProgressDialog.dismiss();
        }
      }
    }



    public void complain(String message) {
      Log.d(TAG, "**** InstaShapePro Error: " + message);
      alert("Error: " + message);
    }

    public void alert(String message) {
      AlertDialog.Builder bld = new AlertDialog.Builder(context);
      bld.setMessage(message);
      bld.setNeutralButton("OK", null);
      Log.d(TAG, "Showing alert dialog: " + message);
      bld.create().show();
    }
  }
