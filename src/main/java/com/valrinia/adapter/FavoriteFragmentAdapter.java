/*
 * Backs the favourites list with swipe-to-delete rows. onSwipeItem records in BOOK_POS which
 * single row has its delete button open, and getView shows that button only on that row, sized to
 * a row height captured by a layout listener. Tapping the button starts deleteFavorite, which
 * shows the shared FavoriteFragment.dialog and calls JSONMethods.deleteFavorite in the background.
 * On a "success" reply it drops the entry from the adapter's copy and from Constants.FAVORITE_LIST
 * before redrawing. getCount and getView read favoriteList, while deletions edit arrayList, from
 * which favoriteList is then rebuilt.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.fragment.FavoriteFragment;
import com.valrinia.model.FavoriteModel;
import com.valrinia.model.GPSTracker;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteFragmentAdapter extends BaseAdapter {
    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    /**
     * Backing list for getCount, getItem and getView; it is the caller's list until the first
     * successful delete swaps in a fresh copy of arrayList.
     */
    private List<FavoriteModel> favoriteList = null;
    private ArrayList<FavoriteModel> arrayList;
    GPSTracker gps;
    /**
     * Height in pixels of the last row laid out, shared by all rows; it stays 0 until some row's
     * first layout pass has run.
     */
    int height;
    /**
     * Sentinel for BOOK_POS meaning no row has its delete button open.
     */
    private final int INVALID = -1;
    /**
     * Position of the one row showing its delete button; because a single int holds it, opening
     * one row closes any other.
     */
    private int BOOK_POS = INVALID;
    ListView lView;

    public FavoriteFragmentAdapter(Context context,
                                   List<FavoriteModel> worldpopulationlist,final ListView lView) {
        mContext = context;
        this.favoriteList = worldpopulationlist;
        this.arrayList = new ArrayList<FavoriteModel>();
        this.arrayList.addAll(worldpopulationlist);
        this.lView = lView;
        gps = new GPSTracker(context);
        Picasso.with(mContext).setIndicatorsEnabled(true);
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * A false result opens the delete button at position. A true result closes it only if that
     * position is the open one, so a close from another row leaves the open row alone. The redraw
     * goes through runOnUiThread, so the list is refreshed on the UI thread whichever thread calls
     * this.
     */
    public void onSwipeItem(boolean result, final int position) {
        if (result == true) {
            if (BOOK_POS == position) {
                BOOK_POS = INVALID;
            }
        } else {
            BOOK_POS = position;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                lView.invalidateViews();
            }
        });
    }

    /**
     * Caches a row's child views; it is stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView name, delete;
        CircleImageView icon;
        View line;
        TextView deleteNext;
        TextView fromLocation, dateTime, toLocation, estimatedCost;
        View statusStrip;

    }

    @Override
    public int getCount() {
        return favoriteList.size();
    }

    @Override
    public FavoriteModel getItem(int position) {
        return favoriteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        // Views are inflated and looked up only for a new row; a recycled convertView already
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.favorite_listrow, parent,
                    false);
            holder.name = (TextView) convertView
                    .findViewById(R.id.favorite_name);
            holder.icon = (CircleImageView) convertView
                    .findViewById(R.id.favorite_list_image);
            holder.line = (View) convertView
                    .findViewById(R.id.delete_favorite_line);
            holder.delete = (TextView) convertView
                    .findViewById(R.id.delete_favorite);
            holder.deleteNext = (TextView) convertView
                    .findViewById(R.id.delete_favorite_next);

            holder.fromLocation = (TextView) convertView
                    .findViewById(R.id.favorite_location);
            holder.dateTime = (TextView) convertView
                    .findViewById(R.id.favorite_date_time);
            holder.toLocation = (TextView) convertView
                    .findViewById(R.id.favorite_location_to);
            holder.estimatedCost = (TextView) convertView
                    .findViewById(R.id.favorite_estimated_cost);
            holder.statusStrip = (View) convertView
                    .findViewById(R.id.status_strip);

            view = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // These views are hidden on every bind, so a recycled row never shows them; the status
        // strip is INVISIBLE rather than GONE so it still takes its space.
        holder.deleteNext.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        holder.estimatedCost.setVisibility(View.GONE);
        holder.toLocation.setVisibility(View.GONE);
        holder.dateTime.setVisibility(View.GONE);
        holder.statusStrip.setVisibility(View.INVISIBLE);

        // A business name "acme taxi" makes the row read "Acme taxi"; without a name the text is
        // cleared so a recycled row shows no stale name.
        if(Constants.checkString(favoriteList.get(position).getBusinessName())){
            holder.name.setText(favoriteList.get(position).getBusinessName()
                    .substring(0, 1).toUpperCase() + favoriteList.get(position).getBusinessName()
                    .substring(1));
        }else{
            holder.name.setText("");
        }

        if (Constants.checkString(favoriteList.get(position)
                .getRegisteredAddress())) {
            holder.fromLocation.setText(favoriteList.get(position)
                    .getRegisteredAddress());
            holder.fromLocation.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the address line's space, so rows without an address stay the same
            // height.
            holder.fromLocation.setVisibility(View.INVISIBLE);
        }
        // The avatar URL is IMAGE_URL followed by businessId, an underscore and driverId; the
        // dummy image shows while loading and when the load fails.
        Picasso.with(mContext)
                .load(Constants.IMAGE_URL
                        + favoriteList.get(position).getBusinessId()
                        + "_" + favoriteList.get(position).getDriverId())
                .error(R.drawable.dummy_user)
                .placeholder(R.drawable.dummy_user).into(holder.icon);
        holder.icon.setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
        holder.icon.setBorderWidth(5);
        // A new one-shot listener is added on each bind; it removes itself on the first layout
        // pass and stores that row's height for the delete button.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if(viewTreeObserver.isAlive()){
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    height = view.getHeight();
                }
            });
        }
        if (BOOK_POS == position) {
            // The delete button is sized to the stored row height before it is shown, and the open
            // row is the only one with a visible button.
            holder.delete.getLayoutParams().height = height;
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so it captures this call's position; the ids sent
        // to the server are read from favoriteList at click time.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new deleteFavorite(
                        favoriteList.get(position).getBusinessId(),
                        favoriteList.get(position).getDriverId(),
                        favoriteList.get(position).getPersonId(),
                        position)
                        .execute();
            }
        });
        return view;
    }

    /**
     * Removes one favourite on the server and then from the local lists; the constructor captures
     * the ids and the position, so execute needs no arguments.
     */
    class deleteFavorite extends AsyncTask<String, String, String> {

        String response = null;
        JSONMethods jsonMethod;
        String result = null;
        JSONObject jsonObject;
        /**
         * success and result carry the outcome from doInBackground to onPostExecute; result is
         * only ever set to Constants.ERROR, on each failure path.
         */
        boolean success = false;
        String driver = null, business = null, person = null;
        int posi;

        public deleteFavorite(String busId, String driverId, String perId,
                              int position) {
            this.driver = driverId;
            this.business = busId;
            this.person = perId;
            posi = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FavoriteFragment.dialog = new ProgressDialog(
                    FavoriteFragmentAdapter.this.mContext);
            // requestFeature has to run before show(), while the dialog has no content yet;
            // Android rejects it once content has been added.
            FavoriteFragment.dialog.getWindow().requestFeature(
                    Window.FEATURE_NO_TITLE);
            FavoriteFragment.dialog.setMessage("Removing Favorite...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            FavoriteFragment.dialog.setCancelable(false);
            FavoriteFragment.dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            jsonMethod = new JSONMethods();
            try {
                // Runs on the background thread; the outcome counts as success only when the reply
                // parses as JSON and its result field equals "success" in any letter case.
                response = jsonMethod.deleteFavorite(person, driver,
                        business);
                if (Constants.checkString(response)) {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.optString("result").toLowerCase()
                            .equalsIgnoreCase("success")) {
                        success = true;
                    } else {
                        success = false;
                        result = Constants.ERROR;
                    }
                } else {
                    result = Constants.ERROR;
                    success = false;
                }

            } catch (Exception e) {
                // Any exception, including a malformed JSON reply, is reported as the same ERROR
                // failure.
                success = false;
                result = Constants.ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Errors from dismissing are swallowed and the shared dialog reference is cleared
                // in every case, so a later task starts from null.
                if (FavoriteFragment.dialog != null
                        && FavoriteFragment.dialog.isShowing())
                    FavoriteFragment.dialog.dismiss();

            } catch (IllegalArgumentException ex) {
            } catch (Exception e) {
            } finally {
                FavoriteFragment.dialog = null;
            }
            if (success) {
                // posi indexes arrayList, the copy taken at construction. favoriteList is then
                // a new list filled from that copy, and BOOK_POS is reset so no row stays open.
                Constants.customToast(mContext,
                        arrayList.get(posi).getBusinessName()
                                + " removed from your favourite list.").show();
                // The app-wide list loses the same favourite, whether or not a search filtered the rows.
                Constants.FAVORITE_LIST.remove(arrayList.remove(posi));
                favoriteList = new ArrayList<FavoriteModel>();
                BOOK_POS = INVALID;
                favoriteList.addAll(arrayList);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        lView.invalidateViews();
                    }
                });

            } else {
                // On failure the list is left unchanged and a connection-failed dialog shows
                // result, which every failure path sets to Constants.ERROR.
                Constants.connectionfailedDialog(mContext, result);
            }
        }
    }

}
