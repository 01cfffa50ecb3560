package com.example.unitv.activities;

// Series episode player: a bare target; a player is a renderer, not rebuilt here (no file calls its members).
public class SeriesPlayerActivity extends android.app.Activity {
}
