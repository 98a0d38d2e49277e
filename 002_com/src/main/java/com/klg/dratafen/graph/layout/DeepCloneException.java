/*
 * Checked exception signalling that a deep copy could not be made.
 */
package com.klg.dratafen.graph.layout;

public class DeepCloneException extends Exception
{
};
