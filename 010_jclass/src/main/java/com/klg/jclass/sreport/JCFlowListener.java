package com.klg.jclass.sreport;

/**
 * This class is used to create JCFlowListeners. A JCFlowListener is used to listen
 * to different stages of report creation.
 *
 */
public interface JCFlowListener {
  /**
   * This event is sent before the first component on the page is rendered.
   */
  void pageBegin(JCFlowEvent evt);

  /**
   * This event is sent when the Frame is marked closed, but before it is
   * actually rendered on the Graphics context.
   */
  void frameComplete(JCFlowEvent evt);

  /**
   * This event is sent when the JCComponent has actually been inserted in the
   * JCFlowReport.
   */
  void frameEnd(JCFlowEvent evt );

  /**
   * This event is sent when a page is complete.
   */
  void pageComplete(JCFlowEvent evt);

  /**
   * This event is sent when a page ends.
   */
  void pageEnd(JCFlowEvent evt);

  /**
   * This event is sent when a frame begins.
   */
  void frameBegin(JCFlowEvent evt);

} /* JCFlowListener */
