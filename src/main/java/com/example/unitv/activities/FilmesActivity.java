/*
 * Adds FilmesFragment to the content view only on first creation. After recreation the fragment
 * manager restores the existing fragment, so a second one is never stacked on it.
 */
package com.example.unitv.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.movies.FilmesFragment;

/**
 * Films screen: hosts FilmesFragment, which reads "extra_vod_category_id" from this intent.
 */
public class FilmesActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FilmesFragment()).commit();
		}
	}
}
