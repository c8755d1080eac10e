/*
 * Plays the launched Memory Activity under Robolectric, using touches, trackball events and
 * options-menu items. The tests read the results from the counter and message TextViews, from
 * toasts, and from a board snapshot parsed out of the shadow canvas description. touch records the
 * message line whenever the counter moves, so mMessageByTry holds one entry per try. playGame
 * first fixes the layout with setBoardPiece and then plays a known sequence of misses and matches.
 * Several tests call launch again to start from a fresh Activity, view and list.
 */
package fenviria.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game through the launched Memory Activity. Robolectric's canvas records each bitmap
 * drawn with its resource name and place, which is how the tests see the board.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryTest
{
    /**
     * The groups are the resource name, x, y and height. The height serves as the cell size, so a
     * bitmap drawn at (120.0,60.0) with height=60.0 lands under key "2,1".
     */
    private static final Pattern DRAWN = Pattern.compile("drawable/(\\w+) at \\(([\\d.]+),([\\d.]+)\\) with height=([\\d.]+)");

    private Memory mActivity;
    private MemoryView mView;
    private TextView mCounter;
    private TextView mMessage;
    private int mSide;
    /**
     * Holds one entry per counted try, in order, so index i is the message shown after try i+1.
     */
    private List<String> mMessageByTry;

    @Before public void launch()
    {
        // setup() drives the Activity through creation and resume, so the board has been laid out
        // and has a width before any test touches it.
        mActivity = Robolectric.buildActivity(Memory.class).setup().get();
        mView = mActivity.findViewById(R.id.board);
        mCounter = mActivity.findViewById(R.id.counter);
        mMessage = mActivity.findViewById(R.id.message_line);
        // Six matches the board the Activity opens with, which startOpensSixBySixBoard checks as
        // 36 cells.
        mSide = 6;
        mMessageByTry = new ArrayList<String>();
    }

    private String text(int resId)
    {
        return mActivity.getString(resId);
    }

    private int face(String name)
    {
        // Returns the drawable id that setBoardPiece expects, or 0 if no drawable has that name.
        return mActivity.getResources().getIdentifier(name, "drawable", mActivity.getPackageName());
    }

    /** Name of the bitmap drawn at the top left of each cell, keyed "x,y" in cells, after a draw. */
    private Map<String, String> drawBoard()
    {
        // The bitmap is square, width by width, sized to the view's width.
        Canvas canvas = new Canvas(Bitmap.createBitmap(mView.getWidth(), mView.getWidth(), Bitmap.Config.ARGB_8888));
        mView.draw(canvas);
        Map<String, String> board = new LinkedHashMap<String, String>();
        Matcher m = DRAWN.matcher(Shadows.shadowOf(canvas).getDescription());
        while (m.find())
        {
            // Integer division of the pixel position by the drawn height gives the cell index. put
            // replaces an earlier value at the same key, so each key ends up holding the last
            // bitmap drawn in that cell.
            int size = (int) Float.parseFloat(m.group(4));
            board.put((int) Float.parseFloat(m.group(2)) / size + "," + (int) Float.parseFloat(m.group(3)) / size, m.group(1));
        }
        return board;
    }

    private String faceAt(int x, int y)
    {
        // Returns null when nothing was drawn at that cell.
        return drawBoard().get(x + "," + y);
    }

    /** Touches cell c, counted row by row, and notes the message line whenever the counter moves. */
    private void touch(int c)
    {
        // The counter text is kept so that a counted try can be told apart from a touch the board
        // ignored.
        String before = mCounter.getText().toString();
        long now = SystemClock.uptimeMillis();
        // The width is divided as an int before the float conversion. For a 480 px view and side
        // 6, the cell is 80, and cell c=7 is touched at ((1+0.5)*80, (1+0.5)*80) = (120,120).
        float cell = mView.getWidth() / mSide;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (c % mSide + 0.5f) * cell, (c / mSide + 0.5f) * cell, 0);
        mView.dispatchTouchEvent(down);
        // As touchOpensComparesAndRemovesPairs shows, a try is counted when a touch finds two
        // cards already open. Only then is the message recorded.
        if (!before.equals(mCounter.getText().toString()))
            mMessageByTry.add(mMessage.getText().toString());
    }

    /** Lays face a<p> on cells 2p and 2p+1 of the 6x6 board and plays it to its end, missing first: misses + 17 tries. */
    private void playGame(int misses)
    {
        // Cells 0 and 1 get a0, cells 2 and 3 get a1, and so on up to a17 on cells 34 and 35,
        // giving 18 pairs.
        for (int c = 0; c < 36; c++)
            mView.setBoardPiece(c % 6, c / 6, face("a" + c / 2));
        int cell = 0;
        // There are 2*misses+1 touches. The first opens a card, each odd touch opens a second
        // card, and each later even touch compares the two open cards and then opens a new one.
        // With misses=1, cells 0, 2 and 4 are touched, and touching 4 counts the 0/2 miss.
        for (int i = 0; i <= 2 * misses; i++)
        {
            cell = 2 * (i % 3);          // three different faces: every comparison misses
            touch(cell);
        }
        // Opens the partner of the last card opened, so the next touch counts a match.
        touch(cell + 1);
        // Skips the pair just matched and touches every other cell in order. With misses=0 that
        // pair is cells 0 and 1, so touching starts at 2.
        for (int c = 0; c < 36; c++)
            if (c / 2 != cell / 2)
                touch(c);
    }

    @Test public void startOpensSixBySixBoard()
    {
        assertEquals("Counter:0", mCounter.getText().toString());
        assertEquals(text(R.string.startgame), mMessage.getText().toString());
        Map<String, String> board = drawBoard();
        assertEquals(36, board.size());
        assertEquals("k3", board.get("5,5"));
    }

    @Test public void touchOpensComparesAndRemovesPairs()
    {
        mView.setBoardPiece(0, 0, face("a0"));
        mView.setBoardPiece(5, 5, face("a0"));
        mView.setBoardPiece(1, 0, face("a1"));
        mView.setBoardPiece(2, 0, face("a2"));
        touch(0);
        assertEquals("a0", faceAt(0, 0));
        touch(0);                       // already open: not chosen again
        touch(35);
        assertEquals("Counter:0", mCounter.getText().toString());
        touch(1);                       // compares the pair, then opens itself
        assertEquals("Counter:1", mCounter.getText().toString());
        assertEquals(text(R.string.firstpair), mMessage.getText().toString());
        assertEquals("empty", faceAt(0, 0));
        assertEquals("empty", faceAt(5, 5));
        assertEquals("a1", faceAt(1, 0));
        touch(2);
        touch(0);                       // empty: can't be chosen
        assertEquals("Counter:1", mCounter.getText().toString());
        touch(3);                       // a mismatch stays on the board, closed
        assertEquals("Counter:2", mCounter.getText().toString());
        assertEquals("k3", faceAt(1, 0));
        assertEquals("k3", faceAt(2, 0));
        assertEquals(text(R.string.firstpair), mMessage.getText().toString());
    }

    @Test public void pairMessagesFollowTheTries()
    {
        // With no misses, try n finds pair n, so mMessageByTry.get(n-1) is the message after the
        // nth pair.
        playGame(0);
        assertEquals(text(R.string.firstpair), mMessageByTry.get(0));
        assertEquals(text(R.string.playing), mMessageByTry.get(1));
        assertEquals(text(R.string.s4th), mMessageByTry.get(4));
        assertEquals(text(R.string.s8th), mMessageByTry.get(8));
        assertEquals(text(R.string.s12th), mMessageByTry.get(12));
        assertEquals(text(R.string.s13th), mMessageByTry.get(13));
        assertEquals(text(R.string.playing), mMessageByTry.get(14));
        // Relaunching replaces the Activity, the view and the message list, so the second game
        // starts with a counter of 0.
        launch();
        playGame(6);                    // the 9th of 18 pairs is found on try 15
        // Index 5 is the sixth miss, before any pair has been found, so the start message still
        // shows.
        assertEquals(text(R.string.startgame), mMessageByTry.get(5));
        assertEquals(text(R.string.halfway), mMessageByTry.get(14));
    }

    @Test public void trackballMovesFromLastPositionAndPressOpens()
    {
        mView.setBoardPiece(1, 0, face("a0"));
        mView.setBoardPiece(2, 1, face("a1"));
        long now = SystemClock.uptimeMillis();
        // Four times step is the cell width plus 4, so a move carries the cursor just past one
        // cell boundary.
        float step = mView.getWidth() / 6 / 4f + 1;    // a move is scaled by four times its precision, 1 here
        mActivity.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, step, 0, 0));
        // A trackball press opens the cell under the cursor, which the assertion expects to be
        // (1,0) after one move to the right.
        mActivity.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("a0", faceAt(1, 0));
        // This second move starts from (1,0), not from the corner, and lands on (2,1).
        mActivity.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, step, step, 0));
        mActivity.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("a1", faceAt(2, 1));
        // Two open cards don't count a try yet, so the first card is still showing.
        assertEquals("a0", faceAt(1, 0));
    }

    @Test public void lastPairEndsGameWithRatingAndSmiley()
    {
        playGame(0);
        assertEquals("Counter:17", mCounter.getText().toString());
        assertEquals(text(R.string.endgame), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.briljant), mMessage.getText().toString());
        Map<String, String> drawn = drawBoard();
        // Once the game has ended, only the smiley bitmap is drawn, in the top-left cell.
        assertEquals(1, drawn.size());
        assertEquals("cool", drawn.get("0,0"));
    }

    @Test public void ratingFallsWithTheTries()
    {
        int[] misses = { 31, 35, 39, 40 };     // 48, 52, 56 and 57 tries on 6x6
        int[] rating = { R.string.wdone, R.string.avg, R.string.cbetter, R.string.notgood };
        String[] smiley = { "happy", "winky", "sad", "weepy" };
        for (int i = 0; i < misses.length; i++)
        {
            // Each rating needs a fresh game, so the Activity is relaunched before each play.
            launch();
            playGame(misses[i]);
            assertEquals("Counter:" + (misses[i] + 17), mCounter.getText().toString());
            assertEquals(text(rating[i]), mMessage.getText().toString());
            assertEquals(smiley[i], faceAt(0, 0));
        }
    }

    @Test public void setBoardPiecePlacesFaceOnlyInsideBoard()
    {
        mView.setBoardPiece(2, 3, face("e7"));
        Map<String, String> before = drawBoard();
        // On the 6x6 board, coordinates of -1 and 8 are outside it, so the drawing must stay
        // exactly as before.
        mView.setBoardPiece(-1, 0, face("e7"));
        mView.setBoardPiece(8, 8, face("e7"));
        assertEquals(before, drawBoard());
        // Cell 20 is column 20 % 6 = 2, row 20 / 6 = 3, where e7 was placed.
        touch(3 * 6 + 2);
        assertEquals("e7", faceAt(2, 3));
    }

    @Test public void lowViewPlaysSixByFour()
    {
        // At a height of 299 the board draws 24 cells, and key "5,3" shows it has six columns and
        // four rows.
        mView.setBoardDimensions(mView.getWidth(), 299);
        Map<String, String> board = drawBoard();
        assertEquals(24, board.size());
        assertTrue(board.containsKey("5,3"));
        assertEquals("Counter:0", mCounter.getText().toString());
        choose(R.id.board4);            // one line less keeps 4x3 even
        assertEquals(12, drawBoard().size());
        choose(R.id.board8);
        assertEquals(48, drawBoard().size());
        launch();
        ((View) mView.getParent()).setPadding(40, 0, 0, 0);    // 280 px wide, and as high, off the parent's edges
        // idle runs the layout pass that setPadding queued, so the height read below is the new
        // one.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(280, mView.getHeight());
        assertEquals(24, drawBoard().size());
    }

    private void choose(int itemId)
    {
        // The item is routed through the window's options panel. assertTrue checks that it was
        // handled.
        assertTrue(mActivity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0));
    }

    /** Opens every cell of a side x side board but the last, one by one: how often each face shows. */
    private Map<String, Integer> openAllButLast(int side)
    {
        // touch uses mSide to find cell centres, so it has to match the new board.
        mSide = side;
        Map<String, Integer> count = new HashMap<String, Integer>();
        for (int c = 0; c < side * side - 1; c++)
        {
            touch(c);
            // faceAt draws again after each touch, so the face counted is the one shown right
            // after that card opened.
            count.merge(faceAt(c % side, c / side), 1, Integer::sum);
        }
        return count;
    }

    @Test public void cheatOpensMatchingCardForFiveTries()
    {
        mView.setBoardPiece(0, 0, face("a0"));
        mView.setBoardPiece(4, 3, face("a0"));
        // Exactly one card is open when the cheat is chosen.
        touch(0);
        choose(R.id.cheat);
        // The cheat adds five to the counter and shows the open card's match at (4,3).
        assertEquals("Counter:5", mCounter.getText().toString());
        assertEquals(text(R.string.cheat_info), mMessage.getText().toString());
        assertEquals("a0", faceAt(4, 3));
    }

    @Test public void cheatWarnsUnlessExactlyOneCardIsOpen()
    {
        // With no card open, the cheat only warns: the counter stays at 0 and all 36 backs are
        // drawn.
        choose(R.id.cheat);
        assertEquals(text(R.string.cheat_warning), mMessage.getText().toString());
        assertEquals("Counter:0", mCounter.getText().toString());
        assertEquals(36, Collections.frequency(drawBoard().values(), "k3"));
        touch(0);
        touch(1);
        // Clearing the message means the warning checked below must come from this second cheat.
        mMessage.setText("");
        choose(R.id.cheat);
        assertEquals(text(R.string.cheat_warning), mMessage.getText().toString());
        assertEquals("Counter:0", mCounter.getText().toString());
        // Two cards are open, so 34 backs remain and the cheat changes nothing.
        assertEquals(34, Collections.frequency(drawBoard().values(), "k3"));
    }

    @Test public void themeStartsNewGameWithItsFaces()
    {
        touch(0);
        touch(1);
        touch(2);
        // Choosing a theme mid-game resets the counter and the message, even with cards open.
        choose(R.id.theme3);
        assertEquals("Counter:0", mCounter.getText().toString());
        assertEquals(text(R.string.startgame), mMessage.getText().toString());
        // Every face shown in the new game must match "e" followed by digits.
        for (String shown : openAllButLast(6).keySet())
            assertTrue(shown, shown.matches("e\\d+"));
    }

    @Test public void boardSizeStartsNewGameAlsoAfterTheEnd()
    {
        playGame(0);
        // A size item still starts a new game after the previous one has ended.
        choose(R.id.board8);
        assertEquals("Counter:0", mCounter.getText().toString());
        assertEquals(text(R.string.startgame), mMessage.getText().toString());
        assertEquals(64, drawBoard().size());
        Map<String, Integer> faces = openAllButLast(8);
        // Across the 63 cards opened, 32 distinct faces appear and none appears more than twice.
        assertEquals(32, faces.size());
        assertEquals(2, (int) Collections.max(faces.values()));
        choose(R.id.board4);
        assertEquals("Counter:0", mCounter.getText().toString());
        // On the 4x4 board, 15 opened cards show the board's 8 faces.
        faces = openAllButLast(4);
        assertEquals(8, faces.size());
        assertEquals(2, (int) Collections.max(faces.values()));
        choose(R.id.board4);            // the size in play starts anew too
        assertEquals("Counter:0", mCounter.getText().toString());
        assertEquals(16, Collections.frequency(drawBoard().values(), "k2"));   // all closed, the next back
    }
}
