package com.dratafen.attach;

import com.klg.dratafen.AttachToRunningJVMDialog;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;
import com.sun.tools.attach.spi.AttachProvider;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists and attaches to running JVMs through the JDK's attach API. The console loads this class
 * by name (SystemInterface), so a runtime without the jdk.attach module just has no attach.
 */
public class Attach
{
    /** True if this runtime has an attach provider. */
    public static boolean canAttachJVM()
    {
        return !AttachProvider.providers().isEmpty();
    }

    /**
     * The running JVMs other than consoles, as JVM id (the process id) to display name (the main
     * class or jar and its arguments).
     */
    public static Map listAttachTargets()
    {
        Map targets = new TreeMap();
        for (Iterator i = VirtualMachine.list().iterator(); i.hasNext();)
        {
            VirtualMachineDescriptor vmd = (VirtualMachineDescriptor)i.next();
            if (!vmd.displayName().startsWith(AttachToRunningJVMDialog.CONSOLE_MAIN_CLASS))
                targets.put(vmd.id(), vmd.displayName());
        }
        return targets;
    }

    /**
     * Loads the agent jar into the JVM with the given id.
     *
     * @return false if the JVM cannot be attached to or refuses the agent
     */
    public static boolean attachTargetJVM(String id, File agentJar)
    {
        try
        {
            VirtualMachine vm = VirtualMachine.attach(id);
            try
            {
                vm.loadAgent(agentJar.getAbsolutePath());
            }
            finally
            {
                vm.detach();
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
