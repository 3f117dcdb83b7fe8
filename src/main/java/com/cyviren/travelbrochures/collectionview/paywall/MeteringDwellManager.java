package com.cyviren.travelbrochures.collectionview.paywall;

import android.os.SystemClock;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.controller.CollectionScrollPositionManager;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Watches what the reader dwells on in one collection and puts the paywall over locked content:
 * when the element in focus is protected and the user holds no entitlement for it, the paywall of
 * the collection is shown (once per element) and the time the user dwelt on the element is
 * tracked as its preview. Metered content counts as free (as in isEntitled()) until the
 * publication defines a meter.
 */
public class MeteringDwellManager {

    @Inject ThreadUtils _threadUtils;
    @Inject ArticleEvents _articleEvents;

    private final CollectionContext _collectionContext;
    private final CollectionScrollPositionManager _scrollPositionManager;
    private CollectionElement _elementInFocus = null;
    private long _focusTime = 0;

    private final Runnable _checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkElementInFocus();
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            _threadUtils.runOnUiThread(_checkRunnable);
        }
    };

    public MeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _collectionContext = collectionContext;
        _scrollPositionManager = scrollPositionManager;
        if (_scrollPositionManager != null) {
            _scrollPositionManager.getPositionChangedSignal().add(_positionChangedHandler);
            // The element the collection opens at counts too, once the collection is shown.
            _threadUtils.postOnUiThread(_checkRunnable, 0, false);
        }
    }

    /**
     * Shows the paywall if the element in focus is locked for the user.
     */
    void checkElementInFocus() {
        if (_scrollPositionManager == null || _collectionContext.getActivity() == null
                || _scrollPositionManager.getScrollPosition().getViewableElements() == null) {
            return;
        }
        CollectionElement element = _collectionContext.getCollectionElementInFocus();
        if (element != _elementInFocus) {
            _elementInFocus = element;
            _focusTime = SystemClock.elapsedRealtime();
        }
        if (element == null || element.isPaywallShown()) {
            return;
        }
        ContentElement<?> content = element.getContentElement();
        if (!(content instanceof DynamicContent) || content.getAccessState() != AccessState.PROTECTED) {
            return;
        }
        if (((DynamicContent<?>) content).isEntitled()) {
            return;
        }
        Collection collection = _collectionContext.getCollection();
        DpsLog.d(DpsLogCategory.ENTITLEMENT, "Paywall over %s", DpsLog.getName(content));
        element.setPaywallShown(true);
        _articleEvents.trackPreview(content, (SystemClock.elapsedRealtime() - _focusTime) / 1000.0);
        PaywallDialogFragment.showDialog(_collectionContext.getActivity(), collection);
    }
}
