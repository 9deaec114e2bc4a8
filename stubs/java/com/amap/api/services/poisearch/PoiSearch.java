// Stand-in for the AMap services SDK: PoiSearch, keyword place search over the bundled places
// file. Places of the query's city whose name or address contains the keyword are returned, in
// file order; the answer is posted to the main looper with result code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> items = new ArrayList<>();
                if (q != null) {
                    for (Places.Place place : Places.search(q.getQueryString(), q.getCity())) {
                        items.add(new PoiItem(place.name, place.address(),
                                new LatLonPoint(place.latitude, place.longitude), place.city));
                    }
                }
                OnPoiSearchListener current = listener;
                if (current != null) {
                    current.onPoiSearched(new PoiResult(q, items), CODE_SUCCESS);
                }
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;

        /** keyword, type (category; the stand-in does not filter by it) and city. */
        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }
    }
}
