package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity, which is not rebuilt here: a plain Activity, so
 * that MainActivity starts without the engine. The game's own build brings the real one.
 */
public class UnityPlayerActivity extends Activity {
}
