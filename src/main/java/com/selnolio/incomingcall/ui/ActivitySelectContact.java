/*
 * Shows the cached contact list in a RecyclerView with a fast-scroll decoration, and rebuilds it
 * every time the screen resumes. onCreate binds the list view. onResume calls refresh, which reads
 * the contacts JSON from the cache file, parses it, works out where each index letter first
 * appears, and hands both results to a new ContactAdapter.
 */
package com.selnolio.incomingcall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.SimpleAdapter;

import com.dalrirel.fastscrollrecyclerview.FastScrollDecoration;
import com.selnolio.incomingcall.AppConstants;
import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.pinyin.NameIndexer;
import com.selnolio.incomingcall.util.CallUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySelectContact extends Activity {

	Context context;
	private ContactAdapter adapter;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private SimpleAdapter listAdapter = null;

	public static void start(Context context){
		if(context != null){
			context.startActivity(new Intent(context, ActivitySelectContact.class));
		}
	}

	private void setupRecyclerView(){
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// adapter is still null at this point; loadContacts attaches a populated one on every
		// resume.
		recyclerView.setAdapter(adapter);

		FastScrollDecoration decoration = new FastScrollDecoration(this);
		recyclerView.addItemDecoration(decoration);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void refresh(){
		loadContacts();
	}

	private void loadContacts(){
		// A new adapter is attached before the file is read, so an empty or missing cache leaves
		// an empty list on screen rather than the rows from the last resume.
		adapter = new ContactAdapter(this);
		recyclerView.setAdapter(adapter);
		String json = CallUtils.readCacheFile(context, AppConstants.CONTACTS_PATH);
		List<Map<String, Object>> list = CallUtils.parseJsonList(json);
		if(list != null && list.size() > 0){
			// first position of each index letter
			HashMap<String, Integer> map = new HashMap<>();
			// Keys are compared only by their first character, and tempLetter starts at "#", so a
			// leading entry whose key begins with "#" gets no map entry. The map holds first
			// positions only when the list is already grouped by letter: keys Adam, Alice, Bob
			// give {A=0, B=2}, but keys starting A, B, A give A=2.
			String tempLetter = "#";
			for(int i=0; i<list.size(); i++) {
				Map<String, Object> t = list.get(i);
				String name = (String) t.get("name");
				String letter = NameIndexer.getSortKey(name);
				if (letter != null && letter.length() > 0) {
					String s = letter.substring(0, 1);
					if (!s.contentEquals(tempLetter)) {
						tempLetter = s;
						map.put(s, i);
					}
				}
			}
			adapter.setContacts(list, map);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);

		context = this;

		setupRecyclerView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refresh();
	}
}
