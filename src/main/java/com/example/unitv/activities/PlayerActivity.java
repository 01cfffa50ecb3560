package com.example.unitv.activities;

// Fallback live player: a bare target; a player is a renderer, not rebuilt here (no file calls its members).
public class PlayerActivity extends android.app.Activity {
}
