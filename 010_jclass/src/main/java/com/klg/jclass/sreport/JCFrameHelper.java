/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package com.klg.jclass.sreport;

class JCFrameHelper {

}
