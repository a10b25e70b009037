/*
 * Holiday landing page: shows HTML from a string resource in a WebView and, on its start button,
 * pushes a new registration screen onto the parent navigation controller.
 */
package mi.meiji.slidingmenu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import mi.meiji.slidingmenu.R;

public class HolidayLandingFragment extends BaseFragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_holiday_landing, null);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyOnClickListener  listener =new MyOnClickListener ();

		// No case in onClick matches this id, so tapping it does nothing.
		view.findViewById(R.id.rel10).setOnClickListener(listener);

		view.findViewById(R.id.btn_start).setOnClickListener(listener);

        WebView webView = (WebView)view.findViewById(R.id.webView);


        // Loads the markup directly from the string resource rather than from a URL.
        webView.loadData(getResources().getString(R.string.text_html), "text/html", "UTF-8");
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        // Returning true consumes long presses, so the WebView's own long-press handling, such as
        // text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NavigationControllerFragment ncFragment;

            switch (v.getId()) {
                case R.id.btn_start:
                    HolidayRegisterFragment detail = new HolidayRegisterFragment();
                    // Assumes this fragment lives inside a NavigationControllerFragment; any other
                    // parent fails the cast.
                    ncFragment = (NavigationControllerFragment) getParentFragment();
                    ncFragment.pushFragment(detail);
                    break;
            }

        }
    }
}
