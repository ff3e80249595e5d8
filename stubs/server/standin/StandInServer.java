package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the servers the app calls, NOT the real services: the backend index.aspx API,
 * the regions API, IP location, the radio API, featured stations, enhanced lists, the ad server,
 * station streams (a station's is live: it lasts until the player closes it, 3 minutes at most; an
 * ad's is short and ends by itself) and art images. It listens on 127.0.0.1:80; the app reaches it because
 * -Djdk.net.hosts.file=stubs/hosts maps every host to 127.0.0.1. Every answer is computed from the
 * request and the data files under stubs/data (or -Dstandin.data). Billing always answers unpaid
 * unless a test calls setPaid(number, true).
 *
 * Tests: start(), stop(), setPaid(..), and requests() (each request as host + raw path + "?" + raw
 * query). State lives in the system properties, so every class loader's copy of this class
 * (Robolectric loads test classes into its own sandboxes) shares one server and one state.
 */
public final class StandInServer {

	record Station(String id, String callsign, String dial, String genre, String ubergenre, String city,
			String zipcode, String slogan, String description, String stream, String image, String artist, String title) {}
	record Group(int Id, String Name, List<String> stations) {}
	record ListDef(String CmdName, String ListName, List<String> Params) {}
	record Sub(int pid, String price, String description, String text) {}
	record Carrier(int carid, String name, String service, String extra, String prefix, int length, int languageId, List<Sub> suboptions) {}
	record Country(int id, String name, String code, List<Carrier> carriers) {}
	record City(String cityId, String citycode, String translation) {}
	record State(String stateId, String stateCode, String translation, List<City> cities) {}
	record Region(String countryId, String countryCode, String name, String locale, List<State> states, List<City> cities) {}
	record Device(String device, String model, String number) {}
	record Msisdn(String number, int carid, String userId) {}
	record Users(List<Device> devices, List<Msisdn> numbers) {}
	record Unit(String name, String auid, String domain, String autoRefresh, String eventFrequency, String adServer, Map<String, String> ad) {}
	record Section(String section, List<Unit> units) {}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Path DATA = Path.of(System.getProperty("standin.data", "stubs/data"));
	private static final List<Station> STATIONS = read("stations.json", new TypeToken<List<Station>>() {}.getType());
	private static final List<Group> GROUPS = read("groups.json", new TypeToken<List<Group>>() {}.getType());
	private static final List<ListDef> LISTS = read("lists.json", new TypeToken<List<ListDef>>() {}.getType());
	private static final List<Country> COUNTRIES = read("countries.json", new TypeToken<List<Country>>() {}.getType());
	private static final List<Region> REGIONS = read("regions.json", new TypeToken<List<Region>>() {}.getType());
	private static final Users USERS = read("users.json", Users.class);
	private static final Map<String, Map<String, String>> LOCATIONS = read("locations.json", new TypeToken<Map<String, Map<String, String>>>() {}.getType());
	private static final Map<String, List<Section>> ADS = read("adunits.json", new TypeToken<Map<String, List<Section>>>() {}.getType());
	private static final List<String> FILTERS = List.of("city", "genre", "ubergenre", "zipcode");
	/** The longest a station's stream lasts, so that no server thread outlives a run. */
	private static final long LIVE_LIMIT_MS = 3 * 60_000;

	private static final Map<Object, Object> SHARED = System.getProperties();
	private static final List<String> LOG = shared("log", Collections.synchronizedList(new ArrayList<>()));
	private static final Set<String> PAID = shared("paid", ConcurrentHashMap.newKeySet());
	/** session -> number; favourites: session -> station ids. */
	private static final Map<String, String> SESSIONS = shared("sessions", new ConcurrentHashMap<>());
	private static final Map<String, Set<String>> FAVOURITES = shared("favourites", new ConcurrentHashMap<>());

	private StandInServer() {}

	public static synchronized void start() {
		synchronized (LOG) {
			if (SHARED.get("standin.server") != null) return;
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				server.createContext("/", StandInServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				SHARED.put("standin.server", server);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static synchronized void stop() {
		synchronized (LOG) {
			Object server = SHARED.remove("standin.server");
			if (server != null) ((HttpServer) server).stop(0);
		}
	}

	/** Test-only billing hook: a number is unpaid until a test sets it paid. */
	public static void setPaid(String number, boolean paid) {
		if (paid) PAID.add(number); else PAID.remove(number);
	}

	public static List<String> requests() {
		return new ArrayList<>(LOG);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = ex.getRequestURI().getRawPath(), raw = ex.getRequestURI().getRawQuery();
		LOG.add(host + path + (raw == null ? "" : "?" + raw));
		Map<String, String> q = query(raw);
		try {
			switch (host) {
				case "api.service.example", "api.vendor.example", "dev.service.example", "beta-api.service.example" -> {
					Matcher m = Pattern.compile("(?:/serverAPI)?(?:/\\(([^)]*)\\))?/index\\.aspx").matcher(path);
					if (m.matches()) send(ex, 200, "text/xml; charset=utf-8", backend(m.group(1), q).getBytes(UTF_8));
					else notFound(ex);
				}
				case "api.regions.example" -> json(ex, regions(q));
				case "api.ipinfodb.com" -> {
					// The location is looked up by the caller's own address; the key and ip
					// parameters of the IPInfoDB API are not read.
					Map<String, String> loc = LOCATIONS.get(ex.getRemoteAddress().getAddress().getHostAddress());
					json(ex, loc == null ? map("statusCode", "ERROR", "statusMessage", "Unknown address") : loc);
				}
				case "radio.api.vendor.example", "api.dar.fm", "enhancedlists-api.vendor.example" -> {
					Object reply = radio(path, q);
					if (reply == null) notFound(ex); else json(ex, reply);
				}
				case "api.radiohost.example", "tapradio.vendor.example", "radio.company.example" -> {
					if (path.equals("/api/FeaturedStationsGroups")) json(ex, GROUPS.stream().map(g -> map("Name", g.Name(), "Id", g.Id())).toList());
					else if (path.equals("/api/FeaturedStations")) json(ex, GROUPS.stream().filter(g -> String.valueOf(g.Id()).equals(q.get("id")))
							.flatMap(g -> g.stations().stream()).map(StandInServer::station).map(s -> map("Name", s.callsign(), "StationId", s.id(),
									"StreamingURL", s.stream(), "Dial", s.dial(), "ImageUrl", s.image(), "Genre", s.genre())).toList());
					else notFound(ex);
				}
				case "appconfig.example" -> {
					if (path.equals("/app_config.json")) send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(DATA.resolve("app_config.json")));
					else notFound(ex);
				}
				case "ads.adhost.example" -> {
					Unit u = unit(q.get("auid"));
					send(ex, 200, "text/xml; charset=utf-8", (u == null || u.ad() == null ? "<VAST version=\"2.0\"/>" : "<VAST version=\"2.0\"><Ad id=\""
							+ esc(u.auid()) + "\"><NonLinearClickThrough>" + GSON.toJson(u.ad()) + "</NonLinearClickThrough></Ad></VAST>").getBytes(UTF_8));
				}
				case "streams.example", "stream.dar.fm" -> {
					if (live(host, path)) stream(ex, !path.startsWith("/ad/")); else notFound(ex);
				}
				case "images.example", "media.vendor.example" -> send(ex, 200, "image/png", png(path));
				default -> notFound(ex);
			}
		} catch (IOException e) {
			// the client went away (a player stopping a stream)
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- backend index.aspx: <garreMex><status code="N"/>payload</garreMex>

	private static String backend(String session, Map<String, String> q) {
		String a = q.getOrDefault("a", ""), carid = q.get("carid");
		boolean loggedIn = session != null && SESSIONS.containsKey(session);
		switch (a) {
			case "getCountries": {
				StringBuilder sb = new StringBuilder("<countrylist" + (carid == null ? "" : " carid=\"" + esc(carid) + "\"") + ">");
				for (Country c : COUNTRIES) {
					if (carid == null && list(c.carriers()).isEmpty()) sb.append(country(c, null));
					for (Carrier k : list(c.carriers())) if (carid == null || carid.equals(String.valueOf(k.carid()))) sb.append(country(c, k));
				}
				return envelope(200, sb + "</countrylist>");
			}
			case "login": {
				Device d = list(USERS.devices()).stream().filter(x -> x.device().equals(q.get("device")) && x.model().equals(q.get("mod"))).findFirst().orElse(null);
				if (d == null) return envelope(401, "");
				Msisdn n = number(d.number());
				Country c = n == null ? null : countryOf(String.valueOf(n.carid()));
				Carrier k = n == null ? null : carrier(String.valueOf(n.carid()));
				return envelope(200, "<UserProfile defaultMobileNumber=\"" + esc(d.number()) + "\"/>" + (k == null ? "" : "<Carrier id=\"" + k.carid()
						+ "\" countryId=\"" + c.id() + "\" defaultLanguageId=\"" + k.languageId() + "\" phoneNumberLength=\"" + k.length()
						+ "\" name=\"" + esc(k.name()) + "\" serviceName=\"" + esc(k.service()) + "\"/>"));
			}
			case "loginPromo": {
				Msisdn n = number(q.get("uname"));
				if (n == null || !String.valueOf(n.carid()).equals(carid)) return envelope(401, "");
				String s = UUID.randomUUID().toString().substring(0, 8);
				SESSIONS.put(s, n.number());
				return envelope(200, "<login session=\"" + s + "\" userId=\"" + esc(n.userId()) + "\"/>");
			}
			case "getSubscriptionOptions": {
				Carrier k = carrier(carid);
				return envelope(200, "<suboptions>" + (k == null ? "" : list(k.suboptions()).stream().map(o -> "<suboption pid=\"" + o.pid() + "\" price=\""
						+ esc(o.price()) + "\" description=\"" + esc(o.description()) + "\">" + esc(o.text()) + "</suboption>").collect(Collectors.joining())) + "</suboptions>");
			}
			case "sendPIN", "subscribe": {
				Carrier k = carrier(carid);
				boolean paid = k != null && PAID.contains(q.get("uname")) && list(k.suboptions()).stream().anyMatch(o -> String.valueOf(o.pid()).equals(q.get("pid")));
				return envelope(paid ? 200 : 460, "");
			}
			case "addCloudRegister":
				return envelope(q.containsKey("cloudRegId") ? 200 : 400, "");
			case "getApplicationInfo": {
				List<Section> sections = ADS.get(q.get("notifApp"));
				if (sections == null) return envelope(200, "");
				StringBuilder sb = new StringBuilder("<Application><Sections>");
				for (Section sec : sections) {
					sb.append("<section name=\"").append(esc(sec.section())).append("\"><AdUnits>");
					for (Unit u : sec.units()) sb.append("<adUnit name=\"" + esc(u.name()) + "\" auid=\"" + esc(u.auid()) + "\" domain=\"" + esc(u.domain())
							+ "\" autoRefresh=\"" + esc(u.autoRefresh()) + "\" eventFrequency=\"" + esc(u.eventFrequency()) + "\"><adServer name=\""
							+ esc(u.adServer()) + "\"/></adUnit>");
					sb.append("</AdUnits></section>");
				}
				return envelope(200, sb + "</Sections></Application>");
			}
			case "getRegions": {
				Region r = REGIONS.stream().filter(x -> x.countryId().equals(q.get("cid"))).findFirst().orElse(null);
				return envelope(200, "<regionList>" + (r == null ? "" : list(r.states()).stream().map(s -> "<region name=\"" + esc(s.translation())
						+ "\" code=\"" + esc(s.stateCode()) + "\"/>").collect(Collectors.joining())) + "</regionList>");
			}
			case "setRating": {
				if (!loggedIn) return envelope(401, "");
				Set<String> favourites = FAVOURITES.computeIfAbsent(session, x -> ConcurrentHashMap.newKeySet());
				List<String> ids = Arrays.asList(q.getOrDefault("eid", "").split(","));
				if ("5".equals(q.get("rating"))) favourites.addAll(ids); else favourites.removeAll(ids);
				return envelope(200, "");
			}
			case "GarremexSetAirRadioPlaybackData":
				return envelope(loggedIn ? 200 : 401, "");
			case "musicSearch":
				return loggedIn ? envelope(200, search(q)) : envelope(401, "");
			default:
				return envelope(400, "");
		}
	}

	private static String envelope(int code, String payload) {
		return "<garreMex><status code=\"" + code + "\"/>" + payload + "</garreMex>";
	}

	private static String country(Country c, Carrier k) {
		return "<country id=\"" + c.id() + "\" name=\"" + esc(c.name()) + "\" code=\"" + esc(c.code()) + "\"" + (k == null ? "" : " carid=\"" + k.carid()
				+ "\" carrier_name=\"" + esc(k.name()) + "\" service_name=\"" + esc(k.service()) + "\" carrier_extra_info=\"" + esc(k.extra())
				+ "\" prefix=\"" + esc(k.prefix()) + "\" carrier_phoneNumberLength=\"" + k.length() + "\"") + "/>";
	}

	/** Three sections; a song lookup sends "@artist+*A*@title+*T*", anything else is plain text. */
	private static String search(Map<String, String> q) {
		String query = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
		int max = integer(q.get("max"), 30);
		Matcher m = Pattern.compile("@artist\\+\\*(.*)\\*@title\\+\\*(.*)\\*").matcher(query);
		boolean song = m.matches();
		String artist = song ? m.group(1).trim() : query, title = song ? m.group(2).trim() : query;
		List<Station> tracks = find(s -> has(s.title(), title) && (!song || has(s.artist(), artist)), max);
		List<Station> artists = find(s -> has(s.artist(), artist) && !tracks.contains(s), max);
		List<Station> callsigns = find(s -> !song && has(s.callsign(), query), max);
		Object stations = !callsigns.isEmpty() ? result(callsigns.stream().map(StandInServer::playing).toList())
				: map("success", false, "playlist", map("station", find(s -> !song && has(s.genre(), query), max).stream().map(StandInServer::playing).toList()));
		return "<searchResults>" + section("TRACK_DAR", result(tracks.stream().map(StandInServer::playing).toList()))
				+ section("ARTIST_DAR", result(artists.stream().map(StandInServer::playing).toList())) + section("STATION_DAR", stations) + "</searchResults>";
	}

	private static String section(String type, Object json) {
		return "<result type=\"" + type + "\"><![CDATA[" + GSON.toJson(json) + "]]></result>";
	}

	// ---- regions API (JSON as converted from XML: attributes "@name"; one item is an object, none leaves the key out)

	private static Object regions(Map<String, String> q) {
		Region r = REGIONS.stream().filter(x -> x.countryCode().equalsIgnoreCase(q.getOrDefault("countrycode", ""))).findFirst().orElse(null);
		List<Map<String, Object>> items = new ArrayList<>();
		String el = q.getOrDefault("regelement", ""), listName = el.equals("city") ? "cityList" : "countryList";
		if (el.equals("country")) for (Region c : REGIONS) items.add(map("@countryId", c.countryId(), "@countryCode", c.countryCode(), "@name", c.name(), "@locale", c.locale()));
		if (el.equals("state") && r != null) for (State s : list(r.states())) items.add(map("@stateCode", s.stateCode(), "@translation", s.translation(), "@stateId", s.stateId()));
		if (el.equals("city") && r != null) {
			String sc = q.get("statecode");
			for (State s : list(r.states())) if (sc == null || sc.equalsIgnoreCase(s.stateCode())) for (City c : list(s.cities())) items.add(city(s.stateCode(), c));
			if (sc == null) for (City c : list(r.cities())) items.add(city("", c));
		}
		Map<String, Object> listObj = new LinkedHashMap<>();
		if (!items.isEmpty()) listObj.put(el, items.size() == 1 ? items.get(0) : items);
		return map("garreMex", map(listName, listObj));
	}

	private static Map<String, Object> city(String stateCode, City c) {
		return map("@stateCode", stateCode, "@translation", c.translation(), "@cityId", c.cityId(), "@citycode", c.citycode());
	}

	// ---- radio API and enhanced lists (plain JSON even when callback=json is sent)

	private static Object radio(String path, Map<String, String> q) {
		String artist = q.getOrDefault("artist", ""), title = q.getOrDefault("title", "");
		switch (path) {
			case "/playlist.php":
				return result(find(s -> !q.containsKey("station_id") || s.id().equals(q.get("station_id")), Integer.MAX_VALUE).stream().map(StandInServer::playing).toList());
			case "/songart.php":
				return result(find(s -> s.artist().equalsIgnoreCase(artist) && (title.isEmpty() || s.title().equalsIgnoreCase(title)), 1).stream()
						.map(s -> map("artist", s.artist(), "arturl", "http://images.example/art/" + slug(s.artist()) + ".png")).toList());
			case "/darstations.php":
				return result(find(s -> s.id().equals(q.get("station_id")), 1).stream().map(s -> map("stations", List.of(listed(s)))).toList());
			case "/topsongs.php":
				return result(find(s -> s.genre().equalsIgnoreCase(q.getOrDefault("q", "")), integer(q.get("page_size"), 20)).stream().map(StandInServer::song).toList());
			case "/reco2.php": {
				Set<String> genres = find(s -> s.artist().equalsIgnoreCase(artist), Integer.MAX_VALUE).stream().map(Station::genre).collect(Collectors.toSet());
				return result(find(s -> genres.contains(s.genre()) && !s.artist().equalsIgnoreCase(artist), 20).stream().map(StandInServer::song).toList());
			}
			case "/listings_logic.aspx": {
				String show = q.getOrDefault("showname", "");
				return map("showimageurl", find(s -> s.title().equalsIgnoreCase(show), 1).isEmpty() ? "" : "http://images.example/show/" + slug(show) + ".png");
			}
			case "/offlineRadios.aspx":
				return map("success", true);
			case "/": {
				String cmd = q.getOrDefault("cmd", "");
				if (cmd.equals("getlistoflists")) return LISTS;
				if (LISTS.stream().noneMatch(l -> l.CmdName().equals(cmd))) return result(List.of());
				Map<String, List<Station>> byCity = find(s -> FILTERS.stream().allMatch(f -> !q.containsKey(f) || q.get(f).equalsIgnoreCase(field(s, f))),
						Integer.MAX_VALUE).stream().collect(Collectors.groupingBy(Station::city, LinkedHashMap::new, Collectors.toList()));
				return result(byCity.values().stream().map(l -> map("zipcode", l.get(0).zipcode(), "city", l.get(0).city(),
						"stations", l.stream().map(StandInServer::listed).toList())).toList());
			}
			default:
				return null;
		}
	}

	private static String field(Station s, String name) {
		return switch (name) { case "city" -> s.city(); case "genre" -> s.genre(); case "ubergenre" -> s.ubergenre(); default -> s.zipcode(); };
	}

	private static Map<String, Object> playing(Station s) {
		return map("artist", s.artist(), "title", s.title(), "callsign", s.callsign(), "station_id", s.id(), "genre", s.genre(),
				"band", s.dial().contains(".") ? "FM" : "AM");
	}

	private static Map<String, Object> song(Station s) {
		return map("songartist", s.artist(), "songtitle", s.title(), "callsign", s.callsign(), "station_id", s.id(), "genre", s.genre(),
				"uberurl", map("url", s.stream(), "imageurl", s.image()));
	}

	private static Map<String, Object> listed(Station s) {
		return map("station_id", s.id(), "callsign", s.callsign(), "dial", s.dial(), "genre", s.genre(), "ubergenre", s.ubergenre(),
				"description", s.description(), "slogan", s.slogan(), "imageurl", s.image(), "station_image", s.image());
	}

	private static Map<String, Object> result(List<?> items) {
		return map("success", !items.isEmpty(), "result", items);
	}

	// ---- streams and images

	/** streams.example serves /live/<station id>.mp3 and /ad/<ad unit>.mp3; stream.dar.fm/<id> relays the station's own stream. */
	private static boolean live(String host, String path) {
		if (host.equals("stream.dar.fm")) {
			Station s = station(path.substring(1));
			return s != null && live(URI.create(s.stream()).getHost(), URI.create(s.stream()).getPath());
		}
		Matcher m = Pattern.compile("/(live|ad)/([\\w-]+)\\.mp3").matcher(path);
		return host.equals("streams.example") && m.matches() && (m.group(1).equals("live") ? station(m.group(2)) != null : unit(m.group(2)) != null);
	}

	/**
	 * Silent MPEG-1 Layer III (32 kbit/s, 32 kHz, mono: 144-byte frames of 36 ms), in chunks of 7 frames.
	 * A station is live: it sends at the audio's own rate until the player closes the connection, or
	 * after LIVE_LIMIT_MS at most. An ad is about 3 s of audio sent in 0.6 s, then the end.
	 */
	private static void stream(HttpExchange ex, boolean live) throws IOException, InterruptedException {
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(200, 0);
		byte[] frame = new byte[144];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x18; frame[3] = (byte) 0xC0;
		OutputStream out = ex.getResponseBody();
		long end = System.currentTimeMillis() + LIVE_LIMIT_MS;
		for (int i = 0; live ? System.currentTimeMillis() < end : i < 84; i++) {
			out.write(frame);
			if (i % 7 == 6) { out.flush(); Thread.sleep(live ? 252 : 50); }
		}
		out.close();
	}

	/** A 32x32 PNG in one mid-tone colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		int h = path.hashCode(), n = 32, row = 1 + 3 * n;
		byte[] pixels = new byte[n * row];
		for (int i = 0; i < pixels.length; i++) if (i % row != 0) pixels[i] = (byte) (64 + (h >> (8 * ((i % row - 1) % 3)) & 0x7F));
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(pixels);
		}
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(UTF_8));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- helpers

	private static Station station(String id) {
		return STATIONS.stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
	}

	private static List<Station> find(Predicate<Station> test, int max) {
		return STATIONS.stream().filter(test).limit(max).toList();
	}

	private static boolean has(String text, String part) {
		return !part.isEmpty() && text.toLowerCase(Locale.ROOT).contains(part);
	}

	private static Msisdn number(String number) {
		return list(USERS.numbers()).stream().filter(n -> n.number().equals(number)).findFirst().orElse(null);
	}

	private static Country countryOf(String carid) {
		return COUNTRIES.stream().filter(c -> list(c.carriers()).stream().anyMatch(k -> String.valueOf(k.carid()).equals(carid))).findFirst().orElse(null);
	}

	private static Carrier carrier(String carid) {
		Country c = countryOf(carid);
		return c == null ? null : c.carriers().stream().filter(k -> String.valueOf(k.carid()).equals(carid)).findFirst().get();
	}

	private static Unit unit(String auid) {
		return ADS.values().stream().flatMap(List::stream).flatMap(s -> s.units().stream()).filter(u -> u.auid().equals(auid)).findFirst().orElse(null);
	}

	private static <T> List<T> list(List<T> l) {
		return l == null ? List.of() : l;
	}

	private static int integer(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String slug(String text) {
		return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			if (!p.isEmpty()) q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void json(HttpExchange ex, Object reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static <T> T read(String file, Type type) {
		try {
			return GSON.fromJson(Files.readString(DATA.resolve(file)), type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T shared(String name, T fresh) {
		return (T) SHARED.computeIfAbsent("standin." + name, k -> fresh);
	}
}
