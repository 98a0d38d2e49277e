package com.klg.dratafen.proxy;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.messages.SnapshotAvailableMsg;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Rows are backed by a SnapshotQueue that is changed from other threads as well as the event
 * thread. Out-of-range row reads are tolerated for that reason.
 */
public class SnapshotDownloadTableModel extends AbstractTableModel {

    private static final Logger CM_SNAP_LOG =  Logger.getLogger(JPLogger.CM_SNAPSHOT.getName());
    /**
     * Static and shared by every instance; each constructor overwrites both names. Its length
     * fixes the column count at 2.
     */
    final static String[] columnNames = new String[2];
    /**
     *
     * The pending list of snapshots which are waiting to be downloaded from
     * the CM.  Keep in mind that these are only the snapshots which have been
     * to be downloaded from the java process <i>after</i> the snapshot data
     * is stored on the server (proxy).
     */
    private final SnapshotQueue pendingSnapshotsQueue = new SnapshotQueue();

    /**
     * Constructor which populates the columns of the model.
     */
    public SnapshotDownloadTableModel() {
        columnNames[0] = JPResourceManager.getInstance().getString("sdtmHeaderChecked");
        columnNames[1] = JPResourceManager.getInstance().getString("sdtmHeaderName");
    }

    /**
     * Adds a snapshot to the list of queued pending snapshots which can be
     * downloaded from the proxy.  To be blunt, this method is used when the
     * proxy <i>broadcasts</i> that snapshot contents are ready.  At that
     * point, the server should receive the message and call this method to
     * remember.
     * <br><br>
     * THIS METHOD IS APPROPRIATE FOR <b>NEW</b> SNAPSHOTS ONLY.  Make some
     * other judgement call or otherwise use the
     * <code>getNextPendingSnapshot()</code> and
     * <code>removeNextPendingSnapshot()</code> calls to accomplish this task.
     *
     * @param msg
     *  The actual result data from the server about a snapshot's availability
     * @param rs
     *  RunSettings object which correspond with this snapshot.
     * @throws java.lang.InterruptedException
     *  if somebody else interrupted this thread
     * @throws java.lang.reflect.InvocationTargetException
     *  if something went wrong
     *
     */
    public void addSnapshotToQueue(SnapshotAvailableMsg msg, RunSettings rs) throws InterruptedException, InvocationTargetException {
        // The snapshot is queued at once, waking blocked getNextPendingSnapshot callers. The table
        // event is posted later on the event thread.
        pendingSnapshotsQueue.add(new DownloadableSnapshot(msg,rs));
        class Producer implements Runnable {

            @Override
            public void run() {
        	int size = pendingSnapshotsQueue.size();
        	fireTableRowsInserted(size - 1, size - 1);
            }
        }
        SwingUtilities.invokeLater(new Producer());

    }

    /**
     * This method will retrieve, but will <i>not</i> dequeue, the next pending
     * snapshot from the list of snapshot which all ready to download from the
     * server.  If there are in fact no snapshots which are ready for download,
     * then this method will block until one has been added by
     * <code>addSnapshotToQueue()</code>.
     * <br><br>
     * If there <i>is</i> a snapshot which is ready to download, then this method
     * provides a simple way to retrieve it without actually dequeuing it.
     * <br><br>
     * When the snapshot has been sucessfully downloaded, call
     * <code>removeNextPendingSnapshot()</code> to complete the process.
     *
     * @return the <code>DownloadableSnapshot</code> representation of the next
     * snapshot which is ready for download.
     * @throws java.lang.InterruptedException
     */
    public DownloadableSnapshot getNextPendingSnapshot() throws InterruptedException {
        // Peeks without removing. It blocks while the queue is empty and propagates
        // InterruptedException from the wait.
        DownloadableSnapshot snapshot = null;

        while (snapshot == null) {
            try {
                // An IndexOutOfBoundsException is the empty-queue signal. The loop re-checks after
                // each wake-up because notifyAll wakes every waiter.
                snapshot = (DownloadableSnapshot)pendingSnapshotsQueue.get(0);
            } catch (IndexOutOfBoundsException e) {
                snapshot = null;
                pendingSnapshotsQueue.waitForAdd();
                continue;
            }
            break;
        }
        return snapshot;
    }

    /**
     * This method will retrieve, and <i>will</i>, dequeue, the next pending
     * snapshot from the list of snapshot which all ready to download from the
     * server.  If there are in fact no snapshots which are ready for download,
     * then this method still "does it's job".
     * <br><br>
     * In practice, this method <i>should</i> be called initially with
     * <code>getNextPendingSnapshot()</code> which will provide a
     * <code>DownloadableSnapshot</code> object.  Afterwords, call this method
     * to de-queue the snapshot having already initiated and completed the
     * snapshot download based on information obtained via
     * <code>getNextPendingSnapshot()</code>.
     */
    public void removeNextPendingSnapshot() {
        try {
            // Removing from an empty queue is only logged. A row-0 delete event is posted either
            // way.
            pendingSnapshotsQueue.remove(0);
        } catch (IndexOutOfBoundsException e) {
            CM_SNAP_LOG.fine("WARNING! No item to remove");
        }
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                fireTableRowsDeleted(0, 0);
            }
        });
    }

    /**
     * Remove all snapshots which have been queued for download and are
     * currently "checked."
     */
    public void removeSelections() {
        // determineSelections yields ascending indices, which SnapshotQueue.remove(int[])
        // requires.
        pendingSnapshotsQueue.remove(determineSelections());
        fireTableDataChanged();        
    }

    /**
     * Removes all snapshots which are queued for download regardless of whether
     * or not they are "checked."
     */
    public void removeAllPendingSnapshots() {
        pendingSnapshotsQueue.clear();
        fireTableDataChanged();
    }

    /**
     * Returns the indices of checked rows in ascending order. For example, with rows 1 and 3 of 5
     * checked it returns [1, 3]. With nothing checked it returns an empty array.
     */
    private int[] determineSelections() {
        boolean shouldBeRemoved;
        int rowCount = getRowCount();
        int[] indices = new int[rowCount];
        int counter = 0;
        for (int i = 0; i < rowCount; i++) {
            shouldBeRemoved = ((Boolean) getValueAt(i, 0)).booleanValue();
            if (shouldBeRemoved == true) {
                indices[counter++] = i;
            }
        }
        int[] returnValues = new int[counter];
        for (int j = 0; j < counter; j++) {
            returnValues[j] = indices[j];
        }
        return returnValues;
    }

    /**
     * Returns true if any rows are currently checked.  Otherwise returns false.
     *
     * @return whether any row is checked
     */
    public boolean areRowsChecked() {
	// The size is read once. Rows removed meanwhile are skipped through the caught exception
	// instead of failing the scan.
	int size = pendingSnapshotsQueue.size();
        boolean shouldBeRemoved = false;
        DownloadableSnapshot o = null;
        for (int i = 0; i < size; i++) {
        	try {
        		o = (DownloadableSnapshot)pendingSnapshotsQueue.get(i);
        	} catch (IndexOutOfBoundsException e) {
        		CM_SNAP_LOG.fine("ignoring IndexOutOfBoundsException in SnapshotDownloadTableModel.areRowsChecked()");
        		continue;
        	}
            shouldBeRemoved = o.getCheckedState();
            if (shouldBeRemoved == true) {
                return true;
            }
        }
        return false;
    }

    public int getRowCount() {
        return pendingSnapshotsQueue.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Class getColumnClass(int columnIndex) {
        // The type comes from row 0's value. Column 0 yields Boolean, which JTable renders and
        // edits as a checkbox.
        Object value = getValueAt(0, columnIndex);
        if (value == null) {
            return columnIndex == 0 ? Boolean.class : Object.class;
        }
        return value.getClass();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
    	DownloadableSnapshot o = null;
    	try {
    		o = (DownloadableSnapshot)pendingSnapshotsQueue.get(row);
    	} catch (IndexOutOfBoundsException e) {
    		// The queue can shrink between getRowCount and this call, so a missing row reads as
    		// null.
    		return null;
    	}
        assert column <= 2 : "Unexpected column number: " + column;
        switch (column) {
            case 0:
                return o.getCheckedState();
            case 1:
                return o.getDisplayName();
        }
        return null;
    }

    /**
     * Only the checkbox column can be edited; names are read-only.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == 0);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        DownloadableSnapshot o = null;
        try {
        	o = (DownloadableSnapshot)pendingSnapshotsQueue.get(rowIndex);
        } catch (IndexOutOfBoundsException e) {
        	return;
        }
        o.setCheckedState((Boolean) aValue);
        // The same object is written back after its state is changed. The update event is fired
        // for column 0 only.
        pendingSnapshotsQueue.set(rowIndex, o);
        fireTableCellUpdated(rowIndex, 0);
    }

    /**
     * The synchronized list guards single operations. add and waitForAdd also lock the queue
     * itself, so notifyAll reaches threads waiting in waitForAdd.
     */
    private static class SnapshotQueue {
	private List buffer;

	public SnapshotQueue() {
		buffer = Collections.synchronizedList(new ArrayList());
        }

        public synchronized boolean add(Object o) {
            boolean ans = buffer.add(o);
            // Wakes every blocked reader. Each one re-reads index 0.
            this.notifyAll();
            return ans;
        }

        public synchronized void waitForAdd() throws InterruptedException {
            if (buffer.isEmpty()) {
                this.wait();
            }
        }

        public Object remove(int index) throws IndexOutOfBoundsException {
            return buffer.remove(index);
        }

        // indices are ascending; each removal shifts the later ones down by one
        public int remove(int[] indices) {
            // For [1, 3] this removes index 1, then index 3 - 1 = 2, which is the original row 3.
            // It returns the number of removals.
            int compensation = 0;
    	    for(int index: indices) {
                this.remove(index-compensation);
                compensation++;
	    }
            return compensation;
        }

        public void clear() {
            buffer.clear();
        }

        /**
         * Retrieve the data item at that index in this queue. The data items
         * are kept in the order in which they were enqueued.
         *
         * @param index the index whose item is to be retrieved.
         * @precondition 0 <= index < size()
         * @return the data item at the given index
         */
        public Object get(int index) {
            return buffer.get(index);
        }

        public Object set(int index, Object o) {
            return buffer.set(index, o);
        }

        public int size() {
            return buffer.size();
        }
    }
}
