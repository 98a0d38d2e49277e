package com.raldaro.installanywhere;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.net.Socket;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Asks for the SPID agent hosts and port, and warns before continuing when any host refuses a
 * connection.
 */
public class SPIDConfigPanel extends JavaAgentConfigPanel
{

    public SPIDConfigPanel()
    {
    }

    public boolean setupUI(CustomCodePanelProxy customcodepanelproxy)
    {
        // Assigned before delegating, so the base setupUI works with the SPID defaults and
        // resource keys.
        sHostDefault = SPIDConfigSilent.DEFAULT_AGENT_HOST;
        sPortDefault = SPIDConfigSilent.DEFAULT_AGENT_PORT;
        sHostMessage = "foglight.spid.message.text";
        sHostLabeText = "foglight.spid.hosts.textlabel";
        return super.setupUI(customcodepanelproxy);
    }

    protected boolean validateHostName(String s)
    {
        return AgentUtils.validateHostNames(s);
    }

    public boolean okToContinue()
    {
        // Host probing runs only when the base checks pass; sPort is parsed only on that path.
        boolean flag = super.okToContinue();
        if(flag)
        {
            int i = Integer.parseInt(sPort);
            // sHost may list several hosts separated by commas. Each is trimmed and tried with a
            // plain TCP connect, e.g. "a, b" with port 3528 tries a:3528, then b:3528.
            StringTokenizer stringtokenizer = new StringTokenizer(sHost, ",");
            String s = "";
            boolean flag1 = false;
            while(stringtokenizer.hasMoreTokens())
            {
                String s1 = stringtokenizer.nextToken().trim();
                try
                {
                    Socket socket = new Socket(s1, i);
                    socket.close();
                }
                catch(Exception exception)
                {
                    // Failed hosts are joined as "host:port, host:port" for the single warning
                    // dialog.
                    if(s.length() > 0)
                    {
                        s = s + ", ";
                    }
                    s = s + s1 + ":" + sPort;
                    flag1 = true;
                }
            }

            if(flag1)
            {
                ResourceManager resourcemanager = ResourceManager.getInstance();
                // 0 is YES_NO_OPTION and 2 is WARNING_MESSAGE. Only a No answer (1) keeps the user
                // on the panel; Yes or closing the dialog continues despite unreachable hosts.
                if(JOptionPane.showConfirmDialog(null, resourcemanager.getStringFormatted("foglight.spid.hosts.unreachable.error", s), resourcemanager.getString("foglight.spid.hosts.unreachable"), 0, 2) == 1)
                {
                    flag = false;
                }
            }
        }
        return flag;
    }

}
