/*
 * Parses the home page response and appends its rows to the presenter's item list, then tells the
 * presenter's view that loading is over. The listener reaches the view and the list only through
 * the static HomePagePresenter.getView and getItems accessors, using the presenter held in its
 * field. Rows are appended in a fixed order: one play card row, then one row per trending group,
 * then at most one web view row. This class only adds to the list and never clears it.
 */
package com.bramebex.activities.homescreen.impl;

import android.text.TextUtils;

import com.bramebex.models.HomePageItem;
import com.bramebex.models.KeyValue;
import com.bramebex.models.PlayCardData;
import com.bramebex.models.TrendingData;
import com.bramebex.networkOperations.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the home page response into HomePageItem rows: type 1 for the play cards, type 2 for each
 * trending group, type 3 for a web view URL.
 */
class HomePageListener implements ApiRequest.ApiRequestListener {
    /**
     * The presenter whose view and item list result reads and writes. Nothing here assigns it, so
     * it must be set before the request answers.
     */
    HomePagePresenter presenter;

    @Override
    public void result(boolean status, Object result) {
        // A null view means the screen is gone, so nothing is parsed and onDataLoaded is skipped.
        if (HomePagePresenter.getView(presenter) == null) {
            return;
        }
        if (status) {
            try {
                // Any failure here, including a non-string result, is caught below. Items added
                // before the failure stay in the list.
                JSONObject obj = new JSONObject((String) result);
                // A false success flag adds no rows, but the view is still notified at the end.
                if (obj.getBoolean("success")) {
                    JSONObject res = obj.getJSONObject("result");
                    JSONArray playCardData = res.getJSONArray("playCardData");
                    ArrayList<PlayCardData> datas = new ArrayList<PlayCardData>();

                    for (int i = 0; i < playCardData.length(); i++) {
                        JSONObject card = playCardData.getJSONObject(i);
                        PlayCardData cardData = new PlayCardData();
                        // Missing card fields fall back to empty strings, and a missing menu_id
                        // falls back to 0, so a sparse card still parses.
                        cardData.title = card.optString("title", "");
                        cardData.sub_title = card.optString("sub_title", "");
                        cardData.card_color = card.optString("card_color", "");
                        cardData.title_color = card.optString("title_color", "");
                        cardData.sub_title_color = card.optString("sub_title_color", "");
                        cardData.img_path = card.optString("img_path", "");
                        cardData.menu_id = card.optInt("menu_id", 0);
                        // Data is required on every card. A card without it ends the parse, and no
                        // play card item is added.
                        JSONArray Data = card.getJSONArray("Data");
                        for (int j = 0; j < Data.length(); j++) {
                            JSONObject data = Data.getJSONObject(j);
                            // Each Data entry becomes one KeyValue row on the card, with name as
                            // the key. Missing names, values or colours become empty strings.
                            KeyValue keyValue = new KeyValue(data.optString("name", ""), data.optString("value", ""));
                            keyValue.key_color = data.optString("name_color", "");
                            keyValue.value_color = data.optString("value_color", "");
                            cardData.data.add(keyValue);
                        }
                        datas.add(cardData);
                    }
                    // Play cards always come first, as one item, even when the array is empty.
                    HomePagePresenter.getItems(presenter).add(new HomePageItem("", 1, datas));

                    // trendingData is optional; when it is absent, no type 2 items are added.
                    JSONArray trendingData = res.optJSONArray("trendingData");
                    if (trendingData != null) {
                        for (int i = 0; i < trendingData.length(); i++) {
                            JSONObject trend = trendingData.getJSONObject(i);
                            String title = trend.optString("title", "");
                            // Each trending group must have Data, or the parse stops at that
                            // group.
                            JSONArray Data = trend.getJSONArray("Data");
                            // A fresh list for each group, so every type 2 row keeps only its own
                            // cards.
                            ArrayList<TrendingData> trendingDataList = new ArrayList<>();
                            for (int j = 0; j < Data.length(); j++) {
                                JSONObject trendCard = Data.getJSONObject(j);

                                TrendingData trendingData1 = new TrendingData();
                                trendingData1.menu_name = trendCard.optString("menu_name", "");
                                trendingData1.menu_id = trendCard.optInt("menu_id", 0);
                                trendingData1.icon_url = trendCard.optString("icon_url", "");
                                trendingDataList.add(trendingData1);
                            }
                            // The group title is the row's text. A group with an empty Data array
                            // still adds a row, with an empty list.
                            HomePagePresenter.getItems(presenter).add(new HomePageItem(title, 2, trendingDataList));
                        }
                    }

                    // A missing webViewUrl defaults to an empty string, which the check below
                    // treats as absent.
                    String webViewUrl = res.optString("webViewUrl", "");
                    // Only a non-empty URL adds a type 3 item, which carries no data list.
                    if (!TextUtils.isEmpty(webViewUrl)) {
                        HomePagePresenter.getItems(presenter).add(new HomePageItem(webViewUrl, 3, null));
                    }

                }
            } catch (Exception e) {
                // The error is only printed, and control falls through to the notification below.
                e.printStackTrace();
            }
        }
        // Runs after success, a false success flag, a parse error or a failed request alike, so
        // the view is notified whatever the outcome.
        HomePagePresenter.getView(presenter).onDataLoaded();
    }
}
