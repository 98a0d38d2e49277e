/*
 * Checks a list of Java VMs by launching an external launcher against each one in validation-only
 * mode and reporting pass or fail. main validates its two path arguments, runs the verifier on its
 * own thread, joins it, and then exits 0 or 1 according to vmListVerified. run reads the list file
 * one path per line. For each path, verifyVM starts the launcher and waits for it while two
 * StreamSink runners echo its standard output and error to the console. Any failed VM, missing
 * path or read error clears a shared pass flag, which is set true at the start of each run.
 */
package com.klg.dratafen.jprun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class JPJavaVMVerifier implements Runnable
{

private static final boolean DEBUG_LAUNCHER = false;

private StreamSink _inputStreamSink = new StreamSink();
private StreamSink _errorStreamSink = new StreamSink();
private File _jprunFile;
private File _vmListFile;
/**
 * Overall result. It is set true at the start of run and cleared by any failure, and nothing sets
 * it back to true within a run.
 */
private boolean _vmVerifierPassed;

public JPJavaVMVerifier(final File jprunFile,
                        final File vmListFile)
{
    _jprunFile = jprunFile;
    _vmListFile = vmListFile;
}

public void run()
{
    _vmVerifierPassed = true;

    BufferedReader reader = null;

    try
    {
        reader = new BufferedReader(new FileReader(_vmListFile));

        String line;
        // A missing or non-file entry throws, which ends the loop at that line, so later entries
        // are not checked.
        while ((line = reader.readLine()) != null)
        {
            File vmFile = new File(line);

            if (!vmFile.exists())
            {
                throw new FileNotFoundException("unable to locate the specified VM - " + vmFile.getAbsolutePath());
            }
            
            if (!vmFile.isFile())
            {
                throw new FileNotFoundException("the specified VM is not a file - " + vmFile.getAbsolutePath());
            }

            println("\n*** verifying VM - " + vmFile.getAbsolutePath());

            // A failing VM does not stop the loop; the remaining entries are still verified.
            boolean verified = verifyVM(vmFile);

            if (!verified)
            {
                _vmVerifierPassed = false;
                println("*** FAILED");
            }
            else
            {
                println("*** PASSED");
            }
        }
    }
    catch (IOException e)
    {
        // Reached for an unreadable list or a bad entry; the run counts as failed.
        printStackTrace(e);

        _vmVerifierPassed = false;
    }
    finally
    {
        if (reader != null)
        {
            try { reader.close(); } catch (IOException e) { }
        }
    }
}

public boolean vmListVerified()
{
    return _vmVerifierPassed;
}

private boolean verifyVM(final File vmFile)
{
    boolean passed = true;
    
    try
    {
        // The VM path and the validate-only switch are passed as separate array elements, so paths
        // containing spaces need no quoting.
        String[] execCmd = new String[] { 
            _jprunFile.getAbsolutePath(),
            "-jp_java=" + vmFile.getAbsolutePath(),
            "-jp_validate_only=true"
        };

        Process process = Runtime.getRuntime().exec(execCmd);

        // Both pipes are drained on separate threads so the child cannot block on a full pipe
        // while waitFor waits. The sinks are reused for every VM and are joined before returning.
        _inputStreamSink.setStream(process.getInputStream());
        _errorStreamSink.setStream(process.getErrorStream());

        Thread inputThread = new Thread(_inputStreamSink);
        Thread errorThread = new Thread(_errorStreamSink);
        
        inputThread.start();
        errorThread.start();

        int returnCode = 0;
        returnCode = process.waitFor(); 
        // Joining after waitFor ensures all child output has been echoed before the PASSED or
        // FAILED line is printed.
        inputThread.join();
        errorThread.join();
        
        // exit codes 0 and 2 are accepted, anything else is not
        if (returnCode != 0 && returnCode != 2)
        {
            passed = false;
        }               
    }
    catch (InterruptedException e)
    {
        // An interrupt while waiting counts as a failure for this VM.
        printStackTrace(e);
        passed = false;
    }
    catch (IOException e)
    {
        printStackTrace(e);
        passed = false;
    }

    return passed;
}

/**
 * Copies one process stream to the console line by line. setStream must be called before each run,
 * and the same runner is reused for every VM.
 */
private class StreamSink implements Runnable
{

private InputStream _stream;
private StringBuffer _buffer = new StringBuffer();

public StreamSink()
{
}

public void setStream(final InputStream stream)
{
    _stream = stream;
}

public void run()
{
    try
    {
        // Reads one byte at a time and casts it to char, so each byte becomes one character; a
        // newline prints the accumulated line and clears it.
        for (int i; (i = _stream.read()) != -1; )
        {
            char c = (char)i;
            if (c == '\n')
            {
                println(_buffer.toString());
                _buffer.setLength(0);
            }
            else
            {
                _buffer.append(c);
            }
        }
    }
    catch (IOException e)
    {
        // ignore
    }
    finally
    {
        // Closing the stream once it ends releases the child's pipe.
        try { _stream.close(); } catch (IOException e) { }
    }
}

}

public static void main(String[] args)
{
    // Arguments are the launcher executable path and the VM list file path; each is checked before
    // any work starts.
    if (args == null ||args.length != 2)
    {
        println("usage: java com.klg.dratafen.jprun.JPJavaVMVerifier <jprun-path> <vm-list-file-path>");
        System.exit(1);
    }

    File jprunFile = new File(args[0]);
    if (!jprunFile.exists())
    {
        println("error: unable to locate the specified jprun executable - " + jprunFile.getAbsolutePath());
        System.exit(1);
    }
    else if (!jprunFile.isFile())
    {
        println("error: the specified jprun executable is not a file - " + jprunFile.getAbsolutePath());
        System.exit(1);
    }

    File vmListFile = new File(args[1]);
    if (!vmListFile.exists())
    {
        println("error: unable to locate the specified VM list file - " + vmListFile.getAbsolutePath());
        System.exit(1);
    }
    else if (!vmListFile.isFile())
    {
        println("error: the specified VM list file is not a file - " + vmListFile.getAbsolutePath());
        System.exit(1);
    }
    else if (!vmListFile.canRead())
    {
        println("error: unable to read the specified VM list file - " + vmListFile.getAbsolutePath());
        System.exit(1);
    }


    JPJavaVMVerifier verifier = new JPJavaVMVerifier(jprunFile, vmListFile);

    // The verifier runs on its own thread; join makes the flag written there visible to the read
    // in vmListVerified below.
    Thread thread = new Thread(verifier);

    thread.start();

    try
    {
        thread.join();
    }
    catch (InterruptedException e)
    {
    }

    println("\nJPJavaVMVerifier finished.");

    if (verifier.vmListVerified())
    {
        println("Tests passed.");
        System.exit(0);
    }
    else
    {
        println("Tests failed.  See details above.");
        System.exit(1);
    }
}

private static void println(String msg)
{
    System.out.println(msg);
}

private static void printStackTrace(Throwable e)
{
    e.printStackTrace(System.out);
}

}
