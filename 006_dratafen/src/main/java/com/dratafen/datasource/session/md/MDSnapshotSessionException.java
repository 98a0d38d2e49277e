package com.dratafen.datasource.session.md;

import com.dratafen.datasource.session.SnapshotSessionException;

/**
 * Raised when a heap snapshot cannot be opened, read or queried.
 */
public class MDSnapshotSessionException extends SnapshotSessionException {

    public MDSnapshotSessionException(String message) {
        super(message);
    }

    public MDSnapshotSessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
