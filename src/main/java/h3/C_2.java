package h3;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * One Picasso request: d(id) placeholder, b(id) error image, a() fit, c(view) loads into the view.
 */
public final class C_2 {
    private final RequestCreator request;
    /** When true, the image appears without fading in. */
    public boolean c;

    C_2(RequestCreator request) {
        this.request = request;
    }

    public void d(int resId) {
        request.placeholder(resId);
    }

    public void b(int resId) {
        request.error(resId);
    }

    public void a() {
        request.fit();
    }

    public void c(ImageView view) {
        if (c) request.noFade();
        request.into(view);
    }
}
