package com.valrinia.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.valrinia.R;
import com.valrinia.tooltip.ToolTipRelativeLayout;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;

/**
 * Cab firm detail screen with pickup, contact and feedback tabs. All click handling goes through
 * this class as the single listener.
 */
public class CabFirmActivity extends Activity implements View.OnClickListener {
	RelativeLayout contact_layout;
	TableLayout listView;
	TableLayout messageListView;
	RelativeLayout messageBar;
	EditText now_etext;
	CustomEditText sourceAddress_etext;
	CustomEditText destnAddress_etext;
	CustomEditText otherReq_etext;
	ImageView bikeIcon;
	ImageView fourPassengerCarIcon;
	ImageView sixPassengerCarIcon;
	ImageView sevenPassengerCarIcon;
	ImageView eightPassengerCarIcon;
	ImageView limousineIcon;
	ImageView cashIcon;
	ImageView cardIcon;
	ImageView prepaidIcon;
	ImageView accountIcon;
	ImageView destnAddress_imgvw;
	ImageView sourceAddressPick_imgvw;
	TextView bookNow;
	TextView cabTelephoneNo_txt;
	TextView cabContactAddress;
	TextView availableTime;
	RelativeLayout headerLayout;
	ImageView back;
	ImageView search;
	TextView screen_name;
	TextView reviews_txt;
	CircleImageView image;
	ImageView fav_star;
	RatingBar ratingBar;
	TextView cab_firm_feedback;
	TextView cab_firm_contact;
	TextView cab_firm_pickup;
	TableLayout feedbackTable;
	LinearLayout cabTabsLayout;
	LinearLayout car_layout;
	ImageView disabled_imgvw;
	ImageView woman_imgvw;
	ImageView messageOption;
	ImageView messageSend;
	CustomEditText messageText;
	RelativeLayout content;
	int leftPadding,topPadding,rightPadding,bottomPadding;

	// Typeface 
	Typeface textFont, boldFont;
	String source_class = "";
	PopupWindow sharemenupopup;
	Rect rect;
	private ToolTipRelativeLayout mToolTipFrameLayout;

	/**
	 * Looks up and styles every view, so it must run after the content view is set. The padding
	 * capture must come before the bookNow listener that reuses it.
	 */
	private void initializeViews() {
		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.cabfirm_tooltipframelayout);

		content=(RelativeLayout)findViewById(R.id.content_rell);

		contact_layout=(RelativeLayout)findViewById(R.id.cab_contact_layout);
		contact_layout.setVisibility(View.GONE);
		listView = (TableLayout) findViewById(R.id.cab_message_list_view);
		messageListView = (TableLayout) findViewById(R.id.cab_firm_message_list);
		messageBar = (RelativeLayout) findViewById(R.id.cab_detail_message_bar);
		messageBar.setVisibility(View.GONE);
		messageOption = (ImageView) findViewById(R.id.message_option);
		messageSend = (ImageView) findViewById(R.id.message_send);
		messageText = (CustomEditText) findViewById(R.id.chat_message_text);

		cabTelephoneNo_txt=(TextView)findViewById(R.id.cabTelephoneNo_txt);
		// These paddings are captured before any background swap, because setBackgroundResource
		// replaces a view's padding with the drawable's own padding. The bookNow touch listener
		// reapplies the top and bottom values after each swap so the button text does not jump.
		leftPadding=cabTelephoneNo_txt.getPaddingLeft();
		topPadding=cabTelephoneNo_txt.getPaddingTop();
		rightPadding=cabTelephoneNo_txt.getPaddingRight();
		bottomPadding=cabTelephoneNo_txt.getPaddingBottom(); 
		availableTime=(TextView)findViewById(R.id.availableTime);
		headerLayout=(RelativeLayout)findViewById(R.id.cabFirm_header);
		back=(ImageView)findViewById(R.id.back_new);
		back.setImageResource(R.drawable.ic_back);
		screen_name=(TextView)findViewById(R.id.screen_name_new);
		reviews_txt=(TextView)findViewById(R.id.reviews_txt);
		search=(ImageView)findViewById(R.id.search_new);
		search.setVisibility(View.INVISIBLE);
		image=(CircleImageView)findViewById(R.id.cab_image);
		fav_star=(ImageView)findViewById(R.id.fav_star);
		ratingBar =(RatingBar)findViewById(R.id.ratingBar);
		cab_firm_feedback=(TextView)findViewById(R.id.cab_firm_feedback);
		cab_firm_contact=(TextView)findViewById(R.id.cab_firm_contact);
		cab_firm_pickup=(TextView)findViewById(R.id.cab_firm_pickup);
		cabTabsLayout = (LinearLayout)findViewById(R.id.cab_firm_tab_layout);
		cabContactAddress=(TextView)findViewById(R.id.cabContactAddress);
		bikeIcon=(ImageView)findViewById(R.id.bike_icon);
		fourPassengerCarIcon=(ImageView)findViewById(R.id.four_passenger_car_icon);
		sixPassengerCarIcon=(ImageView)findViewById(R.id.six_passenger_car_icon);
		sevenPassengerCarIcon=(ImageView)findViewById(R.id.seven_passenger_car_icon);
		eightPassengerCarIcon=(ImageView)findViewById(R.id.eight_passenger_car_icon);
		limousineIcon=(ImageView)findViewById(R.id.limousine_icon);
		cashIcon=(ImageView)findViewById(R.id.cash_icon);
		cardIcon=(ImageView)findViewById(R.id.card_icon);
		prepaidIcon=(ImageView)findViewById(R.id.prepaid_icon);
		accountIcon=(ImageView)findViewById(R.id.account_icon);

		// INVISIBLE, unlike GONE, keeps each icon's space, so the rows do not shift when icons are
		// made visible.
		bikeIcon.setVisibility(View.INVISIBLE);
		fourPassengerCarIcon.setVisibility(View.INVISIBLE);
		sixPassengerCarIcon.setVisibility(View.INVISIBLE);
		sevenPassengerCarIcon.setVisibility(View.INVISIBLE);
		eightPassengerCarIcon.setVisibility(View.INVISIBLE);
		limousineIcon.setVisibility(View.INVISIBLE);
		cashIcon.setVisibility(View.INVISIBLE);
		cardIcon.setVisibility(View.INVISIBLE);
		prepaidIcon.setVisibility(View.INVISIBLE);
		accountIcon.setVisibility(View.INVISIBLE);

		feedbackTable=(TableLayout)findViewById(R.id.contact_feedback_table);
		feedbackTable.setVisibility(View.GONE);
		// The pickup tab starts active, which matches the contact layout, message bar and feedback
		// table all starting hidden above.
		cab_firm_pickup.setBackgroundResource(R.drawable.tabs_activebg);
		cab_firm_contact.setBackgroundResource(R.drawable.tabs_middledeactivebg1);
		cab_firm_feedback.setBackgroundResource(R.drawable.tabs_deactivebg);
		// createFromAsset throws if the font file is absent from assets. Both typefaces are loaded
		// once here and shared by all text views below.
		textFont = Typeface.createFromAsset(getAssets(),
				"Lato-Regular_0.ttf"); 
		boldFont = Typeface.createFromAsset(getAssets(),
				"Lato-Bold.ttf"); 
		cabTelephoneNo_txt.setTypeface(boldFont);
		availableTime.setTypeface(textFont);
		screen_name.setTypeface(textFont);
		reviews_txt.setTypeface(textFont);
		cab_firm_feedback.setTypeface(textFont);
		cab_firm_contact.setTypeface(textFont);
		cab_firm_pickup.setTypeface(textFont);
		cabContactAddress.setTypeface(textFont);
		now_etext=(EditText)findViewById(R.id.now_etext);
		sourceAddress_etext=(CustomEditText)findViewById(R.id.sourceAddress_etext);
		destnAddress_etext=(CustomEditText)findViewById(R.id.destnAddress_etext);
		otherReq_etext=(CustomEditText)findViewById(R.id.otherReq_etext);
		bookNow=(TextView)findViewById(R.id.cab_book_now);
		bookNow.setTypeface(boldFont);
		destnAddress_imgvw=(ImageView)findViewById(R.id.destnAddress_imgvw);
		sourceAddressPick_imgvw=(ImageView)findViewById(R.id.sourceAddressPick_imgvw);
		car_layout=(LinearLayout)findViewById(R.id.cab_firm_car_layout);
		disabled_imgvw=(ImageView)findViewById(R.id.disabled_imgvw);
		woman_imgvw=(ImageView)findViewById(R.id.woman_imgvw);

		now_etext.setTypeface(textFont);
		sourceAddress_etext.setTypeface(textFont);
		destnAddress_etext.setTypeface(textFont);
		otherReq_etext.setTypeface(textFont);

		// Every clickable view routes to this activity's onClick, so each id must be handled
		// there.
		cab_firm_pickup.setOnClickListener(this);
		cab_firm_contact.setOnClickListener(this);
		cab_firm_feedback.setOnClickListener(this);
		cabTelephoneNo_txt.setOnClickListener(this);
		back.setOnClickListener(this);
		fav_star.setOnClickListener(this);

		now_etext.setOnClickListener(this);

		sourceAddressPick_imgvw.setOnClickListener(this);
		destnAddress_imgvw.setOnClickListener(this);
		bikeIcon.setOnClickListener(this);
		fourPassengerCarIcon.setOnClickListener(this);
		sixPassengerCarIcon.setOnClickListener(this);
		sevenPassengerCarIcon.setOnClickListener(this);
		eightPassengerCarIcon.setOnClickListener(this);
		limousineIcon.setOnClickListener(this);
		cashIcon.setOnClickListener(this);
		cardIcon.setOnClickListener(this);
		prepaidIcon.setOnClickListener(this);
		accountIcon.setOnClickListener(this);
		disabled_imgvw.setOnClickListener(this);
		woman_imgvw.setOnClickListener(this);
		bookNow.setOnClickListener(this);
		messageOption.setOnClickListener(this);
		messageSend.setOnClickListener(this);

		bookNow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					bookNow.setTextColor(Color.parseColor("#ffffff"));
					v.setBackgroundResource(R.drawable.orange_button_background);
					// The padding is reapplied because the background change above reset it. Left
					// and right are forced to 0 in both branches, so press and release look
					// identical apart from colour and drawable.
					bookNow.setPadding(0, topPadding, 0, bottomPadding);
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN){
					bookNow.setTextColor(Color.parseColor("#b4b4b4"));
					v.setBackgroundResource(R.drawable.orange_button_background_clicked);
					bookNow.setPadding(0, topPadding, 0, bottomPadding);
				}
				// Returning false leaves the event unconsumed, so the click still reaches onClick.
				// The visual press state is only a side effect.
				return false;
			}
		});

		fav_star.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				// The alpha is 75 of 255, so about 29% black over the icon while it is pressed.
				// ACTION_UP clears it with a fully transparent filter.
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					fav_star.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					fav_star.setColorFilter(color);
					// rect is one shared field written by every icon's ACTION_DOWN, so it always
					// holds the bounds of the last pressed view. The bounds are in parent
					// coordinates, not screen coordinates.
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		woman_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					woman_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					woman_imgvw.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		disabled_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					disabled_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					disabled_imgvw.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		destnAddress_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					destnAddress_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					destnAddress_imgvw.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		sourceAddressPick_imgvw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					sourceAddressPick_imgvw.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					sourceAddressPick_imgvw.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		messageOption.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					messageOption.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					messageOption.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		messageSend.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				int color = Color.argb(75, 0, 0, 0);

				if(action == MotionEvent.ACTION_UP) {
					messageSend.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (action == MotionEvent.ACTION_DOWN) {
					messageSend.setColorFilter(color);
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),  view.getBottom());
				}
				return false;
			}
		});

		// Any touch on the list closes an open share popup. Returning false lets the table keep
		// handling the touch normally.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					if(sharemenupopup!=null && sharemenupopup.isShowing())
						sharemenupopup.dismiss();
				}
				catch(IllegalArgumentException ie){
					return false;
				}
				catch(Exception e){
					return false;
				}
				finally{
					// The finally block runs whether dismiss succeeds or throws. The popup
					// reference is therefore always dropped on any touch, and a fresh popup must
					// be created to show it again.
					sharemenupopup = null;
				}

				return false;
			}
		});

		messageListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					if(sharemenupopup!=null && sharemenupopup.isShowing())
						sharemenupopup.dismiss();
				}
				catch(IllegalArgumentException ie){
					return false;
				}
				catch(Exception e){
					return false;
				}
				finally{
					sharemenupopup = null;
				}

				return false;
			}
		});

		// source_class is still "" here unless it was assigned before this method ran. Only a
		// case-insensitive "BookingStatus" hides the pickup tab, and the weight sum drops to 2 so
		// the two remaining tabs share the full width.
		if(source_class.equalsIgnoreCase("BookingStatus")){
			cabTabsLayout.setWeightSum(2);
			cab_firm_pickup.setVisibility(View.GONE);
		}else{
			cabTabsLayout.setWeightSum(3);
			pre_filledDetails();
		}
	}
	/**
	 * Sizes views as fractions of the display. For example, on 1080x1920 the header is 153 px
	 * tall, and the image is 367 px square with margins of 108 px left and 67 px top.
	 */
	private void calculateDimensions() {   	
		Display display = Constants.getDeviceDimension(CabFirmActivity.this);

		headerLayout.getLayoutParams().height=(int) (0.08*display.getHeight());
		float calimgTopMargin=(float) (0.035*display.getHeight());
		float calimgLeftMargin=(float) (0.1*display.getWidth());

		// Fresh LayoutParams discard every rule and margin from the XML for this view. Each BELOW
		// and RIGHT_OF rule below must therefore be re-added here, or the view falls back to the
		// top-left of its parent.
		RelativeLayout.LayoutParams relative_userimg = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_userimg.setMargins((int)calimgLeftMargin,(int)calimgTopMargin,0,0);
		image.setLayoutParams(relative_userimg);
		// Width and height both derive from the display width, so the image stays square
		// regardless of aspect ratio.
		image.getLayoutParams().width=(int) (0.34*display.getWidth());
		image.getLayoutParams().height=(int) (0.34*display.getWidth());

		RelativeLayout.LayoutParams relative_favimg = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		// The left margin here scales with display height rather than width. For example, a height
		// of 1920 gives a left margin of 403 px and a top margin of 96 px.
		relative_favimg.setMargins((int)(0.21*display.getHeight()), (int) (0.05*display.getHeight()), 0, 0);
		fav_star.setLayoutParams(relative_favimg);

		float leftMargin=(float) (0.115*display.getWidth());
		float leftMargin_new=(float) (0.12*display.getWidth());                    														           

		RelativeLayout.LayoutParams relative_bookcabtxtt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		// The top margin of 10 is raw pixels and is not scaled to the screen. now_etext and
		// bookNow use a 12% left margin, while the fields use 11.5%.
		relative_bookcabtxtt.setMargins((int)leftMargin_new, 10, 0, 0);
		now_etext.setLayoutParams(relative_bookcabtxtt);
		now_etext.getLayoutParams().width=(int) (0.5*display.getWidth());
		// Shared vertical gap between rows, for example 19 px on a display 1920 px high.
		int topMarginn=(int)(0.01*display.getHeight());

		RelativeLayout.LayoutParams relative_sourcebtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_sourcebtxt.setMargins((int)(leftMargin), topMarginn, 0, 0);
		relative_sourcebtxt.addRule(RelativeLayout.BELOW,R.id.now_etext);
		sourceAddress_etext.setLayoutParams(relative_sourcebtxt);
		// For example, on a screen 1080 px wide, the left margin is 124 px and the width is 831
		// px. That ends 955 px in, leaving about 125 px for the pick icon placed RIGHT_OF this
		// field.
		sourceAddress_etext.getLayoutParams().width=(int) (0.77*display.getWidth());

		RelativeLayout.LayoutParams relative_simg = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_simg.setMargins(0, topMarginn, 0, 0);
		relative_simg.addRule(RelativeLayout.BELOW,R.id.now_etext);
		relative_simg.addRule(RelativeLayout.RIGHT_OF,R.id.sourceAddress_etext);
		sourceAddressPick_imgvw.setLayoutParams(relative_simg);


		RelativeLayout.LayoutParams relative_destnbtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_destnbtxt.setMargins((int)leftMargin, topMarginn, 0, 0);
		relative_destnbtxt.addRule(RelativeLayout.BELOW,R.id.sourceAddress_etext);
		destnAddress_etext.setLayoutParams(relative_destnbtxt);
		destnAddress_etext.getLayoutParams().width=(int) (0.77*display.getWidth());

		RelativeLayout.LayoutParams relative_dimg = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_dimg.setMargins(0, topMarginn, 0, 0);
		relative_dimg.addRule(RelativeLayout.BELOW,R.id.sourceAddress_etext);
		relative_dimg.addRule(RelativeLayout.RIGHT_OF,R.id.destnAddress_etext);
		destnAddress_imgvw.setLayoutParams(relative_dimg);


		RelativeLayout.LayoutParams relative_carLtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		// No top margin is set here, so the car row sits directly under the destination field.
		relative_carLtxt.setMargins((int)leftMargin, 0, 0, 0);
		relative_carLtxt.addRule(RelativeLayout.BELOW,R.id.destnAddress_etext);
		car_layout.setLayoutParams(relative_carLtxt);
		car_layout.getLayoutParams().width=(int) (0.77*display.getWidth());

		RelativeLayout.LayoutParams relative_otherbtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_otherbtxt.setMargins((int)leftMargin,topMarginn, 0, 0);
		relative_otherbtxt.addRule(RelativeLayout.BELOW,R.id.cab_firm_car_layout);
		otherReq_etext.setLayoutParams(relative_otherbtxt);
		otherReq_etext.getLayoutParams().width=(int) (0.77*display.getWidth());

		// The bottom margin is given in dp, unlike the fractional margins, so the space under the
		// button does not shrink on short screens.
		int botommargin_px=dpToPx(20);
		RelativeLayout.LayoutParams relative_booknowtxt = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);    	
		relative_booknowtxt.setMargins((int)leftMargin_new, topMarginn, 0, botommargin_px);
		relative_booknowtxt.addRule(RelativeLayout.BELOW,R.id.otherReq_etext);
		bookNow.setLayoutParams(relative_booknowtxt);
		bookNow.getLayoutParams().width=(int) (0.77*display.getWidth());

	}

}
