package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.parse.ParseInstallation;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.valrinia.R;
import com.valrinia.model.FeedbackModel;
import com.valrinia.model.MessageModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.BatchAuthorizer;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Screen for booking with a cab firm: it checks addresses, starts a booking, joins a Pusher
 * presence channel, and builds the feedback and message lists. Several of its methods read and
 * write shared state held in Constants.
 */
public class CabFirmActivity extends Activity implements
		View.OnClickListener {

	boolean chatClick;
	String chatId;
	CustomEditText destnAddress_etext;
	ProgressDialog dialog;
	TableLayout feedbackTable;
	RelativeLayout headerLayout;
	TableLayout messageListView;
	RatingBar ratingBar;
	CustomEditText sourceAddress_etext;
	/**
	 * Holds "0" until a message row is tapped and supplies its thread id.
	 */
	String chatThreadId = "0";
	String date = "";
	boolean sourceValid = false;
	boolean destinationValid = false;
	boolean sourceChecked = false;
	boolean destinationChecked = false;

	/**
	 * Each vehicle choice is a string flag where "0" means not selected. check_cred refuses to
	 * book while all six are "0".
	 */
	String bikeRequired = "0";
	String fourPassengerCar = "0";
	String sixPassengerCar = "0";
	String sevenPassengerCar = "0";
	String eightPassengerCar = "0";
	String limousine = "0";
	String personId = "0";

	private String format = "";

	/**
	 * On API 11 and above this uses SERIAL_EXECUTOR, so these tasks run one at a time in the order
	 * they were submitted. Older devices use plain execute().
	 */
	public void StartAsyncTaskInParallelReadMessages(readMessages task) {

		if (android.os.Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Marks one message as read on the server. The outcome stays in the success field, and the
	 * task result is always null.
	 */
	class readMessages extends AsyncTask<String, String, String> {

		JSONMethods jsonMethod;
		String response;
		JSONObject jsonObject;
		int id = 0;
		boolean success;
		String result;

		public readMessages(String messageId) {
			// The id must be a decimal integer string. Anything else throws NumberFormatException
			// here, on the calling thread, before the task starts.
			id = Integer.parseInt(messageId);
		}

		@Override
		protected String doInBackground(String... params) {
			jsonMethod = new JSONMethods();

			try {

				response = jsonMethod.markAsReadMessage(id);

				if (Constants.checkString(response)) {

					jsonObject = new JSONObject(response);
					if (jsonObject instanceof JSONObject) {

						// success is true only when the response is JSON whose "result" field
						// equals "success" in any case. An empty response, other JSON or any
						// exception leaves it false.
						String result = jsonObject.optString("result");
						success = result.toLowerCase().equalsIgnoreCase(
								"success");

					} else {
						success = false;
					}

				} else {
					success = false;
				}

			} catch (Exception e) {

				success = false;
			}

			return null;
		}

	}

	/**
	 * Each call moves at most one step through a fixed order: source, then destination, then
	 * vehicle choice, then booking. Address checks run asynchronously, so the user calls this
	 * again once a check has finished to reach the next step.
	 */
	private void check_cred() {
		String sourceAdd = sourceAddress_etext.getText().toString().trim();
		String destnAdd = destnAddress_etext.getText().toString().trim();

		// If the destination still equals the destn_txt resource text, it is marked checked and
		// valid. The destination lookup is then skipped.
		if (destnAdd.equalsIgnoreCase(getResources().getString(
				R.string.destn_txt))) {
			destinationChecked = true;
			destinationValid = true;
		}
		if (!Constants.checkString(sourceAdd)) {
			sourceAddress_etext
					.setBackgroundResource(R.drawable.placeholder_etext_red);
			sourceValid = false;
		} else if (!sourceChecked) {
			if (Constants.checkString(sourceAdd)) {

				if (Constants.isConnected(CabFirmActivity.this)) {

					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					validateAddressAsytask atask = new validateAddressAsytask(
							Constants.VALIDATE_SOURCE);
					atask.execute();
				} else {

					// Without a connection the header turns red and a dialog is shown. When
					// online, the header goes back to colorPrimary.
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}

			} else if (sourceAdd.length() > 0) {
				sourceAddress_etext
						.setBackgroundResource(R.drawable.placeholder_etext_red);
				sourceValid = false;
				sourceAddress_etext.setText("");

			}
		} else if (!sourceValid) {
			sourceAddress_etext
					.setBackgroundResource(R.drawable.placeholder_etext_red);
		} else if (!Constants.checkString(destnAdd)) {
			destnAddress_etext
					.setBackgroundResource(R.drawable.placeholder_etext_red);
			destinationValid = false;
		} else if (!destinationChecked) {
			if (Constants.checkString(destnAdd)) {

				if (Constants.isConnected(CabFirmActivity.this)) {

					headerLayout.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
					validateAddressAsytask atask = new validateAddressAsytask(
							Constants.VALIDATE_DESTINATION);
					atask.execute();
				} else {

					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(CabFirmActivity.this,
							getResources().getString(R.string.internet_failed));
				}

			} else if (destnAdd.length() > 0) {
				destnAddress_etext
						.setBackgroundResource(R.drawable.placeholder_etext_red);
				destinationValid = false;
				destnAddress_etext.setText("");

			}
		} else if (!destinationValid) {
			destnAddress_etext
					.setBackgroundResource(R.drawable.placeholder_etext_red);
		} else if (bikeRequired.equalsIgnoreCase("0")
				&& fourPassengerCar.equalsIgnoreCase("0")
				&& sixPassengerCar.equalsIgnoreCase("0")
				&& sevenPassengerCar.equalsIgnoreCase("0")
				&& eightPassengerCar.equalsIgnoreCase("0")
				&& limousine.equalsIgnoreCase("0")) {
			Constants.customToast(
					CabFirmActivity.this,
					"Please select atleast one vehicle to do booking")
					.show();
		} else {
			if (Constants.isConnected(CabFirmActivity.this)) {

				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				StartAsyncTaskInParallelBookNowTask(new BooknowAstask());
			} else {

				headerLayout.setBackgroundColor(Color.RED);
				Constants.connectionfailedDialog(CabFirmActivity.this,
						getResources().getString(R.string.internet_failed));
			}
		}

	}

	/**
	 * Joins the presence channel for pinId and records members in PUSHER_ONLINE_LIST. The shared
	 * MAP_PUSHER is created only when none exists and a user model is set, and the connect step
	 * below needs MAP_PUSHER to be set.
	 */
	public void subscribePin(String pinId) {

		boolean isSubscribed = true;
		if (Constants.MAP_PUSHER == null && Constants.USER_MODEL != null) {
			// Builds the auth URL from businessId_driverId_personId_0_0 plus the Parse
			// installation objectId.
			Constants.AUTHORIZER = new BatchAuthorizer(
					Constants.PUSHER_URL
							+ "?CurrentId="
							+ Constants.USER_MODEL.getBusinessId() + "_"
							+ Constants.USER_MODEL.getDriverId() + "_"
							+ Constants.USER_MODEL.getPersonId()
							+ "_0_0&objectid="
							+ ParseInstallation.getCurrentInstallation()
									.getObjectId(), null);
			Constants.OPTIONS = new PusherOptions().setEncrypted(true)
					.setAuthorizer(Constants.AUTHORIZER);
			Constants.MAP_PUSHER = new Pusher("YOUR_PUSHER_APP_KEY",
					Constants.OPTIONS);
		}

		// Skips connect() when the shared connection is already CONNECTED or CONNECTING, so no
		// second connect is started.
		if (Constants.MAP_PUSHER != null
				&& Constants.MAP_PUSHER.getConnection() != null
				&& (Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED
				|| Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTING)) {

			System.out.println("cab firm map pusher already connected");
		} else {
			// A new connection starts with MAP_FRIEND_CALL false and an empty signature cache.
			Constants.MAP_FRIEND_CALL = false;

			Constants.pusherAuthSignatures = new HashMap<String, String>();

			Constants.MAP_PUSHER.connect(new ConnectionEventListener() {
				@Override
				public void onConnectionStateChange(ConnectionStateChange change) {
					System.out
							.println("map State changed to "
									+ change
											.getCurrentState()
									+ " from "
									+ change
											.getPreviousState()
									+ "      "
									+ DateFormat
											.getDateTimeInstance()
											.format(new Date()));

					if (change
							.getCurrentState() == ConnectionState.CONNECTED) {

						// Keeps the socket id of the current connection. It is updated again on
						// every reconnect.
						Constants.authSocketId = Constants.MAP_PUSHER
								.getConnection().getSocketId();
					}
				}

				@Override
				public void onError(String message, String code, Exception e) {
					System.out
							.println("mychannel There was a problem connecting!"
									+ message + code);
					Log.e("exception :-", message + code + e);
				}

			}, ConnectionState.ALL);

		}
		// Example: pinId "4_7_19" gives "presence-4_7_19_0_0".
		String channelName = "presence-" + pinId
				+ "_0_0";
		PresenceChannel channel = Constants.MAP_PUSHER
				.getPresenceChannel(channelName);
		// Reuses the channel when it is already subscribed instead of subscribing a second time.
		isSubscribed = channel != null && channel.isSubscribed();

		System.out.println("subscribed status     " + isSubscribed + "   "
				+ channel);
		if (isSubscribed) {
			System.out
					.println("no need to subscribe already subscribed");
			Constants.CALLING_CHANNEL = channel;
		} else {

			try {
				Constants.CALLING_CHANNEL = Constants.MAP_PUSHER
						.subscribePresence(channelName,
								new PresenceChannelEventListener() {

									@Override
									public void onUsersInformationReceived(
											String channelName,
											Set<User> users) {

										// The first member list goes through userSubscribed, so
										// both paths fill PUSHER_ONLINE_LIST in the same way.
										for (User user : users) {
											userSubscribed(
													channelName,
													user);
										}

									}

									@Override
									public void userSubscribed(
											String channelName, User user) {
										System.out
												.println(String
														.format("map A new user joined channel [%s]: %s, %s",
																channelName,
																user.getId(),
																user.getInfo()));

										if (Constants.PUSHER_ONLINE_LIST == null) {
											Constants.PUSHER_ONLINE_LIST = new ArrayList<String>();
										}
										// Ids are added without a duplicate check.
										// ArrayList.remove below drops only the first matching
										// entry.
										Constants.PUSHER_ONLINE_LIST
												.add(user
														.getId());

									}

									@Override
									public void userUnsubscribed(
											String channelName,
											User user) {
										System.out
												.println(String
														.format("map A user left channel [%s]: %s %s",
																channelName,
																user.getId(),
																user.getInfo()));
										if (Constants.PUSHER_ONLINE_LIST != null) {
											if (Constants.PUSHER_ONLINE_LIST
													.contains(user
															.getId())) {
												System.out
														.println("removing channel");
												Constants.PUSHER_ONLINE_LIST
														.remove(user
																.getId());
											}
										}
									}

									@Override
									public void onAuthenticationFailure(
											String message, Exception e) {

									}

									@Override
									public void onSubscriptionSucceeded(
											String channelName) {
										System.out
												.println("map subscription success    "
														+ channelName);

										// Closes the progress dialog on the first success. It is
										// set to null in finally so later successes leave it
										// alone, and errors from dismissing are ignored.
										try {
											if (dialog != null
													&& dialog.isShowing()) {
												dialog.dismiss();
											}
										} catch (final IllegalArgumentException e) {
											// Do nothing.
										} catch (final Exception e) {
											// Do nothing.
										} finally {

											dialog = null;
										}
									}

									@Override
									public void onEvent(
											String channelName,
											String eventName, String data) {

									}

								});
			} catch (Exception e) {
				// If subscribing fails, the trace is printed and CALLING_CHANNEL keeps its
				// previous value.
				e.printStackTrace();
			}

		}
	}

	public void feedbackLayout(List<FeedbackModel> feedbackList) {

		feedbackTable.setOrientation(1);
		if (feedbackTable != null) {
			// Clears earlier rows so that repeated calls do not add rows twice.
			feedbackTable.removeAllViews();
		}

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		TableRow tr;
		LayoutInflater inflater;

		for (int i = 0; i < feedbackList.size(); i++) {

			tr = new TableRow(getApplicationContext());
			inflater = getLayoutInflater();
			@SuppressWarnings("unused")
			View view = new View(getApplicationContext());

			view = inflater.inflate(R.layout.passenger_feed_listrow, null);
			view.requestLayout();
			view.setLayoutParams(lp);

			TextView itemName = (TextView) view
					.findViewById(R.id.feedback_list_name);
			CircleImageView icon = (CircleImageView) view
					.findViewById(R.id.feedback_list_image);
			TextView timeSet = (TextView) view
					.findViewById(R.id.feedback_list_time);
			RatingBar ratingBar = (RatingBar) view
					.findViewById(R.id.passenger_feedback_profile_ratingbar);

			// The avatar is 17.5% of the device width. For example, 720 px gives 126 px.
			int dimension = (int) (0.175 * Constants
					.getDeviceDimension(CabFirmActivity.this).getWidth());

			icon.getLayoutParams().width = dimension;
			icon.getLayoutParams().height = dimension;

			String edt_date1 = feedbackList.get(i).getFeedbackDate();
			String mytime = edt_date1;
			// Dates are expected as "dd MMM yyyy hh:mm:ss", for example "05 Mar 2015 02:30:00".
			// They are shown as "05 Mar 2015" and "02:30 AM". Month names are read with the
			// default locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd MMM yyyy hh:mm:ss");

			Date myDate = null;

			try {
				myDate = dateFormat.parse(mytime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
			String finalDate = timeFormat.format(myDate);

			SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm aa");
			String finalTime = timeFormat1.format(myDate);

			Log.v("New date", finalTime);

			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
			// Today's date uses the same pattern, so the equals test below matches by calendar day
			// in the default time zone.
			String date = df1.format(calendar.getTime());

			Log.v("currentdate", date);

			// Feedback given on the current day is shown as "Today"
			if (finalDate.equals(date)) {
				finalDate = "Today";
			}

			final String fulltime = finalDate + " "
					+ finalTime.toUpperCase(Locale.ENGLISH);

			if (Constants.checkString(feedbackList.get(i).getNote())) {
				itemName.setText(feedbackList.get(i).getNote());
			} else {
				itemName.setText("");
				itemName.setVisibility(View.INVISIBLE);
			}

			if (Constants.checkString(feedbackList.get(i).getRating())) {
				// A rating that is present must parse as a float, or NumberFormatException is
				// thrown. A missing rating shows 0.
				ratingBar.setRating(Float.parseFloat(feedbackList.get(i)
						.getRating()));
			} else {
				ratingBar.setRating(0f);
			}
			if (Constants.checkString(fulltime)) {
				timeSet.setText(fulltime);
			} else {
				timeSet.setText("");
			}

			String personId = feedbackList.get(i).getPersonId();
			String pic_url = "https://image.cabservice.example/LogoImage.aspx?Logo=0_0_"
					+ personId;

			Picasso.with(getApplicationContext()).load(pic_url)
					.error(R.drawable.dummy_user)
					.placeholder(R.drawable.dummy_user).into(icon);

			// The online border is shown when the presence list holds "0_0_<personId>_0_0", the
			// same shape as the member ids.
			if (Constants.PUSHER_ONLINE_LIST != null
					&& Constants.PUSHER_ONLINE_LIST
					.contains("0_0_" + personId + "_0_0")) {

				icon.setBorderColor(getResources()
						.getColor(R.color.colorPrimary));
			} else {

				icon.setBorderColor(getResources().getColor(
						R.color.windowBackground));

			}
			icon.setBorderWidth(5);

			tr.setLayoutParams(lp);
			tr.addView(view);
			View divider = new View(CabFirmActivity.this);
			divider.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, 1));
			divider.setBackgroundColor(Color.parseColor("#d0cece"));
			// A 1 px divider goes before every row except the first, so n rows get n - 1 dividers.
			if (i != 0) {
				feedbackTable.addView(divider);
			}
			feedbackTable.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));

		}

	}

	public void messageGridLayout(final List<MessageModel> messageArraylist) {
		messageListView.setOrientation(1);

		if (messageListView != null) {
			messageListView.removeAllViews();
		}

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater;
		TableRow tr;

		for (int count = 0; count < messageArraylist.size(); count++) {
			tr = new TableRow(CabFirmActivity.this);
			inflater = getLayoutInflater();
			@SuppressWarnings("unused")
			View view = new View(CabFirmActivity.this);

			view = inflater.inflate(R.layout.message_listrow, null);
			view.requestLayout();
			view.setLayoutParams(lp);

			TextView name = (TextView) view.findViewById(R.id.message_name);
			TextView delete = (TextView) view
					.findViewById(R.id.delete_message);
			TextView date = (TextView) view
					.findViewById(R.id.chat_message_left_time_grid);
			TextView chat = (TextView) view.findViewById(R.id.message_chat);
			CircleImageView icon = (CircleImageView) view
					.findViewById(R.id.message_list_image);

			// The avatar is 18% of the device width. For example, 720 px gives 129 px.
			int dimension = (int) (0.18 * Constants
					.getDeviceDimension(CabFirmActivity.this).getWidth());

			icon.getLayoutParams().width = dimension;
			icon.getLayoutParams().height = dimension;
			delete.setVisibility(View.GONE);

			if (Constants.checkString(messageArraylist.get(count)
					.getEntityDescription().trim())) {
				// Capitalises only the first character, so "driver one" becomes "Driver one".
				name.setText(messageArraylist
						.get(count)
						.getEntityDescription()
						.substring(
								0,
								1)
						.toUpperCase()
						+ messageArraylist
						.get(count)
						.getEntityDescription()
						.substring(
								1));
			} else {
				name.setText("");
			}

			if (Constants.checkString(messageArraylist.get(count).getChat()
					.trim())) {

				// Read messages keep normal weight and unread ones are coloured colorPrimary. Any
				// other markAsRead value leaves the chat text unset, but the date is still filled
				// in.
				if (messageArraylist.get(count).getMarkAsRead().trim()
						.equalsIgnoreCase("true")) {
					chat.setText(messageArraylist
							.get(count)
							.getChat()
							.substring(
									0,
									1)
							.toUpperCase()
							+ messageArraylist
							.get(count)
							.getChat()
							.substring(
									1));
					chat.setTypeface(null, Typeface.NORMAL);
				} else if (messageArraylist.get(count).getMarkAsRead().trim()
						.equalsIgnoreCase("false")) {
					chat.setText(messageArraylist
							.get(count)
							.getChat()
							.substring(
									0,
									1)
							.toUpperCase()
							+ messageArraylist
							.get(count)
							.getChat()
							.substring(
									1));
					chat.setTextColor(getResources().getColor(
							R.color.colorPrimary));
				}

				date.setText(messageArraylist.get(count).getDateSet());
			} else {
				chat.setText("");
				date.setText("");
			}

			Picasso.with(CabFirmActivity.this).setIndicatorsEnabled(true);
			// The image key is businessId_driverId_personId, and the presence id below is the same
			// key plus "_0_0", for example "4_7_19_0_0".
			Picasso.with(CabFirmActivity.this)
					.load(Constants.IMAGE_URL
							+ messageArraylist.get(count)
									.getSenderBusinessId() + "_"
							+ messageArraylist.get(count).getSenderDriverId()
							+ "_"
							+ messageArraylist.get(count).getSenderPersonId())
					.error(R.drawable.dummy_user)
					.placeholder(R.drawable.dummy_user).into(icon);

			if (Constants.PUSHER_ONLINE_LIST != null) {
				if (Constants.PUSHER_ONLINE_LIST.contains(messageArraylist
						.get(count).getSenderBusinessId()
						+ "_"
						+ messageArraylist.get(count).getSenderDriverId()
						+ "_"
						+ messageArraylist.get(count).getSenderPersonId()
						+ "_0_0")) {
					icon.setBorderColor(getResources().getColor(
							R.color.colorPrimary));
				} else {

					icon.setBorderColor(getResources().getColor(
							R.color.windowBackground));

				}
			} else {

				icon.setBorderColor(getResources().getColor(
						R.color.windowBackground));
			}

			icon.setBorderWidth(5);

			// Captured per row so that each click listener opens its own message.
			final int position = count;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Constants.isConnected(CabFirmActivity.this)) {

						headerLayout.setBackgroundColor(getResources().getColor(
								R.color.colorPrimary));

						// The chosen model and both ids are set before getMessages() runs, so they
						// hold the tapped row's values.
						Constants.MESSAGE_MODEL = messageArraylist
								.get(position);
						chatId = Constants.MESSAGE_MODEL.getChatId();
						chatThreadId = Constants.MESSAGE_MODEL
								.getChatThreadId();
						messageListView.setVisibility(View.GONE);
						getMessages();
						Constants.UPDATE = true;
						chatClick = true;

					} else {

						headerLayout.setBackgroundColor(Color.RED);
						Constants.connectionfailedDialog(
								CabFirmActivity.this,
								getResources().getString(
										R.string.internet_failed));
					}

				}
			});

			tr.setLayoutParams(lp);
			tr.addView(view);
			View divider = new View(CabFirmActivity.this);
			divider.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, 1));
			divider.setBackgroundColor(Color.parseColor("#d0cece"));
			if (count != 0) {
				messageListView.addView(divider);
			}
			messageListView.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));

		}

	}

}
