package com.example.unitv.activities;

// Series list: a bare target, not rebuilt here (no file calls its members).
public class SeriesActivity extends android.app.Activity {
}
