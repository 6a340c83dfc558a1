/*
 * Hosts the upload prompt in an invisible activity, reading the bean from the "upload_bean" extra
 * and showing the confirm dialog on each resume.
 */
package crash.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UploadPromptActivity extends Activity {

    private static boolean shown;

    private UploadBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag lets only the first instance in a process prompt; later ones finish at
        // once.
        if (shown) {
            finish();
            return;
        }

        shown = true;
        setVisible(false);

        Intent intent = getIntent();
        if (intent != null) {
            bean = (UploadBean) intent.getSerializableExtra("upload_bean");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UploadDialogFragment.showDialog(this, bean);
    }
}
