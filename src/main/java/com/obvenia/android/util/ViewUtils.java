/*
 * Shortcuts that walk a chain of view ids down from a View or an Activity, then set text, read
 * text, set a click listener or set visibility on the view reached, and return that view so calls
 * can go on from it.
 */
package com.obvenia.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Each helper finds a view by a path of nested ids, the container first and the view itself
 * last, and returns the view it found.
 */
public class ViewUtils {

	/**
	 * Each id is searched under the view found for the previous id. With no ids at all, parent
	 * itself comes back.
	 */
	public static View vuFind(View parent, int... ids) {
		View view = parent;
		for (int id : ids) {
			view = view.findViewById(id);
		}
		return view;
	}

	/**
	 * Starts at ids[0] in the activity's window, so at least one id must be given; an empty ids
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static View vuFind(Activity activity, int... ids) {
		View view = activity.findViewById(ids[0]);
		for (int i = 1; i < ids.length; i++) {
			view = view.findViewById(ids[i]);
		}
		return view;
	}

	public static View vuSetText(View parent, CharSequence text, int... ids) {
		// The cast needs the last id to name a TextView or one of its subclasses.
		TextView view = (TextView) vuFind(parent, ids);
		view.setText(text);
		return view;
	}

	public static View vuSetText(Activity activity, CharSequence text, int... ids) {
		TextView view = (TextView) vuFind(activity, ids);
		view.setText(text);
		return view;
	}

	public static CharSequence vuGetText(View parent, int... ids) {
		return ((TextView) vuFind(parent, ids)).getText();
	}

	public static View vuSetOnClickListener(View parent, View.OnClickListener listener, int... ids) {
		View view = vuFind(parent, ids);
		view.setOnClickListener(listener);
		return view;
	}

	public static View vuSetOnClickListener(Activity activity, View.OnClickListener listener, int... ids) {
		View view = vuFind(activity, ids);
		view.setOnClickListener(listener);
		return view;
	}

	public static View vuSetVisibility(Activity activity, int visibility, int... ids) {
		View view = vuFind(activity, ids);
		view.setVisibility(visibility);
		return view;
	}
}
