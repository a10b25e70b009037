/*
 * Collects particulars, a receipt number, a purchase amount and a receipt photo, then passes the
 * validated data to a LegoLandUploadFragment dialog. Name, NRIC, contact and email are restored
 * from the "credential" preferences in onCreate and saved back only after validation passes. The
 * photo chooser and the upload both run as child dialogs that report back through onDialogResult,
 * keyed by a request code. The photo result fills mData.file, and the upload result picks a
 * success or failure dialog. Cancel and the success dialog both return to the "LEGO" page through
 * SlidingActivity.
 */
package mi.meiji.slidingmenu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenia.android.util.IOUtils;
import com.obvenia.android.util.TypeUtils;
import com.obvenia.android.util.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;

import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.data.LegoParticularsData;
import mi.meiji.slidingmenu.data.LegoResponse;
import mi.meiji.slidingmenu.util.EmailValidator;

public class LegoLandRegisterFragment extends Fragment implements DialogResult, WaitingForResult {

	/**
	 * Its OK button only dismisses the dialog, so the user stays on the filled form and can try
	 * again.
	 */
	public static class SubmitFailedFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage("Submission Failure");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// dismissAllowingStateLoss does not throw if the fragment's state has already
					// been saved.
					dismissAllowingStateLoss();
				}

			});

			return builder.create();
		}
	}

	/**
	 * Needs a "message" argument, which onDialogResult supplies for the upload's result. After the
	 * dialog is dismissed, the user is sent back to the "LEGO" page.
	 */
	public static class TextDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String message = getArguments().getString("message");

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message);
			builder.setPositiveButton("Back to Menu", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissAllowingStateLoss();
					((SlidingActivity) getActivity()).navToPage1("LEGO");
				}

			});

			return builder.create();
		}
	}

	/**
	 * file stays null until a photo is copied in onDialogResult, and validateRequest refuses to
	 * pass until it is set.
	 */
	private LegoParticularsData mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mData = new LegoParticularsData();

		// This preferences file is separate from the holiday form's. Only the four particulars are
		// stored, so the receipt, purchase and photo start empty on every visit.
		SharedPreferences credential = getActivity().getSharedPreferences("credential", Context.MODE_PRIVATE);

		mData.name = credential.getString("name", "");
		mData.ic = credential.getString("ic", "");
		mData.contact = credential.getString("contact", "");
		mData.email = credential.getString("email", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_lego_particulars, null);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		View particulars = getView().findViewById(R.id.container_particulars);

		ViewUtils.vuSetText(particulars, mData.name, R.id.submit_name);
		ViewUtils.vuSetText(particulars, mData.ic, R.id.submit_ic);
		ViewUtils.vuSetText(particulars, mData.contact, R.id.submit_contact);
		ViewUtils.vuSetText(particulars, mData.email, R.id.submit_email);

		// terms and conditions link
		View container_particulars = view.findViewById(R.id.container_particulars);
		TextView tnc = (TextView) ViewUtils.vuFind(container_particulars, R.id.text_tnc);
		tnc.setText(Html.fromHtml(getResources().getString(R.string.text_tnc)));
		tnc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.campaign.example/legoland-july-tnc"));
				startActivity(intent);
			}
		});

		Linkify.addLinks(tnc, Linkify.ALL);

		View.OnClickListener listener = new MyOnClickListener();
		ViewUtils.vuSetOnClickListener(view, listener, R.id.container_particulars, R.id.btn_photo);
		ViewUtils.vuSetOnClickListener(view, listener, R.id.container_particulars, R.id.btn_scan);
		ViewUtils.vuSetOnClickListener(view, listener, R.id.container_particulars, R.id.btn_cancel);
	}

	/**
	 * Copies the fields into mData, then checks in order: a purchase of at least 8, an attached
	 * photo, a receipt number, the four particulars, the email, and the terms checkbox. Only the
	 * first failure gets a toast. A purchase of "7.5" fails first even when everything else is
	 * empty.
	 */
	private boolean validateRequest() {
		boolean result = false;

		View particulars = getView().findViewById(R.id.container_particulars);

		mData.name = ViewUtils.vuGetText(particulars, R.id.submit_name).toString();
		mData.ic = ViewUtils.vuGetText(particulars, R.id.submit_ic).toString();
		mData.contact = ViewUtils.vuGetText(particulars, R.id.submit_contact).toString();
		mData.email = ViewUtils.vuGetText(particulars, R.id.submit_email).toString();
		mData.receipt = ViewUtils.vuGetText(particulars, R.id.submit_receipt).toString();
		mData.purchase = ViewUtils.vuGetText(particulars, R.id.submit_purchase).toString();

		float purchase = TypeUtils.parseFloat(mData.purchase);

		if (purchase < 8) {
			Toast.makeText(getActivity(), "Minimum purchase $8 worth of Acme products is required to take part in this contest.",
					Toast.LENGTH_LONG).show();
		} else if (mData.file == null) {
			Toast.makeText(getActivity(), "Please attach the receipt photo.", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.receipt)) {
			Toast.makeText(getActivity(), "Please fill in the receipt number", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.name) || TextUtils.isEmpty(mData.ic) || TextUtils.isEmpty(mData.contact)
				|| TextUtils.isEmpty(mData.email)) {
			Toast.makeText(getActivity(), "Please completes all the particular information", Toast.LENGTH_LONG).show();
		} else if (!new EmailValidator().validate(mData.email)) {
			Toast.makeText(getActivity(), "Please enter a valid email", Toast.LENGTH_LONG).show();
		} else {
			// terms and conditions must be accepted
			CheckBox tnc_btn = (CheckBox) ViewUtils.vuFind(particulars, R.id.btn_tnc);
			if (!tnc_btn.isChecked()) {
				Toast.makeText(getActivity(), "You need to agree to the terms and conditions", Toast.LENGTH_LONG).show();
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
					// Only the four particulars are saved, after validation passes.
					SharedPreferences credential = getActivity().getSharedPreferences("credential",
							Context.MODE_PRIVATE);
					{
						SharedPreferences.Editor editor = credential.edit();
						editor.putString("name", mData.name);
						editor.putString("ic", mData.ic);
						editor.putString("contact", mData.contact);
						editor.putString("email", mData.email);
						editor.commit();
					}

					// The upload runs in a child dialog; its result is handled in onDialogResult
					// under LegoLandUploadFragment.RESULT_CODE.
					LegoLandUploadFragment fragment = LegoLandUploadFragment.create(mData);
					fragment.show(LegoLandRegisterFragment.this.getChildFragmentManager(), "dialog");
				}
				break;
			case R.id.btn_photo: {
				Bundle extras = new Bundle();
				extras.putInt("aspectX", 0);
				extras.putInt("aspectY", 0);

				// The button id doubles as the request code, which the first case of
				// onDialogResult matches.
				ChoosePhotoDialogFragment fragment = ChoosePhotoDialogFragment.create(R.id.btn_photo, extras);
				fragment.show(getChildFragmentManager(), "dialog");
			}
				break;
			case R.id.btn_cancel:
				((SlidingActivity) LegoLandRegisterFragment.this.getActivity()).navToPage1("LEGO");
				break;
			}

		}
	}

	@Override
	public void onDialogResult(int requestCode, Intent intent) {
		// Only the photo and upload request codes are handled; any other code is ignored.
		switch (requestCode) {
		case R.id.btn_photo: {
			String data = intent.getStringExtra("data");

			// The chosen photo is copied into the app's private "photo.jpg", which each new choice
			// overwrites. If the copy throws FileNotFoundException, mData.file and the checkbox
			// keep their previous state and a toast tells the user.
			Uri uri = Uri.parse(data);
			// The "data" extra is parsed as a URI, and only its encoded path is used as a file
			// path.
			File file = new File(uri.getEncodedPath());

			File target = getActivity().getFileStreamPath("photo.jpg");
			try {
				IOUtils.copy(file, target);
				mData.file = target;

				CheckBox checkbox = (CheckBox) getView().findViewById(R.id.btn_photo_ok);
				checkbox.setChecked(true);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "The photo could not be attached, please try again.", Toast.LENGTH_LONG).show();
			}

			break;
		}
		case LegoLandUploadFragment.RESULT_CODE:
			// A missing "error" extra defaults to 0 and counts as no error.
			int error = intent.getIntExtra("error", 0);

			if (error == 0) {
				LegoResponse result = (LegoResponse) intent.getSerializableExtra("data");
				// The status is compared as the string "true". On success, chances fills {0} in
				// the message (3 gives "You have 3 Chances Submitted"), and the method returns
				// before reaching the failure dialog.
				if ("true".equals(result.status)) {
					String message = MessageFormat
							.format("Submission Success! You have {0} Chances Submitted. Please keep your original receipt for verification purpose",
									result.chances);
					Bundle args = new Bundle();
					args.putString("message", message);

					TextDialogFragment dialog = new TextDialogFragment();
					dialog.setArguments(args);
					dialog.show(getChildFragmentManager(), "dialog");

					return;
				}

			}

			// Reached when error is non-zero or the status is not "true".
			SubmitFailedFragment dialog = new SubmitFailedFragment();
			dialog.show(getChildFragmentManager(), "dialog");

			break;
		}

	}

}
