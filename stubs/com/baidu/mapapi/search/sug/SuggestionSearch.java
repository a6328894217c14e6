// Stand-in for the Baidu search SDK (not served): suggestions computed from the keyword and city (positions derived from them, inside China's bounds), answered on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceNames;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class SuggestionSearch {

    private static final int COUNT = 3;
    private static final double MIN_LATITUDE = 18d;
    private static final double MAX_LATITUDE = 53d;
    private static final double MIN_LONGITUDE = 73d;
    private static final double MAX_LONGITUDE = 135d;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = suggest(option.keyword, option.city);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** The keyword, then "keyword 2", "keyword 3", each placed by a checksum of city and key. */
    private static SuggestionResult suggest(String keyword, String city) {
        if (TextUtils.isEmpty(keyword)) {
            SuggestionResult result = new SuggestionResult(null);
            result.error = SuggestionResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
        // These three keys are made up and placed by a CRC32 of "city|key" inside latitude 18–53
        // and longitude 73–135, where the SDK returns real places. The low 16 bits pick the
        // latitude, so 0x8000 gives 18 + 35 × 0.5 = 35.5°.
        for (int i = 0; i < COUNT; i++) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = i == 0 ? keyword : keyword + " " + (i + 1);
            info.city = city;
            CRC32 crc = new CRC32();
            crc.update((city + "|" + info.key).getBytes(Charset.forName("UTF-8")));
            long value = crc.getValue();
            double lat = MIN_LATITUDE + (MAX_LATITUDE - MIN_LATITUDE) * (value & 0xFFFF) / 65536d;
            double lng = MIN_LONGITUDE + (MAX_LONGITUDE - MIN_LONGITUDE) * ((value >>> 16) & 0xFFFF) / 65536d;
            info.pt = new LatLng(lat, lng);
            info.district = PlaceNames.area(info.pt);
            suggestions.add(info);
        }
        return new SuggestionResult(suggestions);
    }
}
