/*
 * Empty package-private class with no members and no behavior.
 */
package com.klg.jclass.sreport.xml;

class XMLReportParser$1 {}
