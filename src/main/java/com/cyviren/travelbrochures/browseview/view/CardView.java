package com.cyviren.travelbrochures.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.model.Card;
import com.cyviren.travelbrochures.model.DistilledCardTemplate;

/**
 * One card of a BrowseView: a collection element shown with the geometry of its distilled card
 * template. Card views are recycled, so setCard may be called again with another card.
 */
public abstract class CardView extends FrameLayout {

    /**
     * Tap on a card.
     */
    public interface OnCardTappedListener {
        void onCardTapped(CardView cardView);
    }

    /**
     * Never null; an uninitialized template until BrowseView hands in the distilled one.
     */
    protected DistilledCardTemplate _distilledTemplate = new DistilledCardTemplate();
    protected Card _card = null;
    protected CollectionContext _collectionContext = null;
    protected OnCardTappedListener _onCardTappedListener = null;

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    public void setOnCardTappedListener(OnCardTappedListener listener) {
        _onCardTappedListener = listener;
    }

    public void setCard(Card card) {
        _card = card;
    }

    public Card getCard() {
        return _card;
    }

    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
        _distilledTemplate = distilledTemplate;
        requestLayout();
    }

    public DistilledCardTemplate getDistilledTemplate() {
        return _distilledTemplate;
    }

    /**
     * Reports a tap on this card to the listener.
     *
     * @return true when a listener took the tap
     */
    protected boolean notifyCardTapped() {
        if (_onCardTappedListener != null && _card != null) {
            _onCardTappedListener.onCardTapped(this);
            return true;
        }
        return false;
    }

    /**
     * Called once the card's content is downloaded and shown. Subclasses override it to react.
     */
    protected void onDownloadComplete() {
    }
}
