// Stand-in for the card library (stubs/, not the library's code): the view that shows a card.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        card.show(this);
    }

    /** Replaces the shown card with another. */
    public void a(b_2 card) {
        removeAllViews();
        setCard(card);
    }
}
