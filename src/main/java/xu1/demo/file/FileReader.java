package xu1.demo.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists and reads the text files that SaveFileService writes to external storage.
 */
public class FileReader {
	private Context context;

	public FileReader(Context context) {
		this.context = context;
	}

	/**
	 * @return full paths of the files in SaveFileService.path, empty when there are none
	 */
	public List<String> getFilesFromPath() {
		List<String> files = sortFile(SaveFileService.path);
		// Callers always get a list, never null, even when the folder is missing or empty.
		return files == null ? new ArrayList<String>() : files;
	}

	/**
	 * @return full paths of the files in dir, sorted by name, or null when there are none
	 */
	public List<String> sortFile(String dir) {
		// listFiles gives null when dir is missing or is not a directory.
		File[] files = new File(dir).listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			// Subfolders are skipped, so the list can be empty without being null.
			if (file.isFile()) {
				paths.add(file.getPath());
			}
		}
		// Every path shares dir, so sorting the paths sorts by file name.
		Collections.sort(paths);
		return paths;
	}

	/**
	 * @return the text of the file at path, or null when it cannot be read
	 */
	public String readTxt(String path) {
		try {
			// Decodes with the platform's default charset.
			java.io.FileReader reader = new java.io.FileReader(path);
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[1024];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				text.append(buffer, 0, count);
			}
			reader.close();
			return text.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
