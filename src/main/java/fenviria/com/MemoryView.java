/*
 * Runs a pairs-matching memory game inside a square custom View. The grid of face-down cards is
 * filled with drawable resource IDs, shuffled, and turned over by touch or trackball. Constructors
 * call iniBoard to load the card back and the default image set, and a layout change calls
 * setBoardDimensions, which calls initPieces to deal a new board. Input goes through boardPoint to
 * setActiveCell, which opens cards, compares two open cards on the next selection and counts
 * tries. onDraw paints cards and cursor, or a rating smiley once the game has ended.
 * setMessageLine must be called before play, because msgLine is used without a null check when a
 * pair is found.
 */
package fenviria.com;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MemoryView extends View
{
    /**
     * Marker stored in mBoard for a removed card. Every other cell value is a drawable resource
     * ID, and 0 is never a valid Android resource ID, so the two cannot collide.
     */
    public static final int EMPTY_CELL  = 0;
    private static final int MAX_ACTIVE_CELLS = 2;

    /**
     * Capacity of mBoard in each direction. Board sizes passed to initPieces must not exceed this,
     * because mBoard is allocated with it.
     */
    public static final int BOARDSIZE = 8;

    private Paint mPaint;
    private int mcxCell;
    private int mWidth;

    private Resources mRes;
    private Context mContext;

    /**
     * Indexed [x][y], column first, and holds the face image's resource ID for each cell, or
     * EMPTY_CELL once its pair has been found.
     */
    private int[][] mBoard = new int[BOARDSIZE][BOARDSIZE];
    private Bitmap[] mBitmap = new Bitmap[3]; // 0 is the card back, 1 the empty cell
    /**
     * Index of the last open card in xActive/yActive: -1 when none is open, 0 for one, 1 for two.
     * It reaches 2 only briefly inside setActiveCell, before validateActiveCells resets it.
     */
    private int m_nrActiveCells = -1;                      // two active cells to compare (array 0 and 1)
    private int[] xActive = new int[MAX_ACTIVE_CELLS];
    private int[] yActive = new int[MAX_ACTIVE_CELLS];

    private TextView mTextView;			// to show the nr of tries

    private int mXCursor;
    private int mYCursor;

    private int mCurX;
    private int mCurY;

    /**
     * Columns and rows in play, overwritten by initPieces. myBoardSize can be smaller than
     * mxBoardSize on a low view.
     */
    private int mxBoardSize = 6;
    private int myBoardSize = 6;

    /**
     * Set to 1 when the view is under 300 pixels tall. initPieces then removes rows and uses fewer
     * images so the cards still form complete pairs.
     */
    private int mOneLineLess = 0;
    private int mPairsFound = 0;
    /**
     * Read only by the halfway test in validateActiveCells.
     */
    private int mMaxSelections = 0;	// number of pairs on the board minus one

    private boolean mGameEnded = false;  // this Memory Example game ends after solving one board with the found smiley = bitmap
    /**
     * Index 0..4 into the smiley images in drawSmiley, chosen by drawMsgLineEndGame from the try
     * count.
     */
    private int m_smiley = 0;            // initially a cool smiley

    /**
     * Incremented on each selection that follows two open cards, plus 5 for each use of showCards.
     * Reset to 0 by initPieces.
     */
    private int mTries;

    private TextView msgLine;

    /**
     * Used by 6x6 boards and by sizes other than 6 and 8. initPieces advances it on each deal, so
     * successive deals on those sizes alternate image ranges and card backs.
     */
    private int m_cardSet = 0;              // offset of the card set in m_cardImage
    private int[] m_cardImage = new int[32]; // used for the Memory game

    final float m_scale;
    final float m_xdpi;
    final float m_ydpi;

    public MemoryView(Context context)
    {
        super(context);
        m_scale = context.getResources().getDisplayMetrics().density;
        m_xdpi  = context.getResources().getDisplayMetrics().xdpi;
        m_ydpi  = context.getResources().getDisplayMetrics().ydpi;
        // Must run before the first layout, because initPieces reads m_cardImage and mBitmap,
        // which iniBoard fills.
        iniBoard(context);
    }

    public MemoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_scale = context.getResources().getDisplayMetrics().density;
        m_xdpi  = context.getResources().getDisplayMetrics().xdpi;
        m_ydpi  = context.getResources().getDisplayMetrics().ydpi;
        iniBoard(context);
    }

    public MemoryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        m_scale = context.getResources().getDisplayMetrics().density;
        m_xdpi  = context.getResources().getDisplayMetrics().xdpi;
        m_ydpi  = context.getResources().getDisplayMetrics().ydpi;
        iniBoard(context);
    }

    /**
     * Shows a Toast, then rates the finished game: the lower mTries is against thresholds derived
     * from the board size, the better the message and smiley.
     */
    private void drawMsgLineEndGame()
    {
        int duration = Toast.LENGTH_SHORT;
        int minNr = (mxBoardSize*myBoardSize)/2;
        int range   = (mxBoardSize*myBoardSize)/2;
        Toast errmsg = Toast.makeText(mContext, R.string.endgame, duration);
        errmsg.show();
        // Example for a 6x6 board: minNr = 18 + 8 = 26 and range = 18, so at most 44 tries is
        // briljant, up to 48 wdone, 52 avg, 56 cbetter, and more than 56 notgood. An 8x8 board
        // gives 32 + 14 + 32 = 78. Other widths add no offset, so a 4x4 board gives 8 + 8 = 16.
        if (mxBoardSize==8)
        	minNr += 14;   // two different minimums
        else
        	if (mxBoardSize==6)
        	minNr += 8;
        if (mTries <= minNr+range) {
        	msgLine.setText(R.string.briljant);	 // get different smiley depending on the nr of tries made for a correct game
        	m_smiley = 0;
        	}
        else
        if (mTries <= minNr+range+4) {
        	m_smiley = 1;
        	msgLine.setText(R.string.wdone);	
        	}
        else
        if (mTries <= minNr+range+8) {
        	m_smiley = 2;
        	msgLine.setText(R.string.avg);	
        	}
        else
        if (mTries <= minNr+range+12) {
        	m_smiley = 3;
        	msgLine.setText(R.string.cbetter);	
        	}
        else
        	if (mTries > minNr+range+12) {
        		m_smiley = 4;
        		msgLine.setText(R.string.notgood);
        		}
    }

    /**
     * Returns the selection to "no card open", so the next valid selection is stored at index 0.
     */
    private void clearActiveCells()
    {
    	yActive[1] = -1;
    	yActive[0] = -1;
        xActive[1] = -1;     // two active cells to compare
        xActive[0] = -1;     // two active cells to compare
        m_nrActiveCells = -1;
    }

    private boolean oneCardSelected()
    {
    	return ((m_nrActiveCells==0));
    }

    /**
     * Called right after a second card is opened. When all pairs but one are found, the two
     * remaining cards must be the last pair, so the game ends without a further click. That last
     * pair never passes through validateActiveCells, so mPairsFound and mTries do not count it.
     * Example: on 6x6 (18 pairs), the game ends when 17 are found and two cards are open.
     */
    private void lastCardSelectedCheck()
    {
        if ((m_nrActiveCells==1) && (mPairsFound == (mxBoardSize*myBoardSize)/2-1))
        {
        mGameEnded = true;
        drawMsgLineEndGame();
        }
    }

    /**
     * Returns true for a cell that cannot be selected: one of the currently open cards, or an
     * empty cell. False means a face-down card. drawPieces also uses a true result on a non-empty
     * cell to show its face.
     */
    private boolean isActiveOrEmptyCell(int x,int y)
    {
        boolean result = true;  // FALSE if it is possible to select this cell
        // The loop runs only when at least one card is open, and it stops at index 1 even if
        // m_nrActiveCells has gone past it.
        if (m_nrActiveCells>=0)
        for (int i=0;i<=m_nrActiveCells && i<MAX_ACTIVE_CELLS;i++)
         {
           if ((xActive[i]==x) && (yActive[i]==y))
             return(result);
         }
        if (mBoard[x][y]!=EMPTY_CELL) result = false;
    return(result);
    }

    /**
     * Receives the try count from before this comparison is added. For counts 4 to 13 it
     * overwrites the pair message that validateActiveCells has just written.
     */
    void showFunnyMessage(int iTries)
    {
      switch(iTries) {
       case 4: msgLine.setText(R.string.s4th); break;
       case 5: msgLine.setText(R.string.s5th); break;
       case 6: msgLine.setText(R.string.s6th); break;
       case 7: msgLine.setText(R.string.s7th); break;
       case 8: msgLine.setText(R.string.s8th); break;
       case 9: msgLine.setText(R.string.s9th); break;
       case 10: msgLine.setText(R.string.s10th); break;
       case 11: msgLine.setText(R.string.s11th); break;
       case 12: msgLine.setText(R.string.s12th); break;
       case 13: msgLine.setText(R.string.s13th); break;
       default: break;
       }
    }

    /**
     * Compares the two open cards by resource ID. On a match both cells are emptied and the pair
     * is counted. In every case the selection is cleared, so callers must have exactly two cards
     * open.
     */
    private boolean validateActiveCells()
    {
        boolean bPairFound = false;
        if (mBoard[xActive[0]][yActive[0]]==mBoard[xActive[1]][yActive[1]])
           {                      // when the two bitmaps are the same, clicked two cells
            // the pair is found, remove the two cards from the board, act as if empty
            mBoard[xActive[0]][yActive[0]] = EMPTY_CELL;
            mBoard[xActive[1]][yActive[1]] = EMPTY_CELL;
            mPairsFound++;    // nr of pairs found

            bPairFound = true;
         	if (mPairsFound==1)
         		msgLine.setText(R.string.firstpair);	
            else if (mMaxSelections+1==mPairsFound*2)  // this tells the user he is halfway
            	msgLine.setText(R.string.halfway);
            else
        	    msgLine.setText(R.string.playing);
           }
        clearActiveCells();
        return(bPairFound);
    }

    /**
     * Handles one selection. The first and second face-down cards are simply opened. A third
     * selection first compares the two open ones, then opens the new card as the first of a new
     * selection. Returns true if the cell was selectable.
     */
    private boolean setActiveCell(int x,int y)
    {
        boolean result = false;
        // Clicking an open or empty cell is ignored, so a pair cannot be made by selecting the
        // same card twice.
        if (!isActiveOrEmptyCell(x,y))
        {
        m_nrActiveCells++;
        if ((m_nrActiveCells<MAX_ACTIVE_CELLS))
            {
            xActive[m_nrActiveCells] = x;
            yActive[m_nrActiveCells] = y;
            lastCardSelectedCheck();
            }
        else // two cards were already open: compare them, then open this one
            {
            // The comparison happens only on this later selection, so both open cards stay visible
            // until the player picks another card.
            if (validateActiveCells())
              showFunnyMessage(mTries);     // a pair has been found, draw a message on the msgLine

            mTries++; // move counter
            // validateActiveCells has reset the counter to -1, so this makes it 0 and the new card
            // becomes the first open card.
            m_nrActiveCells++;
            xActive[m_nrActiveCells] = x;
            yActive[m_nrActiveCells] = y;
            if (mTextView!=null)
                {
                String szData = "Counter:" + mTries;
                mTextView.setText(szData);
                }
            }
        result = true;  // still in the game, valid selection
        }
        return(result);
    }

	/**
	 * Cells are squares of mcxCell pixels. Example: with mcxCell 80, cell (2,3) covers left 160,
	 * top 240, right 240, bottom 320.
	 */
	private RectF getCellRect(int x, int y)   // calculate the rectangle that represents a board-cell
	{
  		RectF rf = new RectF();
  		rf.left = mcxCell * x;
  		rf.right = rf.left + mcxCell;
  		rf.top = mcxCell * y;
  		rf.bottom = rf.top + mcxCell;
  		return (rf);
	}

	// 32 bitmap resources per icon set
	private void setImageResources()    // the standard image set
	{
		// Every image-set method fills all 32 slots, because initPieces can read any index up to
		// 31 depending on board size and card set.
		int index=0;
      	m_cardImage[index++] = R.drawable.a0;  m_cardImage[index++] = R.drawable.a1; m_cardImage[index++] = R.drawable.a2; m_cardImage[index++] = R.drawable.a3;
		m_cardImage[index++] = R.drawable.a4;  m_cardImage[index++] = R.drawable.a5; m_cardImage[index++] = R.drawable.a6; m_cardImage[index++] = R.drawable.a7;
    	m_cardImage[index++] = R.drawable.a8;  m_cardImage[index++] = R.drawable.a9; m_cardImage[index++] = R.drawable.a10; m_cardImage[index++] = R.drawable.a11;
		m_cardImage[index++] = R.drawable.a12;  m_cardImage[index++] = R.drawable.a13; m_cardImage[index++] = R.drawable.a14; m_cardImage[index++] = R.drawable.a15;
    	m_cardImage[index++] = R.drawable.a16;  m_cardImage[index++] = R.drawable.a17; m_cardImage[index++] = R.drawable.a18; m_cardImage[index++] = R.drawable.a19;
		m_cardImage[index++] = R.drawable.a20;  m_cardImage[index++] = R.drawable.a21; m_cardImage[index++] = R.drawable.a22; m_cardImage[index++] = R.drawable.a23;
    	m_cardImage[index++] = R.drawable.a24;  m_cardImage[index++] = R.drawable.a25; m_cardImage[index++] = R.drawable.a26; m_cardImage[index++] = R.drawable.a27;
		m_cardImage[index++] = R.drawable.a28;  m_cardImage[index++] = R.drawable.a29; m_cardImage[index++] = R.drawable.a30; m_cardImage[index++] = R.drawable.a31;
	}

	private void sweetCalories()	// some kind of desserts
	{
		int index=0;
      	m_cardImage[index++] = R.drawable.e0;  m_cardImage[index++] = R.drawable.e1; m_cardImage[index++] = R.drawable.e2; m_cardImage[index++] = R.drawable.e3;
		m_cardImage[index++] = R.drawable.e4;  m_cardImage[index++] = R.drawable.e5; m_cardImage[index++] = R.drawable.e6; m_cardImage[index++] = R.drawable.e7;
    	m_cardImage[index++] = R.drawable.e8;  m_cardImage[index++] = R.drawable.e9; m_cardImage[index++] = R.drawable.e10; m_cardImage[index++] = R.drawable.e11;
		m_cardImage[index++] = R.drawable.e12;  m_cardImage[index++] = R.drawable.e13; m_cardImage[index++] = R.drawable.e14; m_cardImage[index++] = R.drawable.e15;
    	m_cardImage[index++] = R.drawable.e16;  m_cardImage[index++] = R.drawable.e17; m_cardImage[index++] = R.drawable.e18; m_cardImage[index++] = R.drawable.e19;
		m_cardImage[index++] = R.drawable.e20;  m_cardImage[index++] = R.drawable.e21; m_cardImage[index++] = R.drawable.e22; m_cardImage[index++] = R.drawable.e23;
    	m_cardImage[index++] = R.drawable.e24;  m_cardImage[index++] = R.drawable.e25; m_cardImage[index++] = R.drawable.e26; m_cardImage[index++] = R.drawable.e27;
		m_cardImage[index++] = R.drawable.e28;  m_cardImage[index++] = R.drawable.e29; m_cardImage[index++] = R.drawable.e30; m_cardImage[index++] = R.drawable.e31;
	}

	private void patchWork()	// some kind of patchwork
	{
		int index=0;
      	m_cardImage[index++] = R.drawable.f0;  m_cardImage[index++] = R.drawable.f1; m_cardImage[index++] = R.drawable.f2; m_cardImage[index++] = R.drawable.f3;
		m_cardImage[index++] = R.drawable.f4;  m_cardImage[index++] = R.drawable.f5; m_cardImage[index++] = R.drawable.f6; m_cardImage[index++] = R.drawable.f7;
    	m_cardImage[index++] = R.drawable.f8;  m_cardImage[index++] = R.drawable.f9; m_cardImage[index++] = R.drawable.f10; m_cardImage[index++] = R.drawable.f11;
		m_cardImage[index++] = R.drawable.f12;  m_cardImage[index++] = R.drawable.f13; m_cardImage[index++] = R.drawable.f14; m_cardImage[index++] = R.drawable.f15;
    	m_cardImage[index++] = R.drawable.f16;  m_cardImage[index++] = R.drawable.f17; m_cardImage[index++] = R.drawable.f18; m_cardImage[index++] = R.drawable.f19;
		m_cardImage[index++] = R.drawable.f20;  m_cardImage[index++] = R.drawable.f21; m_cardImage[index++] = R.drawable.f22; m_cardImage[index++] = R.drawable.f23;
    	m_cardImage[index++] = R.drawable.f24;  m_cardImage[index++] = R.drawable.f25; m_cardImage[index++] = R.drawable.f26; m_cardImage[index++] = R.drawable.f27;
		m_cardImage[index++] = R.drawable.f28;  m_cardImage[index++] = R.drawable.f29; m_cardImage[index++] = R.drawable.f30; m_cardImage[index++] = R.drawable.f31;
	}
	
	private void GoogleIcons()
	{
		int index=0;
        m_cardImage[index++] = R.drawable.g0; m_cardImage[index++] = R.drawable.g1; m_cardImage[index++] = R.drawable.g2; m_cardImage[index++] = R.drawable.g3;
		m_cardImage[index++] = R.drawable.g4; m_cardImage[index++] = R.drawable.g5; m_cardImage[index++] = R.drawable.g6; m_cardImage[index++] = R.drawable.g7;
		m_cardImage[index++] = R.drawable.g8; m_cardImage[index++] = R.drawable.g9; m_cardImage[index++] = R.drawable.g10; m_cardImage[index++] = R.drawable.g11;
		m_cardImage[index++] = R.drawable.g12; m_cardImage[index++] = R.drawable.g13; m_cardImage[index++] = R.drawable.g14; m_cardImage[index++] = R.drawable.g15;
        m_cardImage[index++] = R.drawable.g16; m_cardImage[index++] = R.drawable.g17; m_cardImage[index++] = R.drawable.g18; m_cardImage[index++] = R.drawable.g19;
		m_cardImage[index++] = R.drawable.g20; m_cardImage[index++] = R.drawable.g21; m_cardImage[index++] = R.drawable.g22; m_cardImage[index++] = R.drawable.g23;
		m_cardImage[index++] = R.drawable.g24; m_cardImage[index++] = R.drawable.g25; m_cardImage[index++] = R.drawable.g26; m_cardImage[index++] = R.drawable.g27;	
		m_cardImage[index++] = R.drawable.g28; m_cardImage[index++] = R.drawable.g29; m_cardImage[index++] = R.drawable.g30; m_cardImage[index++] = R.drawable.g31;
	}

	private void AlphabetIcons()
	{
		int index=0;
      	m_cardImage[index++] = R.drawable.h0; m_cardImage[index++] = R.drawable.h1; m_cardImage[index++] = R.drawable.h2; m_cardImage[index++] = R.drawable.h3;
		m_cardImage[index++] = R.drawable.h4; m_cardImage[index++] = R.drawable.h5; m_cardImage[index++] = R.drawable.h6; m_cardImage[index++] = R.drawable.h7;
		m_cardImage[index++] = R.drawable.h8; m_cardImage[index++] = R.drawable.h9; m_cardImage[index++] = R.drawable.h10; m_cardImage[index++] = R.drawable.h11;
		m_cardImage[index++] = R.drawable.h12; m_cardImage[index++] = R.drawable.h13; m_cardImage[index++] = R.drawable.h14; m_cardImage[index++] = R.drawable.h15;
      	m_cardImage[index++] = R.drawable.h16; m_cardImage[index++] = R.drawable.h17; m_cardImage[index++] = R.drawable.h18; m_cardImage[index++] = R.drawable.h19;
		m_cardImage[index++] = R.drawable.h20; m_cardImage[index++] = R.drawable.h21; m_cardImage[index++] = R.drawable.h22; m_cardImage[index++] = R.drawable.h23;
		m_cardImage[index++] = R.drawable.h24; m_cardImage[index++] = R.drawable.h25; m_cardImage[index++] = R.drawable.h26; m_cardImage[index++] = R.drawable.h27;	
		m_cardImage[index++] = R.drawable.h28; m_cardImage[index++] = R.drawable.h29; m_cardImage[index++] = R.drawable.h30; m_cardImage[index++] = R.drawable.h31;
	}

	private void verkeersBorden()
	{
		int index=0;
	  	m_cardImage[index++] = R.drawable.w0;   m_cardImage[index++] = R.drawable.w1;  m_cardImage[index++] = R.drawable.w2;  m_cardImage[index++] = R.drawable.w3;
		m_cardImage[index++] = R.drawable.w4;   m_cardImage[index++] = R.drawable.w5;  m_cardImage[index++] = R.drawable.w6;  m_cardImage[index++] = R.drawable.w7;
		m_cardImage[index++] = R.drawable.w8;   m_cardImage[index++] = R.drawable.w9;  m_cardImage[index++] = R.drawable.w10; m_cardImage[index++] = R.drawable.w11;
		m_cardImage[index++] = R.drawable.w12;  m_cardImage[index++] = R.drawable.w13; m_cardImage[index++] = R.drawable.w14; m_cardImage[index++] = R.drawable.w15;
	  	m_cardImage[index++] = R.drawable.w16;  m_cardImage[index++] = R.drawable.w17;  m_cardImage[index++] = R.drawable.w18; m_cardImage[index++] = R.drawable.w19;
		m_cardImage[index++] = R.drawable.w20;  m_cardImage[index++] = R.drawable.w21;  m_cardImage[index++] = R.drawable.w22; m_cardImage[index++] = R.drawable.w23;
		m_cardImage[index++] = R.drawable.w24;  m_cardImage[index++] = R.drawable.w25;  m_cardImage[index++] = R.drawable.w26; m_cardImage[index++] = R.drawable.w27;	
		m_cardImage[index++] = R.drawable.w28;  m_cardImage[index++] = R.drawable.w29;  m_cardImage[index++] = R.drawable.w30; m_cardImage[index++] = R.drawable.w31;
	}
	
	void flowefruitmix()
	{
		int index=0;
      	m_cardImage[index++] = R.drawable.b0;   m_cardImage[index++] = R.drawable.b1;  m_cardImage[index++] = R.drawable.b2;  m_cardImage[index++] = R.drawable.b3;
		m_cardImage[index++] = R.drawable.b4;   m_cardImage[index++] = R.drawable.b5;  m_cardImage[index++] = R.drawable.b6;  m_cardImage[index++] = R.drawable.b7;
		m_cardImage[index++] = R.drawable.b8;   m_cardImage[index++] = R.drawable.b9;  m_cardImage[index++] = R.drawable.b10; m_cardImage[index++] = R.drawable.b11;
		m_cardImage[index++] = R.drawable.b12;  m_cardImage[index++] = R.drawable.b13; m_cardImage[index++] = R.drawable.b14; m_cardImage[index++] = R.drawable.b15;
	  	m_cardImage[index++] = R.drawable.b16;  m_cardImage[index++] = R.drawable.b17; m_cardImage[index++] = R.drawable.b18; m_cardImage[index++] = R.drawable.b19;
		m_cardImage[index++] = R.drawable.b20;  m_cardImage[index++] = R.drawable.b21; m_cardImage[index++] = R.drawable.b22; m_cardImage[index++] = R.drawable.b23;
		m_cardImage[index++] = R.drawable.b24;  m_cardImage[index++] = R.drawable.b25; m_cardImage[index++] = R.drawable.b26; m_cardImage[index++] = R.drawable.b27;	
		m_cardImage[index++] = R.drawable.b28;  m_cardImage[index++] = R.drawable.b29; m_cardImage[index++] = R.drawable.b30; m_cardImage[index++] = R.drawable.b31;
	}
	
	/**
	 * Keeps the slot number while taking each image from one of the other sets. The 32 slot
	 * numbers are all different, so each slot still holds its own image and pairs match by
	 * identical ID.
	 */
	void totalMix()
	{
		int index=0;
      	m_cardImage[index++] = R.drawable.b0;   m_cardImage[index++] = R.drawable.g1;  m_cardImage[index++] = R.drawable.w2;  m_cardImage[index++] = R.drawable.h3;
		m_cardImage[index++] = R.drawable.b4;   m_cardImage[index++] = R.drawable.a5;  m_cardImage[index++] = R.drawable.e6;  m_cardImage[index++] = R.drawable.a7;
		m_cardImage[index++] = R.drawable.b8;   m_cardImage[index++] = R.drawable.g9;  m_cardImage[index++] = R.drawable.e10; m_cardImage[index++] = R.drawable.a11;
		m_cardImage[index++] = R.drawable.w12;  m_cardImage[index++] = R.drawable.h13; m_cardImage[index++] = R.drawable.e14; m_cardImage[index++] = R.drawable.g15;
	  	m_cardImage[index++] = R.drawable.w16;  m_cardImage[index++] = R.drawable.a17; m_cardImage[index++] = R.drawable.b18; m_cardImage[index++] = R.drawable.h19;
		m_cardImage[index++] = R.drawable.w20;  m_cardImage[index++] = R.drawable.b21; m_cardImage[index++] = R.drawable.e22; m_cardImage[index++] = R.drawable.b23;
		m_cardImage[index++] = R.drawable.w24;  m_cardImage[index++] = R.drawable.h25; m_cardImage[index++] = R.drawable.e26; m_cardImage[index++] = R.drawable.g27;	
		m_cardImage[index++] = R.drawable.w28;  m_cardImage[index++] = R.drawable.e29; m_cardImage[index++] = R.drawable.b30; m_cardImage[index++] = R.drawable.e31;
	}

    private void iniBoard(Context context)
    {
        // Lets the view take focus so it receives trackball events.
        setFocusable(true);
        mContext = context;

        mRes = context.getResources();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // STROKE style and blue color serve the cursor outline. drawBitmap uses the same Paint,
        // and drawCursor restores these values after drawing.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.0f);
        mPaint.setARGB(255, 0, 0, 255);

        // load the card back and the empty cell image
        mBitmap[0] = BitmapFactory.decodeResource(mRes, R.drawable.kaartje);
        mBitmap[1] = BitmapFactory.decodeResource(mRes, R.drawable.empty);

        // Fills m_cardImage with the standard set before the first deal; setTheme can replace it
        // later.
        setImageResources();
    }

    /**
     * Draws the rating smiley chosen in drawMsgLineEndGame, scaled into a mWidth square at the top
     * left. Because onMeasure makes the view square, it covers the whole view.
     */
    private void drawSmiley(Canvas canvas)
    {
    RectF rf = new RectF();       // draw the smiley bitmap over the board area
    Bitmap lBitmap;
    switch (m_smiley) {    // there are 5 emoticons available
      	case 0: lBitmap = BitmapFactory.decodeResource(mRes, R.drawable.cool); break;	       //  BRILJANT
      	case 1: lBitmap = BitmapFactory.decodeResource(mRes, R.drawable.happy); break;
   		case 2: lBitmap = BitmapFactory.decodeResource(mRes, R.drawable.winky); break;
   		case 3: lBitmap = BitmapFactory.decodeResource(mRes, R.drawable.sad); break;
      	default: lBitmap = BitmapFactory.decodeResource(mRes, R.drawable.weepy); break;	     // NOT GOOD
    }
    rf.left = 0;
    rf.right = rf.left + mWidth;
    rf.top = 0;
    rf.bottom = rf.top + mWidth;
    canvas.drawBitmap(lBitmap, null, rf, mPaint);	
    }

    /**
     * Draws every cell in play column by column. An open card shows its face, decoded from the
     * resource ID stored in mBoard. An empty cell shows mBitmap[1], and any other card shows the
     * current card back in mBitmap[0].
     */
    private void drawPieces(Canvas canvas)
    {
        for (int x = 0; x < mxBoardSize; x++)
            for (int y = 0; y < myBoardSize; y++)
            {
              RectF rf = getCellRect(x, y);
              Bitmap bmp = mBitmap[0];
              if ((mBoard[x][y]!=EMPTY_CELL) && (isActiveOrEmptyCell(x,y)))         // when active and not empty
                bmp = BitmapFactory.decodeResource(mRes, mBoard[x][y]); // Memory
              else
              if (mBoard[x][y]==EMPTY_CELL)
                  bmp = mBitmap[1];                         // empty (transparent)
              canvas.drawBitmap(bmp, null, rf, mPaint);
            }
    }

    /**
     * Outlines the cursor cell in red at 2 pixels, then restores the blue 1-pixel settings that
     * the other drawing code expects on the shared Paint.
     */
    private void drawCursor(Canvas canvas)
    {
		RectF rf = getCellRect(mXCursor,mYCursor);
   		mPaint.setARGB(255, 255, 0, 0);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2.0f);
		canvas.drawRect(rf.left,rf.top,rf.right,rf.bottom,mPaint);
		mPaint.setStrokeWidth(1.0f);	
		mPaint.setARGB(255, 0, 0, 255);		// reset paint to default blue color
    }

    /**
     * Once mGameEnded is set, only the smiley is drawn until initPieces clears the flag.
     */
    @Override protected void onDraw(Canvas canvas)
    {
        if (!mGameEnded) {
        	drawPieces(canvas);
        	drawCursor(canvas);
        	}
        else {
        	drawSmiley(canvas);
        	}
    }

    /**
     * Each size change redeals through setBoardDimensions, so any game in progress is lost.
     */
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (changed)
            setBoardDimensions(right - left, bottom - top);
    }

    /**
     * Uses the width for both dimensions, so the board is square and the height argument is
     * ignored.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int parentWidth  = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(parentWidth, parentWidth);
    }

    /**
     * Public entry that restarts the game for a new pixel size. A height under 300 pixels selects
     * the reduced board with fewer rows.
     */
    public void setBoardDimensions(int widthPixels, int heightPixels)
    {
        mWidth = widthPixels;
   		if (heightPixels<300)
     	  mOneLineLess = 1;  // low view: use fewer board lines
        else
     	  mOneLineLess = 0;
        initPieces(mxBoardSize);  // re-initialize the board with the current size
    }

    /**
     * Converts a pixel position to a cell. Example: width 480 on a 6-wide board gives mcxCell 80,
     * so a touch at (250, 130) is cell (3,1). Points outside the board leave cursor and state
     * unchanged. Only ACTION_DOWN selects, while moves just move the cursor. The pressure and size
     * arguments are not read.
     */
    private void boardPoint(float x, float y, float pressure, float size, int action)
    {
      int xcell = (int)(x/mcxCell);
      int ycell = (int)(y/mcxCell);
      if (xcell<mxBoardSize && xcell>=0)
        {
        mCurX = (int)x;
        if (ycell<myBoardSize && ycell>=0)
          {
          mCurY = (int)y;
          mXCursor = mCurX/mcxCell;
          mYCursor = mCurY/mcxCell;
          if (action==MotionEvent.ACTION_DOWN)
                   setActiveCell(mXCursor,mYCursor);   // on press, select the cell under the cursor
          invalidate();
          }
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        boardPoint(event.getX(),event.getY(),event.getPressure(),event.getSize(),action);
        return true;
    }

    /**
     * Trackball deltas are scaled by four times their reported precision and added to the last
     * on-board pixel position. A trackball press arrives as ACTION_DOWN and selects the cell.
     * Positions are kept only while inside the board, so the cursor stops at its edges.
     */
    @Override public boolean onTrackballEvent(MotionEvent event)
    {
        int oldX = mCurX;
        int oldY = mCurY;
        int action = event.getAction();
        float xprecision =  event.getXPrecision();
        float yprecision =  event.getYPrecision();

        xprecision *= 4;
        yprecision *= 4;

        float thisx = oldX + event.getX()*xprecision;
        float thisy = oldY + event.getY()*yprecision;

        boardPoint(thisx, thisy, event.getPressure(),event.getSize(),action);
        return true;
    }

    private int randint(int n)
    {
        // Returns an integer from 0 to n-1.
        return ((int)Math.floor(Math.random()*n));
    }

    /**
     * Takes the most recently opened card, scans the board column by column for another cell with
     * the same resource ID, and opens the first one found as the next active card. If no other
     * cell matches, nothing is opened.
     */
    private void findAndSelectOtherCard()
    { // find the card with the same number and select if found
      int xorg = xActive[m_nrActiveCells];
      int yorg = yActive[m_nrActiveCells];
      int cardvalue = mBoard[xorg][yorg];
      for (int x = 0;x<mxBoardSize;x++)
      {
        for (int y = 0;y<myBoardSize;y++)
        {
          if (((xorg!=x) || (yorg!=y)) && (mBoard[x][y]==cardvalue))
              {
              m_nrActiveCells++;
              xActive[m_nrActiveCells] = x;
              yActive[m_nrActiveCells] = y;
              lastCardSelectedCheck();
              return;
              }
        }
      }
    }

    /**
     * Works only when exactly one card is open. It opens that card's partner and adds 5 tries
     * whether or not a partner was found. Otherwise it only shows a warning.
     */
    public void showCards()                 // this is the Cheat Code to finish the game
    {
      if (oneCardSelected())
        {
        findAndSelectOtherCard();   // selects the matching card, if there is one
        mTries += 5;     // cheating costs 5 tries

        // The cheat message is written inside this check, so without a counter view the message
        // line keeps its previous text.
        if (mTextView!=null)
          {
            String szData = "Counter:"+mTries;
            mTextView.setText(szData);
            if (!mGameEnded)
            	msgLine.setText(R.string.cheat_info);
          }
        }
      else
      if (!mGameEnded)
        msgLine.setText(R.string.cheat_warning);

      invalidate();
    }

    /**
     * Swaps each cell with a random cell of the same board, possibly itself. The set of IDs is
     * unchanged, so every pair dealt stays a pair.
     */
    private void shakeCards(int xBoardSize, int yBoardSize)
    {
      for (int x = 0;x<xBoardSize;x++)      // this is just quick juggling 'on-site', by switching two positions
      {
        for (int y = 0;y<yBoardSize;y++)
        {
            int iSwitch = mBoard[x][y];
            int xpos = randint(xBoardSize);
            int ypos = randint(yBoardSize);
            mBoard[x][y] = mBoard[xpos][ypos];
            mBoard[xpos][ypos] = iSwitch;
        }
      }
    }

    /**
     * Deals a new game of iBoardSize columns. It picks an image range and card back for the size,
     * fills the cells in order by cycling through that range, shuffles, and resets selection,
     * counters and cell size. iBoardSize must be between 1 and BOARDSIZE.
     */
    public void initPieces(int iBoardSize)
    {
        int iEndBitmap;
        int iStartBitmap=0;
        mxBoardSize = iBoardSize;             // size is variable for the Memory-game
        myBoardSize = iBoardSize;
        mGameEnded = false;
        mPairsFound = 0;
        switch(mxBoardSize) {
          case 6:
              // Each 6x6 deal switches between images 0..17 and 14..31, and the card back changes
              // with it.
              m_cardSet = (m_cardSet==0) ? 14: 0;
              iStartBitmap += m_cardSet;      // take another cardset when appropriate
              iEndBitmap = m_cardSet + 17;    // 18 pairs for a 6x6 board
              if (mOneLineLess==1)
              {
                  myBoardSize -= 2;
                  iEndBitmap = m_cardSet + 11;  // 12 pairs for a 6x4 board
              }
              if (m_cardSet!=0)
                 mBitmap[0] = BitmapFactory.decodeResource(mRes, R.drawable.k3);
              else
                 mBitmap[0] = BitmapFactory.decodeResource(mRes, R.drawable.kaartje);
              break;
          case 8:
              iStartBitmap = 0;
              // 8x8 always uses all 32 images and never changes m_cardSet or the card back.
              iEndBitmap = 31;                // 32 pairs for an 8x8 board
              if (mOneLineLess==1)
              {
                  myBoardSize -= 2;
                  iEndBitmap = 23;            // 24 pairs for an 8x6 board
              }
              break;
          default:
             // Any other size cycles m_cardSet through 0, 8 and 16, with a matching card back, and
             // uses 8 images from there. This fills a 4x4 board exactly with 8 pairs, or a 4x3
             // board with 6.
             if (m_cardSet==0)
             {
              m_cardSet += 8;
              mBitmap[0] = BitmapFactory.decodeResource(mRes, R.drawable.k2);
             }
             else
             if (m_cardSet==8)
             {
              m_cardSet += 8;
              mBitmap[0] = BitmapFactory.decodeResource(mRes, R.drawable.k3);
             }
             else
             {
              m_cardSet = 0;
              mBitmap[0] = BitmapFactory.decodeResource(mRes, R.drawable.kaartje);
             }

             iStartBitmap += m_cardSet;      // take another cardset when appropriate
             iEndBitmap = m_cardSet + 7;
             if (mOneLineLess==1)
             {
               myBoardSize--;
               iEndBitmap = m_cardSet + 5;
             }
             break;
          }

        // Images are dealt column by column in a repeating cycle. Each image lands exactly twice
        // only when the cell count is twice the range, e.g. 36 cells for 18 images on 6x6 or 48
        // cells for 24 images on 8x6.
        int iBitmap = iStartBitmap;
        for (int x = 0; x < mxBoardSize; x++)
        {
        for (int y = 0; y < myBoardSize; y++)
        {
            mBoard[x][y] = m_cardImage[iBitmap]; // fill the array with an ordered pattern, shuffled below
            if (iBitmap==iEndBitmap)
                 iBitmap = iStartBitmap;      // repeat from start when at end
            else
          iBitmap++;
        }
        }

        shakeCards(mxBoardSize,myBoardSize);                  // shuffle the cards

        yActive[1] = -1;
        yActive[0] = -1;
        xActive[1] = -1;     // two active cells to compare
        xActive[0] = -1;
        m_nrActiveCells = -1;
        mTries = 0;
        // The cell size comes from the width alone, so with fewer rows the cards stay square and
        // the board uses less height. Before the first layout mWidth is 0, so mcxCell is 0 as
        // well.
        mcxCell = mWidth / mxBoardSize;

        if ((mPairsFound==0) && (msgLine!=null))
           msgLine.setText(R.string.startgame);
        if (mTextView!=null)
        {
        String szData = "Counter:"+mTries;
        mTextView.setText(szData);
        }
        // One less than the number of pairs, e.g. 17 on 6x6.
        mMaxSelections = (mxBoardSize*myBoardSize)/2-1;
        invalidate();
    }

    /**
     * Writes a resource ID, or EMPTY_CELL, into a cell of the current board and redraws.
     * Coordinates outside the board in play are ignored.
     */
    public void setBoardPiece(int x, int y,int boardPiece)
    {
      if (x<mxBoardSize && x>=0)
        if (y<myBoardSize && y>=0)
        {
            mBoard[x][y] = boardPiece;
            invalidate();
        }
    }

    /**
     * Both views may be null. The counter view is null-checked everywhere it is used, but msgLine
     * is not null-checked in validateActiveCells, drawMsgLineEndGame, showFunnyMessage or
     * showCards.
     */
    public void setMessageLine(TextView tv,TextView msgln)    // connect a TextView for the counter
    {                                                        // and a MESSAGE-LINE (another TextView under the board)
        mTextView = tv;
        msgLine = msgln;
    }

   	/**
   	 * Replaces all 32 image IDs and then redeals. On 6-wide and other non-8 boards, that redeal
   	 * also moves to the next card set and card back.
   	 */
   	public void setTheme(int iThemeNumber)
   	{
   		switch(iThemeNumber) {    // themes 1..7, otherwise the standard image set
   			case 1: GoogleIcons(); break;
   			case 2: AlphabetIcons(); break;
   			case 3: sweetCalories(); break;
   			case 4: flowefruitmix(); break;
   			case 5: verkeersBorden(); break;
   			case 6: patchWork(); break;
   			case 7: totalMix(); break;
   			default: setImageResources(); break;
   		}
   		initPieces(mxBoardSize);  // re-initialize the board
   	}

}
