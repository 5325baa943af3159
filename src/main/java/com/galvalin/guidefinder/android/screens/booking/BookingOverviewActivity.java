package com.galvalin.guidefinder.android.screens.booking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.BookingRequest;
import com.galvalin.guidefinder.android.models.BookingRequestResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.BookingOverviewAdapter;
import unnamed.BookingOverviewViews;
import unnamed.ErrorDialogHandler;
import unnamed.GuideApiClient;
import unnamed.Logger;
import unnamed.ViewerRole;

public class BookingOverviewActivity extends ActionBarActivity {

    private static final String TAG = BookingOverviewActivity.class.getSimpleName();
    private static final int REQUEST_DETAIL = 2000;
    private BookingOverviewViews views;
    private BookingOverviewAdapter adapter;
    private ViewerRole viewerRole;
    private String bookingId;
    private List<BookingRequest> requests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_overview);

        views = new BookingOverviewViews(this);
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewerRole = (ViewerRole) getIntent().getSerializableExtra("extra_view_mode");
        bookingId = getIntent().getStringExtra("extra_booking_id");

        adapter = new BookingOverviewAdapter(this, requests, new HashSet<Integer>(), viewerRole);
        views.list.setAdapter(adapter);
        views.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getItemViewType(position) == 0) {
                    openDetail(requests.get(position));
                }
            }
        });

        loadBookings(getIntent().getBooleanExtra("extra_invalidate_cache", false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            loadBookings(true);
        }
    }

    private void setLoadingVisible(boolean isVisible) {
        views.progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadBookings(final boolean ignoreCache) {
        setLoadingVisible(true);

        ErrorDialogHandler handler = ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCached) {
                        Logger.log(TAG, "get bookings SUCCESS: " + response);
                        setLoadingVisible(false);
                        bindBookings(new Gson().fromJson(response, BookingRequestResponse.class));
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoadingVisible(false);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        loadBookings(ignoreCache);
                    }
                });

        if (viewerRole == ViewerRole.Guide) {
            GuideApiClient.getInstance(this).getGuideBookings(ignoreCache, handler);
        } else {
            GuideApiClient.getInstance(this).getMyBookings(ignoreCache, handler);
        }
    }

    private void bindBookings(BookingRequestResponse response) {
        requests = new ArrayList<>();
        Set<Integer> separatorPositions = new HashSet<>();
        addGroup(response.getOpen(), R.string.booking_separator_open, separatorPositions);
        addGroup(response.getAccepted(), R.string.booking_separator_accepted, separatorPositions);
        addGroup(response.getClosed(), R.string.booking_separator_closed, separatorPositions);
        adapter.updateData(requests, separatorPositions);

        // opened for one booking (push, calendar): show it right away
        if (bookingId != null) {
            for (BookingRequest request : requests) {
                if (bookingId.equals(request.getId())) {
                    openDetail(request);
                }
            }
            bookingId = null;
        }
    }

    private void addGroup(List<BookingRequest> group, int titleId, Set<Integer> separatorPositions) {
        if (group != null && group.size() > 0) {
            BookingRequest separator = new BookingRequest();
            separator.setSeparatorTitle(getString(titleId));
            separatorPositions.add(requests.size());
            requests.add(separator);
            requests.addAll(group);
        }
    }

    private void openDetail(BookingRequest request) {
        Intent intent = new Intent(this, viewerRole == ViewerRole.Guide ? BookingDetailGuideActivity.class : BookingDetailUserActivity.class);
        intent.putExtra("extra_booking", new Gson().toJson(request));
        startActivityForResult(intent, REQUEST_DETAIL);
    }
}
