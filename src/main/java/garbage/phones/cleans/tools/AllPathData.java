/*
 * Holds the relative folder under external storage where per-package app data lives.
 */
package garbage.phones.cleans.tools;

public class AllPathData {
	public static final String APPBASEPATH = "/Android/data/";
}
