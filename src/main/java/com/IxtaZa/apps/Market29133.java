/*
 * Builds the same Amazon, custom-market or Play Store links as Market27005, but from the
 * Market29133_sublink string resource.
 */
package com.IxtaZa.apps;

import android.content.Context;
import android.widget.Toast;

public class Market29133 {
	public void runIntent(Context c) {
    	final String sublink = c.getApplicationContext().getResources().getString(R.string.Market29133_sublink);
    	
		if (MarketUtils.isAmazonMarket()) {
			final String appid = MarketUtils.getAmazonAppId(sublink);
			if (appid.length() > 0) MarketUtils.openMarketLink(c, "amzn://apps/" + appid, "http://www.amazon.com/gp/mas/dl/" + appid);
			else Toast.makeText(c, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
		}
		else if (MarketUtils.isCustomMarket()) {
			// A null or empty resolved link opens nothing and shows no message.
			final String resolvedLink = MarketUtils.resolveMarketLink(c, sublink);
			if (resolvedLink != null && !resolvedLink.equals(""))
				MarketUtils.openMarketLink(c, resolvedLink, resolvedLink);
		}
		else {
			// Play Store web links for app details and developer pages live under /store/apps/
			final boolean isDetailsOrDeveloper = (sublink.startsWith("details?") || sublink.startsWith("developer?"));
			MarketUtils.openMarketLink(c,
					"market://" + sublink,
					isDetailsOrDeveloper ? "http://play.google.com/store/apps/" + sublink : "http://play.google.com/store/" + sublink);
		}
    }
}
