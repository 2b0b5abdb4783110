/*
 * Talks to a music service's web endpoints over HttpURLConnection, using one of two request
 * encryption schemes and keeping a cookie jar that is persisted to a properties file. Public calls
 * build a Gson JsonObject body and pass it to weapi (two AES-CBC passes plus an RSA-encrypted
 * random key, posted to the web host) or eapi (MD5-signed and AES-ECB encrypted, posted to the
 * desktop host). They then read the JSON reply through the null-tolerant
 * object/array/string/number helpers. Both protocols end in request, which sends the cookie map
 * and merges selected Set-Cookie values back into it. The map is guarded by the instance lock,
 * while network I/O runs outside it.
 */
package net.minecraft.client.milltina.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/// NetEase Cloud Music web/eapi protocol over HttpURLConnection, persistent cookie/deviceId.
public final class NcmApi {
	/**
	 * Charset for every string-to-byte conversion here: request bodies, cipher input, digests and
	 * responses.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Fixed key for the inner weapi AES pass. The outer pass uses a fresh random key on each
	 * request.
	 */
	private static final String WEAPI_KEY = "0ChCXg3Sjy1P5kzi";
	/**
	 * Its UTF-8 bytes form the 16-byte IV shared by both weapi AES-CBC passes.
	 */
	private static final String IV = "0102030405060708";
	/**
	 * Key for the single AES-ECB pass in eapi. ECB takes no IV.
	 */
	private static final String EAPI_KEY = "e89zgcqt8slpwft8";
	/**
	 * Public RSA modulus that, with RSA_EXPONENT, encrypts the random weapi key into encSecKey.
	 */
	private static final BigInteger RSA_MODULUS = new BigInteger(
			"e0b509f6259df8642dbc35662901477df22677ec152b5ff68ace615bb7b725152b3ab17a876aea8a5aa76d2e417629ec4ee341f56135fccf695280104e0312ecbda92557c93870114af6c9d05c4f7f0c3685b7a46bee255932575cce10b424d813cfe4875d3e82047b97ddef52741d546b8e289dc6935b3ece0462db0a22b8e7",
			16);
	private static final BigInteger RSA_EXPONENT = BigInteger.valueOf(0x10001L);
	/**
	 * Alphabet for randomBase62. Each character is one ASCII byte, so 16 of them make a 16-byte
	 * AES key.
	 */
	private static final String BASE62 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * weapi calls and the plain lyrics GET go to this host, and its root is sent as the Referer on
	 * every request.
	 */
	private static final String WEB = System.getProperty("milltina.music.web", "https://music.163.com");
	/**
	 * Host for eapi calls.
	 */
	private static final String PC = System.getProperty("milltina.music.pc", "https://interface.music.163.com");
	private static final String WEB_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36 Edg/124.0.0.0";
	/**
	 * Sent only with eapi requests. WEB_AGENT goes with weapi and the lyrics GET.
	 */
	private static final String PC_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.164 NeteaseMusicDesktop/3.0.18.203152";
	/**
	 * Sent both in the Cookie header prefix and in the eapi header object.
	 */
	private static final String APP_VERSION = "3.0.18.203152";
	/**
	 * Milliseconds, applied separately to the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final File cookieFile;
	/**
	 * Cookie name to value. It is guarded by this, and its insertion order sets the order of the
	 * Cookie header.
	 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/**
	 * Loads any saved cookies first, so an existing deviceId is kept. Otherwise it creates a
	 * 26-digit uppercase hex id from 13 random bytes and saves it at once, so the id stays stable
	 * across runs.
	 */
	public NcmApi(File cookieFile) {
		this.cookieFile = cookieFile;
		load();
		if (!this.cookies.containsKey("deviceId")) {
			this.cookies.put("deviceId", randomHex(26).toUpperCase());
			save();
		}
	}

	/**
	 * Only MUSIC_U counts. An anonymous MUSIC_A identity does not make this true.
	 */
	public synchronized boolean loggedIn() {
		return this.cookies.containsKey("MUSIC_U");
	}

	/**
	 * Drops every cookie except deviceId, so the device identity survives while the login and csrf
	 * tokens go.
	 */
	public synchronized void logout() {
		String deviceId = this.cookies.get("deviceId");
		this.cookies.clear();
		this.cookies.put("deviceId", deviceId);
		save();
	}

	// public

	public List<Song> search(String keyword, int offset) throws IOException {
		// Sent through eapi with page size 30 and offset counted in songs, so offset 60 asks for
		// the third page. A missing result object becomes Song.list(null).
		JsonObject body = new JsonObject();
		body.addProperty("s", keyword);
		body.addProperty("type", 1);
		body.addProperty("limit", 30);
		body.addProperty("offset", offset);
		body.addProperty("total", true);
		JsonObject result = object(this.eapi("/api/cloudsearch/pc", body), "result");
		return Song.list(result == null ? null : result.get("songs"));
	}

	/**
	 * Playback link details. trialStart and trialEnd stay -1 unless the reply carries
	 * freeTrialInfo.
	 */
	public static final class SongUrl {
		public String url;
		public String type;
		public int bitrate;
		public long size;
		public long trialStart = -1L;
		public long trialEnd = -1L;
	}

	/**
	 * Makes sure some identity cookie exists first. It asks for one id, encoded as the JSON array
	 * string "[id]", and returns null when data is empty or the first entry has no url.
	 */
	public SongUrl songUrl(long id, String level) throws IOException {
		this.anonymous();
		JsonObject body = new JsonObject();
		body.addProperty("ids", "[" + id + "]");
		body.addProperty("level", level);
		body.addProperty("encodeType", "mp3");
		JsonArray data = array(this.eapi("/api/song/enhance/player/url/v1", body), "data");
		if (data == null || data.size() == 0) return null;
		JsonObject item = data.get(0).getAsJsonObject();
		String url = string(item, "url");
		if (url == null) return null;
		SongUrl out = new SongUrl();
		out.url = url;
		out.type = string(item, "type");
		out.bitrate = (int) number(item, "br");
		out.size = number(item, "size");
		JsonObject trial = object(item, "freeTrialInfo");
		if (trial != null) {
			// Both trial bounds are scaled by 1000, so a start of 30 becomes 30000.
			out.trialStart = number(trial, "start") * 1000L;
			out.trialEnd = number(trial, "end") * 1000L;
		}
		return out;
	}

	// Without a MUSIC_U or MUSIC_A cookie, registers an anonymous identity derived from the
	// device id and stores the cookies it returns.
	private void anonymous() throws IOException {
		String deviceId;
		// Only the cookie reads hold the lock. The registration request below runs unlocked.
		synchronized (this) {
			if (this.cookies.containsKey("MUSIC_U") || this.cookies.containsKey("MUSIC_A")) return;
			deviceId = this.cookies.get("deviceId");
		}
		String key = "3go8&$8*3*3h0k(2)2";
		// XORs each deviceId character with the key character at the same index modulo the key
		// length. The result is MD5-hashed and Base64-encoded, and the username is Base64 of
		// deviceId, a space and that hash.
		StringBuilder xor = new StringBuilder();
		for (int i = 0; i < deviceId.length(); i++) {
			xor.append((char) (deviceId.charAt(i) ^ key.charAt(i % key.length())));
		}
		String hash = Base64.getEncoder().encodeToString(md5(xor.toString().getBytes(UTF8)));
		JsonObject body = new JsonObject();
		body.addProperty("username", Base64.getEncoder().encodeToString((deviceId + " " + hash).getBytes(UTF8)));
		this.weapi("/register/anonimous", body);
		// keepCookies saves only when MUSIC_U is present, so this explicit save persists whatever
		// this registration stored.
		this.save();
	}

	public String[] lyrics(long id) throws IOException {
		// A plain unencrypted GET (the body is null) to the web host. It returns {lyric,
		// translated lyric}, with missing parts as empty strings.
		JsonObject response = parse(this.request(WEB + "/api/song/lyric?id=" + id + "&lv=-1&tv=-1", null, WEB_AGENT, false));
		return new String[] { lrc(response, "lrc"), lrc(response, "tlyric") };
	}

	// QR login, key then content then check (code 803 saves the cookies)

	public String qrKey() throws IOException {
		// First step of QR login. An IOException that quotes the whole reply is thrown when no
		// unikey comes back.
		JsonObject body = new JsonObject();
		body.addProperty("type", 1);
		JsonObject response = this.weapi("/login/qrcode/unikey", body);
		String key = string(response, "unikey");
		if (key == null) throw new IOException("No QR key: " + response);
		return key;
	}

	/**
	 * Builds only the text to encode as a QR image, with no network call.
	 */
	public static String qrContent(String key) {
		return "https://music.163.com/login?codekey=" + key;
	}

	/**
	 * Returns the server's status code so the caller can keep polling. Cookies from the reply are
	 * merged in request, and 803 triggers a save even when keepCookies did not save.
	 */
	public int qrCheck(String key) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("key", key);
		body.addProperty("type", 1);
		int code = (int) number(this.weapi("/login/qrcode/client/login", body), "code");
		if (code == 803) this.save();
		return code;
	}

	// account and library

	/// {userId, nickname} using the stored cookies, null if the response has no profile.
	public Object[] account() throws IOException {
		// Even this empty body gets a csrf_token added by weapi.
		JsonObject response = this.weapi("/w/nuser/account/get", new JsonObject());
		JsonObject profile = object(response, "profile");
		if (profile == null) return null;
		return new Object[] { number(profile, "userId"), string(profile, "nickname") };
	}

	/**
	 * A single request with limit 1000 and offset 0. The owned flag is true only when the
	 * creator's userId equals uid, and false when creator is missing.
	 */
	public List<Playlist> playlists(long uid) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("uid", uid);
		body.addProperty("limit", 1000);
		body.addProperty("offset", 0);
		body.addProperty("includeVideo", true);
		JsonObject response = this.weapi("/user/playlist", body);
		List<Playlist> out = new ArrayList<Playlist>();
		JsonArray array = array(response, "playlist");
		if (array != null) {
			for (JsonElement element : array) {
				JsonObject pl = element.getAsJsonObject();
				JsonObject creator = object(pl, "creator");
				out.add(new Playlist(number(pl, "id"), string(pl, "name"), (int) number(pl, "trackCount"), creator != null && number(creator, "userId") == uid, string(pl, "coverImgUrl"), null));
			}
		}
		return out;
	}

	/// Full track list of a playlist: the track ids from v6/detail are expanded through
	/// /v3/song/detail.
	public List<Song> playlistSongs(long id) throws IOException {
		// Asks for the whole playlist with n set to 100000. Only the trackIds list is used, and
		// each id is then resolved by songs. An entry without an id contributes 0.
		JsonObject body = new JsonObject();
		body.addProperty("id", id);
		body.addProperty("n", 100000);
		body.addProperty("s", 8);
		JsonObject playlist = object(this.weapi("/v6/playlist/detail", body), "playlist");
		JsonArray trackIds = playlist == null ? null : array(playlist, "trackIds");
		List<Long> ids = new ArrayList<Long>();
		if (trackIds != null) {
			for (JsonElement track : trackIds) ids.add(number(track.getAsJsonObject(), "id"));
		}
		return this.songs(ids);
	}

	/**
	 * Fetches details in batches of 500 ids and keeps the order, so 1200 ids cost three requests
	 * of 500, 500 and 200. An empty list makes no request and returns an empty list.
	 */
	public List<Song> songs(List<Long> ids) throws IOException {
		List<Song> out = new ArrayList<Song>();
		for (int from = 0; from < ids.size(); from += 500) {
			StringBuilder c = new StringBuilder("[");
			int to = Math.min(ids.size(), from + 500);
			// Builds the c parameter as a JSON array string such as [{"id":1},{"id":2}], with
			// commas only between entries.
			for (int i = from; i < to; i++) c.append(i > from ? "," : "").append("{\"id\":").append(ids.get(i)).append('}');
			JsonObject body = new JsonObject();
			body.addProperty("c", c.append(']').toString());
			out.addAll(Song.list(this.weapi("/v3/song/detail", body).get("songs")));
		}
		return out;
	}

	public List<Song> dailySongs() throws IOException {
		JsonObject data = object(this.weapi("/v3/discovery/recommend/songs", new JsonObject()), "data");
		return Song.list(data == null ? null : data.get("dailySongs"));
	}

	/// The personal recommendations when logged in, followed by the site-wide personalized
	/// lists, without duplicates.
	public List<Playlist> recommendedPlaylists() throws IOException {
		// Personal recommendations come first and only when MUSIC_U is present. Their failure is
		// swallowed, but a failure of the site-wide request below propagates.
		List<Playlist> out = new ArrayList<Playlist>();
		if (this.loggedIn()) {
			try {
				addPlaylists(out, array(this.weapi("/v1/discovery/recommend/resource", new JsonObject()), "recommend"));
			} catch (IOException ignored) {
				// the site-wide list below still loads
			}
		}
		JsonObject body = new JsonObject();
		body.addProperty("limit", 30);
		body.addProperty("total", true);
		body.addProperty("n", 1000);
		addPlaylists(out, array(this.weapi("/personalized/playlist", body), "result"));
		return out;
	}

	/// Layout order and display names of the home blocks worth rendering.
	public static final String[][] HOME_BLOCKS = {
			{ "HOMEPAGE_BLOCK_PLAYLIST_RCMD", "Recommended playlists" },
			{ "HOMEPAGE_BLOCK_MGC_PLAYLIST", "Your radar" },
			{ "HOMEPAGE_BLOCK_OFFICIAL_PLAYLIST", "For the moment" } };

	/// Playlist sections from /homepage/block/page keyed by block code; blocks without
	/// playlists are left out.
	public Map<String, List<Playlist>> homeBlocks() throws IOException {
		// Result keys follow block order in the reply, and a repeated blockCode replaces the
		// earlier entry. Playlists here carry trackCount 0, owned false and no copywriter.
		JsonObject body = new JsonObject();
		body.addProperty("refresh", false);
		JsonObject data = object(this.weapi("/homepage/block/page", body), "data");
		Map<String, List<Playlist>> out = new LinkedHashMap<String, List<Playlist>>();
		JsonArray blocks = data == null ? null : array(data, "blocks");
		if (blocks == null) return out;
		for (JsonElement block : blocks) {
			if (!block.isJsonObject()) continue;
			String code = string(block.getAsJsonObject(), "blockCode");
			JsonArray creatives = array(block.getAsJsonObject(), "creatives");
			if (code == null || creatives == null) continue;
			List<Playlist> lists = new ArrayList<Playlist>();
			for (JsonElement creative : creatives) {
				JsonArray resources = creative.isJsonObject() ? array(creative.getAsJsonObject(), "resources") : null;
				if (resources == null) continue;
				for (JsonElement resource : resources) {
					// Only resources typed "list" are playlists. Any other resource type is
					// skipped.
					if (!resource.isJsonObject() || !"list".equals(string(resource.getAsJsonObject(), "resourceType"))) continue;
					JsonObject res = resource.getAsJsonObject();
					long id;
					try {
						// Long.parseLong(null) also throws NumberFormatException, so a missing
						// resourceId is skipped the same way as a non-numeric one.
						id = Long.parseLong(string(res, "resourceId"));
					} catch (NumberFormatException e) {
						continue;
					}
					JsonObject element = object(res, "uiElement");
					JsonObject title = element == null ? null : object(element, "mainTitle");
					JsonObject image = element == null ? null : object(element, "image");
					lists.add(new Playlist(id, title == null ? null : string(title, "title"), 0, false, image == null ? null : string(image, "imageUrl"), null));
				}
			}
			if (!lists.isEmpty()) out.put(code, lists);
		}
		return out;
	}

	/**
	 * Appends the playlists not already present, by id. Id 0 (missing or unreadable) counts as a
	 * duplicate and is dropped. Unlike playlists, this reads picUrl and copywriter.
	 */
	private static void addPlaylists(List<Playlist> out, JsonArray array) {
		if (array == null) return;
		for (JsonElement element : array) {
			if (!element.isJsonObject()) continue;
			JsonObject pl = element.getAsJsonObject();
			long id = number(pl, "id");
			boolean dup = id == 0L;
			// A linear scan over the list so far. It also removes duplicates between the personal
			// and site-wide lists.
			for (Playlist have : out) if (have.id == id) dup = true;
			if (!dup) out.add(new Playlist(id, string(pl, "name"), (int) number(pl, "trackCount"), false, string(pl, "picUrl"), string(pl, "copywriter")));
		}
	}

	/// Intelligence-mode list starting from songId within the playlist anchor; returns the
	/// song infos of the answer.
	public List<Song> heartbeat(long songId, long anchor) throws IOException {
		// songId is sent both as songId and as startMusicId, with count 1 and the playlist as
		// anchor.
		JsonObject body = new JsonObject();
		body.addProperty("songId", songId);
		body.addProperty("type", "fromPlayOne");
		body.addProperty("playlistId", anchor);
		body.addProperty("startMusicId", songId);
		body.addProperty("count", 1);
		JsonObject response = this.weapi("/playmode/intelligence/list", body);
		// a missing data array means the call was rejected, the code goes into the error
		JsonArray data = array(response, "data");
		// The message carries the reply's code, or 0 when the code is absent too.
		if (data == null) throw new IOException("Heartbeat: " + number(response, "code"));
		JsonArray songs = new JsonArray();
		// Keeps only entries with a songInfo object, then reuses Song.list on that rebuilt array.
		for (JsonElement element : data) {
			JsonObject info = element.isJsonObject() ? object(element.getAsJsonObject(), "songInfo") : null;
			if (info != null) songs.add(info);
		}
		return Song.list(songs);
	}

	public List<Long> likedIds(long uid) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("uid", uid);
		JsonObject response = this.weapi("/song/like/get", body);
		List<Long> out = new ArrayList<Long>();
		JsonArray ids = array(response, "ids");
		if (ids != null) {
			for (JsonElement id : ids) out.add(id.getAsLong());
		}
		return out;
	}

	/// Add or remove from the liked list, returns whether the server answered code 200. The
	/// parameters go both into the url query and into the json body.
	public boolean like(long id, boolean like) throws IOException {
		// time is sent as the string "3" in the body.
		JsonObject body = new JsonObject();
		body.addProperty("alg", "itembased");
		body.addProperty("trackId", id);
		body.addProperty("like", like);
		body.addProperty("time", "3");
		// The path already holds a query, so weapi appends csrf_token with "&". False is returned
		// for any code other than 200, while transport errors propagate.
		JsonObject response = this.weapi("/radio/like?alg=itembased&trackId=" + id + "&like=" + like + "&time=3", body);
		return number(response, "code") == 200L;
	}

	// protocols

	private JsonObject weapi(String path, JsonObject data) throws IOException {
		// A missing __csrf cookie sends an empty token both in the body and in the query.
		String csrf;
		synchronized (this) {
			csrf = this.cookies.get("__csrf");
			if (csrf == null) csrf = "";
		}
		// This adds a field to the caller's object, so each public method builds a fresh body per
		// call.
		data.addProperty("csrf_token", csrf);
		// A new 16-character key on each call. It encrypts the outer layer and, reversed, becomes
		// the RSA plaintext.
		String random = randomBase62(16);
		// The JSON is encrypted with the fixed key, Base64-encoded, then encrypted again with the
		// random key and Base64-encoded again.
		String params = aes(aes(data.toString(), WEAPI_KEY, true), random, true);
		// raw RSA without padding, left-padded to 256 hex digits
		String encSecKey = new BigInteger(1, new StringBuilder(random).reverse().toString().getBytes(UTF8)).modPow(RSA_EXPONENT, RSA_MODULUS).toString(16);
		while (encSecKey.length() < 256) encSecKey = "0" + encSecKey;
		// params is URL-encoded because Base64 can contain +, / and =. encSecKey is hex and needs
		// no encoding.
		String form = "params=" + URLEncoder.encode(params, "UTF-8") + "&encSecKey=" + encSecKey;
		String separator = path.indexOf('?') >= 0 ? "&" : "?";
		return parse(this.request(WEB + "/weapi" + path + separator + "csrf_token=" + csrf, form, WEB_AGENT, false));
	}

	private JsonObject eapi(String path, JsonObject data) throws IOException {
		// Client descriptor nested into the body. Every field is fixed except buildver (current
		// epoch seconds) and requestId (epoch milliseconds, "_" and a random number from 1000 to
		// 9999).
		JsonObject header = new JsonObject();
		synchronized (this) {
			header.addProperty("osver", "Microsoft-Windows-10-Professional-build-19045-64bit");
			header.addProperty("deviceId", this.cookies.get("deviceId"));
			header.addProperty("appver", APP_VERSION);
			header.addProperty("versioncode", "140");
			header.addProperty("buildver", String.valueOf(System.currentTimeMillis() / 1000));
			header.addProperty("resolution", "1920x1080");
			header.addProperty("os", "pc");
			header.addProperty("channel", "netease");
			header.addProperty("requestId", System.currentTimeMillis() + "_" + (1000 + RANDOM.nextInt(9000)));
			String csrf = this.cookies.get("__csrf");
			if (csrf != null) header.addProperty("__csrf", csrf);
			// MUSIC_U takes priority over MUSIC_A, and at most one of them is sent.
			if (this.cookies.containsKey("MUSIC_U")) header.addProperty("MUSIC_U", this.cookies.get("MUSIC_U"));
			else if (this.cookies.containsKey("MUSIC_A")) header.addProperty("MUSIC_A", this.cookies.get("MUSIC_A"));
		}
		// This also changes the caller's object, adding header and e_r before it is serialized and
		// signed.
		data.add("header", header);
		data.addProperty("e_r", false);
		String json = data.toString();
		// Lowercase hex MD5 over the path and the exact JSON text, placed between fixed words, so
		// the signature matches the bytes that get encrypted.
		String digest = hex(md5(("nobody" + path + "use" + json + "md5forencrypt").getBytes(UTF8)));
		// The path, JSON and digest are joined by a fixed separator before encryption.
		String plain = path + "-36cd479b6b5-" + json + "-36cd479b6b5-" + digest;
		String params;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EAPI_KEY.getBytes(UTF8), "AES"));
			// Uppercase hex of the ciphertext, which needs no URL encoding in the form.
			params = hex(cipher.doFinal(plain.getBytes(UTF8))).toUpperCase();
		} catch (Exception e) {
			throw new IOException(e);
		}
		// Precondition: the path starts with "/api", since its first four characters are cut off.
		// For example "/api/cloudsearch/pc" becomes the PC host plus "/eapi/cloudsearch/pc".
		return parse(this.request(PC + "/eapi" + path.substring("/api".length()), "params=" + params, PC_AGENT, true));
	}

	// transport

	private String request(String urlString, String body, String agent, boolean eapi) throws IOException {
		// A POST is sent when body is non-null and a GET otherwise. Redirects are followed.
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestProperty("User-Agent", agent);
		connection.setRequestProperty("Referer", WEB + "/");
		connection.setRequestProperty("Cookie", this.cookieHeader(eapi));
		if (body != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] bytes = body.getBytes(UTF8);
			// Sets Content-Length from the byte count and streams the body without buffering it.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		}
		// Blocks until the status is known. Cookies are merged before the body is read and for any
		// status, including errors.
		int code = connection.getResponseCode();
		this.keepCookies(connection);
		// A 4xx or 5xx body is still returned and parsed, so JSON error replies reach callers as
		// objects. Only a missing error stream throws.
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) throw new IOException("HTTP " + code);
		try {
			return new String(readAll(in), UTF8);
		} finally {
			in.close();
		}
	}

	private synchronized String cookieHeader(boolean eapi) {
		// A fixed prefix followed by every stored cookie, including deviceId, each as ";
		// name=value".
		StringBuilder c = new StringBuilder("__remember_me=true; os=pc; appver=").append(APP_VERSION);
		for (Map.Entry<String, String> entry : this.cookies.entrySet()) c.append("; ").append(entry.getKey()).append('=').append(entry.getValue());
		return c.toString();
	}

	private synchronized void keepCookies(HttpURLConnection connection) {
		boolean changed = false;
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// Header names can be null (the status line) and differ in case, so both are checked.
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) continue;
			for (String value : header.getValue()) {
				// Only the name=value pair before the first ';' is kept. Attributes are ignored
				// apart from the max-age check below.
				String pair = value.split(";", 2)[0];
				int eq = pair.indexOf('=');
				// Skips values with no '=' or with an empty name.
				if (eq <= 0) continue;
				String name = pair.substring(0, eq).trim();
				String data = pair.substring(eq + 1).trim();
				// Only these four cookies are tracked. Every other Set-Cookie is ignored.
				if (!name.equals("MUSIC_U") && !name.equals("__csrf") && !name.equals("MUSIC_A") && !name.equals("NMTID")) continue;
				// An empty value or any "max-age=0" in the header, case-insensitive, deletes the
				// cookie. Setting an unchanged value does not count as a change.
				if (data.length() == 0 || value.toLowerCase().contains("max-age=0")) {
					changed |= this.cookies.remove(name) != null;
				} else if (!data.equals(this.cookies.get(name))) {
					this.cookies.put(name, data);
					changed = true;
				}
			}
		}
		// Saves only when something changed and a login cookie is present. anonymous and qrCheck
		// save by themselves.
		if (changed && this.cookies.containsKey("MUSIC_U")) this.save();
	}

	// persistence

	private synchronized void load() {
		// A null or missing file, or a read error, leaves the map as it is. Loaded entries are
		// merged into it.
		if (this.cookieFile == null || !this.cookieFile.isFile()) return;
		Properties properties = new Properties();
		try {
			InputStream in = new FileInputStream(this.cookieFile);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return;
		}
		for (String name : properties.stringPropertyNames()) this.cookies.put(name, properties.getProperty(name));
	}

	/**
	 * Writes all cookies, creating parent directories as needed. A null file or a write failure
	 * leaves the session unsaved without any error.
	 */
	private synchronized void save() {
		if (this.cookieFile == null) return;
		Properties properties = new Properties();
		for (Map.Entry<String, String> entry : this.cookies.entrySet()) properties.setProperty(entry.getKey(), entry.getValue());
		try {
			File parent = this.cookieFile.getParentFile();
			if (parent != null) parent.mkdirs();
			OutputStream out = new FileOutputStream(this.cookieFile);
			try {
				properties.store(out, "NetEase login, keep private");
			} finally {
				out.close();
			}
		} catch (IOException ignored) {
			// the session just stays unsaved
		}
	}

	// helpers

	private static String aes(String text, String key, boolean base64) throws IOException {
		try {
			// AES-CBC with PKCS5 padding. Both keys passed in are 16 characters, so they give
			// 128-bit keys. Checked crypto exceptions are wrapped in IOException.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(IV.getBytes(UTF8)));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static byte[] md5(byte[] data) throws IOException {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Two lowercase hex digits per byte. Masking after the shift drops sign extension, so byte -1
	 * gives "ff".
	 */
	static String hex(byte[] data) {
		StringBuilder out = new StringBuilder(data.length * 2);
		for (byte b : data) {
			out.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
		}
		return out.toString();
	}

	private static String randomBase62(int length) {
		StringBuilder out = new StringBuilder(length);
		// Draws one index from 0 to 61 per character.
		for (int i = 0; i < length; i++) out.append(BASE62.charAt(RANDOM.nextInt(BASE62.length())));
		return out.toString();
	}

	private static String randomHex(int length) {
		// Rounds the byte count up and trims the result. Length 26 uses 13 bytes, and length 5
		// uses 3 bytes (6 digits) cut to 5.
		byte[] bytes = new byte[(length + 1) / 2];
		RANDOM.nextBytes(bytes);
		return hex(bytes).substring(0, length);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * Anything that fails to parse, or parses to something other than an object, becomes an
	 * IOException quoting at most the first 200 characters.
	 */
	private static JsonObject parse(String text) throws IOException {
		try {
			JsonElement element = new JsonParser().parse(text);
			if (element.isJsonObject()) return element.getAsJsonObject();
		} catch (RuntimeException ignored) {
			// fall through to the shared error
		}
		throw new IOException("Not JSON: " + (text.length() > 200 ? text.substring(0, 200) : text));
	}

	private static String lrc(JsonObject response, String key) {
		JsonObject part = object(response, key);
		// Reads response[key].lyric and returns an empty string when either level is missing.
		String text = part == null ? null : string(part, "lyric");
		return text == null ? "" : text;
	}

	/// Field access that returns null (or 0) for missing or mistyped fields instead of
	/// throwing inside the response walkers.
	static JsonObject object(JsonObject source, String key) {
		JsonElement value = source.get(key);
		return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
	}

	static JsonArray array(JsonObject source, String key) {
		JsonElement value = source.get(key);
		return value != null && value.isJsonArray() ? value.getAsJsonArray() : null;
	}

	static String string(JsonObject source, String key) {
		JsonElement value = source.get(key);
		// Any primitive is returned as text, so a number 5 comes back as "5".
		return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
	}

	static long number(JsonObject source, String key) {
		JsonElement value = source.get(key);
		// Missing or non-primitive values give 0. A string primitive such as "12" is parsed to 12,
		// while an unparseable value such as "abc" also gives 0.
		if (value == null || !value.isJsonPrimitive()) return 0L;
		try {
			return value.getAsLong();
		} catch (RuntimeException e) {
			return 0L;
		}
	}
}
