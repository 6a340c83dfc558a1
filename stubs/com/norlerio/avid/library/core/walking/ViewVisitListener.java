// Stand-in for the AVID library's view-walk callback (outside code): called for each view the walker reaches.
package com.norlerio.avid.library.core.walking;

import android.view.View;

import org.json.JSONObject;

public interface ViewVisitListener {
    void onViewVisited(View view, ViewWalker walker, JSONObject parentData);
}
