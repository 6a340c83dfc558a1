// Stand-in for the game engine's activity (outside code): the game's main activity, which the manifest declares as the
// launcher activity; the app sees it by its local class name "UnityPlayerActivity".
package com.game.app;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
