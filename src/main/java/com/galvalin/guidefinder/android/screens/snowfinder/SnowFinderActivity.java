package com.galvalin.guidefinder.android.screens.snowfinder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ForecastResponse;
import com.galvalin.guidefinder.android.screens.DrawerActivity;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DividerItemDecoration;
import unnamed.ErrorDialogHandler;
import unnamed.ForecastAdapter;
import unnamed.ForecastApi;
import unnamed.SearchController;
import unnamed.StartScreenManager;

public class SnowFinderActivity extends DrawerActivity implements ForecastAdapter.ItemClickListener {

    private List<ForecastResponse.ForecastItem> items = new ArrayList<ForecastResponse.ForecastItem>();
    private ForecastAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snowfinder);
        startScreenManager = StartScreenManager.getInstance(getApplicationContext());
        initDrawer();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                (int) getResources().getDisplayMetrics().density, LinearLayoutManager.VERTICAL));
        adapter = new ForecastAdapter(this, items, this);
        recyclerView.setAdapter(adapter);

        loadForecast();
    }

    private void loadForecast() {
        setProgressVisible(true);
        ForecastApi.getInstance(this).loadForecast(ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCached) {
                        setProgressVisible(false);
                        items.clear();
                        items.addAll(new Gson().fromJson(response, ForecastResponse.class).getForecastItemList());
                        Collections.sort(items);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setProgressVisible(false);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        loadForecast();
                    }
                }));
    }

    @Override
    public void onItemClick(int index) {
        ForecastResponse.ForecastItem item = items.get(index);
        SearchController.getInstance().setPendingForecast(item);
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("SEARCH_MODE", 0);
        intent.putExtra("extra_forecast_item", item);
        startActivity(intent);
    }

    @Override
    public void onDrawerHidden() {
    }
}
