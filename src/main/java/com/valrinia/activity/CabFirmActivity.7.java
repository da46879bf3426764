package com.valrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrinia.R;
import com.valrinia.model.FeedbackModel;
import com.valrinia.model.MessageModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CabFirmActivity extends Activity implements View.OnClickListener {
    List<MessageModel> messages, messageList;
    List<FeedbackModel> feedbackList;
    TableLayout listView, messageListView, feedbackTable;
    ProgressDialog dialog;
    RelativeLayout headerLayout;
    /**
     * These ids start as "0" until a response supplies real values.
     */
    String chatThreadId = "0", driverId = "0", businessId = "0";
    private String format = "";

    /**
     * Marks one chat message as read on the server. success is true only when the response's
     * "result" equals "success" ignoring case. An empty response or any exception leaves it false.
     */
    class readMessages extends AsyncTask<String, String, String> {
        String result;
        boolean success;
        String response;
        JSONMethods jsonMethod;
        JSONObject jsonObject;
        int id = 0;

        /**
         * The id must be a decimal integer string. parseInt runs here, outside the try in
         * doInBackground, so a bad id throws at construction.
         */
        public readMessages(String id) {
            this.id = Integer.parseInt(id);
        }

        @Override
        protected String doInBackground(String... params) {
            jsonMethod = new JSONMethods();
            try {
                response = jsonMethod.markAsReadMessage(id);
                if (Constants.checkString(response)) {
                    jsonObject = new JSONObject(response);
                    if (jsonObject instanceof JSONObject) {
                        String result = jsonObject.optString("result");
                        success = result.toLowerCase().equalsIgnoreCase("success");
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
     * Rebuilds listView from scratch on each call. Each row inflates a layout holding both left
     * and right message views, and exactly one side is shown.
     */
    public void messageLayout(final List<MessageModel> data) {
        listView.setOrientation(TableLayout.VERTICAL);
        if (listView != null) {
            listView.removeAllViews();
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        for (int count = 0; count < data.size(); count++) {
            TableRow tr = new TableRow(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = new View(this);
            final View itemView = inflater.inflate(R.layout.friend_message_list_row, null);
            itemView.requestLayout();
            itemView.setLayoutParams(lp);
            final TextView friendMessage = (TextView) itemView
                    .findViewById(R.id.chat_message_left);
            final TextView userMessage = (TextView) itemView
                    .findViewById(R.id.chat_message_right);
            final TextView friendTime = (TextView) itemView
                    .findViewById(R.id.chat_message_left_time);
            final TextView userTime = (TextView) itemView
                    .findViewById(R.id.chat_message_right_time);
            final CircleImageView friendImage = (CircleImageView) itemView
                    .findViewById(R.id.friend_detail_chat_user_image_left);
            final CircleImageView userImage = (CircleImageView) itemView
                    .findViewById(R.id.friend_detail_chat_user_image_right);

            // Avatars are square at 15% of the screen width, truncated to int. For example, a
            // width of 720 gives 108 px.
            int defaultWidthHeight = (int) (0.15 * Constants.getDeviceDimension(this)
                    .getWidth());
            userImage.getLayoutParams().width = defaultWidthHeight;
            userImage.getLayoutParams().height = defaultWidthHeight;
            friendImage.getLayoutParams().width = defaultWidthHeight;
            friendImage.getLayoutParams().height = defaultWidthHeight;
            // A message goes on the right side as the user's own when the user is a passenger and
            // the sender person id matches, or the user is a driver and both the sender driver id
            // and business id match. Comparisons ignore case, and every getter here must return
            // non-null.
            if ((Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && data
                    .get(count).getSenderPersonId()
                    .equalsIgnoreCase(Constants.USER_MODEL.getPersonId()))
                    || ((Constants.USER_MODEL.getIsDriver()
                    .equalsIgnoreCase("true"))
                    && data.get(count).getSenderDriverId()
                    .equalsIgnoreCase(Constants.USER_MODEL.getDriverId()) && data
                    .get(count).getSenderBusinessId()
                    .equalsIgnoreCase(Constants.USER_MODEL.getBusinessId()))) {
                // The first character is upper-cased for display. An empty chat clears both text
                // and time so the row shows nothing.
                if (Constants.checkString(data.get(count).getChat().trim())) {
                    userMessage.setText(data.get(count).getChat()
                            .substring(0, 1).toUpperCase()
                            + data.get(count).getChat().substring(1));
                    userTime.setText(data.get(count).getDateSet());
                } else {
                    userMessage.setText("");
                    userTime.setText("");
                }
                Picasso.with(this).setIndicatorsEnabled(true);
                // The avatar URL is IMAGE_URL followed by business_driver_person_booking_advert
                // ids. dummy_user covers both loading and error.
                Picasso.with(this)
                        .load(Constants.IMAGE_URL
                                + data.get(count).getSenderBusinessId()
                                + "_"
                                + data.get(count).getSenderDriverId()
                                + "_"
                                + data.get(count).getSenderPersonId()
                                + "_"
                                + data.get(count).getSenderBookingId()
                                + "_"
                                + data.get(count).getSenderAdvertId()
                        )
                        .error(R.drawable.dummy_user)
                        .placeholder(R.drawable.dummy_user)
                        .into(userImage);
                // The presence key fixes booking and advert to "0", unlike the image URL above, so
                // this only matches entries of the form business_driver_person_0_0. For example,
                // business 12, driver 5 and person 0 give "12_5_0_0_0", whatever booking or advert
                // the message carries.
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST
                        .contains(data.get(count).getSenderBusinessId()
                                + "_"
                                + data.get(count).getSenderDriverId()
                                + "_"
                                + data.get(count).getSenderPersonId()
                                + "_" + "0" + "_" + "0")) {// online
                    userImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    userImage.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
                userImage.setBorderWidth(5);
                // Both sides are set explicitly on every row because the inflated layout contains
                // both.
                userImage.setVisibility(View.VISIBLE);
                userMessage.setVisibility(View.VISIBLE);
                userTime.setVisibility(View.VISIBLE);
                friendTime.setVisibility(View.GONE);
                friendMessage.setVisibility(View.GONE);
                friendImage.setVisibility(View.GONE);
            } else {
                if (Constants.checkString(data.get(count).getChat().trim())) {
                    friendMessage.setText(data.get(count).getChat()
                            .substring(0, 1).toUpperCase()
                            + data.get(count).getChat().substring(1));
                    friendTime.setText(data.get(count).getDateSet());
                } else {
                    friendMessage.setText("");
                    friendTime.setText("");
                }
                Picasso.with(this).setIndicatorsEnabled(true);
                Picasso.with(this)
                        .load(Constants.IMAGE_URL
                                + data.get(count).getSenderBusinessId()
                                + "_"
                                + data.get(count).getSenderDriverId()
                                + "_"
                                + data.get(count).getSenderPersonId()
                                + "_"
                                + data.get(count).getSenderBookingId()
                                + "_"
                                + data.get(count).getSenderAdvertId()
                        )
                        .error(R.drawable.dummy_user)
                        .placeholder(R.drawable.dummy_user)
                        .into(friendImage);
                if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST
                        .contains(data.get(count).getSenderBusinessId()
                                + "_"
                                + data.get(count).getSenderDriverId()
                                + "_"
                                + data.get(count).getSenderPersonId()
                                + "_" + "0" + "_" + "0")) {// online
                    friendImage.setBorderColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    friendImage.setBorderColor(getResources().getColor(R.color.windowBackground));
                }
                friendImage.setBorderWidth(5);
                userImage.setVisibility(View.GONE);
                userMessage.setVisibility(View.GONE);
                userTime.setVisibility(View.GONE);
                friendMessage.setVisibility(View.VISIBLE);
                friendImage.setVisibility(View.VISIBLE);
                friendTime.setVisibility(View.VISIBLE);

            }

            tr.setLayoutParams(lp);
            tr.addView(itemView);
            view = new View(this);
            TableLayout.LayoutParams tps = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(tps);
            view.setBackgroundColor(Color.parseColor("#d0cece"));

            // A 1-pixel separator goes only between rows, so n messages give 2n-1 children. For
            // example, 3 messages give 5 children.
            if (count != 0)
                listView.addView(view);
            listView.addView(tr, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Loads ratings for the cab in Constants.CAB_MODEL. noOfRecords "20", page 1 and page size 10
     * are sent as they are.
     */
    private void FeedbackTask() {

        // The three loaders share one dialog field. If a dialog is already showing, it is reused
        // and keeps its first message. Whichever callback ends first dismisses it and clears the
        // field.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            // requestFeature has to run before show(). Moving it after show() makes the dialog
            // throw.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading feedbacks...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" feedbacks calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        feedbackList = new ArrayList<>();
        String noOfRecords = "20";
        int pageNumber = 1;
        int pageSize = 10;
        Call<com.valrinia.restmodel.FeedbackModel> call = service.getFeedback("st_RatingSel",
                Constants.CAB_MODEL.businessId, Constants.CAB_MODEL.driverId, null, null, true, noOfRecords, pageNumber, pageSize);
        call.enqueue(new Callback<com.valrinia.restmodel.FeedbackModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FeedbackModel> call, Response<com.valrinia.restmodel.FeedbackModel> response) {
                Log.d("CabFirmActivity", "Status Code = " + response.code() + "    " + response.toString()
                        + "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        // Dismissing can throw IllegalArgumentException once the window is no
                        // longer attached, so failures are swallowed. The field is always nulled
                        // so the next load builds a fresh dialog.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    // request successful (status code 2xx)
                    com.valrinia.restmodel.FeedbackModel list = response.body();
                    Log.d("CabFirmActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    // A 2xx response must carry a body with a non-null rating list, or these lines
                    // throw inside the callback.
                    Log.d("CabFirmActivity", "Items = " + list.getStRatingSel().size());
                    feedbackList = list.getStRatingSel();
                    feedbackLayout(feedbackList);
                    // The feedback table is shown only after it is filled, and it is hidden on any
                    // error or failure.
                    feedbackTable.setVisibility(View.VISIBLE);
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
                    feedbackTable.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.FeedbackModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    dialog = null;
                }
                Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
                feedbackTable.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Loads the messages of chatThreadId, which starts as "0". On success it shows the detail list
     * and hides the grid, then marks incoming unread messages read.
     */
    private void getMessages() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading messages...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" cabfirm message activity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        messages = new ArrayList<>();
        Call<com.valrinia.restmodel.MessageModel> call = service.getDetailMessages("st_ChatSel",
                chatThreadId, null);
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("CabFirmActivity", "Status Code = " + response.code() + "    " + response.toString()
                        + "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    // request successful (status code 2xx)
                    com.valrinia.restmodel.MessageModel bookingList = response.body();
                    Log.d("CabFirmActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("CabFirmActivity", "Items = " + bookingList.getStChatSel().size());
                    messages = bookingList.getStChatSel();
                    if (messages.size() > 0) {
                        // The thread id from the first returned message replaces the requested
                        // one, so later calls use the server's thread id instead of the initial
                        // "0".
                        chatThreadId = messages.get(0).getChatThreadId();
                        messageLayout(messages);
                        listView.setVisibility(View.VISIBLE);
                        messageListView.setVisibility(View.GONE);
//                        marking as read
                        for (int count = 0; count < messages.size(); count++) {
                            System.out.println("checking   " + messages.get(count).getChatId()
                                    + "   " + messages.get(count).getMarkAsRead());
                            // Only messages whose mark-as-read value equals "false", ignoring
                            // case, are considered. Any other value is left alone.
                            if (Constants.checkString(messages.get(count).getMarkAsRead())
                                    && messages.get(count).getMarkAsRead()
                                    .toLowerCase()
                                    .equalsIgnoreCase("false")) {
                                // This is the negation of the "own message" test in messageLayout,
                                // so only messages sent by someone other than the current user are
                                // marked read.
                                if ((!Constants.USER_MODEL.getIsDriver()
                                        .equalsIgnoreCase("true") ||
                                        !messages.get(count).getSenderDriverId()
                                                .equalsIgnoreCase(Constants.USER_MODEL
                                                        .getDriverId())
                                        || !messages.get(count)
                                        .getSenderBusinessId()
                                        .equalsIgnoreCase(Constants.USER_MODEL
                                                .getBusinessId())) && (!Constants.USER_MODEL
                                        .getIsUser()
                                        .equalsIgnoreCase("true") ||
                                        !messages.get(count).getSenderPersonId()
                                                .equalsIgnoreCase(Constants.USER_MODEL
                                                        .getPersonId()))) {
                                    // Connectivity is checked once per unread incoming message.
                                    // When offline, each such message turns the header red and
                                    // opens the failure dialog.
                                    if (Constants.isConnected(CabFirmActivity.this)) {
                                        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                        // Each unread message gets its own readMessages task, and
                                        // no result is waited on here.
                                        StartAsyncTaskInParallelReadMessages(new readMessages(messages.get(count)
                                                .getChatId()));
                                    } else {
                                        headerLayout.setBackgroundColor(Color.RED);
                                        Constants.connectionfailedDialog(CabFirmActivity.this, getResources().getString(R.string.internet_failed));
                                    }
                                }
                            }

                        }
                    } else {
                        // An empty thread hides both the detail list and the grid.
                        listView.setVisibility(View.GONE);
                        messageListView.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    dialog = null;
                }
                Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
            }
        });

    }

    /**
     * Searches chats between the current user (business, driver, person ids) and the cab in
     * CAB_MODEL, passing "20" as the last argument. On success it shows the grid and hides the
     * detail list.
     */
    private void getMessagesGrid() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading Messages...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" CabFirmActivity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        // MESSAGE_LIST is emptied before the request, so other readers see an empty list until a
        // 2xx response arrives. It stays empty on error or failure.
        Constants.MESSAGE_LIST = new ArrayList<>();
        Call<com.valrinia.restmodel.MessageModel> call = service.getMessages("st_ChatSea",
                Constants.USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL
                        .getPersonId(), Constants.CAB_MODEL.businessId, Constants.CAB_MODEL.driverId, null, "20");
        call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
                Log.d("CabFirmActivity", "Status Code = " + response.code() + "    " + response.toString()
                        + "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    // request successful (status code 2xx)
                    com.valrinia.restmodel.MessageModel bookingList = response.body();
                    Log.d("CabFirmActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("CabFirmActivity", "Items = " + bookingList.getStChatSel().size());
                    Constants.MESSAGE_LIST = bookingList.getStChatSel();
                    if (Constants.MESSAGE_LIST.size() > 0) {
                        // messageList refers to the same list object as Constants.MESSAGE_LIST.
                        messageList = Constants.MESSAGE_LIST;
                        messageGridLayout(Constants.MESSAGE_LIST);
                        messageListView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        messageListView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }
                    Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    dialog = null;
                }
                Constants.connectionfailedDialog(CabFirmActivity.this, Constants.ERROR);
            }
        });
    }
}
