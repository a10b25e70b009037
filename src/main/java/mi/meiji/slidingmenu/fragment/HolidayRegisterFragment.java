/*
 * Collects a user's particulars (name, NRIC, contact, email, gender, age) in a form, restores them
 * from the "holiday-credential" preferences when the fragment is created, and writes them back
 * after a successful scan press. onCreate fills mData before the view exists, onViewCreated copies
 * mData into the fields and installs input filters, and validateRequest copies the fields back
 * into mData and checks them in a fixed order. Only the first failing check shows a toast. The
 * clear button wipes both the preferences and the form, and cancel pops the back stack. onValidate
 * checks the NRIC's layout and its check letter.
 */
package mi.meiji.slidingmenu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenia.android.util.TypeUtils;
import com.obvenia.android.util.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.data.HolidayParticularsData;
import mi.meiji.slidingmenu.util.EmailValidator;

public class HolidayRegisterFragment extends BaseFragment {

	/**
	 * Holds the form values between lifecycle steps and is shared by onViewCreated,
	 * validateRequest and the clear button.
	 */
	private HolidayParticularsData mData;
	private boolean mStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mData = new HolidayParticularsData();

		// These keys must match the ones the scan branch writes; on first run the defaults give
		// empty strings and "Male".
		SharedPreferences credential = getActivity().getSharedPreferences("holiday-credential",
				Context.MODE_PRIVATE);

		mData.name = credential.getString("name", "");
		mData.ic = credential.getString("ic", "");
		mData.contact = credential.getString("contact", "");
		mData.email = credential.getString("email", "");
		mData.gender = credential.getString("gender", "Male");
		mData.age = credential.getString("age", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_holiday_particulars, null);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// mData was filled in onCreate, so the fields show the saved values.
		View particulars = getView().findViewById(R.id.container_particulars);

		ViewUtils.vuSetText(particulars, mData.name, R.id.submit_name);
		ViewUtils.vuSetText(particulars, mData.ic, R.id.submit_ic);
		ViewUtils.vuSetText(particulars, mData.contact, R.id.submit_contact);
		ViewUtils.vuSetText(particulars, mData.email, R.id.submit_email);

		EditText submit_age = (EditText) ViewUtils.vuSetText(particulars, mData.age, R.id.submit_age);
		// Returning "" discards the whole inserted chunk if any character in it is not a digit,
		// and null keeps it unchanged; pasting "4a" inserts nothing, while typing "4" inserts 4.
		// Deletions have start == end, so the loop does not run and they pass.
		submit_age.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isDigit(src.charAt(i)))
						return "";
				}
				return null;
			}
		} });
		// The watcher then clamps whatever digits got through to the range 0..150.
		submit_age.addTextChangedListener(new MyTextWatcherAdapter(submit_age));

		// vuSetText is called again to get the field back as an EditText; it writes the same value
		// already set above.
		EditText submit_ic = (EditText) ViewUtils.vuSetText(particulars, mData.ic, R.id.submit_ic);
		// Upper-casing lets lowercase input still match the upper-case letter classes in
		// onValidate.
		submit_ic.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		EditText submit_contact = (EditText) ViewUtils.vuSetText(particulars, mData.contact, R.id.submit_contact);
		// Same digit-only rule as the age field; with the length check in validateRequest, a
		// contact must be exactly eight digits.
		submit_contact.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isDigit(src.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		} });

		Spinner spinner = (Spinner) particulars.findViewById(R.id.submit_gender);
		// Position 0 is "Male" and 1 is "Female"; validateRequest and the clear button rely on
		// this order.
		spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.cell_gender, R.id.text1, new String[] {
				"Male", "Female" }));
		// Any stored gender other than "Male" selects "Female".
		spinner.setSelection("Male".equals(mData.gender) ? 0 : 1);

		// terms and conditions link
		View container_particulars = view.findViewById(R.id.container_particulars);
		TextView tnc = (TextView) ViewUtils.vuFind(container_particulars, R.id.text_tnc);
		tnc.setText(Html.fromHtml(getResources().getString(R.string.text_tnc)));
		tnc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.campaign.example/holiday-panda-tnc"));
				startActivity(intent);
			}
		});

		Linkify.addLinks(tnc, Linkify.ALL);

		// One listener serves all three buttons and dispatches on the view id; each button is
		// looked up inside container_particulars.
		View.OnClickListener listener = new MyOnClickListener();
		ViewUtils.vuSetOnClickListener(view, listener, R.id.container_particulars, R.id.btn_scan);
		ViewUtils.vuSetOnClickListener(view, listener, R.id.container_particulars, R.id.btn_clear);
		ViewUtils.vuSetOnClickListener(view, listener, R.id.container_particulars, R.id.btn_cancel);
	}

	/**
	 * Copies every field into mData before checking, so mData holds the latest input even when a
	 * check fails. Returns true only when every check passes and the terms checkbox is ticked.
	 */
	private boolean validateRequest() {
		boolean result = false;

		View particulars = getView().findViewById(R.id.container_particulars);
		Spinner spinner = (Spinner) particulars.findViewById(R.id.submit_gender);

		mData.name = ViewUtils.vuGetText(particulars, R.id.submit_name).toString();
		mData.ic = ViewUtils.vuGetText(particulars, R.id.submit_ic).toString();
		mData.contact = ViewUtils.vuGetText(particulars, R.id.submit_contact).toString();
		mData.email = ViewUtils.vuGetText(particulars, R.id.submit_email).toString();
		mData.gender = spinner.getSelectedItemPosition() == 0 ? "Male" : "Female";
		mData.age = ViewUtils.vuGetText(particulars, R.id.submit_age).toString();

		if (TextUtils.isEmpty(mData.age)) {
			Toast.makeText(getActivity(), "Invalid age", Toast.LENGTH_LONG).show();
		} else if (!onValidate(mData.ic)) {
			Toast.makeText(getActivity(), "Invalid NRIC", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.name) || TextUtils.isEmpty(mData.ic) || TextUtils.isEmpty(mData.contact)
				|| TextUtils.isEmpty(mData.email)) {
			Toast.makeText(getActivity(), "Please fill in all fields", Toast.LENGTH_LONG).show();
		} else if (mData.contact.length() != 8) {
			Toast.makeText(getActivity(), "Invalid phone number", Toast.LENGTH_LONG).show();
		} else if (!new EmailValidator().validate(mData.email)) {
			Toast.makeText(getActivity(), "Invalid email", Toast.LENGTH_LONG).show();
		} else {
			// The terms checkbox is checked last, so its prompt appears only once the data itself
			// is valid.
			CheckBox tnc_btn = (CheckBox) ViewUtils.vuFind(particulars, R.id.btn_tnc);
			if (!tnc_btn.isChecked()) {
				Toast.makeText(getActivity(), "Please agree to the Terms and Conditions first", Toast.LENGTH_LONG)
						.show();
			} else {
				result = true;
			}
		}
		return result;
	}

	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_scan:
				if (validateRequest()) {
					try {
						// getCurrentFocus returns null when nothing has focus; the empty catch
						// ignores any failure here so that the details are still saved.
						InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus()
								.getWindowToken(), 0);
					} catch (Exception e) {

					}

					// remember credential
					{
						// Stores the validated values under the same keys onCreate reads; commit
						// writes synchronously before the next step.
						SharedPreferences credential = getActivity().getSharedPreferences("holiday-credential",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = credential.edit();
						editor.putString("name", mData.name);
						editor.putString("ic", mData.ic);
						editor.putString("contact", mData.contact);
						editor.putString("email", mData.email);
						editor.putString("gender", mData.gender);
						editor.putString("age", mData.age);
						editor.commit();
					}

					NavigationControllerFragment parent = (NavigationControllerFragment) getParentFragment();
				}
				break;
			case R.id.btn_clear: {
				View particulars = getView().findViewById(R.id.container_particulars);
				SharedPreferences credential = getActivity().getSharedPreferences("holiday-credential",
						Context.MODE_PRIVATE);
				// Removes every key in this preferences file, so the next onCreate falls back to
				// the defaults.
				credential.edit().clear().commit();

				mData.name = "";
				mData.ic = "";
				mData.contact = "";
				mData.email = "";
				mData.gender = "Male";
				mData.age = "";

				ViewUtils.vuSetText(particulars, mData.name, R.id.submit_name);
				ViewUtils.vuSetText(particulars, mData.ic, R.id.submit_ic);
				ViewUtils.vuSetText(particulars, mData.contact, R.id.submit_contact);
				ViewUtils.vuSetText(particulars, mData.email, R.id.submit_email);

				Spinner spinner = (Spinner) particulars.findViewById(R.id.submit_gender);
				spinner.setSelection("Male".equals(mData.gender) ? 0 : 1);

				// The age is set after the other fields; an empty string passes through the age
				// watcher unchanged.
				ViewUtils.vuSetText(particulars, mData.age, R.id.submit_age);

				CheckBox tnc_btn = (CheckBox) ViewUtils.vuFind(particulars, R.id.btn_tnc);
				tnc_btn.setChecked(false);
			}
				break;
			case R.id.btn_cancel: {
				// Leaves the saved preferences untouched and only pops the top back-stack entry.
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
				break;
			}

		}
	}

	/**
	 * obj must be a String, or the cast throws. Accepts only a 9-character string in which the
	 * regex finds S, T, F or G, then seven digits, then an optional letter A-X. After that, the
	 * ninth character must equal the check letter computed from the weighted digit sum.
	 */
	public boolean onValidate(Object obj) {

		String icNumber = (String) obj;
		// check first character of the nric is valid
		String startCharPatternRegex = "[STFG]";
		// Obtain first character
		String startChar;
		// seven digits follow the first character
		String digitPatternRegex = "[0-9]{7,7}";
		// optional alphabet suffix
		String lastCharPatternRegex = "[A-X]{0,1}";
		// the combine nric
		String finalPatternRegex = startCharPatternRegex + digitPatternRegex + lastCharPatternRegex;

		// define the pattern of regex
		Pattern patternValidate = Pattern.compile(finalPatternRegex);
		// define the matcher
		Matcher matchValidate;

		// check the length of nric, should be 9 characters only
		if (icNumber.length() == 9) {
			// match the pattern with the nric format
			matchValidate = patternValidate.matcher(icNumber);

			// find() searches anywhere in the string, not only from index 0. A match that does not
			// start at index 0 under S, T, F or G leaves lastCharPattern empty, so the final check
			// fails.
			if (matchValidate.find()) {
				boolean validateResult = false;
				int tempOne, tempTwo, tempThree, tempFour, tempFive, tempSix, tempSeven;
				int icCount;

				String last2ndNumbers, startLetters;
				// S and T share one letter table and F and G share another; the sum modulo 11
				// (0..10) indexes them.
				char sTypePattern[] = { 'J', 'Z', 'I', 'H', 'G', 'F', 'E', 'D', 'C', 'B', 'A' };
				char tTypePattern[] = { 'J', 'Z', 'I', 'H', 'G', 'F', 'E', 'D', 'C', 'B', 'A' };
				char fTypePattern[] = { 'X', 'W', 'U', 'T', 'R', 'Q', 'P', 'N', 'M', 'L', 'K' };
				char gTypePattern[] = { 'X', 'W', 'U', 'T', 'R', 'Q', 'P', 'N', 'M', 'L', 'K' };
				String lastCharPattern = "";

				// obtain the first character
				startLetters = icNumber.substring(0, 1);
				// split the digits
				last2ndNumbers = icNumber.substring(1, 8);

				icCount = 0;

				startChar = icNumber.substring(0, 1);

				// T and G add an offset of 4 to the sum, while S and F add none. Any other first
				// character leaves icCount at 0 and lastCharPattern empty.
				switch (startChar.charAt(0)) {
				case 'S':
					icCount = 0;
					lastCharPattern = "JZIHGFEDCBA";
					break;
				case 'T':
					icCount = 4;
					lastCharPattern = "JZIHGFEDCBA";
					break;
				case 'F':
					icCount = 0;
					lastCharPattern = "XWUTRQPNMLK";
					break;
				case 'G':
					icCount = 4;
					lastCharPattern = "XWUTRQPNMLK";
					break;
				default:
					break;
				}

				// split each number and store into a temporary variable
				// each of them times a fixed weight based on its position
				tempOne = (last2ndNumbers.charAt(0) - 48) * 2;
				// Subtracting 48 turns an ASCII digit into its value ('7' - 48 = 7).
				tempTwo = (last2ndNumbers.charAt(1) - 48) * 7;
				tempThree = (last2ndNumbers.charAt(2) - 48) * 6;
				tempFour = (last2ndNumbers.charAt(3) - 48) * 5;
				tempFive = (last2ndNumbers.charAt(4) - 48) * 4;
				tempSix = (last2ndNumbers.charAt(5) - 48) * 3;
				tempSeven = (last2ndNumbers.charAt(6) - 48) * 2;

				// For the digits "1234567": 1*2 + 2*7 + 3*6 + 4*5 + 5*4 + 6*3 + 7*2 = 106, plus 0
				// for S or 4 for T.
				int totalDigits = tempOne + tempTwo + tempThree + tempFour + tempFive + tempSix + tempSeven + icCount;
				totalDigits = totalDigits % 11;

				// assign the expected suffix according to the first character
				switch (startLetters.charAt(0)) {
				// This switch replaces the whole letter string with the single expected letter.
				// For S with sum 106, 106 % 11 = 7 and sTypePattern[7] = 'D', so "S1234567D"
				// passes and "S1234567A" fails. For T, 110 % 11 = 0 gives 'J'.
				case 'S':
					patternValidate = Pattern.compile(startCharPatternRegex);
					matchValidate = patternValidate.matcher(startLetters);
					if (matchValidate.find()) {
						lastCharPattern = sTypePattern[totalDigits] + "";
					}
					break;
				case 'T':
					patternValidate = Pattern.compile(startCharPatternRegex);
					matchValidate = patternValidate.matcher(startLetters);
					if (matchValidate.find()) {
						lastCharPattern = tTypePattern[totalDigits] + "";

					}
					break;
				case 'F':
					patternValidate = Pattern.compile(startCharPatternRegex);
					matchValidate = patternValidate.matcher(startLetters);
					if (matchValidate.find()) {
						lastCharPattern = fTypePattern[totalDigits] + "";
					}
					break;
				case 'G':
					patternValidate = Pattern.compile(startCharPatternRegex);
					matchValidate = patternValidate.matcher(startLetters);
					if (matchValidate.find()) {
						lastCharPattern = gTypePattern[totalDigits] + "";

					}
					break;
				}

				// the pattern may be found after an invalid first character
				if (lastCharPattern.length() > 0 && icNumber.charAt(8) == lastCharPattern.charAt(0)) {
					validateResult = true;
				}
				return validateResult;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Keeps the age field within 0..150, rewriting the text and showing a toast when the input
	 * falls outside that range.
	 */
	private class MyTextWatcherAdapter implements TextWatcher {
		private final EditText mEt;
		/**
		 * The last text this watcher produced; it is used to spot the change event caused by its
		 * own setText.
		 */
		private String mLastEdit;

		public MyTextWatcherAdapter(EditText et) {
			mEt = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String origin = s.toString();

			// setText below fires onTextChanged again with mLastEdit; returning here stops that
			// recursion.
			if (origin.equals(mLastEdit)) {
				return;
			}

			String edit = origin;

			if (!TextUtils.isEmpty(edit)) {

				int age = TypeUtils.parseInt(edit);

				boolean alert = false;
				// For example, "200" becomes "150" and the "Invalid age" toast is shown.
				if (age < 0) {
					age = 0;
					alert = true;
				} else if (age > 150) {
					age = 150;
					alert = true;
				}

				edit = String.valueOf(age);
				if (alert) {
					Toast.makeText(getActivity(), "Invalid age", Toast.LENGTH_LONG).show();
				}
			}

			// An empty field is recorded as it is, so clearing the age is never rewritten.
			mLastEdit = edit;

			// The text is rewritten only when clamping changed it, and the cursor moves to the
			// end.
			if (!origin.equals(mLastEdit)) {
				mEt.setText(mLastEdit);
				mEt.setSelection(mLastEdit.length());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
