/*
 * Builds the right-hand menu as a plain ListView over the menu_items string array and hands each
 * tapped label to the hosting activity.
 */
package mi.meiji.slidingmenu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.activity.SlidingActivity;

/**
 * The menu: the page labels in the current language. A tap hands the label to navToPage.
 */
public class RightFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// The labels come from resources, so they follow the menu_items array for the current
		// locale.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.menu_items)));
		// Passes the label text, not its position, and the cast requires the host activity to be a
		// SlidingActivity.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SlidingActivity) getActivity()).navToPage((String) parent.getItemAtPosition(position));
			}
		});
		return list;
	}
}
