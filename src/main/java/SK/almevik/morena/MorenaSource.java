package SK.almevik.morena;

import java.awt.image.ImageProducer;

/**
 * A base class for sources of image data (namely: scanners) offering a subset of
 * capabilities required by TWAIN.
 */
public interface MorenaSource extends ImageProducer
{
	/**
	 * Sets a scanning quality (resolution).
	 *
	 * @param resolution the desired resolution in pixels per inch.
	 * @exception MorenaException
	 */
	void setResolution (double resolution) throws MorenaException;

	/**
	 * Sets a full-color imaging mode.
	 *
	 * @exception MorenaException
	 */
	void setColorMode () throws MorenaException;

	/**
	 * Sets a whatever-level grayscale imaging mode (8 bpp or higher).
	 *
	 * @exception MorenaException
	 */
	void setGrayScaleMode () throws MorenaException;

	/**
	 * Sets the bit depth of the image data.
	 *
	 * @param bits the desired number of bits.
	 * @exception MorenaException
	 */
	void setBitDepth (int bits) throws MorenaException;

	/**
	 * Sets the device contrast.
	 *
	 * @param contrast the desired contrast.
	 * @exception MorenaException
	 */
	void setContrast (double contrast) throws MorenaException;

	/**
	 * Sets the device brightness.
	 *
	 * @param brightness - the desired brightness.
	 * @exception MorenaException
	 */
	void setBrightness (double brightness) throws MorenaException;

	/**
	 * Asks the device to scan part of a page (defined as a rectangle).
	 *
	 * @param left the left (horizontal) coordinate of the frame.
	 * @param top the top (vertical) coordinate of the frame.
	 * @param right the right (horizontal) coordinate of the frame.
	 * @param bottom the bottom (vertical) coordinate of the frame.
	 * @exception MorenaException
	 */
	void setFrame (double left, double top, double right, double bottom) throws MorenaException;

	/**
	 * Makes the producer stop throwing an exception when a particular device refuses to cooperate.
	 *
	 * @param val if <b>true</b>, exceptions on unsupported capabilities will be stopped.
	 * @exception MorenaException
	 */
	void maskUnsupportedCapabilityException (boolean val) throws MorenaException;

	/**
	 * Makes the producer stop throwing an exception when failing to capture the image.
	 *
	 * @param val if <b>true</b>, exceptions on a mid-scan failure will be stopped.
	 * @exception MorenaException
	 */
	void maskBadValueException (boolean val) throws MorenaException;

	/**
	 * Shows (or hides) a device GUI (its control user interface, not another view on the image).
	 *
	 * @param val if <b>true</b>, the GUI will show up.
	 */
	void setVisible (boolean val);

	/**
	 * Returns the name of the image source.
	 *
	 * @return the name of the image source.
	 */
	String toString ();
}
