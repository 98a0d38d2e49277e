package com.klg.dratafen.util.webbrowser;

import com.klg.dratafen.JPStreamReader;
import com.klg.dratafen.JPStreamSink;
import com.klg.dratafen.JPStringBufferStreamSink;

import java.io.IOException;
import java.io.InputStream;

public class UserSpecifiedBrowserLauncher extends AbstractWebBrowserLauncher {

    private String[] cmd;

    public UserSpecifiedBrowserLauncher(String browserExecutable, String argsCombined) {
        // Options are split on whitespace, and two extra slots hold the executable and the URL.
        // For example, "-a -b" gives [exe, "-a", "-b", url]. Surrounding whitespace is ignored,
        // and an empty options string adds no arguments.
        String trimmedArgs = argsCombined.trim();
        String[] args = trimmedArgs.length() == 0 ? new String[0] : trimmedArgs.split("\\s+");
        cmd = new String[args.length + 2];
        cmd[0] = browserExecutable;
        for (int i = 0; i < args.length; ++i) {
            cmd[i + 1] = args[i];
        }
    }

    public boolean displayURL(String url) {
        // The last slot is overwritten with each new URL.
        cmd[cmd.length - 1] = url;
        Runtime r = Runtime.getRuntime();

        JPStringBufferStreamSink sink = new JPStringBufferStreamSink();
        try {
            Process p = r.exec(cmd);
            sink.setStorageMethod(JPStreamSink.STORE_STRING);
            JPStreamReader.dumpStreamToSink(sink, new InputStream[]{
                p.getErrorStream(),
                p.getInputStream()
            }, false);
        } catch (IOException e) {
            // @todo: log
            return false;
        } catch (InterruptedException e) {
            // @todo: log
            return false;
        }
        // Success only means the process started, because the exit status is never checked.
        return true;
    }
}
