/*
 * Holds one interstitial ad and loads banner ads, reached through a lazily created shared
 * instance. showFullAd shows the interstitial when it is loaded. When it is neither loaded nor
 * loading, showFullAd starts a load so a later call can show it.
 */
package com.lorrefen.pocketaccount.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class LoadAds {
    private InterstitialAd interstitialAds;
    private Context context;
    private long lastAdTime = 0;
    private static LoadAds loadAds;
    private static final String TAG = "LoadAds";

    public LoadAds(Context context) {
        this.context = context;
        interstitialAds = new InterstitialAd(context);
    }

    /**
     * The first caller's context is kept for the life of the shared instance; contexts passed on
     * later calls are ignored.
     */
    public static LoadAds getInstance(Context context){
        if(loadAds == null){
            loadAds = new LoadAds(context);
        }
        return loadAds;
    }

    public void requestAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequest);
    }

    /**
     * showProbability must be positive, since Random.nextInt throws for zero or less. A value of 1
     * always tries to show. Otherwise the ad is tried only when the draw from 0 to
     * showProbability-1 equals 1, so a value of 4 gives a one-in-four chance.
     */
    public void showFullAd(int showProbability) {
        Random random = new Random();
        int ads = random.nextInt(showProbability);
        Log.d("Advert random", "Ads num :- "+ads);
        if(showProbability == 1){
            if(interstitialAds != null && interstitialAds.isLoaded()){
                interstitialAds.show();
            }else {
                if(interstitialAds != null && !interstitialAds.isLoading()){
                    requestAd();
                }
            }
        }else{
            if(ads == 1){
                if(interstitialAds != null && interstitialAds.isLoaded()){
                    interstitialAds.show();
                }else {
                    if(interstitialAds != null && !interstitialAds.isLoading()){
                        requestAd();
                    }
                }
            }
        }
    }

    public void loadBanner(final AdView mAdView){
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner stays hidden until onAdLoaded makes it visible, so nothing shows while
        // loading, and it stays hidden if the load never succeeds.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }

        });
    }
}
