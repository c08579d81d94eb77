// Stand-in for the bank's wallet server (the real one cannot be had): a small working replacement
// started in-process on a free loopback port for the start class and the tests. Its data is in
// stubs/wallet-server/data.json and its protocol choices in stubs/wallet-server/README.md.
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public final class WalletServer {

    static final String PATH = "/restWS/resources/WLTWS/";
    static final String DATA = "stubs/wallet-server/data.json";

    private static HttpServer http;
    private static ExecutorService pool;
    private static Bank last;

    private WalletServer() {
    }

    /** Starts a fresh server (data reloaded from stubs/wallet-server/data.json, new RSA key pair) on a free 127.0.0.1 port, stopping any earlier one; returns the base URL, e.g. "http://127.0.0.1:PORT/restWS/resources/WLTWS/" (ends with '/'). */
    public static synchronized String start() {
        stop();
        try {
            Bank bank = new Bank(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
            bank.baseUrl = "http://" + host + ":" + server.getAddress().getPort() + PATH;
            server.createContext(PATH, exchange -> serve(bank, exchange));
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "wallet-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.start();
            http = server;
            last = bank;
            System.out.println("[wallet-server] started at " + bank.baseUrl);
            return bank.baseUrl;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("wallet server data or keys: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
            pool = null;
        }
    }

    /** The last message the outbox holds for that mobile number (null if none): the texts carry the code, e.g. "Your code: 123456". */
    public static synchronized String lastMessage(String mobile) {
        return last == null ? null : last.lastMessage(mobile);
    }

    /** The balance the server holds now for that wallet or bank account number (for tests that check a move). */
    public static synchronized double balance(String accountNo) {
        try {
            return last.balance(accountNo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the server holds that session token (the login reply's jwt) as a session (for tests of logout). */
    public static synchronized boolean sessionLive(String jwt) {
        return last != null && last.sessionLive(jwt);
    }

    /** The digits of the code in the last message for that mobile (after "code: ", else the first run of 4 or more digits); null if none. */
    public static synchronized String lastCode(String mobile) {
        String msg = lastMessage(mobile);
        if (msg == null) {
            return null;
        }
        Matcher m = Pattern.compile("code: (\\d+)").matcher(msg);
        if (m.find()) {
            return m.group(1);
        }
        m = Pattern.compile("\\d{4,}").matcher(msg);
        return m.find() ? m.group() : null;
    }

    private static void serve(Bank bank, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String reply;
        int code = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                reply = Bank.error("POST only");
            } else {
                reply = bank.handle(name, body);
                if (reply == null) {
                    code = 404;
                    reply = Bank.error("no such path: " + name);
                }
            }
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            code = 400;
            reply = Bank.error("bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = Bank.error("server error: " + e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
