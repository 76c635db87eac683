/*
 * Extension helpers that split a file name at its last dot, plus fixed extension lists. The video
 * and subtitle lists are handed out as List views built on first use.
 */
package video.videoplayer.hdplayer.util;

import java.util.Arrays;
import java.util.List;

public class FileTypes {

	public static String getFileExtension(String fileName) {
		String fileExtension = "";

		int dotPosition = fileName.lastIndexOf(".");
		if (dotPosition > 0 && dotPosition < fileName.length() - 1) {
			// exclude dot, example: test.mp4
			fileExtension = fileName.substring(dotPosition + 1);
		}

		return fileExtension;
	}

	private static String[] videoExtensions = { "asf", "avi", "flv", "mkv",
			"mov", "mp4", "mpe", "mpeg", "mpg", "mpg4", "ogm", "ogv", "rm",
			"tp", "ts", "wm", "wmv", "mka", "mpga", "wma", "webm", "dav", FileUtils.SECRET_EXTENSION };

    private static String[] mediaExtensions = { "3g2", "3gp2", "3gp", "3gpp", "asf", "avi","f4v","f4p","f4a","f4b", "flv", "m4v", "m15", "m75", "mkv", "mov", "mp4", "mpe", "mpeg", "mpg", "mpg4", "ogm", "ogv", "qt", "rm", "tp", "ts", "vfw","vob", "wm", "wmv", "webm", "dav", "aac", "adts", "aifc", "aif", "aiff", "au", "caf", "flac", "m4a", "m4b", "m4p", "mka", "mp1", "mp2", "mp3", "mpga", "oga", "ogg", "ra", "ram", "snd", "ul", "ulw", "ulaw", "wav", "wave", "wma", FileUtils.SECRET_EXTENSION };

    private static String[] ignoredExtensions = { "jpg", "png", "gif", "jpeg", "crdownload", "dltemp", "torrent", "info", "bin", "zip", "exe" };

	private static String[] subtitleExtensions = { "srt", "smi", "sub", "ass", "ssa" };
	private static String[] allSubtitleExtensions = { "srt", "smi", "sub", "ass", "ssa", "txt", "stl", "scc", "xml" };

	private static List<String> subtitleExtensionList;
	private static List<String> videoExtensionList;

	public static String getFileNameWithoutExtension(String fileName) {
		// Same dot rule as getFileExtension: "a.b.mp4" gives "a.b", while ".srt", "a." and "movie"
		// come back unchanged.
		int dotPosition = fileName.lastIndexOf(".");
		if (dotPosition > 0 && dotPosition < fileName.length() - 1) {
			// exclude dot and extension
			// example: pp.php --> pp
			fileName = fileName.substring(0, dotPosition);
		}

		return fileName;
	}

	public static List<String> getSubtitleExtensionList() {
		// Arrays.asList gives a fixed-size view backed by the array: set writes through to it, and
		// add or remove throw UnsupportedOperationException.
		if (subtitleExtensionList == null) {
			subtitleExtensionList = Arrays.asList(subtitleExtensions);
		}

		return subtitleExtensionList;
	}

	public static List<String> getVideoExtensionList() {
		if (videoExtensionList == null) {
			videoExtensionList = Arrays.asList(videoExtensions);
		}

		return videoExtensionList;
	}

	public static long getMaxFileSize() {
		// 100 * 1024 * 1024 = 104,857,600 bytes; the product fits in an int and is widened to long
		// on return.
		return 100 * 1024 * 1024;
	}
}
