/*
 * Draws a live heap usage chart for a monitored runtime. Broker messages carry memory totals,
 * loaded class counts, GC starts and use case start and finish replies. receiveMessage turns their
 * timestamps into offsets from the first metrics sample and passes the chart updates to the Swing
 * thread. MemoryChart holds two data views: total and used memory in KB, and a series of GC times.
 * It also adds extra y axes that mark use case boundaries, and keeps the x axis window matched to
 * the chosen history length. frameOpened and frameClosed bracket the period in which messages and
 * colour settings are received, and static actions export the chart as PNG or JPEG.
 */
package com.klg.dratafen.profheap;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.EventTrigger;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.JCDataIndex;
import com.klg.jclass.chart.JCLabelGenerator;
import com.klg.jclass.chart.data.BaseDataSource;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JCEncodeComponent;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.messages.BasicRuntimeMetricsMsg;
import com.klg.dratafen.messages.FinishUseCaseReplyMsg;
import com.klg.dratafen.messages.FormattedMsg;
import com.klg.dratafen.messages.GCStartMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.StartUseCaseReplyMsg;
import com.klg.dratafen.options.CombinedColourOptions;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.report.PDFReportWriter;
import com.klg.dratafen.report.PrintReportGenerator;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

//------------------------------------------------------------------------
public class JPMemory extends JPanel implements JPMessageListener
{
   /**
    * Divisor from bytes to kilobytes, used both when samples are stored and in the status bar
    * text; 8388608 bytes becomes 8192.
    */
   public static int SCALE         = 1024;
  /**
   * Export format codes passed to exportChart; any code other than EXPORT_JPEG produces a PNG.
   */
  private static final int EXPORT_JPEG = 1;
  
  private static final int EXPORT_PNG = 2;
  /**
   * Created by createPopupMenu from the MemoryChart constructor and shown by both
   * TablePopupMouseAdapter and WindowsKeyAction, so it exists before any mouse or key event can
   * reach them.
   */
  private JPopupMenu popupMenu;
  
   /**
    * Negative history length; showHistory and shift treat any value below zero as "fit the whole
    * run" rather than a fixed window.
    */
   private static final int     SHOW_ALL = -1; // show the whole history

   /**
    * Visible x axis span in seconds; it is changed by the history combo, by readIni and by
    * showHistory, and is read by shift on every out-of-range sample.
    */
   protected int show_history = 300; // 5 minutes

   /**
    * Parallel to history_values by index; the constructor replaces each key here with its
    * localized label before the combo is built, so the combo shows text while its values stay
    * numeric.
    */
   protected final String[]  history_strings = new String[] {"minute1", "minute5", "minute15", "minute30", "minute60", "minuteAll"};
   protected final int[]     history_values  = new int[] {60, 300, 900, 1800, 3600, SHOW_ALL };

   /**
    * Assigned by MainMemoryChart.buildUI during chart construction, so readIni and writeIni depend
    * on the constructor having finished.
    */
   protected JComboBox         historyCombo;

   private  static final int   MINUTE = 60;
   protected JPStatusBar       statusBar;
   protected DecimalFormat     longFormat;

   /**
    * False until the first use case start has been drawn; after that, every later start also
    * removes the finish boundary axis.
    */
   protected boolean           removeFinishBoundary;

   protected MemoryChart       chart;
   /**
    * Volatile because it is set on the frame callbacks while message delivery may run on another
    * thread.
    */
   protected volatile boolean  frameIsOpen = false;
   /**
    * Also assigned in buildUI; receiveMessage updates its text on the Swing thread with each
    * metrics sample.
    */
   protected JLabel            classesLoadedLabel;
   /**
    * One generator shared by the x axis labels and the tooltip time, so both format seconds the
    * same way.
    */
   protected TimeLabelGenerator  tlg;
   /**
    * Timestamp of the first metrics message; zero means monitoring has not started yet, and GC and
    * use case messages are dropped until it is set.
    */
   protected long                startTime;

   //---------------------------------------------------------------------
   public JPMemory(JPStatusBar statusBar)
   {
      super();
      setName("HeapChart");

      this.statusBar = statusBar;
      // Whole-number grouping format from the default locale, with fraction digits forced to zero.
      longFormat = (DecimalFormat)DecimalFormat.getInstance();
      longFormat.setMinimumIntegerDigits(1);
      longFormat.setMinimumFractionDigits(0);
      longFormat.setMaximumFractionDigits(0);

      // Must run before the chart is created below, because buildUI copies these strings into the
      // history combo.
      for (int ii = 0; ii < history_strings.length; ii++)
      {
         history_strings[ii] = getText(history_strings[ii]);
      }
            
      removeFinishBoundary=false;
      setLayout(new GridLayout(1,1));

      // Building MemoryChart also builds MainMemoryChart, which fills historyCombo,
      // classesLoadedLabel, tlg and popupMenu on this panel.
      chart = new MemoryChart();

      add(chart);
   }

   //-----------------------------------------------------------------------------
   public Dimension getMinimumSize()       
   {
      // allow the panel to shrink vertically
      Dimension size = super.getMinimumSize();
      // A zero minimum height lets a split pane or layout shrink the panel vertically all the way.
      size.height = 0;
      return size;
   }
   
    //---------------------------------------------------------------------
    public String getText(String key)
    {
      // Looks the key up through the shared resource manager; used for the history labels, the GC
      // series label and the y axis title.
      return JPResourceManager.getInstance().getLabel( key);
    }

    //---------------------------------------------------------------------
    public JPViewerAgent getAgent()
    {
        return DrataFen.app.getViewerAgent();
    }

   /**
    * Create a JComboBox controller for choosing the history length.
    *
    * @param labels label name strings.
    * @param values int values for the labels.
    * @return a JComboBox
    */
   public JComboBox getComboBox(String[] labels, int[] values) {
     
      // Builds a JPComboBox whose items are the labels, and whose selected value is read back as
      // the matching int.
      return new JPComboBox(labels, values);
   
   }


   //---------------------------------------------------------------------
   public void readIni()
   {
     ((JPComboBox)historyCombo).readIni( getName());
     
      // The combo restores its own saved value under this panel's name ("HeapChart"); that value
      // is copied into show_history and applied to the axis at once.
      show_history = ((JPComboBox)historyCombo).getValue();      
      chart.showHistory(show_history);
   }

   //---------------------------------------------------------------------
   public void writeIni()
   {
     ((JPComboBox)historyCombo).writeIni( getName());
   }

   //---------------------------------------------------------------------
   public void frameOpened()
   {
      // Sets up the tooltip, colour listening and message subscriptions; frameClosed undoes the
      // same steps, so the two calls should alternate.
      frameIsOpen = true;
      // The chart only shows tooltips while registered with the shared ToolTipManager.
      ToolTipManager.sharedInstance().registerComponent(chart.chart);
      CombinedColourOptions options = DrataFen.app.getOptions().getCombinedColourOptions();
      if ( options != null)
         {
            // Colour option changes reach MemoryChart.settingsChanged while the frame is open.
            options.addSettingsListener(getChart());
         }      

      JPMessageBroker broker = DrataFen.getMessageBroker();
      if ( broker != null)
      {
         // Subscribes to exactly the four message types that receiveMessage handles; any other
         // type would make it return false.
         broker.addListener(this, JPMessage.BASIC_RUNTIME_METRICS);
         broker.addListener(this, JPMessage.GC_START);
         broker.addListener(this, JPMessage.START_USE_CASE_REPLY);
         broker.addListener(this, JPMessage.FINISH_USE_CASE_REPLY);
      }
   }
   
   //---------------------------------------------------------------------
   public void frameClosed()
   {
      // Mirror of frameOpened; each listener added there is removed here so no messages or colour
      // updates arrive after close.
      frameIsOpen = false;
      ToolTipManager.sharedInstance().unregisterComponent(chart.chart);

      CombinedColourOptions options = DrataFen.app.getOptions().getCombinedColourOptions();
      if (options != null)
      {
         options.removeSettingsListener(getChart());  
      }
      
      JPMessageBroker broker = DrataFen.getMessageBroker();
      if ( broker != null)
      {
        broker.removeListener(this, JPMessage.BASIC_RUNTIME_METRICS);        
        broker.removeListener(this, JPMessage.GC_START);        
        broker.removeListener(this, JPMessage.START_USE_CASE_REPLY);        
        broker.removeListener(this, JPMessage.FINISH_USE_CASE_REPLY);        
      }
   }
   
   //---------------------------------------------------------------------
   public MemoryChart getChart()
   {
      return chart;
   }

    
   /**
    * Runs on the caller's thread: startTime and the relative times are computed here, and only the
    * chart and label updates go to the Swing thread via invokeLater. Returns true for the four
    * handled types and false for any other.
    */
   public boolean receiveMessage(final JPMessage msg) 
   {                  
      if (msg.type == JPMessage.BASIC_RUNTIME_METRICS)
      {
         final BasicRuntimeMetricsMsg brtm = (BasicRuntimeMetricsMsg)msg;
         // The first metrics sample fixes the time origin, so its own relative time is 0, which
         // makes addValues reveal the x axis.
         if ( startTime == 0)
         {
             startTime = ((BasicRuntimeMetricsMsg)msg).time;
         }
         // Relative nanoseconds; a sample taken 90,000,000,000 ns after the first plots at 90
         // seconds.
         final long time = ((BasicRuntimeMetricsMsg)msg).time - startTime;
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
              // The first value is used memory (total minus free) and the second is free memory;
              // MemoryDataSource rebuilds total from their sum.
              chart.addValues(time,(brtm.getTotalMemory() - brtm.getFreeMemory()), brtm.getFreeMemory());
              classesLoadedLabel.setText(Long.toString(brtm.getLoadedClassCount()));              
            }       
         });
      }
      else if (msg.type == JPMessage.GC_START)
      {
         final long time = ((GCStartMsg)msg).time - startTime; 
         // Also skips GCs that started before the first sample, whose relative time would be
         // negative.
         if ( time < 0 || startTime == 0)
         {
            return true; // ignore GC events outside the monitored time range
         }
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               chart.addGCTime(time);
            }       
         });
         
      } else if ( msg.type == JPMessage.START_USE_CASE_REPLY)
      {
         // Use case boundaries only make sense once a time origin exists, so they are dropped
         // before the first metrics sample.
         if ( startTime == 0)
         {
            return true;
         }
         final long time = ((StartUseCaseReplyMsg)msg).time - startTime;
         
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               chart.setUseCaseBoundary(time, true);   
            }       
         });
      } else if ( msg.type == JPMessage.FINISH_USE_CASE_REPLY)
      {
         if ( startTime == 0)
         {
            return true;
         }
         final long time = ((FinishUseCaseReplyMsg)msg).time - startTime;
         
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {  
               chart.setUseCaseBoundary(time, false);   
            }       
         });
      }      
      else
         return false;
           
      return true;
   }

	
	
/**
 * Finds the first JPMemory among the listeners of the application frame and encodes its
 * MemoryChart to a user-chosen file. Returns silently when no panel is found or the dialog is
 * cancelled. An encoder or I/O failure is added to the system message list as an error and is not
 * thrown.
 */
private static void exportChart(int exportType) {
		String title;
		String filter;
		String description;
		File outputFile;
		JCEncodeComponent.Encoding encoding;
		// Static, so it has no panel of its own; it has to locate one through the frame's
		// component tree.
		Component[] components = JPUtil.getAllListeners((Container)( JPApplication.appl.getFrame()), JPMemory.class);
		if (components==null || components.length==0) {
			return;
		}
		MemoryChart memoryChart = ((JPMemory)components[0]).getChart();
		// File Chooser Component
		JPFileDialog fileDialog = new JPFileDialog(null, "tableChooser", true);
		// The filter title and description come from the same resource key, read once as a string
		// and once as a label.
		switch (exportType) {
		case EXPORT_JPEG:
			title = JPResourceManager.getInstance().getString("heapUsageExportJPEGFilter");
			description = JPResourceManager.getInstance().getLabel( "heapUsageExportJPEGFilter" );
			encoding = JCEncodeComponent.JPEG;
			break;

		default:
			title = JPResourceManager.getInstance().getString("heapUsageExportPNGFilter");
			description = JPResourceManager.getInstance().getLabel( "heapUsageExportPNGFilter" );
			encoding = JCEncodeComponent.PNG;
		}

		outputFile = fileDialog.showDialog(JPFileDialog.EXPORT, 
				                     JPResourceManager.getInstance().getTitle("saveTable"), 
				                     title, 
				                     description);
		if (outputFile==null) { 
			return; // Cancelled
		}

		try {
			// The MemoryChart panel is encoded, so the image includes the footer with the history
			// combo and class count, not only the plot.
			JCEncodeComponent.encode(encoding, memoryChart, outputFile);
		} catch (EncoderException ee) {
			// Both catch branches build the same message: the localized export error text followed
			// by a colon and a newline.
			StringBuffer buffer = new StringBuffer(JPResourceManager.getInstance().getString("TableExportError"));
			buffer.append(':').append('\n');
			SystemMessageList.getInstance().addToMessageList(new FormattedMsgJDK15( FormattedMsg.SEVERITY_ERROR, buffer.toString()));
		} catch (IOException ioe) {
			StringBuffer buffer = new StringBuffer(JPResourceManager.getInstance().getString("TableExportError"));
			buffer.append(':').append('\n');
			SystemMessageList.getInstance().addToMessageList(new FormattedMsgJDK15( FormattedMsg.SEVERITY_ERROR, buffer.toString()));
		}
	}


	/**
	 * Menu or toolbar action registered under "exportToPNG"; it resets the wait cursor in a
	 * finally block, so the cursor is restored even if the export throws.
	 */
	public static class ExportChartToPNGAction extends JPAction {
		public final static String ACTION_NAME = "exportToPNG";
		public ExportChartToPNGAction() {
			super(ACTION_NAME, true);
		}
		public void actionPerformed(ActionEvent ae) {
			try {
				
				exportChart(EXPORT_PNG);
			} finally {
				JPApplication.appl.setWaitCursor(false);
			}
		}
	}

	/**
	 * JPEG version of the export action; apart from the format code it matches
	 * ExportChartToPNGAction.
	 */
	public static class ExportChartToJPEGAction extends JPAction {
		public final static String ACTION_NAME =  "exportToJPEG";
		public ExportChartToJPEGAction() {
			super(ACTION_NAME, true);
		}
		public void actionPerformed(ActionEvent ae) {
			try {
				exportChart(EXPORT_JPEG);
			} finally {
				JPApplication.appl.setWaitCursor(false);
			}
		}
	}
	
	

	/**
	 * Context menu for the chart, built from the "heapUsageExport" menu key.
	 */
	public static class ChartPopupMenu extends JPPopupMenu {
		public ChartPopupMenu() {
			super();
			addMenu("heapUsageExport");
		}
	}

	public void createPopupMenu() {
		popupMenu = new ChartPopupMenu();
	}

	
	/**
	 * Inner rather than static so that getSeriesLabels can use the panel's getText. Holds GC start
	 * times in seconds as one series drawn on data view 1.
	 */
	protected class GCTimesDataSource extends BaseDataSource
	{
	   
	   protected Vector dataX;
	   public GCTimesDataSource()
	   {
	       dataX = new Vector();
	   } 
	   
	   public void addValue (long time)
	   {
	       // Relative nanoseconds become seconds, matching the x values of the memory series so GC
	       // marks line up with samples.
	       dataX.addElement(new Double((double)time / 1000000000d)); // to seconds
	       updateChart();
	   }
	   protected void updateChart()
	   {
	       // Tells the chart that data changed after each single appended GC time.
	       fireChartDataEvent(11, 0, 0); // values added at the end
	   }
	   
	   /**
	    * Get the X series for the given 0-based index.
	    */
	public double[] getXSeries(int series)
	   {
	       // Copies the stored Double values into a new array on each call; no data yields null
	       // rather than an empty array.
	       int size = dataX.size();
	       if (size == 0) {
	           return null;
	       }
	       double[] x = new double[size];
	      
	       for (int ii=0; ii<size; ii++)
	        {
	           x[ii] = ((Double)dataX.elementAt(ii)).doubleValue();
	        }
	       
	       return x;
	   }

	   /**
	    * Gets the Y series for the given 0-based index.
	    */
	   public double[] getYSeries(int series)
	   {
	       int size = dataX.size();
	       if (size == 0 || series < 0 || series > 1) {
	           return null;
	       }
	      
	       // Each y value is 0, so every GC mark sits on the zero line of the memory axis at its
	       // start time.
	       double[] y = new double[size];
	      
	       for (int ii=0; ii<size; ii++)
	        {
	           y[ii] =  0.0d;
	        }
	       
	       return y;
	   }


	   
	   /**
	    * Returns the number of series to plot.
	    */
	   public int getNumSeries() {
	       return 1;
	   }

	   /**
	    * Returns the labels for the x-axis tick marks; none are used.
	    */
	   public String[] getPointLabels() {
	       return  null;
	   }

	   /**
	    * Gets an array where each String is the name for a corresponding
	    * series.  The returned array must be the same size as the number of
	    * series.
	    */
	   public String[] getSeriesLabels()
	   {
	   
	       // Built lazily on first request and then reused, so the label is looked up once.
	       if (seriesLabels == null ) {
	           seriesLabels = new String[1];
	           seriesLabels[0] = getText( "GCTimes");
	        
	       }
	       return seriesLabels;
	   }
	   
	}

	//-------------------------------------------------------------------------
	protected static class MemoryDataSource extends BaseDataSource
	{
	   Vector dataX, dataY1, dataY2;
	   public MemoryDataSource()
	   {
	       dataX = new Vector();
	       dataY1 = new Vector();
	       dataY2 = new Vector();
	   } 
	   public void addValues (long time, long mem1, long mem2)
	   {
	       // Example: time 90,000,000,000 ns, used 6,291,456 bytes and free 2,097,152 bytes give x
	       // 90.0, y1 8192.0 (total KB) and y2 6144.0 (used KB).
	       dataX.addElement(new Double((double)time / 1000000000d)); // to seconds
	       dataY1.addElement(new Double((double)(mem1 + mem2) / SCALE));
	       dataY2.addElement(new Double((double)mem1 / SCALE));
	       
	       updateChart();
	   }
	   /**
	    * Index access used by the tooltip; an index beyond the stored samples throws from
	    * Vector.elementAt.
	    */
	   public double getTime(int index)
	   {
	      return ((Double)dataX.elementAt(index)).doubleValue();
	   }
	   
	   /**
	    * Returns series 0, the total of used and free memory in KB.
	    */
	   public double getAllocated(int index)
	   {
	      return ((Double)dataY1.elementAt(index)).doubleValue();
	   }

	   /**
	    * Returns series 1, the used memory in KB.
	    */
	   public double getInUse(int index)
	   {
	      return ((Double)dataY2.elementAt(index)).doubleValue();
	   }
	   
	   
	   /**
	    * Get the X series for the given 0-based index.
	    */
	   public double[] getXSeries(int series)
	   {
	       // Fresh copy on each call; showHistory and shift rely on the null return to detect that
	       // no samples exist yet.
	       int size = dataX.size();
	       if (size == 0) {
	           return null;
	       }
	       double[] x = new double[size];
	      
	       for (int ii=0; ii<size; ii++) {
	           x[ii] = ((Double)dataX.elementAt(ii)).doubleValue();
	       }
	       return x;
	   }
	   /**
	    * Gets the Y series for the given 0-based index.
	    */
	   public double[] getYSeries(int series)
	   {
	       int size = dataX.size();
	       if (size == 0 || series < 0 || series > 1) {
	           return null;
	       }
	      
	       // Series 0 maps to the total vector and series 1 to the used vector; the range check
	       // above rejects every other index.
	       Vector data = (series == 0) ? dataY1 : dataY2;
	      
	       double[] y = new double[size];
	      
	       for (int ii=0; ii<size; ii++) {
	           y[ii] =  ((Double)data.elementAt(ii)).doubleValue();
	       }
	       return y;
	   }
	   
	   /**
	    * Returns the number of series to plot.
	    */
	   public int getNumSeries() {
	       return 2;
	   }
	   /**
	    * Returns the labels for the x-axis tick marks; none are used.
	    */
	   public String[] getPointLabels() {
	       return  null;
	   }
	   /**
	    * Gets an array where each String is the name for a corresponding
	    * series.  The returned array must be the same size as the number of
	    * series.
	    */
	   public String[] getSeriesLabels()
	   {
	   
	       if (seriesLabels == null ) {
	           // Series 0 (total) is labelled "available" and series 1 (used) "allocated", in the
	           // order of getYSeries.
	           seriesLabels = new String[2];
	           seriesLabels[0] = JPResourceManager.getInstance().getLabel("available");
	           seriesLabels[1] = JPResourceManager.getInstance().getLabel("allocated");
	           
	       }
	       return seriesLabels;
	   }   
	   void updateChart()
	   {
	      
	       // Called once per appended sample so the chart redraws with the new point.
	       fireChartDataEvent(11, 0, 0); // values added at the end

	   }
	}
	
	//------------------------------------------------------------------------	
	public static class TimeLabelGenerator implements JCLabelGenerator
	{
	       public Object makeLabel(double value, int pseudoIndex)
	       {
	         StringBuffer b; 
	               
	         // The sign is written once up front; the parts below are made positive after they are
	         // computed.
	         if (value < 0)
	       b = new StringBuffer("-");
	         else
	       b = new StringBuffer(0);
	             
	         // Each part comes from truncating division on what the larger units leave over, so
	         // fractions of a second are dropped.
	         int hour = (int)(value / 3600.0d);
	         int min = (int)((value - hour*3600)/60.0d);
	         int sec = (int)(value - hour*3600 - min*60);

	         sec = Math.abs(sec);
	         min = Math.abs(min);
	         hour = Math.abs(hour);
	               
	         if (hour == 0)
	       return b.append(getFormattedTimeString(min)).append(":").append(getFormattedTimeString(sec));
	         else
	           return b.append(getFormattedTimeString(hour)).append(":").append(getFormattedTimeString(min)).append(":").append(getFormattedTimeString(sec));
	       }
	       
	       /**
	        * Pads one-digit numbers with a leading zero: 5 becomes "05", while 12 and 100 pass
	        * through unchanged.
	        */
	       private String getFormattedTimeString(int num)
	       {
	         StringBuffer buf = new StringBuffer("0");
	         String str = Integer.toString(num);
	               
	         if (str.length() == 1)
	          return buf.append(str).toString();
	            else
	          return str;
	          }
	}
	
	
	/**
	 * Inner chart class because buildUI fills the outer panel's historyCombo and
	 * classesLoadedLabel. It also serves as the tooltip provider, the history combo listener and a
	 * PDF report writer.
	 */
	public class MainMemoryChart extends JCChart implements PDFReportWriter, ActionListener
	{       
	   public MainMemoryChart(int type)
	   {
	       super(type);
	       // buildUI runs inside the constructor, before the outer MemoryChart has stored this
	       // chart, so it must not touch the outer chart field.
	       buildUI();
	   }
	   
	   public void buildUI()
	   {
	       // The x axis starts hidden and is shown by MemoryChart.addValues when the first sample,
	       // at time 0, arrives.
	       getDataView(0).getXAxis().setVisible(false);
	       // history selection panel
	       JPanel historyPanel = new JPanel();
	       historyPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	        
	       historyPanel.add(new JPLabel("showHistory"));
	       
	       // Goes through the overridable getComboBox, so a subclass can supply its own control;
	       // readIni and writeIni cast the result to JPComboBox.
	       historyCombo = JPMemory.this.getComboBox(history_strings, history_values);
	        

	       historyCombo.setName("showHistory");

	       ((JPComboBox)historyCombo).setValue(show_history);
	       
	       historyCombo.setEditable(false);
	       historyCombo.addActionListener(this);
	       historyPanel.add(historyCombo);
	       
	       JPanel labelPanel = new JPanel();
	       labelPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
	       labelPanel.add(historyPanel);
	       labelPanel.add(new JSeparator(JSeparator.VERTICAL));
	      // The label text ends in a space so the class count added next does not run into it.
	      labelPanel.add(new JLabel(new StringBuffer().append(JPResourceManager.getInstance().getLabel("LoadedClasses")).append(' ').toString()));
	       // Shows the "NotAvailable" text until the first metrics sample replaces it.
	       classesLoadedLabel = new JLabel(JPResourceManager.getInstance().getString("NotAvailable"));
	      labelPanel.add(classesLoadedLabel);
	       
	       setFooter(labelPanel);
	       
	       // Binds the keyboard context menu key to WindowsKeyAction, so the popup can be opened
	       // without a mouse.
	       getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "popup");
	       
	       getActionMap().put("popup",new WindowsKeyAction());
	   }

	   
	   public void actionPerformed(ActionEvent ev)
	   {
	      // The index maps into history_values; choosing the third entry, for example, applies 900
	      // seconds.
	      if (ev.getSource() == historyCombo)
	         chart.showHistory(history_values[historyCombo.getSelectedIndex()]);
	   }
	         
	   /**
	    * Provides custom tool tip information.
	    */
	   public String getToolTipText(MouseEvent e)
	   {
	      // Only points inside the plot area get a tooltip; the footer and margins return null.
	      int xx = e.getX(), yy = e.getY();
	      if (getComponentAt(xx, yy) instanceof JCChartArea)
	      {
	         ChartDataView dataView0 = getDataView(0);
	         JCDataIndex pt;
	         try
	         {
	        	 
	        	 // Picks the nearest point of the memory view; a NullPointerException from the
	        	 // pick means no tooltip rather than an error.
	        	 pt = pick(new Point(xx, yy), dataView0);
	         }
	         catch (NullPointerException x)
	         {
	            return null;
	         }
	         
	         return getTooltipLabel(pt);
	      }
	      
	      return null;
	   }

	   //-----------------------------------------------------------------
	   public String getTooltipLabel(JCDataIndex point)
	   {      
	      if ( point == null)
	      {
	         return null;
	      }
	      
	      int pointIdx = point.getPoint();

	      // Assumes view 0 still holds a MemoryDataSource, as set in the MemoryChart constructor.
	      MemoryDataSource src = (MemoryDataSource)getDataView(0).getDataSource();
	      double time = src.getTime(pointIdx);
	      double mem1 = src.getAllocated(pointIdx);
	      double mem2 = src.getInUse(pointIdx);
	      
	      StringBuffer info = new StringBuffer(100);
	      
	      info.append("<html>");
	      info.append("<table>");
	      info.append("<tr><td>");
	      info.append(JPResourceManager.getInstance().getString("Time"));
	      info.append("</td>");
	      info.append("<td align=\"right\">");
	    
	      // Time is shown in the same mm:ss or hh:mm:ss form as the axis labels.
	      info.append(tlg.makeLabel(time,0));
	      info.append("</td>");
	      
	      info.append("</tr><tr><td>");
	      info.append(JPResourceManager.getInstance().getString("InUse") );
	      info.append("</td>");
	     info.append("<td align=\"right\">");
	      // The stored values are already in KB, so they are only truncated to long and formatted,
	      // not divided again.
	      info.append(DrataFen.formatNumericValue((long)mem2));
	      String unit = JPResourceManager.getInstance().getString( "kbytesUnit");
	      info.append(unit);
	      info.append("</td>");
	      
	      info.append("</tr><tr><td>");

	      info.append(JPResourceManager.getInstance().getString( "Allocated"));
	      info.append("</td>");
	      info.append("<td align=\"right\">");
	      info.append(DrataFen.formatNumericValue((long)mem1));
	      info.append(unit);	         
	      info.append("</td></td></table></html");
	      return info.toString();
	   }
	   
	   public boolean isPDFable()
	   {
	       return true;
	   }
	   public String getDisplayName()
	   {
	       return JPResourceManager.getInstance().getLabel("heapUsageChart");
	   }
	   public void writePDFPreamble(JCDocument doc, JCFlow flow, Options options) {}
	   /**
	    * Writes an underlined heading and then embeds the live chart into the flow. The chart is
	    * shrunk only when it is larger than the body frame of the "landscape" template.
	    */
	   public void writePDFReport(JCDocument doc, JCFlow flow, Options options)
	   {
	       flow.setCurrentTextStyle(PrintReportGenerator.UNDERLINED_STYLE);
	       flow.newLine();
	      flow.print(JPResourceManager.getInstance().getLabel("heapUsageChart"));
	       flow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
	       flow.newLine();
	       flow.newLine();
	       
	         JCFrame rectangle = doc.stringToTemplate("landscape").stringToFrame("body");
	         int width = getWidth();
	         int height = getHeight();
	      JCUnit.Dimension pdfSize = (JCUnit.Dimension)rectangle.getSize().clone();
	         JCUnit.Measure HMeasure = (JCUnit.Measure)pdfSize.getWidth().clone();
	         JCUnit.Measure VMeasure = (JCUnit.Measure)pdfSize.getHeight().clone();
	         // The frame size is converted to points so it can be compared with the component's
	         // pixel size.
	         int HPoints = (int)HMeasure.getAs(JCUnit.POINTS);
	         int VPoints = (int)VMeasure.getAs(JCUnit.POINTS);
	         
	         if (((double)width / HPoints > 1.0) || ((double)height / VPoints > 1.0))
	         {
	             // The more overflowing side sets the scale. Example: a 1000x500 chart in a
	             // 720x500 frame has width ratio 1.39 against 1.0, so the height becomes 720 x
	             // 500/1000 = 360 while the width stays 720, keeping the aspect ratio.
	             if ((double)width/HPoints > (double)height/VPoints)
	             {
	                 HMeasure.multiply((double)height/width);
	                 pdfSize.setHeight(HMeasure);
	             }
	             else
	             {
	                 VMeasure.multiply((double)width/height);
	                 pdfSize.setWidth(VMeasure);
	             }
	             flow.embedComponent(this, pdfSize);
	         }
	         else
	       flow.embedComponent(this);
	       
	       flow.newLine();
	   }
	}
	
	//------------------------------------------------------------------------
   public class MemoryChart extends JPPanel implements SettingsListener
   {       
      protected MainMemoryChart   chart;
      protected JCAxis            xaxis;
     MemoryDataSource            source;
     GCTimesDataSource           gcTimesSource;
      protected Color             availColor, allocColor;
      
      /**
       * Wires data view 0 to memory samples and a second view to GC times, sets up the axes,
       * applies the colours and attaches the popup menu. The three get methods it calls are
       * factory points a subclass can override.
       */
      public MemoryChart()
      {
         super();

         setLayout(new BorderLayout());
         // Select and set the source

         add("Center", chart = getMainMemoryChart());
         
         source = getSource();
         chart.getDataView(0).setDataSource(source);
         
         // A separate data view lets the GC marks use their own chart type and symbol style
         // without affecting the filled memory series.
         chart.addDataView(1);


        gcTimesSource= getGCTimesDataSource();
        chart.getDataView(1).setDataSource(gcTimesSource);
        chart.getDataView(1).setChartType(1);
        chart.getChartArea().setAxisBoundingBox(true);
        
        
        JCChartStyle symbolStyle=new JCChartStyle();
        symbolStyle.setSymbolShape(4);
        chart.getDataView(1).setChartStyle(0,symbolStyle);
  

         xaxis = chart.getDataView(0).getXAxis();
         // The initial window is 15 seconds wide; the first sample beyond it triggers shift.
         xaxis.setMax(15);
         xaxis.setAnnotationMethod(0);

         JCAxis yaxis = chart.getDataView(0).getYAxis();
         yaxis.setGridVisible(true);
         yaxis.getGridStyle().getLineStyle().setColor(Color.gray);
         // The y axis starts at zero so the filled areas are drawn from a zero baseline.
         yaxis.setMin(0.0);
         yaxis.setEditable(false);
         yaxis.getTitle().setText(getText("kbytes"));
         yaxis.getTitle().setPlacement(18);
         
         // Built-in colours used first; the block below replaces them with the colour options when
         // those exist.
         availColor = new Color(255, 255, 225);
         allocColor = new Color(195, 211, 236);
         
         tlg = new TimeLabelGenerator();
       
         xaxis.setLabelGenerator(tlg);
         chart.getDataView(0).getChartStyle(0).setFillColor(availColor);
         chart.getDataView(0).getChartStyle(1).setFillColor(allocColor);
         chart.setTrigger(0, new EventTrigger(0, 2));
   
         
         // The configured colours also become availColor and allocColor, which settingsChanged
         // compares against later.
         CombinedColourOptions options = DrataFen.app.getOptions().getCombinedColourOptions();
         if (options == null)
         {
            availColor = new Color(255, 255, 225);
            allocColor = new Color(195, 211, 236);
         }
         else
         {
            availColor = options.getFreeMemoryColor();
            allocColor = options.getAllocatedMemoryColor();
         }
                  
         tlg = new TimeLabelGenerator();       
         xaxis.setLabelGenerator(tlg);
         chart.getDataView(0).getChartStyle(0).setFillColor(availColor);
         chart.getDataView(0).getChartStyle(1).setFillColor(allocColor);
         
         // Creates the shared popup menu before the mouse adapter that shows it is attached.
         createPopupMenu();
         chart.addMouseListener(new TablePopupMouseAdapter());
      }
      

	 /**
	  * Draws a vertical marker at the given relative nanosecond time as an extra y axis: green in
	  * slot 1 for a start, red in slot 2 for a finish. Each call replaces the marker in its slot,
	  * so at most one start and one finish line are shown.
	  */
	 public void setUseCaseBoundary(long time, boolean start )
	 {
	    JCAxis rightYAxis = new JCAxis(chart.getChartArea(), true, 1);
	    rightYAxis.setPlacement(4);
	    rightYAxis.setPlacementAxis(xaxis);
	        
	        rightYAxis.setForeground(start ? new Color(18,154,20):Color.RED);
	    
	        try
	        {
	    chart.getChartArea().setYAxis(start ? 1 : 2, rightYAxis);
	    // Nanoseconds are placed in seconds along the x axis, so 30,000,000,000 ns lands at 30.
	    rightYAxis.setPlacementLocation((double)time / 1000000000);
	      
	            if (start)
	            {
	               // a new use case start clears the previous finish boundary
	               if (removeFinishBoundary)
	            	   chart.getChartArea().setYAxis(2, null);
	               // Set only after a start, so the first start leaves any existing finish marker
	               // alone and every later start clears it.
	               removeFinishBoundary=true;
	            }
	        }
	        catch (IllegalArgumentException e) { }
	 }


      /**
       * Fits the x axis to the last secs seconds of data, or to all data when secs is negative. It
       * also stores secs in show_history for later calls to shift.
       */
      public void showHistory(int secs)
      {
         
         show_history = secs;
      
         if (show_history < 0) // showAll
         {
            
            xaxis.setMinIsDefault(true);
            xaxis.setMaxIsDefault(true);
        }
         else
         {
            double[] xSeries = chart.getDataView(0).getDataSource().getXSeries(0);
            if (xSeries==null) {
               // No data yet
               xaxis.setMinIsDefault(true);
               xaxis.setMaxIsDefault(true);
               return;
            }
            double last_x = xSeries[xSeries.length-1];
            // While the run is shorter than the window, the axis keeps its default range so early
            // data fills the plot.
            if (last_x < secs) { // Hasn't filled graph width
               xaxis.setMinIsDefault(true);
               xaxis.setMaxIsDefault(true);
               return;
            }
            // search from the end of the array, where the first point
            // older than the history period is usually found
            double max = 0, min = 0;
            // If no point is older than the window, min stays 0.
            for (int ii = xSeries.length-1; ii >= 0; ii--)
            {
               if ((last_x - xSeries[ii]) > secs)
               {
                  min = xSeries[ii];
                  break;
               }
            }
            // Example: secs 300 and samples up to 1000 with one at 699 give min 699 and max 1000.
            // Against a current max of 15, max is set before min.
            max = Math.max(secs, last_x);
            
            // set min and max in an order that never leaves min >= max
            if (xaxis.getMax() > min)
            {
               xaxis.setMin(min);
               xaxis.setMax(max);
            }
            else
            {
               xaxis.setMax(max);
               xaxis.setMin(min);
            }
            
         }
      }

      /**
       * Called on the Swing thread with the relative time in nanoseconds, used memory and free
       * memory. Moves the window if needed, stores the sample and updates the status bar.
       */
      public void addValues(long time, long mem1, long mem2)
      {
    	  // Only the first metrics sample has relative time 0, so this reveals the x axis hidden
    	  // by buildUI exactly when data starts.
    	  if (time == 0)
    		  xaxis.setVisible(true);
         double sec = (double)time / 1000000000d; // nanoseconds to seconds
         // shift runs before the sample is stored, so its data source check sees only earlier
         // samples.
         if (sec > xaxis.getMax() || sec < xaxis.getMin())
            shift(sec);
         
         if (source != null)
         {
            source.addValues(time,mem1,mem2);
         }
      
         if (chart.isBatched()) 
         {
            chart.setBatched(false);
         }

         // Passes free memory first and used memory second, matching getStatusText's parameter
         // order.
         statusBar.setText2(getStatusText(mem2, mem1));
      }

      
      /**
       * Moves the window to include sec, leaving about 15 percent room past it, or 15 percent of
       * the elapsed span when all data is shown. Example in show-all mode with min 0: sec 100
       * gives max 115.
       */
      public void shift(double sec)
      {       
         if (show_history < 0) // showAll
         {                    
            xaxis.setMinIsDefault(true);   
            xaxis.setMax(sec + (sec - xaxis.getMin()) * 0.15);
         }
         else
         {                    
            double[] xSeries = chart.getDataView(0).getDataSource().getXSeries(0);
            // Until the data reaches 85 percent of the window, the window grows like show-all mode
            // instead of sliding.
            if (xSeries!=null && xSeries[xSeries.length - 1] < show_history * 0.85)
            {
               xaxis.setMinIsDefault(true);
               xaxis.setMax(sec + (sec - xaxis.getMin()) * 0.15);
               return;
            }
            
            // Example: show_history 300 and sec 400 give a window from 145 to 445, placing the
            // newest point 85 percent of the way across.
            double min = sec - show_history * 0.85;
            double max = sec + show_history * 0.15;    		 
            
            // set min and max in an order that never leaves min >= max
            if (xaxis.getMax() > min)
            {
               xaxis.setMin(min);
               xaxis.setMax(max);
            }
            else
            {
               xaxis.setMax(max);
               xaxis.setMin(min);
            }
         }
      }

      public GCTimesDataSource getGCTimesDataSource()
      {
        return new GCTimesDataSource();
      }  
      
      /**
       * The int passed on is a JClass chart type code.
       */
      protected MainMemoryChart getMainMemoryChart()
      {
         return new MainMemoryChart(8);
      }
      
      public MemoryDataSource getSource()
      {
         return new MemoryDataSource();
      }
      
      /**
       * Applies changed memory colours from the options and repaints once when at least one
       * changed. Colours are compared by reference, so any new Color instance from the options
       * counts as a change.
       */
      public void settingsChanged(SettingsEvent ev)
      {
         CombinedOptions options = DrataFen.app.getOptions();
         CombinedColourOptions colours  = options.getCombinedColourOptions();

         if (colours == null) return;

         boolean changed = false;         
         
         if (colours.getAllocatedMemoryColor() != allocColor)
         {
            allocColor = colours.getAllocatedMemoryColor();
            chart.getDataView(0).getChartStyle(1).setFillColor(allocColor);
            changed = true;
         }
         
         if (colours.getFreeMemoryColor() != availColor)
         {
            availColor = colours.getFreeMemoryColor();
            chart.getDataView(0).getChartStyle(0).setFillColor(availColor);
            changed = true;
         }
         
         if ( changed)
         {
            chart.repaint();
         }
      }
      
      /**
       * Integer division by SCALE truncates: 2,097,152 free bytes become 2048, and 1500 bytes
       * would show as 1.
       */
      public String getStatusText(long free, long allocated)
      {
        return new StringBuffer("  ").append( JPResourceManager.getInstance().getLabel("free")).append(": ").append(free / SCALE).append( ' ').append(JPResourceManager.getInstance().getString("kbytesUnit")).append(", ").append(JPResourceManager.getInstance().getLabel("allocated")).append( ": ").append(allocated / SCALE).append( ' ').append(JPResourceManager.getInstance().getString( "kbytesUnit")).toString();
      }

     /**
      * Same window and redraw handling as addValues, for a GC start in relative nanoseconds; it
      * does not touch the status bar.
      */
     public void addGCTime(long time)
     {
        double sec = (double)time / 1000000000d; // nanoseconds to seconds
        if (sec > xaxis.getMax() || sec < xaxis.getMin())
           shift(sec);
        
        if (gcTimesSource != null)
        {
           gcTimesSource.addValue(time);
        }
     
        if (chart.isBatched()) 
        {
           chart.setBatched(false);
        }
     }

      
   }

   
   /**
    * Checks both press and release because the popup trigger gesture is signalled on different
    * events on different platforms.
    */
   public class TablePopupMouseAdapter extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			checkPopupTrigger(e);
		}

		public void mouseReleased(MouseEvent e) {
			checkPopupTrigger(e);
		}

		protected void checkPopupTrigger(MouseEvent e) {
			if (e.isPopupTrigger()) 
			{
				// Opens the menu at the click point relative to the chart that received the event.
				popupMenu.show(((Component) e.getSource()), e.getX(), e.getY());
			}
		}
	}

   /**
    * Opens the chart popup from the keyboard at the current pointer position; getMousePosition
    * resolves to the outer panel here, not the action.
    */
   public class WindowsKeyAction extends AbstractAction
   {

	    public void actionPerformed(ActionEvent ev)
	    {
		    Point p = getMousePosition();
		    // A null position means the pointer is outside the panel, and then no menu is shown.
		    if ( p != null)
		    {
			    popupMenu.show((Component)ev.getSource(),p.x, p.y);
		    }
	    }
   	
   	}	
   
}
//------------------------------------------------------------------------
