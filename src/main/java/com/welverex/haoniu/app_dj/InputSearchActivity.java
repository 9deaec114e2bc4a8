/*
 * Lets the user find a start point or destination by name and returns the chosen place. Each edit
 * of the box starts an asynchronous AMap POI search in the city the caller passed. The reply fills
 * the shared pois list, which PlaceAdapter shows and the click handler reads by position. An empty
 * box clears the list without searching. A tap sends back the place's latitude and longitude as
 * strings, with its title and snippet, under result code 12.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入起点/终点 搜索地点
 */
public class InputSearchActivity extends AppCompatActivity {
    private Context mContext;
    private EditText edSearch;
    private ListView lvSearch;
    private String city;
    /**
     * Replaced in place by each accepted search reply and emptied on blank input. PlaceAdapter and
     * the click handler index into this same list.
     */
    private List<PoiItem> pois = new ArrayList<>();
    private PlaceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_search);
        mContext = this;
        initView();
        initEvent();
    }

    private void initView() {
        // tag 1 picks the start, 2 the destination.
        int tag = getIntent().getIntExtra("tag", 1);
        // city may be null when the caller passes none; it goes into every search query as it is.
        city = getIntent().getStringExtra("city");
        ((TextView) findViewById(R.id.tv_title)).setText(tag == 2 ? "请输入终点" : "请输入起点");
        edSearch = (EditText) findViewById(R.id.edSearchIS);
        edSearch.setHint(tag == 2 ? "请输入终点" : "请输入起点");
        lvSearch = (ListView) findViewById(R.id.lvSearchIS);
        adapter = new PlaceAdapter();
        lvSearch.setAdapter(adapter);
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a box of only spaces count as empty, and "  park " searches for
                // "park".
                String keyword = s.toString().trim();
                if (keyword.length() == 0) {
                    pois.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // A search starts on every change that leaves text, so typing "abc" fires
                    // three searches; the check in the reply keeps only the last one.
                    search(keyword);
                }
            }
        });
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem item = pois.get(position);
                LatLonPoint point = item.getLatLonPoint();
                Intent intent = new Intent();
                // The coordinates go back as strings, not doubles, so the caller has to parse
                // searchLat and searchLng.
                intent.putExtra("searchLat", String.valueOf(point.getLatitude()));
                intent.putExtra("searchLng", String.valueOf(point.getLongitude()));
                intent.putExtra("searchName", item.getTitle());
                intent.putExtra("searchPlace", item.getSnippet());
                setResult(12, intent);
                finish();
            }
        });
    }

    /**
     * Searches places for the keyword in the city. Only the answer for the text still in the box
     * replaces the list, so a slow answer to an older keyword is dropped.
     */
    private void search(final String keyword) {
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // The keyword is compared with the trimmed box text at the time of the reply. If
                // "a" was sent and the user has since typed "ab", the "a" reply returns here and
                // leaves the list alone.
                if (!keyword.equals(edSearch.getText().toString().trim())) {
                    return;
                }
                // The list is cleared before the success check, so a failed search (any rCode
                // other than the AMap success code 1000) or an empty result shows an empty list,
                // not the previous results.
                pois.clear();
                if (rCode == 1000 && result != null && result.getPois() != null) {
                    pois.addAll(result.getPois());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {
            }
        });
        // This call does not block; the listener set above runs later with the answer.
        poiSearch.searchPOIAsyn();
    }

    /**
     * One row per place: its name, and its address under it.
     */
    private class PlaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            PoiItem item = pois.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getSnippet());
            return convertView;
        }
    }
}
