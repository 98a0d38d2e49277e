/*
 * Describes a node in a module tree tied to an XML element, with indexed sub-modules, text fields,
 * status flags and separate install and installable settings.
 */
package com.obnero.installanywhere;

import org.jdom.Element;

public interface Module {
	Element getElement();

	Module getSubModule(int index);
	int getSubModuleCount();

	String getID();
	String getName();
	String getDescription();

	boolean isRequired();
	boolean isCompulsory();
	boolean isParentCompulsory();
	boolean isInstalled();
	boolean isRoot();

	void setInstall(boolean flag);
	boolean getInstall();

	void setInstallable(boolean flag);
	boolean getInstallable();
}
