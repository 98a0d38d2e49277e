/*
 * Tries a fixed series of external commands until one reports success: two desktop openers, then
 * three browsers tried in remote mode first, and a fourth started directly. Short-circuiting stops
 * at the first success. Success means a zero exit code, or, for a direct browser start, a process
 * still running after one second.
 */
package com.klg.dratafen.util.webbrowser;

import com.klg.dratafen.JPStreamReader;
import com.klg.dratafen.JPStreamSink;
import com.klg.dratafen.JPStringBufferStreamSink;

import java.io.IOException;
import java.io.InputStream;

public class UnixBrowserLauncher extends AbstractWebBrowserLauncher {

    public boolean displayURL(String url) {
        return gnomeOpen(url)
                || kfmclient(url)
                || execBrowser("firefox", url, true)
                || execBrowser("netscape", url, true)
                || execBrowser("mozilla", url, true)
                || execBrowser("konqueror", url, false);
    }

    private boolean gnomeOpen(String url) {
        return exec(new String[]{"gnome-open", url});
    }

    private boolean kfmclient(String url) {
        return exec(new String[]{"kfmclient", "exec", url});
    }

    /**
     * Returns true only when the process starts and exits with code 0; a command that cannot be
     * run raises IOException and gives false.
     */
    private boolean exec(String[] cmd) {
        Runtime r = Runtime.getRuntime();
        int retVal;

        JPStringBufferStreamSink sink = new JPStringBufferStreamSink();
        try {
            Process p = r.exec(cmd);
            sink.setStorageMethod(JPStreamSink.STORE_STRING);
            JPStreamReader.dumpStreamToSink(sink, new InputStream[]{
                p.getErrorStream(),
                p.getInputStream()
            }, false);
            retVal = p.waitFor();

            if (retVal != 0) {
                return false;
            }
            // @todo: log
        } catch (IOException e) {
            // @todo: log
            return false;
        } catch (InterruptedException e) {
            // @todo: log
            return false;
        }
        return true;
    }

    private boolean execBrowser(String browserName, String url, boolean useRemote) {
        int retVal = -1;

        if (useRemote) {
            try {
                String[] remoteCmd = {
                    browserName,
                    "-remote",
                    "openURL(" + url + ")"
                };
                Process p = Runtime.getRuntime().exec(remoteCmd);
                InputStream is = p.getErrorStream();
                // Reads one byte of the error stream. An immediate end of stream counts as a clean
                // remote call, and only then is the exit code fetched, so any error output leaves
                // retVal at -1.
                int ch = is.read();
                if (ch == -1) // command was successful
                {
                    retVal = p.waitFor();
                }
            } catch (Exception e) {
                // @todo: log
            }
        }

        // Reached when remote mode is off, or the remote call wrote errors, exited non-zero or
        // threw; the browser is then started directly with the URL as its argument.
        if (retVal != 0) {
            try {
                String[] cmd = {browserName, url};
                Process p = Runtime.getRuntime().exec(cmd);
                // Process may die because it was remote, so wait and
                // see if exits in less than some arbitrary secs
                Thread.sleep(1000);
                retVal = p.exitValue();
            } catch (IllegalThreadStateException e) {
                retVal = 0; // browser is running
            } catch (Exception e) {
                // @todo: log
            }
        }
        return retVal == 0;
    }
}
