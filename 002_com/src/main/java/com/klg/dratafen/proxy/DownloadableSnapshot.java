package com.klg.dratafen.proxy;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.messages.SnapshotAvailableMsg;

import java.io.File;

/**
 * This class s used to hold information about a snapshot which is available
 * for downloading from the server (proxy).  It thus represent one row in the
 * download dialog.
 */
public class DownloadableSnapshot {

    private final SnapshotAvailableMsg msgFromProxy;
    private final RunSettings rs;
    private Boolean checkedState;
    private String displayName;
    /**
     * Shared by all rows. It sets the progress bar maximum, so download progress is reported as
     * 0..100.
     */
    private final static Integer FILE_SIZE = Integer.valueOf(100);  //progress bar maximum, in percent

    /**
     * Rows start unchecked. The display name is derived at once, so msgFromProxy.fileName must be
     * non-null here.
     */
    public DownloadableSnapshot(SnapshotAvailableMsg msgFromProxy, RunSettings rs) {

        this.msgFromProxy = msgFromProxy;
        this.rs = rs;

        checkedState = Boolean.FALSE;
        setDisplayVars();
    }

    /**
     * Just for completeness, create an accessor to the underlying broadcast msg
     *
     * @return the underlying broadcast msg
     */
    public SnapshotAvailableMsg getSnapshotProxyBroadMsg(){
        return msgFromProxy;
    }

    /**
     * Get the RunSettings that correspond with this snapshot.
     *
     * @return RunSettings that correspond with this snapshot.
     */
    public RunSettings getRunSettings(){
        return rs;
    }

    /**
     * get the checked state of the this row
     *
     * @return the checked state of the this row
     */
    public Boolean getCheckedState(){
        return checkedState;
    }

    /**
     * set the checked state of the this row
     *
     * @param checkedState
     */
    public void setCheckedState(Boolean checkedState) {
        this.checkedState = checkedState;
    }

    /**
     * Get the name that corresponds with this row.  This is generally the
     * actual file name of the snapshot.
     *
     * @return the name that corresponds with this row
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String newName) {
        displayName = newName;
    }
    /**
     * Get the reporting size that corresponds with this row. This is displayed
     * as a percentage of the file
     *
     * @return the reporting size that corresponds with this row
     */
    public Integer getDisplaySize() {
        // Always 100, whatever the snapshot's real size.
        return FILE_SIZE;
    }

    // display name is the file name with foreign separators converted to the local one
    private void setDisplayVars() {
        char localSeparator;
        char foreignSeparator;

        //extract & set
        localSeparator =  System.getProperty("file.separator").charAt(0);
        //convert to the OTHER representation
        foreignSeparator = (localSeparator=='\\')?'/':'\\';

        // For example, on a '/' platform "C:\snaps\run1.jps" becomes "C:/snaps/run1.jps", and
        // getName() leaves "run1.jps".
        displayName = new File(msgFromProxy.fileName.replace
                (foreignSeparator,
                localSeparator )
                ).getName();
    }
}
