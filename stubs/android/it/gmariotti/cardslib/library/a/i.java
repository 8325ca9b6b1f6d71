// Stand-in for the card library (stubs/, not the library's code): a card's header, with title A.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    public String A;
    private final Context context;
    private final int layout;

    public i(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    /** Fills the header's inflated layout. */
    public void a(View view) {
    }

    /** Inflates the header's layout and fills it. */
    public View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        a(view);
        return view;
    }
}
