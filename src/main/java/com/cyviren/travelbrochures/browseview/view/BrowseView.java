/*
 * Shows a collection's cards in a RecyclerView grid, one column on phones and two on tablets. The
 * inner CardAdapter builds image card views, HTML card views for DynamicBanner elements, and one
 * trailing loading card while _loading is set. setCards, setLoading and onDestroy change _cards or
 * _loading and then tell the adapter, which reads both when binding. Each card gets a geometry
 * template from getDistilledTemplate, sized from the cell width measured in onSizeChanged.
 * Scrolling drives checkNearEnd and the near-end listener. Attaching and detaching views switches
 * HTML cards' focus and reports shown cards.
 */
package com.cyviren.travelbrochures.browseview.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.view.EntityView;
import com.cyviren.travelbrochures.model.Card;
import com.cyviren.travelbrochures.model.DistilledCardTemplate;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;
import com.cyviren.travelbrochures.webview.DpsAbstractWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The browse page of a collection (R.layout.view_browse_view_container): its cards in a grid,
 * image cards for most elements and HTML cards for dynamic banners. The web views of HTML cards
 * are cached per card, so a recycled card view can hand its web view to the next one.
 */
public class BrowseView extends EntityView {

    /**
     * The loading card always sits at position _cards.size(), one past the last real card.
     */
    private static final int VIEW_TYPE_IMAGE_CARD = 0;
    private static final int VIEW_TYPE_HTML_CARD = 1;
    private static final int VIEW_TYPE_LOADING_CARD = 2;

    @Inject ViewFactory _viewFactory;

    private RecyclerView _recyclerView;
    private GridLayoutManager _layoutManager;
    private final CardAdapter _adapter = new CardAdapter();
    /**
     * Keyed by the Card's equals and hashCode; setCards drops entries for cards no longer listed,
     * and onDestroy drops them all.
     */
    private final Map<Card, HtmlCardWebView> _cachedWebviews = new HashMap<>();
    private final List<Card> _cards = new ArrayList<>();
    /**
     * Cleared whenever the cell width changes, so that getDistilledTemplate builds new templates
     * with the new size.
     */
    private final Map<Card, DistilledCardTemplate> _templates = new HashMap<>();
    private CollectionContext _collectionContext;
    private CardView.OnCardTappedListener _onCardTappedListener;
    private Runnable _onNearEndListener;
    private OnCardShownListener _onCardShownListener;
    private boolean _loading = false;
    /**
     * Stays 0 until the first size change, and templates are left uninitialized while it is 0.
     */
    private int _templateWidth = 0;

    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection runs in the constructor, so _viewFactory is set before the adapter creates any
        // view holder.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _recyclerView = (RecyclerView) findViewById(R.id.browse_recycler_view);
        // The column count is read once here, and checkNearEnd and onSizeChanged use the same
        // value.
        _layoutManager = new GridLayoutManager(getContext(), getColumnCount());
        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setAdapter(_adapter);
        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, so the near-end listener may be called many times
                // while the end stays in view.
                checkNearEnd();
            }
        });
    }

    /**
     * Called when the last cards come into view, so that more can be loaded.
     */
    public void setOnNearEndListener(Runnable listener) {
        _onNearEndListener = listener;
    }

    /**
     * Told when a card comes on screen.
     */
    public interface OnCardShownListener {
        void onCardShown(Card card);
    }

    public void setOnCardShownListener(OnCardShownListener listener) {
        _onCardShownListener = listener;
    }

    /**
     * Shows the loading card after the last card while more elements load.
     */
    public void setLoading(boolean loading) {
        // Returns early when nothing changes, so that the insert and remove notices always match
        // getItemCount.
        if (_loading != loading) {
            _loading = loading;
            if (loading) {
                // With 10 cards, this inserts item 10, the loading card, and removing it later
                // uses the same position.
                _adapter.notifyItemInserted(_cards.size());
            } else {
                _adapter.notifyItemRemoved(_cards.size());
            }
        }
    }

    /**
     * The cards on screen.
     */
    public List<Card> getShownCards() {
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < _recyclerView.getChildCount(); i++) {
            if (_recyclerView.getChildAt(i) instanceof CardView) {
                cards.add(((CardView) _recyclerView.getChildAt(i)).getCard());
            }
        }
        return cards;
    }

    /**
     * Tells the dynamic banners' cards on screen whether the page is in view.
     */
    public void setCardsOnFocus(boolean onFocus) {
        for (int i = 0; i < _recyclerView.getChildCount(); i++) {
            if (_recyclerView.getChildAt(i) instanceof HtmlCardView) {
                ((HtmlCardView) _recyclerView.getChildAt(i)).setOnFocus(onFocus);
            }
        }
    }

    private void checkNearEnd() {
        int lastVisible = _layoutManager.findLastVisibleItemPosition();
        // Example with 2 columns, 10 cards and no loading card: 10 - 1 - 2 = 7, so the listener
        // fires once position 7 or later is visible.
        if (_onNearEndListener != null && lastVisible >= _adapter.getItemCount() - 1 - getColumnCount()) {
            _onNearEndListener.run();
        }
    }

    private int getColumnCount() {
        return MainApplication.isTablet() ? 2 : 1;
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    public void setOnCardTappedListener(CardView.OnCardTappedListener listener) {
        _onCardTappedListener = listener;
    }

    /**
     * Replaces the shown cards. Cards kept from the previous list keep their web views; when more
     * cards only follow the previous ones, the previous ones also keep their card views.
     */
    public void setCards(List<Card> cards) {
        int previous = _cards.size();
        // Example: old [a,b,c,d], new [a,b,c,d,e,f] gives an insert of 2 items at 4. A list of the
        // same length, a shorter one, or one with a changed prefix rebinds everything.
        boolean appended = cards.size() > previous && cards.subList(0, previous).equals(_cards);
        _cards.clear();
        _cards.addAll(cards);
        // Web views and templates of cards that are still listed are kept, so rebinding those
        // cards reuses them.
        _cachedWebviews.keySet().retainAll(cards);
        _templates.keySet().retainAll(cards);
        if (appended) {
            _adapter.notifyItemRangeInserted(previous, cards.size() - previous);
        } else {
            _adapter.notifyDataSetChanged();
        }
    }

    public List<Card> getCards() {
        return new ArrayList<>(_cards);
    }

    public DpsAbstractWebView getCachedWebview(Card card) {
        return _cachedWebviews.get(card);
    }

    public void addCachedWebview(Card card, HtmlCardWebView webView) {
        _cachedWebviews.put(card, webView);
    }

    /**
     * Lets go of the cards and their cached web views.
     */
    public void onDestroy() {
        _cards.clear();
        _cachedWebviews.clear();
        _templates.clear();
        _adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w=1000, padding 20+20, 2 columns gives a cell width of 480, and
        // getDistilledTemplate then makes the card 480x360.
        int width = (w - getPaddingLeft() - getPaddingRight()) / getColumnCount();
        if (width != _templateWidth) {
            _templateWidth = width;
            _templates.clear();
            // Posted rather than called now, since onSizeChanged runs during layout. Rebinding
            // then gives every card a template built with the new width.
            post(new Runnable() {
                @Override
                public void run() {
                    _adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The card geometry: one grid cell, 4:3, with the content area filling the card. The
     * template's signal fires once the geometry is known.
     */
    private DistilledCardTemplate getDistilledTemplate(Card card) {
        DistilledCardTemplate template = _templates.get(card);
        if (template == null) {
            template = new DistilledCardTemplate();
            _templates.put(card, template);
        }
        // A template fills in only once and only when a width is known; one built while the width
        // is 0 fires its signal on a later bind.
        if (!template.initialized && _templateWidth > 0) {
            template.width = _templateWidth;
            template.height = _templateWidth * 3 / 4;
            template.internalWidth = template.width;
            template.internalHeight = template.height;
            template.metadataGroup = new DistilledCardTemplate.DistilledMetadataGroup();
            template.metadataGroup.width = template.width;
            template.metadataGroup.height = template.height;
            template.metadataGroup.right = template.width;
            template.metadataGroup.bottom = template.height;
            template.initialized = true;
            // The signal fires at most once per template, because initialized is set just before
            // it.
            template.distillationComplete.dispatch(null);
        }
        return template;
    }

    private static class CardViewHolder extends RecyclerView.ViewHolder {
        /** Null for the loading card. */
        final CardView cardView;

        CardViewHolder(View view) {
            super(view);
            // Any view that is not a CardView, such as the loading spinner, leaves this null, and
            // the adapter callbacks skip it.
            this.cardView = view instanceof CardView ? (CardView) view : null;
        }
    }

    private class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // This position exists only while _loading is true, because getItemCount adds the
            // extra item only then.
            if (position == _cards.size()) {
                return VIEW_TYPE_LOADING_CARD;
            }
            return _cards.get(position).getContentElement() instanceof DynamicBanner ? VIEW_TYPE_HTML_CARD : VIEW_TYPE_IMAGE_CARD;
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cardView;
            if (viewType == VIEW_TYPE_LOADING_CARD) {
                return new CardViewHolder(_viewFactory.createSpinningWheelCardView(parent));
            } else if (viewType == VIEW_TYPE_HTML_CARD) {
                // HTML card views are given this BrowseView rather than the parent.
                cardView = _viewFactory.createHtmlCardView(BrowseView.this);
            } else {
                cardView = _viewFactory.createImageCardView(parent);
            }
            return new CardViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            // The loading card has no card to bind.
            if (holder.cardView == null) {
                return;
            }
            Card card = _cards.get(position);
            holder.cardView.setCollectionContext(_collectionContext);
            holder.cardView.setOnCardTappedListener(_onCardTappedListener);
            holder.cardView.setDistilledTemplate(getDistilledTemplate(card));
            holder.cardView.setCard(card);
        }

        @Override
        public void onViewRecycled(CardViewHolder holder) {
            if (holder.cardView != null) {
                // Clears the card so that a pooled view holds none until it is bound again.
                holder.cardView.setCard(null);
            }
        }

        @Override
        public void onViewAttachedToWindow(CardViewHolder holder) {
            // Focus follows attachment: on when a view comes on screen, off in
            // onViewDetachedFromWindow.
            if (holder.cardView instanceof HtmlCardView) {
                ((HtmlCardView) holder.cardView).setOnFocus(true);
            }
            if (holder.cardView != null && _onCardShownListener != null) {
                _onCardShownListener.onCardShown(holder.cardView.getCard());
            }
        }

        @Override
        public void onViewDetachedFromWindow(CardViewHolder holder) {
            if (holder.cardView instanceof HtmlCardView) {
                ((HtmlCardView) holder.cardView).setOnFocus(false);
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the loading card while loading.
            return _cards.size() + (_loading ? 1 : 0);
        }
    }
}
