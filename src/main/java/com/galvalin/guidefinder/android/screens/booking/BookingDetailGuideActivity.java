package com.galvalin.guidefinder.android.screens.booking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.UserView;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;

import unnamed.BookingDetailGuideViewHolder;
import unnamed.EventViewHolder;
import unnamed.GuideApiClient;
import unnamed.ImageLoader;
import unnamed.OnProfileClickListener;
import unnamed.RequestStatus;
import unnamed.StartScreenManager;

public class BookingDetailGuideActivity extends BookingDetailActivity implements OnProfileClickListener {

    private BookingDetailGuideViewHolder views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail_guide);

        views = new BookingDetailGuideViewHolder(this);
        bindBooking(views);

        // an invitation to an event shows the event
        if (booking.getEventView() != null) {
            SparseArray<SportActivity> sports = new SparseArray<>();
            for (SportActivity sport : StartScreenManager.getInstance(getApplicationContext()).getStartInfoLoader().getData().getActivities()) {
                sports.put((int) sport.getId(), sport);
            }
            new EventViewHolder(views.eventItem).bind(this, booking.getEventView(), sports, (int) getResources().getDimension(R.dimen.list_item_height));
        } else {
            views.eventItem.setVisibility(View.GONE);
        }

        UserView user = booking.getUserView();
        if (user != null) {
            views.userView.bind(user.getProfileImageView(), user.getLabel(), ImageLoader.ImageType.CIRCULAR);
            views.userView.setEventRelatedUser(user);
            views.userView.setOnProfileClickListener(this);
        }
        views.emailText.setText(booking.getEmail());
        views.phoneText.setText(booking.getPhoneNumber());

        RequestStatus state = booking.getState();
        boolean open = state == RequestStatus.OPEN || state == RequestStatus.SEENBYGUIDE;
        views.acceptButton.setVisibility(open ? View.VISIBLE : View.GONE);
        views.denyButton.setVisibility(open ? View.VISIBLE : View.GONE);
        views.cancelButton.setVisibility(state == RequestStatus.ACCEPTED ? View.VISIBLE : View.GONE);
        views.contactPhoneButton.setVisibility(TextUtils.isEmpty(booking.getPhoneNumber()) ? View.GONE : View.VISIBLE);

        views.acceptButton.setOnClickListener(new StateClickListener(RequestStatus.ACCEPTED));
        views.denyButton.setOnClickListener(new StateClickListener(RequestStatus.DENIED));
        views.cancelButton.setOnClickListener(new StateClickListener(RequestStatus.CANCELLED));

        views.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.replyContainer.setVisibility(views.replyContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        views.contactEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + booking.getEmail())));
            }
        });
        views.contactPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + booking.getPhoneNumber())));
            }
        });
    }

    @Override
    public void onProfileClick(UserView related) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("extra_user_id", related.getId());
        startActivity(intent);
    }

    private class StateClickListener implements View.OnClickListener {

        private RequestStatus state;

        StateClickListener(RequestStatus state) {
            this.state = state;
        }

        @Override
        public void onClick(View v) {
            GuideApiClient client = GuideApiClient.getInstance(BookingDetailGuideActivity.this);
            client.updateReservation(booking.getId(), state.name(), createUpdateHandler(views));
            // the guide's bookings have changed
            client.reloadGuideBookings();
        }
    }
}
