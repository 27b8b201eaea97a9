package SK.almevik.sane;

import SK.almevik.morena.MorenaOptionsDescriptor;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provides an interface to a remote device.
 */
class RemoteSaneSource extends NetBase implements SaneSource, SaneConstants {
  private String name;
  private String vendor;
  private String model;
  private String type;
  private int optionsCount;
  private int handle = -1;
  private Vector<ImageConsumer> consumers;
  private boolean uiVisible;
  private SaneOptionDescriptor[] optionDescriptors;
  private boolean maskUnsupportedCapabilityException;
  private boolean maskBadValueException;

  RemoteSaneSource(DataInputStream in, DataOutputStream out, Socket socket) throws IOException {
    System.err.println("   -> RemoteSaneSource.RemoteSaneSource(...)");
    this.in = in;
    this.out = out;
    this.socket = socket;

    // The device is described by four strings read in this order: name, vendor, model, type.
    name   = readString();
    vendor = readString();
    model  = readString();
    type   = readString();

    System.err.println("      name=\"" + name + "\", vendor=\"" + vendor + "\", model=\"" + model + "\", type=\"" + type + "\"");
  }

  /**
   * Opens the device.
   * @throws SaneException
   */
  void open() throws SaneException, IOException {
    System.err.println("   -> RemoteSaneSource.open()");

    // open the device
    System.err.println("      >> SANE_NET_OPEN(\"" + name + "\")");
    // The reply to an open is status, handle and resource string, read in that order.
    writeWord(SANE_NET_OPEN);
    writeString(name);

    lastStatus   = readWord();
    handle       = readWord();
    String  res  = readString();

    System.err.println("         status=" + lastStatus + ", handle=" + handle + ", resource=\"" + res + "\"");
    if (lastStatus != SANE_STATUS_GOOD) throw new SaneException(lastStatus);

    // load option descriptors
    System.err.println("      >> SANE_NET_GET_OPTION_DESCRIPTORS(" + handle + ")");
    writeWord(SANE_NET_GET_OPTION_DESCRIPTORS);
    writeWord(handle);
    // The reply is a count followed by that many descriptors.
    optionsCount = readWord();
    System.err.println("         status=" + lastStatus + ", count=" + optionsCount);

    // A negative count is rejected before any descriptor is read.
    if (optionsCount < 0) throw new IOException("Invalid option count " + optionsCount);
    Vector<SaneOptionDescriptor> descriptors = new Vector<SaneOptionDescriptor>();
    for (int i = 0; i < optionsCount; i++) {
      // Each descriptor starts with one word that is read and discarded.
      readWord();
      SaneOptionDescriptor od = new SaneOptionDescriptor();

      od.name        = readString();
      od.title       = readString();
      od.description = readString();
      int type  = od.type        = readWord();
      od.unit    = readWord();
      od.size    = readWord();
      od.cap     = readWord();
      int constraintType = readWord();

      // Only constraint types 1, 2 and 3 read further words. Any other type reads nothing more and
      // leaves constraint unset.
      switch (constraintType) {
        case SANE_CONSTRAINT_RANGE: {
          readWord();

          // For fixed-point ranges each of the three words is divided by 65536, so 655360 becomes
          // 10. Other ranges keep the raw words.
          if (type == SANE_TYPE_FIXED) {
            // special case for fixed-point range convert to
            // double which has a ranges convert the value from
            // fixed point to double:
            od.constraint = new MorenaOptionsDescriptor.DoubleRange((double) readWord() / UNFIX_CONST, (double) readWord() / UNFIX_CONST, (double) readWord() / UNFIX_CONST);
          }
          else {
            // must be an integer then:
            od.constraint = new MorenaOptionsDescriptor.IntRange(readWord(), readWord(), readWord());
          }
          break;
        }

        case SANE_CONSTRAINT_WORD_LIST: {
          // Word lists start with one discarded word, then a length and that many words. String
          // lists have no discarded word.
          readWord();
          int length = readWord();
          int[] list = readWords(length);
          od.constraint = list;
          break;
        }

        case SANE_CONSTRAINT_STRING_LIST: {
          // The wire length counts the closing null string, which is read and dropped.
          int length = readWord() - 1;
          String[] list = readStrings(length);
          readString();
          od.constraint = list;
          break;
        }
      }

      descriptors.addElement(od);
      System.err.println("         " + od);
    }
    // optionDescriptors is indexed by option number, so the index arguments of getOption and
    // setOption refer to this array.
    optionDescriptors = descriptors.toArray(new SaneOptionDescriptor[descriptors.size()]);

    System.err.println("   <-");
  }

  /**
   * Closes the device.
   * @throws SaneException
   */
  void close() throws SaneException, IOException {
    System.err.println("   -> RemoteSaneSource.close()");

    // A handle of -1 means closed, so nothing is sent then. Resetting it after closing makes the
    // next option access open the device again.
    if (handle != -1) {
      System.err.println("      >> SANE_NET_CLOSE(" + handle + ")");
      writeWord(SANE_NET_CLOSE);
      writeWord(handle);
      readWord();
      handle = -1;
    }

    System.err.println("   <-");
  }

  /**
   * Gets a textual representation of this scanner device.
   * @return textual name of this scanner
   */
  public String toString() {
    return model + " [" + name + ']';
  }

  /**
   * If true then UnsupportedCapabilityException will be masked.
   * @param mask         if true then UnsupportedCapabilityException will not be thrown
   */
  public void maskUnsupportedCapabilityException(boolean mask) {
    maskUnsupportedCapabilityException = mask;
  }

  /**
   * If true then BadValueException will be masked.
   * @param mask         if true then BadValueException will not be thrown
   */
  public void maskBadValueException(boolean mask) {
    maskBadValueException = mask;
  }

  /**
   * Shows or hides the device graphical user interface.
   * @param  visible  true marks GUI as visible, false as hidden
   */
  public void setVisible(boolean visible) {
    uiVisible = visible;
  }

  /**
   * Gets the scanner model.
   * @return device model
   * @throws IOException
   * @throws SaneException
   */
  public String getModel() throws IOException, SaneException {
    return model;
  }

  /**
   * Gets the scanner logical name.
   * @return device logical name
   * @throws IOException
   * @throws SaneException
   */
  public String getName() throws IOException, SaneException {
    return name;
  }

  /**
   * Gets the scanner type.
   * @return device type: &quot;film scanner&quot;, &quot;flatbed scanner&quot;, ...
   * @throws IOException
   * @throws SaneException
   */
  public String getType() throws IOException, SaneException {
    return type;
  }

  /**
   * Gets the scanner vendor.
   * @return device vendor
   * @throws IOException
   * @throws SaneException
   */
  public String getVendor() throws IOException, SaneException {
    return vendor;
  }

  /**
   * Gets option descriptors for this device.
   * @return option descriptors array
   * @throws IOException
   * @throws SaneException
   */
  public SaneOptionDescriptor[] getOptionDescriptors() throws IOException, SaneException {
    // The device is opened on first use, and that open loads the descriptors.
    if (handle == -1) open();
    return optionDescriptors;
  }

  /**
   * Gets the total number of options for this device.
   * @return device options count
   * @throws IOException
   * @throws SaneException
   */
  public int getOptionsCount() throws IOException, SaneException {
    if (handle == -1) open();
    return optionsCount;
  }

  /**
   * Gets option index.
   * @param  name  option name to find
   * @return found option index or -1 if not found
   * @throws IOException
   * @throws SaneException
   */
  public int getOptionIndex(String name) throws IOException, SaneException {
    if (handle == -1) open();

    // The first option whose name matches wins. A null name throws NullPointerException.
    for (int i = 0; i < optionDescriptors.length; i++) {
      if (name.equals(optionDescriptors[i].name)) return i;
    }

    return -1;
  }

  /**
   * Gets option with specified index.
   * @param  index option index
   * @return       option value
   * @throws IOException
   * @throws SaneException
   */
  public Object getOption(int index) throws IOException, SaneException {
    System.err.println("-> RemoteSaneSource.getOption(" + index + ")");
    if (handle == -1) open();

    // An index outside the descriptor table sends nothing. It yields null when
    // unsupported-capability masking is on, and a SaneException otherwise.
    if (0 <= index && index < optionDescriptors.length) {
      SaneOptionDescriptor od = optionDescriptors[index];
      System.err.println("   " + od);
      int type = od.type;
      int valueType;
      int valueSize;

      // group and button options carry no value
      if (type == SANE_TYPE_GROUP || type == SANE_TYPE_BUTTON) {
        System.err.println("<- null");
        return null;
      }

      System.err.println("   >> SANE_NET_CONTROL_OPTION(" + handle + ", " + index + ", SANE_ACTION_GET_VALUE, " + type + ", ...)");
      int info;
      Object value;

      writeWord(SANE_NET_CONTROL_OPTION);
      writeWord(handle);
      writeWord(index);
      writeWord(SANE_ACTION_GET_VALUE);
      writeWord(type);
      writeWord(od.size);

      // The value sent is the option's size in zeros: size bytes for a string, size / 4 words for
      // other types. The value returned is read from the reply.
      if (type == SANE_TYPE_STRING) {
        writeWord(od.size);
        out.write(new byte[od.size]);
      } else {
        writeWord(od.size / 4);
        out.write(new byte[od.size / 4 * 4]);
      }
      lastStatus = readWord();
      info       = readWord();
      valueType  = readWord();
      valueSize  = readWord();

      switch (type) {
        case SANE_TYPE_BOOL: {
          readWord();  // discard length
          value = new Boolean((readWord() != 0));
          break;
        }

        case SANE_TYPE_INT: {
          readWord();  // discard length

          // valueSize is in bytes. A size of 4 gives a single value, and any other size is divided
          // by 4 to get a word count, so 12 gives an array of 3.
          if (valueSize == (Integer.SIZE / Byte.SIZE)) {
            value = new Integer(readWord());
          } else {
            valueSize /= (Integer.SIZE / Byte.SIZE);
            value = readWords(valueSize);
          }
          break;
        }

        case SANE_TYPE_FIXED: {
          readWord();  // discard length

          if (valueSize == (Integer.SIZE / Byte.SIZE)) {
            // Fixed values carry 16 fractional bits: 98304 / 65536 gives 1.5.
            value = new Double((double) readWord() / UNFIX_CONST);
          } else {
            valueSize /= (Integer.SIZE / Byte.SIZE);
            int[] words = readWords(valueSize);
            value = new double[words.length];
            for (int i = 0; i < words.length; i++) {
              ((double[])value)[i] = (double) words[i] / UNFIX_CONST;
            }
          }
          break;
        }

        case SANE_TYPE_STRING: {
          value = readString();
          break;
        }

        default: {
          readWord();
          readWord();
          value = null;
        }
      }

      // The resource string is read before the status is checked, so the whole reply is consumed
      // and the next request starts on a reply boundary.
      String resource = readString();
      if (lastStatus != SANE_STATUS_GOOD) {
        // Status 1 becomes null only when maskUnsupportedCapabilityException is set. Every other
        // nonzero status throws.
        if (lastStatus == SANE_STATUS_UNSUPPORTED && maskUnsupportedCapabilityException) return null;
        throw new SaneException(lastStatus);
      }
      System.err.println("      status=" + lastStatus + ", info=" + info
           + ", valueType=" + valueType + ", valueSize=" + valueSize
           + ", value=\"" + value + "\", resource=\"" + resource + "\"");
      System.err.println("<- " + value);
      return value;
    }

    if (maskUnsupportedCapabilityException) return null;
    throw new SaneException("Option index out of range 0.." + optionDescriptors.length);
  }

  /**
   * Gets option with specified name.
   * @param  name option name
   * @return      option value
   * @throws IOException
   * @throws SaneException
   */
  public Object getOption(String name) throws IOException, SaneException {
    // An unknown name gives index -1, which takes the out-of-range path of getOption.
    return getOption(getOptionIndex(name));
  }

  /**
   * Sets the option with specified index.
   * @param  index option index
   * @param  value option value
   * @return       option value returned by the device
   * @throws IOException
   * @throws SaneException
   */
  public Object setOption(int index, Object value) throws IOException, SaneException {
    System.err.println("-> RemoteSaneSource.setOption(" + index + ", " + value + ")");
    if (handle == -1) open();

    if (0 <= index && index < optionDescriptors.length) {
      SaneOptionDescriptor od = optionDescriptors[index];
      System.err.println("   " + od);
      int cap  = od.cap;
      int type = od.type;
      int valueType;
      int valueSize;

      if ((cap & SANE_CAP_SOFT_SELECT) == 0) {
        if (maskBadValueException) return null;
        throw new SaneException("Option '" + od.name + "' can't be set");
      }

      System.err.println("   >> SANE_NET_CONTROL_OPTION(" + handle + ", " + index + ", SANE_ACTION_SET_VALUE, " + type + ", ...)");
      writeWord(SANE_NET_CONTROL_OPTION);
      writeWord(handle);
      writeWord(index);
      writeWord(SANE_ACTION_SET_VALUE);
      writeWord(type);

      // Each value is sent as a byte length, the count of its words, and then its words. A value of
      // the wrong Java type is sent as a single zero word.
      switch (type) {
        case SANE_TYPE_BOOL: {
          if (value instanceof Boolean) {
            writeWord(Integer.SIZE / Byte.SIZE);
            writeWord(1);
            writeWord(((Boolean)value).booleanValue() ? 1 : 0);
          } else {
            writeWord(Integer.SIZE / Byte.SIZE);
            writeWord(1);
            writeWord(0); // 0 == false
          }
          break;
        }

        case SANE_TYPE_INT: {
          if (value instanceof int[]) {
            int[] v = (int[]) value;
            // The length is in bytes, 4 per element, so a 3-element array sends 12.
            writeWord(v.length * 4);
            writeWord(v.length);
            for (int i = 0; i < v.length; i++) {
              writeWord(v[i]);
            }
          } else if (value instanceof Integer) {
            writeWord(Integer.SIZE / Byte.SIZE);
            writeWord(1);
            writeWord(((Integer)value).intValue());
          } else {
            writeWord(Integer.SIZE / Byte.SIZE);
            writeWord(1);
            writeWord(0);
          }
          break;
        }

        case SANE_TYPE_FIXED: {
          if (value instanceof double[]) {
            double[] v = (double[]) value;
            writeWord(v.length * 4);
            writeWord(v.length);
            for (int i = 0; i < v.length; i++) {
              // Doubles go out in 16.16 fixed point, truncated toward zero: 1.5 becomes 98304.
              writeWord((int) (v[i] * UNFIX_CONST));
            }
          } else if (value instanceof Double) {
            writeWord(Integer.SIZE / Byte.SIZE);
            writeWord(1);
            writeWord((int) (((Double)value).doubleValue() * UNFIX_CONST));
          } else {
            writeWord(Integer.SIZE / Byte.SIZE);
            writeWord(1);
            writeWord(0);
          }
          break;
        }

        case SANE_TYPE_STRING: {
          if (value instanceof String) {
            // Strings are sent with the descriptor's size as their length, not the string's own
            // length.
            writeWord(od.size);
            writeString((String)value);
          } else {
            writeWord(Integer.SIZE / Byte.SIZE);
            writeWord(1);
            writeWord(0);
          }
          break;
        }

        default: {  // button: no value, so a size of 0 and an empty array
          writeWord(0);
          writeWord(0);
        }
      }
      lastStatus = readWord();
      int info       = readWord();
      valueType  = readWord();
      valueSize  = readWord();

      // The reply is parsed exactly as in getOption. value is replaced by what the device
      // returned, which may differ from what was asked.
      switch (type) {
        case SANE_TYPE_BOOL: {
          readWord();  // discard length
          value = new Boolean((readWord() != 0));
          break;
        }

        case SANE_TYPE_INT: {
          readWord();  // discard length

          if (valueSize == (Integer.SIZE / Byte.SIZE)) {
            value = new Integer(readWord());
          } else {
            valueSize /= (Integer.SIZE / Byte.SIZE);
            value = readWords(valueSize);
          }
          break;
        }

        case SANE_TYPE_FIXED: {
          readWord();  // discard length

          if (valueSize == (Integer.SIZE / Byte.SIZE)) {
            value = new Double((double) readWord() / UNFIX_CONST);
          } else {
            valueSize /= (Integer.SIZE / Byte.SIZE);
            int[] words = readWords(valueSize);
            value = new double[words.length];
            for (int i = 0; i < words.length; i++) {
              ((double[])value)[i] = (double) words[i] / UNFIX_CONST;
            }
          }
          break;
        }

        case SANE_TYPE_STRING: {
          value = readString();
          break;
        }

        default: {
          readWord();  // the empty array's length
          value = null;
        }
      }

      // As in getOption, the resource is read before the status check to keep the stream aligned.
      String resource = readString();
      if (lastStatus != SANE_STATUS_GOOD) {
        if (lastStatus == SANE_STATUS_UNSUPPORTED && maskUnsupportedCapabilityException) return null;
        // Status 4 is also turned into null here when maskBadValueException is set.
        if (lastStatus == SANE_STATUS_INVAL && maskBadValueException) return null;
        throw new SaneException(lastStatus);
      }
      System.err.println("      status=" + lastStatus + ", info=" + info
           + ", valueType=" + valueType + ", valueSize=" + valueSize
           + ", value=\"" + value + "\", resource=\"" + resource + "\"");
      System.err.println("<- " + value);
      return value;
    }

    if (maskUnsupportedCapabilityException) return null;
    throw new SaneException("Option index out of range 0.." + optionDescriptors.length);
  }

  /**
   * Sets the option with specified name.
   * @param  name  option name
   * @param  value option value
   * @return      option value returned by the device
   * @throws IOException
   * @throws SaneException
   */
  public Object setOption(String name, Object value) throws IOException, SaneException {
    return setOption(getOptionIndex(name), value);
  }

  /**
   * Sets resolution.
   * @param  resolution resolution in pixels per inch
   * @throws SaneException
   */
  public void setResolution(double resolution) throws SaneException {
    try {
      setOption("resolution", new Double(resolution));
    } catch (IOException ex) {
      // The IOException is rethrown as a SaneException carrying its text.
      throw new SaneException(ex.toString());
    }
  }

  /**
   * Sets depth of a pixel in bits.
   * @param  depth pixel depth in bits
   * @throws SaneException
   */
  public void setBitDepth(int depth) throws SaneException {
    try {
      setOption("depth", new Integer(depth));
    } catch (IOException ex) {
      throw new SaneException(ex.toString());
    }
  }

  /**
   * Sets color mode.
   * @throws SaneException
   */
  public void setColorMode() throws SaneException {
    try {
      setOption("mode", "Color");
    } catch (IOException ex) {
      throw new SaneException(ex.toString());
    }
  }

  /**
   * Sets gray scale mode.
   * @throws SaneException
   */
  public void setGrayScaleMode() throws SaneException {
    try {
      setOption("mode", "Gray");
    } catch (IOException ex) {
      throw new SaneException(ex.toString());
    }
  }

  /**
   * Sets contrast.
   * @param  contrast contrast
   * @throws SaneException
   */
  public void setContrast(double contrast) throws SaneException {
    try {
      setOption("contrast", new Double(contrast));
    } catch (IOException ex) {
      throw new SaneException(ex.toString());
    }
  }

  /**
   * Sets brightness.
   * @param  brightness brightness
   * @throws SaneException
   */
  public void setBrightness(double brightness) throws SaneException {
    try {
      setOption("brightness", new Double(brightness));
    } catch (IOException ex) {
      throw new SaneException(ex.toString());
    }
  }

  /**
   * Sets scan frame.
   * @param  left left frame coordinate
   * @param  top top frame coordinate
   * @param  right right frame coordinate
   * @param  bottom bottom frame coordinate
   * @throws SaneException
   */
  public void setFrame(double left, double top, double right, double bottom) throws SaneException {
    // The four corners are set one request at a time. If one fails, the ones before it stay
    // applied.
    try {
      setOption("tl-x", new Double(left));
      setOption("tl-y", new Double(top));
      setOption("br-x", new Double(right));
      setOption("br-y", new Double(bottom));
    } catch (IOException ex) {
      throw new SaneException(ex.toString());
    }
  }

	/* ImageConsumer companion methods */

	/**
	 * Set the hints, dimensions and color model of all consumers.
	 * @param pixelsPerLine pixels per line
	 * @param lines lines count
	 * @param model color model
	 */
	private void initialize(int pixelsPerLine, int lines, ColorModel model) {
    Enumeration en = consumers.elements();

    while (en.hasMoreElements()) {
      ImageConsumer ic = (ImageConsumer)en.nextElement();
	    ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT);
			ic.setDimensions(pixelsPerLine, lines);
			ic.setColorModel(model);
    }
  }

	/**
	 * Set some pixels of all consumers.
	 * @param y line of the pixels to set
	 * @param pixelsPerLine pixels per line
	 * @param model color model
	 * @param buffer bytes representing the pixels to set
	 */
	private void setPixels(int y, int pixelsPerLine, ColorModel model, byte[] buffer) {
    Enumeration en = consumers.elements();

    while (en.hasMoreElements()) {
	    ((ImageConsumer)en.nextElement()).setPixels(0, y, pixelsPerLine, 1, model, buffer, 0, pixelsPerLine);
    }
  }

	/**
	 * Set some pixels of all consumers.
	 * @param y line of the pixels to set
	 * @param pixelsPerLine pixels per line
	 * @param model color model
	 * @param buffer integers representing the pixels to set
	 */
	private void setPixels(int y, int pixelsPerLine, ColorModel model, int[] buffer) {
    Enumeration en = consumers.elements();

    while (en.hasMoreElements()) {
	    ((ImageConsumer)en.nextElement()).setPixels(0, y, pixelsPerLine, 1, model, buffer, 0, pixelsPerLine);
    }
  }

	/**
	 * Notify all consumers that the generation has finished.
	 * @param status consumer status
	 */
	private void finish(int status) {
    Enumeration en = consumers.elements();

    while (en.hasMoreElements()) {
	    ((ImageConsumer)en.nextElement()).imageComplete(status);
    }
  }

  /**
   * Adds an ImageConsumer to this ImageProducer's list of consumers, if it is not already on the list.
   * @param ic consumer to add
   */
  public void addConsumer(ImageConsumer ic) {
    if (consumers == null) consumers = new Vector<ImageConsumer>();
		if (!consumers.contains(ic)) {
      consumers.addElement(ic);
    }
  }

  /**
   * Returns true if the given ImageConsumer is on this ImageProducer's list of consumers.
   * @param ic check this consumer
   * @return true is the ImageConsumer supplied is on this ImageProducer's list of consumers, otherwise false
   */
  public boolean isConsumer(ImageConsumer ic) {
    if (consumers == null) return false;
    return consumers.contains(ic);
  }

  /**
   * Removes an ImageConsumer from this ImageProducer's list of consumers.
   * @param ic consumer to remove
   */
  public void removeConsumer(ImageConsumer ic) {
    if (consumers != null) consumers.removeElement(ic);
  }

  /**
   * Registers an ImageConsumer object and then scans the image and delivers it to the consumers.
   * @param ic scan consumer
   */
  public void startProduction(ImageConsumer ic) {
    System.err.println("-> RemoteSaneSource.startProduction(...)");

    int pixelsPerLine, lines, depth, format, lastFrame;
    Socket dataSocket = null;
    // initialize, setPixels and finish iterate consumers, which stays null until the first
    // addConsumer, so registering here must come first.
    addConsumer(ic);

    try {
      if (handle == -1) open();

      System.err.println("   >> SANE_NET_GET_PARAMETERS(" + handle + ")");
      writeWord(SANE_NET_GET_PARAMETERS);
      writeWord(handle);
      lastStatus   = readWord();

      // read the returned parameters, which follow the status even when it is not good:
      format       = readWord();
      lastFrame    = readWord();
      int bpl      = readWord();
      pixelsPerLine= readWord();
      lines        = readWord();
      depth        = readWord();

      System.err.println("      status=" + lastStatus + ", format=" + format + ", lastFrame="
                         + (lastFrame != 0 ? "true" : "false") + ", lines=" + lines + ", depth=" + depth
                         + ", pixelsPerLine=" + pixelsPerLine + ", bytesPerLine=" + bpl);
      if (lastStatus != SANE_STATUS_GOOD) throw new SaneException(lastStatus);

      System.err.println("   >> SANE_NET_START(" + handle + ")");
      writeWord(SANE_NET_START);
      writeWord(handle);
      // The status is checked only after port, byte order and resource are read, so the reply is
      // fully consumed first.
      lastStatus = readWord();

      // we got here so we can open a data connection to the server
      // using the supplied port number:
      int port = readWord();
      int byteOrder = readWord();
      String res  = readString();

      System.err.println("      status=" + lastStatus + ", port=" + port + ", byteOrder=" + Integer.toHexString(byteOrder)
                         + ", resource=\"" + res   + "\"");
      if (lastStatus != SANE_STATUS_GOOD) throw new SaneException(lastStatus);

      // we don't have more than 8bpp now:
      if (depth != 8) throw new SaneException("Pixel depth " + depth + " is not supported!");

      ColorModel model;

      switch (format) {
        case SANE_FRAME_GRAY: {
          // Gray frames use one byte per pixel, and the same byte feeds red, green and blue.
          model = new DirectColorModel(8, 0xff, 0xff, 0xff);
          break;
        }

        case SANE_FRAME_RGB: {
        	  // The first byte of each pixel is red (mask 0xff), whatever the byte order: it
        	  // matters only for 16-bit samples.
		          model = new DirectColorModel(24, 0xff, 0xff00, 0xff0000);
          break;
        }

        default: {
          throw new SaneException("Frame format " + format + " is not supported!");
        }
      }

      // Each line must hold every pixel: an RGB line of 100 pixels needs bpl of at least 300. The
      // product is taken as long so it cannot overflow.
      if (pixelsPerLine < 0 || (long) pixelsPerLine * (format == SANE_FRAME_RGB ? 3 : 1) > bpl) {
        throw new SaneException("Line size " + bpl + " does not hold " + pixelsPerLine + " pixels");
      }

      initialize(pixelsPerLine, lines, model);

      // Starts at no more than 4096 bytes and grows only as line data arrives, doubling up to bpl.
      // With bpl 10000 it goes 4096, 8192, 10000.
      byte[] input = new byte[Math.min(bpl, 4096)];
      int[]  output = null;

      // Pixel data comes over a second connection to the same host, at the port the server
      // returned.
      dataSocket = new Socket(socket.getInetAddress().getHostName(), port);
      DataInputStream dataIn = new DataInputStream(dataSocket.getInputStream());
      int scanX = 0, scanY = 0, remains = 0;
      int size = dataIn.readInt();

      // The data connection sends records, each a 4-byte length and then that many bytes. A length
      // of 0xffffffff or any negative value ends the scan, and a zero length just reads the next
      // one.
      while (!(size == 0xffffffff || size < 0)) {
        if (size == 0) {
          size = dataIn.readInt();
        }
        else {
          // A record may end mid-line or span several lines. Bytes left in size after a full line
          // are kept for the next pass, which reads no new length.
          remains = bpl - scanX;
          if (remains <= size) {
            // data in socket cache is bigger then needed or equal: read to the end of the line:
            while (remains > 0) {
              input = growLine(input, scanX, bpl);
              // read may return fewer bytes than asked, so remains, size and scanX advance by the
              // count actually read.
              int r = dataIn.read(input, scanX, Math.min(remains, input.length - scanX));
              remains -= r;
              size -= r;
              scanX += r;
            }
            // set the scanned line to the consumers:
            if (format == SANE_FRAME_GRAY) {
	            setPixels(scanY++, pixelsPerLine, model, input);
            }
			      else {
              // must pack the data into integers:
              if (output == null) output = new int[pixelsPerLine];
			        for (int i = 0, j = 0; i < pixelsPerLine; i++) {
                // Three bytes per pixel are packed with the first byte in the low 8 bits, which
                // the masks chosen above map to channels. Bytes past pixelsPerLine*3 in a line are
                // ignored.
                output[i] = (input[j++] & 0xff) | (((input[j++] & 0xff) << 8) | (((input[j++] & 0xff) << 16)));
              }
		          setPixels(scanY++, pixelsPerLine, model, output);
			      }
            scanX = 0;
          }
          else {
            // data in socket cache is lower then needed: read it:
            int r;
            for (; size > 0; size -= r) {
              input = growLine(input, scanX, bpl);
              r = dataIn.read(input, scanX, Math.min(size, input.length - scanX));
              scanX += r;
            }
          }
        }
      }
      dataSocket.close();

      finish(ImageConsumer.STATICIMAGEDONE);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      finish(ImageConsumer.IMAGEERROR);
    }
    finally {
      // The consumer passed in is removed whether or not the scan succeeded. Other consumers stay
      // registered.
      removeConsumer(ic);
      // The data connection is closed after a failure too.
      try {
        if (dataSocket != null) dataSocket.close();
      }
      catch (IOException ex) {
      }
    }

    System.err.println("<-");
  }

  /**
   * Does nothing; resending the image is not supported.
   * @param ic consumer for resend
   */
  public void requestTopDownLeftRightResend(ImageConsumer ic) {

  }

  private int[] readWords(int count) throws IOException {
    if (count < 0) throw new IOException("Invalid word count " + count);
    // Starts with at most 64 slots and doubles as words arrive, so a huge count never allocates up
    // front. For 200 words the array grows 64, 128, 200.
    int[] words = new int[Math.min(count, 64)];
    for (int i = 0; i < count; i++) {
      if (i == words.length) words = Arrays.copyOf(words, (int) Math.min(count, 2L * words.length));
      words[i] = readWord();
    }
    return words;
  }

  private String[] readStrings(int count) throws IOException {
    if (count < 0) throw new IOException("Invalid string count " + count);
    Vector<String> strings = new Vector<String>();
    for (int i = 0; i < count; i++) {
      strings.addElement(readString());
    }
    return strings.toArray(new String[strings.size()]);
  }

  private static byte[] growLine(byte[] line, int offset, int limit) {
    // The array is returned unchanged until offset reaches its end. It then doubles, capped at
    // limit, and a zero-length array grows to 1.
    if (offset < line.length || line.length >= limit) return line;
    return Arrays.copyOf(line, (int) Math.min(limit, Math.max(1L, 2L * line.length)));
  }

}
