package com.obnero.installanywhere;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * A factory class used for creating JTextField Documents.
 *
 */
public class DocumentResourceBuilder
{
    /**
     * Maps each verifier to a map from component to its listener. One verifier can serve many
     * components, and each registration can be found again to remove it.
     */
    private static final Map documentVerifierMap = new HashMap();

    /**
     * A document that only accepts integers.
     *
     * @return a new PlainDocument that only allows integers
     * @see IntegerDocument
     */
    public static Document createIntegerDocument() {
        return new IntegerDocument();
    }

    /**
     * A document that only accepts alpha-numeric characters.
     *
     * @return a new PlainDocument that only allows alpha-numeric characters
     * @see AlphaNumericDocument
     */
    public static Document createAlphaNumericDocument() {
        return new AlphaNumericDocument();
    }

    /**
     * Register a DocumentVerifier for the specified text component.
     *
     * @param component the text component to register the verifier to
     * @param verifier the DocumentVerifier to register
     */
    public static void registerDocumentVerifier(JTextComponent component, DocumentVerifier verifier) {
        DocumentVerifierImpl impl = new DocumentVerifierImpl(component, verifier);
        component.getDocument().addDocumentListener(impl);

        Map m = (Map) documentVerifierMap.get(verifier);
        if (m == null) {
            m = new HashMap();
            documentVerifierMap.put(verifier, m);
        }
        m.put(component, impl);
    }

    /**
     * Remove a DocumentVerifier for the specified text component.
     *
     * @param component the text component to remove the verifier from
     * @param verifier the DocumentVerifier to remove
     */
    public static void unregisterDocumentVerifier(JTextComponent component, DocumentVerifier verifier) {
        Map m = (Map) documentVerifierMap.get(verifier);
        // The verifier must have been registered before; otherwise m is null and this throws
        // NullPointerException.
        DocumentVerifierImpl impl = (DocumentVerifierImpl) m.remove(component);
        // A verifier's entry is dropped once it has no components left, so the static map stops
        // holding a reference to it.
        if (m.size() == 0) documentVerifierMap.remove(verifier);
        // The listener is removed from the component's current document. This must be the document
        // it was added to at registration.
        component.getDocument().removeDocumentListener(impl);
    }

    //
    // An interface used to verify the correctness of an JTextField's contents
    //
    public static interface DocumentVerifier
    {
        /**
         * @param s the text to verify
         * @throws DocumentVerifierException if the text is not valid
         */
        public void verify(String s) throws DocumentVerifierException;
    }

    public static class DocumentVerifierException extends Exception
    {
        public DocumentVerifierException() {
        }

        public DocumentVerifierException(String message) {
            super(message);
        }
    }

    //
    // Provides a Document that accepts only integers
    //
    private static class IntegerDocument extends PlainDocument {
        public void insertString(int offset, String origString, AttributeSet attrSet) throws BadLocationException {
            if (origString == null) return;

            int length = origString.length();
            for (int i = 0; i < length; i++) {
                // Input is cut at the first non-digit and the prefix before it is kept, so pasting
                // "12a3" inserts "12". Character.isDigit also accepts digits from non-Latin
                // scripts.
                if (!Character.isDigit(origString.charAt(i))) {
                    origString = origString.substring(0, i);
                    break;
                }
            }
            super.insertString(offset, origString, attrSet);
        }
    }

    //
    // Provides a Document that accepts only alpha-numeric characters
    //
    private static class AlphaNumericDocument extends PlainDocument {
        public void insertString(int offset, String origString, AttributeSet attrSet) throws BadLocationException {
            if (origString == null) return;

            int length = origString.length();
            for (int i = 0; i < length; i++) {
                // Same cut as the integer document: "ab-c" inserts "ab". Letters and digits of any
                // script pass.
                if (!Character.isLetterOrDigit(origString.charAt(i))) {
                    origString = origString.substring(0, i);
                    break;
                }
            }
            super.insertString(offset, origString, attrSet);
        }
    }

    //
    // Provides a visual underline that indicates the DocumentVerifier's results
    //
    private static class ErrorHighlighter implements Highlighter.HighlightPainter {
        private final Color color;

        public ErrorHighlighter(Color color) {
            this.color = color;
        }

        public void paint(Graphics g, int p0, int p1, Shape shape, JTextComponent c) {
            // draws a zigzag underline; "---" gives the line a width
            // when the component has no text

            Color oldColor = g.getColor();
            g.setColor(color);

            String str = (c.getText().length() > 0 ? c.getText() : "---");
            int width = g.getFontMetrics().stringWidth(str);
            // The underline never runs past the visible part of the component.
            width = Math.min(width, c.getVisibleRect().width);

            // The zigzag alternates between 4 and 6 pixels above the bottom edge, moving 2 pixels
            // across per segment. The painter ignores p0 and p1.
            int yA = c.getHeight() - 4;
            int yB = yA - 2;
            int limitX = width - 1;
            for (int x = 0; x < width; x += 2) {
                g.drawLine(x, yA, Math.min(limitX, x + 2), yB);

                // swap the y values each pass to "center" the line
                int swap = yA; yA = yB; yB = swap;
            }
            g.setColor(oldColor);
        }
    }

    //
    // Implementation of the DocumentListener and DocumentVerifier
    //
    private static class DocumentVerifierImpl implements DocumentListener {
        /**
         * A single red painter is shared by every verifier listener.
         */
        private static final ErrorHighlighter highlighter = new ErrorHighlighter(Color.red);
        private static final Color errorBackground = new Color(255, 230, 230);

        private final JTextComponent component;
        private final DocumentVerifier verifier;

        private boolean isOpaque;
        private Color background;

        public DocumentVerifierImpl(JTextComponent component, DocumentVerifier verifier) {
            this.component = component;
            this.verifier = verifier;
        }

        public void insertUpdate(DocumentEvent event) { verify(); }
        public void removeUpdate(DocumentEvent event) { verify(); }
        public void changedUpdate(DocumentEvent event) { /* attribute changes don't affect the text */ }

        private void verify() {
            String verifyString = component.getText();
            boolean verified = false;
            String messageString = null;

            try {
                verifier.verify(verifyString);
                verified = true;
            } catch (DocumentVerifierException ex) {
                messageString = ex.getMessage();
            }

            // not verified, highlight all text in the component
            if (!verified) {
                // on the first error, save the colors and switch to the error colors
                if (background == null) {
                    background = component.getBackground();
                    isOpaque = component.isOpaque();
                    component.setBackground(errorBackground);
                    component.setOpaque(true);
                }
                component.setToolTipText(messageString);

                try {
                    // At least one character is highlighted, so an empty but invalid field still
                    // shows the underline.
                    component.getHighlighter().addHighlight(0, Math.max(verifyString.length(), 1), highlighter);
                } catch (BadLocationException ex) {
                    // ignored
                }
            } else {
                // other wise, set the colors back
                if (background != null) {
                    component.setBackground(background);
                    component.setOpaque(isOpaque);
                    background = null;
                }
                component.setToolTipText(null);
                // Every highlight on the component is removed, not only the one this class added.
                Highlighter.Highlight[] highlights = component.getHighlighter().getHighlights();
                for (int i = 0; i < highlights.length; i++) {
                    Highlighter.Highlight highlight = highlights[i];
                    component.getHighlighter().removeHighlight(highlight);
                }
            }
            // Repaints so that the background and underline changes appear at once.
            component.repaint();
        }
    }
}
