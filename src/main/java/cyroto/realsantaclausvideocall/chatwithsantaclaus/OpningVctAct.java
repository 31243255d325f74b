/*
 * Runs the start screen. On creation it asks for storage permission and then camera permission,
 * checks for an immediate in-app update, and applies the saved language. It also loads a banner
 * and an interstitial, wires the menu buttons, and puts a call-list fragment in the small
 * container. The chat, wallpaper and settings taps add a full-screen fragment to container_body
 * through openFragment, pushing one back-stack entry, and then try to show the interstitial. The
 * banner tries AdMob first and falls back to AppLovin on failure; both write into bannerContainer
 * and hide loadingText. The callLocked field and the policychat preference decide whether the
 * call-list and chat taps open anything.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.g.ChatFragment;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.language.LanguageHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.RecentVideosFragment;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.VideoCallListFragment;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail.NavDrawerFragment;

public class OpningVctAct extends AppCompatActivity implements View.OnClickListener {
    CardView btnFakeChat, btnWallpaper, btnMoreApp, btnSettingApp;
    FrameLayout smallBodyContainer;
    LinearLayout linMenuItem, linCallSanta, linMoreFeature;
    TextView loadingText;
    /**
     * Looked up in loadAdMobBanner, which loadMaxBanner only follows after failing. Both ad
     * callbacks null-check it before adding a view.
     */
    RelativeLayout bannerContainer;
    /**
     * Holds the AdMob banner. loadMaxBanner declares a local view with the same name, so this
     * field keeps the AdMob view.
     */
    AdView adView;
    SharedPreferences prefs;
    /**
     * Starts true and is set true again in onCreate. Only the lin_more_feature tap clears it;
     * after that, a lin_call_santa tap restacks the call list.
     */
    boolean callLocked = true;
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures and sets the backoff exponent. onAdLoaded
     * resets it to zero.
     */
    private int retryCount;

    /**
     * Creates one interstitial and reloads that same instance after every failure and after each
     * shown ad is closed. The ad is shown only from showInterstitialAd.
     */
    private void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(AppUtils.applovinInterstitialUnitId, this);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

                // Reset retry attempt
                retryCount = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Interstitial ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)


                retryCount++;
                // Worked values: the first failure waits 2^1 = 2 s and the third waits 8 s. From
                // the sixth failure on, the exponent is held at 6, giving 64000 ms.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

                // A Handler built without arguments uses the looper of the thread running this
                // callback, and the reload runs there after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // Reloading after each close means the next showInterstitialAd call can find a
                // ready ad.
                interstitialAd.loadAd();
            }
        });

        // Load the first ad
        interstitialAd.loadAd();

    }

    /**
     * Writes the flag that onClick checks for btn_fake_chat. apply() writes to disk in the
     * background, but prefs returns the new value at once, so the next chat tap skips the dialog.
     */
    private void savePolicyAccepted(boolean accepted) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("policychat", accepted);
        editor.apply();
    }

    /**
     * Request code 21 must match the case in onRequestPermissionsResult, which asks again on a
     * denial while the user may still grant it.
     */
    private void requestCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        Log.d("System out", "permission check " + permissionCheck);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissionString = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(
                    this, permissionString, 21);
        } else {
            Log.i("System out", "location permission granted..");
        }
    }

    /**
     * Checks only the read permission but requests read and write together under code 1234. A
     * grant there goes on to the camera request, so the two prompts appear one after the other.
     */
    private void requestStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        Log.d("System out", "permission check " + permissionCheck);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissionString = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(
                    this, permissionString, 1234);
        } else {
            Log.i("System out", "location permission granted..");
        }
    }

    /**
     * Must run before showSmallFragment, which reads smallBodyContainer, and before any tap
     * reaches onClick.
     */
    private void bindViews() {
        smallBodyContainer = findViewById(R.id.container_small_body);
        btnFakeChat = findViewById(R.id.btn_fake_chat);
        btnWallpaper = findViewById(R.id.btn_wallpaper);
        btnMoreApp = findViewById(R.id.ll_more_app);
        btnSettingApp = findViewById(R.id.setting_app_linear);
        linMenuItem = findViewById(R.id.lin_menu_item);
        linCallSanta = findViewById(R.id.lin_call_santa);
        linMoreFeature = findViewById(R.id.lin_more_feature);
        btnFakeChat.setOnClickListener(this);
        btnWallpaper.setOnClickListener(this);
        btnSettingApp.setOnClickListener(this);
        btnMoreApp.setOnClickListener(this);
        linCallSanta.setOnClickListener(this);
        linMoreFeature.setOnClickListener(this);
    }

    /**
     * Needs loadingText bound first, which onCreate does. On a load failure it hands over to
     * loadMaxBanner. On success it moves adView into bannerContainer, first detaching it from any
     * earlier parent, because a view can have only one parent.
     */
    private void loadAdMobBanner() {
        bannerContainer = findViewById(R.id.banner_ads_ll);
        loadingText.setVisibility(View.VISIBLE);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppUtils.adUnitMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                loadMaxBanner();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loadingText.setVisibility(View.GONE);
                if (bannerContainer != null) {
                    if ((adView != null) && (adView.getParent() != null)) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    // Clearing first means the banner that loads last replaces whatever was in the
                    // container.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                    bannerContainer.invalidate();
                }
            }
        });
    }

    /**
     * Cancelable, so dismissing it with back or an outside tap leaves policychat unset and the
     * next chat tap shows it again. The OK button saves the flag and opens the chat fragment
     * directly, without the interstitial that the onClick path shows.
     */
    private void showPolicyDialog(boolean isSelected1) {
        final Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vct_fak_dilog);
        dialog.setCancelable(true);
        dialog.show();
        TextView tv_desc = dialog.findViewById(R.id.textDesc);
        ImageView tv_okay = dialog.findViewById(R.id.tv_okay);
        tv_desc.setText(getResources().getString(R.string.fack_chat_policy));
        tv_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                savePolicyAccepted(true);
                openFragment(new ChatFragment(), AppUtils.userContactFragmentTag);
            }
        });


    }

    /**
     * Same transaction as openFragment, with the bundle attached as arguments first. Arguments
     * have to be set before the fragment is added.
     */
    public void showFragmentWithArgs(Fragment fragment, String fragmentTag, Bundle bundle) {
        if (fragment == null)
            return;
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.do_nothing, R.anim.do_nothing, R.anim.slide_out_bottom);
        fragmentTransaction.add(R.id.container_body, fragment, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag); // add transaction to backstack
        fragmentTransaction.commit();
    }

    /**
     * Shows the small container and stacks the fragment in it, with its tag as the back-stack
     * name.
     */
    public void showSmallFragment(Fragment fragment, String tag) {
        if (fragment == null)
            return;
        smallBodyContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container_small_body, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * The first entry is the call list added in onCreate. For example, after opening settings the
     * count is 2, so back pops settings; the next back sees 1 and shows the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 1) {
            getSupportFragmentManager().popBackStack();
        } else
            showExitDialog();

    }

    /**
     * Cases that set fragment and tag break out to the shared tail, which opens the fragment and
     * then tries the interstitial. Every other case returns early and shows no ad.
     */
    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        String tag = null;
        switch (view.getId()) {

            case R.id.btn_fake_chat:
                // False until savePolicyAccepted runs. Until then the policy dialog opens instead,
                // and its OK button opens the chat.
                if (prefs.getBoolean("policychat", false))
                {
                    fragment = new ChatFragment();
                    tag = AppUtils.userContactFragmentTag;
                }
                else
                    {
                        showPolicyDialog(false);
                    return;
                }
                break;

            case R.id.btn_wallpaper:
                // When offline, the tap shows a toast and opens nothing.
                if (AppUtils.isNetworkConnected(this)) {
                    fragment = new NavDrawerFragment();
                    tag = AppUtils.mainWallpaperTag;
                } else {
                    Toast.makeText(this, "please check your network connection !!", Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
            case R.id.ll_rate_us:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);

                return;
            case R.id.ll_more_app:
                openFragment(new RecentVideosFragment(), AppUtils.recentTag);
                return;
            case R.id.lin_more_feature:
                // Clearing the lock lets a later lin_call_santa tap bring the call list back.
                callLocked = false;
                linMenuItem.setVisibility(View.VISIBLE);
                smallBodyContainer.setVisibility(View.GONE);
                // Pops a call list that lin_call_santa stacked; the starting one stays, as back
                // counts on it.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                    getSupportFragmentManager().popBackStack();

                return;
            case R.id.setting_app_linear:
                fragment = new SettingsFragment();
                tag = AppUtils.settingTag;
                break;


            case R.id.lin_call_santa:
                // While locked the tap does nothing. Otherwise the call list is stacked again in
                // the small container and the menu is hidden, which the lin_more_feature tap
                // reverses.
                if (callLocked) {

                }

                else {
                    showSmallFragment(new VideoCallListFragment(), AppUtils.userContactFragmentTag);
                    linMenuItem.setVisibility(View.GONE);

                }
                return;

            default:
                return;

        }
        openFragment(fragment, tag);
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: prefs is set before any tap reads it, loadingText is bound before
        // loadAdMobBanner shows and hides it, and bindViews runs before showSmallFragment uses
        // smallBodyContainer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vct_act_start_screen);
        prefs = getSharedPreferences(AppUtils.prefsName, MODE_PRIVATE);
        try {
            // The runtime prompt exists only from API 23 (M). On older releases nothing is asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestStoragePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingText = findViewById(R.id.tct_loading);
        loadingText.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(OpningVctAct.this, R.anim.flash_leave_now);
        loadingText.setAnimation(anim);

        initAppUpdate();
        loadAdMobBanner();
        loadInterstitialAd();
        bindViews();
        callLocked = true;
        // After a recreation the fragment manager restores the call list itself.
        if (savedInstanceState == null)
            showSmallFragment(new VideoCallListFragment(), AppUtils.userContactFragmentTag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Hands fragments' requests on to them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 21: {
                // A denial is asked again only while the system still shows the prompt, so "don't
                // ask again" ends the requests.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    return;
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                    requestCameraPermission();
                return;
            }

            case 1234: {
                // A storage grant leads straight on to the camera request. A storage denial asks
                // again only while the rationale flag is true, and in that branch the camera is
                // never requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    requestCameraPermission();
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    requestStoragePermission();
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds rather than replaces, so the screen below stays in place underneath. Each call pushes
     * one back-stack entry named by the tag, and onBackPressed pops them one at a time.
     */
    public void openFragment(Fragment fragment, String fragmentTag) {
        if (fragment == null)
            return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.do_nothing, R.anim.do_nothing, R.anim.slide_out_bottom);
        fragmentTransaction.add(R.id.container_body, fragment, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag); // add transaction to backstack
        fragmentTransaction.commit();
    }

    /**
     * Uses the other store's web detail page when its package is installed, otherwise a market:
     * link. If no activity handles that link, it falls back to the Play web page.
     */
    void rateApp() {
        String storeUrl;
        if (AppUtils.isSamsungStoreInstalled(this))
            storeUrl = "http://apps.samsung.com/appquery/appDetail.as?appId=" + getPackageName();
        else
            storeUrl = "market://details?id=" + getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }


    /**
     * An empty code becomes en. This updates the resource configuration in place, so it affects
     * strings loaded afterwards; views inflated before the call keep their current text.
     */
    public void setLocale(String lang) {
        if (lang.equals(""))
            lang = "en";
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * The labels are assigned crosswise: the positive button reads Close App and finishes this
     * activity, and the negative button reads Rate now and calls rateApp without finishing. The
     * dialog is cancelable, so back simply closes it.
     */
    public void showExitDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vct_custom_dialog_layout);
        dialog.setCancelable(true);
        dialog.show();

        TextView txt_exit = dialog.findViewById(R.id.textTitle);
        TextView textDesc = dialog.findViewById(R.id.textDesc);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        LinearLayout linearAdsBanner = dialog.findViewById(R.id.linearAdsBanner);

        txt_exit.setText("Enjoy it?");
        textDesc.setText("Do you loved it? Rate it on google play");
        btnPositive.setText("Close App");
        btnNegative.setText("Rate now");

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rateApp();
            }
        });

    }

    /**
     * The cast requires the application object to be KrnlAppVct, and getAdNetwork must not return
     * null, because equals is called on the result. For any name other than Applovin, or before
     * the first interstitial is ready, this does nothing.
     */
    public void showInterstitialAd() {
        String adsName = ((KrnlAppVct) getApplicationContext()).getAdNetwork(this);
        if (adsName.equals("Applovin")) {
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.showAd();
            }
        }
    }

    AppUpdateManager appUpdateManager;
    private LanguageHelper languageHelper;

    /**
     * Starts an asynchronous update check. If an immediate update is available and allowed, the
     * Play Core flow takes over the screen with request code 101; failures are only printed. The
     * locale is applied from LanguageHelper right away, before the listener runs.
     */
    public void initAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        languageHelper = new LanguageHelper(this);
        try {
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 101);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }

            });
            appUpdateInfoTask.addOnFailureListener(e -> e.printStackTrace());

        } catch (Exception e) {
            e.printStackTrace();
        }
        setLocale(languageHelper.getLanguage());
    }

    /**
     * The fallback banner, reached from loadAdMobBanner's failure path. A load or display failure
     * hides loadingText and leaves the container as it was. The height comes from the _50sdp
     * dimension resource.
     */
    void loadMaxBanner() {
        loadingText.setVisibility(View.VISIBLE);
        final MaxAdView adView = new MaxAdView(AppUtils.applovinBannerUnitId, this);
        // The banner matches the parent's width.
        int height = getResources().getDimensionPixelSize(R.dimen._50sdp);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                loadingText.setVisibility(View.GONE);
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                    bannerContainer.invalidate();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                loadingText.setVisibility(View.GONE);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                loadingText.setVisibility(View.GONE);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                loadingText.setVisibility(View.GONE);
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });


        adView.loadAd();
    }


}
