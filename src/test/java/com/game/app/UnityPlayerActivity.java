package com.game.app;

import android.app.Activity;

/** The game's main activity as the app sees it: local class name "UnityPlayerActivity". */
public class UnityPlayerActivity extends Activity {
}
