/*
 * Runs a photo pick as a frameless, transparent dialog fragment: create() packs a request code and
 * crop extras into the arguments, onCreate() shows a child list dialog offering to take or choose
 * a photo, and the chosen option goes to selectWhich(). When an image path arrives, it is sent
 * with the request code to a parent fragment that implements DialogResult, and the fragment closes
 * itself. Closing the list without a choice closes it too.
 */
package mi.meiji.slidingmenu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.obvenia.android.imagechooser.SelectPhotoFragment;

import mi.meiji.slidingmenu.R;

public class ChoosePhotoDialogFragment extends SelectPhotoFragment implements WaitingForResult {
    protected int mCode;
    protected Bundle mCropExtra;

    public static class ChooseMethodFragment extends DialogFragment {
        /**
         * Set before the dialog closes on a choice, so onDismiss can tell a choice from a plain
         * dismissal.
         */
        boolean mSelectionMade;
        private String mTitle = "Choose Image";

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The position in this array is passed to selectWhich: 0 for taking a photo, 1 for an
            // existing one.
            builder.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new String[]{"Take Photo", "Choose Existing Photo"}), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ChooseMethodFragment.this.mSelectionMade = true;
                    ((ChoosePhotoDialogFragment) getParentFragment()).selectWhich(which);
                    ChooseMethodFragment.this.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    ChooseMethodFragment.this.dismissAllowingStateLoss();
                }
            });
            return dialog;
        }

        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Closed without a choice, so nothing will deliver an image; close the outer fragment
            // as well. A dialog closed because its screen went away leaves that to the screen.
            if (!this.mSelectionMade && isAdded()) {
                ((ChoosePhotoDialogFragment) getParentFragment()).dismissChooser();
            }
        }
    }

    public static ChoosePhotoDialogFragment create(int code, Bundle cropExtra) {
        ChoosePhotoDialogFragment dialog = new ChoosePhotoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("code", code);
        args.putParcelable("args", cropExtra);
        dialog.setArguments(args);
        return dialog;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_Transparent);
        Bundle args = getArguments();
        this.mCropExtra = args.getParcelable("args");
        // The arguments must come from create(); otherwise getArguments() returns null here.
        this.mCode = args.getInt("code");
        // The chooser is a child fragment, so it is tied to this fragment's lifecycle; after a
        // recreation the child fragment manager has already restored it.
        if (savedInstanceState == null) {
            ChooseMethodFragment fChooser = new ChooseMethodFragment();
            fChooser.show(getChildFragmentManager(), "dialog");
        }
    }

    private void dismissChooser() {
        dismissAllowingStateLoss();
    }

    protected Bundle getCropExtras() {
        return this.mCropExtra;
    }

    protected void onImageAcquired(String filepath) {
        // The result goes out only for a non-null path and a parent that implements DialogResult;
        // in every case the fragment is dismissed afterward.
        if (!(filepath == null || getParentFragment() == null || !(getParentFragment() instanceof DialogResult))) {
            DialogResult parent = (DialogResult) getParentFragment();
            Intent data = new Intent();
            // The file path travels under the "data" extra.
            data.putExtra("data", filepath);
            parent.onDialogResult(this.mCode, data);
        }
        dismissAllowingStateLoss();
    }
}
