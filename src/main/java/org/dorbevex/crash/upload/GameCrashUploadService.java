/*
 * Concrete upload service that adds nothing to UploadService beyond a public no-argument
 * constructor.
 */
package org.dorbevex.crash.upload;

import crash.upload.UploadService;

public class GameCrashUploadService extends UploadService {

    public GameCrashUploadService() {
        super();
    }

}
