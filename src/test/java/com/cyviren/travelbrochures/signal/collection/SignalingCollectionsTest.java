/*
 * Counts how often SignalingArrayList and SignalingHashMap dispatch their changed signal: once for
 * each call that alters the contents, even when it adds several elements, and not for a call that
 * leaves them as they were. The static signal factories are set before each test, ahead of
 * creating the collections.
 */
package com.cyviren.travelbrochures.signal.collection;

import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class SignalingCollectionsTest {

    private int _listChanges;
    private int _mapChanges;

    @Before
    public void injectStatics() {
        // The collections are created after this, so they get these factories.
        SignalingArrayList._signalFactory = new SignalFactory();
        SignalingHashMap._signalFactory = new SignalFactory();
    }

    @Test
    public void listSignalsEveryChangeButNotNoOps() {
        SignalingArrayList<String> list = new SignalingArrayList<String>();
        list.getChangedSignal().add(new Signal.Handler<SignalingArrayList<String>>() {
            @Override
            public void onDispatch(SignalingArrayList<String> data) {
                _listChanges++;
            }
        });

        list.add("a");
        list.add(0, "b");
        list.addAll(Arrays.asList("c", "d"));
        list.set(0, "e");
        list.remove("a");
        list.remove(0);
        // Six calls, one dispatch each; addAll of two elements counts once. The list goes a, then
        // b a, b a c d, e a c d, e c d, c d.
        assertEquals(6, _listChanges);

        list.addAll(Collections.<String>emptyList());
        list.remove("missing");
        list.clear();
        list.clear();
        // An empty addAll, removing a missing element and clearing an empty list dispatch nothing;
        // only the first clear, of c d, counts.
        assertEquals(7, _listChanges);
    }

    @Test
    public void mapSignalsEveryChangeButNotNoOps() {
        SignalingHashMap<String, Integer> map = new SignalingHashMap<String, Integer>();
        map.getChangedSignal().add(new Signal.Handler<SignalingHashMap<String, Integer>>() {
            @Override
            public void onDispatch(SignalingHashMap<String, Integer> data) {
                _mapChanges++;
            }
        });

        map.put("a", 1);
        map.putAll(Collections.singletonMap("b", 2));
        map.remove("a");
        // putAll of one entry counts once, like put and remove.
        assertEquals(3, _mapChanges);

        map.remove("missing");
        map.putAll(Collections.<String, Integer>emptyMap());
        map.clear();
        map.clear();
        // Only the first clear counts, as the map still held "b"; a missing key, an empty putAll
        // and the second clear count nothing.
        assertEquals(4, _mapChanges);
    }
}
