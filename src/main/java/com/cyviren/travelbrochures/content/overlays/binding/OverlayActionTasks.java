/*
 * Holds the runnables that carry out overlay button actions. Each task is a Runnable that is
 * started from an executor. OpenLinkActionTask and OverlayTargetActionTask both post their real
 * work to the UI thread. ParallelActionTask only submits its children to the background executor,
 * so the children start in no set order and none waits for another.
 */
package com.cyviren.travelbrochures.content.overlays.binding;

import android.net.Uri;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.articlemodel.ButtonOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.overlays.IOverlayView;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The tasks that overlay button actions run.
 */
public class OverlayActionTasks
{
    /**
     * A common base type, so the factory and the parallel task can hold every kind of task in one
     * list; it adds nothing to Runnable.
     */
    public abstract static class ActionTask implements Runnable
    {
    }

    /**
     * Opens a url through the NavigationController, on the UI thread.
     */
    public static class OpenLinkActionTask extends ActionTask
    {
        @Inject
        ThreadUtils _threadUtils;

        private final CollectionContext _context;
        private final DynamicContentContext _contentContext;
        private final String _url;
        private final boolean _openInApp;

        public OpenLinkActionTask(CollectionContext context, DynamicContentContext contentContext, String url, boolean openInApp)
        {
            // The graph fills _threadUtils here, before run needs it.
            MainApplication.getApplication().getApplicationGraph().inject(this);
            _context = context;
            _contentContext = contentContext;
            _url = url;
            _openInApp = openInApp;
        }

        @Override
        public void run()
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Opening link %s", _url);
                    // The url string is parsed only now, on the UI thread. The navigation
                    // controller is also read from the context at this moment, not when the task
                    // was built.
                    _context.getNavigationController().handleUri(_contentContext, Uri.parse(_url), _openInApp);
                }
            });
        }
    }

    /**
     * Starts all its tasks at once on the background executor.
     */
    public static class ParallelActionTask extends ActionTask
    {
        @Inject
        BackgroundExecutor _executor;

        private final List<ActionTask> _tasks;

        public ParallelActionTask(List<ActionTask> tasks)
        {
            MainApplication.getApplication().getApplicationGraph().inject(this);
            // Copies the list, so later changes the caller makes to its own list do not change
            // which tasks start.
            _tasks = new ArrayList<ActionTask>(tasks);
        }

        @Override
        public void run()
        {
            for (ActionTask task : _tasks)
            {
                // Each child is submitted and not awaited. run returns once all are queued, and
                // the order in which they finish depends on the executor.
                _executor.execute(task);
            }
        }
    }

    /**
     * Changes the state or playback of the overlay with the action's target id, on the UI thread.
     * A target that is not shown, or cannot do the action, is skipped.
     */
    public static class OverlayTargetActionTask extends ActionTask
    {
        private final OverlayBindingActionService _service;
        private final ThreadUtils _threadUtils;
        private final ButtonOverlay.Action _action;

        public OverlayTargetActionTask(OverlayBindingActionService service, ThreadUtils threadUtils, ButtonOverlay.Action action)
        {
            _service = service;
            _threadUtils = threadUtils;
            _action = action;
        }

        @Override
        public void run()
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    apply();
                }
            });
        }

        private void apply()
        {
            // The target is looked up when the task runs, not when the button was tapped. An
            // overlay destroyed in between is no longer found, and one registered in between is
            // found.
            IOverlayView<?> target = _service.findOverlayView(_action.targetId);
            if (target == null)
            {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Action %s: no overlay %s", _action.type, _action.targetId);
                return;
            }
            String type = _action.type;
            // The Stateful and Playable checks are separate, not else-if. A view that implements
            // both is tried with the state types first, and a type that matches none of them falls
            // through to the playback checks.
            if (target instanceof IOverlayView.Stateful)
            {
                IOverlayView.Stateful stateful = (IOverlayView.Stateful) target;
                if ("goToState".equals(type))
                {
                    stateful.goToState(_action.stateId);
                    return;
                }
                else if ("goToNextState".equals(type))
                {
                    stateful.goToNextState();
                    return;
                }
                else if ("goToPreviousState".equals(type))
                {
                    stateful.goToPreviousState();
                    return;
                }
            }
            if (target instanceof IOverlayView.Playable)
            {
                IOverlayView.Playable playable = (IOverlayView.Playable) target;
                if ("play".equals(type))
                {
                    playable.play();
                    return;
                }
                else if ("pause".equals(type))
                {
                    playable.pause();
                    return;
                }
                else if ("toggle".equals(type))
                {
                    playable.togglePlayback();
                    return;
                }
                else if ("stop".equals(type))
                {
                    playable.stop();
                    return;
                }
            }
            // Reached for an unknown type, or for a known type that the target's interfaces do not
            // offer, e.g. play on a view that is only Stateful.
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Action %s not supported by %s", type, target);
        }
    }
}
