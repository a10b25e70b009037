/*
 * Collects a name, IC, contact number and email before scanning. Fields are prefilled from a
 * ParticularsData extra or, without one, from the "credential" preferences. The scan button runs
 * validateRequest, rereads the fields, saves them to "credential" and passes them on in a
 * UNITY_SCANNER intent. Cancel and the menu trigger end the process, and tapping the terms text
 * opens a browser.
 */
package mi.meiji.slidingmenu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenia.android.util.ViewUtils;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.data.ParticularsData;
import mi.meiji.slidingmenu.util.EmailValidator;

public class ParticularsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_particulars);
		View particularsView = findViewById(R.id.container_particulars);

		TextView tvTNC = (TextView) ViewUtils.vuFind(particularsView, R.id.text_tnc);
		// The terms text is HTML from a string resource; Linkify below also marks web, email and
		// phone patterns in it as links.
		tvTNC.setText(Html.fromHtml(getResources().getString(R.string.text_tnc)));
		tvTNC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.campaign.example/golden-panda-tnc"));
				startActivity(intent);
			}
		});
		Linkify.addLinks(tvTNC, Linkify.ALL);

		View.OnClickListener myOnClickListener = new MyOnClickListener();

		// All three views share one listener, which switches on the clicked view's id.
		ViewUtils.vuSetOnClickListener(this, myOnClickListener, R.id.container_particulars, R.id.btn_scan);
		ViewUtils.vuSetOnClickListener(this, myOnClickListener, R.id.container_particulars, R.id.btn_cancel);
		ViewUtils.vuSetOnClickListener(this, myOnClickListener, R.id.menu_trigger);

		// An explicit data extra wins over saved preferences; a missing preference key shows as an
		// empty field.
		ParticularsData data = (ParticularsData) getIntent().getSerializableExtra("data");
		if (data != null) {
			ViewUtils.vuSetText(particularsView, data.name, R.id.submit_name);
			ViewUtils.vuSetText(particularsView, data.ic, R.id.submit_ic);
			ViewUtils.vuSetText(particularsView, data.contact, R.id.submit_contact);
			ViewUtils.vuSetText(particularsView, data.email, R.id.submit_email);
		} else {
			SharedPreferences sharedPreferences = getSharedPreferences("credential", Context.MODE_PRIVATE);
			ViewUtils.vuSetText(particularsView, sharedPreferences.getString("name", ""), R.id.submit_name);
			ViewUtils.vuSetText(particularsView, sharedPreferences.getString("ic", ""), R.id.submit_ic);
			ViewUtils.vuSetText(particularsView, sharedPreferences.getString("contact", ""), R.id.submit_contact);
			ViewUtils.vuSetText(particularsView, sharedPreferences.getString("email", ""), R.id.submit_email);
		}
	}

	/**
	 * Only prints the code to standard output.
	 */
	public void requestForParticulars(String code) {

		System.out.println("code = " + code);
	}

	/**
	 * Reports the register screen to analytics on every resume, not just on first creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((MeijiApplication) getApplication()).sendTracking("/goldenpanda/contest/register");
	}

	/**
	 * Returns true only when all four fields are non-empty, the email passes EmailValidator and
	 * the terms box is checked. Checks run in that order, and only the first failure shows a
	 * toast. The ParticularsData built here is used just for the checks.
	 */
	private boolean validateRequest() {
		boolean result = false;
		View particularsView = findViewById(R.id.container_particulars);
		ParticularsData data = new ParticularsData();
		data.name = ViewUtils.vuGetText(particularsView, R.id.submit_name).toString();
		data.ic = ViewUtils.vuGetText(particularsView, R.id.submit_ic).toString();
		data.contact = ViewUtils.vuGetText(particularsView, R.id.submit_contact).toString();
		data.email = ViewUtils.vuGetText(particularsView, R.id.submit_email).toString();

		// For example, a filled form with email "abc" shows the email toast and never reaches the
		// terms check.
		if (!TextUtils.isEmpty(data.name) && !TextUtils.isEmpty(data.ic) && !TextUtils.isEmpty(data.contact) && !TextUtils.isEmpty(data.email)) {

			// Validate the email address.
			EmailValidator emailValidator = new EmailValidator();
			boolean validEmail = emailValidator.validate(data.email);

			if (!validEmail) {
				Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_LONG).show();
			} else {
				CheckBox cb = (CheckBox) ViewUtils.vuFind(particularsView, R.id.btn_tnc);

				if (!cb.isChecked()) {
					Toast.makeText(this, "You need to agree to the terms and conditions", Toast.LENGTH_LONG).show();
				} else {
					result = true;
				}
			}
		} else {
			Toast.makeText(this, "Please completes all the particular information", Toast.LENGTH_LONG).show();
		}

		return result;
	}

	/**
	 * Pairs a text field with a clear button, which is hidden while the text is empty and shown
	 * otherwise. Clicking it empties the field, focuses it and hides itself; the constructor hides
	 * it until the first text change.
	 */
	private class MyTextWatcher implements TextWatcher, View.OnClickListener {
		ImageButton mDelete;
		TextView mTextView;

		private MyTextWatcher(ImageButton button, TextView textView) {
			mDelete = button;
			button.setOnClickListener(this);
			mDelete.setVisibility(View.INVISIBLE);
			mTextView = textView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mDelete.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			mTextView.setText("");
			mTextView.requestFocus();
			mDelete.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Handles clicks by view id; any other id falls to default and does nothing.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_scan:

				// The fields are read again because validateRequest keeps its ParticularsData
				// local.
				if (validateRequest()) {
					View particularsView = findViewById(R.id.container_particulars);
					ParticularsData data = new ParticularsData();
					data.name = ViewUtils.vuGetText(particularsView, R.id.submit_name).toString();
					data.ic = ViewUtils.vuGetText(particularsView, R.id.submit_ic).toString();
					data.contact = ViewUtils.vuGetText(particularsView, R.id.submit_contact).toString();
					data.email = ViewUtils.vuGetText(particularsView, R.id.submit_email).toString();

					SharedPreferences sharedPreferences = getSharedPreferences("credential", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("name", data.name);
					editor.putString("ic", data.ic);
					editor.putString("contact", data.contact);
					editor.putString("email", data.email);
					// commit writes synchronously, so the particulars are stored before the
					// activity finishes.
					editor.commit();

					Intent intent = new Intent();
					intent.setAction("mi.meiji.slidingmenu.UNITY_SCANNER");
					intent.setPackage(getPackageName());
					intent.putExtra("data", data);
					// The result is set on both paths, so a caller that used
					// startActivityForResult gets the particulars back.
					setResult(Activity.RESULT_OK, intent);
					// Opened with the REDO_PARTICULARS action, the activity only returns its
					// result; otherwise it also starts the scanner screen in this package.
					if ("mi.meiji.slidingmenu.REDO_PARTICULARS".equals(getIntent().getAction())) {
						finish();
					} else {
						startActivity(intent);
						finish();
					}
				}
				break;
			case R.id.btn_cancel:
				finish();
				// Killing the process after finish ends the whole app, not just this screen.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case R.id.menu_trigger:
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			default:
				break;
			}
		}

	}
}
