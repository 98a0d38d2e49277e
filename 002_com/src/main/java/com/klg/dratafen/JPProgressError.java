/*
 * An Error subclass with no members; as an Error it is unchecked.
 */
package com.klg.dratafen;

public class JPProgressError extends Error {

}
