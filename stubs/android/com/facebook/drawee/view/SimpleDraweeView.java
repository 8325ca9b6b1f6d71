// Stand-in for the image library (stubs/, not the library's code): an image view that shows what
// its controller asks for; a drawable resource at once, an http(s) image fetched off the main
// thread. A failed load is logged and leaves the view as it was.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private c_2.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2.Controller getController() {
        return controller;
    }

    public void setController(c_2.Controller controller) {
        if (controller != this.controller) {
            this.controller = controller;
            // This stub starts loading at once, even while the view is detached; Fresco's own
            // views request the image only once attached.
            load(controller);
        }
    }

    private void load(c_2.Controller next) {
        if ("res".equals(next.request.getScheme())) {
            setImageResource(Integer.parseInt(next.request.getLastPathSegment()));
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(next.request.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("not an image");
                }
                post(() -> {
                    if (controller == next) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (IOException e) {
                Log.e("SimpleDraweeView", "cannot load " + next.request, e);
                if (next.tapToRetry) {
                    // Here every tap retries, with no limit; Fresco's tap-to-retry gives up after
                    // a few attempts.
                    post(() -> setOnClickListener(view -> load(next)));
                }
            }
        }).start();
    }
}
