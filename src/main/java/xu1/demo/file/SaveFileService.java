/*
 * Stores and reads text either in the app's private internal storage through the supplied Context
 * or as files on external storage. The writers encode with the platform default charset, and the
 * readers decode the same way after collecting 1024-byte chunks. The static directory paths are
 * fixed when the class loads.
 */
package xu1.demo.file;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveFileService {
	/**
	 * Captured once at class load, so saveToSdCard reads it again before each check.
	 */
	private static String sdState = Environment.getExternalStorageState();
	public static String path = Environment.getExternalStorageDirectory()
			.toString() + "/Janitor/ClientData/";
	public static String recordpath = Environment.getExternalStorageDirectory()
			.toString() + "/Janitor/RecordData/";
	public static String savepath = "/Janitor/ClientData/";
	private Context context = null;

	public SaveFileService(Context context) {
		super();
		this.context = context;
	}

	// ==============保存缓存数据===============
	public void saveFile(String filename, String filecontent)
			throws IOException {
		// MODE_PRIVATE replaces any earlier contents of the file instead of appending to them.
		FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			fos.write(filecontent.getBytes());
		} finally {
			fos.close();
		}
	}

	public String readFile(String filename) throws IOException {
		FileInputStream fis = context.openFileInput(filename);
		byte[] b = new byte[1024];
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int temp = -1;
		// Only the count actually read is copied, so a 1300-byte file adds 1024 bytes and then
		// 276.
		while ((temp = fis.read(b)) != -1) {
			byteArrayOutputStream.write(b, 0, temp);
		}
		fis.close();
		byte[] data = byteArrayOutputStream.toByteArray();
		String result = new String(data);
		return result;
	}

	// ==============保存到sd卡中==============
	public void saveToSdCard(String filename, String content, String path)
			throws IOException {
		File target = null;
		// 如果SD卡存在，那么获取SD卡目录
		// Read again on each save: storage may have been mounted since the class loaded.
		sdState = Environment.getExternalStorageState();
		// When storage is not mounted, target stays null and the file is built from filename
		// alone.
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			target = file;
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		// 创建目标文件
		File dbfile = new File(target, filename);
		if (!dbfile.exists()) {
			dbfile.createNewFile();
		}
		// 将内容写入到文件中
		FileOutputStream sdfos = new FileOutputStream(dbfile);
		sdfos.write(content.getBytes());
		sdfos.close();

	}

	private boolean checkduplicate() {
		return false;
	}

	// =============SD卡读取================
	public String readContentForSdcard(String filename) throws IOException {
		// Resolved from the storage root, so savepath plus "a.txt" finds the file that
		// saveToSdCard wrote under path.
		File file = new File(Environment.getExternalStorageDirectory(),
				filename);
		FileInputStream sdstream = new FileInputStream(file);
		byte[] b = new byte[1024];
		ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		int sdtemp = -1;
		while ((sdtemp = sdstream.read(b)) != -1) {
			byteArrayOS.write(b, 0, sdtemp);
		}
		sdstream.close();
		byte[] sddata = byteArrayOS.toByteArray();
		String sdResult = new String(sddata);
		return sdResult;
	}
}
