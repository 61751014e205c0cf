package aer;

import java.util.ArrayList;

/**
 * Help with opening files in the editors.
 */
class AerFileHelper {

	static boolean isEditableByScriptEditor(RemoteFileSystemItem fd) {
		// Lower-cased and with the first dot removed, so ".PHP" becomes "php" and matches.
		String extension = fd.fileExtension().toLowerCase();
		extension = extension.replaceFirst("\\.", ""); //Don't want dots.
		for (String ext : editableScriptExtensions()) {
			if (ext.equals(extension)) {
				return true;
			}
		}

		return false;
	}

	private static Iterable<String> editableScriptExtensions() {
		ArrayList<String> extensions = new ArrayList<>();
		extensions.add("js");
		extensions.add("php");
		extensions.add("css");
		extensions.add("txt");
		extensions.add("sh");
		return extensions;
	}

	static boolean isSuitableHTMLFilename(String text) {
		// Any name longer than two characters passes, e.g. "abc" is accepted but "ab" is not.
		return (text.length() > 2); //Good enough for a totally legal HTML file, if not an especially useful one.
	}

	static boolean isSuitablePHPFilename(String text) {
		return (text.length() > 2); //Good enough for a totally legal PHP file, if not an especially useful one.
	}
}
