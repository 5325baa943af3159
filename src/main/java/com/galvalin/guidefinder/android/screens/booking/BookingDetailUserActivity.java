package com.galvalin.guidefinder.android.screens.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;

import unnamed.BookingDetailUserViews;
import unnamed.GuideApiClient;
import unnamed.ImageLoader;
import unnamed.RequestStatus;

public class BookingDetailUserActivity extends BookingDetailActivity {

    private BookingDetailUserViews views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail_user);

        views = new BookingDetailUserViews(this);
        bindBooking(views);

        final GuideProfile guide = booking.getRequestedGuide();
        views.itemName.setText(guide.getName());
        views.itemActivities.setText(booking.getActivitiesFormatted());
        views.itemPeriod.setText(booking.getPeriodFormatted(this));
        views.itemPersonCount.setText(booking.getGroupSize() + " " + getString(R.string.booking_label_participants));
        int size = (int) getResources().getDimension(R.dimen.list_item_height);
        new ImageLoader(this, ImageLoader.ImageType.CIRCULAR_GUIDE, size, size, views.profileImage, guide.getProfileImagelink(), false).load();

        views.status.setText(booking.getState().name());

        views.email.setText(booking.getEmail());
        views.phone.setText(booking.getPhoneNumber());
        int emailVisibility = TextUtils.isEmpty(booking.getEmail()) ? View.GONE : View.VISIBLE;
        int phoneVisibility = TextUtils.isEmpty(booking.getPhoneNumber()) ? View.GONE : View.VISIBLE;
        views.emailLabel.setVisibility(emailVisibility);
        views.email.setVisibility(emailVisibility);
        views.emailLine.setVisibility(emailVisibility);
        views.phoneLabel.setVisibility(phoneVisibility);
        views.phone.setVisibility(phoneVisibility);
        views.phoneLine.setVisibility(phoneVisibility);

        View.OnClickListener guideClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookingDetailUserActivity.this, GuideProfileActivity.class);
                intent.putExtra("extra_guide_id", guide.getId());
                startActivity(intent);
            }
        };
        views.guideProfileButton.setOnClickListener(guideClickListener);
        views.guideItem.setOnClickListener(guideClickListener);

        RequestStatus state = booking.getState();
        boolean cancelable = state == RequestStatus.OPEN || state == RequestStatus.SEENBYGUIDE || state == RequestStatus.ACCEPTED;
        views.cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(BookingDetailUserActivity.this)
                        .setMessage(R.string.booking_cancel_question)
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GuideApiClient.getInstance(BookingDetailUserActivity.this).cancelBooking(booking.getId(), createUpdateHandler(views));
                            }
                        })
                        .show();
            }
        });
    }
}
