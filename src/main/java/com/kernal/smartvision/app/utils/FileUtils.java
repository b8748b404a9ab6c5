/*
 * Helpers for app assets, files and images. copyThocrAssets copies three files from the thocr
 * asset folder to AndroidWT/Thocr on external storage. It does so only when the bundled version
 * text differs from the installed one. saveBitmapAsJpeg loads a file through readFileBytes,
 * re-encodes it as JPEG, deletes the source when the paths differ and asks the media scanner to
 * index the result. updateVariance keeps a sliding window of recent points in a list the caller
 * owns.
 */
package com.kernal.smartvision.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {
	
	private final int version = 2;

	public static String readAsset(AssetManager am, String file) {
		try {
			InputStream is = am.open(file);
			// The buffer is sized from available() and filled by one read; both catch branches
			// return null, so callers must handle null.
			int len = is.available();
			byte[] buffer = new byte[len];
			is.read(buffer);
			is.close();
			String text = new String(buffer);
			return text;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
		
	
	/**
	 * Mutates the caller's list: the new point is appended, and once two entries exist the oldest
	 * is dropped first. Example: points (0,0) then (2,0) give mean (1,0), and the loop leaves 1.0
	 * as the result.
	 */
	public float updateVariance(float x, float y, List<float[]> allCoords) {
		
		float variance = 0.0f;
		
		float[] data = new float[] { x, y };
		
		// only the two most recent points are kept
		if (allCoords.size() < 2) {
			allCoords.add(data);
		} else {
			allCoords.remove(0);
			allCoords.add(data);
		}

		if (allCoords.size() < 2) {
			// A single point has no spread to measure, so this fixed value is returned.
			variance = 0.1f;
		} else {
			
			int count = allCoords.size();
			float sumX = 0.0f;
			float sumY = 0.0f;
			for (int k = 0; k < count; k++) {
				float[] point = allCoords.get(k);
				sumX = sumX + point[0];
				sumY = sumY + point[1];
			}
			
			float meanX = sumX/count;
			float meanY = sumY/count;
			float squaredDistance = 0.0f;
			for (int k = 0; k < count; k++) {
				float[] point = allCoords.get(k);
				squaredDistance = (point[0] - meanX)*(point[0] - meanX) + (point[1] - meanY)*(point[1] - meanY) ;
			}
			variance = squaredDistance;
		}

		return variance;
	}
	
	public void copyThocrAssets(Context context) {
		
		String sdPath = Environment.getExternalStorageDirectory().toString()
				+ "/AndroidWT/Thocr/";
		
		// The version file is written last, so a copy that fails before it is redone at the next start.
		String[] files = {"dictionary.txt", "pntWTPENPDA.lib", "ThocrVersion.txt"};
		
		String versionPath = sdPath + "ThocrVersion.txt";
		// Stays empty when no version file is installed yet.
		String installedVersion = "";
		
		File versionFile = new File(versionPath);
		
		try {
			
			File dir = new File(sdPath);
			
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			InputStream in = context.getAssets().open("thocr/ThocrVersion.txt");
			byte[] readBytes = new byte[in.available()];
			in.read(readBytes);
			in.close();
			String assetVersion = new String(readBytes);
			
			if (versionFile.exists()) {
				FileReader fr = new FileReader(versionPath);
				BufferedReader bufReader = new BufferedReader(fr);
				String line = bufReader.readLine();
				while (line != null) {
					installedVersion += line;
					line = bufReader.readLine();
				}
				bufReader.close();
				fr.close();
			}

			// Any difference between the bundled and installed version text recopies all three
			// files and overwrites the existing ones.
			if (!assetVersion.equals(installedVersion)) {
				for (int i = 0; i < files.length; i++) {
					in = context.getAssets().open("thocr/" + files[i]);
					OutputStream os = new FileOutputStream(sdPath + files[i]);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
					in.close();
				}
			} else {
				System.out.println("已存在文件");
			}

		} catch (Exception e) {
			// Any failure, from a missing asset to a write error, ends the copy here and is only
			// printed, not rethrown.
			System.out.println("assets文件夹没有发现" + files + "文件");
		}
	}
	
	public void saveBitmapAsJpeg(Context context,String srcPath,String jpegPath){
		
		// An unreadable source yields an empty array from readFileBytes.
		byte[] bytes = readFileBytes(srcPath);
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		
		try {
		       BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(jpegPath));
		       // 100 is the highest JPEG quality setting.
		       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		       stream.flush();
		       stream.close();
		       } catch (Exception e) {
		       e.printStackTrace();
		       // On a write failure the method returns before deleting the source or requesting a
		       // scan, so the original file is kept.
		       return;
		      }
		if (bitmap != null && !bitmap.isRecycled()) {				
			bitmap.recycle();
		}	
		
		File file = new File(srcPath);
		// Deletion is skipped when source and target are the same path, since that file now holds
		// the JPEG just written.
		if(file.exists() && !srcPath.equals(jpegPath)){
			file.delete();
		}
		// The broadcast asks the media scanner to index the new JPEG so media providers pick it
		// up.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + jpegPath)));

		}
	
	/**
	 * Reads the whole file into memory in 1024-byte chunks. On an error it prints the trace,
	 * closes the input and returns what was read so far. If the output buffer was never created,
	 * it returns an empty array.
	 */
	public byte[] readFileBytes(String filename)  
	{
	    BufferedInputStream in = null;
	    ByteArrayOutputStream bout = null;
	    try {
	    	in = new BufferedInputStream(new FileInputStream(filename));
	        bout = new ByteArrayOutputStream(1024);
		        byte[] temp = new byte[1024];  
	        int size = 0;
	        while((size = in.read(temp)) != -1)
	        {
	        	bout.write(temp,0,size);
	        }
	
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	    	try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }		
			    return bout == null ? new byte[0] : bout.toByteArray();
		}			
}
