/*
 * Drives the crash-upload dialogs shown after a crash. One fragment class builds non-cancelable
 * dialogs chosen by an id kept in its arguments together with the upload bean: 1 asks the user, 2
 * shows progress, 3 reports success and any other id reports failure. Confirming shows the
 * progress dialog and starts an UploadTask, which later dismisses the fragment tagged
 * "uploadDialog_2" and shows the result dialog. Declining, and both result buttons, end by killing
 * the process, after cleanup or after trying to relaunch the app.
 */
package crash.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.crash.CrashLogs;
import app.crash.CrashPrefs;
import app.crash.CrashReport;

import org.dorbevex.crash.upload.CrashUploadComponents;
import org.hera.crash.R;

/**
 * Dialogs for uploading crash files.
 */
public class UploadDialogFragment extends DialogFragment {

    private UploadBean bean;
    private int dialogId;

    /**
     * Show ui to prompt uploading crash data.
     */
    static void showDialog(Activity activity, UploadBean bean) {
        showDialog(activity, 1, bean);
    }

    /**
     * Show process dialog.
     */
    static void showProgressDialog(Activity activity, UploadBean bean) {
        showDialog(activity, 2, bean);
    }

    /**
     * Does nothing for a null or finishing activity; the tag is "uploadDialog_" plus the id, e.g.
     * id 2 gives "uploadDialog_2", so other code can find a shown dialog.
     */
    static void showDialog(Activity activity, int dialogId, UploadBean bean) {
        if ((activity == null) || activity.isFinishing()) {
            return;
        }

        final UploadDialogFragment newFragment = new UploadDialogFragment();
        Bundle args = new Bundle();
        // The bean and id go into arguments so they are restored when the system recreates the
        // fragment.
        args.putSerializable("bean", bean);
        args.putInt("dialogID", dialogId);

        newFragment.setArguments(args);
        newFragment.show(activity.getFragmentManager(), "uploadDialog_" + dialogId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            bean = (UploadBean) args.getSerializable("bean");
            dialogId = args.getInt("dialogID");
        }
    }

    /**
     * Cleanup crash data and upload state, then kill the whole process.
     *
     * @param activity context used for clearing
     */
    public static void killAfterCleanup(final Context activity, final CrashReport cacheEntry) {
        // On a new thread: removes the cached entry if any, clears crash files, resets upload
        // state, then kills the process about two seconds later; an interrupt cuts the wait short.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clear data for upload
                if (cacheEntry != null) {
                    cacheEntry.remove();
                }
                // Remove old crash files from disk if user choose to cancel upload and exit app
                CrashLogs.clearCrashFiles(activity);
                // Reset upload state to initial
                CrashPrefs.resetUploadState(activity);
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }

    /**
     * Show dialog to ensure uploading action.
     */
    private Dialog createConfirmDialog() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.cr_title);
        builder.setMessage(getString(R.string.cr_upload_description, bean.title));
        builder.setPositiveButton(R.string.cr_btn_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dismiss();
                // Mark uploading state, forbid further upload tip
                CrashPrefs.setUploading(getActivity(), true);
                // Show progress on sending upload information and start upload task
                showProgressDialog(activity, bean);
                // The task keeps the captured activity, so its result dialog appears on the same
                // activity.
                new UploadTask(activity, bean).execute();
            }
        });
        builder.setNeutralButton(getString(R.string.cr_btn_detail), new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Opens the detail screen with the bean title as the label it shows.
                Intent intent = new Intent(getActivity(), CrashUploadComponents.getDetailsActivity());
                intent.putExtra("label", bean.title);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cr_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                UploadDialogFragment.this.dismiss();
                // remove old crash files from disk if user choose to cancel upload and exit app
                killAfterCleanup(activity, bean.cacheEntry);
                // The activity finishes at once while the cleanup thread still runs; the process
                // dies when that thread's wait ends.
                UploadDialogFragment.this.getActivity().finish();
            }
        });

        return builder.create();
    }

    private Dialog createProgressDialog() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.cr_title);
        builder.setMessage(R.string.cr_upload_progress);
        builder.setNegativeButton(R.string.crash_button_hide, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Hiding only finishes the activity; the upload keeps running and UploadTask kills
                // the process when it sees the activity finishing.
                UploadDialogFragment.this.dismiss();
                UploadDialogFragment.this.getActivity().finish();
            }
        });

        return builder.create();
    }

    private Dialog createResultDialog(boolean success) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.cr_title);
        builder.setMessage(getString(success ?
                R.string.cr_upload_ok :
                R.string.cr_upload_error, bean.title));

        builder.setPositiveButton(R.string.cr_btn_start, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        UploadDialogFragment.this.dismiss();

                        // Try start the application again for user could continue using it
                        final Context context = activity;
                        try {
                            // getLaunchIntentForPackage returns null when the app has no launcher
                            // entry; the resulting exception is swallowed.
                            final Intent intent =
                                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception ignore) {

                        }
                        // Runs whether or not the relaunch worked.
                        exitProcess();
                    }
                });

        builder.setNegativeButton(R.string.cr_btn_nostart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                UploadDialogFragment.this.dismiss();
                exitProcess();
            }
        });

        return builder.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog builder;
        if (1 == dialogId) {
            builder = createConfirmDialog();
        } else if (2 == dialogId) {
            builder = createProgressDialog();
        } else {
            // Any id other than 1 or 2 builds a result dialog; only 3 counts as success, so
            // UploadTask's 4 shows the failure message.
            builder = createResultDialog(3 == dialogId);
        }

        // Back presses and outside touches cannot dismiss these dialogs, leaving the buttons or a
        // programmatic dismiss as the way out.
        setCancelable(false);
        return builder;
    }

    /**
     * Exit this task, and kill the whole process.
     */
    private void exitProcess() {
        // The activity is finished before the process is killed, with no delay between them.
        getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
