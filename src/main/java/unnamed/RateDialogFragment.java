/*
 * Shows a three-button rating prompt. Yes writes a flag that turns the prompt off and then opens
 * the app's store page. No only closes the dialog, so the prompt can come back. The neutral button
 * writes the same flag without opening anything. That boolean in the default shared preferences is
 * the only state this fragment keeps.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.galvalin.guidefinder.android.R;

public class RateDialogFragment extends DialogFragment {
    public static final String TAG = RateDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.rate_dialog_title));
        builder.setMessage(getString(R.string.rate_dialog_message));
        builder.setPositiveButton(getString(R.string.rate_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is written before any launch is tried, so the prompt stays off even
                // when opening the store page fails.
                disableRatePrompt();

                String packageName = getActivity().getApplicationContext().getPackageName();
                Logger.log(TAG, "package name: " + packageName);
                // The market URI is tried first. If no installed app handles it, startActivity
                // throws ActivityNotFoundException, and the web page for the same package id is
                // opened instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.rate_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nop
            }
        });
        builder.setNeutralButton(getString(R.string.rate_dialog_dont_ask_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disableRatePrompt();
            }
        });
        return builder.create();
    }

    private void disableRatePrompt() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean("pref_rate_disabled", true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this already sees true.
        editor.apply();
    }
}
