package com.klg.dratafen.heap;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPFileDialog;

import java.io.File;

import javax.swing.Icon;

public class HeapFileView extends JPFileDialog.JPFileView {
	private static final Icon HEAPDUMP_ICON =
		JPResourceManager.getInstance().getIcon("currentHeapdump");
	private static final Icon RUNTIME_ICON =
		JPResourceManager.getInstance().getIcon("currentRuntimeSnapshot");
	
	/**
	 * Only ".jph" files get heap icons. Snapshots with a heap dump get HEAPDUMP_ICON and the rest
	 * get RUNTIME_ICON. If the snapshot info cannot be read, it falls back to HEAPDUMP_ICON.
	 */
	public Icon getIcon(File f) {
		String extension = getExtension(f);
		if( extension != null && extension.equals("jph") ) {
			try {
				if( MDSnapshotSessionFactory.getSnapshotInfo(f.getAbsolutePath()).hasHeapDump() )
					return HEAPDUMP_ICON;
				else
					return RUNTIME_ICON;
			}
			catch(SnapshotSessionException sse) {
			}
			
			// it's a jph file, so it's at least a Heap snapshot
			return HEAPDUMP_ICON;
		}
		
		// default to whatever if it's NOT a heap snapshot
		return super.getIcon(f);		
	}

}
