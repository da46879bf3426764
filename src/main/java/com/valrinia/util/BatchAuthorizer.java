/*
 * Supplies Pusher channel authorization signatures from a shared cache,
 * Constants.pusherAuthSignatures, keyed by channel name. When authorize sees a new socket id, it
 * clears the cache, records the id and starts a background task. That task requests signatures for
 * every entry in MapScreenActivity.channelsToSubscribe in one call and fills the cache. Any
 * channel still missing from the cache falls back to the per-channel HTTP request of
 * HttpAuthorizer, and that result is cached too. After a successful batch, the task subscribes to
 * each listed presence channel and keeps Constants.PUSHER_ONLINE_LIST in step with the members.
 * For entries starting with "0" it also binds a listener for the booking-update event.
 */
package com.valrinia.util;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseInstallation;
import com.pusher.client.AuthorizationFailureException;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpAuthorizer;
import com.valrinia.activity.MapScreenActivity;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * In general we expect authorizer signature will generated for multiple channels
 * and will be shared between the channels
 * 
 * This class optimizes the process to fetch the signature from the server
 * 
 * Single server request is sent to fetch the signature for all those channels
 * 
 */
public class BatchAuthorizer extends HttpAuthorizer {
	private final Collection<String> channelsToSub;

	/**
	 * The endpoint goes to HttpAuthorizer and is used only for the per-channel fallback;
	 * channelsToSub is stored as given and may be null, as the calling service passes.
	 */
	public BatchAuthorizer(String endPoint, Collection<String> channelsToSub) {
		super(endPoint);
		this.channelsToSub = channelsToSub;
	}

	@Override
	public String authorize(String channelName, String socketId)
			throws AuthorizationFailureException {
		// Runs before the lookup so that a changed socket id empties the cache before any
		// signature is read from it.
		batchAuthorize(socketId);

		String pusherAuthStr;
		try {

			if (Constants.pusherAuthSignatures != null) {
				// The batch task runs asynchronously because execute() returns at once, so the
				// cache may not hold this channel yet; the single-channel request covers that
				// case.
				if (!Constants.pusherAuthSignatures.containsKey(channelName)) {
					// Signature not fetched in the batch, ask the server for this channel only
					pusherAuthStr = super.authorize(channelName, socketId);
					System.out.println("pusher auth string received for     "
							+ channelName);
					// Caching the parsed reply lets later calls on the same socket skip the
					// server; a reply that is not valid JSON becomes an
					// AuthorizationFailureException below.
					Constants.pusherAuthSignatures.put(channelName, new JSONObject(pusherAuthStr));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AuthorizationFailureException(e);
		}
		// Returns the cached signature object serialized back to a JSON string, which is what the
		// Pusher client sends when subscribing.
		return Constants.pusherAuthSignatures.get(channelName).toString();
	}

	private void batchAuthorize(String socketId) {
		System.out.println("socket ids     "+ Constants.authSocketId + "  111  "+ socketId);
		// The id is null on the first call; the equality check keeps repeated authorize calls on
		// one connection from starting another batch.
		if (Constants.authSocketId == null || !Constants.authSocketId.equals(socketId)) {
			// Signatures belong to a socket id, so the old ones are dropped before the new id is
			// recorded.
			Constants.pusherAuthSignatures.clear();
			System.out.println(" socket ids are different");
			// New socket: fetch the signatures for all channels in a single server call
			Constants.authSocketId = socketId;
			// doInBackground runs off the main thread and onPostExecute runs on it, so the
			// subscriptions below happen on the main thread.
			new BatchAuthorizer.getDataBaber().execute();


		}
	}

	class getDataBaber extends AsyncTask<String, String, String> {
		String response, result;
		JSONArray jsonArray;
		JSONMethods jsonMethod;
		boolean success = false, running = false;
		JSONObject jObject = null;

		@Override
		protected String doInBackground(String... params) {
			System.out.println("getdatababer calleddddddddddddddddddddddddddddddddddddddddd in batch authorizer");
			jsonMethod = new JSONMethods();
			// The shared list is replaced with a new empty list before the size check below.
			MapScreenActivity.channelsToSubscribe=new ArrayList<>();

			try {
				// With no channels listed, no request is made and success stays false, so
				// onPostExecute does nothing.
				if (MapScreenActivity.channelsToSubscribe.size() > 0) {
					// The second argument is the composite id businessId_driverId_personId_0_0,
					// for example "12_34_56_0_0"; the Parse installation id and the current socket
					// id are also sent.
					response = jsonMethod.getData(
							MapScreenActivity.channelsToSubscribe,
							Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId()
									+ "_" + Constants.USER_MODEL.getPersonId() + "_0_0",
							ParseInstallation.getCurrentInstallation().getObjectId(), Constants.authSocketId);

					if (Constants.checkString(response)) {
						jObject = new JSONObject(response);
						// The reply is expected as {"items":[{"Key":channel,"Value":"<json
						// string>"}]}; Value is itself a JSON string and is parsed a second time.
						jsonArray = jObject.optJSONArray("items");
						for (int count = 0; count < jsonArray.length(); count++) {
							JSONObject jsonObject = jsonArray
									.optJSONObject(count);
							System.out.println("length is    "
									+ jsonArray.length() + "   " + jsonObject.optString("Key"));
							// Keys are trimmed so that stray whitespace does not stop authorize
							// from finding a channel by its exact name.
							Constants.pusherAuthSignatures
									.put(jsonObject.optString("Key").trim(),
											new JSONObject(jsonObject
													.optString("Value")));
							// Set only inside the loop, so an empty items array leaves success
							// false.
							success = true;
						}
					} else {
						result = Constants.ERROR;
						success = false;
					}
				} else {
					success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (success) {
				
				
				
				
				for (int count = 0; count < MapScreenActivity.channelsToSubscribe
						.size(); count++) {
					String channelNameTosub=MapScreenActivity.channelsToSubscribe.get(count);
					// The first character is a flag and is stripped off; the unstripped entry is
					// tested below. For example, "0abc" subscribes "abc" and gets the booking
					// binding, while "1abc" subscribes "abc" without it.
					channelNameTosub=channelNameTosub.substring(1);
				    System.out.println("channel to subscribe     "+channelNameTosub+ DateFormat.getDateTimeInstance().format(new Date()));
					
				
					// Checking for an existing channel avoids calling subscribePresence twice for
					// one name.
					PresenceChannel cha = Constants.MAP_PUSHER
							.getPresenceChannel(channelNameTosub);

					boolean isSubscribed = false;

					if (cha != null) {
						isSubscribed = cha.isSubscribed();
					}
					System.out.println("subscribed status for pin     "
							+ isSubscribed+ "   "+cha);

					if (isSubscribed == true) {
						System.out.println("already subscribed   "+channelNameTosub);
						MapScreenActivity.channel = cha;
					} else {
						running = true;

						// If subscribing throws, continue skips the binding step for this entry,
						// so bind is not attempted after a failed subscribe.
						try {
							// Subscribe to the presence channel
							MapScreenActivity.channel = Constants.MAP_PUSHER
									.subscribePresence(channelNameTosub,
											new PresenceChannelEventListener() {

												@Override
												public void onUsersInformationReceived(
														String channelName2,
														Set<User> users) {

													// The initial member set goes through
													// userSubscribed, so joins and the first snapshot
													// update the online list the same way.
													for (User user : users) {
														userSubscribed(
																channelName2,
																user);
													}

												}

												@Override
												public void userUnsubscribed(
														String channelName2,
														User user) {

													System.out
															.println(String
																	.format("map A user left channel [%s]: %s %s",
																			channelName2,
																			user.getId(),
																			user.getInfo()));

													// Drops the departed user's id from the shared list
													// that the calling overlay reads to colour the
													// caller's border.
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

												@Override
												public void userSubscribed(
														String channelName2,
														User user) {
													System.out
															.println(String
																	.format("map A new user joined channel [%s]: %s, %s",
																			channelName2,
																			user.getId(),
																			user.getInfo()));
													// The list is created lazily on the first join, and
													// the contains check keeps each id in it only once.
													if (Constants.PUSHER_ONLINE_LIST == null) {
														Constants.PUSHER_ONLINE_LIST = new ArrayList<>();
													}

													if (!Constants.PUSHER_ONLINE_LIST.contains(user.getId()))
														Constants.PUSHER_ONLINE_LIST
																.add(user.getId());

												}

												@Override
												public void onSubscriptionSucceeded(
														String channelName2) {
													System.out
															.println("map pin subscription success    "
																	+ channelName2 + DateFormat.getDateTimeInstance().format(new Date()));
												}

												@Override
												public void onEvent(
														String channelName,
														String eventName,
														String data) {


												}

												@Override
												public void onAuthenticationFailure(
														String statusCode,
														Exception e) {

												}
											});

						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}

					}

					if (MapScreenActivity.channelsToSubscribe.get(count)
							.startsWith("0")) {
						
						// When RESPONSE_BOOK_NOW equals "0" (any case), the booking listener is
						// not bound.
						if(Constants.checkString(Constants.RESPONSE_BOOK_NOW) && Constants.RESPONSE_BOOK_NOW.equalsIgnoreCase("0")){
							System.out.println("no need to bind this channel");
						}else{
						// Binds to the event named by PUSHER_BOOKING_UPDATE_CHANNEL on the channel
						// just taken or subscribed; the listener's onEvent only logs the data.
						MapScreenActivity.channel.bind(Constants.PUSHER_BOOKING_UPDATE_CHANNEL,
								new PresenceChannelEventListener() {

									@Override
									public void onUsersInformationReceived(
											String channelName, Set<User> users) {
										System.out.println("user got");

										for (User user : users) {
											userSubscribed(channelName, user);
										}

									}

									@Override
									public void userUnsubscribed(
											String channelName, User user) {

									}

									@Override
									public void userSubscribed(String channelName,
											User user) {
										System.out.println(String.format(
												"A new user joined channel [%s]: %s, %s",
												channelName, user.getId(),
												user.getInfo()));

									}

									@Override
									public void onSubscriptionSucceeded(
											String channelName) {
										Log.e("success", "SubscriptionSucceeded");
										System.out
												.println("onSubscriptionSucceeded");

									}


									@Override
									public void onAuthenticationFailure(String statusCode,
																		Exception e) {
										System.out.println("failed to authentoicate   ");



									}

									@Override
									public void onEvent(String channelName,
											String eventName, final String data) {
										Log.d("event recevied  client new message booking update22222", "event" + data);

										
									}
								});
						}
					}

				}
			}

		}
	}

}
