package com.obnero.installanywhere;

/**
 * These names must match existing modules.xml files and the DTD, or stored documents no longer
 * read back.
 */
public interface ModuleConstants {
	// default information
	String MODULE_DIRECTORY = "Uninstall";
	String MODULE_DOCUMENT = "modules.xml";
	/**
	 * resolveEntity serves any system id ending with this name from class resources.
	 */
	String MODULE_VALIDATOR = "modules.dtd";

	// module document level element
	String XMLTAG_MODULE_DOCUMENT = "modules";

	// module document second level elements
	String XMLTAG_MODULE = "module";
	String XMLTAG_PLATFORM_ACTIONS = "platform.actions";

	// module document third level elements
	String XMLTAG_ACTION_INSTALL = "install.action";
	String XMLTAG_ACTION_UNINSTALL = "uninstall.action";

	// action document fourth level content
	String XMLTAG_ACTION_ARGUMENT = "argument";

	// module document attributes
	String XMLATTR_MODULE_VERSION = "version";

	// module element attributes
	String XMLATTR_MODULE_ID = "id";
	String XMLATTR_MODULE_NAME = "name";
	String XMLATTR_MODULE_DESCRIPTION = "description";
	String XMLATTR_MODULE_SHARED = "shared";
	String XMLATTR_MODULE_REQUIRED = "required";
	String XMLATTR_MODULE_COMPULSORY = "compulsory";
	/**
	 * The install action writes this as "true" or "false".
	 */
	String XMLATTR_MODULE_INSTALLED = "installed";

	// action element attributes
	String XMLATTR_ACTION_NAME = "name";
	String XMLATTR_ACTION_PLATFORM = "platform";

	// argument element attributes
	String XMLATTR_ARGUMENT_NAME = "name";
	String XMLATTR_ARGUMENT_VALUE = "value";
}
