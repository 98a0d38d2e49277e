/*
 * Shows a modeless dialog that follows heap dump progress. Once addStatusListener registers it
 * with a HeapMessageBroker for dump status messages, receiveMessage passes each status to the
 * event thread. There, statuses 0 and 1 show and center the dialog, 0, 1 and 8 set the label text,
 * and 9 hides it. The one label built in createView is reused for every message.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.MDDumpStatusMsg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class HeapSnapshotStatusDialog extends JDialog implements JPMessageListener
{
  /**
   * These labels are looked up once, when the class loads, and every dialog shares them.
   */
  private static final String REQUESTING_HEAPDUMP_MSG =
    JPResourceManager.getInstance().getLabel("RequestingHeapDumpMsg");
  private static final String READING_HEAP_MSG =
    JPResourceManager.getInstance().getLabel("ReadingHeapMsg");
  private static final String WRITING_SNAPSHOT_MSG = 
    JPResourceManager.getInstance().getLabel("WritingSnapshotMsg");
  private static final String DIALOG_TITLE = 
    JPResourceManager.getInstance().getLabel("HeapSnapshotStatusTitle");
  
  private JLabel statusMsg;
  
  public HeapSnapshotStatusDialog()
  {
    // The false argument makes the dialog modeless, so it does not block the main frame while it
    // is showing.
    super(JPApplication.appl.getFrame(), false);
    createView();
  }
  
  public void addStatusListener(HeapMessageBroker hmr)
  {
       hmr.addListener(this, JPMessage.MD_DUMP_STATUS);
  }
  
  private void createView()
  {
    JPPanel panel = new JPPanel();
    panel.setLayout(new BorderLayout());
    
    statusMsg = new JLabel();
    Font f = statusMsg.getFont();
    // This keeps the label's font face and size but forces plain style.
    statusMsg.setFont(new Font(f.getName(), Font.PLAIN, f.getSize()));
    statusMsg.setHorizontalAlignment(SwingConstants.CENTER);
    statusMsg.setBorder(new EmptyBorder(0,5,0,5));
    panel.add(statusMsg, BorderLayout.CENTER);
    
    this.setTitle(DIALOG_TITLE);
    this.getContentPane().add(panel);
    this.setSize(400, 100);
    this.setResizable(false);
  }
  
  public void centerOnScreen()
  {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension screenSize = tk.getScreenSize();
    int screenHeight = screenSize.height;
    // For example, a 1920x1080 screen and the fixed 400x100 size give the location (760, 490).
    this.setLocation((screenSize.width - this.getWidth())/2,
        (screenHeight - this.getHeight())/2);
  }
  
  public boolean receiveMessage(final JPMessage msg)
  {
    
    if (msg instanceof MDDumpStatusMsg)
    {
      // Swing changes are queued with invokeLater so they run on the event dispatch thread,
      // whatever thread delivers the message. msg is final so the anonymous class can read it.
      SwingUtilities.invokeLater(new Runnable(){
        public void run(){
            // dump status: 0 requesting, 1 reading heap, 8 writing snapshot, 9 done
            switch(((MDDumpStatusMsg)msg).getStatus())
            {
              case 0:
                setVisible(true);
                centerOnScreen();
                statusMsg.setText(REQUESTING_HEAPDUMP_MSG);
                break;
              case 1:
                // The dialog is shown and centered only if it is hidden. This opens it even when
                // status 0 never arrived, and it does not move a dialog that is already visible.
                if(!isVisible()){
                  setVisible(true);
                  centerOnScreen();
                }
                statusMsg.setText(READING_HEAP_MSG);
                break;
              case 8:
                statusMsg.setText(WRITING_SNAPSHOT_MSG);
                break;
              case 9:
                setVisible(false);
                break;
            }
        }
      });
      // Returning true marks a dump status message as handled, even if its status matches no case.
      // Any other message returns false.
      return true;
    }
    
    return false;
  }
}
