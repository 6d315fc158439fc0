/*
 * Keeps one contact row's name and number TextViews, found once by
 * ContactAdapter.onCreateViewHolder, together with that adapter.
 */
package com.selnolio.incomingcall.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class ContactViewHolder extends RecyclerView.ViewHolder {

	public TextView nameView;
	public TextView numberView;

	final ContactAdapter adapter;

	public ContactViewHolder(ContactAdapter adapter, View view, TextView nameView, TextView numberView) {
		super(view);
		this.adapter = adapter;
		this.nameView = nameView;
		this.numberView = numberView;
	}

}
