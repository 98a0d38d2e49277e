/*
 * Declares an empty, package-private class with no fields or methods.
 */
package com.klg.jclass.sreport.render;

class ImageRender$1 {}
