package com.klg.dratafen.configurations;

/**
 * Base class of the named launch configurations.
 *
 */
public abstract class AbstractConfiguration {
	
	// The name of the configuration
	protected String name;
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Test whether the configuration values match the values in another
	 * configuration of the same class. The name is not a value.
	 * 
	 * @return true if the values match
	 */
	protected abstract boolean configurationMatches(AbstractConfiguration config);
	
	/**
	 * Configurations are equal when they are of the same class and their
	 * values match, whatever their names.
	 */
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass()
			&& configurationMatches((AbstractConfiguration)o);
	}
}
