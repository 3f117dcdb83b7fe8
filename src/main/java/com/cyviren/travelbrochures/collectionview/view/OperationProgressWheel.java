/*
 * A ProgressWheel that follows an Operation and can be restyled as a ChromeView. setOperation
 * swaps the signal handlers onto the new operation and asks for a first redraw on the UI thread,
 * which goes through setImmediateProgress. Later progress and completion signals collapse, through
 * a shared flag, into one posted runnable that calls setProgress. Unknown progress leaves the
 * wheel untouched. Setting a null operation only detaches the handlers and does not redraw.
 */
package com.cyviren.travelbrochures.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeView;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressWheel extends ProgressWheel implements ChromeView {
    @Inject
    ThreadUtils _threadUtils;

    private Operation<OperationProgress> _operation;
    private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);
    private AtomicBoolean _needsImmediateProgressUpdate = new AtomicBoolean(false);

    public OperationProgressWheel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public synchronized void setOperation(Operation<OperationProgress> operation) {
        if (_operation != null) {
            _operation.getProgressSignal().remove(_progressChangeHandler);
            _operation.getStateChangeSignal().remove(_stateChangeHandler);
        }

        _operation = operation;

        if (_operation != null) {
            _operation.getProgressSignal().add(_progressChangeHandler);
            _operation.getStateChangeSignal().add(_stateChangeHandler);
            // Both flags are raised before the runnable runs. The first lets the runnable's check
            // pass, and the second routes the first known value through setImmediateProgress.
            _needsProgressUpdate.set(true);
            _needsImmediateProgressUpdate.set(true);
            _threadUtils.runOnUiThread(_updateProgressRunnable);
        }
    }

    private final Runnable _updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (_needsProgressUpdate.getAndSet(false)) {
                Operation<OperationProgress> operation = _operation;
                if (operation != null) {
                    // Completion forces full progress only on a determinate wheel. Otherwise the
                    // active check decides, and an inactive operation yields -1, which leaves the
                    // wheel as it is.
                    boolean done = operation.getState() == OperationState.COMPLETED && isDeterminate();
                    float progress;
                    if (done) {
                        progress = 1.0f;
                    } else if (operation.isActive()) {
                        OperationProgress operationProgress = operation.getProgress();
                        // The raw fraction is used without scaling, matching the 1.0f used for
                        // completion. A null progress becomes -1, the unknown marker.
                        progress = operationProgress == null ? -1.0f : (float) operationProgress.getProgressPercent();
                    } else {
                        progress = -1.0f;
                    }
                    // Negative progress means unknown; leave the wheel as it is
                    if (progress >= 0) {
                        // The immediate flag is consumed only when a value is actually drawn. If
                        // the first pass has unknown progress, the next known value is still
                        // applied immediately.
                        if (_needsImmediateProgressUpdate.getAndSet(false)) {
                            setImmediateProgress(progress);
                        } else {
                            setProgress(progress);
                        }
                    }
                }
            }
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> value) {
            if (!_needsProgressUpdate.getAndSet(true)) {
                _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
            }
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> value) {
            // As with the progress handler, only a done operation schedules a pass, and only if
            // none is already pending.
            if (value.isDone() && !_needsProgressUpdate.getAndSet(true)) {
                _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
            }
        }
    };

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        // Every style field is optional, and a null descriptor or a null field keeps the current
        // look. Primary colour maps to the bar colour, secondary colour to the rim colour, and
        // primary opacity to the view's alpha.
        if (ccsd != null) {
            if (ccsd.primaryColor != null) {
                super.setBarColor(ccsd.primaryColor);
            }
            if (ccsd.secondaryColor != null) {
                super.setRimColor(ccsd.secondaryColor);
            }
            if (ccsd.primaryOpacity != null) {
                super.setAlpha(ccsd.primaryOpacity);
            }
        }
    }
}
