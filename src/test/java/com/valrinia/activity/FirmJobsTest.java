/*
 * Checks, as the passenger on the map, the screens reached from map pins and QR codes: a firm's
 * details, reviews and favourite star, an advert's details, and the scanner that opens a firm or a
 * driver. Tests seed the server through Flow.call and drive the screens with clicks, touches and
 * decoded images. They then poll with Flow.waitFor until the screen or the server reflects each
 * change. One qrCode helper fetches the web service's picture for a business and driver; the other
 * draws any text as a 300 by 300 code.
 */
package com.valrinia.activity;

import static com.valrinia.activity.MapSteps.marker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.util.Constants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class FirmJobsTest {

	@Test
	public void aFirmShowsItsDetailsAndReviewsAndIsMadeAndUnmadeAFavourite() throws Exception {
		// Inserts a booking for person 3 with business 10 and driver 102, keeping the returned
		// booking id for the driver booking row below.
		String booking = Flow.call("st_BookingIns", "PersonId", "3", "BusinessId", "10", "DriverId", "102", "StartLatitude", "51.5079",
				"StartLongitude", "-0.1281", "EndLatitude", "51.5031", "EndLongitude", "-0.1132");
		// The note "Great driver" in this row is the review the firm screen lists later.
		Flow.call("st_DriverBookingIns", "BookingId", booking, "BusinessId", "10", "DriverId", "102", "PassengerCost", "9.50",
				"DriverRating", "4", "DriverNote", "Great driver");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// waitForMarker drops the trailing colon, so this waits for a marker found by
		// "driver_pin:10:102".
		waitForMarker("driver_pin:10:102:");
		MapScreenActivity.GOOGLE_MAP.clickInfoWindow(marker("driver_pin:10:102"));
		CabFirmActivity firm = Flow.next(map, CabFirmActivity.class);
		MapSteps.waitForText((TextView) firm.findViewById(R.id.screen_name_new), "Alice Moore");
		assertEquals("Waterloo Road, London SE1, UK", ((TextView) firm.findViewById(R.id.cabContactAddress)).getText().toString());
		firm.findViewById(R.id.cab_firm_feedback).performClick();
		final TableLayout reviews = (TableLayout) firm.findViewById(R.id.contact_feedback_table);
		Flow.waitFor("the review", new Callable<Boolean>() {
			public Boolean call() {
				return reviews.findViewById(R.id.feedback_list_name) != null;
			}
		});
		assertEquals("Great driver", ((TextView) reviews.findViewById(R.id.feedback_list_name)).getText().toString());
		// the star adds the favourite, takes it away and adds it again
		for (final String favourite : new String[] {"\"BusinessId\":\"10\"", null, "\"BusinessId\":\"10\""}) {
			firm.findViewById(R.id.fav_star).performClick();
			Flow.waitFor("the favourites to change", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Queries the server on every poll and also requires the progress dialog to be
					// closed. The check therefore fails until the star's request has finished.
					String favourites = Flow.call("st_PassengerFavouriteSea", "PersonId", "1");
					return !ShadowDialog.getLatestDialog().isShowing()
							&& (favourite == null ? !favourites.contains("BusinessId") : favourites.contains(favourite));
				}
			});
		}
		// the favourites list shows it; a swipe and a tap on delete remove it
		firm.findViewById(R.id.back_new).performClick();
		map.findViewById(R.id.toolbar_menu).performClick();
		map.findViewById(R.id.menu_favorite_layout).performClick();
		// Takes the favourites list through MapSteps.listed with the count 1, matching the single
		// favourite left after the loop.
		final ListView list = MapSteps.listed(map, R.id.favorite_list, 1);
		assertEquals("Thames Taxis", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_name)).getText().toString());
		MapSteps.swipeLeft(list, 0);
		Flow.waitFor("the delete button", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildAt(0).findViewById(R.id.delete_favorite).isShown();
			}
		});
		list.getChildAt(0).findViewById(R.id.delete_favorite).performClick();
		MapSteps.waitForToast("Thames Taxis removed from your favourite list.");
		// Removal must empty both the adapter and, as checked next, the server's list.
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(Flow.call("st_PassengerFavouriteSea", "PersonId", "1").contains("BusinessId"));
	}

	@Test
	public void anAdvertPinOpensTheAdvert() {
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		waitForMarker("Advert_pin:");
		MapScreenActivity.GOOGLE_MAP.clickInfoWindow(marker("Advert_pin"));
		AdvertActivity advert = Flow.next(map, AdvertActivity.class);
		MapSteps.waitForText((TextView) advert.findViewById(R.id.telephone_no_txt), "442079460201");
		assertEquals("market@example.com", ((TextView) advert.findViewById(R.id.emailAdress_txt)).getText().toString());
		assertEquals("Covent Garden Market", ((TextView) advert.findViewById(R.id.screen_name_new)).getText().toString());
		// an advert the server no longer lists leaves its screen empty
		AdvertActivity gone = Robolectric.buildActivity(AdvertActivity.class,
				new Intent(advert, AdvertActivity.class).putExtra("advertId", "999").putExtra("advert_name", "Gone")).setup().get();
		Flow.waitFor("the advert's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", ((TextView) gone.findViewById(R.id.telephone_no_txt)).getText().toString());
	}

	@Test
	public void aFirmsQrCodeScannedFromTheCompassOpensTheFirm() throws Exception {
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// A tap at the middle of the book bar opens the compass popup, whose scanner entry starts
		// the decoder.
		MapSteps.touch(map.findViewById(R.id.map_book_now), 0.5f, 0.5f);
		map.scannerLayout.performClick();
		DecoderActivity scanner = Flow.next(map, DecoderActivity.class);
		// a code that isn't a firm's leaves the scanner reading
		((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).decodeImage(qrCode("https://example.com/menu"));
		assertFalse(scanner.isFinishing());
		((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).decodeImage(qrCode("10", "0"));
		CabFirmActivity firm = Flow.next(scanner, CabFirmActivity.class);
		MapSteps.waitForText((TextView) firm.findViewById(R.id.screen_name_new), "Thames Taxis");
		assertTrue(scanner.isFinishing());
		assertEquals(View.VISIBLE, firm.findViewById(R.id.fav_star).getVisibility());
		// a driver's code opens the driver; a bronze firm's can't be made a favourite
		firm.findViewById(R.id.back_new).performClick();
		MapSteps.touch(map.findViewById(R.id.map_book_now), 0.5f, 0.5f);
		map.scannerLayout.performClick();
		scanner = Flow.next(map, DecoderActivity.class);
		((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).decodeImage(qrCode("12", "105"));
		firm = Flow.next(scanner, CabFirmActivity.class);
		MapSteps.waitForText((TextView) firm.findViewById(R.id.screen_name_new), "Jo Brown");
		assertEquals(View.INVISIBLE, firm.findViewById(R.id.fav_star).getVisibility());
	}

	/** The QR code picture the web service makes for a firm's (and driver's) pages. */
	static Bitmap qrCode(String business, String driver) throws Exception {
		// setDoOutput makes the connection send the JSON body. The output stream is closed before
		// the reply is read and decoded as a bitmap.
		HttpURLConnection http = (HttpURLConnection) new URL(Constants.QR_URL).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			// Person and booking ids are fixed at "0"; only the business and driver vary.
			out.write(("{\"HrefURL\":\"https://valrinia.example/cab\",\"BusinessId\":\"" + business + "\",\"DriverId\":\"" + driver
					+ "\",\"PersonId\":\"0\",\"BookingId\":\"0\"}").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			// BitmapFactory.decodeStream gives null when the reply is not an image.
			return BitmapFactory.decodeStream(in);
		}
	}

	static Bitmap qrCode(String text) throws Exception {
		// Encodes the text with ZXing into a 300 by 300 matrix. It is then copied pixel by pixel,
		// true as black and false as white, in 90,000 setPixel calls.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
		return image;
	}

	static void waitForMarker(final String title) {
		Flow.waitFor(title, new Callable<Boolean>() {
			public Boolean call() {
				// Strips the last character of the title before the lookup, so "Advert_pin:" is
				// searched as "Advert_pin".
				return marker(title.substring(0, title.length() - 1)) != null;
			}
		});
	}
}
