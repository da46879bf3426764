package com.valrinia.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.valrinia.R;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.tooltip.ToolTip;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.tooltip.ToolTipView;
import com.valrinia.util.Constants;

public class MapScreenActivity extends FragmentActivity implements View.OnClickListener,
						GoogleMap.OnCameraChangeListener,
						GoogleApiClient.OnConnectionFailedListener,
						SensorEventListener,
						TouchableWrapper.DoubleClickCustomInterface,
						TouchableWrapper.SingleClickCustomInterface {

	/**
	 * Shared by both tooltip methods; starting one replaces the reference, so only the most
	 * recently started timer is reachable here.
	 */
	CountDownTimer countDownTimer;

	private ToolTipView femaleToolTipView;
	private ToolTipView disableToolTipView;

	private ToolTipRelativeLayout mToolTipFrameLayout;


	/**
	 * Shows the "Female Driver" tooltip on v for Constants.TOOLTIP_TIME milliseconds, then removes
	 * it.
	 */
	private void addFemaleToolTipView(final ImageView v) {

		// Ticks every 1000 ms; each tick shows the tooltip again and keeps only the newest view in
		// the field.
		countDownTimer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				ToolTip toolTip = new ToolTip()
						.withText("Female Driver")
						.withColor(getResources().getColor(R.color.colorPrimary));
				femaleToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, v);
			}

			@Override
			public void onFinish() {
				if (femaleToolTipView != null) {
					femaleToolTipView.remove();
					// Cleared so a later finish does not remove the same view twice.
					femaleToolTipView = null;
				}
			}
		};

		countDownTimer.start();
	}

	private void addDisableToolTipView(final ImageView v) {

		countDownTimer = new CountDownTimer(Constants.TOOLTIP_TIME, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				ToolTip toolTip = new ToolTip()
						.withText("Disabled Access")
						.withColor(getResources().getColor(R.color.colorPrimary));
				disableToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, v);
			}

			@Override
			public void onFinish() {
				if (disableToolTipView != null) {
					disableToolTipView.remove();
					disableToolTipView = null;
				}
			}
		};

		countDownTimer.start();
	}

	private void showNotification() {

		Intent intent = new Intent(this, MapScreenActivity.class);
		// Tapping the notification reopens this activity.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Notification mNotification = new Notification.Builder(this)
				.setContentTitle("ValriNia")
				.setContentText("Your location is being tracked by ValriNia")
				.setSmallIcon(R.drawable.not)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(),
						R.drawable.notification_icon))
				.setContentIntent(pIntent)
				.build();
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posted with id 0, so cancelNotification(0) removes it.
		notificationManager.notify(0, mNotification);
	}

	public void cancelNotification(int notificationId) {

		if (Context.NOTIFICATION_SERVICE != null) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(ns);
			// Uses the application context, so it also works when called from outside this
			// activity's lifecycle.
			nMgr.cancel(notificationId);
		}
	}
}
