/*
 * Builds the lifecycle delegates for content. All three factory methods return the same class and
 * differ only in the content object and type they pass. A delegate keeps its state, sub-priority,
 * in-view flag and set of visibility blockers under its own lock. It computes visibility from them
 * and dispatches a signal for each change through dispatch(), which runs it at once on the main
 * thread and otherwise posts it there. destroy() makes later calls change nothing.
 */
package com.cyviren.travelbrochures.content.delegates;

import com.cyviren.travelbrochures.content.IContent;
import com.cyviren.travelbrochures.content.LoadPriority;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.webview.DpsAbstractWebView;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the lifecycle delegates of content. A new delegate reports FAR, out of view, until its state
 * is first set.
 */
@Singleton
public class ContentLifecycleDelegateFactory
{
    @Inject
    public ContentLifecycleDelegateFactory()
    {
    }

    public IContentLifecycle createAssetLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory, ThreadUtils threadUtils)
    {
        return new ContentLifecycleDelegate(content, contentType, signalFactory, threadUtils);
    }

    public IContentLifecycle createHtmlAssetLifecycleDelegate(DpsAbstractWebView webView, LoadPriority.ContentType contentType, SignalFactory signalFactory, ThreadUtils threadUtils)
    {
        return new ContentLifecycleDelegate(webView, contentType, signalFactory, threadUtils);
    }

    public IContentLifecycle createOverlayLifecycleDelegate(IContent overlayView, SignalFactory signalFactory, ThreadUtils threadUtils)
    {
        // The content type is fixed to OVERLAY, so overlays sort between foreground and background
        // tiles.
        return new ContentLifecycleDelegate(overlayView, LoadPriority.ContentType.OVERLAY, signalFactory, threadUtils);
    }

    /**
     * Signals are dispatched on the UI thread.
     */
    static class ContentLifecycleDelegate implements IContentLifecycle
    {
        /**
         * In the code shown it is used only to name the content in log lines.
         */
        private final Object _content;
        private final LoadPriority.ContentType _contentType;
        private final ThreadUtils _threadUtils;
        private final SignalFactory.SignalImpl<IContentLifecycle> _stateChangedSignal;
        private final SignalFactory.SignalImpl<Boolean> _visibilityChangedSignal;
        /**
         * A set, so adding the same blocker twice counts once, and one remove clears it.
         */
        private final Set<Object> _visibilityBlockers = new HashSet<Object>();
        private LifecycleState _state = LifecycleState.FAR;
        private int _subPriority = 0;
        /**
         * Separates "never set" from "set to FAR with 0", which the default values would otherwise
         * look like.
         */
        private boolean _stateSet = false;
        private boolean _inView = false;
        private boolean _visible = false;
        private boolean _destroyed = false;

        ContentLifecycleDelegate(Object content, LoadPriority.ContentType contentType, SignalFactory signalFactory, ThreadUtils threadUtils)
        {
            _content = content;
            _contentType = contentType;
            _threadUtils = threadUtils;
            _stateChangedSignal = signalFactory.createSignal();
            _visibilityChangedSignal = signalFactory.createSignal();
        }

        @Override
        public synchronized LifecycleState getLifecycleState()
        {
            return _state;
        }

        @Override
        public void setLifecycleState(LifecycleState state, int subPriority)
        {
            synchronized (this)
            {
                // The first call always dispatches, so content starts loading even in the initial state.
                if (_destroyed || (_stateSet && _state == state && _subPriority == subPriority))
                {
                    return;
                }
                _stateSet = true;
                DpsLog.v(DpsLogCategory.BITMAP, "%s: %s -> %s (%d)", _content, _state, state, subPriority);
                _state = state;
                _subPriority = subPriority;
            }
            // The signal is dispatched after the lock is released, so listeners never run while
            // holding it. They receive the delegate itself, so they read the state current when
            // they run, not the state at the time of the change.
            dispatch(new Runnable()
            {
                @Override
                public void run()
                {
                    _stateChangedSignal.dispatch(ContentLifecycleDelegate.this);
                }
            });
        }

        @Override
        public synchronized LoadPriority getLoadPriority()
        {
            // A snapshot: later state changes do not alter a LoadPriority already handed out.
            return new LoadPriority(_contentType, _state, _subPriority);
        }

        @Override
        public void onInView()
        {
            synchronized (this)
            {
                // After destroy, onInView is ignored, so destroyed content cannot become visible
                // again.
                if (_destroyed)
                {
                    return;
                }
                _inView = true;
            }
            updateVisibility();
        }

        @Override
        public void onExitInView()
        {
            synchronized (this)
            {
                _inView = false;
            }
            updateVisibility();
        }

        @Override
        public synchronized boolean isInView()
        {
            return _inView;
        }

        @Override
        public void addVisibilityBlocker(Object blocker)
        {
            synchronized (this)
            {
                _visibilityBlockers.add(blocker);
            }
            updateVisibility();
        }

        @Override
        public void removeVisibilityBlocker(Object blocker)
        {
            synchronized (this)
            {
                _visibilityBlockers.remove(blocker);
            }
            updateVisibility();
        }

        @Override
        public synchronized boolean isVisible()
        {
            return _visible;
        }

        private void updateVisibility()
        {
            final boolean visible;
            synchronized (this)
            {
                // Visible only when not destroyed, in view and with no blockers. For example, in
                // view with one blocker gives false.
                visible = !_destroyed && _inView && _visibilityBlockers.isEmpty();
                // Only actual changes are dispatched. Removing one of two blockers, or adding a
                // blocker while already hidden, sends nothing.
                if (visible == _visible)
                {
                    return;
                }
                _visible = visible;
            }
            dispatch(new Runnable()
            {
                @Override
                public void run()
                {
                    _visibilityChangedSignal.dispatch(visible);
                }
            });
        }

        /**
         * On the main thread listeners run synchronously, before the caller continues. Otherwise
         * the work is posted and runs later, in the order posted.
         */
        private void dispatch(Runnable runnable)
        {
            if (_threadUtils.isMainThread())
            {
                runnable.run();
            }
            else
            {
                _threadUtils.runOnUiThread(runnable);
            }
        }

        @Override
        public Signal<IContentLifecycle> getStateChangedSignal()
        {
            return _stateChangedSignal;
        }

        @Override
        public Signal<Boolean> getVisibilityChangedSignal()
        {
            return _visibilityChangedSignal;
        }

        @Override
        public void destroy()
        {
            synchronized (this)
            {
                // Flags are cleared without dispatching. Afterwards updateVisibility computes
                // false, equal to _visible, and sends nothing.
                _destroyed = true;
                _inView = false;
                _visibilityBlockers.clear();
                _visible = false;
            }
        }
    }
}
