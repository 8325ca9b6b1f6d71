// Stand-in for the image library (stubs/, not the library's code): an image request builder; a
// request is the image's Uri, a drawable resource as res:///<id>.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resId) {
        return new b_2(Uri.parse("res:///" + resId));
    }

    /** Builds the request. */
    public Uri a() {
        return uri;
    }
}
