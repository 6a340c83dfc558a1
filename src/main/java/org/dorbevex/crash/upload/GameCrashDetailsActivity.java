/*
 * Concrete crash-details screen that adds nothing to CrashDetailActivity beyond a public
 * no-argument constructor.
 */
package org.dorbevex.crash.upload;

import crash.upload.CrashDetailActivity;

public class GameCrashDetailsActivity extends CrashDetailActivity {

    public GameCrashDetailsActivity() {
        super();
    }

}
