package com.valrinia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;

import org.json.JSONObject;

/**
 * The in-call screen the TokBox overlay services open once a call is answered: it shows the other
 * party and hangs up. The extras "from" and "to" are the two ends' "b_d_p_0_0" ids, "to" the other
 * party. It joins the TokBox session Constants.TOKBOX_SESSION_ID with Constants.TOKBOX_TOKEN,
 * publishes the camera and shows the other party's stream beside it.
 */
public class UIActivity extends Activity implements Session.SessionListener {

    String from, to;
    Session session;
    Subscriber subscriber;
    LinearLayout video;

    /**
     * The other side ended the call ("calling" status 2, reject, or 3, stop).
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("2".equals(Constants.CALLING_STATUS) || "3".equals(Constants.CALLING_STATUS)) {
                session.disconnect();
                Constants.CALL_ACTIVE = false;
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity);
        from = getIntent().getStringExtra("from");
        to = getIntent().getStringExtra("to");
        // The calling service passes CALL_TO as "to"; the receiving one the caller's id.
        boolean outgoing = to != null && to.equals(Constants.CALL_TO);
        TextView name = (TextView) findViewById(R.id.ui_name);
        name.setTypeface(Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf"));
        name.setText(outgoing ? Constants.CALLER_NAME : Constants.RECEIVER_NAME);
        CircleImageView image = (CircleImageView) findViewById(R.id.ui_image);
        image.setBorderWidth(10);
        image.setBorderColor(getResources().getColor(Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(to)
                ? R.color.colorPrimary : R.color.windowBackground));
        Picasso.with(this).load(Constants.IMAGE_URL + (outgoing ? Constants.CALLER_ID : Constants.RECEIVER_ID))
                .error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(image);
        findViewById(R.id.ui_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("calling"));
        video = (LinearLayout) findViewById(R.id.ui_video);
        session = new Session.Builder(this, Constants.TOKBOX_API_KEY, Constants.TOKBOX_SESSION_ID).build();
        session.setSessionListener(this);
        session.connect(Constants.TOKBOX_TOKEN);
    }

    @Override
    public void onConnected(Session session) {
        Publisher publisher = new Publisher.Builder(this).build();
        video.addView(publisher.getView(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        session.publish(publisher);
    }

    @Override
    public void onDisconnected(Session session) {
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        subscriber = new Subscriber.Builder(this, stream).build();
        session.subscribe(subscriber);
        video.addView(subscriber.getView(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        if (subscriber != null) {
            video.removeView(subscriber.getView());
            subscriber = null;
        }
    }

    @Override
    public void onError(Session session, OpentokError error) {
        Constants.customToast(this, "Video call failed: " + error.getMessage()).show();
        hangUp();
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        session.disconnect();
    }

    /**
     * Tells the other side over Pusher (flag "stop", which its "calling" receivers take as the end
     * of the call) while connected, leaves the TokBox session and closes the screen.
     */
    void hangUp() {
        try {
            if (Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null
                    && Constants.MAP_PUSHER.getConnection().getState() == ConnectionState.CONNECTED) {
                JSONObject json = new JSONObject();
                json.put("from", from);
                json.put("flag", "stop");
                json.put("to", to);
                Constants.CALLING_CHANNEL.trigger(Constants.PUSHER_TOKBOX_CALL, json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.disconnect();
        Constants.CALL_ACTIVE = false;
        finish();
    }
}
