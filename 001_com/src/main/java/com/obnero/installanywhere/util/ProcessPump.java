/*
 * Reads and discards every byte of the given stream until end of stream, printing the stack trace
 * if a read fails; it runs as a Runnable, typically on its own thread.
 */
package com.obnero.installanywhere.util;

import java.io.IOException;
import java.io.InputStream;

public class ProcessPump implements Runnable {
   private InputStream _stream;

   public ProcessPump(InputStream stream) {
      _stream = stream;
   }

   public void run() {
      try {
         // Drain the stream, discarding its contents.
         while (_stream.read() != -1);
      } catch (IOException ioe) { ioe.printStackTrace(); }
   }
}
