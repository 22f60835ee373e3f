/*
 * Wraps one untitled ProgressDialog so that exceptions from showing or dismissing it are logged
 * under the tag "progress" and dropped. If showing failed, the field stays null, and the later
 * dismiss only logs the resulting exception.
 */
package hu.alnonor.common.effectpage.saveimage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class ProgressDialogDisplayer {
    private final Context context;

    /**
     * Replaced on each show; only the latest dialog is dismissed.
     */
    private AlertDialog progressDialog;

    public ProgressDialogDisplayer(Context context) {
        this.context = context;
    }

    public void showProgressDialog(String message) {
        try {
            progressDialog = ProgressDialog.show(context, null, message);
        } catch (Exception e) {
            Log.d("progress", e.toString());
        }
    }

    public void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Log.d("progress", e.toString());
        }
    }
}
