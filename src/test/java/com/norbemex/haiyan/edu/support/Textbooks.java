package com.norbemex.haiyan.edu.support;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.search.SearchResultActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Steps of the textbook screens that several tests take.
 */
public class Textbooks {

    /** The search results for a parameter, as the search screen opens them. */
    public static SearchResultActivity results(String parameter) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("cmd", "ui_show");
        intent.putExtra("action", "hyan_tmat_search_book");
        intent.putExtra("parameter", parameter);
        return results(intent);
    }

    /** The search results a search screen's intent opens. */
    public static SearchResultActivity results(Intent intent) throws Exception {
        SearchResultActivity results = AppHost.launch(SearchResultActivity.class, intent);
        AppHost.waitFor(() -> list(results).getCount() > 0 && !AppHost.loading());
        return results;
    }

    public static ListAdapter list(SearchResultActivity results) {
        return ((ListView) results.findViewById(R.id.listBook)).getAdapter();
    }

    /** Taps a result's download button and waits until the row shows the book is on the shelf. */
    @SuppressWarnings("unchecked")
    public static void download(SearchResultActivity results, int position) throws Exception {
        ListView listBook = (ListView) results.findViewById(R.id.listBook);
        listBook.getAdapter().getView(position, null, listBook).findViewById(R.id.imgDownload).performClick();
        HashMap<String, Object> row = (HashMap<String, Object>) listBook.getAdapter().getItem(position);
        AppHost.waitFor(() -> Boolean.TRUE.equals(row.get("isInfo")) && Boolean.FALSE.equals(row.get("downloading")));
    }
}
