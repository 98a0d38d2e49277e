/*
 * Runs the inherited silent agent configuration with localhost and port 3528 as defaults, using
 * the same host-list validation as the GUI panel.
 */
package com.raldaro.installanywhere;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

public class SPIDConfigSilent extends JavaAgentConfigSilent
{

    /**
     * Also read by SPIDConfigPanel, so both install modes share one default.
     */
    protected static String DEFAULT_AGENT_HOST = "localhost";
    protected static String DEFAULT_AGENT_PORT = "3528";

    public SPIDConfigSilent()
    {
    }

    public void install(InstallerProxy proxy)
        throws InstallException
    {
        sHostDefault = DEFAULT_AGENT_HOST;
        sPortDefault = DEFAULT_AGENT_PORT;
        super.install(proxy);
    }

    protected boolean validateHostName(String s)
    {
        return AgentUtils.validateHostNames(s);
    }

}
