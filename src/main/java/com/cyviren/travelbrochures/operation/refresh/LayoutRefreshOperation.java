package com.cyviren.travelbrochures.operation.refresh;

import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.vo.CardTemplateDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.LayoutDescriptor;
import com.cyviren.travelbrochures.model.vo.LinkDescriptor;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Operation to refresh a Layout Object and it's card template dependencies
 */
public class LayoutRefreshOperation extends EntityRefreshOperation {

    private final Layout _layout;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    BackgroundExecutor _executor;
    /**
     * Written by the card-template runnables on executor threads and read only after
     * latch.await(). If several templates fail, the last write wins.
     */
    private Exception _exception;

    /**
     * Initialize new instance
     * @param layout Layout to refresh
     */
    public LayoutRefreshOperation(Layout layout) {
        super(layout);
        _layout = layout;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        //Get Descriptor of Layout and link (key: cardTemplates)
        LayoutDescriptor desc = (LayoutDescriptor) newDesc;
        // A layout without a cardTemplates link skips dependency handling entirely.
        LinkDescriptor link = desc.links.get("cardTemplates");
        if (link != null) {
            List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");
            // One count per template. Each counts down exactly once, either at once or in the
            // runnable's finally, so await always returns. An empty list returns immediately.
            final CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());
            for (CardTemplateDescriptor cardTemplateDescriptor : cardTemplateDescriptors) {
                //Getting an OR creating theCT. It could be previously acquired as a shell or read in from cache.
                final CardTemplate cardTemplate = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
                //if shell, needs to launch operation and wait
                cardTemplate.persist();
                // Only shell templates are refreshed; loaded ones count down straight away.
                if (cardTemplate.isShell()) {
                    _executor.execute(refreshCardTemplate(cardTemplate, latch));
                } else {
                    latch.countDown();
                }
            }
            //Wait for operation to complete.
            latch.await();
            //Throw CT exception. Parent operation can bottom up handle it
            if (_exception != null) {
                // Rethrowing fails the layout refresh before the base class updates the layout.
                throw _exception;
            }
        }
    }

    /**
     * Refreshes one template and blocks the worker until that operation ends. Any end state other
     * than COMPLETED is recorded as a failure.
     */
    private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRefreshOperation op = template.refresh();
                    op.waitForCompletion();
                    if (!op.getState().equals(OperationState.COMPLETED)) {
                        _exception =  new Exception("Failed to refresh CardTemplate");
                    }
                } catch (InterruptedException e) {
                    _exception =  new Exception("CardTemplate update was interrupted", e);
                } catch (OperationException e) {
                    _exception =  new Exception("CardTemplate update didn't start correctly", e);
                } finally {
                    // Counting down in finally releases the waiting layout thread even when the
                    // refresh throws.
                    latch.countDown();
                }
            }

        };
    }

    @Override
    public String getThreadDescription() {
        return _layout.toString();
    }
}
