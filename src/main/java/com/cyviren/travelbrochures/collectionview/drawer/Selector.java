package com.cyviren.travelbrochures.collectionview.drawer;

import com.cyviren.travelbrochures.signal.SignalFactory;

/**
 * Selector is a type that encapsulates the notion of selection.
 *
 * <T> The objects that are being used to make selections.
 */
public class Selector<T> {
    private T _selection = null;

    /**
     * Signal that is dispatched with the current selection.
     */
    private final SignalFactory.SignalImpl<T> _changeSignal;

    /**
     * Instantiates a new Selector with null selection.
     */
    public Selector(SignalFactory signalFactory) {
        _changeSignal = signalFactory.createSignal();
    }

    public boolean isSelected(T item) {
        // A null item is never selected, even while the selection itself is null.
        return (item != null) && item.equals(_selection);
    }

    /**
     * Sets the selection, but only if different from the current selection.
     */
    public void setSelection(T selection) {
        // Setting the same instance again does not dispatch. Each change, including one to null,
        // dispatches the new value.
        if (selection != _selection) {
            _selection = selection;
            _changeSignal.dispatch(_selection);
        }
    }

    /**
     * Current selection.
     */
    public T getSelection() {
        return _selection;
    }
}
