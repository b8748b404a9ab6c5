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
			variance = 0.1f;
		} else {
			
			int m = allCoords.size();
			float g = 0.0f;
			float h = 0.0f;
			for (int k = 0; k < m; k++) {
				float[] temp = allCoords.get(k);
				g = g + temp[0];
				h = h + temp[1];
			}
			
			float g1 = g/m;
			float h1 = h/m;
			float j = 0.0f;
			for (int k = 0; k < m; k++) {
				float[] temp = allCoords.get(k);
				j = (temp[0] - g1)*(temp[0] - g1) + (temp[1] - h1)*(temp[1] - h1) ;
			}
			variance = j;
		}

		return variance;
	}
	
	public void copyThocrAssets(Context context) {
		
		String sdPath = Environment.getExternalStorageDirectory().toString()
				+ "/AndroidWT/Thocr/";
		
		// The version file is written last, so a copy that fails before it is redone at the next start.
		String[] files = {"dictionary.txt", "pntWTPENPDA.lib", "ThocrVersion.txt"};
		
		String versionPath = sdPath + "ThocrVersion.txt";
		String cacheStr = "";
		
		File verFile = new File(versionPath);
		
		try {
			
			File file = new File(sdPath);
			
			if (!file.exists()) {
				file.mkdirs();
			}
			
			InputStream istream = context.getAssets().open("thocr/ThocrVersion.txt");
			byte[] readBytes = new byte[istream.available()];
			istream.read(readBytes);
			istream.close();
			String versionValue = new String(readBytes);
			
			if (verFile.exists()) {
				FileReader fr = new FileReader(versionPath);
				BufferedReader bufReader = new BufferedReader(fr);
				String str = bufReader.readLine();
				while (str != null) {
					cacheStr += str;
					str = bufReader.readLine();
				}
				bufReader.close();
				fr.close();
			}

			if (!versionValue.equals(cacheStr)) {
				for (int i = 0; i < files.length; i++) {
					istream = context.getAssets().open("thocr/" + files[i]);
					OutputStream os = new FileOutputStream(sdPath + files[i]);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = istream.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
					istream.close();
				}
			} else {
				System.out.println("已存在文件");
			}

		} catch (Exception e) {
			System.out.println("assets文件夹没有发现" + files + "文件");
		}
	}
	
	public void saveBitmapAsJpeg(Context mContext,String sDst,String sJpg){
		
		byte[] buff = readFileBytes(sDst);
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
		
		try {
		       BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(sJpg));
		       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		       stream.flush();
		       stream.close();
		       } catch (Exception e) {
		       e.printStackTrace();
		       return;
		      }
		if (bitmap != null && !bitmap.isRecycled()) {				
			bitmap.recycle();
		}	
		
		File file = new File(sDst);
		if(file.exists() && !sDst.equals(sJpg)){
			file.delete();
		}
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + sJpg)));

		}
	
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
