/*
 * Sets up the game screen. onCreate inflates the main layout, finds the board view and passes it
 * the counter and message TextViews. The options menu then turns each item into one call on that
 * view, and any item not listed here goes to the superclass.
 */
package fenviria.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher Activity: shows the board between the counter and the message line, and offers
 * the cheat, the board sizes and the image themes in its options menu.
 */
public class Memory extends Activity
{
    private MemoryView mMemoryView;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mMemoryView = findViewById(R.id.board);
        // This comes after setContentView because findViewById only finds these views once the
        // layout has been inflated.
        mMemoryView.setMessageLine(findViewById(R.id.counter),
                                   findViewById(R.id.message_line));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.memory, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Each item handled here returns true to mark the selection as consumed. Board items
            // pass the side length (4, 6 or 8), and theme items pass an index from 0 to 7.
            case R.id.cheat: mMemoryView.showCards(); return true;
            case R.id.board4: mMemoryView.initPieces(4); return true;
            case R.id.board6: mMemoryView.initPieces(6); return true;
            case R.id.board8: mMemoryView.initPieces(8); return true;
            case R.id.theme0: mMemoryView.setTheme(0); return true;
            case R.id.theme1: mMemoryView.setTheme(1); return true;
            case R.id.theme2: mMemoryView.setTheme(2); return true;
            case R.id.theme3: mMemoryView.setTheme(3); return true;
            case R.id.theme4: mMemoryView.setTheme(4); return true;
            case R.id.theme5: mMemoryView.setTheme(5); return true;
            case R.id.theme6: mMemoryView.setTheme(6); return true;
            case R.id.theme7: mMemoryView.setTheme(7); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
