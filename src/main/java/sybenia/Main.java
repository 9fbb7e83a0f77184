/*
 * Starts the editor by creating an SREditorGUI and making it visible, and exposes the program's
 * name, version and other text as public static strings.
 */
package sybenia;

public class Main {
	
	public static String name = "PGR-SR-Editor";
	public static String version = "0.1";
	public static String jahr = "2008";
	public static String autor = "Jan Muster";
	public static String web = "tools.example";

	public static void main(String[] args) {
		SREditorGUI sreGUI = new SREditorGUI();
		sreGUI.setVisible(true);
	}
}
