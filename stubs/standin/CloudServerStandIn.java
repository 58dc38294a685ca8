package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the generic cloud sync server, which can't be had, together with the PC side that
 * answers there: a local HTTP server (see HttpStandIn) with one account. It does what the app's
 * requests expect:
 * - "$challenge" (header IxUsername) gives a pre-session cookie, a random Challenge and the
 *   account's Salt; the server keeps only SHA-1(password + salt).
 * - the root with "Authorization: Basic user:digest" logs in when the digest is the HMAC-SHA1 of
 *   the challenge keyed with that stored hash, and gives the session cookie co_SId.
 * - "$upFileResource?recId=..&fieldGuid=..&fileName=.." with a body stores the uploaded zip in the
 *   record recId; the PC side then answers: a zip holding its database under the name of the
 *   uploaded one (the database it holds, or on the first sync the uploaded one, which it keeps),
 *   stored in the record under a new file id, and sets the record's status to "fertig".
 * - "SAFETYTEST" lists the account's records as XML (LID, STR_STATUS, STR_FILEGUIDBACK).
 * - "$upFileResource?recId=..&fileId=.." gives a stored file; "$logout" ends the session.
 */
public class CloudServerStandIn extends HttpStandIn {

	private static class Record {
		String user;
		String status = "";
		String fileGuidBack = "";
		byte[] upload;
		final Map<String, byte[]> files = new HashMap<>();	// file id (or field of the upload) -> bytes
	}

	private final SecureRandom random = new SecureRandom();
	private final String user;
	private final String salt;
	private final byte[] passwordHash;
	private final Map<String, String> challenges = new HashMap<>();	// pre-session id -> challenge
	private final Map<String, String> sessions = new HashMap<>();	// session id -> user
	private final Map<String, Record> records = new LinkedHashMap<>();
	private File pcDatabase;

	public CloudServerStandIn(String user, String password) throws Exception {
		this.user = user;
		this.salt = randomHex(8);
		this.passwordHash = sha1((password + salt).getBytes(StandardCharsets.UTF_8));
	}

	/** The database the PC side holds and answers with. */
	public synchronized void holdDatabase(File database) {
		pcDatabase = database;
	}

	/** The zip last uploaded into the record, null if none. */
	public synchronized byte[] getUpload(String recId) {
		Record record = records.get(recId);
		return record == null ? null : record.upload;
	}

	@Override
	protected synchronized Response handle(Request request) throws Exception {
		if (request.path.equals("$challenge")) {
			if (!request.header("IxUsername").equals(user)) return new Response(403, "Unknown user\n");
			String pre = randomHex(16);
			String challenge = randomHex(16);
			challenges.put(pre, challenge);
			return new Response(200, "").header("Set-Cookie", "co_SId=" + pre + "; path=/")
					.header("Challenge", challenge).header("Salt", salt);
		}
		if (request.path.isEmpty()) {
			String auth = request.header("Authorization");
			if (!auth.startsWith("Basic ")) return new Response(200, "");
			String[] userDigest = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			String challenge = challenges.remove(request.cookie("co_SId"));
			if (challenge == null || userDigest.length != 2 || !userDigest[0].equals(user)
					|| !userDigest[1].equalsIgnoreCase(hex(hmacSha1(passwordHash, challenge.getBytes(StandardCharsets.UTF_8))))) {
				return new Response(401, "Login failed\n");
			}
			String sid = randomHex(16);
			sessions.put(sid, user);
			return new Response(200, "").header("Set-Cookie", "co_SId=" + sid + "; path=/");
		}

		String sessionUser = sessions.get(request.cookie("co_SId"));
		if (sessionUser == null) return new Response(401, "Not logged in\n");

		if (request.path.equals("$logout")) {
			sessions.remove(request.cookie("co_SId"));
			return new Response(200, "");
		}
		if (request.path.equals("$upFileResource")) {
			String recId = request.query.get("recId");
			if (recId == null) return new Response(400, "No record\n");
			Record record = records.get(recId);
			if (request.query.containsKey("fileId")) {
				byte[] file = (record == null || !record.user.equals(sessionUser)) ? null : record.files.get(request.query.get("fileId"));
				return file == null ? new Response(404, "Not found\n") : new Response(200, file);
			}
			if (request.body.length == 0 || !request.query.containsKey("fieldGuid")) return new Response(400, "No file\n");
			if (record == null) {
				record = new Record();
				record.user = sessionUser;
				records.put(recId, record);
			}
			record.files.put(request.query.get("fieldGuid"), request.body);
			record.upload = request.body;
			record.status = "neu";
			record.fileGuidBack = "";
			answerAsThePcSide(record, request.body);
			return new Response(200, "");
		}
		if (request.path.equals("SAFETYTEST")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed>");
			for (Map.Entry<String, Record> e : records.entrySet()) {
				if (!e.getValue().user.equals(sessionUser)) continue;
				xml.append("<entry><LID>").append(escape(e.getKey())).append("</LID><STR_STATUS>")
						.append(escape(e.getValue().status)).append("</STR_STATUS>");
				if (!e.getValue().fileGuidBack.isEmpty()) {
					xml.append("<STR_FILEGUIDBACK>").append(e.getValue().fileGuidBack).append("</STR_FILEGUIDBACK>");
				}
				xml.append("</entry>");
			}
			return new Response(200, xml.append("</feed>").toString()).header("Content-Type", "application/xml");
		}
		return new Response(404, "Not found\n");
	}

	/** The PC side: takes the database out of the uploaded zip and answers with the one it holds. */
	private void answerAsThePcSide(Record record, byte[] zip) throws IOException {
		String dbName = null;
		byte[] uploadedDb = null;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (!entry.isDirectory() && entry.getName().endsWith(".sqlite3")) {
					dbName = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
					uploadedDb = in.readAllBytes();
					break;
				}
			}
		}
		if (dbName == null) {
			record.status = "fehler";
			return;
		}
		if (pcDatabase == null) {
			pcDatabase = File.createTempFile("pc_", ".sqlite3");
			pcDatabase.deleteOnExit();
			Files.write(pcDatabase.toPath(), uploadedDb);
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(answer)) {
			out.putNextEntry(new ZipEntry(dbName));
			out.write(Files.readAllBytes(pcDatabase.toPath()));
			out.closeEntry();
		}
		String fileId = randomHex(16).toUpperCase();
		record.files.put(fileId, answer.toByteArray());
		record.fileGuidBack = fileId;
		record.status = "fertig";
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b).toLowerCase();
	}

	private static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	private static byte[] hmacSha1(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(data);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
