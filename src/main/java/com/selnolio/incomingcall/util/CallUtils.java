package com.selnolio.incomingcall.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's new-API check is silenced for the whole class, so the SDK_INT checks below are what keep
 * newer calls off older devices.
 */
@SuppressLint("NewApi")
public class CallUtils {
	private static String cachedValue = null;
	
	/**
	 * Public and mutable. The static block seeds a single entry, and callers can add more.
	 */
	public final static HashMap<String, String> countryCodes = new HashMap<String, String>();
	static {
		countryCodes.put("CN", "+86");
	}
	
	/**
	 * Get the screen height
	 * 
	 * @param act  the application activity
	 * @return the screen height in pixels
	 */
    public static int getScreenHeight(Activity act){
    	int height = 0;
    	Display display = act.getWindowManager().getDefaultDisplay();
        // getRealMetrics reports the full display, including areas taken by system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
           DisplayMetrics metrics = new DisplayMetrics();                
           display.getRealMetrics( metrics );
           height = metrics.heightPixels;
        }   
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
           try {
              // Reflection reaches getRawHeight and getRawWidth on API 14 to 16. If either lookup
              // fails, the catch below falls back to the window size.
              Method mGetRawH = Display.class.getMethod("getRawHeight");
              Method mGetRawW = Display.class.getMethod("getRawWidth");
              mGetRawW.invoke(display);
              height = (Integer) mGetRawH.invoke(display);
           } catch (Exception e) {
              height = display.getWidth();
              // The fallback reports the app window size, which can exclude system bars.
              height = display.getHeight();
              Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
           }       
        }
        else{
           height = display.getWidth();
           height = display.getHeight();
        }
 
    	return height;
    }
    
	/**
	 * Get the screen width
	 * 
	 * @param act  the application activity
	 * @return the screen width in pixels
	 */
    public static int getScreenWidth(Activity act){
    	int width = 0;
    	Display display = act.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
           DisplayMetrics metrics = new DisplayMetrics();                
           display.getRealMetrics( metrics );
           width = metrics.widthPixels;
           //noinspection UnusedAssignment
           int height = metrics.heightPixels;
        }   
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
           try {
              Method mGetRawH = Display.class.getMethod("getRawHeight");
              Method mGetRawW = Display.class.getMethod("getRawWidth");
              width = (Integer) mGetRawW.invoke(display);
              //noinspection UnusedAssignment
              int height = (Integer) mGetRawH.invoke(display);
           } catch (Exception e) {
              width = display.getWidth();
              //noinspection UnusedAssignment
              int height = display.getHeight();
              Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
           }       
        }
        else{
           width = display.getWidth();
           //noinspection UnusedAssignment
           int height = display.getHeight();
        }
 
    	return width;
    }
	
	/**
	 * Convert dp to target device pixels
	 * 
	 * @param ctx    application activity
	 * @param dpVal  value in dp
	 * @return converted value in pixels
	 */
	public static int dpToPx(Context ctx, int dpVal) {
	    // Adding 0.5 before the cast rounds non-negative results to the nearest pixel. For
	    // example, 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
	    return (int) (dpVal * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * Load the image and fit the bitmap into screen
	 * 
	 * @param act   application activity
	 * @param path  path of the image file
	 * @return bitmap after fitting, or null on failure
	 */
	public static Bitmap loadScaledBitmap(Activity act, String path) {
		int h = getScreenHeight(act);
		int w = getScreenWidth(act);
		Bitmap bmp1 = null;
		
		try {
		    // Load the bitmap
			Bitmap bmp0 = BitmapFactory.decodeFile(path);
			
		    // Resize the bitmap
		    if (bmp0.getWidth() != w) {
		    	// Scales to the screen width and keeps the aspect ratio, with integer division
		    	// truncating. For example, 1000x1500 at w=720 gives 720x1080.
		    	Bitmap bmp2 = Bitmap.createScaledBitmap(bmp0, w, bmp0.getHeight() * w / bmp0.getWidth(), false);
		    	bmp0.recycle();
		    	bmp0 = bmp2;
		    }
		    
		    // Create an empty canvas
		    bmp1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		      
		    // Draw the source bitmap into the target bitmap within the bounds of the rectangle
		    Canvas canvas = new Canvas(bmp1);
		    canvas.drawBitmap(bmp0, 0, 0, null);
		      
		    // Recycle the memory of source bitmap
		    bmp0.recycle();	
		} catch (Exception ex) {
			bmp1 = null;
		}
		
		return bmp1;
	}

	/**
	 * Blurs by shrinking 5x, blurring at radius 25 and scaling back to the original size. It takes
	 * ownership of bmp and recycles it, so the caller must not draw it again. Both sides must be
	 * at least 5px, or the scaled size is 0.
	 */
	public static Bitmap blurBitmap(Context ctx, Bitmap bmp) {
		// Resize the image, speed up the blur process
		int w = bmp.getWidth(), h = bmp.getHeight();
		// For example, 1080x1920 is blurred at 216x384. That keeps the blur cheap and widens its
		// visible spread 5x after upscaling.
		int sf = 5;
		
		Bitmap bmp1 = Bitmap.createScaledBitmap(bmp, w / sf, h / sf, false);
		Bitmap bmp2 = Bitmap.createBitmap(w / sf, h / sf, Bitmap.Config.ARGB_8888);	
		
		// Render script blur
		RenderScript rs = RenderScript.create(ctx);
		// U8_4 matches the four 8-bit channels of an ARGB_8888 bitmap.
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		
		Allocation tmpIn = Allocation.createFromBitmap(rs, bmp1);
		Allocation tmpOut = Allocation.createFromBitmap(rs, bmp2);

		// 25 is the largest radius ScriptIntrinsicBlur accepts.
		theIntrinsic.setRadius(25f);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(bmp2);
		
		// Recycle previous bitmaps
		bmp.recycle();
		rs.destroy();
		
		// Scaling back to the exact w and h lets callers cut regions using the source's own
		// dimensions.
		return Bitmap.createScaledBitmap(bmp2, w, h, false);
	}

    /**
     * Apply the gradient effect to the image, fading from transparent at the
     * top to opaque at the bottom
     * 
     * @param src         the source bitmap
     * @return the faded bitmap
     */
    public static Bitmap applyFadeGradient(Bitmap src) {
        int h = src.getHeight(), w = src.getWidth();
        
        // Create an empty canvas
        Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(dst);
        // The source is drawn first, then masked. DST_IN keeps the drawn pixels scaled by the
        // gradient's alpha, so the gradient's colour has no effect.
        canvas.drawBitmap(src, 0,  0, null);

        // Create the opacity gradient
        Paint shader = new Paint();
        // Alpha runs from 0 at the top row to full at the bottom. CLAMP holds the end values
        // outside that span.
        shader.setShader(new LinearGradient(0, 0, 0, h, 0x00ffffff, 0xffffffff,
                Shader.TileMode.CLAMP));
        shader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Draw the shader to destination bitmap
        canvas.drawRect(0, 0, w, h, shader);
        
        return dst;
    }

    /**
     * Create the reflection effect of the source image, drawn over the
     * bottom part of the source.
     * 
     * @param ctx            application context
     * @param src            source bitmap
     * @return  the bitmap with the reflection drawn at the bottom
     */
    public static Bitmap createReflection(Context ctx, Bitmap src) {
    	int h = src.getHeight();
    	int w = src.getWidth();
    	
    	// For example, h=1000 gives half=450 and pad=150. The top 600 rows of the source form the
    	// reflection strip.
    	int half = (int)(h * 0.45);
    	int pad = (int)(h * 0.15);
    	
    	// Create the original reflection, effect will be applied on it
    	Bitmap rfl = Bitmap.createBitmap(src, 0, 0, w, half + pad);
    	Matrix matrix = new Matrix();
    	// A y-scale of -1 flips the strip vertically, so the source's top edge ends up at the
    	// strip's bottom.
    	matrix.postScale(1, -1);
    	rfl = Bitmap.createBitmap(rfl, 0, 0, w, half + pad, matrix, true);
    	
    	// Blur the whole reflection
    	rfl = blurBitmap(ctx, rfl);

    	// Further add the mirror effect at the top edge
    	Bitmap temp = Bitmap.createBitmap(rfl, 0, 0, w, pad);
    	// The first pad rows fade in from transparent, so the reflection blends into the image
    	// above it.
    	temp = applyFadeGradient(temp);
    	Bitmap rfl1 = temp;
    	
    	// The remaining rows, pad to pad+half, are drawn unfaded.
    	temp = Bitmap.createBitmap(rfl, 0, pad, w, half);
    	Bitmap rfl2 = temp;
    	
    	// Add the reflection below the image canvas
    	temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(temp);
    	
    	canvas.drawBitmap(src, 0,  0, null);
    	// With h=1000, rfl2 covers rows 550 to 1000, and rfl1 covers rows 400 to 550 just above
    	// it. Together they overlay the bottom 60% of the source.
    	canvas.drawBitmap(rfl2, 0, h - half, null);
    	canvas.drawBitmap(rfl1, 0, h - half - pad, null);
    	
    	// Recycle the memory
    	src.recycle();
    	// src is recycled as well, so the caller must not reuse the bitmap it passed in.
    	rfl2.recycle();
    	rfl1.recycle();
    	
    	return temp;
    }
	
	/**
	 * Write content to a file in the external cache directory
	 * 
	 * @param ctx  application activity
	 * @param filename  target file name
	 * @param content   content to write
	 */
	public static void writeCacheFile(Context ctx, String filename, String content) {
		// getExternalCacheDir returns null when external storage is unavailable; nothing is
		// written then.
		File dir = ctx.getExternalCacheDir();
		if (dir == null) {
			return;
		}
		FileOutputStream outputStream = null;
		try  {
		    // Build the output file path
			String path = dir.getAbsolutePath()
							+ File.separator + filename;
			outputStream = new FileOutputStream(path);
			
			// Uses the platform default charset and overwrites any existing file of the same name.
			OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream);
			streamWriter.write(content);
			streamWriter.flush();
			streamWriter.close();
		}
		catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} finally {
			closeQuietly(outputStream);
		}
	}

	/**
	 * Closes a stream that an error may have left open; closing one twice does no harm.
	 */
	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Read content from a file in the external cache directory
	 * 
	 * @param ctx  application activity
	 * @param filename  target file name
	 * @return string content of the file
	 */
	public static String readCacheFile(Context ctx, String filename) {
		// Stays null when the file is missing or unreadable, or external storage is unavailable.
		String ret = null;
		File dir = ctx.getExternalCacheDir();
		if (dir == null) {
			return ret;
		}
		InputStream inputStream = null;
		
		try {
			String path = dir.getAbsolutePath() 
					+ File.separator + filename;
			inputStream = new FileInputStream(path);
			
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				
				// readLine strips line terminators and lines are appended with no separator, so
				// "a\nb" reads back as "ab".
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			Log.w("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.w("login activity", "Can not read file: " + e.toString());
		} finally {
			closeQuietly(inputStream);
		}
		
		return ret;
	}
	
	/**
	 * Read a text file from assets
	 * @param ctx       application context
	 * @param fileName  asset file name
	 * @return string content of the file
	 */
	public static String readAssetFile(Context ctx, String fileName) {
		String ret = null;
		InputStream is = null;
		
		try {
			is = ctx.getAssets().open(fileName);
			
			if ( is != null ) {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bfr = new BufferedReader(isr);
				String str = "";
				StringBuilder stb = new StringBuilder();
				
				// As in readCacheFile, line breaks are dropped when joining lines.
				while ((str = bfr.readLine()) != null) {
					stb.append(str);
				}

				is.close();
				ret = stb.toString();
			}
		}
		catch (FileNotFoundException e) {
			Log.w("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.w("login activity", "Can not read file: " + e.toString());
		} finally {
			closeQuietly(is);
		}
		
		return ret;
	}

	/**
	 * Generate the json string for contacts
	 * @return  json string
	 */
	public static String toJsonString(List<Map<String, String>> contacts) {
		JSONArray jsonArray = new JSONArray();

		// A null or empty list yields "[]", and null maps are skipped.
		if (contacts != null && contacts.size() > 0) {
			for (Map<String, String> contact : contacts) {
				if (contact == null) continue;

				JSONObject row = new JSONObject();

				for (Map.Entry<String, String> entry : contact.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();

					try {
						// JSONObject.put with a null value removes the key, so a contact with a
						// null number is written without "number".
						row.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				jsonArray.put(row);
			}
		}

		return jsonArray.toString();
	}

	/**
	 * Parse a json array string into a list of maps with string values
	 */
	public static List<Map<String, Object>> parseJsonList(String input) {
		List<Map<String, Object>> res = null;

		try{
			res = new ArrayList<Map<String, Object>>();

			// A null or empty input gives an empty list, not null.
			if (input != null && input.length() > 0) {
				JSONArray jsonArray = new JSONArray(input);

				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonRow = jsonArray.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();

						Iterator<String> it = jsonRow.keys();
						while (it.hasNext()) {
							String key = it.next();
							// getString turns non-string values into text, so 5 becomes "5".
							m.put(key, jsonRow.getString(key));
						}

						res.add(m);
					}
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
			// Malformed JSON, or an element that is not an object, discards the partial result and
			// returns null.
			res = null;
		}
		return res;
	}

	/**
	 * Load the system contacts
	 * @param context  application context
	 * @return  list of contacts
	 */
	public static List<Map<String, String>> loadContacts(Context context) {
		List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

		ContentResolver cr = context.getContentResolver();

		String[] PROJ = {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME };

		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJ, null, null, null);

		if (cur != null) {
			while (cur.moveToNext()) {
				int cIdx = cur.getColumnIndex(ContactsContract.Contacts._ID);
				int nIdx = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

				Long id = cur.getLong(cIdx);
				String name = cur.getString(nIdx);
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
				// The photo URI is built for every contact, whether or not a photo exists.
				uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

				// Contacts without a display name are skipped. Their photo URI is built but never
				// used.
				if (name == null || name.length() <= 0) continue;

				// Query the phone number
				Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[]{String.valueOf(id)}, null);

				String formattedNumber = null;
				if (pCur != null) {
					while (pCur.moveToNext()) {
						int pIdx = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						formattedNumber = pCur.getString(pIdx);

						// Strip parentheses, dashes and spaces
						if (formattedNumber != null && formattedNumber.length() > 0) {
							// For example, "(010) 1234-5678" becomes "01012345678". A leading "+"
							// is kept.
							formattedNumber = formattedNumber.replace("(", "")
									.replace(")", "")
									.replace("-", "")
									.replace(" ", "");

						}

						// The first non-empty number wins. If none is found, "number" maps to
						// null.
						if (formattedNumber == null || formattedNumber.length() <= 0)
							continue;
						else
							break;
					}

					pCur.close();
				}

				Map<String, String> m = new HashMap<String, String>();
				m.put("name", name);
				m.put("photo", uri.toString());
				m.put("number", formattedNumber);

				contacts.add(m);
			}

			cur.close();
		}

		// Sort the contacts by name
		if (contacts != null && contacts.size() > 0) {
			// Sorting uses the Chinese-locale collator on the "name" value.
			Collections.sort(contacts, new ContactNameComparator());
		}

		return contacts;
	}
}
