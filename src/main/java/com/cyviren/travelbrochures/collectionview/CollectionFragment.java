package com.cyviren.travelbrochures.collectionview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.controller.AbstractEntityViewController;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewController;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils;
import com.cyviren.travelbrochures.collectionview.controller.LoadAt;
import com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

import java.io.Serializable;

import javax.inject.Inject;

/**
 * Shows one collection in the CollectionActivity. It opens what its "load_at" argument names, or
 * else what the activity's intent names, or else the top-level content. Its view and
 * CollectionContext live from its first onCreateView to onDestroy, also while it is on the back
 * stack; each new context is reported to the activity.
 */
public class CollectionFragment extends Fragment {

    @Inject ViewControllerFactory _controllerFactory;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject SignalFactory _signalFactory;
    @Inject ChromeCustomization _chromeCustomization;

    private CollectionViewController _controller = null;
    private CollectionContext _collectionContext = null;
    private String _transitionName = null;
    private final SignalFactory.SignalImpl<Void> _resumedSignal;

    public CollectionFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _resumedSignal = _signalFactory.createSignal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (_controller != null) {
            // Back from the back stack, the page shows what it showed when it was left.
            View view = _controller.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (getFocusController() != null) {
                getFocusController().onInView();
            }
            return view;
        }
        CollectionActivity activity = (CollectionActivity) getActivity();
        LoadAt loadAt = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable argument = arguments.getSerializable(CollectionViewUtils.EXTRA_LOAD_AT);
            if (argument instanceof LoadAt) {
                loadAt = (LoadAt) argument;
            }
        }
        if (loadAt == null) {
            loadAt = _collectionViewUtils.getLoadAtFromIntent(activity.getIntent());
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "CollectionFragment.onCreateView: %s", loadAt);

        _controller = _controllerFactory.createCollectionViewController(activity, activity.getHudViewController(), this, loadAt);
        View transitionView = _controller.getView().getTransitionView();
        if (_transitionName != null && transitionView != null) {
            // The target of the shared-element move must be shown; the activity hides it again
            // when the transition ends.
            transitionView.setTransitionName(_transitionName);
            transitionView.setVisibility(View.VISIBLE);
        }
        _controller.start();
        return _controller.getView();
    }

    /**
     * Called by the controller once the context exists; the activity follows it.
     */
    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
        CollectionActivity activity = (CollectionActivity) getActivity();
        if (activity != null) {
            activity.setCollectionContext(collectionContext);
            // The publication is known now: the HUD offers search if it allows it.
            if (activity.getHudViewController() != null) {
                activity.getHudViewController().updateSearch();
            }
        }
    }

    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    /**
     * The controller of the element in focus, or null while none is shown.
     */
    public AbstractEntityViewController getFocusController() {
        return _controller != null ? _controller.getFocusController() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        _resumedSignal.dispatch(null);
    }

    /**
     * On the back stack the page keeps its controller and view, out of view until it returns; a
     * page left before it opened is built again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (_collectionContext == null) {
            destroyController();
        } else if (getFocusController() != null) {
            getFocusController().onExitInView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyController();
    }

    private void destroyController() {
        if (_controller != null) {
            _controller.onDestroy();
            _controller = null;
        }
        _collectionContext = null;
    }

    /**
     * Dispatched each time the fragment resumes.
     */
    public Signal<Void> getResumedSignal() {
        return _resumedSignal;
    }

    /**
     * The view that takes part in the shared-element transition from a card, or null without a
     * view.
     */
    public View getTransitionView() {
        return _controller != null ? _controller.getView().getTransitionView() : null;
    }

    public void hideTransitionView() {
        View transitionView = getTransitionView();
        if (transitionView != null) {
            transitionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Names the transition view, so that it pairs with the card view of the same name.
     */
    public void setTransitionName(String transitionName) {
        _transitionName = transitionName;
        View transitionView = getTransitionView();
        if (transitionView != null) {
            transitionView.setTransitionName(transitionName);
        }
    }
}
