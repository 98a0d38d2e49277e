/*
 * A checked exception whose message is always the text stored under "ConfigurationExceptionText"
 * in the resource manager.
 */
package com.klg.dratafen.configurations;

import com.klg.dratafen.JPResourceManager;

public class ConfigurationLoadException
	extends Exception
{

	public ConfigurationLoadException() 
			{
				super(JPResourceManager.getInstance().getString("ConfigurationExceptionText"));
			}

}
