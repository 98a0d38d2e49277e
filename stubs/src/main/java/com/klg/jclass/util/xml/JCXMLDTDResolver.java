/*
 * Stand-in for the DTD resolver of the maker's separately sold XML utilities
 * (com.klg.jclass.util.xml), which is not available. A DTD named in a document, and any DTD it
 * includes, is read from the class path, next to the class given to the resolver.
 */
package com.klg.jclass.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves one DTD from the resources of a class.
 */
public class JCXMLDTDResolver implements EntityResolver {

    protected String dtdName;
    protected Class resolvingClass;

    /**
     * @param dtdName the file name of the DTD, as it ends the system id
     * @param resolvingClass the class whose package holds the DTD resource
     */
    public JCXMLDTDResolver(String dtdName, Class resolvingClass) {
        this.dtdName = dtdName;
        this.resolvingClass = resolvingClass;
    }

    /**
     * Returns the DTD resource for a system id ending in the DTD's name, or in the name of
     * another DTD beside it (one the DTD includes); null for any other entity, which the parser
     * then opens itself.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws IOException {
        if (systemId == null)
            return null;
        String name = systemId.endsWith(dtdName) ? dtdName : systemId.substring(systemId.lastIndexOf('/') + 1);
        InputStream in = name.endsWith(".dtd") ? resolvingClass.getResourceAsStream(name) : null;
        if (in == null) {
            if (name == dtdName)
                throw new IOException("DTD not found: " + dtdName);
            return null;
        }
        InputSource source = new InputSource(in);
        source.setSystemId(systemId);
        return source;
    }

    /** Returns an input source reading the file, with the file's URL as system id. */
    public static InputSource createInputSource(File file) throws IOException {
        InputSource source = new InputSource(new FileInputStream(file));
        source.setSystemId(file.toURI().toString());
        return source;
    }
}
