// Stand-in for the push SDK (org.push.api): the callback its events go to.
package org.push.api;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(int eventId, String tag, Bundle extra);
}
