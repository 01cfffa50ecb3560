package com.example.unitv.activities;

// Live channel player: a bare target; a player is a renderer, not rebuilt here (no file calls its members).
public class LightPlayerActivity extends android.app.Activity {
}
