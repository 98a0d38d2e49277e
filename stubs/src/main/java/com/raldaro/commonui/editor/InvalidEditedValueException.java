// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

/**
 * Thrown when the value shown in a view cannot be turned into a valid setting.
 */
public class InvalidEditedValueException extends Exception {

    public InvalidEditedValueException(String message) {
        super(message);
    }
}
