package com.klg.dratafen;

import java.util.Stack;

/**
 * JPProgress class
 * This class is used to display a progress bar for long tasks.
 * A static accessible method allows to start or stop a sequence,
 * possibly separate in different parts (sections), each one executing
 * a different specific task.
 */
public class JPProgress {
	protected static final int MAX_BARS = 100;
	protected static JPProgress instance_ = null;
	protected static final Object lock_ = new Object();

	/**
	 * When false, every start, finish and progress call returns at once.
	 */
	protected static boolean working_ = true;

	protected String baseTitle_; // What to write when finished or never started
	protected String title_; // Title to write when started
	protected int bars_;
	protected int currentValue_;
	protected boolean started_;
	protected Stack sectionStack = new Stack();
	protected double totalRemainingLength;
	protected double totalExecutedLength;

	/**
	 * Constructor.
	 */
	protected JPProgress() {
		super();
		title_ = "";
		baseTitle_ = "";
		bars_ = 0;
		currentValue_ = 0;
		started_ = false;
	}

	static public JPProgress getInstance() {
		synchronized (lock_) {
			if (null == instance_)
				instance_ = new JPProgress();
			return instance_;
		}
	}

	/**
	 * Start to use this meter.
	 */
  protected void start(String title, int bars) {
		if (!working_)
			return;

		title_ = title;
		bars_ = bars;
		currentValue_ = 0;
		started_ = true;

		// Check if we can use the max bars
		if (bars_ <= 10 || bars_ > MAX_BARS)
			bars_ = MAX_BARS;

		ConsoleMainFrame frame = JPApplication.appl.getFrame();
		if (null != frame)
			baseTitle_ = frame.getTitle();

		showMessage(title_ + "...");

		sectionStack.removeAllElements();
		currentValue_ = 0;
		totalRemainingLength = 0;
		// Starting at 1 keeps the ratio in makeProgress defined while nothing remains: 1 / (1 +
		// 0).
		totalExecutedLength = 1;
	}

	/**
	 * Clear the console's status meter display
	 */
  protected void finish() {
		if (!working_ || !started_)
			return;

		sectionStack.removeAllElements();
		currentValue_ = 0;
		totalRemainingLength = 0;
		started_ = false;

		// Restore the original frame title
		if (baseTitle_.equals("")) {
			showMessage(JPResourceManager.getInstance().getTitle("main"));
		} else {
			showMessage(baseTitle_);
		}
	}

	/**
	 * Update the progress bar
	 */
	protected void makeProgress(String titleLabelId, double e) {
		if (!working_)
			return;
		if (!JPApplication.isViewer())
			return;

		// A step that does not fit takes half of what remains, so the bar keeps moving but never
		// runs out. Example: remaining 8, step 10 gives step 4, remaining 4.
		if (totalRemainingLength <= 0 || totalRemainingLength <= e) {// Not enough Length
			e = totalRemainingLength / 2;
			totalRemainingLength = totalRemainingLength / 2;
		} else {
			totalRemainingLength -= e;
		}
		totalExecutedLength += e;

		// Example: 100 bars, executed 31, remaining 69, current 25 gives 31 - 25 = 6 new bars.
		int b = (int) (bars_ * totalExecutedLength / (totalExecutedLength + totalRemainingLength)) - currentValue_;

		// The shown value is ahead of the lengths; executed is rescaled so the ratio equals the
		// shown value. Example: 100 bars, current 40, remaining 30 gives executed 30 * 40 / 60 =
		// 20, and 20 / 50 is 40%.
		if (b < 0) {
			b = 0;
			if (currentValue_ < bars_) {
				totalExecutedLength = totalRemainingLength * currentValue_ / (bars_ - currentValue_);
			}
		}

		// A new title is shown even when no bar is added.
		if (titleLabelId != null || b > 0)
			makeApparentProgress(titleLabelId, b);
	}

	/**
	 * Update the progress bar (exact intermediate value)
	 */
	protected void makeApparentProgress(String titleLabelId, int b) {
		if (!working_)
			return;
		if (!JPApplication.isViewer())
			return;

		if (b < 0)
			b = 0;
		currentValue_ += b;

		// Never reach the last bars before finishing
		if (currentValue_ >= bars_ - 2)
			currentValue_ = bars_ - 2;

		// Check if title is new
		if (titleLabelId != null) {
			title_ = JPResourceManager.getInstance().getLabel(titleLabelId);
		}

		showMessage(title_ + " (" + currentValue_ + ")");
	}

	protected void showMessage(String message) {
		ConsoleMainFrame frame = JPApplication.appl.getFrame();
		if (null != frame)
			frame.setTitle(message);

	}

	/**
	 * Push a new section on the stack.
	 */
	protected void pushSection(ProgressSection p) {
		// A nested section takes its length out of its parent; only the outermost one starts the
		// meter and sets the total.
		if (!sectionStack.empty())
			((ProgressSection) sectionStack.peek()).newSection(p);
		else {
			if (!started_)
				start(p.getName(), MAX_BARS);
			totalRemainingLength = p.getTotalLength();
		}

		sectionStack.push(p);

		// A zero step only shows the section's title.
		makeProgress(p.getName(), 0);
	}

	/**
	 * Pop a section from the stack
	 */
	protected void popSection() {
		ProgressSection p = null;
		if (!sectionStack.empty()) {
			p = (ProgressSection) sectionStack.pop();
		}
		// Also reached with p null when the stack was already empty, which leads to finish().
		if (!sectionStack.empty()) {
			double remainingLength = p.getRemainingLength();
			// An extended section's leftover was already counted in its parent, so it adds
			// nothing.
			if (p.isExtended())
				remainingLength = 0;

			// Must run before makeProgress so the step is measured against the lengths still
			// stacked.
			calcRemainingLength();
			makeProgress(((ProgressSection) sectionStack.peek()).getName(), remainingLength);
		} else {
			finish();
		}
	}

	/**
	 * Recalculate Remaining length by summing all subsections.
	 */
	protected void calcRemainingLength() {
		totalRemainingLength = 0;
		for (int i = 0; i < sectionStack.size(); i++) {
			ProgressSection s = (ProgressSection) sectionStack.elementAt(i);
			totalRemainingLength += s.getRemainingLength();
		}
	}

	/**
	 * Start a new section.
	 * This will end up with an update of the progress bar (according to the
	 * totalLength of the parent)
	 */
	public static void newSection(String resourceId) {
		if (getInstance().started_) {
			int len = JPResourceManager.getInstance().getResourceValue(resourceId);
			// The constructor pushes the section itself; no reference is kept here.
			new ProgressSection(resourceId, len);
		}
	}

	/**
	 * Tell the progress meter that we have finished this section.
	 */
	public static void finishSection() {
		if (getInstance().started_) {
			// Requires an open section: peek throws EmptyStackException on an empty stack.
			ProgressSection section = (ProgressSection) getInstance().sectionStack.peek();
			if (section != null)
				section.finish();
		}
	}

	/**
	 * Update progress value.
	 */
	public static void makeProgress(int up, int cur) {
		if (getInstance().started_) {
			ProgressSection section = (ProgressSection) getInstance().sectionStack.peek();
			if (section != null)
				section.makeProgress(up, cur);
		}
	}

	/**
	 * Class defining one section (or subsection) of the status.
	 */
	protected static class ProgressSection {
		protected JPProgress progress;
		protected String name; // Text in the status bar
		// Note that length are expressed in a "flat" way, that is, independently
		// of the section hierarchy.
		protected double totalLength;
		protected double remainingLength;
		protected boolean extended = false; // True if this section length is not consistent with total length

		protected ProgressSection(String n, int len) {
			super();
			totalLength = len;
			remainingLength = len;
			name = n;
			progress = JPProgress.getInstance();
			progress.pushSection(this);
		}

		protected double getTotalLength() {
			return totalLength;
		}

		protected double getRemainingLength() {
			return remainingLength;
		}

		protected String getName() {
			return name;
		}

		protected boolean isExtended() {
			return extended;
		}

		protected void finish() {
			progress.popSection();
		}

		protected void newSection(ProgressSection p) {
			// A child of zero or negative length takes nothing from this section.
			if (p.totalLength <= 0)
				return;
			// Example: remaining 30, child 50, total 100 extends by 20, adds 10 to remaining (40),
			// halves total to 50, and the child is cut to 40, leaving 0.
			if ((remainingLength - p.totalLength) < 0) {
				// The child section does not fit in this section's remaining length:
				// extend this section by the missing amount (at most its total length)
				// and shrink the child to the remaining length.
				if (totalLength > p.totalLength - remainingLength)
					extendSelf(p.totalLength - remainingLength);
				else
					extendSelf(totalLength);
				p.setNewLength(remainingLength);
			}
			remainingLength -= p.totalLength;

		}

		protected void makeProgress(int up, int cur) {
			double correspondingLength;
			// Treats a zero denominator as 1 to avoid dividing by zero.
			if (up == 0)
				up = 1;
			// Example: total 200, cur 3, up 10 gives 60.
			correspondingLength = totalLength * cur / up;
			// If the step exceeds what is left, the section restarts at half its length and the
			// step is recomputed on that length.
			if ((remainingLength - correspondingLength) < 0) {
				// The progress exceeds this section's remaining length:
				// restart the section with half its length and recompute.
				renewSelf(totalLength);
				correspondingLength = totalLength * cur / up;
			}
			remainingLength -= correspondingLength;
			progress.makeProgress(null, correspondingLength);
		}

		// Halves the total length and adds half of the child's excess length
		// to the remaining length.
		protected void extendSelf(double childSectionLen) {
			totalLength = totalLength / 2;
			remainingLength = remainingLength + childSectionLen / 2;
			extended = true;
		}

		// Restarts this section with half the given length.
		protected void renewSelf(double len) {
			totalLength = len / 2;
			remainingLength = totalLength;
			extended = true;
			progress.calcRemainingLength();
		}

		protected void setNewLength(double len) {
			totalLength = len;
			remainingLength = totalLength;
			extended = true;
		}

	}

}
