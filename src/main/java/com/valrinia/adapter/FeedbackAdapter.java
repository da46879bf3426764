/*
 * Fills the passenger feedback list. Each row shows the feedback note, a star rating, a date and
 * time stamp, and an avatar whose border colour marks whether that sender is in
 * Constants.PUSHER_ONLINE_LIST. The stamp is parsed from getFeedbackDate and split into a date and
 * a 12-hour time, and the date is replaced by "Today" when it matches the current day. All values
 * are read from feedbackList by position on each bind.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.FeedbackModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<FeedbackModel> feedbackList = null;

    public FeedbackAdapter(Context context,
                           List<FeedbackModel> worldpopulationlist) {
        mContext = context;
        this.feedbackList = worldpopulationlist;
    }

    public class ViewHolder {
        TextView name, time;
        CircleImageView icon;
        RatingBar rating;

    }

    @Override
    public int getCount() {
        return feedbackList.size();
    }

    @Override
    public FeedbackModel getItem(int position) {
        return feedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Avatar edge in pixels, recomputed on every bind as 18 percent of the device width; a width
     * of 1080 gives (int) 194.4 = 194.
     */
    int dimension;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.passenger_feed_listrow,
                    parent, false);
            holder.name = (TextView) convertView
                    .findViewById(R.id.feedback_list_name);
            holder.icon = (CircleImageView) convertView
                    .findViewById(R.id.feedback_list_image);
            holder.time = (TextView) convertView
                    .findViewById(R.id.feedback_list_time);
            holder.rating = (RatingBar) convertView.findViewById(R.id.passenger_feedback_profile_ratingbar);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its holder in the tag, so each row's views are looked up only
            // once.
            holder = (ViewHolder) convertView.getTag();
        }

        dimension = (int) (0.18 * Constants.getDeviceDimension(mContext)
                .getWidth());
        holder.icon.getLayoutParams().width = dimension;
        holder.icon.getLayoutParams().height = dimension;

        // The date must parse with "dd MMM yyyy HH:mm:ss" (24-hour) in the default locale; both
        // formats below read myDate.
        String mytime = feedbackList.get(position).getFeedbackDate();

        SimpleDateFormat df = new SimpleDateFormat(
                "dd MMM yyyy HH:mm:ss");
        Date myDate = null;
        try {
            // A null or unparseable stamp leaves myDate null, and every later string then falls
            // back to empty, so the time view is cleared.
            myDate = mytime != null ? df.parse(mytime) : null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
        String finalDate = myDate != null ? timeFormat.format(myDate) : "";
        Log.v("New date", finalDate);
        SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm aa");
        String finalTime = myDate != null ? timeFormat1.format(myDate) : "";
        Log.v("New date", finalTime);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
        String  date = df1.format(c.getTime());
        Log.v("currentdate", date);
        // Days are compared as formatted strings, so any stamp from the current calendar day
        // becomes "Today"; an hour of 14 and a minute of 30 would then read "Today 02:30 PM" in an
        // English locale.
        if(finalDate.equals(date)) {
            finalDate = "Today";
        }
        String fulltime = myDate != null ? finalDate+" "+finalTime : "";

        if(Constants.checkString(feedbackList.get(position).getNote())){
            holder.name.setText(feedbackList.get(position).getNote());
        }else{
            holder.name.setText("");
        }
        // The rating string is parsed as a float for the bar; when checkString rejects it the bar
        // shows zero stars, which also resets a recycled row.
        if(Constants.checkString(feedbackList.get(position).getRating()))
            holder.rating.setRating(Float.parseFloat(feedbackList.get(position).getRating()));
        else
            holder.rating.setRating(0);

        if(Constants.checkString(fulltime)){
            holder.time.setText(fulltime);
        }else{
            holder.time.setText("");
        }

        String driver = feedbackList.get(position).getDriverId();
        String business = feedbackList.get(position).getBusinessId();
        String person = feedbackList.get(position).getPersonId();

        Picasso.with(mContext).setIndicatorsEnabled(true);
        // The avatar URL is IMAGE_URL plus businessId, driverId and personId joined by
        // underscores, with the dummy image shown while loading and on failure.
        Picasso.with(mContext)
                .load(Constants.IMAGE_URL+business+"_"+driver+"_"+person)
                .error(R.drawable.dummy_user)
                .placeholder(R.drawable.dummy_user).into(holder.icon);

        // The online key is the same three ids followed by "_0_0" and must match a list entry
        // exactly; a null list counts as offline.
        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(business+"_"+driver+"_"+person+"_0_0")){
            holder.icon.setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
        }else{
            holder.icon.setBorderColor(mContext.getResources().getColor(R.color.windowBackground));
        }
        holder.icon.setBorderWidth(5);

        return convertView;
    }

}
