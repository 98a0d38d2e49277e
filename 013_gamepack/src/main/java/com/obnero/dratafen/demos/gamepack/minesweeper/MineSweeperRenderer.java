/*
 * Builds the HTML of the Mine Sweeper screens: an instruction page before a game, and for each
 * snapshot a page with the result, the mine counts, the board and the mode buttons. The board and
 * the buttons are painted into BufferedImages and handed to GameImageManager to store as JPEGs.
 * Image maps lie over those images, and their rectangles repeat the drawing geometry, so CELL_SIZE
 * and the button sizes move the painted cells and the click areas together. Each area links to the
 * controller with the parameters that MineSweeperImpl.getGameMove reads back.
 */
package com.obnero.dratafen.demos.gamepack.minesweeper;

import com.obnero.dratafen.demos.gamepack.framework.GameConstants;
import com.obnero.dratafen.demos.gamepack.framework.GameImageManager;
import com.obnero.dratafen.demos.gamepack.framework.GameRenderer;
import com.obnero.dratafen.demos.gamepack.framework.GameSession;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;
import com.obnero.dratafen.demos.gamepack.framework.servlet.GameController;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Rendering of the Mine Sweeper screen. The board and the mode buttons are drawn as images that
 * the image servlet sends; image maps over them carry the moves.
 */
public class MineSweeperRenderer extends GameRenderer implements MineSweeperConstants {

    // Pixel sizes of a board cell and of a mode button
    private static final int CELL_SIZE     = 20;
    /**
     * Both buttons share one size, and the control image is two of them side by side: 200 by 24
     * pixels.
     */
    private static final int BUTTON_WIDTH  = 100;
    private static final int BUTTON_HEIGHT = 24;

    /**
     * Used for the cell counts and the button labels; the centring of that text uses this font's
     * metrics.
     */
    private static final Font FONT = new Font("SansSerif", Font.BOLD, 12);

    public String render(GameSession session) {
        StringBuffer buf = new StringBuffer(800);

        // The script runs as the page loads and points the parent frame named contents at the game
        // hall's left page for all modes, while a game page asks for the selected mode instead.
        buf.append("<script Language=\"JavaScript\" type=\"text/javascript\">\n");
        buf.append("    onLoad=parent.contents.location.href=\"jsp/gamepack/gamehall_left.jsp?gamemode=all\"\n");
        buf.append("</script>\n");

        buf.append("Welcome to Mine Sweeper\n");
        buf.append("<p>Instruction: Mines are hidden on a board of ").append(DEFAULT_SIZE).append(" by ");
        buf.append(DEFAULT_SIZE).append(" cells. Click a cell to expose it; an exposed cell tells\n");
        buf.append("how many mines are next to it. Press \"Mark mines\" to mark the cells that hide a mine,\n");
        buf.append("and \"Expose\" to go back. You win when every mine is marked and every other cell\n");
        buf.append("is exposed. Exposing a mine loses.\n");
        buf.append("<p>Points: Each game starts with a ").append(DEPOSIT).append(" points deposit.\n");
        buf.append("If you win, you get ").append(REWARD).append(" points as reward.  If you lose,\n");
        // PENALTY is what the controller adds to the user's points on a loss, through
        // MineSweeperScore, so its negation is shown as the extra amount lost.
        buf.append("you lose your deposit and ").append(-PENALTY).append(" more points.\n");

        buf.append(renderStartBtn());
        return buf.toString();
    }

    public String render(GameSnapshot snapshot, GameSession session) {
        // Cast the generic GameSnapshot to a MineSweeperSnapshot
        if (!(snapshot instanceof MineSweeperSnapshot)) {
            // Any other snapshot type is refused instead of being rendered.
            throw new IllegalArgumentException("Param not an instance of MineSweeperSnapshot");
        }
        MineSweeperSnapshot snap = (MineSweeperSnapshot) snapshot;
        GameImageManager imageManager = GameImageManager.getInstance();
        StringBuffer buf = new StringBuffer(8000);

        //request selected score
        buf.append("<script Language=\"JavaScript\" type=\"text/javascript\">\n");
        buf.append("    onLoad=parent.contents.location.href=\"jsp/gamepack/gamehall_left.jsp?gamemode=selected\"\n");
        buf.append("</script>\n");

        if (snap.isGameOver()) {
            if (snap.getWinner() == GameConstants.WINNER_IS_USER) {
                buf.append("<h2>You Win!</h2><p>\n");
                buf.append(REWARD).append(" points are rewarded.\n");
            } else {
                buf.append("<h2>BOOM! You LOSE!!!</h2>\n");
            }
            buf.append("<br><br>Please click <a href=\"");
            // The restart command makes the controller take a new deposit and start a fresh game.
            buf.append(session.encodeURL("controller?" + GameController.PARAM_COMMAND + "=" + GameController.CMD_RESTART));
            buf.append("\">here</a> to start a new game.\n");
        }
        buf.append("<p>Mines: ").append(snap.getMineCount());
        buf.append(", marked: ").append(snap.getMineMarkedCount()).append("\n");

        // The board; hidden cells take a click while the game goes on
        buf.append("<p><img src=\"").append(imageManager.storeJpegImage(drawMineMap(snap), MINE_MAP_LABEL, session));
        buf.append("\" usemap=\"#").append(MINE_MAP_LABEL).append("\" border=\"0\" alt=\"Mine map\">\n");
        buf.append("<map name=\"").append(MINE_MAP_LABEL).append("\">\n");
        // The outer condition emits no areas once the game is over, which leaves an empty map and
        // a board that takes no clicks. Exposed cells get no area either. Row 2, column 3 gives a
        // rectangle from (60, 40) to (79, 59).
        for (int row = 0; row < snap.getSize() && !snap.isGameOver(); row++) {
            for (int column = 0; column < snap.getSize(); column++) {
                if (!snap.isCellExposed(row, column)) {
                    appendArea(buf, column * CELL_SIZE, row * CELL_SIZE, CELL_SIZE, CELL_SIZE,
                               PARAM_ROW + "=" + row + "&amp;" + PARAM_COLUMN + "=" + column, session);
                }
            }
        }
        buf.append("</map>\n");

        // The mode buttons
        if (!snap.isGameOver()) {
            // The mode buttons appear only while the game goes on.
            buf.append("<p><img src=\"").append(imageManager.storeJpegImage(drawControls(snap), CONTROL_MAP_LABEL, session));
            buf.append("\" usemap=\"#").append(CONTROL_MAP_LABEL).append("\" border=\"0\" alt=\"Controls\">\n");
            buf.append("<map name=\"").append(CONTROL_MAP_LABEL).append("\">\n");
            // The left half, under the Expose button drawn at x 0, sends the end value, which
            // MineSweeperImpl turns into exposing mode. The right half, at x 100, sends start for
            // Mark mines.
            appendArea(buf, 0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, PARAM_MARK_MINE + "=" + VALUE_MARK_END, session);
            appendArea(buf, BUTTON_WIDTH, 0, BUTTON_WIDTH, BUTTON_HEIGHT, PARAM_MARK_MINE + "=" + VALUE_MARK_START, session);
            buf.append("</map>\n");
        }
        return buf.toString();
    }

    private void appendArea(StringBuffer buf, int x, int y, int width, int height, String params, GameSession session) {
        buf.append("<area shape=\"rect\" coords=\"").append(x).append(",").append(y).append(",");
        // Area coordinates are inclusive, hence the minus one: a 100 by 24 button at x 100 spans
        // 100,0 to 199,23.
        buf.append(x + width - 1).append(",").append(y + height - 1).append("\" href=\"");
        buf.append(session.encodeURL("controller?" + params)).append("\">\n");
    }

    /**
     * Draws the board: hidden cells raised, exposed cells flat with their count, mines as black
     * dots, the exploded one on red, and marks as red flags (crossed when wrongly marked).
     */
    private BufferedImage drawMineMap(MineSweeperSnapshot snap) {
        // The image is square, with CELL_SIZE pixels per cell, so a 10 by 10 board gives 200 by
        // 200 pixels.
        int size = snap.getSize() * CELL_SIZE;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setFont(FONT);
        FontMetrics fm = g.getFontMetrics();

        for (int row = 0; row < snap.getSize(); row++) {
            for (int column = 0; column < snap.getSize(); column++) {
                int x = column * CELL_SIZE;
                int y = row * CELL_SIZE;
                int cell = snap.getCell(row, column);

                if (snap.isCellExposed(row, column)) {
                    // Only the exploded mine gets a red background; every other exposed cell is
                    // light gray.
                    g.setColor(cell == CELL_MINE_EXPLODED ? Color.RED : Color.LIGHT_GRAY);
                    g.fillRect(x, y, CELL_SIZE, CELL_SIZE);
                    if (cell == CELL_MINE || cell == CELL_MINE_EXPLODED) {
                        g.setColor(Color.BLACK);
                        // A 10-pixel dot inset 5 pixels on each side, so it sits centred in the
                        // 20-pixel cell.
                        g.fillOval(x + 5, y + 5, CELL_SIZE - 10, CELL_SIZE - 10);
                    } else if (cell > 0) {
                        String count = String.valueOf(cell);
                        g.setColor(Color.BLUE);
                        // Centres the digit across the cell, so a string 7 pixels wide starts at x
                        // + 6. The baseline is half the cell plus half the ascent, lifted 2
                        // pixels.
                        g.drawString(count, x + (CELL_SIZE - fm.stringWidth(count)) / 2,
                                     y + (CELL_SIZE + fm.getAscent()) / 2 - 2);
                    }
                } else {
                    g.setColor(Color.GRAY);
                    g.fill3DRect(x, y, CELL_SIZE, CELL_SIZE, true);
                    if (cell == CELL_MARKED_AS_MINE || cell == CELL_MINE_WRONGLY_MARKED) {
                        g.setColor(Color.RED);
                        // The flag is a red triangle from (6,4) out to (15,8) and back to (6,12),
                        // on a black pole that runs down to y + 16.
                        g.fillPolygon(new int[] {x + 6, x + 15, x + 6}, new int[] {y + 4, y + 8, y + 12}, 3);
                        g.setColor(Color.BLACK);
                        g.drawLine(x + 6, y + 4, x + 6, y + 16);
                    }
                    // A wrongly marked cell also passes the test above, so the cross is drawn in
                    // the black left by the flag pole. It runs corner to corner, 2 pixels in from
                    // the edges.
                    if (cell == CELL_MINE_WRONGLY_MARKED) {
                        g.drawLine(x + 2, y + 2, x + CELL_SIZE - 3, y + CELL_SIZE - 3);
                        g.drawLine(x + 2, y + CELL_SIZE - 3, x + CELL_SIZE - 3, y + 2);
                    }
                }
                g.setColor(Color.DARK_GRAY);
                // drawRect covers width plus one pixels, so CELL_SIZE - 1 keeps each outline
                // inside its own cell. It is drawn last so that it frames the cell in every state.
                g.drawRect(x, y, CELL_SIZE - 1, CELL_SIZE - 1);
            }
        }
        // Frees the graphics context; the image stays usable.
        g.dispose();
        return image;
    }

    /**
     * Draws the two mode buttons, "Expose" and "Mark mines"; the one in force is shown pressed.
     */
    private BufferedImage drawControls(MineSweeperSnapshot snap) {
        BufferedImage image = new BufferedImage(2 * BUTTON_WIDTH, BUTTON_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setFont(FONT);
        // Exactly one button is shown pressed: Expose when not marking, Mark mines when marking.
        drawButton(g, 0, "Expose", !snap.isMineMarkerToggling());
        drawButton(g, BUTTON_WIDTH, "Mark mines", snap.isMineMarkerToggling());
        g.dispose();
        return image;
    }

    private void drawButton(Graphics2D g, int x, String label, boolean pressed) {
        FontMetrics fm = g.getFontMetrics();
        g.setColor(pressed ? Color.GRAY : Color.LIGHT_GRAY);
        // The face is raised when not pressed and sunken when pressed, and the label turns white
        // on the darker pressed face.
        g.fill3DRect(x, 0, BUTTON_WIDTH, BUTTON_HEIGHT, !pressed);
        g.setColor(pressed ? Color.WHITE : Color.BLACK);
        // The label is centred the same way as the cell counts, so a label 60 pixels wide starts
        // at x + 20.
        g.drawString(label, x + (BUTTON_WIDTH - fm.stringWidth(label)) / 2, (BUTTON_HEIGHT + fm.getAscent()) / 2 - 2);
    }
}
