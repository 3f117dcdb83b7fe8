package com.cyviren.travelbrochures.content;

import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;

/**
 * Content shown in a collection: asset views, overlays and web views. Its lifecycle delegate tells it
 * when to load and when it is seen.
 */
public interface IContent
{
    IContentLifecycle getLifecycleDelegate();
}
