/*
 * Plays the unmodified web application over HTTP against one container shared by all tests in the
 * class. Each test signs up its own user, so their points don't interfere. The match-game test
 * replays the server's moves on a local MatchGameModel to learn the winner, and from that the
 * expected page and score. The minesweeper test accepts either outcome of a fixed click, and the
 * last two tests check how login and configuration refuse requests.
 */
package com.obnero.dratafen.demos.gamepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obnero.dratafen.demos.gamepack.framework.GameConstants;
import com.obnero.dratafen.demos.gamepack.host.GamePackServer;
import com.obnero.dratafen.demos.gamepack.matchgame.MatchGameModel;
import com.obnero.dratafen.demos.gamepack.matchgame.MatchGameMove;

/** The gamepack as shipped (JDBC user manager on H2), played over HTTP in the embedded container. */
public class GamePackWebTest {
    private static Server server;

    @BeforeClass
    public static void startContainer() throws Exception {
        // The relative path resolves against the working directory, so tests run from the project
        // root.
        server = GamePackServer.start(0, "013_gamepack/src/main/webapp");
    }

    @AfterClass
    public static void stopContainer() throws Exception {
        server.stop();
    }

    @Test
    public void signUpLogInAndPlayAMatchGameToTheModelsScore() throws Exception {
        // Signup uses one client and login a fresh one, so the login cannot ride on the signup's
        // session.
        assertEquals(302, new GamePackClient(server).signup("ann", "Ann", "secret").statusCode());
        GamePackClient ann = new GamePackClient(server);
        HttpResponse<String> login = ann.post("login", "userid", "ann", "password", "secret");
        assertEquals(302, login.statusCode());
        // The redirect after login is expected to point at the game-hall page.
        assertTrue(login.headers().firstValue("Location").get().contains("jsp/gamepack/gamehall_left.jsp"));
        // A new user starts with 10 points. The page shows 5 once a game starts, and the end score
        // is 15 after a win or 5 after a loss.
        assertEquals(10, ann.points());

        assertTrue(ann.get("controller?command=new&gameId=matchgame").body().contains("Welcome to Match Game"));
        String page = ann.get("controller?command=start&mode=normal").body();
        assertTrue(page.contains("You currently have 5 points."));

        // the same moves on the model alone give the winner
        MatchGameModel model = new MatchGameModel();
        // The local model gets a move of count 20 with none taken, and a snapshot, before any user
        // move. This is meant to bring it to the same state as the server's fresh game.
        model.play(new MatchGameMove(20, 0));
        model.getSnapshot();
        // The loop ends when the local model reports game over. The guard fails the test after 20
        // moves, so a disagreement between model and server cannot loop forever.
        for (int moves = 0; !model.isGameOver(); moves++) {
            assertTrue("game does not end", moves < 20);
            // Each page carries the current count in a form field. That exact count is sent back
            // with numGrab=1 and played on the model, keeping the two in step.
            String count = GamePackClient.find(page, "name=\"count\" value=\"(\\d+)\"");
            page = ann.get("controller?count=" + count + "&numGrab=1").body();
            model.play(new MatchGameMove(Integer.parseInt(count), 1));
        }
        // The model's winner decides which message and score to expect: 15 points after a win, 5
        // after a loss.
        boolean userWins = model.getWinner() == GameConstants.WINNER_IS_USER;
        assertTrue(page.contains(userWins ? "You Win!" : "so you LOSE!!!"));
        assertEquals(userWins ? 15 : 5, ann.points());
        // the contents frame shows the game hall again
        assertTrue(ann.get("controller?command=refresh&frame=contents").body().contains("Points: " + (userWins ? 15 : 5)));
    }

    @Test
    public void aMineSweeperMoveRevealsCells() throws Exception {
        GamePackClient bob = new GamePackClient(server);
        assertEquals(302, bob.signup("bob", "Bob", "pw").statusCode());
        bob.get("controller?command=new&gameId=minesweeper");
        String board = bob.get("controller?command=start&mode=normal").body();
        // A fresh board is counted by its area elements carrying a row parameter, 100 in all.
        assertEquals(100, GamePackClient.count(board, "<area[^>]*row="));

        // marking keeps the cell hidden and counts it
        bob.get("controller?mark=start");
        board = bob.get("controller?row=0&column=0").body();
        assertTrue(board.contains("marked: 1"));
        assertEquals(100, GamePackClient.count(board, "<area[^>]*row="));

        bob.get("controller?mark=end");
        // This first real click may hit a mine. Either the loss message shows and points drop to
        // 0, or fewer than 100 hidden cells remain and points stay at 5.
        board = bob.get("controller?row=5&column=5").body();
        boolean lost = board.contains("BOOM! You LOSE!!!");
        assertTrue(lost || GamePackClient.count(board, "<area[^>]*row=") < 100);
        assertEquals(lost ? 0 : 5, bob.points());

        // The image URL is taken from the page as a relative path, so the client's base URL
        // resolves it.
        String imageURL = GamePackClient.find(board, "src=\"(image\\?id=minemap[^\"]*)\"");
        HttpResponse<byte[]> image = bob.getBytes(imageURL);
        assertEquals("image/jpeg", image.headers().firstValue("Content-Type").get());
        // ImageIO.read returns null for bytes it cannot decode, hence the null check before the
        // width is read.
        BufferedImage map = ImageIO.read(new ByteArrayInputStream(image.body()));
        assertNotNull(map);
        assertEquals(200, map.getWidth());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheLoginPagesMessage() throws Exception {
        GamePackClient carl = new GamePackClient(server);
        assertEquals(302, carl.signup("carl", "Carl", "right").statusCode());
        HttpResponse<String> login = new GamePackClient(server).post("login", "userid", "carl", "password", "wrong");
        // A refused login answers 200 with the login page, instead of redirecting.
        assertEquals(200, login.statusCode());
        assertTrue(login.body().contains("<p class=\"error\">Can't find the user with this name and password</p>"));
        assertTrue(login.body().contains("<form name=\"login\""));
    }

    @Test
    public void theConfigPageIsSentAsHtmlToALoggedInUserOnly() throws Exception {
        GamePackClient dave = new GamePackClient(server);
        assertEquals(302, dave.signup("dave", "Dave", "pw").statusCode());
        HttpResponse<String> config = dave.get("config");
        // orElse("") makes a missing header fail the assertion rather than throw
        // NoSuchElementException.
        assertTrue(config.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        assertTrue(config.body().contains("<form name=\"input\" action=\"config\" method=\"post\">"));

        // a visitor who has not logged in removes no users
        HttpResponse<String> refused = new GamePackClient(server).post("config?Action=RemoveAllUsers");
        assertTrue(refused.body().contains("Sorry, you are not logged in."));
        // dave can still log in after the refused request, which shows the users were not removed.
        assertEquals(302, new GamePackClient(server).post("login", "userid", "dave", "password", "pw").statusCode());
    }
}
