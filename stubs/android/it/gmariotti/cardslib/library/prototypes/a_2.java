// Stand-in for the card library (stubs/, not the library's code): a card with a header and a list
// of items, one row each; tapping a row calls its item's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> items;
    private boolean useEmptyView = true;

    public a_2(Context context) {
        super(context);
    }

    /** Makes the header. */
    protected abstract i a();

    /** The card's own set-up. */
    protected abstract void b();

    /** Makes the items. */
    protected abstract List<c_2> c();

    /** The row layout. */
    public abstract int d();

    /** Binds one item to its inflated row. */
    public abstract View a(c_2 item, View row);

    /** Whether an empty list shows an empty view. */
    public void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    @Override
    public void w() {
        b();
        header = a();
        items = c();
    }

    @Override
    public void show(ViewGroup cardView) {
        cardView.addView(header.inflate(cardView));
        for (c_2 item : items) {
            View row = a(item, LayoutInflater.from(v).inflate(d(), cardView, false));
            row.setOnClickListener(view -> {
                if (item.listener != null) {
                    item.listener.a(item);
                }
            });
            cardView.addView(row);
        }
        if (items.isEmpty() && useEmptyView) {
            TextView empty = new TextView(v);
            empty.setText("Empty");
            cardView.addView(empty);
        }
    }

    /** An item of the list. */
    public abstract static class c_2 {
        d_2 listener;
    }

    /** Called with the item when its row is tapped. */
    public interface d_2 {
        void a(c_2 item);
    }

    /** The base of a card's items. */
    public abstract static class a_3 extends c_2 {
        protected final b_2 card;

        public a_3(b_2 card) {
            this.card = card;
        }

        /** Sets the tap listener. */
        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
