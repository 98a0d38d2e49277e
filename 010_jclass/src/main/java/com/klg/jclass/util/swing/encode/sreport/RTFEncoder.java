/*
 * Matches PDFEncoder step for step, except that the document is opened with second constructor
 * argument 1. Inputs are checked, the creation-date and compression flags are copied into the
 * document, and one template page sized to the stored image or component is installed.
 */
package com.klg.jclass.util.swing.encode.sreport;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.resources.LocaleBundle;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

public class RTFEncoder extends AbstractVectorEncoder 
{
    public JCDocument createOutput(OutputStream out) throws IOException, EncoderException {
        // Fails when no encode call has set a source, since getObjectSize below needs one.
        if((comp == null) && (img == null)) {
            error(LocaleBundle.string("RTF encoding error: Component/Image is null"));
        }

        if(out == null) {
            error(LocaleBundle.string("RTF encoding error: OutputStream is null"));
        }

        JCDocument doc = new JCDocument(out, 1);
        doc.getPrinter().setCreationDateIncluded(isCreationDateIncluded());
        doc.setCompressed(isCompressed());

        JCUnit.Dimension objsize = getObjectSize();

        // One template sized to the object fixes the page size of the whole document.
        List templates = new Vector();
        templates.add(createTemplatePage(objsize));
        doc.setTemplates(templates);

        return doc;
    }
}
