/*
 * Stand-in for the visitor server, the app's own backend, which can't be had here. It keeps users
 * and visits in memory and answers the five paths the app's RestMsgs call, each a JSON POST whose
 * Authorization header "<publicKey>_____<r>|||<s>" must sign its body, with
 * {"css": "success"|"fail", "msg": ..., "redirect": ...}; a refusal gives its reason in redirect.
 * It also answers /recaptcha/api/siteverify in the reCAPTCHA verify service's form.
 * The app's URLs reach it through the JVM's proxy setting (http.proxyHost, http.proxyPort).
 * Alone: mvn -q compile exec:java (port from -Dvisitor.server.port, 5520 by default).
 */
package visitorserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitra.visitorcheckerapp3.wallet.ECKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Serves the app's API from in-memory users and visits: handleApi checks the body's signature
 * through signer, answer acts on the path, and send writes every reply as JSON with status 200,
 * refusals included.
 */
public class VisitorServer {
    private static final String BASE = "/VisitorCheckerServer/";
    private static final Gson GSON = new Gson();

    /** Users by account address. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final List<Visit> visits = new CopyOnWriteArrayList<>();
    private final AtomicLong nextServerId = new AtomicLong(1);

    public static class User {
        public long serverId;
        public String publicKey, longitude, latitude, phoneNumber, firebaseUserId, qrCode;
    }

    public static class Visit {
        public String shopAccountAddress, userPhone, visitorCnt;
        /** ISO 8601, which Gson's default Date reading takes. */
        public String createDateTime;
    }

    public static void main(String[] args) throws IOException {
        int port = new VisitorServer().start(Integer.getInteger("visitor.server.port", 5520));
        System.out.println("Visitor server stand-in listening on 127.0.0.1:" + port);
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handleApi);
        server.createContext("/recaptcha/api/siteverify", this::handleSiteVerify);
        server.start();
        return server.getAddress().getPort();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String signer = signer(exchange.getRequestHeaders().getFirst("Authorization"), body);
        Map<String, Object> answer;
        if (signer == null) {
            answer = refuse("bad signature");
        } else {
            Map<String, String> request = GSON.fromJson(body, new TypeToken<Map<String, String>>() { }.getType());
            answer = answer(exchange.getRequestURI().getPath().substring(BASE.length()), request, signer);
        }
        send(exchange, answer);
    }

    /** The Base64 public key that signed the body, or null when the signature does not hold. */
    private static String signer(String authorization, String body) {
        try {
            String[] parts = authorization.split("_____");
            String[] rs = parts[1].split(Pattern.quote("|||"));
            ECKey key = ECKey.fromPublicOnly(Base64.getDecoder().decode(parts[0]));
            ECKey.ECDSASignature signature = new ECKey.ECDSASignature(new BigInteger(rs[0]), new BigInteger(rs[1]));
            return key.verify(body.getBytes(StandardCharsets.UTF_8), signature) ? parts[0] : null;
        } catch (RuntimeException e) {  // no header, or one not of that form
            return null;
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> request, String signer) {
        if (path.equals("user/adduser")) {
            User user = users.computeIfAbsent(request.get("accountAddress"), address -> {
                User added = new User();
                added.serverId = nextServerId.getAndIncrement();
                added.publicKey = signer;
                return added;
            });
            if (!user.publicKey.equals(signer)) {
                return refuse("account belongs to another key");
            }
            user.longitude = request.get("longitude");
            user.latitude = request.get("latitude");
            user.phoneNumber = request.get("phoneNumber");
            user.firebaseUserId = request.get("firebaseUserId");
            return success("user added", String.valueOf(user.serverId));
        }

        String address = request.get(path.equals("visit/getvisitlist") ? "shopAccountAddress" : "accountAddress");
        User user = users.get(address);
        if (user == null || !user.publicKey.equals(signer)) {
            return refuse("unknown user");
        }
        switch (path) {
            case "user/updateuser":
                user.longitude = request.get("longitude");
                user.latitude = request.get("latitude");
                user.phoneNumber = request.get("phoneNumber");
                user.firebaseUserId = request.get("firebaseUserId");
                return success("user updated", "");
            case "user/generateqr":
                if (user.qrCode == null) {
                    user.qrCode = UUID.randomUUID().toString();
                }
                return success(address, user.qrCode);
            case "visit/scanqr":
                String qrCode = request.get("qrCode");
                for (Map.Entry<String, User> shop : users.entrySet()) {
                    if (qrCode != null && qrCode.equals(shop.getValue().qrCode)) {
                        Visit visit = new Visit();
                        visit.shopAccountAddress = shop.getKey();
                        visit.userPhone = user.phoneNumber;
                        visit.visitorCnt = request.get("visitorCnt");
                        visit.createDateTime = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
                        visits.add(visit);
                        return success("Checked in: " + visit.visitorCnt + " visitor(s)", "");
                    }
                }
                return refuse("unknown QR code");
            case "visit/getvisitlist":
                List<Visit> shopVisits = new ArrayList<>();
                for (Visit visit : visits) {
                    if (visit.shopAccountAddress.equals(address)) {
                        shopVisits.add(visit);
                    }
                }
                return success(GSON.toJson(shopVisits), "");
            default:
                return refuse("unknown path " + path);
        }
    }

    private static Map<String, Object> success(String msg, String redirect) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("css", "success");
        answer.put("msg", msg);
        answer.put("redirect", redirect);
        return answer;
    }

    private static Map<String, Object> refuse(String reason) {
        Map<String, Object> answer = success("", reason);
        answer.put("css", "fail");
        return answer;
    }

    /** Success only when both secret and token are given, as the service's error codes tell. */
    private void handleSiteVerify(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        List<String> errorCodes = new ArrayList<>();
        if (form.getOrDefault("secret", "").isEmpty()) {
            errorCodes.add("missing-input-secret");
        }
        if (form.getOrDefault("response", "").isEmpty()) {
            errorCodes.add("missing-input-response");
        }
        Map<String, Object> answer = new HashMap<>();
        // Unlike the real reCAPTCHA verify service, which also checks that the token is genuine
        // and answers with fields such as challenge_ts and hostname, any non-empty token passes
        // here and the reply holds only success and error-codes.
        answer.put("success", errorCodes.isEmpty());
        answer.put("error-codes", errorCodes);
        send(exchange, answer);
    }

    private static void send(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
