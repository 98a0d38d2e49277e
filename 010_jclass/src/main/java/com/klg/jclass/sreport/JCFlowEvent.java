/*
 * Carries one page or frame event from a JCFlow: the event id, the current page area and an
 * optional next page area, whose name is cached with it. Each constructor checks the id. Only
 * begin events let a listener replace the next area later through setNextPageArea, which refreshes
 * the cached name.
 */
package com.klg.jclass.sreport;

public class JCFlowEvent {
	public static final int PAGE_BEGIN = 1;
	public static final int PAGE_END = 2;
	public static final int PAGE_COMPLETE = 3;

	public static final int FRAME_BEGIN = 4;
	public static final int FRAME_END = 5;
	public static final int FRAME_COMPLETE = 6;

	protected JCFlow source;
	protected int eventId;
	protected PageArea currentPageArea;
	protected PageArea nextPageArea;
	protected String nextAreaName;


	/**
	 * Accepts only begin and complete ids; an END id throws here, so end events need the
	 * four-argument constructor.
	 */
	public JCFlowEvent(JCFlow source, int event_id, PageArea currentPageArea) {
		if (event_id != PAGE_BEGIN && event_id != FRAME_BEGIN &&
			event_id != PAGE_COMPLETE && event_id != FRAME_COMPLETE)
			throw new IllegalArgumentException("invalid value for event_id");
		this.source = source;
		this.eventId = event_id;
		this.currentPageArea = currentPageArea;
		nextPageArea = null;
		nextAreaName = null;
	}
	public JCFlowEvent(JCFlow source, int event_id, PageArea currentPageArea, PageArea nextPageArea) {
		if (event_id != PAGE_BEGIN && event_id != PAGE_END &&
			event_id != FRAME_BEGIN && event_id != FRAME_END &&
			event_id != PAGE_COMPLETE && event_id != FRAME_COMPLETE)
			throw new IllegalArgumentException("invalid value for event_id");
		this.source = source;
		this.eventId = event_id;
		this.currentPageArea = currentPageArea;
		this.nextPageArea = nextPageArea;
		// The name is taken here; setNextPageArea keeps it in step.
		if (nextPageArea != null)
			this.nextAreaName = nextPageArea.getName();
		else
			this.nextAreaName = null;
	}
	public JCFlow getSource() { return source; }
	public PageArea getCurrentPageArea() { return currentPageArea; }
	public PageArea getNextPageArea() { return nextPageArea; }
	/**
	 * Returns the name cached from the next page area, or null when there is none.
	 */
	public String getNextElementName() { return nextAreaName; }
	/**
	 * Works only when eventId is PAGE_BEGIN or FRAME_BEGIN; any other id throws. Passing null
	 * clears the cached name too.
	 */
	public void setNextPageArea(PageArea nextPageArea) {
		if (eventId != PAGE_BEGIN && eventId != FRAME_BEGIN)
			throw new IllegalArgumentException("cannot set next page area in a begin call");
		this.nextPageArea = nextPageArea;
		this.nextAreaName = (nextPageArea != null) ? nextPageArea.getName() : null;
	}
}
