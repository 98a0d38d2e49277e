/*
 * Caches three display flags read from the console's options when the model is built. They are
 * updated when the options change, and a single data-changed event fires only if at least one flag
 * now differs. Subclasses can then read the cached flags rather than querying the options for
 * every cell.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.options.CombinedDisplayDataOptions;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.table.JPDefaultTableModel;

public abstract class CoverageTableModel extends JPDefaultTableModel {

	protected boolean mShowMethSigs;
	protected boolean mFilterCatchBlocks;
	protected boolean mShowHitMetrics;

	public CoverageTableModel(String[] pColumnNames, int[] pDefaultColWidths, int[] pDefaultAlignment) {
		super(pColumnNames, pDefaultColWidths, pDefaultAlignment);

		// The flags keep their default false until the superclass constructor has returned.
		loadPrefs();
	}

	private void loadPrefs() {

		CombinedOptions pref = JPConsole.instance.getOptions();
		CombinedDisplayDataOptions displayData = (CombinedDisplayDataOptions) (Object) pref.getDisplayDataOptions();
		mShowMethSigs = displayData.getShowMethodSignatures();

		CoverageDisplayDataOptions coverageData = pref.getCoverageDisplayDataOptions();
		mFilterCatchBlocks = coverageData.getFilterCatchBlocks();
		// Hit metrics are on only for HIT_VALUE; any other value means missed metrics are shown.
		mShowHitMetrics = coverageData.getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE;
	}

	public void optionsChanged(CombinedDisplayDataOptions pDisplayOptions, CoverageDisplayDataOptions pCoverageOptions) {
		boolean changed = false;
		boolean temp = pDisplayOptions.getShowMethodSignatures();
		if (temp != mShowMethSigs) {
			mShowMethSigs = temp;
			changed = true;
		}
		temp = pCoverageOptions.getFilterCatchBlocks();
		if (temp != mFilterCatchBlocks) {
			mFilterCatchBlocks = temp;
			changed = true;
		}
		temp = pCoverageOptions.getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE;
		if (temp != mShowHitMetrics) {
			mShowHitMetrics = temp;
			changed = true;
		}
		// One event covers any number of changed flags, and none fires when all three are
		// unchanged.
		if (changed) {
			this.fireTableDataChanged();
		}
	}
}
