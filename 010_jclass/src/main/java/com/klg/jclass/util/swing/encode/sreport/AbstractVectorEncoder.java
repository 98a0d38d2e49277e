/*
 * Writes one image or Swing component into a report document whose page is sized to fit that
 * object. Each encode call first stores its source in the shared img or comp field and then calls
 * the subclass's createOutput. createOutput reads that field back through getObjectSize to build a
 * one-page template with createTemplatePage. The current flow frame then receives the object, and
 * print writes the document to the stream. Because the source is held in fields between these
 * steps, it must be set before createOutput runs.
 */
package com.klg.jclass.util.swing.encode.sreport;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFluidFrame;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPage;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.OverflowRules;
import com.klg.jclass.util.swing.encode.Encoder;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.resources.LocaleBundle;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class AbstractVectorEncoder implements Encoder 
{
    /**
     * Source of the current image encode; getObjectSize checks it before comp, so a non-null image
     * takes precedence over any stored component.
     */
    protected Image img = null;
    protected Component comp = null;
    /**
     * Both flags are on by default and are copied into each new document by the createOutput
     * implementations of PDFEncoder and RTFEncoder.
     */
    protected boolean creationDateIncluded = true;
    protected boolean compressed = true;

    public void encode(Image image, OutputStream output) throws IOException, EncoderException 
    {
        // Set before createOutput because the template page size is computed from this field.
        img = image;
        JCDocument doc = createOutput(output);
        JCFlow flow = new JCFlow(doc);

        JCFrame frame = flow.getCurrentFrame();
        // A fluid frame gets the image scaled to the frame size and centred, using a clone of the
        // current text style so the flow's own style is not changed; any other frame gets the
        // image pasted unscaled at the origin.
        if(frame instanceof JCFluidFrame) {
            JCTextStyle st = (JCTextStyle)flow.getCurrentTextStyle().clone();
            st.setAlignment(JCTextStyle.ALIGNMENT_CENTER);
            frame.embedFittedImage(st.getImmutable(), image, JCDrawStyle.CENTER_ON_BASELINE, frame.getSize(), OverflowRules.FIT);
        } else {
            frame.pasteImage(image, new JCUnit.Point());
        }

        doc.print();
    }

    public void encode(Component comp, OutputStream output) throws IOException, EncoderException {
        this.comp = comp;
        // Clearing img makes getObjectSize take the page size from the component's bounds rather
        // than from an image left over from an earlier call.
        img = null;
        JCDocument doc = createOutput(output);
        JCFlow flow = new JCFlow(doc);
        JCFrame frame = flow.getCurrentFrame();

        if(frame instanceof JCFluidFrame) {
            JCTextStyle st = (JCTextStyle)flow.getCurrentTextStyle().clone();
            st.setAlignment(JCTextStyle.ALIGNMENT_CENTER);
            frame.embedFittedComponent(st, comp, JCDrawStyle.CENTER_ON_BASELINE, frame.getSize(), OverflowRules.FIT);
        } else {
            frame.pasteComponent(comp, new JCUnit.Point());
        }

        doc.print();
    }

    protected abstract JCDocument createOutput(OutputStream output) throws IOException, EncoderException;

    /**
     * Sizes map one pixel to one point: a 200x100 image, or a component with 200x100 bounds,
     * yields a 200x100 point dimension.
     */
    protected JCUnit.Dimension getObjectSize() throws EncoderException {
        JCUnit.Dimension dim = null;

        if(img != null) {
            Icon i = new ImageIcon(img);
            dim = new JCUnit.Dimension(JCUnit.POINTS, i.getIconWidth(), i.getIconHeight());
        } else if(comp != null) {
            Rectangle r = comp.getBounds();
            dim = new JCUnit.Dimension(JCUnit.POINTS, r.width, r.height);
        } else {
            // error always throws, so this method never returns null.
            error(LocaleBundle.string("No object to encode"));
        }

        return dim;
    }

    protected JCPage createTemplatePage(JCUnit.Dimension objsize) {
        // The page is exactly the object's size and serves as its own page and section template,
        // so every flowed page repeats this layout.
        JCPage page = new JCPage("template", new JCUnit.Point(), objsize);
        page.setPageType(JCPage.PAGE_TYPE_TEMPLATE);
        page.setFlowPageTemplate(page);
        page.setFlowSectionTemplate(page);

        JCFrame frame = new JCFrame("body", new JCUnit.Point(), objsize);
        page.getFrameList().add(frame);
        // Adding the frame to the flow frame list as well as to the frame list makes it the frame
        // the flow fills.
        page.getFlowFrameList().add(frame);

        return page;
    }

    protected void error(String e) throws EncoderException {
        throw (new EncoderException(e));
    }

    public void setCreationDateIncluded(boolean value) {
        this.creationDateIncluded = value;
    }

    public boolean isCreationDateIncluded() {
        return creationDateIncluded;
    }

    public void setCompressed(boolean value) {
        this.compressed = value;
    }

    public boolean isCompressed() {
        return compressed;
    }

}
