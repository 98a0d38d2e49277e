/*
 * Writes a properties-style template for a module's setup: a blank config.name entry, the module's
 * name, then one block per setup description holding a comment with its key description, an extra
 * marker comment for list-typed values, and an empty key= line for the value. The main method does
 * nothing.
 */
package com.klg.dratafen.integration;

import com.obnero.integration.Module;
import com.obnero.integration.ModuleSetupDescription;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class ConfigTemplateDumper
{

    private Module     module;
    
    public ConfigTemplateDumper(Module module)
    {
        this.module = module;
    }
    
    public void writeTemplate(File templateFile) throws IOException
    {
        // ISO-8859-1 is the encoding java.util.Properties uses when loading from a byte stream, so
        // the template can be read back that way.
        PrintWriter  out = new PrintWriter(templateFile, "ISO-8859-1");
        ModuleSetupDescription[] msds = module.getModuleSetupDescriptions();
        out.println("config.name=");
        // Only the module name goes through escape; key names and descriptions are written as they
        // are.
        out.println("module.name=" + escape(module.getName()));
        for (int i = 0; i < msds.length; i++)
        {
            out.println("# " + msds[i].getKeyDescription());
            if (msds[i].getValueType() == JPRunner.CLASS_LIST)
            {
                out.println("# List parameter");
            }
            out.println(msds[i].getKeyName() + "=");
        }
        out.close();
    }
    
    // Escapes characters that are special in a properties file value
    private String escape(String str)
    {
        // Backslash-escapes the properties separators and comment markers, and turns tab, newline,
        // form feed and carriage return into two-character escapes so the value stays on one line;
        // for example "a=b:c" becomes "a\=b\:c".
        StringBuffer  buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            switch(ch)
            {
                case '\\':
                case '=':
                case '!':
                case '#':
                case ':':
                {
                    buf.append('\\');
                    buf.append(ch);
                    break;
                }
                case '\t':
                {
                    buf.append("\\t");
                    break;
                }
                case '\n':
                {
                    buf.append("\\n");
                    break;
                }
                case '\f':
                {
                    buf.append("\\f");
                    break;
                }
                case '\r':
                {
                    buf.append("\\r");
                    break;
                }
                default:
                {
                    buf.append(ch);
                }
            }
        }
        return(buf.toString());
    }
    
    public static void main(String[] args)
    {
    }
    
}
