/*
 * Runtime tab that hosts a memory chart above a status bar and reports garbage-collection totals.
 * initState opens the chart, subscribes to runtime-metrics and GC-start messages and loads chart
 * settings. storeState removes those subscriptions, closes the chart and saves its settings, so
 * the two calls bracket the view's active period. receiveMessage turns each runtime-metrics
 * message into a status line with a unit-scaled GC time and posts it to the Swing event thread.
 * The nested Action reuses an open view or creates a new one, then selects analysis type 1.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPFlowPanel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.messages.BasicRuntimeMetricsMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.profheap.JPMemory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class ProfilerRuntimeMemory extends JPPanel implements JPMessageListener, JPTabbedView {
   /**
    * Passed to the panel constructor and returned by getViewName; the Action looks the view up by
    * this same name, so changing one without the other would create duplicate tabs.
    */
   private static final String RUNTIME_VIEW_NAME = "performanceRuntimeMemory";
   private static final String NUMBER_OF_GCS = JPResourceManager.getInstance().getLabel("numberOfGCs");
   private static final String TIME_IN_GCS = JPResourceManager.getInstance().getLabel("timeInGCs");
   private static final String MICROSECOND_UNITS = JPResourceManager.getInstance().getLabel("microsecondUnits");
   private static final String MILLISECOND_UNITS = JPResourceManager.getInstance().getLabel("millisecondUnits");
   private static final String SECOND_UNITS = JPResourceManager.getInstance().getLabel("secondUnits");
   private static final String MINUTE_UNITS = JPResourceManager.getInstance().getLabel("minuteUnits");
   /**
    * The chart is built around statusBar, so both are created together in init.
    */
   public JPMemory memoryChart;
   public JPStatusBar statusBar;

   public ProfilerRuntimeMemory() {
      super(RUNTIME_VIEW_NAME);
      this.init();
   }

   /**
    * Called once from the constructor: the toolbar goes on top, a lowered bevel panel holding an
    * empty left-aligned option strip above the chart fills the center, and the status bar sits at
    * the bottom.
    */
   public void init() {
      this.setLayout(new BorderLayout());
      JPPanel optionPanel = new JPFlowPanel("showChartPanel");
      optionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      this.statusBar = new JPStatusBar();
      // The status bar must exist before the chart because the chart is constructed with it.
      this.memoryChart = new JPMemory(this.statusBar);
      JPPanel mainPanel = new JPPanel("chartFlex");
      mainPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(optionPanel, BorderLayout.NORTH);
      mainPanel.add(BorderLayout.CENTER, this.memoryChart);
      this.add(mainPanel, BorderLayout.CENTER);
      this.add(JPToolBar.createToolBar("performanceRuntimeMemory"), BorderLayout.NORTH);
      this.add(this.statusBar, BorderLayout.SOUTH);
   }

   /**
    * Only runtime-metrics messages are consumed; GC-start messages, though subscribed in
    * initState, fall through and return false. A message with count 12 yields the GC-count label,
    * " 12 ", then the formatted time text.
    */
   public boolean receiveMessage(JPMessage msg) {
      if (msg instanceof BasicRuntimeMetricsMsg) {
         String timeInGCs = this.formatTimeInGC(((BasicRuntimeMetricsMsg)msg).getGCTime());
         StringBuffer sb = new StringBuffer(NUMBER_OF_GCS);
         sb.append(' ');
         sb.append(((BasicRuntimeMetricsMsg)msg).getGCCount());
         sb.append(' ');
         sb.append(timeInGCs);
         // The status bar update is deferred to the Swing event thread because Swing components
         // should be touched only there; sb is captured by the runnable, which works because it is
         // never reassigned.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               try {
                  ProfilerRuntimeMemory.this.statusBar.setText3(" " + sb.toString());
               } catch (NullPointerException e) {
               }

            }
         });
         return true;
      } else {
         return false;
      }
   }

   /**
    * Divides by 1000 once up front and labels the result microseconds, then keeps scaling while
    * the value exceeds each limit. Example: 5,000,000,000 becomes 5,000,000 µs, then 5,000 ms,
    * then 5 s; 7,200,000,000,000 reaches 7,200 s and then 120 minutes.
    */
   private String formatTimeInGC(long time) {
      String timeUnits = MICROSECOND_UNITS;
      time /= 1000L;
      // Comparisons are strict and division truncates, so an input of 1,000,000 stays at "1000"
      // microseconds and 1,999,999 becomes 1 millisecond.
      if (time > 1000L) {
         time /= 1000L;
         timeUnits = MILLISECOND_UNITS;
         if (time > 1000L) {
            time /= 1000L;
            timeUnits = SECOND_UNITS;
            if (time > 60L) {
               time /= 60L;
               timeUnits = MINUTE_UNITS;
            }
         }
      }

      StringBuffer sb = new StringBuffer(TIME_IN_GCS);
      sb.append(' ');
      sb.append(time);
      sb.append(' ');
      sb.append(timeUnits);
      return sb.toString();
   }

   public int getTabLocation() {
      return TabLocations.RUNTIME_CHART_VIEW_LOCATION;
   }

   public String getViewName() {
      return RUNTIME_VIEW_NAME;
   }

   public String getTabTooltip() {
      return JPResourceManager.getInstance().getString("performanceRuntimeMemoryTooltip");
   }

   /**
    * With no broker available the chart is still opened and its settings read, but no messages
    * will arrive to update the status bar.
    */
   public void initState() {
      this.memoryChart.frameOpened();
      JPMessageBroker messageBroker = DrataFen.getMessageBroker();
      if (messageBroker != null) {
         messageBroker.addListener(this, JPMessage.BASIC_RUNTIME_METRICS);
         messageBroker.addListener(this, JPMessage.GC_START);
      }

      this.memoryChart.readIni();
   }

   /**
    * Mirrors initState: listeners are removed first, then the chart is closed and its settings
    * written.
    */
   public void storeState() {
      JPMessageBroker messageBroker = DrataFen.getMessageBroker();
      if (messageBroker != null) {
         messageBroker.removeListener(this, JPMessage.BASIC_RUNTIME_METRICS);
         messageBroker.removeListener(this, JPMessage.GC_START);
      }

      this.memoryChart.frameClosed();
      this.memoryChart.writeIni();
   }

   public String getTabTitle() {
      return JPResourceManager.getInstance().getTitle("performanceRuntimeMemory");
   }

   public Icon getTabIcon() {
      return JPResourceManager.getInstance().getIcon("performanceRuntimeMemory");
   }

   /**
    * The view reports itself as runtime-only, never as a snapshot view.
    */
   public boolean isSnapshotView() {
      return false;
   }

   public boolean isRuntimeView() {
      return true;
   }

   /**
    * Its action name is the same id the state manager enables or disables and the toolbar factory
    * uses for its button.
    */
   static class Action extends JPAction {
      public static final String ACTION_NAME = "performanceRuntimeMemory";

      Action() {
         super(ACTION_NAME);
      }

      public void actionPerformed(ActionEvent e) {
         // Reusing an existing view keeps a single tab per name; both branches select analysis
         // type 1.
         if (JPConsole.prof.getViewManager().viewExists(RUNTIME_VIEW_NAME)) {
            JPConsole.prof.getViewManager().showView(RUNTIME_VIEW_NAME);
            JPConsole.instance.setSelectedAnalysisType(1);
         } else {
            JPConsole.prof.getViewManager().addView(new ProfilerRuntimeMemory());
            JPConsole.instance.setSelectedAnalysisType(1);
         }

      }
   }
}
