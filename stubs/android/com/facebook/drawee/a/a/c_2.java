// Stand-in for the image library (stubs/, not the library's code): builds the controller that
// tells a SimpleDraweeView what to show.
package com.facebook.drawee.a.a;

import android.net.Uri;

public class c_2 {
    private Uri request;
    private boolean tapToRetry;
    private Controller oldController;

    public c_2 a(Uri request) {
        this.request = request;
        return this;
    }

    /** Whether a failed load is tried again when the view is tapped. */
    public c_2 a(boolean tapToRetry) {
        this.tapToRetry = tapToRetry;
        return this;
    }

    /** The view's current controller, kept when it asks for the same. */
    public c_2 a(Controller oldController) {
        this.oldController = oldController;
        return this;
    }

    public Controller c() {
        if (oldController != null && oldController.request.equals(request) && oldController.tapToRetry == tapToRetry) {
            return oldController;
        }
        return new Controller(request, tapToRetry);
    }

    public static final class Controller {
        public final Uri request;
        public final boolean tapToRetry;

        Controller(Uri request, boolean tapToRetry) {
            this.request = request;
            this.tapToRetry = tapToRetry;
        }
    }
}
