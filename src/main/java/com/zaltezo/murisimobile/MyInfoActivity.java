/*
 * Fills one static list of ConfigItem entries from a JSON array read from PrefStore and shows it
 * in a RecyclerView through an InfoAdapter that is given that same list object. onCreate picks the
 * stored key and the title from the "type" extra. For the branches case it also shows a search
 * field whose watcher refills or filters the list in place and then asks the adapter to redraw.
 * Because infoItems is static, filterItems, the watcher and every instance of the screen share it,
 * so each loading path clears it before adding. onCreate blanks "puseTime" and onPause writes the
 * current time into it.
 */
package com.zaltezo.murisimobile;

import app.billing.InfoAdapter;
import app.billing.PaymentHelper;
import app.billing.PrefStore;
import app.billing.ConfigItem;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of ConfigItem entries built from a JSON array kept in PrefStore. The "type" extra
 * chooses which stored key fills the list and which title is shown.
 */
public class MyInfoActivity extends AppCompatActivity {
    String title = "";
    RecyclerView.Adapter adapter;
    /**
     * Static, so it outlives the activity. A type value that matches no branch leaves whatever the
     * last load put here and shows that under an empty title.
     */
    private static List<ConfigItem> infoItems = new ArrayList<ConfigItem>();
    RecyclerView recyclerView;
    EditText searchText;
    PrefStore storage;

    /**
     * Rebuilds infoItems with only the entries whose DTL_DESC contains searchTxt, matching case
     * exactly. For example, with searchTxt "Main", an entry with DTL_DESC "Main Street" is kept
     * and one with "main road" is dropped. A null JSON string leaves the list untouched, and a
     * parse failure partway keeps the entries added so far.
     */
    public static void filterItems(String itemsStrJson, String searchTxt){
        if(itemsStrJson != null){
            try {
                JSONArray array = new JSONArray(itemsStrJson);
                try {
                    if(infoItems.size() > 0)infoItems.clear();
                } catch (Exception ex) {
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    // getString throws when DTL_DESC or MAIN_DESC is missing, which ends the whole
                    // loop through the outer catch rather than skipping just that entry.
                    if (entry.getString("DTL_DESC").contains(searchTxt)) {
                        ConfigItem item = new ConfigItem(entry.getString("MAIN_DESC"), entry.getString("DTL_DESC"));
                        infoItems.add(item);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        try {
            storage = new PrefStore(this, PaymentHelper.prefName);
            // Blanked on entry; onPause writes the time of leaving into the same key.
            storage.put("puseTime", "");
            recyclerView = findViewById(R.id.recyclerView1);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // With no extras nothing is loaded, no adapter is attached and setTitle is never
            // called.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if ("compInf".equals(extras.get("type"))) {
                    //set title
                    title = getResources().getString(R.string.myInfo);

                    if (infoItems.size() > 0) infoItems.clear();
                    // This parse sits outside the inner try, so unreadable COMPINF text jumps to
                    // the outer catch, leaving no adapter and no title. The other branches parse
                    // the same way.
                    JSONArray infoArray = new JSONArray(storage.getString("COMPINF"));
                    try {
                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject entry = infoArray.getJSONObject(i);
                            ConfigItem item = new ConfigItem(entry.getString("MAIN_DESC"), entry.getString("DTL_DESC"));
                            infoItems.add(item);
                        }
                    } catch (JSONException ex) {
                    }

                } else if ("br".equals(extras.get("type"))) {
                    title = getResources().getString(R.string.ourBranches);
                    if (infoItems.size() > 0) infoItems.clear();

                    JSONArray infoArray = new JSONArray(storage.getString("BINF"));
                    try {
                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject entry = infoArray.getJSONObject(i);
                            ConfigItem item = new ConfigItem(entry.getString("MAIN_DESC"), entry.getString("DTL_DESC"));
                            infoItems.add(item);
                        }
                    } catch (JSONException ex) {
                    }

                    // Only the branches list gets a visible search field. The watcher reads BINF
                    // again on each change instead of keeping a parsed copy.
                    searchText = findViewById(R.id.search_text);
                    searchText.setVisibility(View.VISIBLE);
                    searchText.addTextChangedListener(new TextWatcher() {

                        // Runs after each edit. It either reloads every BINF entry or keeps only
                        // the matching ones through filterItems. Both change infoItems in place,
                        // so notifying the adapter is enough to redraw.
                        public void afterTextChanged(Editable s) {
                            if(searchText.getText().toString() == ""){
                                try{
                                    if (infoItems.size() > 0) infoItems.clear();
                                    JSONArray infoArray = new JSONArray(storage.getString("BINF"));
                                    for (int i = 0; i < infoArray.length(); i++) {
                                        JSONObject entry = infoArray.getJSONObject(i);
                                        ConfigItem item = new ConfigItem(entry.getString("MAIN_DESC"), entry.getString("DTL_DESC"));
                                        infoItems.add(item);
                                    }
                                }catch(JSONException ex){}
                            }else{
                                filterItems(storage.getString("BINF"), searchText.getText().toString());
                            }

                            // The catch covers an adapter left null when onCreate's outer catch
                            // skipped creating it.
                            try {
                                adapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                            }

                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    });

                } else if ("termsCond".equals(extras.get("type"))) {
                    //set title
                    title = getResources().getString(R.string.termsCond);

                    // When the key is absent, UpdVers is set to "1", only the title is set, and
                    // onCreate returns before an adapter is attached, so the list stays empty.
                    if(storage.contains("termsCond")){
                        if(infoItems.size() > 0) infoItems.clear();

                        JSONArray infoArray = new JSONArray(storage.getString("termsCond"));
                        try {
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject entry = infoArray.getJSONObject(i);

                                ConfigItem item = new ConfigItem(entry.getString("MAIN_DESC"), entry.getString("DTL_DESC"));
                                infoItems.add(item);
                            }
                        }catch (JSONException ex){}
                    }else{
                        storage.put("UpdVers", "1");
                        setTitle(title);
                        return;
                    }
                } else if ("contctUs".equals(extras.get("type"))) {
                    //set title
                    title = getResources().getString(R.string.contctUs);
                    // The stored key checked here is contactUs, which differs from the type value
                    // contctUs.
                    if(storage.contains("contactUs")){
                        if(infoItems.size() > 0) infoItems.clear();

                        JSONArray infoArray = new JSONArray(storage.getString("contactUs"));
                        try {
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject entry = infoArray.getJSONObject(i);
                                ConfigItem item = new ConfigItem(entry.getString("MAIN_DESC"), entry.getString("DTL_DESC"));
                                infoItems.add(item);
                            }
                        }catch (JSONException ex){}
                    }else{
                        storage.put("UpdVers", "1");
                        setTitle(title);
                        return;
                    }
                }
                extras.clear();
                // The adapter receives infoItems itself, which is what lets the watcher's in-place
                // changes appear after notifyDataSetChanged.
                adapter = new InfoAdapter(this, infoItems);
                recyclerView.setAdapter(adapter);
                setTitle(title);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The pattern gives day name, month name, day, 24-hour time, zone and year. Locale.US
            // keeps the names in English whatever the device language.
            String pauseTime = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US).format(Calendar.getInstance().getTime());
            storage.put("puseTime", pauseTime);
        } catch (Exception ex) {
        }
        super.onBackPressed();
    }
}
