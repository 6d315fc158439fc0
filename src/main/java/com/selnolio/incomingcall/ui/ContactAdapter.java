/*
 * Shows a list of contacts, each a map with "name", "number" and "photo" keys, and on a tap stores
 * the chosen contact as the caller in SettingsStore, then finishes the picker activity.
 * setContacts replaces the rows and the section index together, and getSectionMap hands that index
 * to the fast-scroll list. If the tapped contact has a photo URI, the photo is decoded, saved
 * again as a PNG in the external cache directory, and recorded as the wallpaper. If there is no
 * photo, or saving it fails, the wallpaper name and value are set to null.
 */
package com.selnolio.incomingcall.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.fastscrollrecyclerview.SectionIndex;
import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.SettingsStore;
import com.selnolio.incomingcall.util.CallUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> implements SectionIndex {

	/**
	 * Picker screen that hosts the list; its context field supplies the content resolver, the
	 * cache directory and SettingsStore, and it is finished after every pick.
	 */
	final ActivitySelectContact activity;

	/**
	 * Rows shown by the list; setContacts copies entries into it rather than keeping the caller's
	 * list.
	 */
	ArrayList<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
	/**
	 * Maps each section key to a row position and is returned as is by getSectionMap.
	 */
	private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

	public ContactAdapter(ActivitySelectContact activitySelectContact) {
		activity = activitySelectContact;
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public void onBindViewHolder(final ContactViewHolder holder, final int position) {

		// A missing key gives null, which is shown as empty text so that a recycled holder does
		// not keep an earlier row's text.
		String name = (String) contacts.get(position).get("name");
		String number = (String) contacts.get(position).get("number");
		if (name != null) {
			holder.nameView.setText(name);
		} else {
			holder.nameView.setText("");
		}

		if (number != null) {
			holder.numberView.setText(number);
		} else {
			holder.numberView.setText("");

		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			// 点击调整呼叫属性
			@Override
			public void onClick(View v) {
				// Reads the row at the position captured when this holder was bound.
				Map<String, Object> map = contacts.get(position);
				String name = (String) map.get("name");
				String number = (String) map.get("number");
				String photoUri = (String) map.get("photo");
				
				SettingsStore.getInstance(activity.context).setCallerName(name);
				SettingsStore.getInstance(activity.context).setCallerNumber(number);
				
				if(photoUri != null && photoUri.length() > 0) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						is = activity.context.getContentResolver().openAssetFileDescriptor(Uri.parse(photoUri), "r").createInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        // The file name comes from photoUri.hashCode(), so a given URI always maps
                        // to the same file and a later pick overwrites it; for example, a hash of
                        // -12 gives "-12.png".
                        String savedFilePath = activity.context.getExternalCacheDir().getAbsolutePath() + File.separator + photoUri.hashCode() + ".png";
                        fos = new FileOutputStream(savedFilePath);
                        // PNG is lossless, so Android ignores the quality value of 50.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                        fos.flush();
                        fos.close();
                        bitmap.recycle();
                        
                        SettingsStore.getInstance(activity.context).setWallpaperName("自定义");
                        SettingsStore.getInstance(activity.context).setWallpaperValue(savedFilePath);
					} catch (Exception e) {
						SettingsStore.getInstance(activity.context).setWallpaperName(null);
						SettingsStore.getInstance(activity.context).setWallpaperValue(null);
					}finally{
						CallUtils.closeQuietly(fos);
						activity.finish();
					}
					
				} else {
					// With no photo the wallpaper is cleared, so an earlier contact's photo is not
					// kept, and the picker closes as well.
					SettingsStore.getInstance(activity.context).setWallpaperName(null);
					SettingsStore.getInstance(activity.context).setWallpaperValue(null);
					activity.finish();
				}

			}
		});
	}

	/**
	 * Both collections are cleared first, so a null argument leaves that collection empty; this
	 * method does not notify the RecyclerView.
	 */
	public void setContacts(List<Map<String, Object>> contacts, HashMap<String, Integer> index) {

		this.contacts.clear();
		this.indexMap.clear();

		if (contacts != null) {
			this.contacts.addAll(contacts);
		}

		if (index != null) {
			indexMap.putAll(index);
		}
	}

	@Override
	public HashMap<String, Integer> getSectionMap() {
		return indexMap;
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The view is inflated with attachToRoot set to false because RecyclerView attaches row
		// views itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_adapter, parent, false);
		TextView nameView = (TextView) v.findViewById(R.id.name);
		TextView numberView = (TextView) v.findViewById(R.id.number);

		// The child views are looked up once here, so binding a row only sets text.
		return new ContactViewHolder(this, v, nameView, numberView);
	}

}
