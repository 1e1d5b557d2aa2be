/*
 * Starts the Unity player activity with no added setup and exposes GetStr, which returns a fixed
 * string.
 */
package com.lansatix.knockblocks;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String GetStr(){
        return "ni hao";
    }
}
