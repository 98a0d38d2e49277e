/*
 * Connects the console to a running engine over TCP and tracks the monitored program's state. The
 * thread's run method reads "host:port" from the run settings and retries the connection once a
 * second while a progress meter is shown. It then runs a byte-level handshake in
 * negotiateConnection: a marker, a mode, the version and an acceptance byte. On success it builds
 * a message broker for the negotiated analysis type, and the inner reader thread sends the connect
 * message and loops, handing framed messages to that broker. receiveMessage turns program info,
 * snapshot offers and engine disconnects into programState changes and notifies the application;
 * vmExit and shutdown close the sockets and the broker.
 */
package com.klg.dratafen.connection;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.commonconsole.connection.JPDataOutputStream;
import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.ExitAction;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPProgressMeterUpdater;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunInfo;
import com.klg.dratafen.ProgramRunInfoInterface;
import com.klg.dratafen.Run;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.messages.ConsoleDisconnectMsg;
import com.klg.dratafen.messages.EngineDisconnectMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.ProgramInfoMsg;
import com.klg.dratafen.messages.SnapshotAvailableMsg;
import com.klg.dratafen.proxy.SnapshotReceiveBroker;
import com.klg.dratafen.util.OSUtilities;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs its own thread for the connection attempt and also listens for the three message types
 * registered in addAsListener.
 */
public class JPViewerAgent extends Thread implements JPMessageListener {
	/**
	 * Values held in programState; isProgramAlive treats only VMAGENTCLOSED, ABORTED and
	 * DISCONNECTED as dead, so IDLE, BUSY and the others count as alive.
	 */
	public static final int IDLE = -1;      /* waiting for connection */
	public static final int VMAGENTCLOSED = 0;/* we lose contact with monitored vm */
	public static final int INITIALIZED = 1;/* initialization complete */
	public static final int RUNNING = 2;    /* monitored vm is running */
	public static final int FINISHED = 3;   /* application has finished */
	public static final int ABORTED = 5;    /* raised in case of an error */
	/**
	 * Set on the event thread by negotiateConnection once the engine has accepted the connection.
	 */
	public static final int BUSY = 6;
	public static final int STARTED = 7;    /* engine has started (no data yet) */
	public static final int DISCONNECTED = 8; /* current run disconnected */
	/**
	 * Set when the engine disconnects while snapshot transfers are still pending, instead of
	 * closing the connection.
	 */
	public static final int FINISHED_BUT_DOWNLOADING_SNAPSHOTS = 9;
	
	protected static final Logger CM_LOG = Logger.getLogger(JPLogger.CM.getName());
	protected static final Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());
	protected static final Logger SOCKET_LOG = Logger.getLogger(JPLogger.SOCKET.getName());
	
	/**
	 * Static port text that vmExit passes to the bad-socket event and that ShowBadSocketAction
	 * puts into its message.
	 */
	public static String portString = null;
  	/**
  	 * Starts as VMAGENTCLOSED, so didVMAgentCloseOK is already true before any connection is made.
  	 */
  	protected int programState = VMAGENTCLOSED;
	/**
	 * Public because the reader thread installs the socket streams into it directly.
	 */
	public JPMessageBroker message_broker = null;
	protected  ProgramRunInfoInterface program_info = null;
	protected RunSettings runSettings_;
	private SnapshotReceiveBroker snapshotReceiveBroker = null;
	private JPProgressMeterUpdater progressIndicator = null; 
	/**
	 * Read from the advanced options in the constructor; when false, SNAPSHOT_AVAILABLE messages
	 * are only logged.
	 */
	private boolean autoTransferSnapshots = true; 
	/**
	 * Wall-clock milliseconds taken in sendMessages, later replaced by the engine's own start time
	 * from PROGRAM_INFO.
	 */
	protected long vmStartTime; /* start time in ms (real time) */

	/**
	 * Server socket closed by vmExit and closeServerSocket; the reader thread keeps its own
	 * reference to it for cleanup.
	 */
	protected ServerSocket socket;
	/**
	 * Connected socket that carries the broker's streams; null whenever no connection is held.
	 */
	protected Socket out_socket;
	protected final static int SOCKET_OKAY = 0;
	protected final static int SOCKET_INVALID = 1;
	protected final static int SOCKET_BUSY = 2;
	/**
	 * Any value other than SOCKET_OKAY, with no server socket present, makes vmExit raise the
	 * bad-socket dialog.
	 */
	protected int socket_state  = SOCKET_OKAY;

 	/**
 	 * Set to false by vmExit and when the reader thread ends, to stop further accepting.
 	 */
 	protected Boolean continue_accept = new Boolean(true);
    /**
     * Stays 0 until setAnalysisType maps one of the codes it knows.
     */
    private int analysisType;
  	

    /**
     * Registers itself with the application and works on its own RunSettings built from the given
     * one. It clears the app name, which PROGRAM_INFO fills in later. The thread is not started
     * here.
     */
    public JPViewerAgent ( RunSettings settings ) {
      setName("Viewer Agent Thread");
      DrataFen.app.setViewerAgent(this);
      runSettings_ = new RunSettings(settings);
      runSettings_.setAppName(null);
      Toolkit.getDefaultToolkit().sync();
      autoTransferSnapshots = DrataFen.app.getOptions().getAdvancedOptions().getAutoTransferSnapshots();
      snapshotReceiveBroker = new SnapshotReceiveBroker();
      
    }
    
    public RunSettings getRunSettings() { 
    	return runSettings_;
    }
    
    /**
     * attachToRCM later splits this value at ':' into host and port.
     */
    public void setHostAndPort(String hostAndPort){
    	runSettings_.getRemote().setHostAndPort(hostAndPort);
    }
    
    /**
     * The order is needed: the snapshot broker gets the broker, a fresh ProgramRunInfo is created,
     * and only then are listeners registered, so no message arrives before the state exists.
     */
    public void setMessageBroker(final JPMessageBroker message_broker) {
      this.message_broker = message_broker;
      snapshotReceiveBroker.setMessageBroker(this.message_broker);
      program_info = new ProgramRunInfo();
      addAsListener();
    }
    
    // maps the engine's analysis code to the console's analysis type
    private void setAnalysisType(int analysisType){
        // For example, an acceptance byte of 8 gives type 0, while an unknown code such as 5
        // leaves the previous value in place.
        switch(analysisType){
            case  1  :  this.analysisType = 1 ; break;
            case  2  :  this.analysisType = 2 ; break;
            case  8  :  this.analysisType = 0 ; break;
            default : break;
        }
    } 
    
    public int getAnalysisType(){
        return this.analysisType;
    }
    
    /**
     * Both send methods delegate to the broker, so setMessageBroker must have run first.
     */
    public boolean send(int type) {
      return message_broker.send(type);
    }
    
    public boolean send(final JPMessage message) {
      return message_broker.send(message);
    }
    
    // call this when socket connection is established
    protected void sendMessages() {
      // If CONSOLE_CONNECT cannot be sent, the listeners are removed so no later message changes
      // state; otherwise the start time is taken now until PROGRAM_INFO supplies the engine's.
      if (!send(JPMessage.CONSOLE_CONNECT)) {
        removeAsListener();
        return;
      }
      vmStartTime = System.currentTimeMillis(); 
    }

    
   	/**
   	 * Handles engine disconnect, snapshot availability and program info messages.
   	 * @param msg the received message
   	 * @return whether the message was consumed
   	 */
   	public boolean receiveMessage(final JPMessage msg) {
      // Stays true for disconnects and snapshot offers; PROGRAM_INFO and other types set it false,
      // so they are not consumed here.
      boolean handled = true;
      switch (msg.type) {
      case JPMessage.ENGINE_DISCONNECT: {
        // A reason code of 1 becomes DISCONNECTED; any other code becomes VMAGENTCLOSED.
        final byte code = ((EngineDisconnectMsg)msg).reason;
        // With snapshots still pending, the connection is kept: the broker is told to shut down
        // after its downloads, and vmExit and listener removal are skipped.
        if(this.snapshotReceiveBroker.isSnapshotsPending())
        {
        	setReadyToShutdown();
        	programState = FINISHED_BUT_DOWNLOADING_SNAPSHOTS;
        }
        else
        {
        	if (code == 1) {
        		programState = JPViewerAgent.DISCONNECTED;
        	}
        	else {
            	programState = JPViewerAgent.VMAGENTCLOSED;
        	}
            vmExit();
            removeAsListener();
        }
        // Runs on both branches, so the application sees either the final state or the downloading
        // state.
        DrataFen.app.programStateChanged();
        break;
      }
	  case JPMessage.SNAPSHOT_AVAILABLE:
			CM_LOG.fine("recv'd SNAPSHOT_AVAILABLE [260]");
			if(autoTransferSnapshots)
			{
				// Once a shutdown is waiting, new snapshot offers are logged with their type and
				// message instead of being queued.
				if(this.snapshotReceiveBroker.isWaitingToShutdown())
				{
					CM_LOG.warning(JPResourceManager.getInstance().getMessage("jpvaWarning", 
							new Object []{Integer.toString(msg.type),(SnapshotAvailableMsg)msg}));
				}
				else{
					this.snapshotReceiveBroker.addSnapshotRequest((SnapshotAvailableMsg)msg, this.runSettings_);
				}
			}
			else
			{
				CM_LOG.warning("Ignoring SNAPSHOT_AVAILABLE since autoxfer is disabled");
			}	            

	  	break;
      case JPMessage.PROGRAM_INFO: {
    	// Receiving program info moves the session from BUSY or STARTED to RUNNING.
    	programState = JPViewerAgent.RUNNING;
    	final ProgramInfoMsg pi_msg = (ProgramInfoMsg)msg;
        // Divides the engine's start time by 1,000,000 to get milliseconds, e.g. 5,000,000,000
        // becomes 5000.
        vmStartTime = pi_msg.startTime / 1000000;
   		runSettings_.setAppName(pi_msg.name);
   		DrataFen.app.programStateChanged();
   		JPApplication.appl.setStatusText("");
   		// Left unconsumed so other listeners of PROGRAM_INFO also handle it.
   		handled = false;
   		break;
      }
      default:
          // Any other message type marks the program RUNNING unless it is already FINISHED, which
          // keeps FINISHED from being overwritten.
          if (programState != JPViewerAgent.FINISHED) {
                programState = JPViewerAgent.RUNNING;
          }
          handled = false;
          DrataFen.app.programStateChanged();
          break;
      }
      return handled;
    }
   	/**
   	 * Closes the connected socket, stops accepting, then either closes the server socket or, when
   	 * none exists and the socket state is bad, shows the bad-socket dialog; shutdown runs last in
   	 * every case.
   	 */
   	public void vmExit() {
        if (out_socket != null) {
            try {
                out_socket.close();
                out_socket = null;
            }
            catch (final IOException e) {
            }
        }

        synchronized (continue_accept) { continue_accept = new Boolean(false); }
        
        if (socket != null) {
            // must ensure that the actual close operation below can occur
            synchronized (socket) {
                closeServerSocket();
            }
        }
        else if(socket_state != SOCKET_OKAY)
        {
           // The event carries the static port text and the current socket state to
           // ShowBadSocketAction.
           BadSocketActionEvent e = new BadSocketActionEvent(this, "BadSocket", portString, socket_state);
           JPApplication.getActionManager().invokeAction(ShowBadSocketAction.NAME, e);    
        }
        shutdown();
   	}
   	
	public ProgramRunInfoInterface getProgramRunInfo() {
      return program_info;
    }
	
    public long getStartTime() {
      return vmStartTime;
    }

    /**
     * Setting VMAGENTCLOSED also detaches the listeners; the application is notified on every
     * call.
     */
    public void setProgramState(int state) {
      programState = state;
      if (state == JPViewerAgent.VMAGENTCLOSED)
		removeAsListener();
	  DrataFen.app.programStateChanged();
    }

	public int getProgramState() {
	  return programState;
    }

    /**
     * True for every state except VMAGENTCLOSED, ABORTED and DISCONNECTED.
     */
    public boolean isProgramAlive() {
      return programState != VMAGENTCLOSED && programState != ABORTED &&
	    programState != DISCONNECTED;
    }

    public boolean isProgramFinished() {
	  return programState == FINISHED;
    }
    
    public boolean isProgramAborted() {
	  return programState == ABORTED;
    }
    
    public boolean isProgramDisconnected() {
      return programState == DISCONNECTED;
    }

    public boolean isProgramRunning() {
	  return programState == RUNNING;
    }

    public boolean didVMAgentCloseOK() {
	  return programState == JPViewerAgent.VMAGENTCLOSED;
    }
	public boolean isStillDownloadingSnapshots(){return programState == JPViewerAgent.FINISHED_BUT_DOWNLOADING_SNAPSHOTS;}
    
    ////////////////////// statics///////////////////

    public static String paramfile = null;
    
    /**
     * Stored statically so deleteParamFile can remove the file; it is cleared only after a
     * successful delete.
     */
    public static void setParamFile(final String paramfile) {
        JPViewerAgent.paramfile = paramfile;
    }

    public void setProgressMeterUpdater(final JPProgressMeterUpdater progressIndicator) {
    	this.progressIndicator = progressIndicator;
    }

    /**
     * Makes the snapshot broker finish its pending transfers before shutting down; receiveMessage
     * then refuses new snapshot offers.
     */
    public void setReadyToShutdown() {
        snapshotReceiveBroker.waitToShutdown();
    }

    public void disconnectFromSession() {
        // Only sends the message; programState is left unchanged until the engine answers.
        send(new ConsoleDisconnectMsg());  
    }

    public void addAsListener() {
	  // These three types are exactly the cases handled in receiveMessage.
	  message_broker.addListener(this, JPMessage.PROGRAM_INFO);
	  message_broker.addListener(this, JPMessage.SNAPSHOT_AVAILABLE );
	  message_broker.addListener(this, JPMessage.ENGINE_DISCONNECT );
    }


    /**
     * The null checks allow this to run before setMessageBroker or after a failed connect.
     */
    public void removeAsListener() {
	  if ( message_broker != null ) {
		message_broker.removeListener( this, JPMessage.PROGRAM_INFO );
	    message_broker.removeListener( this, JPMessage.SNAPSHOT_AVAILABLE );
	    message_broker.removeListener( this, JPMessage.ENGINE_DISCONNECT );
	  }
	  if ( program_info != null ) {
	    program_info.removeAsListener();
	  }
    }

	public void shutdown() {
	  // Deletes the parameter file first, even when there is no broker to close.
	  quit();
	  if (message_broker != null && message_broker.out_stream != null) {
	  	// The sockets are closed only when a broker with an output stream exists; the abort is
	  	// dispatched to listeners before the broker closes, all under the output stream's lock.
	  	synchronized(message_broker.out_stream) {
    	    try {
                message_broker.dispatchDetectedAbort();
            	message_broker.close ();
        		if (out_socket != null) {
        		    out_socket.close();
        			out_socket = null;
       		    }
                closeServerSocket();
    	    }
    	    catch (IOException e) { SOCKET_LOG.log(Level.WARNING, "WARNING: failed to close socket", e);}
	    }
	  }
	}

	public static void quit () {
	    deleteParamFile();
	}
	
    // deletes the paramfile unless it is to be kept or running in debug mode
    public static void deleteParamFile ()  {
        try {
            // Setting the keep_paramfile system property to any value keeps the file, as does
            // debug mode; a failed delete leaves paramfile set so a later call tries again.
            if ( System.getProperty( "keep_paramfile" ) == null ) {
                if ( paramfile != null ) {
                    if (!SystemInterface.isDebug()) {
                        final File par_file = new File( paramfile );
                        if (par_file.delete()) 
                            paramfile = null;
                    }
                }
            }
        }
        catch (SecurityException se) {
            // A SecurityException is only logged, and paramfile keeps its value.
            GENERAL_LOG.log(Level.WARNING, "WARNING: unable to delete file "+paramfile, se);
        }
    }
    
	/**
	 * Returns an empty array when launchApplication is false. Otherwise the executable path comes
	 * from the jpsyscon property, or from the home directory plus the separator and the name (with
	 * ".exe" on Windows), followed by fixed options and finally cmd after "-e". With neither
	 * property nor home, the first element is null.
	 */
	public static String[] sysconCommand(String cmd, boolean launchApplication) {
		ArrayList cmdList = new ArrayList();
		if(launchApplication){
			String sysconPath = System.getProperty ("jpsyscon");
			if (sysconPath == null) {
			    String dratafenHome = JPApplication.getHome();
			    if (dratafenHome != null) {
			    	sysconPath =  dratafenHome + System.getProperty ("file.separator") + "jpsyscon";
			    	if (OSUtilities.isWindows) {
	                  sysconPath += ".exe";
			    	}
			    }
			}
			cmdList.add(sysconPath);
			cmdList.add("-p");
			cmdList.add(Run.getExitPromptArgument());
			cmdList.add("-w");
			cmdList.add("80");
			cmdList.add("-h");
			cmdList.add("40");
			cmdList.add("-sl");
			cmdList.add("1000");
	        cmdList.add("-i");
	        cmdList.add(JPApplication.appl.getName());
			cmdList.add("-e");
			cmdList.add(cmd);
		}
		return (String[])cmdList.toArray(new String[cmdList.size()]);
	}
    protected String getHostAndPort(){
    	return runSettings_.getRemote().getHostAndPort();
    }

    /**
     * getText, getTitle and getMessage look up resource strings used for handshake error messages
     * and dialogs.
     */
    public String getText(final String key) {
      return JPResourceManager.getInstance().getString(key);
    }

    public String getTitle(final String key) {
      return JPResourceManager.getInstance().getTitle(key);
    }

    public String getMessage(final String key, final String param) {
      return JPResourceManager.getInstance().getMessage(key, param);
    }
    
    public JFrame getOwnerFrame()
    {
    	return DrataFen.app.getTopFrame();
    }
    public boolean isDesktopLicense()
    {
    	return DrataFen.app.isUsingDesktopLicense();
    }

    public String getProductVersion()
    {
        return SystemInterface.getFullVersion();
    }
	/**
	 * Thread body: clears the status text, then makes the single connection attempt.
	 */
	public void run () {
      DrataFen.app.setStatusText("");
      attachToRCM();
	}
	
	/**
	 * The run settings give the address as "host:port", e.g. "server:1234" becomes host "server"
	 * and port 1234.
	 */
	private void attachToRCM(){
 
	  final int connect_interval=1000;
		
	  final String[] hostpair = runSettings_.getRemote().getHostAndPort().split(":");
	  String host = hostpair[0];
	  int port = 0;

	  try{
		  port = Integer.parseInt(hostpair[1]);  
	  }
	  catch(NumberFormatException | ArrayIndexOutOfBoundsException nfe){
		  // A missing or non-numeric port is reported as an engine disconnect with reason 0, which
		  // ends as VMAGENTCLOSED unless snapshots are pending.
		  receiveMessage(new EngineDisconnectMsg((byte)0, false));
		  return;
	  }
	  
	  JPProgressMeterUpdater monitor;
	  // A supplied progress meter is used once and the field is cleared, so a later attempt builds
	  // and shows its own.
	  if (progressIndicator != null) {
		  monitor = progressIndicator;
		  progressIndicator = null;
		  monitor.setMessage(host, port);
	  }
	  else {
		  monitor = new JPProgressMeterUpdater(true, port, host);
		  monitor.show();
	  }
	  Socket socket = null;
	  tries:
		  while(true){
			  /* if the creation fails sleep into next iteration	*/
			  try{
				  // Each failed connect sleeps 1000 ms and tries again, with no limit, until the
				  // meter is cancelled or the thread is interrupted.
				  socket  = new Socket(host, port);
				  out_socket = null;

			  }
			  catch(IOException | SecurityException ioe){
				  if (monitor.cancelled) {
					  return;
				  }
				  try {
					  Thread.sleep(connect_interval);
				  }
				  catch (InterruptedException e) {
					  return;
				  }
				  continue tries;
			  }
			  // A failed handshake closes the socket and is reported like a disconnect with reason
			  // 0.
			  if (!negotiateConnection(socket, false)) {
				  try {
					  socket.close();
				  }
				  catch (IOException ioe) { /* just close */ }
				  
				  monitor.stopUpdate();
				  receiveMessage(new EngineDisconnectMsg
						  ((byte)0, false));
				  break tries;
			  }
			  monitor.stopUpdate();
			  // out_socket must be set and the broker created for the negotiated analysis type
			  // before the reader thread is built, since its constructor reads both.
			  out_socket = socket;
			  setMessageBroker(JPConsole.instance.createMessageBroker(getAnalysisType()));
			  JPConsole.instance.setSelectedAnalysisType(getAnalysisType());
			  // The reader thread starts itself in its constructor.
			  new VMConnectionAgentThread();

			  break tries;  
		  }
		  try{
		  // After the loop exits through a break, the thread waits five seconds before it ends.
		  sleep(5000);
		  }
		  catch(InterruptedException ie){
			  GENERAL_LOG.log(Level.FINE, "interruped from sleep", ie);
		  }
		  
	  }
		  
	  

	  protected void closeServerSocket() {
	        // The field is cleared only on a successful close; an IOException leaves it set.
	        if (socket != null) {
	            try {
	                socket.close();
	                socket = null;
	            }
	            catch (IOException e) { /* just exit */ }
	        }
	  }
	  

	  private void showErrorForProxy(final String msg) {
		// Posts the dialog to the event thread and returns at once, so the handshake is not
		// blocked by it.
		SwingUtilities.invokeLater(new Runnable() {
		  public void run() {
	        JOptionPane.showMessageDialog(getOwnerFrame(), 
				  msg, getTitle("ConnNegotiationFailed"), JOptionPane.ERROR_MESSAGE);
		  }
		});
	  }

	  /**
	   * Reads 4 marker bytes and answers 1 or 0, then sets a 15 s timeout and writes the mode (0
	   * for proxy, 1 otherwise). It reads 2 version bytes and answers, then reads the acceptance
	   * byte and answers. Each failure shows a dialog, and the timeout is reset at the end.
	   */
	  public boolean negotiateConnection(final Socket socket, boolean asProxy) {
		boolean goodConnection = true;
		final byte[] magicNum = new byte[4];
		final byte[] versionStr = new byte[2];
		final byte[] acceptedConnStr = new byte[1];
		final byte[] inputMagicNum = new byte[4]; 
		// just initializing so I don't have to check for nulls
		BufferedOutputStream out2Engine = null;
		DataInputStream fromEngine = null;

		String error = null;
	
		// The four bytes the engine must send first.
		magicNum[0] = (byte)0xCA;
		magicNum[1] = (byte)0xBE;
		magicNum[2] = (byte)0x6D;
		magicNum[3] = (byte)0xFE;

		/* See if the magic number is ok	*/
		try {
		  fromEngine = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		  fromEngine.readFully(inputMagicNum);
		  for(int i=0; i<4; i++){
			  if(inputMagicNum[i] != magicNum[i]){
				  error = getText("MagicNumFailed");
				  goodConnection = false;
				  break;
			  }
		  }
		  // The status byte is sent even on a mismatch, so the engine learns of the rejection.
		  final int status = goodConnection ? 1 : 0;
		  out2Engine = new BufferedOutputStream(socket.getOutputStream());
		  out2Engine.write(status);
		  out2Engine.flush();
		}
		catch (IOException ioe) {
		  error = getText("SocketReadErr");
		  SOCKET_LOG.log(Level.WARNING, error, ioe);
		  goodConnection = false;
		}
		if (!goodConnection) {
		  showErrorForProxy(error);
		}
		
		else {
		  final int mode;
		  try {
		    // The 15 s read timeout covers only the rest of the handshake; the timeout is reset to
		    // 0 before returning.
		    socket.setSoTimeout(15000);                                               
            mode = asProxy ? 0 : 1;
		  }
		  catch (SocketException se) {
		    showErrorForProxy(getText("SocketConfigErr"));
		    return false;
		  }
		  try {
		    out2Engine.write(mode);
			out2Engine.flush();
		  }
		  catch (IOException ioe) {
		    error = getText("SocketWriteErr");
		    SOCKET_LOG.log(Level.WARNING, error, ioe);
		    showErrorForProxy(error);
		    goodConnection = false;
		  }
		  // A proxy negotiation stops after sending the mode, so it always returns false.
		  if (asProxy) {
		  	goodConnection = false;
		  }
		}

		if (goodConnection){     
			 /* Check Version	*/
			 try{
				 fromEngine.readFully(versionStr);
				 SOCKET_LOG.info("Connecting Engine has major version: " + versionStr[0] + " minor version: " + versionStr[1]);
				 // The bytes print as signed decimals, e.g. 5 and 3 give the online version "5.3".
				 String majorVersion = String.valueOf(versionStr[0]);
				 String minorVersion = String.valueOf(versionStr[1]);
				 
				 String onlineVersion = majorVersion + "." + minorVersion;
				 String localVersion = getProductVersion();
 
				// For example, a local "5.3.12" gives build "3", which becomes 103, so the
				// compared version is "5.103".
				if (isDesktopLicense()) { //for desktop version, offset the minor version by 100 and drop the rest
					int indexDot = localVersion.indexOf('.');
					if ( indexDot != -1 && localVersion.length() > indexDot + 1) {
						String build = localVersion.substring(indexDot+1);
						int endIndex = build.indexOf('.');
						if (endIndex != -1) {
							build = build.substring(0, endIndex);
						}
						int buildNum = Integer.parseInt(build);
						buildNum += 100;
						localVersion = localVersion.substring(0, indexDot+1) + buildNum;
					}
				 }

				 // The local version must begin with the online one and not continue with a digit:
				 // "5.3" accepts "5.3.12" and "5.3" but rejects "5.31" and "6.0".
				 if(!localVersion.startsWith(onlineVersion) || (localVersion.length() > onlineVersion.length()
						 && Character.isDigit(localVersion.charAt(onlineVersion.length())))){
					 /* Version number is out of date	*/
					 error = getText("VerNumFailed");
					 SOCKET_LOG.warning( error );
					 goodConnection = false;
				 }
			 }
			 catch(IOException ioe){
				 error = getText("SocketReadErr"); 
				 SOCKET_LOG.log(Level.WARNING, error, ioe);
				 goodConnection = false;
			 }               
                         
 			 /*  Tell Engine the version number was ok (or not)	*/
			 try{
			   final int status2 = (goodConnection ? 1 : 0);
			   out2Engine.write(status2);
			   out2Engine.flush();
			 }
			 catch(IOException ioe){
			   error = getText("SocketWriteErr");
			   SOCKET_LOG.log(Level.WARNING, error, ioe);
			   goodConnection = false;
			 }
         
			 if(!goodConnection){
			   showErrorForProxy(error);
			 }
		}
		
		if (goodConnection){              
			  try{
				  // A zero byte means the engine is already in use; any other value is passed to
				  // setAnalysisType.
				  fromEngine.readFully(acceptedConnStr); 
				  if (acceptedConnStr[0]==0){
					  error = getText("ProxyInUse");
					  goodConnection = false;
				  }
				  else {
				        this.setAnalysisType(acceptedConnStr[0]);
					  // The state change closes and opens views: on the event thread, and done
					  // before the run's messages come.
					  SwingUtilities.invokeAndWait(new Runnable() {
						  public void run() {
							  setProgramState(BUSY);
						  }
					  });
				  }

			  }
			  catch(IOException ioe){
				  error = getText("SocketReadErr"); 
				  SOCKET_LOG.log(Level.WARNING, error, ioe);
				  goodConnection = false;
			  }  
			  catch(InterruptedException | InvocationTargetException e){
				  GENERAL_LOG.log(Level.WARNING, "failed to show the session's state", e);
			  }
			  

			  // The final status byte tells the engine whether the console accepted.
			  try{
				   final int status2 = (goodConnection ? 1 : 0);
				  out2Engine.write(status2);
				  out2Engine.flush();
			  }
			  catch(IOException ioe){
				  error = getText("SocketWriteErr");
				  SOCKET_LOG.log(Level.WARNING, error, ioe);
				  goodConnection = false;
			  }

			  if(!goodConnection){
				  showErrorForProxy(error);
			  }
		}
		
          try {
            // A timeout of 0 restores blocking reads for the reader thread; the SocketConfigErr
            // path returns earlier and skips this.
            socket.setSoTimeout(0);
          }
          catch (SocketException se) { }
      return goodConnection;
	  }
	  

  /**
   * Wires the connected socket's streams into the broker, sends CONSOLE_CONNECT and starts itself;
   * run then reads frames until an exception and finally closes the sockets.
   */
  public class VMConnectionAgentThread extends Thread {
    ServerSocket server_socket = null;

    public VMConnectionAgentThread() {
      // Keeps the server socket present at construction so run can close it when reading stops.
      server_socket = socket;
      setName("VMConnectionAgentThread");
      try {
        message_broker.out_stream =
          new JPDataOutputStream(new BufferedOutputStream(out_socket.getOutputStream ()));
        message_broker.in_stream = 
          new JPDataInputStream(new BufferedInputStream(out_socket.getInputStream ()));
      }
      catch (IOException ioe) { GENERAL_LOG.log(Level.WARNING, "failed to set socket streams", ioe); }
	  // Sent before start, so the connect message goes out before any message is read.
	  sendMessages();
      start();
    }

    public void run() {
      int len = 0;
      int type = 0;
      try {
	    for(;;) {
	      // Only the frame header is read under the input stream lock; the broker reads the body
	      // in receive.
	      synchronized(message_broker.in_stream) {
            findMessageStart();
            // After the marker come two unsigned 16-bit values, the message type and then its
            // length.
            type = message_broker.in_stream.readUnsignedShort();
	        len = message_broker.in_stream.readUnsignedShort();
	      }
	      SOCKET_LOG.fine("received message: "+type);
	      message_broker.receive( type, len );
	    }
      }
      catch (IOException ie) {
    	// An IOException while an exit is in progress is not reported as an abort; otherwise
    	// listeners are told the connection failed.
    	if (!ExitAction.inProgress_) {
    		message_broker.dispatchDetectedAbort();
      }
      }
      catch (Exception e) { 
        GENERAL_LOG.log(Level.WARNING, "Unexpected exception", e);
        message_broker.dispatchDetectedAbort(); 
      }
      catch (Error e) { 
        GENERAL_LOG.log(Level.WARNING, "Unexpected error", e);
        message_broker.dispatchDetectedAbort(); 
      }
      // Cleanup runs after any way out of the read loop.
      try {
      if (out_socket != null) {
          out_socket.close();
          out_socket = null;
      }}
      catch (IOException e) { }
      synchronized (continue_accept) { continue_accept = new Boolean(false); }
      try {
        if (server_socket != null) {
	      server_socket.close();
          server_socket = null;
 	    }
  	  }
      catch (IOException ioe) { }
    }
    
    // skips input until the message start marker has been read
    private void findMessageStart() throws IOException {
      // The four bytes must arrive in order; on a mismatch the loop starts again with the next
      // unread byte, and the mismatching byte is not checked again as a first marker byte.
      while (message_broker.in_stream.readUnsignedByte() != 0x76 ||
         message_broker.in_stream.readUnsignedByte() != 0xba ||
         message_broker.in_stream.readUnsignedByte() != 0x45 ||
         message_broker.in_stream.readUnsignedByte() != 0xd3) {}
    }
   	}
	/**
	 * A plain ActionEvent falls back to an empty port text, which makes the typed overload return
	 * without a dialog.
	 */
	public static class ShowBadSocketAction extends JPAction {
	    public static final String NAME = "ShowBadSocket";
	    
	    public ShowBadSocketAction()
	    {
	        super(NAME);
	    }
	    public void actionPerformed(ActionEvent e)
	    {
	        try 
	        {
	            actionPerformed((BadSocketActionEvent)e);    
	        }
	        catch(ClassCastException ce)
	        {
	            actionPerformed(new BadSocketActionEvent(e.getSource(), e.getActionCommand(), 
	                    	"", 0));
	        }
	    }
	    public void actionPerformed(BadSocketActionEvent evt)
	    {
	    		// Shows a dialog only for SOCKET_INVALID or SOCKET_BUSY; SOCKET_OKAY and empty
	    		// port text show nothing. The message uses the static portString.
	    		if(evt.portString.length() == 0) return;
	            String message = null;
	            String[] pair = {portString};
	            if(evt.state == SOCKET_INVALID)
	            {
	                message = JPResourceManager.getInstance().getMessage("BadSocketInvalid", pair);
	            }
	            else if (evt.state == SOCKET_BUSY)
	            {
	                message = JPResourceManager.getInstance().getMessage("BadSocketBusy", pair);
	            }
	        if(message != null){
	            String title = JPResourceManager.getInstance().getTitle("BadSocket");
	            JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title,JOptionPane.ERROR_MESSAGE);
	        }
	    }
	}
	/**
	 * Carries the port text and socket state from vmExit to ShowBadSocketAction.
	 */
	public static class BadSocketActionEvent extends ActionEvent
	{
        int state;
		String portString;
	    
	    public BadSocketActionEvent(Object source, String command, String pString, int state)
	    {
	        super(source, ActionEvent.ACTION_FIRST, command);
	    	this.portString = pString;
	        this.state = state;
	    }
	}
	
	/**
	 * Shows an error dialog telling that the snapshot directory is incorrect.
	 */
	public static class ShowIncorrectDirectoryAction extends JPAction {
	    public static final String ACTION_NAME = "ShowIncorrectDirectory";
	    
	    public ShowIncorrectDirectoryAction()
	    {
	        super(ACTION_NAME);
	    }
	    /**
	     * A plain ActionEvent falls back to a null directory, so the message is built without a
	     * parameter.
	     */
	    public void actionPerformed(ActionEvent e)
	    {
	        try 
	        {
	            actionPerformed((IncorrectDirectoryActionEvent)e);    
	        }
	        catch(ClassCastException ce)
	        {
	            actionPerformed(new IncorrectDirectoryActionEvent(e.getSource(), e.getActionCommand(), 
	                    	null));
	        }
	    }
	    public void actionPerformed(IncorrectDirectoryActionEvent evt)
	    {
			// params stays null when no directory is known, and the message lookup then gets no
			// arguments.
			String[] params = null;
			if (evt.directory != null) {
				params = new String[] { evt.directory };
			}
			
	        final String message = JPResourceManager.getInstance().getMessage("IncorrectSnapshotDirectory", params);
	        final String title = JPResourceManager.getInstance().getTitle("IncorrectSnapshotDirectory");
	        JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title, JOptionPane.ERROR_MESSAGE);	    
	    }
	}
	/**
	 * Carries the directory shown in the incorrect-directory message; it may be null.
	 */
	public static class IncorrectDirectoryActionEvent extends ActionEvent
	{
		String directory ;
	    
	    public IncorrectDirectoryActionEvent(Object source, String command, String directory)
	    {
	        super(source, ActionEvent.ACTION_FIRST, command);
	        this.directory = directory;
	    }
	}

}
