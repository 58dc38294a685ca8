package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stand-in for the TestAndSmile portal service, which can't be had: a local HTTP server (see
 * HttpStandIn) for one client, with its users, its database and its files. It does what the app's
 * requests to TestAndSmileService/... expect:
 * - "TestAndSmileService" opens a session (Set-Cookie SessionId); "Login" with
 *   "Authorization: email:password" logs a user of the client in; "Logout" ends the session.
 *   Refusals are 401 with a "$$" line the app shows.
 * - "GetInfo" lists the client's users (number, name, e-mail, PBKDF2 hash of
 *   password + E-MAIL + "1070" in the form "sha1:iterations:bytes:salt:hash", permission,
 *   inspector) and the reports and pictures already received, in "#@USERS@#", "#@PDF@#", "#@JPG@#"
 *   parts.
 * - "UploadFile?file=.." (PUT) takes the zip: the database at its top level, Reports/*.pdf and
 *   Pictures/*.jpg, which it keeps; the answer is a zip with the client's database under the name
 *   of the uploaded one (the database it holds, or on the first sync the uploaded one, which it
 *   keeps) and the files it holds (Logo/logo.png, Inspectors/Signatures/*.png, EuP/...).
 * - "GetStatus?file=.." is 200 once that answer is there; "LoadFile?file=.." gives it.
 */
public class PortalStandIn extends HttpStandIn {

	private static final String SERVICE = "TestAndSmileService/";

	private static class User {
		String email;
		String password;
		String record;
	}

	private final SecureRandom random = new SecureRandom();
	private final String clientNumber;
	private final String clientName;
	private final List<User> users = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();	// session id -> user logged in, null before
	private final Map<String, byte[]> held = new LinkedHashMap<>();	// path in the answer -> file
	private final List<String> reports = new ArrayList<>();
	private final List<String> pictures = new ArrayList<>();
	private final Map<String, byte[]> answers = new HashMap<>();	// file name -> answer zip
	private File database;

	public PortalStandIn(String clientNumber, String clientName) throws IOException {
		this.clientNumber = clientNumber;
		this.clientName = clientName;
	}

	/** A user of the client: permission 1-4 (admin, change, add, read), inspector 1 (PBP) or 2 (EuP). */
	public synchronized void addUser(String email, String password, int permission, int inspector) throws Exception {
		User user = new User();
		user.email = email;
		user.password = password;
		user.record = clientNumber + "\t" + clientName + "\t" + email + "\t" + hash(password + email.toUpperCase() + "1070")
				+ "\t" + permission + "\t" + inspector;
		users.add(user);
	}

	/** The client's database. */
	public synchronized void holdDatabase(File database) {
		this.database = database;
	}

	/** A file the client keeps on the portal, by its path in the answer (e.g. "Logo/logo.png"). */
	public synchronized void holdFile(String path, byte[] content) {
		held.put(path, content);
	}

	/** The names of the reports received. */
	public synchronized List<String> getReports() {
		return new ArrayList<>(reports);
	}

	@Override
	protected synchronized Response handle(Request request) throws Exception {
		if (request.path.isEmpty()) return new Response(200, "");
		if (!request.path.startsWith(SERVICE)) return new Response(404, "Not found\n");
		String call = request.path.substring(SERVICE.length());
		String sid = request.cookie("SessionId");

		if (call.equals("TestAndSmileService")) {
			sid = randomHex(16);
			sessions.put(sid, null);
			return new Response(200, "").header("Set-Cookie", "SessionId=" + sid + "; path=/; HttpOnly");
		}
		if (!sessions.containsKey(sid)) return new Response(401, "$$No session\n");

		if (call.equals("Login")) {
			String[] auth = request.header("Authorization").split(":", 2);
			for (User user : users) {
				if (auth.length == 2 && user.email.equalsIgnoreCase(auth[0]) && user.password.equals(auth[1])) {
					sessions.put(sid, user);
					return new Response(200, "");
				}
			}
			return new Response(401, "$$Wrong e-mail or password\n");
		}
		if (sessions.get(sid) == null) return new Response(401, "$$Not logged in\n");

		String file = request.query.get("file");
		switch (call) {
			case "Logout":
				sessions.remove(sid);
				return new Response(200, "");
			case "GetInfo":
				StringBuilder info = new StringBuilder("#@USERS@#\n");
				for (User user : users) info.append(user.record).append('\n');
				info.append("#@PDF@#\n");
				for (String name : reports) info.append(name).append('\n');
				info.append("#@JPG@#\n");
				for (String name : pictures) info.append(name).append('\n');
				return new Response(200, info.toString());
			case "UploadFile":
				if (file == null || file.isEmpty() || request.body.length == 0) return new Response(400, "$$No file\n");
				byte[] answer = receive(request.body);
				if (answer == null) return new Response(400, "$$No database in the file\n");
				answers.put(file, answer);
				return new Response(200, "");
			case "GetStatus":
				return answers.containsKey(file) ? new Response(200, "") : new Response(404, "$$Unknown file\n");
			case "LoadFile":
				return answers.containsKey(file) ? new Response(200, answers.get(file)) : new Response(404, "$$Unknown file\n");
			default:
				return new Response(404, "$$Unknown call\n");
		}
	}

	/** Keeps the reports and pictures of the upload and gives the answer zip; null without a database. */
	private byte[] receive(byte[] zip) throws Exception {
		String dbName = null;
		byte[] uploadedDb = null;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				String name = entry.getName();
				if (entry.isDirectory()) continue;
				if (!name.contains("/") && name.endsWith(".sqlite3")) {
					dbName = name;
					uploadedDb = in.readAllBytes();
				} else if (name.startsWith("Reports/")) {
					reports.add(name.substring(8));
				} else if (name.startsWith("Pictures/")) {
					pictures.add(name.substring(9));
				}
			}
		}
		if (dbName == null) return null;
		if (database == null) {
			database = File.createTempFile("portal_", ".sqlite3");
			database.deleteOnExit();
			Files.write(database.toPath(), uploadedDb);
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(answer)) {
			out.putNextEntry(new ZipEntry(dbName));
			out.write(Files.readAllBytes(database.toPath()));
			out.closeEntry();
			for (Map.Entry<String, byte[]> e : held.entrySet()) {
				out.putNextEntry(new ZipEntry(e.getKey()));
				out.write(e.getValue());
				out.closeEntry();
			}
		}
		return answer.toByteArray();
	}

	private String hash(String password) throws Exception {
		byte[] salt = new byte[24];
		random.nextBytes(salt);
		int iterations = 1000;
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 18 * 8)).getEncoded();
		return "sha1:" + iterations + ":" + hash.length + ":" + Base64.getEncoder().encodeToString(salt) + ":"
				+ Base64.getEncoder().encodeToString(hash);
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
		return sb.toString();
	}
}
