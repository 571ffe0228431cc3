package com.IxtaZa.apps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links. Which store the build is for is the setting R.string.market ("google", "amazon"
 * or "custom"), read once by init; Google Play until then.
 */
final class MarketUtils {
    
    private static final String DETAILS_PREFIX = "details?id=";
    
    /** The store the build is for, as R.string.market names it; null until init. */
    static String market;
    
    private MarketUtils() {
    }
    
    static void init(Context context) {
        if (market == null) {
            market = context.getString(R.string.market);
        }
    }
    
    static boolean isAmazonMarket() {
        return "amazon".equals(market);
    }
    
    static boolean isCustomMarket() {
        return "custom".equals(market);
    }
    
    /** The app id of a "details?id=X" sublink, "" for any other. */
    static String getAmazonAppId(String sublink) {
        if (! sublink.startsWith(DETAILS_PREFIX)) {
            return "";
        }
        String appId = sublink.substring(DETAILS_PREFIX.length());
        int end = appId.indexOf('&');
        return end < 0 ? appId : appId.substring(0, end);
    }
    
    /** The custom store's link for the sublink, "" when the build names no link format. */
    static String resolveMarketLink(Context context, String sublink) {
        String format = context.getString(R.string.custom_market_link_format);
        if (format.length() == 0) {
            return "";
        }
        return String.format(format, sublink);
    }
    
    /** Views the link, or the web link when no app takes the first. */
    static void openMarketLink(Context context, String link, String webLink) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
        }
    }
}
