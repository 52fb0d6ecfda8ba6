/*
 * Streams the body returned for fileURL into the File passed as directory, which is opened as the
 * output file itself, 1024 bytes at a time; any failure is only printed, and the method returns
 * normally.
 */
package fr.callelio.cartreize.pdfviewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader{

	public static void DownloadFile(String fileURL, File directory){
		try{
			FileOutputStream f = new FileOutputStream(directory);
			URL u = new URL(fileURL);
			URLConnection uc = u.openConnection();
			InputStream in = uc.getInputStream();

			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0){
				f.write(buffer, 0, len);
			}
			f.close();
			in.close();

		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
