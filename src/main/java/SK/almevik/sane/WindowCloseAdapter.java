package SK.almevik.sane;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter
{
    private final ExampleShowAdvanced owner;
    
	// *** a WindowAdapter for the main frame ***
	WindowCloseAdapter ( ExampleShowAdvanced owner )
	{
	    this.owner = owner;
	}

	public void windowClosing(WindowEvent e)
	{
	    // Closing the frame ends the whole program with status 0, not just this window.
	    System.exit (0);
	} // windowClosing
} // WindowAdapter
