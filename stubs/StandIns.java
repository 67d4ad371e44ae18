// Stand-ins for the outside HTTPS servers the app calls (see README), one server on port 443:
//   credentials.example /api/get_db_credentials.php  the database-credentials API: answers the local MariaDB
//   api.example /api/UserManager.php                 the user API: action "login" against usuarios (bcrypt),
//                                                    mails a login_2fa code to users with two-factor on
//   reports.example, servidor-pedidos.example /monitor/exppexcel.php
//                                                    the Excel export server: writes a CSV of the posted orders
//   menu-server.example /api/upload_menu_pdf.php     the menu-PDF upload server: stores the posted PDF
//   any host /files/<name>                           the files written by the last two
// Started by scripts/services: java -cp <jars> stubs/StandIns.java, with SERVICES_DIR, DB_URL, DB_USER,
// DB_PASS in the environment; mail goes to the SMTP server on localhost:3025.
import at.favre.lib.crypto.bcrypt.BCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandIns {
    static final Path DIR = Path.of(System.getenv("SERVICES_DIR"));
    static final Path FILES = DIR.resolve("files");
    static final String DB_URL = System.getenv("DB_URL"), DB_USER = System.getenv("DB_USER"),
            DB_PASS = System.getenv("DB_PASS");
    static final AtomicInteger COUNT = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        Files.createDirectories(FILES);
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("server.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandIns::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-ins listening on 443");
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println(ex.getRequestMethod() + " " + host + path);
            if (path.equals("/api/get_db_credentials.php")) {
                json(ex, 200, new JSONObject().put("status", "success").put("db_url", DB_URL)
                        .put("db_user", DB_USER).put("db_pass", DB_PASS));
            } else if (path.equals("/api/UserManager.php")) {
                json(ex, 200, login(new JSONObject(new String(body, UTF_8))));
            } else if (path.equals("/monitor/exppexcel.php")) {
                export(ex, host, type, body);
            } else if (path.equals("/api/upload_menu_pdf.php")) {
                if (ex.getRequestMethod().equals("POST")) upload(ex, host, type, body);
                else send(ex, 405, "text/plain", new byte[0]);
            } else if (path.startsWith("/files/") && Files.isRegularFile(FILES.resolve(path.substring(7)))
                    && !path.substring(7).contains("/")) {
                String name = path.substring(7);
                send(ex, 200, name.endsWith(".pdf") ? "application/pdf" : "text/csv; charset=utf-8",
                        Files.readAllBytes(FILES.resolve(name)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, new JSONObject().put("status", "error").put("success", false)
                        .put("message", String.valueOf(e)));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    // Same user object as UserManager.loginUserDirect, plus needs_2fa.
    static JSONObject login(JSONObject req) throws Exception {
        if (!req.optString("action").equals("login"))
            return new JSONObject().put("status", "error").put("message", "Acción no válida");
        String email = req.optString("email");
        Properties props = new Properties();
        props.put("user", DB_USER);
        props.put("password", DB_PASS);
        props.put("useSSL", "true");
        props.put("requireSSL", "true");
        props.put("verifyServerCertificate", "true");
        try (Connection c = DriverManager.getConnection(DB_URL, props);
             PreparedStatement st = c.prepareStatement("SELECT id_usuario, nombres_apellidos, email, tipo_usuario,"
                     + " telefono, two_factor_enabled, es_propietario_restaurante, restaurante_id, estado,"
                     + " email_verificado, contrasena_hash FROM usuarios WHERE email = ? AND estado = 'activo'")) {
            st.setString(1, email);
            ResultSet rs = st.executeQuery();
            String hash = rs.next() ? rs.getString("contrasena_hash") : null;
            if (hash == null || !BCrypt.verifyer().verify(req.optString("password").toCharArray(), hash).verified)
                return new JSONObject().put("status", "error").put("message", "Credenciales inválidas");
            int restauranteId = rs.getInt("restaurante_id");
            boolean tieneRestaurante = !rs.wasNull() && restauranteId > 0;
            boolean twoFactor = rs.getBoolean("two_factor_enabled");
            JSONObject user = new JSONObject()
                    .put("id_usuario", rs.getInt("id_usuario"))
                    .put("nombres_apellidos", rs.getString("nombres_apellidos"))
                    .put("email", rs.getString("email"))
                    .put("tipo_usuario", rs.getString("tipo_usuario"))
                    .put("telefono", rs.getString("telefono"))
                    .put("two_factor_enabled", twoFactor)
                    .put("es_propietario_restaurante", rs.getBoolean("es_propietario_restaurante"))
                    .put("restaurante_id", restauranteId)
                    .put("tiene_restaurante", tieneRestaurante)
                    .put("estado", rs.getString("estado"))
                    .put("email_verificado", rs.getBoolean("email_verificado"))
                    .put("needs_2fa", twoFactor);
            String message = "Login exitoso";
            if (twoFactor) {
                String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
                try (PreparedStatement ins = c.prepareStatement("INSERT INTO codigos_verificacion"
                        + " (email, codigo, tipo, expiracion) VALUES (?, ?, 'login_2fa', ?)")) {
                    ins.setString(1, email);
                    ins.setString(2, code);
                    ins.setTimestamp(3, new Timestamp(System.currentTimeMillis() + 10 * 60 * 1000));
                    ins.executeUpdate();
                }
                Properties mail = new Properties();
                mail.put("mail.smtp.host", "localhost");
                mail.put("mail.smtp.port", "3025");
                MimeMessage msg = new MimeMessage(Session.getInstance(mail));
                msg.setFrom("no-reply@mesafastfood.example");
                msg.setRecipients(Message.RecipientType.TO, email);
                msg.setSubject("Código de inicio de sesión MesaFastFood", "UTF-8");
                msg.setText("Tu código de verificación es: " + code + "\nVence en 10 minutos.", "UTF-8");
                Transport.send(msg);
                message = "Código de verificación enviado a tu email";
            }
            return new JSONObject().put("status", "success").put("message", message).put("user", user);
        }
    }

    // JSON body -> {"url"}; form body (pedidos_data, action=export_excel) -> {success, message, download_url}.
    static void export(HttpExchange ex, String host, String type, byte[] body) throws Exception {
        boolean form = type.startsWith("application/x-www-form-urlencoded");
        String text = form ? formFields(new String(body, UTF_8)).getOrDefault("pedidos_data", "{}")
                : new String(body, UTF_8);
        JSONArray pedidos = text.trim().startsWith("[") ? new JSONArray(text)
                : new JSONObject(text).optJSONArray("pedidos");
        if (pedidos == null) pedidos = new JSONArray();
        TreeSet<String> columns = new TreeSet<>();
        for (int i = 0; i < pedidos.length(); i++) columns.addAll(pedidos.getJSONObject(i).keySet());
        StringBuilder csv = new StringBuilder("\uFEFF").append(String.join(",", columns)).append("\r\n");
        for (int i = 0; i < pedidos.length(); i++) {
            JSONObject p = pedidos.getJSONObject(i);
            String sep = "";
            for (String col : columns) {
                csv.append(sep).append('"').append(p.opt(col) == null ? "" : p.get(col).toString().replace("\"", "\"\""))
                        .append('"');
                sep = ",";
            }
            csv.append("\r\n");
        }
        String name = "pedidos_" + System.currentTimeMillis() + "_" + COUNT.incrementAndGet() + ".csv";
        Files.writeString(FILES.resolve(name), csv);
        String url = "https://" + host + "/files/" + name;
        json(ex, 200, form ? new JSONObject().put("success", true).put("download_url", url)
                .put("message", "Archivo generado con " + pedidos.length() + " pedidos") : new JSONObject().put("url", url));
    }

    // multipart/form-data with restaurante_id and the file under field "pdf".
    static void upload(HttpExchange ex, String host, String type, byte[] body) throws Exception {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        Map<String, String> fields = new HashMap<>();
        byte[] pdf = null;
        if (b.find()) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) continue;
                String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (name.group(1).equals("pdf")) pdf = value.getBytes(ISO_8859_1);
                else fields.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        if (pdf == null || pdf.length == 0) {
            json(ex, 400, new JSONObject().put("success", false).put("message", "Falta el archivo PDF (campo pdf)"));
            return;
        }
        String name = "menu_" + fields.getOrDefault("restaurante_id", "0").replaceAll("\\D", "") + "_"
                + System.currentTimeMillis() + ".pdf";
        Files.write(FILES.resolve(name), pdf);
        json(ex, 200, new JSONObject().put("success", true).put("url", "https://" + host + "/files/" + name)
                .put("message", "Menú PDF subido correctamente"));
    }

    static Map<String, String> formFields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return fields;
    }

    static void json(HttpExchange ex, int code, JSONObject o) throws Exception {
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
