package h3;

import com.squareup.picasso.Picasso;

/**
 * Thin adapter over Picasso: d() is the shared instance, e(url) starts a request.
 */
public final class w_2 {
    private static final w_2 INSTANCE = new w_2();

    public static w_2 d() {
        return INSTANCE;
    }

    public C_2 e(String url) {
        return new C_2(Picasso.get().load(url));
    }
}
