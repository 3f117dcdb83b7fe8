/*
 * Defines the sort key for pending load work, combining a content type, a lifecycle state and an
 * integer sub-priority. compareTo checks these in a fixed order of significance, and equals and
 * hashCode use the same three fields, so two keys compare as 0 exactly when they are equal.
 */
package com.cyviren.travelbrochures.content;

import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;

/**
 * Orders load work: content in view first, then near, then far; within a state by content type, then
 * by the sub-priority within the caching window. Lower sorts first.
 */
public class LoadPriority implements Comparable<LoadPriority>
{
    /**
     * Declaration order is the load order, because compareTo uses the enum's natural (ordinal)
     * order: foreground tiles first, thumbnails last.
     */
    public enum ContentType
    {
        TILE_FOREGROUND,
        OVERLAY,
        TILE_BACKGROUND,
        THUMBNAIL
    }

    private final ContentType _contentType;
    private final IContentLifecycle.LifecycleState _lifecycleState;
    private final int _subPriority;

    public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority)
    {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    public ContentType getContentType()
    {
        return _contentType;
    }

    public IContentLifecycle.LifecycleState getLifecycleState()
    {
        return _lifecycleState;
    }

    public int getSubPriority()
    {
        return _subPriority;
    }

    @Override
    public int compareTo(LoadPriority other)
    {
        // The state decides first, so (NEAR, TILE_FOREGROUND, 5) sorts after (IN_VIEW, THUMBNAIL,
        // 9) but before (NEAR, OVERLAY, 0).
        int result = _lifecycleState.compareTo(other._lifecycleState);
        if (result == 0)
        {
            result = _contentType.compareTo(other._contentType);
        }
        if (result == 0)
        {
            // Compared explicitly rather than by subtraction, so extreme values such as
            // Integer.MIN_VALUE and MAX_VALUE cannot overflow and flip the sign.
            result = _subPriority < other._subPriority ? -1 : (_subPriority == other._subPriority ? 0 : 1);
        }
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof LoadPriority))
        {
            return false;
        }
        LoadPriority other = (LoadPriority) o;
        return _contentType == other._contentType && _lifecycleState == other._lifecycleState && _subPriority == other._subPriority;
    }

    @Override
    public int hashCode()
    {
        return (_lifecycleState.hashCode() * 31 + _contentType.hashCode()) * 31 + _subPriority;
    }

    @Override
    public String toString()
    {
        return "LoadPriority(" + _lifecycleState + ", " + _contentType + ", " + _subPriority + ")";
    }
}
