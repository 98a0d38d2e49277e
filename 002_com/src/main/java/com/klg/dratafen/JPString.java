package com.klg.dratafen;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Label text parsed into lines, so that it can be measured and drawn as a block. Each '\n'
 * starts a new line; a trailing '\n' adds an empty last line.
 */
public class JPString
{
    private String[] lines;

    private JPString(String[] lines)
    {
        this.lines = lines;
    }

    /**
     * @param target the component the text is meant for; may be null
     * @param text   the text; null gives an empty string
     */
    public static JPString parse(Component target, String text)
    {
        return new JPString((text == null ? "" : text).split("\n", -1));
    }

    /** Width of the widest line. */
    public int getWidth(Component display, Font f)
    {
        FontMetrics fm = display.getFontMetrics(f);
        int width = 0;
        for (int i = 0; i < lines.length; i++)
            width = Math.max(width, fm.stringWidth(lines[i]));
        return width;
    }

    public int getHeight(Component display, Font f)
    {
        return display.getFontMetrics(f).getHeight() * lines.length;
    }

    /**
     * Draws the lines from the top of bounds down, each aligned by horizAlign (JPUtil.ALIGN_CENTER,
     * JPUtil.ALIGN_RIGHT, anything else left) within the width of bounds.
     */
    public void draw(Component display, Graphics g, Rectangle bounds, int horizAlign)
    {
        FontMetrics fm = g.getFontMetrics();
        int y = bounds.y + fm.getAscent();
        for (int i = 0; i < lines.length; i++)
        {
            int x = 0;
            if (horizAlign == JPUtil.ALIGN_CENTER)
                x = (bounds.width - fm.stringWidth(lines[i])) / 2;
            else if (horizAlign == JPUtil.ALIGN_RIGHT)
                x = bounds.width - fm.stringWidth(lines[i]);
            g.drawString(lines[i], bounds.x + x, y);
            y += fm.getHeight();
        }
    }
}
