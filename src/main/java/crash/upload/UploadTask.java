/*
 * Runs uploadAll on a background thread and, back on the main thread, swaps the progress dialog
 * for a success or failure dialog.
 */
package crash.upload;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

import app.crash.CrashPrefs;

class UploadTask extends AsyncTask<Void, Void, Boolean> {

    private Activity activity;
    private UploadBean bean;

    UploadTask(Activity activity, UploadBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return new ReportUploader(activity, bean).uploadAll();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean isUploadSuccess) {
        onUploadResult(isUploadSuccess);
    }

    protected void onUploadResult(Boolean isUploadSuccess) {
        super.onPostExecute(isUploadSuccess);
        try {
            final int dialogType = isUploadSuccess
                    ? 3 : 4;
            if(isUploadSuccess) {
                // The done flag is stored even if the activity has already gone.
                CrashPrefs.markUploadDone(activity);
            }
            // If the user hid the progress dialog the activity is finishing, so no result is shown
            // and the process ends.
            if (activity.isFinishing()) {
                // Activity already finished by the user, kill the process
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            // hide the progress dialog and show the result dialog
            final String tag = "uploadDialog_2";
            // Finds the progress dialog by the tag showDialog gave it for id 2.
            final Fragment prev = activity.getFragmentManager().findFragmentByTag(tag);
            if (prev != null && prev instanceof UploadDialogFragment) {
                ((UploadDialogFragment) prev).dismiss();
            }
            UploadDialogFragment.showDialog(activity, dialogType, bean);
        } catch (Exception e) {
            // Any error while showing the result finishes the activity and kills the process.
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
