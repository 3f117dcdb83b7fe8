/*
 * A ProgressBar that mirrors the progress of an Operation. setOperation moves two signal handlers
 * from the old operation to the new one. Both handlers only raise a shared AtomicBoolean and post
 * one update runnable to the UI thread, so a burst of signals collapses into a single redraw. The
 * runnable clears the flag, reads whatever operation is current at that moment, and sets
 * visibility, indeterminate mode and the percent value.
 */
package com.cyviren.travelbrochures.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressBar extends ProgressBar {
    @Inject
    ThreadUtils _threadUtils;

    private Operation<OperationProgress> _operation;
    private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);

    public OperationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // _threadUtils is filled here, before any setOperation call can make the handlers post
        // updates.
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
        }

        // This dispatches even when the new operation is null. The runnable then sees no operation
        // and hides the bar, so clearing the operation also clears the display.
        _progressChangeHandler.onDispatch(_operation);
    }

    private final Runnable _updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before the operation is read. A signal that arrives during this
            // pass therefore raises it again and posts another pass, so no update is lost.
            if (_needsProgressUpdate.getAndSet(false)) {
                Operation<OperationProgress> operation = _operation;
                if (operation == null || operation.isDone()) {
                    OperationProgressBar.this.setVisibility(View.INVISIBLE);
                } else {
                    OperationProgress progress = operation.getProgress();
                    // The percent value is taken as a fraction scaled by 100. For example, 0.456
                    // gives round(45.6) = 46. A result of 0 switches the bar to indeterminate, and
                    // 100 or more hides it.
                    int percent = progress == null
                            ? 0
                            : (int) Math.round(progress.getProgressPercent() * 100.0);
                    OperationProgressBar.this.setIndeterminate(percent == 0);
                    OperationProgressBar.this.setVisibility(percent >= 100 ? View.INVISIBLE : View.VISIBLE);
                    OperationProgressBar.this.setProgress(percent);
                }
            }
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> value) {
            // Only the first signal since the last run posts the runnable. Later signals find the
            // flag already true and return.
            if (!_needsProgressUpdate.getAndSet(true)) {
                _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
            }
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> value) {
            // A state change matters only once the operation is done, which the runnable turns
            // into hiding the bar. The check uses the dispatched value, not _operation.
            if (value.isDone() && !_needsProgressUpdate.getAndSet(true)) {
                _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
            }
        }
    };

}
