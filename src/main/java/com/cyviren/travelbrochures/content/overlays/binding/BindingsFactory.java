/*
 * Builds the runnable tasks that overlay button actions become. createActionTask walks a button's
 * action list, turns each openLink action into an OpenLinkActionTask and each other typed action
 * into an OverlayTargetActionTask bound to the given service, and wraps them all in one
 * ParallelActionTask that OverlayBindingActionService runs on its executor.
 */
package com.cyviren.travelbrochures.content.overlays.binding;

import com.cyviren.travelbrochures.articlemodel.ButtonOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns button actions into tasks.
 */
@Singleton
public class BindingsFactory
{
    @Inject
    ThreadUtils _threadUtils;

    @Inject
    public BindingsFactory()
    {
    }

    /**
     * One task running all the actions at once. Actions without a type are skipped.
     */
    public OverlayActionTasks.ActionTask createActionTask(OverlayBindingActionService service, CollectionContext context,
                                                          DynamicContentContext contentContext, List<ButtonOverlay.Action> actions)
    {
        List<OverlayActionTasks.ActionTask> tasks = new ArrayList<OverlayActionTasks.ActionTask>();
        for (ButtonOverlay.Action action : actions)
        {
            if (action.type == null)
            {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Skipping action without a type");
            }
            else if ("openLink".equals(action.type))
            {
                // An openLink action with no url adds no task and, unlike an action without a
                // type, logs nothing.
                if (action.url != null)
                {
                    tasks.add(createOpenLinkTask(context, contentContext, action.url, true));
                }
            }
            else
            {
                tasks.add(new OverlayActionTasks.OverlayTargetActionTask(service, _threadUtils, action));
            }
        }
        // If the list is empty or every action was skipped, the parallel task has nothing to
        // start.
        return new OverlayActionTasks.ParallelActionTask(tasks);
    }

    public OverlayActionTasks.ActionTask createOpenLinkTask(CollectionContext context, DynamicContentContext contentContext, String url, boolean openInApp)
    {
        return new OverlayActionTasks.OpenLinkActionTask(context, contentContext, url, openInApp);
    }
}
