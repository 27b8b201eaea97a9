package SK.almevik.sane;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// this example program explains how to handle the problem that
// images must be handled as a whole in java.awt. Here, an aborted
// scan is replaced by a substitute image ...
public class ExampleShowAdvanced extends Frame {

	Image image;

	public void paint(Graphics g) {
		if (null == image) return;

		// Passing the frame as observer makes it repaint as more pixel data arrives.
		g.drawImage(image, 0, 0, this);
	}

	/**
	 * Created during field initialization, so it exists before the constructor registers it.
	 */
	WindowListener windowAdapter = new WindowCloseAdapter(this);

	/**
	 * Sits between the scanner and the AWT image: every consumer call is passed through, but an
	 * aborted scan is replaced by a substitute image.
	 */
	public class CancelFilter implements ImageConsumer
	, ImageProducer
	{
		private ImageProducer myProducer;
		private Vector myConsumers = new Vector();
	
		public CancelFilter (ImageProducer producer)
		{
			myProducer = producer;
		}
	
		public void imageComplete ( int reason )
		{
			// IMAGEABORTED is never forwarded, so consumers see one completion: either the scan's
			// own or, after an abort, the substitute's.
			if (reason != ImageConsumer.IMAGEABORTED)
				// just forward this call if we didn't abort myProducer
				// or:
				// wait until the new producer is done (see below)
				{
					Enumeration e = myConsumers.elements();
					while (e.hasMoreElements()) {
						((ImageConsumer)e.nextElement()).imageComplete (reason);
					}	
				}
			else {
				// loading of an image was aborted, so a substitute
				// image is produced for our Frame ...
				//
				// You should use a static reference to this image, when
				// your application is going to leave this GIF valuable.
				// You could also stop the application, when the user
				// aborted the mission ;-)
				// 
				// if you don't want to load this additional image, just
				// comment the following lines
				myProducer =
					Toolkit.getDefaultToolkit()
					.getImage("examples/aborted.gif")
					.getSource();
				// The filter itself consumes the substitute, so its pixels reach the same
				// registered consumers.
				myProducer.startProduction(this);
			}
		}
				    
		public void setColorModel ( ColorModel model )
		{
			Enumeration e = myConsumers.elements();
				    
			while (e.hasMoreElements()) {
				((ImageConsumer)e.nextElement()).setColorModel (model);
			}
		}
				    
	    public void setDimensions (int width, int height)
		{
			Enumeration e = myConsumers.elements();
				    
			while (e.hasMoreElements()) {
				((ImageConsumer)e.nextElement()).setDimensions (width, height);
			}
		}
				    
		public void setHints(int hints)
		{
			Enumeration e = myConsumers.elements();
				    
			while (e.hasMoreElements()) {
				((ImageConsumer)e.nextElement()).setHints (hints);
			}
		}

	    public void setPixels
		(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize)
		{
			Enumeration e = myConsumers.elements();
				    
			while (e.hasMoreElements()) {
				((ImageConsumer)e.nextElement()).setPixels
					(x, y, w, h, model, pixels, off, scansize );
			}
		}
				    
	    public void setPixels
		(int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize)
		{
			Enumeration e = myConsumers.elements();
				    
			while (e.hasMoreElements()) {
				((ImageConsumer)e.nextElement()).setPixels (x, y, w, h, model, pixels, off, scansize );
			}
		}
		
		public void setProperties ( Hashtable properties )
		{
			Enumeration e = myConsumers.elements();
				    
			while (e.hasMoreElements()) {
				((ImageConsumer)e.nextElement()).setProperties ( properties );
			}
		}
						    
		// *** Interface ImageProducer ***
						    
		public void addConsumer ( ImageConsumer consumer )
		{
			// Duplicates are ignored so a consumer never receives each call twice.
			if (!myConsumers.contains(consumer)) myConsumers.addElement (consumer);
		}
				    
		public boolean isConsumer ( ImageConsumer consumer )
		{
			return myConsumers.contains(consumer);
		}
				    
		// just remove the consumer ...
		public void removeConsumer ( ImageConsumer consumer )
		{
			myConsumers.removeElement(consumer);
		}
	
		// don't call this several times and don't forget to call addConsumer
		// otherwise the ImageConsumer has to do it ...
		public void startProduction ( ImageConsumer consumer )
		{
			addConsumer (consumer);
			// The real producer feeds this filter, never the consumer directly; an abort can only
			// be intercepted this way.
			myProducer.startProduction(this);
		}
	
		// disabled
		public void requestTopDownLeftRightResend ( ImageConsumer consumer ) {}
	}

	public ExampleShowAdvanced()
	{
		try {
			// listen to "close" events ...
			addWindowListener(windowAdapter);

			// here, we could start a reader thread
			// working on an Image
			// but this will lead to non serialized access
			
			setTitle("ExampleShowAdvanced Frame Application");

			// use the cancelable image source as image source

			// the scan host is a setting, the system property sane.host
			SaneConnection scan = SaneConnection.connect(System.getProperty("sane.host", "scanhost.example"));

			// well, if we only have one scanner available:
			SaneSource source = scan.listSources()[0];

			int numOptions = source.getOptionsCount ();

			// Each option is read separately; a failing one is printed and skipped so the scan
			// still starts.
			for (int loop = 0; loop < numOptions; loop++) {
				try {
					source.getOption (loop);
				} catch (Exception e) {
					System.err.println (e);
				}
			} // for
				
			// createImage starts no scan; production begins when the MediaTracker below loads the
			// image.
			image = Toolkit.getDefaultToolkit().createImage (new CancelFilter (source));
			// let it fetch the image ...

			MediaTracker mediatracker = new MediaTracker(this);
			mediatracker.addImage (image, 0);

			// wait until we got the image ...
			// so that we know the desired size ...
			System.err.println ("Start loading image from '" + source + "' ...");
			// Blocks until the image completes, fails or is aborted; an interrupt is only reported
			// and the code goes on with whatever has loaded.
			try { mediatracker.waitForAll(); } catch (InterruptedException ie) { System.err.println ("Image loading was interrupted!"); ie.printStackTrace(); }
			mediatracker.removeImage (image);
			System.err.println ("Image loaded ...");

			// resize frame, according to the image ...
			setSize( image.getWidth(this), image.getHeight(this) );
		
			setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Main method
	static public void main(String[] args)
	{
		// cancelable image :-)
		new ExampleShowAdvanced();
	}
}
