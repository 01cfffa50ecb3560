package com.example.unitv.activities;

// Movie player: a bare target; a player is a renderer, not rebuilt here (no file calls its members).
public class VodPlayerActivity extends android.app.Activity {
}
