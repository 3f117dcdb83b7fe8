package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Places cards on a browse page grid of a fixed number of columns: each card takes the cells of
 * its template (width x height) at the first free spot, row by row.
 */
public class CardMatrix {
	@Inject static SignalFactory _signalFactory;

	private final int _columns;
	private final List<boolean[]> _rows = new ArrayList<boolean[]>();
	private final SignalFactory.SignalImpl<int[]> _cardPlacedSignal;

	public CardMatrix(int columns) {
		_columns = Math.max(1, columns);
		_cardPlacedSignal = _signalFactory.createSignal();
	}

	/**
	 * Dispatches {row, column, width, height} of each placed card.
	 */
	public Signal<int[]> getCardPlacedSignal() {
		return _cardPlacedSignal;
	}

	public int getColumns() {
		return _columns;
	}

	public int getRows() {
		return _rows.size();
	}

	/**
	 * Places a card of width x height cells (width is capped to the columns).
	 *
	 * @return {row, column}
	 */
	public int[] place(int width, int height) {
		int w = Math.min(Math.max(1, width), _columns);
		int h = Math.max(1, height);
		for (int row = 0; ; row++) {
			for (int column = 0; column + w <= _columns; column++) {
				if (isFree(row, column, w, h)) {
					for (int r = row; r < row + h; r++) {
						boolean[] cells = getRow(r);
						for (int c = column; c < column + w; c++) {
							cells[c] = true;
						}
					}
					int[] position = new int[] { row, column };
					_cardPlacedSignal.dispatch(new int[] { row, column, w, h });
					return position;
				}
			}
		}
	}

	private boolean isFree(int row, int column, int width, int height) {
		for (int r = row; r < row + height; r++) {
			if (r >= _rows.size()) {
				return true;
			}
			boolean[] cells = _rows.get(r);
			for (int c = column; c < column + width; c++) {
				if (cells[c]) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean[] getRow(int row) {
		while (_rows.size() <= row) {
			_rows.add(new boolean[_columns]);
		}
		return _rows.get(row);
	}
}
