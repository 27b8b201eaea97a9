/*
 * Gives a device on a saned the means to read and set options by index or by name, besides the
 * image production that MorenaSource provides. Descriptors, the option count and name lookup are
 * how callers find an index to pass on. The methods can fail with an I/O error on the connection
 * or with a SaneException when the device refuses.
 */
package SK.almevik.sane;

import SK.almevik.morena.MorenaSource;

import java.io.IOException;

/**
 * A scanner device on a saned, as handed out by a SaneConnection.
 */
public interface SaneSource extends MorenaSource {
	int getOptionsCount() throws IOException, SaneException;

	SaneOptionDescriptor[] getOptionDescriptors() throws IOException, SaneException;

	/**
	 * @return the index of the option with that name, or -1 if there is none
	 */
	int getOptionIndex(String name) throws IOException, SaneException;

	/**
	 * The tests expect an Integer, Double, String, Boolean or int[] here, and null for groups and
	 * buttons.
	 */
	Object getOption(int index) throws IOException, SaneException;

	Object getOption(String name) throws IOException, SaneException;

	/**
	 * @return the value the device kept
	 */
	Object setOption(int index, Object value) throws IOException, SaneException;

	Object setOption(String name, Object value) throws IOException, SaneException;

	String getName() throws IOException, SaneException;

	String getVendor() throws IOException, SaneException;

	String getModel() throws IOException, SaneException;

	String getType() throws IOException, SaneException;
}
