/*
 * Stores only the root view; banner views are looked up in it by id when needed.
 */
package ui;

import android.view.View;

/**
 * Holds the root view of the home layout, in which the banner views are looked up.
 */
public class BannerHolder {
    public final View root;

    public BannerHolder(View root) {
        this.root = root;
    }
}
