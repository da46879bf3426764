// Stand-in for the app's own web service, the server behind util.Constants.SERVER_URL (and the voice token portal and
// place autocomplete the app reaches through it): stored procedures, validation, QR codes, images, Pusher channel auth,
// voice capability tokens and Parse installations, on 127.0.0.1 and a free port. Seeded from stubs/server/webserver-seed.json;
// addresses are looked up in stubs/server/gazetteer.txt.
package com.valrinia.stubs;

import static com.valrinia.stubs.Procedures.answer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves the paths util.Constants derives from SERVER_URL (point the app at it with -Dvalrinia.server=getUrl()).
 */
public class WebServer {

	private static final String SEED = "stubs/server/webserver-seed.json", GAZETTEER = "stubs/server/gazetteer.txt";
	/** Signs the voice capability tokens. */
	private static final String VOICE_SECRET = "valrinia-voice-secret";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final PusherServer pusher;
	/** Gazetteer entries: latitude, longitude, description. */
	private final List<String[]> places = new ArrayList<String[]>();
	private Procedures store;
	private HttpServer server;

	public WebServer(PusherServer pusher) {
		this.pusher = pusher;
	}

	public void start() {
		try {
			store = new Procedures(pusher, new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8));
			for (String line : Files.readAllLines(Paths.get(GAZETTEER), StandardCharsets.UTF_8))
				if (!line.startsWith("#") && !line.trim().isEmpty())
					places.add(line.split(";", 3));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this::handle);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The root address, e.g. "http://127.0.0.1:PORT/". */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object answer = null;
		try {
			String path = exchange.getRequestURI().getRawPath(), body = read(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			Map<String, String> p = form(type != null && type.contains("form-urlencoded") ? body : null);
			if (path.equals("/api/WebServices/GetSPData")) {
				answer = store.call(p.get("SPName"), p);
			} else if (path.equals("/api/WebServices/GetJSONData")) {
				JsonObject request = JsonParser.parseString(body).getAsJsonObject();
				answer = store.call(request.get("SPName").getAsString(),
						Procedures.map(JsonParser.parseString(request.get("Paras").getAsString()).getAsJsonObject()));
			} else if (path.equals("/api/WebServices/RegisteredPassenger")) {
				answer = store.register(p);
			} else if (path.equals("/api/WebServices/Validate")) {
				answer = validate(query.get("Service"), query.get("Value"), query.get("Region"));
			} else if (path.equals("/api/WebServices/QRCode")) {
				answer = qr(Procedures.map(JsonParser.parseString(body).getAsJsonObject()));
			} else if (path.equals("/pusher/auth")) {
				answer = auth(p.get("socket_id"), p.get("channel_name"), query.get("CurrentId"));
			} else if (path.equals("/Pusher.svc/PusherAuth")) {
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (JsonElement channel : JsonParser.parseString(body).getAsJsonArray())
					items.add(answer("Key", channel.getAsString(), "Value",
							GSON.toJson(auth(query.get("socketid"), channel.getAsString(), query.get("CurentId")))));
				answer = answer("items", items);
			} else if (path.startsWith("/images/tracked/")) {
				String photo = store.trackedPhoto(URLDecoder.decode(path.substring(16), "UTF-8"));
				answer = photo == null ? null : Base64.getMimeDecoder().decode(photo);
			} else if (path.startsWith("/images/")) {
				String[] who = store.describe(path.substring(8));
				answer = who == null ? null : who[3] != null && !who[3].isEmpty() ? Base64.getMimeDecoder().decode(who[3]) : png(path.substring(8));
			} else if (path.startsWith("/api/parse/installations/") && exchange.getRequestMethod().equals("DELETE")) {
				// Any installation id gets an empty 200 reply, and no X-Parse-Application-Id
				// header is checked. Parse Server rejects requests without the application id and
				// answers an unknown object id with an error.
				answer = path.length() > 25 ? "" : null;
			} else if (path.equals("/voicetwiml/TwilioAuthorization.aspx")) {
				answer = token(query.get("clientname"));
			} else if (path.equals("/maps/api/place/autocomplete/json")) {
				answer = autocomplete(query.get("input"));
			}
		} catch (RuntimeException | WriterException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (answer == null)
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		else if (answer instanceof byte[])
			send(exchange, 200, "image/png", (byte[]) answer);
		else if (answer instanceof String)
			send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** GeoCode: the gazetteer entry the text names; Email and Telephone: "true" or "false". */
	private Object validate(String service, String value, String region) {
		if ("GeoCode".equals(service)) {
			String[] place = geocode(value == null ? "" : value.toLowerCase(Locale.ROOT).trim());
			return answer("GeoCodeList", place == null ? Collections.emptyList()
					: Collections.singletonList(answer("Latitude", place[0], "Longitude", place[1], "Address", place[2])));
		}
		if ("Email".equals(service))
			return String.valueOf(value != null && value.trim().matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}"));
		if ("Telephone".equals(service)) {
			try {
				PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
				return String.valueOf(phones.isValidNumber(phones.parse("+" + String.valueOf(value).replaceAll("\\D", ""), region)));
			} catch (NumberParseException e) {
				return "false";
			}
		}
		return null;
	}

	/** The entry whose name (its text before the first comma) the address holds, the longest such; else one mentioning the text. */
	private String[] geocode(String address) {
		String[] best = null;
		for (String[] place : places) {
			String name = place[2].split(",")[0].toLowerCase(Locale.ROOT);
			if (address.contains(name) && (best == null || name.length() > best[2].split(",")[0].length()))
				best = place;
		}
		for (String[] place : places)
			if (best == null && !address.isEmpty() && place[2].toLowerCase(Locale.ROOT).contains(address))
				best = place;
		return best;
	}

	/** Google's place autocomplete reply: up to 5 gazetteer entries containing the input. */
	private Object autocomplete(String input) {
		String text = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		List<Map<String, Object>> predictions = new ArrayList<Map<String, Object>>();
		for (String[] place : places)
			if (!text.isEmpty() && place[2].toLowerCase(Locale.ROOT).contains(text) && predictions.size() < 5)
				predictions.add(answer("description", place[2]));
		// The key parameter is ignored, where Google answers a missing or bad key with
		// REQUEST_DENIED. Each prediction carries only its description, without the place_id,
		// terms and types that Google's predictions hold.
		return answer("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	/** Channel auth as PusherServer checks it: key:HMAC-SHA256(socket:channel[:channel_data]); presence carries the user. */
	private Map<String, Object> auth(String socket, String channel, String user) {
		String data = null;
		if (channel.startsWith("presence-")) {
			String[] who = store.describe(user);
			data = GSON.toJson(answer("user_id", user, "user_info", answer("name", who == null ? "" : who[0])));
		}
		StringBuilder signature = new StringBuilder();
		for (byte b : mac(PusherServer.SECRET, socket + ":" + channel + (data == null ? "" : ":" + data)))
			signature.append(String.format("%02x", b));
		Map<String, Object> auth = answer("auth", PusherServer.KEY + ":" + signature);
		if (data != null)
			auth.put("channel_data", data);
		return auth;
	}

	/** A voice capability token for the client: an HS256 JWT whose scopes name it. */
	private static String token(String client) {
		Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
		// Unlike Twilio capability tokens, the payload carries no iss claim naming the account,
		// and the outgoing scope names no appSid. It is signed with a fixed secret rather than an
		// account's auth token.
		String signed = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ base64.encodeToString(GSON.toJson(answer("scope", "scope:client:incoming?clientName=" + client
				+ " scope:client:outgoing?clientName=" + client, "exp", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
		return signed + "." + base64.encodeToString(mac(VOICE_SECRET, signed));
	}

	/** The QR code the app's scanner reads: HrefURL?b=business×5&d=driver×5&p=person&k=booking. */
	private static byte[] qr(Map<String, String> p) throws WriterException {
		String text = p.get("HrefURL") + "?b=" + 5 * (long) Procedures.num(p.get("BusinessId")) + "&d=" + 5 * (long) Procedures.num(p.get("DriverId"))
				+ "&p=" + (long) Procedures.num(p.get("PersonId")) + "&k=" + (long) Procedures.num(p.get("BookingId"));
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
		return png(image);
	}

	/** A 64×64 placeholder picture (a head and shoulders on a colour of the key's own). */
	static byte[] png(String key) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				image.setRGB(x, y, (x - 32) * (x - 32) + (y - 24) * (y - 24) < 144 || (x - 32) * (x - 32) + (y - 68) * (y - 68) < 676
						? 0xFFFFFF : key.hashCode() & 0x7F7F7F);
		return png(image);
	}

	private static byte[] png(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static byte[] mac(String secret, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fields of a form or query string, decoded. */
	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			String[] parts = pair.split("=", 2);
			fields.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		return fields;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; )
			body.write(buffer, 0, n);
		return body.toString("UTF-8");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
