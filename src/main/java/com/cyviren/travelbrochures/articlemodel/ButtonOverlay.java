package com.cyviren.travelbrochures.articlemodel;

import java.util.List;

/**
 * A button with images for its normal, down and selected states, running its actions when tapped.
 */
public class ButtonOverlay extends Overlay {
	/**
	 * One thing a tap does. type: "openLink" (url), "goToState" (targetId, stateId),
	 * "goToNextState", "goToPreviousState", "play", "pause", "toggle", "stop" (targetId).
	 */
	public static class Action {
		public String type;
		public String targetId;
		public String stateId;
		public String url;
	}

	public Asset normalAsset;
	public Asset downAsset;
	public Asset selectedAsset;
	public List<Action> actions;
}
