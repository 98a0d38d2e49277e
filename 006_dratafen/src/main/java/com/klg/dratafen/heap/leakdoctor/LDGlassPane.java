package com.klg.dratafen.heap.leakdoctor;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

/**
 * Glass pane that swallows mouse and key input while it is visible
 */
public class LDGlassPane extends JComponent {

    /**
     * Registering a mouse listener makes this pane the target of mouse events over its area while
     * visible, so the components beneath never receive them.
     */
    GlassPaneListener listener = new GlassPaneListener();

    public LDGlassPane() {
        addMouseListener(listener);
        addKeyListener(listener);
        // Tab and the other traversal keys are swallowed too, rather than moving the focus away.
        setFocusTraversalKeysEnabled(false);
    }

    /**
     * A visible pane takes the focus, so key events reach it rather than the component that had
     * the focus. A hidden pane receives no events, so input passes through again.
     */
    public void blockInput(boolean block) {
        setVisible(block);
        if (block) {
            requestFocusInWindow();
        }
    }

    static class GlassPaneListener extends MouseInputAdapter implements KeyListener {
        public void mouseDragged(MouseEvent e) { consume(e); }
        /**
         * Only clicks and typed keys beep, so one gesture gives one beep rather than one for each
         * press and release.
         */
        public void mouseClicked(MouseEvent e) {
            consume(e);
            Toolkit.getDefaultToolkit().beep();
        }
        public void mousePressed(MouseEvent e) { consume(e); }
        public void mouseReleased(MouseEvent e) { consume(e); }
        public void keyPressed(KeyEvent e) { consume(e); }
        public void keyReleased(KeyEvent e) { consume(e); }
        public void keyTyped(KeyEvent e) { consume(e); Toolkit.getDefaultToolkit().beep(); }
        private void consume(InputEvent e) { e.consume(); }
    }
}
