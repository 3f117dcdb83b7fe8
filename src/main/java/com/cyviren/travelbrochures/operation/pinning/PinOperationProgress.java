/*
 * Holds a fixed maximum and a volatile current value, so a value written on one thread is visible
 * to readers on another. The percent is a fraction: 25 of 100 gives 0.25. With a maximum of 0,
 * double division gives Infinity, or NaN when the current value is also 0.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.operation.OperationProgress;

public class PinOperationProgress implements OperationProgress
{
    private final long _maxProgress;
    private volatile long _currentProgress;

    public PinOperationProgress(long max)
    {
        _maxProgress = max;
    }

    @Override
    public long getMaxProgress()
    {
        return _maxProgress;
    }

    @Override
    public long getCurrentProgress()
    {
        return _currentProgress;
    }

    @Override
    public double getProgressPercent()
    {
        return (double)_currentProgress / (double)_maxProgress;
    }

    public void setCurrentProgress(long currentProgress)
    {
        _currentProgress = currentProgress;
    }
}
