package gov.rallaren.dsd.util;

import java.util.prefs.Preferences;

/**
 *
 * It offers a set of useful functions related to the management
 * of the default preferences of the system.
 *
 */

public class PreferencesUtilities {

	/**
	 * Every key lives under the user node for this class's package. Callers' parentNode names are
	 * resolved as paths relative to that node.
	 */
	private static Preferences prefs = Preferences.userNodeForPackage(PreferencesUtilities.class);

	/**
	 * It returns the preference.
	 *
	 * @see java.util.prefs.Preferences
	 * 
	 * @return a java.util.prefs.Preferences
	 */
	public static Preferences getPreferences() {
		// Returns the shared node itself, so changes made through it affect every caller.
		return prefs;
	}

	/**
	 * It sets a boolean preferences.
	 *
	 * @param parentNode
	 *            the parent node of node passed as parameter
	 * @param childNode
	 *            the name of the child node
	 * @param value
	 *            the value associated with the node and subnode
	 */
	public static void setBooleanPreferences(String parentNode, String childNode, boolean value) {
		// node() creates the child node if it does not exist yet. Writes may be persisted lazily
		// by the Preferences backing store.
		prefs.node(parentNode).putBoolean(childNode, value);
	}

	/**
	 * It sets a string preferences.
	 *
	 * @param parentNode
	 *            the parent node of node passed as parameter
	 * @param childNode
	 *            the name of the child node
	 * @param value
	 *            the value associated with the node and subnode
	 */
	public static void setStringPreferences(String parentNode, String childNode, String value) {
		// Preferences.put rejects a null key or value with NullPointerException.
		prefs.node(parentNode).put(childNode, value);
	}

	/**
	 * It sets a integer preferences.
	 *
	 * @param parentNode
	 *            the parent node of node passed as parameter
	 * @param childNode
	 *            the name of the child node
	 * @param value
	 *            the value associated with the node and subnode
	 */
	public static void setIntPreferences(String parentNode, String childNode, int value) {
		// The int is stored as its decimal string form.
		prefs.node(parentNode).putInt(childNode, value);
	}

	/**
	 * It gets a boolean preferences.
	 *
	 * @param parentNode
	 *            the parent node of node passed as parameter
	 * @param childNode
	 *            the name of the child node
	 * @param defaultValue
	 *            the default value of the returned value
	 * 
	 * @return the preferences respect to the parameters
	 */
	public static boolean getBooleanPreferences(String parentNode, String childNode, boolean defaultValue) {
		// defaultValue is returned when the key is missing or its stored text is not "true" or
		// "false", ignoring case.
		return prefs.node(parentNode).getBoolean(childNode, defaultValue);
	}

	/**
	 * It gets a string preferences.
	 *
	 * @param parentNode
	 *            the parent node of node passed as parameter
	 * @param childNode
	 *            the name of the child node
	 * @param defaultValue
	 *            the default value of the returned value
	 * 
	 * @return the preferences respect to the parameters
	 */
	public static String getStringPreferences(String parentNode, String childNode, String defaultValue) {
		// Returns defaultValue when the key is absent.
		return prefs.node(parentNode).get(childNode, defaultValue);
	}

	/**
	 * It gets a integer preferences.
	 *
	 * @param parentNode
	 *            the parent node of node passed as parameter
	 * @param childNode
	 *            the name of the child node
	 * @param defaultValue
	 *            the default value of the returned value
	 * 
	 * @return the preferences respect to the parameters
	 */
	public static int getIntPreferences(String parentNode, String childNode, int defaultValue) {
		// defaultValue is also returned when the stored text does not parse as an int.
		return prefs.node(parentNode).getInt(childNode, defaultValue);
	}
}
