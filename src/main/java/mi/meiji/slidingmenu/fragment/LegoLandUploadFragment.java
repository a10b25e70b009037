/*
 * Posts a particulars object and its photo once, as a multipart request, behind a progress dialog
 * that can't be cancelled, then reports the outcome and closes. create stores the data in the
 * fragment arguments. onCreate starts the upload only on first creation, so a fragment that is
 * recreated does not post again. A missing photo and both HTTP callbacks all end in deliver, which
 * builds the result intent, passes it to the parent fragment and dismisses the dialog.
 */
package mi.meiji.slidingmenu.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.data.LegoParticularsData;
import mi.meiji.slidingmenu.data.LegoResponse;

/**
 * Shows progress while the particulars (as JSON of their exposed fields) and the receipt photo
 * are uploaded, then hands the parent, a DialogResult, RESULT_CODE with "error" (0 when the server
 * replied) and "data" (its LegoResponse).
 */
public class LegoLandUploadFragment extends DialogFragment {
	public static final int RESULT_CODE = 10;

	public static LegoLandUploadFragment create(LegoParticularsData data) {
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		LegoLandUploadFragment fragment = new LegoLandUploadFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Blocks the back button and outside taps from dismissing the dialog while the upload
		// runs.
		setCancelable(false);
		// savedInstanceState is non-null only when the fragment is being recreated, and the upload
		// was already started the first time.
		if (savedInstanceState == null) {
			upload((LegoParticularsData) getArguments().getSerializable("data"));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Submitting. Please wait...");
		dialog.setIndeterminate(true);
		return dialog;
	}

	private void upload(LegoParticularsData data) {
		// Serializes only the fields marked with Expose; the same instance later parses the reply.
		final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		RequestParams params = new RequestParams();
		params.put("data", gson.toJson(data));
		try {
			// Adds the photo as a file part; if it can't be opened, error 1 is reported and
			// nothing is posted.
			params.put("photo", data.file);
		} catch (FileNotFoundException e) {
			deliver(1, null);
			return;
		}

		new AsyncHttpClient().post(MeijiApplication.MEIJI_LEGO, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LegoResponse response = null;
				try {
					// Any exception while decoding or parsing leaves response null, which is
					// reported below as error 1.
					response = gson.fromJson(new String(responseBody, "UTF-8"), LegoResponse.class);
				} catch (Exception e) {
				}
				// A reply with a success status still counts as error 1 unless its body parsed
				// into a LegoResponse.
				deliver(response == null ? 1 : 0, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				deliver(1, null);
			}
		});
	}

	private void deliver(int error, LegoResponse response) {
		Intent intent = new Intent();
		intent.putExtra("error", error);
		intent.putExtra("data", response);
		// If the parent fragment is not a DialogResult, the result goes nowhere, but the dialog is
		// still dismissed.
		if (getParentFragment() instanceof DialogResult) {
			((DialogResult) getParentFragment()).onDialogResult(RESULT_CODE, intent);
		}
		// The HTTP callback can arrive after the state was saved, when plain dismiss would throw
		// IllegalStateException.
		dismissAllowingStateLoss();
	}
}
