/*
 * Hosts a screen whose content area switches between fragments, shows a banner and an interstitial
 * ad, asks for storage write permission and installs a map pack. onClick plays an animation on the
 * tapped view and acts when it ends: the install button starts InstallTask, and any other button
 * shows the interstitial and puts the fragment onClick chose into the content frame. InstallTask
 * runs installPack off the main thread, then fills the progress bar step by step and reports the
 * outcome on the home screen. installPack copies a zip asset into the Downloads pack folder,
 * unpacks it into a subfolder named after the app's label and deletes the copy.
 */
package com.belvarel.mashkov.akkumunasurvivalminecraftmap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {
    /**
     * Set by onClick and read later in the same tap's onAnimationEnd; the install button does not
     * change it.
     */
    Fragment fragment = null;
    /**
     * Progress counter for InstallTask; onPreExecute sets it back to 1 for each install.
     */
    Integer count = 1;
    InterstitialAd interstitialAd;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The home screen is the first content shown, and it is the screen InstallTask later
        // checks for before touching the install views.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MainFragments.HomeFragment()).commit();
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.mimashkova_p_b));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        checkPermission();
        // Each close or failed load starts a new load, so the next show() call has an ad requested
        // for it.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * The first switch only picks the target fragment. The swap waits until the press animation
     * has finished, so the animation plays on the view before the view is replaced.
     */
    public void onClick(final View v) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.mimashkovs);
        v.startAnimation(animation);
        switch (v.getId()) {
            case R.id.mimashkovgh:
                fragment = new MainFragments.HomeFragment();
                break;
            case R.id.mimashkovin:
                fragment = new MainFragments.IntroFragment();
                break;
            case R.id.mimashkovdesc:
                fragment = new MainFragments.DescriptionFragment();
                break;
            case R.id.mimashkovins:
                fragment = new MainFragments.InstallFragment();
                break;
            case R.id.mimashkovscr:
                fragment = new MainFragments.ScreenshotFragment();
                break;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The install button resets the bar to 0 and starts a new InstallTask; every other id
            // shows the interstitial and then replaces the content frame with the fragment picked
            // above.
            public void onAnimationEnd(Animation animation) {
                switch (v.getId()) {
                    case R.id.mimashkovinst:
                        TextView progressText = (TextView) findViewById(R.id.mimashkovp_t);
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(getResources().getString(R.string.mimashkovsinst));
                        ProgressBar progressBar = (ProgressBar) findViewById(R.id.mimashkovbar);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        // The argument is the last progress value doInBackground publishes,
                        // counting up from 1.
                        new InstallTask().execute(100);
                        break;
                    default:
                        interstitialAd.show();
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                        break;
                }
            }
        });
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE with request code 1 when it is not yet granted, because
     * installPack writes under external storage.
     */
    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int PERMISSION_CODE = 1;
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requestPermission(PERMISSION_CODE, permission);
        }
    }

    private void requestPermission(final int PERMISSION_CODE, String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_CODE);
        }
    }

    /**
     * Its fields are set when the task is built, on the main thread inside onAnimationEnd, so the
     * view lookups find the views of the current layout. displayPath is the install folder written
     * relative to the storage root for display, and it matches the folder installPack unpacks
     * into.
     */
    class InstallTask extends AsyncTask<Integer, Integer, String> {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.mimashkovbar);
        TextView progressText = (TextView) findViewById(R.id.mimashkovp_t);
        TextView pathText = (TextView) findViewById(R.id.mimashkovp_r_p);
        String packFolder = "Minecraft packs";
        String appName = getApplicationContext().getApplicationInfo().
                loadLabel(getApplicationContext().getPackageManager()).toString();

        File displayPath = new File(
                "/" + Environment.DIRECTORY_DOWNLOADS + "/" + packFolder + "/" + appName);

        @Override
        protected String doInBackground(Integer... params) {
            boolean installed = installPack();
            // After the install, the loop publishes 1 through params[0] with a 500 ms pause before
            // each value. With execute(100), the task keeps running about 50 seconds after the
            // install itself.
            while (count <= params[0]) {
                try {
                    Thread.sleep(500);
                    publishProgress(count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
            }
            // null tells onPostExecute that the copy or the unpack failed.
            return installed ? getResources().getString(R.string.mimashkovinscom) : null;
        }

        @Override
        protected void onPostExecute(String result) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The result is shown only if the home screen, which holds the install views, is
            // current; otherwise the user has moved on and the views are left alone.
            if (currentFragment.toString().contains("HomeFragment")) {
                // A null result shows the failure text and hides the path; a success shows the
                // folder where the pack was unpacked.
                progressText.setText(result != null ? result : getResources().getString(R.string.mimashkovinsfail));
                progressBar.setVisibility(View.GONE);
                pathText.setVisibility(result != null ? View.VISIBLE : View.GONE);
                pathText.setText(displayPath.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            // count lives on the activity, so without this reset a second install would start from
            // 101 and publish nothing.
            count = 1;
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.mimashkovsinst));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }
    }

    /**
     * Returns true only when both the copy and the unpack succeed; the temporary archive copy is
     * deleted either way.
     */
    public boolean installPack() {
        String packFolder = "Minecraft packs";
        String archiveName = getResources().getString(R.string.mimashkovar_n);
        File archiveCopy = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + packFolder + "/" + archiveName);
        String appName = getApplicationContext().getApplicationInfo().
                loadLabel(getApplicationContext().getPackageManager()).toString();
        File packDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + packFolder);
        File unpackDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + packFolder + "/" + appName);
        // mkdirs also creates packFolder as the parent, which the archive copy below needs because
        // copyFile does not create folders.
        if (!unpackDir.exists()) {
            unpackDir.mkdirs();
        }
        AssetManager assetManager = getApplicationContext().getAssets();
        InputStream zipArchive = null;
        try {
            zipArchive = assetManager.open(archiveName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File copied = ArchiveUtils.copyFile(zipArchive, archiveCopy.toString());
        // This rebuilds the same path as archiveCopy from packDir.
        Boolean unzipped = ArchiveUtils.unzip(packDir.toString() + "/" + archiveName, unpackDir.toString());
        archiveCopy.delete();
        return copied != null && unzipped;
    }
}
