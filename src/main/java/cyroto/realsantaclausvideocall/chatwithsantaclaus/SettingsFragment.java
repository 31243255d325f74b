/*
 * Shows a settings screen that stores one on/off choice and routes taps to outside actions.
 * onCreateView inflates the layout, opens the private preferences file named by
 * AppUtils.recordPrefsName, then calls bindViews. bindViews finds the views, makes this fragment
 * their click listener and syncs the switch with the stored "isRecord" flag. Switch changes go
 * through saveRecordSetting. The other rows are handled in onClick, which starts view or share
 * intents, pops the back stack or opens the policy dialog.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and null until then, so saveRecordSetting and bindViews must not
     * run before it is set.
     */
    SharedPreferences preferences;
    Switch videoSwitch;
    RelativeLayout shareAppLayout, moreStoreLayout, rateUsLayout, aboutLayout;
    ImageView backImage;
    View rootView;


    /**
     * Writes the switch state under "isRecord". apply updates the in-memory preferences at once
     * and writes to disk in the background, so a read right after sees the new value.
     */
    private void saveRecordSetting(boolean status){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isRecord", status);
        editor.apply();
    }

    /**
     * Each id must exist in the vct_act_setting_screen layout, because the setOnClickListener
     * calls below use every looked-up view without a null check.
     */
    private void bindViews(View rootView){

        videoSwitch = rootView.findViewById(R.id.switch_vdo);
        shareAppLayout = rootView.findViewById(R.id.ll_share_app);
        moreStoreLayout = rootView.findViewById(R.id.ll_more_store);
        rateUsLayout = rootView.findViewById(R.id.ll_rate_us);
        aboutLayout = rootView.findViewById(R.id.ll_about);
        backImage = rootView.findViewById(R.id.img_back);

        shareAppLayout.setOnClickListener(this);
        moreStoreLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // Shows the stored choice; set before the listener is attached, so it is not saved again.
        videoSwitch.setChecked(preferences.getBoolean("isRecord", false));
        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveRecordSetting(isChecked);
            }
        });

    }



    /**
     * Shows a cancelable, untitled dialog whose text is the fack_policy string. The image with id
     * tv_okay dismisses it, and the back key also closes it.
     */
    private void showPolicyDialog(boolean isQuit) {
        final Dialog dialog = new Dialog(getActivity(), R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // inflate the layout
        dialog.setContentView(R.layout.vct_fak_dilog);
        dialog.setCancelable(true);
        dialog.show();

        // These lookups run after setContentView, whose layout holds the views, so that call must
        // stay before them.
        final  ImageView okay = dialog.findViewById(R.id.tv_okay);
        TextView textDesc = dialog.findViewById(R.id.textDesc);
        textDesc.setText(getString(R.string.fack_policy));
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vct_act_setting_screen, container, false);
        // The preferences must exist before bindViews, because the switch listener writes to them.
        preferences = getActivity().getSharedPreferences(AppUtils.recordPrefsName, Context.MODE_PRIVATE);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each row id picks one action, and any other id returns without doing anything.
        switch (view.getId()){
            case R.id.img_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.ll_more_store:
                // Opens AppUtils.developerUrl in whatever app handles ACTION_VIEW for that
                // address.
                Intent intentStore = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.developerUrl));
                startActivity(intentStore);
                break;
            case R.id.ll_rate_us:
                // The store address is built from the running app's package name, so it follows
                // the installed applicationId.
                Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getActivity().getPackageName()));
                startActivity(intentRate);
                break;
            case R.id.ll_share_app:
                // Shares plain text made of AppUtils.shareMessage followed by the package name,
                // and the system resolves which app receives it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.shareMessage+getActivity().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.ll_about:
                showPolicyDialog(false);
                break;
            default:
                return;
        }
    }
}
