// Stand-in for the card library (stubs/, not the library's code): a card that CardViewNative shows.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public abstract class b_2 {
    /** The context the card was made with. */
    protected final Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Sets the card up before it is shown. */
    public abstract void w();

    /** Adds the card's views to the view that shows it. */
    public abstract void show(ViewGroup cardView);
}
