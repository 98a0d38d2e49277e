package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.TextMacro;

/**
 * A text macro built into the report writer, such as the page number. Output formats that have
 * fields of their own can write it as such a field.
 */
public interface StandardMacro extends TextMacro {

    /**
     * Returns the name the macro is known by.
     */
    public String getMacroName();
}
