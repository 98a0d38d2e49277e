package com.klg.jclass.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups integers, in the order they are added, into runs. An item continues the current run
 * when it is larger than the run's last item by at most the range break (1 by default, so runs
 * are consecutive values); otherwise it starts a new run.
 */
public class SeqRangeCollector {

	/**
	 * A run from start to end, both included, of size items.
	 */
	public static class Range {
		public int start;
		public int end;
		public int size;

		public Range(int start) {
			this.start = start;
			this.end = start;
			this.size = 1;
		}
	}

	protected int rangeBreak = 1;
	protected List ranges = new ArrayList();
	protected Range current;

	public void setRangeBreak(int rangeBreak) {
		this.rangeBreak = rangeBreak;
	}

	public void addItem(Integer item) {
		int value = item.intValue();
		if (current != null && value > current.end && value - current.end <= rangeBreak) {
			current.end = value;
			current.size++;
		} else {
			done();
			current = new Range(value);
		}
	}

	/**
	 * Closes the current run; call it after the last item.
	 */
	public void done() {
		if (current != null) {
			ranges.add(current);
			current = null;
		}
	}

	public List getRanges() {
		return ranges;
	}
}
