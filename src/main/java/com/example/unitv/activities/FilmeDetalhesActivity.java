package com.example.unitv.activities;

// Movie details: a bare target, not rebuilt here (no file calls its members).
public class FilmeDetalhesActivity extends android.app.Activity {
}
