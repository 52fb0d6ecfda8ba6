/*
 * Stand-in for the bus network's web service, which can't be had here: a small HTTP server on
 * 127.0.0.1:80 (stubs/hosts points the service's host names there) that computes every answer
 * from its data file, stubs/server/reseau.json, the clock and what the app sent. Answers are one
 * line of JSON each, in ISO-8859-1, in the formats the app parses.
 */
package reseau;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static: the data loaded by demarrer, the running server, and two maps filled by
 * requests, which outlive arreter.
 */
public final class ServiceReseau {

	/**
	 * A relative path, resolved against the working directory, so the server must be started from
	 * the folder holding stubs.
	 */
	private static final String FICHIER = "stubs/server/reseau.json";
	/**
	 * Format of the stopDay parameter: two-digit day and month, then a four-digit year, separated
	 * by slashes.
	 */
	private static final DateTimeFormatter JOUR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private static JSONObject donnees;
	private static HttpServer serveur;
	/** Riders' delay reports, in minutes, by "line/direction": the latest one counts. */
	private static final Map<String, Integer> retards = new ConcurrentHashMap<String, Integer>();
	/** The lines each phone follows, as the app sent them. */
	private static final Map<String, String> abonnements = new ConcurrentHashMap<String, String>();

	/** Starts the server once; a server already listening on the port is kept. */
	public static synchronized void demarrer() throws IOException, JSONException {
		// A non-null donnees is what marks the server as already started.
		if (donnees != null) {
			return;
		}
		// The file is read before binding. A missing or malformed file throws and leaves donnees
		// null, so a later call can try again.
		donnees = new JSONObject(new String(Files.readAllBytes(Paths.get(FICHIER)), StandardCharsets.UTF_8));
		try {
			serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException dejaLance) {
			return;
		}
		serveur.createContext("/", ServiceReseau::repondre);
		// Daemon threads don't keep the JVM running. The cached pool adds threads as requests
		// overlap.
		serveur.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "service-reseau");
			t.setDaemon(true);
			return t;
		}));
		serveur.start();
	}

	/** Stops the server, as when the service can't be reached; demarrer starts it again. */
	public static synchronized void arreter() {
		if (serveur != null) {
			serveur.stop(0);
			serveur = null;
		}
		// Clearing donnees lets demarrer reread the file. The delay and subscription maps are
		// kept.
		donnees = null;
	}

	/** The lines a phone asked alerts for, or null. */
	public static String lignesSuivies(String phoneId) {
		return abonnements.get(phoneId);
	}

	/**
	 * Any JSONException or RuntimeException in building a reply becomes a 404 with an empty body.
	 * Examples are an unknown line, a missing parameter or a bad number. IOException from sending
	 * is not caught.
	 */
	private static void repondre(HttpExchange echange) throws IOException {
		String chemin = echange.getRequestURI().getPath();
		// Only values are URL-decoded, in parametres; keys stay raw.
		Map<String, String> p = parametres(echange.getRequestURI().getRawQuery());
		Object reponse;
		try {
			if (chemin.startsWith("/pdf/") && chemin.endsWith(".pdf")) {
				// Drops the leading "/pdf/" and the trailing ".pdf", so "/pdf/L12.pdf" gives the
				// sheet name "L12".
				envoyer(echange, 200, "application/pdf", pdf(chemin.substring(5, chemin.length() - 4)));
				return;
			}
			reponse = reponse(chemin, p);
		} catch (JSONException | RuntimeException e) {
			reponse = null;
		}
		if (reponse == null) {
			envoyer(echange, 404, "text/plain", new byte[0]);
		} else {
			// Characters outside ISO-8859-1 are encoded as '?'.
			envoyer(echange, 200, "application/json; charset=ISO-8859-1", reponse.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static Object reponse(String chemin, Map<String, String> p) throws JSONException {
		switch (chemin) {
		case "/app/cw_listingLines.php":
			// Only the exact text "true" limits the list to school lines; any other value or none
			// lists every line.
			return lignes("true".equals(p.get("scolaire")), null);
		case "/app/cw_lineSearch.php":
			// The search must equal a line number exactly. With no search parameter, numero is
			// null and every line is returned.
			JSONArray trouvees = lignes(false, p.get("search"));
			return new JSONObject().put("numberResults", trouvees.length()).put("results", trouvees);
		case "/app/cw_lineDirection.php":
			return direction(ligne(p.get("lineId")));
		case "/app/cw_listStop.php":
			return arretsDeLigne(ligne(p.get("lineId")), p.get("lineDirection"));
		case "/app/cw_hourPerStop.php":
			// A missing stopId or a stopDay in another format throws here, which repondre turns
			// into a 404.
			return heures(ligne(p.get("lineId")), p.get("lineDirection"), Integer.parseInt(p.get("stopId")), LocalDate.parse(p.get("stopDay"), JOUR));
		case "/app/cw_perturbations.php":
			return new JSONObject().put("perturbation", perturbation(ligne(p.get("lineId")), p.get("lineDirection")));
		case "/app/cw_perturbationsAlert.php":
			// Looked up only to reject unknown ids before storing. ligne accepts just the plain
			// integer text, so this key matches the one perturbation builds. A later report
			// replaces an earlier one.
			ligne(p.get("lineId"));
			retards.put(p.get("lineId") + "/" + p.get("lineDirection"), Integer.parseInt(p.get("retard")));
			return new JSONObject().put("status", true);
		case "/app/push_perturbations.php":
			// A missing phoneId or lineId makes ConcurrentHashMap.put throw, giving a 404.
			abonnements.put(p.get("phoneId"), p.get("lineId"));
			return new JSONObject().put("status", true);
		case "/app/cw_geolocStop.php":
			return geoloc(ligne(p.get("lineId")), p.get("lineDirection"), Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lgn")));
		case "/app/pt_vente.php":
			JSONArray points = donnees.getJSONArray("pointsVente");
			return new JSONObject().put("resultNumber", points.length()).put("result", points);
		default:
			return null;
		}
	}

	/** Every line, or the school lines, or those numbered as searched. */
	private static JSONArray lignes(boolean scolaires, String numero) throws JSONException {
		JSONArray resultat = new JSONArray();
		JSONArray lignes = donnees.getJSONArray("lignes");
		for (int i = 0; i < lignes.length(); i++) {
			JSONObject ligne = lignes.getJSONObject(i);
			// A line is skipped when school lines are asked for and it isn't one, or when a number
			// is searched and differs.
			if ((scolaires && !ligne.getBoolean("scolaire")) || (numero != null && !numero.equals(ligne.getString("numero")))) {
				continue;
			}
			// Each field is wrapped in an object under the key "0" by zero.
			resultat.put(new JSONObject().put("lineId", zero(ligne.get("id"))).put("lineNumber", zero(ligne.get("numero")))
					.put("lineName", zero(ligne.get("nom"))));
		}
		return resultat;
	}

	private static JSONObject zero(Object valeur) throws JSONException {
		return new JSONObject().put("0", valeur);
	}

	private static JSONObject direction(JSONObject ligne) throws JSONException {
		JSONObject directions = new JSONObject();
		// Exactly directions "1" and "2" are read; a line lacking either throws and the request
		// gets a 404.
		for (String d : new String[] { "1", "2" }) {
			directions.put(d, new JSONObject().put("directionName", ligne.getJSONObject("directions").getJSONObject(d).getString("nom")));
		}
		return new JSONObject().put("lineName", ligne.getString("nom")).put("lineNumber", ligne.getString("numero")).put("direction", directions);
	}

	private static JSONObject arretsDeLigne(JSONObject ligne, String direction) throws JSONException {
		JSONArray liste = new JSONArray();
		for (int id : ordre(ligne, direction)) {
			JSONObject arret = arret(id);
			liste.put(new JSONObject().put("stopId", String.valueOf(id)).put("name", arret.getString("nom"))
					.put("locality", arret.getString("localite")).put("latitude", String.valueOf(arret.getDouble("lat")))
					.put("longitude", String.valueOf(arret.getDouble("lgn"))));
		}
		// A direction with no stops makes get(0) throw, so the reply is a 404.
		return new JSONObject().put("firstStopId", String.valueOf(ordre(ligne, direction).get(0))).put("stopPoint", liste);
	}

	/** The times at the stop that day: those gone, and those to come or a text in their place. */
	private static JSONObject heures(JSONObject ligne, String direction, int arret, LocalDate jour) throws JSONException {
		JSONObject reponse = new JSONObject();
		if (!circule(ligne, jour)) {
			// On a day the line doesn't run, the reply is an empty object.
			return reponse;
		}
		JSONArray passees = new JSONArray();
		JSONArray aVenir = new JSONArray();
		int maintenant = minutes(LocalTime.now());
		for (int minute : passages(ligne, direction, arret)) {
			// A past day puts every time in passees and a future day none. Today, a time equal to
			// the current minute still counts as to come: at 08:15 (495), 490 is past and 495 to
			// come.
			boolean passee = jour.isBefore(LocalDate.now()) || (jour.isEqual(LocalDate.now()) && minute < maintenant);
			(passee ? passees : aVenir).put(heure(minute));
		}
		reponse.put("passingTime", passees);
		// When nothing is left, a text takes the place of the array.
		reponse.put("nextPassingTime", aVenir.length() > 0 ? aVenir : "Plus de passage ce jour");
		return reponse;
	}

	private static JSONObject perturbation(JSONObject ligne, String direction) throws JSONException {
		JSONObject perturbation = new JSONObject().put("status", false).put("lepilote", false).put("retard", "").put("msg", "");
		Integer retard = retards.get(ligne.getInt("id") + "/" + direction);
		if (ligne.has("message")) {
			// A fixed message in the data wins over a rider's delay report, and only it sets
			// lepilote.
			perturbation.put("status", true).put("lepilote", true).put("msg", ligne.getString("message"));
		} else if (retard != null) {
			// For example, 45 gives "45 mn", 60 gives "1h00" and 75 gives "Plus d'1h00".
			perturbation.put("status", true).put("retard", retard < 60 ? retard + " mn" : retard == 60 ? "1h00" : "Plus d'1h00");
		}
		return perturbation;
	}

	/** The line's stop nearest the rider, and a closer stop of another line if there is one. */
	private static JSONObject geoloc(JSONObject ligne, String direction, double lat, double lgn) throws JSONException {
		int demande = -1;
		for (int id : ordre(ligne, direction)) {
			// Keeps the first stop at the smallest distance. If the direction has no stops,
			// demande stays -1, arret fails, and the reply is a 404.
			if (demande < 0 || distance(id, lat, lgn) < distance(demande, lat, lgn)) {
				demande = id;
			}
		}
		JSONObject reponse = new JSONObject();
		reponse.put("stopPoint", point(demande, lat, lgn, prochain(ligne, demande, direction))
				.put("status", distance(demande, lat, lgn) <= donnees.getInt("portee") ? 1 : 0));
		JSONObject option = new JSONObject().put("status", 0);
		double plusProche = distance(demande, lat, lgn);
		JSONArray lignes = donnees.getJSONArray("lignes");
		for (int i = 0; i < lignes.length(); i++) {
			JSONObject autre = lignes.getJSONObject(i);
			if (autre.getInt("id") == ligne.getInt("id")) {
				continue;
			}
			// Other lines are scanned in their direction-1 order. Only a stop strictly closer than
			// the best so far replaces the option, and its next passage is sought in both
			// directions.
			for (int id : ordre(autre, "1")) {
				if (distance(id, lat, lgn) < plusProche) {
					plusProche = distance(id, lat, lgn);
					option = point(id, lat, lgn, prochain(autre, id, "1", "2")).put("status", 1);
				}
			}
		}
		return reponse.put("stopPointOption", option);
	}

	private static JSONObject point(int id, double lat, double lgn, String prochain) throws JSONException {
		JSONObject arret = arret(id);
		// A distance of 1234 m gives "1.2 km". String.format uses the default locale, so a French
		// locale writes "1,2 km".
		long metres = Math.round(distance(id, lat, lgn));
		return new JSONObject().put("name", arret.getString("nom") + " (" + arret.getString("localite") + ")")
				.put("distance", metres < 1000 ? metres + " m" : String.format("%.1f km", metres / 1000.0))
				.put("nextPassingTime", prochain).put("lat", arret.getDouble("lat")).put("lgn", arret.getDouble("lgn"));
	}

	/** The next passage at the stop today in those directions, or a text when none comes. */
	private static String prochain(JSONObject ligne, int arret, String... directions) throws JSONException {
		// MAX_VALUE marks that no passage was found.
		int prochain = Integer.MAX_VALUE;
		if (circule(ligne, LocalDate.now())) {
			for (String direction : directions) {
				for (int minute : passages(ligne, direction, arret)) {
					// Minutes past 1440, from runs crossing midnight, still count as later today.
					if (minute >= minutes(LocalTime.now()) && minute < prochain) {
						prochain = minute;
					}
				}
			}
		}
		return prochain == Integer.MAX_VALUE ? "Pas de passage aujourd'hui" : heure(prochain);
	}

	/**
	 * The stops of a line in travel order: direction 1 as listed, direction 2 the other way, or the
	 * direction's own list where it serves fewer stops.
	 */
	private static List<Integer> ordre(JSONObject ligne, String direction) throws JSONException {
		List<Integer> ordre = new ArrayList<Integer>();
		// optJSONObject gives null for an absent direction, which falls back to the line's shared
		// list.
		JSONObject sens = ligne.getJSONObject("directions").optJSONObject(direction);
		JSONArray propres = sens == null ? null : sens.optJSONArray("arrets");
		if (propres != null) {
			for (int i = 0; i < propres.length(); i++) {
				ordre.add(propres.getInt(i));
			}
			return ordre;
		}
		JSONArray arrets = ligne.getJSONArray("arrets");
		for (int i = 0; i < arrets.length(); i++) {
			// For direction "2" each stop is inserted at the front, so [A, B, C] becomes [C, B,
			// A]. Any other direction keeps the listed order.
			ordre.add("2".equals(direction) ? 0 : ordre.size(), arrets.getInt(i));
		}
		return ordre;
	}

	/** The minutes of the day at which the line's buses in that direction pass the stop. */
	private static List<Integer> passages(JSONObject ligne, String direction, int arret) throws JSONException {
		List<Integer> passages = new ArrayList<Integer>();
		if (!ordre(ligne, direction).contains(arret)) {
			return passages;
		}
		JSONArray arrets = ligne.getJSONArray("arrets");
		JSONArray minutes = ligne.getJSONArray("minutes");
		// The last minutes entry is the full run time. In direction 2 a stop's offset is the total
		// minus its own: with minutes [0, 5, 12], the middle stop is passed 7 minutes after each
		// departure.
		int total = minutes.getInt(minutes.length() - 1);
		for (int i = 0; i < arrets.length(); i++) {
			// A stop listed twice on a line gets passages for each occurrence.
			if (arrets.getInt(i) == arret) {
				int ecart = "2".equals(direction) ? total - minutes.getInt(i) : minutes.getInt(i);
				JSONArray departs = ligne.getJSONObject("directions").getJSONObject(direction).getJSONArray("departs");
				for (int j = 0; j < departs.length(); j++) {
					// Departures are parsed by LocalTime, so they must read as HH:mm or HH:mm:ss.
					passages.add(minutes(LocalTime.parse(departs.getString(j))) + ecart);
				}
			}
		}
		return passages;
	}

	private static boolean circule(JSONObject ligne, LocalDate jour) throws JSONException {
		JSONArray jours = ligne.getJSONArray("jours");
		for (int i = 0; i < jours.length(); i++) {
			// Days use ISO numbering, Monday 1 to Sunday 7.
			if (jours.getInt(i) == jour.getDayOfWeek().getValue()) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject ligne(String id) throws JSONException {
		JSONArray lignes = donnees.getJSONArray("lignes");
		for (int i = 0; i < lignes.length(); i++) {
			// The id is compared as text, so "07" or a null id matches no line and throws below.
			if (String.valueOf(lignes.getJSONObject(i).getInt("id")).equals(id)) {
				return lignes.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("unknown line " + id);
	}

	private static JSONObject arret(int id) throws JSONException {
		JSONArray arrets = donnees.getJSONArray("arrets");
		for (int i = 0; i < arrets.length(); i++) {
			if (arrets.getJSONObject(i).getInt("id") == id) {
				return arrets.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("unknown stop " + id);
	}

	/** Metres between the stop and a position, on the sphere. */
	private static double distance(int id, double lat, double lgn) throws JSONException {
		JSONObject arret = arret(id);
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(arret.getDouble("lat"));
		double dp = p2 - p1, dl = Math.toRadians(arret.getDouble("lgn") - lgn);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		// Haversine formula with a 6371 km earth radius. For example, 0.01 degree of latitude
		// gives about 1112 m.
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static int minutes(LocalTime heure) {
		return heure.getHour() * 60 + heure.getMinute();
	}

	private static String heure(int minutes) {
		// Hours wrap past midnight: 1470 minutes gives "00:30".
		return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
	}

	private static Map<String, String> parametres(String requete) {
		Map<String, String> parametres = new HashMap<String, String>();
		if (requete != null) {
			for (String paire : requete.split("&")) {
				int egal = paire.indexOf('=');
				// Pairs without '=' or with an empty name are skipped. A repeated name keeps its
				// last value, and '+' decodes to a space.
				if (egal > 0) {
					parametres.put(paire.substring(0, egal), URLDecoder.decode(paire.substring(egal + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return parametres;
	}

	/** A one-page PDF whose text names the sheet. */
	private static byte[] pdf(String nom) {
		// Parentheses and backslashes are removed so the name can't end or escape the PDF string
		// literal.
		String texte = "BT /F1 20 Tf 72 760 Td (" + nom.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objets = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + texte.length() + ">>\nstream\n" + texte + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// The table lists five objects plus the free entry 0. Each entry is exactly 20 bytes, as
		// the format requires.
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objets.length; i++) {
			// Each offset is taken before its object is appended. Characters equal bytes in
			// ISO-8859-1, so offsets are byte positions.
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objets[i]).append("\nendobj\n");
		}
		// startxref must point at the "xref" keyword, which starts right after the last object.
		int debutXref = pdf.length();
		pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(debutXref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void envoyer(HttpExchange echange, int code, String type, byte[] corps) throws IOException {
		echange.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpServer that no body follows; otherwise the exact length is
		// sent.
		echange.sendResponseHeaders(code, corps.length == 0 ? -1 : corps.length);
		// Closing the body stream completes the exchange.
		try (OutputStream sortie = echange.getResponseBody()) {
			sortie.write(corps);
		}
	}
}
