/*
 * Reads a message from the stream through its superclass, sets type 900 and exposes parameters 0
 * to 3 as a Date, a class-name String and two longs.
 */
package com.klg.dratafen.heap;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;

import java.io.IOException;
import java.util.Date;

public class ThresholdAssertMsg extends FormattedMsgJDK15 {
    public ThresholdAssertMsg(JPDataInputStream inputStream) throws IOException {
        super(inputStream);
        type = 900;
    }

    public String getClassName() {
        return (String)parameters[1];
    }

    /**
     * Slots 2 and 3 must hold Long values, or the casts throw ClassCastException.
     */
    public long getCount() {
        return ((Long)parameters[2]).longValue();
    }

    public long getThreshold() {
        return ((Long)(parameters[3])).longValue();
    }

    public Date getTime() {
        return (Date)parameters[0];
    }
}
