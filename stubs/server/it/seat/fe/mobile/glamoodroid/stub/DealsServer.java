// Stand-in for the deals server the app reaches through GlamooConnector and its web pages (tests only):
// an HTTPS server on 127.0.0.1 that answers from the seed file deals-seed.txt and keeps its state in memory.
package it.seat.fe.mobile.glamoodroid.stub;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class DealsServer implements AutoCloseable {

	/** One seed block ("[kind id]" and its "key = value" lines); changes are written back into it. */
	static final class Rec extends LinkedHashMap<String, String> {
		final String kind, id;
		Rec(String kind, String id) { this.kind = kind; this.id = id; }
		String s(String k) { return get(k); }
		String s(String k, String def) { String v = get(k); return v == null ? def : v; }
		double d(String k) { String v = get(k); return v == null ? 0 : Double.parseDouble(v); }
		boolean on(String k) { return "1".equals(get(k)); }
	}

	/** Small builder for the reply XML. */
	static final class XmlReply {
		final StringBuilder b = new StringBuilder();
		XmlReply open(String t) { b.append('<').append(t).append('>'); return this; }
		XmlReply close(String t) { b.append("</").append(t).append('>'); return this; }
		XmlReply el(String t, Object v) {
			if (v == null) return this;
			open(t).b.append(v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			return close(t);
		}
		XmlReply error(String id) { return id == null ? raw("<error/>") : open("error").el("id", id).close("error"); }
		XmlReply raw(String s) { b.append(s); return this; }
		public String toString() { return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + b; }
	}

	private static final List<String> KINDS = Arrays.asList("mangiare_bene", "shopping", "salute_bellezza", "viaggi_weekend", "tempo_libero");
	private static final String[][] GROUPS = { { "restaurants", "food" }, { "fashion", "gadgets", "home", "wear", "technology", "brand" },
			{ "health" }, { "hotelstravel" }, { "events", "experiences", "club", "services" } };

	private final HttpsServer server;
	private final Map<String, Map<String, Rec>> data = new LinkedHashMap<>();
	private final Map<String, Rec> sessions = new HashMap<>();
	private final List<String> shares = new ArrayList<>();
	private int nextId = 20000;
	private byte[] png;

	/** Starts the stand-in and points the app at it ("environment" preference of UserInfo). */
	public static DealsServer start(Context context) throws Exception {
		DealsServer s = new DealsServer();
		context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("environment", s.host()).commit();
		return s;
	}

	/** Starts the stand-in without touching any preference. */
	public DealsServer() throws Exception {
		load();
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/tls/server.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", this::handle);
		server.start();
	}

	/** The value written to the "environment" preference, e.g. "localhost:43210". */
	public String host() { return "localhost:" + server.getAddress().getPort(); }

	public String url() { return "https://" + host(); }

	/** The shares received, as "user deal token". */
	public List<String> shares() { return shares; }

	@Override
	public void close() { server.stop(0); }

	// ---- seed and lookups ----

	private void load() throws Exception {
		Rec r = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(DealsServer.class.getResourceAsStream("/deals-seed.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				if (line.startsWith("[")) {
					String[] h = line.substring(1, line.length() - 1).trim().split("\\s+");
					r = new Rec(h[0], h[1]);
					data.computeIfAbsent(h[0], k -> new LinkedHashMap<>()).put(h[1], r);
				} else {
					int eq = line.indexOf('=');
					r.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}
	}

	private Rec rec(String kind, String id) { return id == null ? null : all(kind).stream().filter(x -> x.id.equals(id)).findFirst().orElse(null); }

	private List<Rec> all(String kind) { return new ArrayList<>(data.computeIfAbsent(kind, k -> new LinkedHashMap<>()).values()); }

	private List<Rec> where(String kind, String key, String value) {
		List<Rec> l = new ArrayList<>();
		for (Rec x : all(kind)) if (value.equals(x.s(key))) l.add(x);
		return l;
	}

	private Rec add(String kind) {
		Rec r = new Rec(kind, "" + nextId++);
		data.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(r.id, r);
		return r;
	}

	private Rec userByEmail(String email) {
		for (Rec u : all("user")) if (u.s("email").equalsIgnoreCase(email)) return u;
		return null;
	}

	/** The user of a session, only when the username sent with it matches. */
	private Rec user(String session, String username) {
		Rec u = sessions.get(session);
		return u != null && u.s("email").equalsIgnoreCase(username) ? u : null;
	}

	/** Opens a session for the user and returns its cookie. */
	private String login(Rec u) {
		String cookie = UUID.randomUUID().toString().replace("-", "");
		sessions.put(cookie, u);
		return cookie;
	}

	/** Days from today ("+30", "-5") as a date. */
	private static Date day(String offset) { return new Date(System.currentTimeMillis() + Long.parseLong(offset.replace("+", "")) * 86400000L); }

	private static String date(String offset) { return offset == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(day(offset)); }

	private static String group(String category) {
		for (int i = 0; i < GROUPS.length; i++) if (Arrays.asList(GROUPS[i]).contains(category)) return KINDS.get(i);
		return "";
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static double[] pos(String latLon) {
		try {
			String[] p = latLon.split(",");
			return new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
		} catch (Exception e) {
			return new double[] { 41.89, 12.46 };
		}
	}

	private static int num(String s, int def) {
		try { return Integer.parseInt(s); } catch (Exception e) { return def; }
	}

	private Rec merchant(Rec deal) { return rec("merchant", deal.s("merchant")); }

	private double dist(Rec deal, double[] p) { Rec m = merchant(deal); return km(p[0], p[1], m.d("lat"), m.d("lon")); }

	private List<Rec> sons(Rec deal) { return where("deal", "father", deal.id); }

	/** Price and full value of a deal; a father shows its cheapest son. */
	private double[] prices(Rec deal) {
		Rec p = deal;
		for (Rec s : sons(deal)) if (p == deal || s.d("price") < p.d("price")) p = s;
		return new double[] { p.d("price"), p.d("value") };
	}

	private static String pct(double[] pv) { return pv[1] <= 0 ? "0" : "" + (pv[1] - pv[0]) * 100 / pv[1]; }

	private String img(String name) { return url() + "/img/" + name + ".png"; }

	/** Deals shown in lists (no sons), in the given categories (null: all). */
	private List<Rec> listable(String categories) {
		List<String> cats = categories == null ? null : Arrays.asList(categories.split(":"));
		List<Rec> l = new ArrayList<>();
		for (Rec d : all("deal")) if (d.s("father") == null && (cats == null || cats.contains(d.s("category")))) l.add(d);
		return l;
	}

	private Set<String> wishes(Rec u) {
		return new LinkedHashSet<>(Arrays.asList(u.s("wishlist", "").split(",")));
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out;
			String type = "text/xml; charset=utf-8";
			synchronized (this) {
				if (path.startsWith("/iphone/glamoo/")) {
					String[] p = path.substring("/iphone/glamoo/".length()).split("/", -1);
					out = api(p, body).getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/img/")) {
					out = png();
					type = "image/png";
				} else {
					out = page(path, query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				}
			}
			ex.getResponseHeaders().add("Content-Type", type);
			ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
			if (out != null) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		} catch (Exception e) {
			e.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String q) throws Exception {
		Map<String, String> m = new HashMap<>();
		if (q != null) for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) m.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private byte[] png() throws Exception {
		if (png == null) {
			BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) im.setRGB(x, y, 0xE8B020);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(im, "png", bo);
			png = bo.toByteArray();
		}
		return png;
	}

	private String page(String path, Map<String, String> q) {
		StringBuilder h = new StringBuilder("<html><body>");
		Rec u = user(q.get("sessionID"), q.get("username"));
		if (path.startsWith("/index.php/pagamento")) {
			Rec d = rec("deal", q.get("dealID"));
			h.append("<h1>Pagamento</h1><p>Offerta: ").append(d == null ? "sconosciuta" : d.s("title") + " - euro " + d.s("price"))
					.append("</p><p>Utente: ").append(u == null ? "non riconosciuto" : u.s("email"))
					.append("</p><p>Sede: ").append(q.get("sedeID")).append(" Variante: ").append(q.get("variantID"))
					.append("</p><p>Azione: ").append(q.get("action")).append("</p><p>Stato: non pagato</p>");
		} else if (path.startsWith("/index.php/carte")) {
			h.append("<h1>Carte memorizzate</h1><ul>");
			if (u != null && u.s("cards") != null) for (String c : u.s("cards").split(",")) h.append("<li>").append(c.trim()).append("</li>");
			h.append("</ul>");
		} else {
			h.append("<p>").append(path).append("</p>");
		}
		return h.append("</body></html>").toString();
	}

	private String api(String[] p, String body) throws Exception {
		String m = p[0];
		String[] a = new String[Math.max(p.length, 16)];
		Arrays.fill(a, "");
		System.arraycopy(p, 1, a, 0, p.length - 1);
		switch (m) {
		case "get_top_10": {
			double[] pos = pos(a[4]);
			List<Rec> l = listable(null);
			l.sort(Comparator.comparingDouble(d -> -d.d("bought")));
			return deals(l.subList(0, Math.min(10, l.size())), pos, false);
		}
		case "get_deal_primo_piano": {
			double[] pos = pos(a[5]);
			List<Rec> l = new ArrayList<>();
			for (Rec d : listable(a[6])) if (d.on("highlight") && (num(a[4], -1) == -1 || a[4].equals(merchant(d).s("city")))) l.add(d);
			l.sort(Comparator.comparingDouble(d -> dist(d, pos)));
			// near the position: the deals within 100 km, or all of them when none is that close
			List<Rec> near = new ArrayList<>();
			for (Rec d : l) if (dist(d, pos) <= 100) near.add(d);
			return deals(near.isEmpty() ? l : near, pos, false);
		}
		case "get_deal_near": {
			double[] pos = pos(a[5]);
			List<Rec> l = listable(a[6]);
			l.sort(Comparator.comparingDouble(d -> dist(d, pos)));
			int start = num(a[7], 1), end = num(a[8], 15);
			List<Rec> page = l.subList(Math.min(start - 1, l.size()), Math.min(end, l.size()));
			return deals(page, pos, end >= l.size());
		}
		case "get_deal_feed_list": {
			double[] pos = pos(a[7]);
			List<Rec> l = new ArrayList<>();
			if ("shortListed".equals(a[9])) {
				Rec u = user(a[1], a[3]);
				if (u == null) return new XmlReply().open("deals-list").error("101").close("deals-list").toString();
				for (String id : wishes(u)) if (rec("deal", id) != null) l.add(rec("deal", id));
			} else {
				for (Rec d : listable(a[8])) if (d.s("merchant").equals(a[4])) l.add(d);
			}
			int start = num(a[10], 1), end = num(a[11], 65535);
			return deals(l.subList(Math.min(start - 1, l.size()), Math.min(end, l.size())), pos, false);
		}
		case "get_deal_detail": return detail(rec("deal", a[4]), user(a[1], a[3]));
		case "get_merchant_details": {
			Rec me = rec("merchant", a[4]);
			XmlReply x = new XmlReply().open("merchant-detail");
			if (me == null) return x.error("100").close("merchant-detail").toString();
			x.el("id", me.id).el("merchant-name", me.s("name")).el("address", me.s("address")).el("phone", me.s("phone"))
					.el("summary", me.s("summary")).el("description", me.s("description")).el("latitude", me.s("lat")).el("longitude", me.s("lon"))
					.el("merchant-retina-image", img("merchant-" + me.id))
					.open("images").open("images-list").open("image").el("image-path", img("merchant-" + me.id)).close("image").close("images-list").close("images");
			return x.error(null).close("merchant-detail").toString();
		}
		case "get_province_list": return cities(all("city"));
		case "get_register_city": {
			List<Rec> l = all("city");
			l.sort(Comparator.comparing(c -> c.s("name")));
			return cities(l.subList(Math.min(num(a[5], 1) - 1, l.size()), Math.min(num(a[6], 120), l.size())));
		}
		case "get_friends_list": {
			Rec u = user(a[1], a[3]);
			XmlReply x = new XmlReply().open("friend-list");
			if (u != null) for (Rec f : where("friend", "user", u.id))
				x.open("friend").el("id", f.id).el("sn-username", f.s("email")).el("sn-name", f.s("name"))
						.el("sn-surname", f.s("surname")).el("sn-picture", img("friend-" + f.id)).close("friend");
			return x.error(u == null ? "101" : null).close("friend-list").toString();
		}
		case "get_social_feed": {
			Rec u = user(a[1], a[3]);
			XmlReply x = new XmlReply().open("updates-list");
			if (u != null) for (Rec n : where("news", "user", u.id))
				x.open("update").el("sn-picture", img("friend")).el("sn-name", n.s("name")).el("sn-surname", n.s("surname"))
						.el("update-date", new SimpleDateFormat("dd/MM/yyyy").format(day(n.s("date", "0")))).el("update-text", n.s("text"))
						.el("object-ID", n.s("deal")).close("update");
			return x.error(u == null ? "101" : null).close("updates-list").toString();
		}
		case "get_per_user_feed": return feed(user(a[1], a[3]), a[5], a[6]);
		case "get_voucher_detail": return voucher(user(a[1], a[3]), rec("voucher", a[5]));
		case "get_user_details": {
			Rec u = user(a[1], a[3]);
			XmlReply x = new XmlReply().open("user-detail");
			if (u != null) {
				int cards = u.s("cards") == null ? 0 : u.s("cards").split(",").length;
				x.el("id", u.id).el("name", u.s("name")).el("surname", u.s("surname")).el("num-card", cards).el("sharing-obj", u.on("sharing") ? "1" : "0");
			}
			return x.error(u == null ? "101" : null).close("user-detail").toString();
		}
		case "get_local_notification_list": {
			double[] pos = pos(a[2]);
			List<String> kinds = a[3].isEmpty() ? KINDS : Arrays.asList(a[3].split(":"));
			XmlReply x = new XmlReply().open("notification-list");
			List<Rec> l = new ArrayList<>();
			for (Rec n : all("notification")) {
				Rec d = rec("deal", n.s("deal"));
				String kind = d == null ? n.s("category") : group(d.s("category"));
				if (kinds.contains(kind) && km(pos[0], pos[1], n.d("lat"), n.d("lon")) <= 50) l.add(n);
			}
			if (!l.isEmpty()) x.el("id", "1");
			for (Rec n : l) {
				Rec d = rec("deal", n.s("deal"));
				x.open("notification").el("id", n.id).el("deal-ID", n.s("deal")).el("category", d == null ? n.s("category") : group(d.s("category")))
						.el("text", n.s("text")).el("latitude", n.s("lat")).el("longitude", n.s("lon")).el("radius", n.s("radius"))
						.el("start-time", n.s("start")).el("end-time", n.s("end"))
						.el("end-date", new SimpleDateFormat("yyyy-MM-dd").format(day(n.s("ends")))).close("notification");
			}
			return x.error(null).close("notification-list").toString();
		}
		case "set_shortlist_deal": {
			Rec u = user(a[1], a[3]);
			XmlReply x = new XmlReply().open("shortlist-deal").el("id", a[4]);
			if (u == null || rec("deal", a[4]) == null) return x.el("result", "false").error(u == null ? "101" : "100").close("shortlist-deal").toString();
			Set<String> w = wishes(u);
			w.remove("");
			if ("true".equals(a[5])) w.add(a[4]); else w.remove(a[4]);
			u.put("wishlist", String.join(",", w));
			return x.el("result", "true").error(null).close("shortlist-deal").toString();
		}
		case "set_user_sharing_obj": {
			Rec u = user(a[2], a[3]);
			if (u != null) u.put("sharing", "true".equals(a[4]) || "1".equals(a[4]) ? "1" : "0");
			return new XmlReply().open("result").el("result", u == null ? "false" : "true").error(u == null ? "101" : null).close("result").toString();
		}
		case "share_object": {
			Rec u = user(a[1], a[3]);
			if (u != null) shares.add(u.s("email") + " " + a[4] + " " + a[7]);
			return new XmlReply().open("result").el("result", u == null ? "false" : "true").error(u == null ? "101" : null).close("result").toString();
		}
		case "redeem_coupon_iPhone": {
			Rec u = user(a[1], a[3]);
			Rec v = rec("voucher", a[5]);
			XmlReply x = new XmlReply().open("coupon-iphone").el("id", a[5]);
			if (u == null) return x.el("result", "false").error("101").close("coupon-iphone").toString();
			boolean ok = v != null && u.id.equals(v.s("user")) && current(v);
			if (ok) v.put("used", "0");
			return x.el("result", ok ? "true" : "false").error(null).close("coupon-iphone").toString();
		}
		case "login": case "register_user": case "login_social_network": case "get_free_gpass": case "send_deal_review":
			return post(m, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
		default:
			return new XmlReply().open("result").error("100").close("result").toString();
		}
	}

	private String post(String m, Document doc) {
		Map<String, String> in = new HashMap<>();
		org.w3c.dom.NodeList n = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < n.getLength(); i++) in.put(n.item(i).getNodeName(), n.item(i).getTextContent().trim());
		switch (m) {
		case "login": {
			Rec u = userByEmail(in.getOrDefault("username", ""));
			String err = u == null ? "111" : !u.s("password").equals(in.get("password")) ? "101" : null;
			return userReply("login-output", u, err == null ? login(u) : null, err);
		}
		case "register_user": {
			String email = in.getOrDefault("email", "");
			Rec city = null;
			for (Rec c : all("city")) if (c.id.equals(in.get("citta")) || c.s("name").equalsIgnoreCase(in.get("citta"))) city = c;
			String err = userByEmail(email) != null ? "102" : city == null ? "105" : null;
			Rec u = null;
			if (err == null) {
				u = add("user");
				u.put("email", email);
				u.put("password", in.get("password"));
				u.put("city", city.id);
				u.put("sharing", "1");
			}
			return userReply("register-output", u, u == null ? null : login(u), err);
		}
		case "login_social_network": {
			String sid = in.getOrDefault("id_social_network", "");
			if (in.getOrDefault("access_token", "").isEmpty() || in.get("access_token").equals("null") || sid.isEmpty()) return userReply("login-output", null, null, "120");
			Rec u = where("user", "social", sid).stream().findFirst().orElse(null);
			if (u == null) {
				u = add("user");
				u.put("email", "social" + sid + "@example.com");
				u.put("password", UUID.randomUUID().toString());
				u.put("social", sid);
				u.put("sharing", "1");
			}
			return userReply("login-output", u, login(u), null);
		}
		case "get_free_gpass": {
			Rec u = user(in.get("session"), in.get("username"));
			Rec d = rec("deal", in.get("id_deal"));
			XmlReply x = new XmlReply().open("get-free-gpass-result");
			String err = u == null ? "101" : d == null || d.d("price") != 0 || d.on("soldout") ? "100" : null;
			if (err != null) return x.el("result", "KO").error(err).close("get-free-gpass-result").toString();
			Rec v = add("voucher");
			String to = in.getOrDefault("gift_recipient", "");
			Rec owner = to.isEmpty() ? u : userByEmail(to);
			v.put("user", owner == null ? "" : owner.id);
			v.put("deal", d.id);
			v.put("validity", "+30");
			if (!in.getOrDefault("id_sede", "").isEmpty()) v.put("sede", in.get("id_sede"));
			if (!in.getOrDefault("id_variant", "").isEmpty()) v.put("variant", in.get("id_variant"));
			if (!to.isEmpty()) {
				v.put("giver", u.id);
				v.put("gift", to);
				v.put("message", in.get("gift_message"));
			}
			d.put("bought", "" + (int) (d.d("bought") + 1));
			return x.el("id", v.id).el("result", "OK").error(null).close("get-free-gpass-result").toString();
		}
		default: { // send_deal_review
			Rec u = user(in.get("session_id"), in.get("email"));
			Rec d = rec("deal", in.get("deal_id"));
			XmlReply x = new XmlReply().open("send-deal-review-result");
			if (u == null || d == null) return x.el("result", "Error").error(u == null ? "101" : "100").close("send-deal-review-result").toString();
			Rec r = add("review");
			r.put("deal", d.id);
			r.put("name", u.s("name", u.s("email").split("@")[0]) + (u.s("surname") == null ? "" : " " + u.s("surname").charAt(0) + "."));
			r.put("stars", "" + Math.max(1, Math.min(5, num(in.get("like"), 5))));
			r.put("text", in.get("text"));
			return x.el("id", r.id).el("username", u.s("email")).el("like", r.s("stars")).el("result", "Success").error(null).close("send-deal-review-result").toString();
		}
		}
	}

	private String userReply(String root, Rec u, String cookie, String err) {
		XmlReply x = new XmlReply().open(root);
		if (cookie != null) x.open("user").el("cookie", cookie).el("id", u.id).el("username", u.s("email")).el("sharing-obj", u.on("sharing") ? "1" : "0").close("user");
		return x.error(err).close(root).toString();
	}

	// ---- replies ----

	private String deals(List<Rec> l, double[] pos, boolean endMarker) {
		XmlReply x = new XmlReply().open("deals-list");
		for (Rec d : l) {
			double[] pv = prices(d);
			Rec me = merchant(d);
			x.open("deal").el("id", d.id).el("img-retina", img("deal-" + d.id)).el("img-big", img("deal-" + d.id));
			if (d.on("highlight")) x.el("red-stripe", img("stripe-red"));
			if (d.on("soldout")) x.el("big-stripe", img("stripe-soldout"));
			x.el("distance", String.format(java.util.Locale.ROOT, "%.2f", dist(d, pos))).el("merchant-name", me.s("name"))
					.el("type", d.s("type", "DO")).el("subject", d.s("subject")).el("claim", d.s("claim")).el("deal-title", d.s("title"))
					.el("is-father", sons(d).isEmpty() ? "0" : "1").el("price", pv[1]).el("discount", pct(pv)).el("category", d.s("category"))
					.el("latitude", me.s("lat")).el("longitude", me.s("lon")).close("deal");
		}
		if (endMarker) x.raw("<deal/>");
		return x.close("deals-list").toString();
	}

	private String cities(List<Rec> l) {
		XmlReply x = new XmlReply().open("city-list");
		for (Rec c : l) x.open("city").el("id", c.id).el("city-name", c.s("name")).el("latitude", c.s("lat")).el("longitude", c.s("lon")).close("city");
		return x.close("city-list").toString();
	}

	private XmlReply images(XmlReply x, String wrap, String list, Rec d) {
		return x.open(wrap).open(list).open("image").el("image-path", img("deal-" + d.id)).close("image")
				.open("image").el("image-path", img("deal-" + d.id + "-2")).close("image").close(list).close(wrap);
	}

	private String detail(Rec d, Rec u) {
		XmlReply x = new XmlReply().open("deal-detail");
		if (d == null) return x.error("100").close("deal-detail").toString();
		Rec me = merchant(d);
		Rec city = rec("city", me.s("city"));
		Rec father = rec("deal", d.s("father"));
		List<Rec> sons = sons(d), sedi = where("sede", "deal", d.id), variants = where("variant", "deal", d.id), reviews = where("review", "deal", d.id);
		double[] pv = prices(d);
		int wished = 0;
		for (Rec o : all("user")) if (wishes(o).contains(d.id)) wished++;
		double stars = 0;
		for (Rec r : reviews) stars += r.d("stars");
		x.el("id", d.id).el("id-merchant", me.id).el("merchant-name", me.s("name")).el("merchant-image", img("merchant-" + me.id))
				.el("merchant-retina-image", img("merchant-" + me.id)).el("merchant-city", city == null ? null : city.s("name"))
				.el("merchant-discount", pct(pv)).el("category", d.s("category")).el("type", d.s("type", "DO")).el("deal-title", d.s("title"))
				.el("claim", d.s("claim")).el("subject", d.s("subject")).el("summary", d.s("claim"))
				.el("description", d.s("description", d.s("title") + " presso " + me.s("name") + ". " + me.s("description")))
				.el("discount", pct(pv)).el("total-value", pv[1])
				.el("expiration-date", date(d.s("expires", "+30"))).el("price", pv[0]).el("final-price", pv[0])
				.el("soldout", d.on("soldout") ? "1" : "0").el("status", "1")
				.el("latitude", me.s("lat")).el("longitude", me.s("lon")).el("merchant-address", me.s("address"))
				.el("shortlist", u != null && wishes(u).contains(d.id) ? wished : 0)
				.el("product", d.on("product") ? "1" : "0").el("multiprice", sons.isEmpty() ? "0" : "1")
				.el("conditions", "Valido fino alla scadenza. Prenotazione consigliata. Non cumulabile con altre offerte.")
				.el("numero-liked", reviews.isEmpty() ? 0 : stars / reviews.size())
				.el("has-variants", variants.isEmpty() ? "0" : "1").el("is-father", sons.isEmpty() ? "0" : "1").el("multisede", sedi.isEmpty() ? "0" : "1");
		if (d.on("highlight")) x.el("red-stripe", img("stripe-red")).el("retina-red-stripe", img("stripe-red"));
		if (d.on("soldout")) x.el("big-stripe", img("stripe-soldout")).el("retina-big-stripe", img("stripe-soldout"));
		images(x, "retina-images", "img-retina-list", d);
		images(x, "big-images", "img-big-list", d);
		x.open("reviews").open("reviews-list");
		for (Rec r : reviews) x.open("review").el("name", r.s("name")).el("smile-status", r.s("stars")).el("text-review", r.s("text")).close("review");
		x.close("reviews-list").close("reviews");
		if (!variants.isEmpty()) {
			String[] t = d.s("variant-types", "Scelta:Opzione").split(":");
			x.raw("<variants-list variant-type-1=\"" + t[0] + "\" variant-type-2=\"" + t[1] + "\">");
			Set<String> firsts = new LinkedHashSet<>();
			for (Rec v : variants) firsts.add(v.s("first"));
			for (String f : firsts) {
				x.open("variant-1").el("value", f).open("variants-2-list");
				for (Rec v : variants) if (f.equals(v.s("first")))
					x.open("variant-2").el("id", v.id).el("value", v.s("second", "empty")).el("quantity", v.s("quantity")).el("residual-quantity", v.s("left")).close("variant-2");
				x.close("variants-2-list").close("variant-1");
			}
			x.close("variants-list");
		}
		if (!sedi.isEmpty()) {
			x.open("sedi");
			for (Rec s : sedi) sede(x, s);
			x.close("sedi");
		}
		if (!sons.isEmpty()) {
			x.open("deal-son-list");
			for (Rec s : sons) {
				double[] sp = prices(s);
				x.open("deal-son").el("deal-son-id", s.id).el("deal-son-sub", s.s("subject")).el("deal-son-price", sp[1]).el("deal-son-discount", pct(sp))
						.el("deal-son-img-path", img("deal-" + s.id)).el("deal-son-final-price", sp[0])
						.el("deal-son-soldout", s.on("soldout") ? "1" : "0");
				if (s.on("soldout")) x.el("deal-son-big-stripe", img("stripe-soldout"));
				x.close("deal-son");
			}
			x.close("deal-son-list");
		}
		if (father != null)
			x.open("deal-parent").close("deal-parent");
		return x.error(null).close("deal-detail").toString();
	}

	private void sede(XmlReply x, Rec s) {
		x.open("sede").el("id-sede", s.id).el("city", s.s("city")).el("address", s.s("address")).el("phone", s.s("phone")).close("sede");
	}

	private List<Rec> vouchers(Rec u) {
		List<Rec> l = new ArrayList<>();
		for (Rec v : all("voucher")) if (u.id.equals(v.s("user")) || u.id.equals(v.s("giver"))) l.add(v);
		return l;
	}

	private static boolean current(Rec v) { return v.s("used") == null && day(v.s("validity")).after(new Date()); }

	private String feed(Rec u, String type, String order) {
		XmlReply x = new XmlReply().open("per-user-feed");
		if (u == null) return x.error("101").close("per-user-feed").toString();
		boolean history = "history".equals(type);
		List<Rec> l = new ArrayList<>();
		for (Rec v : vouchers(u)) if (current(v) != history) l.add(v);
		l.sort("sc".equals(order) ? Comparator.comparing(v -> day(v.s("validity"))) : Comparator.comparing(v -> Integer.valueOf(v.id)));
		String wrap = history ? "history" : "voucher", list = history ? "history-list" : "voucher-list";
		x.el("id", u.id).el("size", l.size()).open(wrap).open(list);
		for (Rec v : l) {
			Rec d = rec("deal", v.s("deal")), me = merchant(d);
			x.open("voucher-info").el("id", v.id).el("merchant-name", me.s("name")).el("img-big", img("deal-" + d.id)).el("deal-title", d.s("title"))
					.el("text", d.s("claim")).el("expiration-date", date(v.s("validity")))
					.el("status", v.s("used") != null ? "usato" : history ? "scaduto" : "attivo").el("product", d.on("product") ? "1" : "0")
					.el("is-gift", v.s("gift") != null ? "1" : "0").close("voucher-info");
		}
		return x.close(list).close(wrap).error(null).close("per-user-feed").toString();
	}

	private String voucher(Rec u, Rec v) {
		XmlReply x = new XmlReply().open("voucher-detail");
		if (u == null || v == null || !vouchers(u).contains(v)) return x.error(u == null ? "101" : "100").close("voucher-detail").toString();
		Rec d = rec("deal", v.s("deal")), me = merchant(d), s = rec("sede", v.s("sede")), va = rec("variant", v.s("variant"));
		x.el("id", v.id).el("id-deal", d.id).el("title", d.s("title")).el("codice-1", "DA" + v.id).el("codice-2", "B" + (Integer.parseInt(v.id) * 7 % 10000))
				.el("is-gift", v.s("gift") != null ? "1" : "0").el("gift-email", v.s("gift")).el("product", d.on("product") ? "1" : "0")
				.el("validity", date(v.s("validity"))).el("type", d.s("type", "DO")).el("qr-image-url", img("qr-" + v.id))
				.el("status", v.s("used") != null ? "1" : "0");
		if (s == null) {
			x.open("sede").el("id-sede", "0").el("city", me.s("address").replaceAll(".*, ", "")).el("address", me.s("address")).el("phone", me.s("phone")).close("sede");
		} else {
			sede(x, s);
		}
		if (va != null) {
			String[] t = d.s("variant-types", "Scelta:Opzione").split(":");
			x.open("variant").el("type-1", t[0]).el("value-1", va.s("first"));
			if (!"empty".equals(va.s("second", "empty"))) x.el("type-2", t[1]).el("value-2", va.s("second"));
			x.close("variant");
		}
		return x.error(null).close("voucher-detail").toString();
	}
}
