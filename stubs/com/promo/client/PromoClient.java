// Stand-in for the promotion server's client (the maker's server is not rebuilt): answers with what a test handed it via serve().
package com.promo.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.promo.model.AdResponse;
import com.promo.model.FacebookPageInfo;
import com.promo.model.MoreApp;
import com.promo.model.Promotion;

import java.util.ArrayList;

/** Loads ads, promotions, more apps and page info, answering through a {@link Listener}. */
public class PromoClient {

    /** Receives the client's answers on the main thread. */
    public interface Listener {

        void onError(String message);

        void onAdsLoaded(String strAppCampId, AdResponse objJsonAdModel, String strJson);

        void onRawResponse(String strAppCampId, String strJson);

        void onPageInfoLoaded(String strAppCampId, ArrayList<FacebookPageInfo> listFacebookPageInfo);

        void onPromotionsLoaded(String strAppCampId, ArrayList<Promotion> listPromotionDetails);

        void onMoreAppsLoaded(String strAppCampId, ArrayList<MoreApp> listMoreApp, String strJson);

        void onConnectivityChecked(boolean isInternetAvai);
    }

    private static AdResponse servedAds;
    private static ArrayList<Promotion> servedPromotions;
    private static ArrayList<MoreApp> servedMoreApps;
    private static ArrayList<FacebookPageInfo> servedPageInfo;

    private final Listener listener;

    public PromoClient(Context context, Listener listener) {
        this.listener = listener;
    }

    /** Hands the client the answers it gives (null means no answer). */
    public static void serve(AdResponse ads, ArrayList<Promotion> promotions, ArrayList<MoreApp> moreApps,
            ArrayList<FacebookPageInfo> pageInfo) {
        servedAds = ads;
        servedPromotions = promotions;
        servedMoreApps = moreApps;
        servedPageInfo = pageInfo;
    }

    /** Answers with the served ads. */
    public void loadAds(final String appId) {
        final AdResponse ads = servedAds;
        answer(ads, new Runnable() {

            @Override
            public void run() {
                listener.onAdsLoaded(appId, ads, null);
            }
        });
    }

    /** Answers with the served promotions. */
    public void loadPromotions(final String appId) {
        final ArrayList<Promotion> promotions = servedPromotions;
        answer(promotions, new Runnable() {

            @Override
            public void run() {
                listener.onPromotionsLoaded(appId, promotions);
            }
        });
    }

    /** Answers with the served "more apps" list. */
    public void loadMoreApps(final String appId) {
        final ArrayList<MoreApp> moreApps = servedMoreApps;
        answer(moreApps, new Runnable() {

            @Override
            public void run() {
                listener.onMoreAppsLoaded(appId, moreApps, null);
            }
        });
    }

    /** Answers with the served page info. */
    public void loadGroupCampaign(final String groupId) {
        final ArrayList<FacebookPageInfo> pageInfo = servedPageInfo;
        answer(pageInfo, new Runnable() {

            @Override
            public void run() {
                listener.onPageInfoLoaded(groupId, pageInfo);
            }
        });
    }

    /** Records a click on a promotion. */
    public void trackClick(String appId, String promotionId, String type) {
        // The maker's server is not rebuilt, so nothing is sent.
    }

    /** On the main thread: runs the answer when one was served, or reports an error. */
    private void answer(final Object served, final Runnable withAnswer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (served == null) {
                    listener.onError("no answer");
                } else {
                    withAnswer.run();
                }
            }
        });
    }
}
