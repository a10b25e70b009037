/*
 * Result screen of a holiday contest: the image shown depends on the "type" argument set through
 * create(), and its start button asks the host activity to navigate with "HOLIDAY".
 */
package mi.meiji.slidingmenu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.activity.SlidingActivity;

public class HolidayDoneFragment extends BaseFragment {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root element are not applied.
        return inflater.inflate(R.layout.fragment_holiday_win, null);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View.OnClickListener listener = new MyOnClickListener();

        ImageView imageView = (ImageView) view.findViewById(R.id.rel10);
        // The image shares the listener, but onClick has no case for its id, so tapping it does
        // nothing.
        imageView.setOnClickListener(listener);

        view.findViewById(R.id.btn_start).setOnClickListener(listener);

        // The argument bundle must come from create(); type 2 shows the luggage win image, 3 the
        // backpack win image, and any other value the no-win image.
        int type = getArguments().getInt("type");

        int drawable;

        switch (type) {
            case 2:
                drawable = R.drawable.contest_win_luggage;
                break;
            case 3:
                drawable = R.drawable.contest_win_backpack;
                break;
            default:
                drawable = R.drawable.contest_no_win;
                break;
        }

        imageView.setImageResource(drawable);
    }

    public static HolidayDoneFragment create(int type) {

        Bundle args = new Bundle();
        args.putInt("type", type);

        HolidayDoneFragment fragment = new HolidayDoneFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_start:
                    ((SlidingActivity) getActivity()).navToPage1("HOLIDAY");
                    break;
            }
        }
    }
}
