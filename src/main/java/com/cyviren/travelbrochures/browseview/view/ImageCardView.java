/*
 * Shows a card's element as an inflated image, title and transition image. setCard drops the
 * previous card's image request, fills the title and transition name, and starts a Glide load of
 * the thumbnail while the view is registered as pending with the download manager. That
 * registration ends when the load succeeds or fails, or when the view leaves the window. Taps
 * reach the card listener through the gesture listener, and onMeasure sizes the card from its
 * template, or as 4:3.
 */
package com.cyviren.travelbrochures.browseview.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.model.Card;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager;

import javax.inject.Inject;

/**
 * Card showing an element's thumbnail image and title (R.layout.image_card_view). Its transition
 * view, a copy of the image, is the shared element when the card opens its element.
 */
public class ImageCardView extends CardView implements HasOnGestureListener {

    @Inject SettingsService _settingsService;
    @Inject ApplicationDownloadManager _applicationDownloadManager;

    /**
     * Set in onFinishInflate. setCard and the transition methods use these without null checks, so
     * the view must be inflated from its layout before any of them is called.
     */
    private ImageView _imageView;
    private TextView _titleView;
    private ImageView _transitionView;

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap is consumed only when both a listener and a card are set; otherwise it is
            // left unhandled.
            return notifyCardTapped();
        }
    };

    /** The image has arrived or failed: it no longer holds back low-priority operations. */
    private final RequestListener<Object, GlideDrawable> _imageListener = new RequestListener<Object, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
            _applicationDownloadManager.unregisterPendingGlideView(ImageCardView.this);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            _applicationDownloadManager.unregisterPendingGlideView(ImageCardView.this);
            // As in onException, returning false leaves it to Glide to update the target.
            return false;
        }
    };

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection runs before inflation calls onFinishInflate, so both injected fields are ready
        // for the first setCard.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _imageView = (ImageView) findViewById(R.id.card_image);
        _titleView = (TextView) findViewById(R.id.card_title);
        _transitionView = (ImageView) findViewById(R.id.card_transition_view);
    }

    @Override
    public void setCard(Card card) {
        super.setCard(card);
        // A recycled view may still have a request running for its former card; clearing it keeps
        // a late image from landing on this card.
        Glide.clear(_imageView);
        _imageView.setImageDrawable(null);
        _transitionView.setImageDrawable(null);
        if (card == null) {
            _titleView.setText(null);
            return;
        }
        ContentElement<?> element = card.getContentElement();
        String title = element.getTitle();
        _titleView.setText(title);
        // An empty or null title collapses the title view so that it takes no space.
        _titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        setContentDescription(title);

        // Each card's transition view gets its own name, which the opened fragment takes over.
        _transitionView.setTransitionName("card_" + card.getCollectionElement().getId());

        // Without a thumbnail no load starts and nothing is registered, so the image stays empty.
        if (element.getThumbnailHref() != null) {
            // DpsGlideModule loads an element's thumbnail through DpsContentElementFetcher.
            _applicationDownloadManager.registerPendingGlideView(this);
            // The view is registered before the load starts, so an answer that comes at once, as
            // from the memory cache, cannot leave it registered.
            Glide.with(getContext()).load(element).centerCrop().listener(_imageListener).into(_imageView);
        }
    }

    /** A card off screen holds nothing back, also when its cleared request never reports. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _applicationDownloadManager.unregisterPendingGlideView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a template, the card takes exactly the template's width and height, whatever the
        // parent offers.
        if (_distilledTemplate.initialized) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));
        } else {
            // Without a template the card keeps a 4:3 shape at the width it is given.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 800 gives a height of 800 * 3 / 4 = 600. Integer division
            // drops the remainder, so a width of 810 gives 607.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(width * 3 / 4, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Shows the transition view over the card, with the card's current image.
     */
    public void showTransitionView() {
        // Copies whatever the image view holds at this moment; before the thumbnail arrives that
        // is null, and the transition view shows nothing.
        _transitionView.setImageDrawable(_imageView.getDrawable());
        _transitionView.setVisibility(View.VISIBLE);
    }

    public void hideTransitionView() {
        // INVISIBLE rather than GONE keeps the view's place in the layout.
        _transitionView.setVisibility(View.INVISIBLE);
    }

    public View getTransitionView() {
        // setCard names this view "card_" plus the element id, so a fragment given the same name
        // pairs with it.
        return _transitionView;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
