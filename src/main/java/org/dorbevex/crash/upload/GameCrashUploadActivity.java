/*
 * Concrete upload prompt that adds nothing to UploadPromptActivity beyond a public no-argument
 * constructor.
 */
package org.dorbevex.crash.upload;

import crash.upload.UploadPromptActivity;

public class GameCrashUploadActivity extends UploadPromptActivity {

    public GameCrashUploadActivity() {
        super();
    }

}
