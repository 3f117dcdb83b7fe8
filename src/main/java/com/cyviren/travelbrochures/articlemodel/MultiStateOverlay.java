package com.cyviren.travelbrochures.articlemodel;

import java.util.List;
import java.util.Map;

/**
 * A slideshow: a set of states of which one shows at a time. states is keyed by state id, in
 * document order.
 */
public class MultiStateOverlay extends Overlay {
	public static class State {
		public String id;
		public List<Overlay> children;
	}

	public Map<String, State> states;
	public String initialStateId;
	public boolean autoStart;
	public float autoStartDelay;
	/** Seconds each state shows while playing. */
	public float interval;
	public boolean loop;
	public boolean crossfade;
	public boolean tapToPlayPause;
}
