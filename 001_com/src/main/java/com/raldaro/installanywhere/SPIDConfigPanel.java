/*
 * Configures an agent's host and port by reusing the JavaAgentConfigPanel flow with the defaults
 * of SPIDConfigSilent and its own resource keys. setupUI seeds the inherited fields before the
 * superclass builds the screen. okToContinue runs its check only after the superclass's own check
 * passes: it opens a TCP connection to every comma-separated host in the inherited sHost value, on
 * the inherited sPort.
 */
package com.raldaro.installanywhere;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.net.Socket;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class SPIDConfigPanel extends JavaAgentConfigPanel
{

    public SPIDConfigPanel()
    {
    }

    /**
     * The defaults come from SPIDConfigSilent, so the GUI and silent installs start from the same
     * host and port; they are assigned before super.setupUI so the superclass runs with them in
     * place.
     */
    public boolean setupUI(CustomCodePanelProxy proxy)
    {
        sHostDefault = SPIDConfigSilent.DEFAULT_AGENT_HOST;
        sPortDefault = SPIDConfigSilent.DEFAULT_AGENT_PORT;
        sHostMessage = "foglight.spid.message.text";
        sHostLabeText = "foglight.spid.hosts.textlabel";
        return super.setupUI(proxy);
    }

    protected boolean validateHostName(String s)
    {
        return AgentUtils.validateHostNames(s);
    }

    public boolean okToContinue()
    {
        boolean ok = super.okToContinue();
        if(ok)
        {
            int port = Integer.parseInt(sPort);
            StringTokenizer hosts = new StringTokenizer(sHost, ",");
            String unreachableHosts = "";
            boolean anyUnreachable = false;
            while(hosts.hasMoreTokens())
            {
                String host = hosts.nextToken().trim();
                try
                {
                    // Connecting and then closing is the whole reachability test; any exception,
                    // such as an unknown host or a refused connection, marks the host unreachable.
                    Socket socket = new Socket(host, port);
                    socket.close();
                }
                catch(Exception e)
                {
                    // Failures build a comma-joined list: hosts "a, b" both failing on port 3528
                    // give "a:3528, b:3528". Tokens are trimmed, so spaces after commas never
                    // reach the socket.
                    if(unreachableHosts.length() > 0)
                    {
                        unreachableHosts = unreachableHosts + ", ";
                    }
                    unreachableHosts = unreachableHosts + host + ":" + sPort;
                    anyUnreachable = true;
                }
            }

            if(anyUnreachable)
            {
                ResourceManager rm = ResourceManager.getInstance();
                // Only a No answer keeps the user on the panel; Yes or closing the dialog
                // continues despite unreachable hosts.
                if(JOptionPane.showConfirmDialog(null, rm.getStringFormatted("foglight.spid.hosts.unreachable.error", unreachableHosts), rm.getString("foglight.spid.hosts.unreachable"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION)
                {
                    ok = false;
                }
            }
        }
        return ok;
    }

}
