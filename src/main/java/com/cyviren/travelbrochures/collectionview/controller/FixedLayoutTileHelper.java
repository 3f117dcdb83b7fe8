package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.model.Tile;

/**
 * Simple container class that keeps track of how far the details of the referred tile have been loaded.
 */
public class FixedLayoutTileHelper {
    public static enum TileLoadState {
        NONE, TILE_ASSETS_AND_OVERLAYS
    }

    public final Tile tile;

    /**
     * Starts at NONE and changes only through setLoadState. No order between the states is
     * enforced.
     */
    private TileLoadState _loadState = TileLoadState.NONE;

    public FixedLayoutTileHelper(final Tile tile) {
        this.tile = tile;
    }

    /**
     * Getter for the LoadState value.
     * @return The tile load state
     */
    public TileLoadState getLoadState() {
        return _loadState;
    }

    /**
     * Setter for the LoadState value.
     * @param state The new LoadState value
     */
    public void setLoadState(final TileLoadState state) {
        _loadState = state;
    }
}
