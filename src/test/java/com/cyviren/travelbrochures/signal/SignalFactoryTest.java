/*
 * Checks how SignalImpl keeps and calls its handlers: in the order added, each handler kept once
 * however often it is added, addOnce handlers dropped after one dispatch, and removal harmless for
 * a handler no longer there. Changes a handler makes during a dispatch apply from the next
 * dispatch. Each test gets a new signal and call log, since JUnit creates a new instance per test.
 * The last test checks that PropertyChange.createList returns a list callers can add to.
 */
package com.cyviren.travelbrochures.signal;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SignalFactoryTest {

    private final SignalFactory.SignalImpl<String> _signal = new SignalFactory().createSignal();
    private final List<String> _calls = new ArrayList<String>();

    /**
     * Each call logs the handler name and the data, e.g. "a:x".
     */
    private Signal.Handler<String> recorder(final String name) {
        return new Signal.Handler<String>() {
            @Override
            public void onDispatch(String data) {
                _calls.add(name + ":" + data);
            }
        };
    }

    @Test
    public void dispatchCallsHandlersInTheOrderAdded() {
        _signal.add(recorder("a"));
        _signal.add(recorder("b"));

        _signal.dispatch("x");

        assertEquals(List.of("a:x", "b:x"), _calls);
    }

    @Test
    public void addingTheSameHandlerTwiceCallsItOnce() {
        Signal.Handler<String> handler = recorder("a");
        _signal.add(handler);
        // The second add and the addOnce are ignored: the handler stays a normal one, so it is
        // also called for "y".
        _signal.add(handler);
        _signal.addOnce(handler);

        _signal.dispatch("x");
        _signal.dispatch("y");

        assertEquals(List.of("a:x", "a:y"), _calls);
    }

    @Test
    public void addOnceHandlerIsCalledOnlyForTheFirstDispatch() {
        _signal.addOnce(recorder("once"));
        _signal.add(recorder("always"));

        _signal.dispatch("1");
        _signal.dispatch("2");

        assertEquals(List.of("once:1", "always:1", "always:2"), _calls);
    }

    @Test
    public void removedHandlerIsNotCalled() {
        Signal.Handler<String> handler = recorder("a");
        _signal.add(handler);
        _signal.addOnce(recorder("b"));
        _signal.remove(handler);

        _signal.dispatch("x");
        // Removing a handler a second time does nothing.
        _signal.remove(handler);
        _signal.dispatch("y");

        assertEquals(List.of("b:x"), _calls);
    }

    @Test
    public void handlerMayRemoveItselfAndAddOthersDuringDispatch() {
        final Signal.Handler<String> later = recorder("later");
        _signal.add(new Signal.Handler<String>() {
            @Override
            public void onDispatch(String data) {
                _calls.add("self:" + data);
                // Removing itself does not skip "next" in the same dispatch, and "later" is not
                // called for "1".
                _signal.remove(this);
                _signal.add(later);
            }
        });
        _signal.add(recorder("next"));

        _signal.dispatch("1");
        _signal.dispatch("2");

        // "later" was added during the first dispatch, so it runs only for "2", after "next".
        assertEquals(List.of("self:1", "next:1", "next:2", "later:2"), _calls);
    }

    @Test
    public void createListGivesAListCallersCanAddTo() {
        List<PropertyChange<String>> changes = PropertyChange.createList("source", "name", 1, 2);
        changes.add(new PropertyChange<String>("source", "other", null, 3));

        // The created list holds one change, so one more add gives two.
        assertEquals(2, changes.size());
    }
}
