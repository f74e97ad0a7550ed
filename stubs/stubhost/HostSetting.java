package stubhost;

/**
 * Stand-in setting shared by the stand-ins in stubs/ (OkGo, WebSocket, OCR): when the system
 * property "stub.host" (or the environment variable STUB_HOST) holds host:port, every request
 * those stand-ins make goes to http://host:port (ws:// for sockets) with its path and query kept,
 * so runs and tests talk to this machine instead of the servers named in the code.
 */
public final class HostSetting {

    private HostSetting() {
    }

    public static String rewrite(String url) {
        String host = System.getProperty("stub.host", System.getenv("STUB_HOST"));
        if (host == null || host.isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        String scheme = url.substring(0, schemeEnd);
        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        String local = scheme.startsWith("ws") ? "ws" : "http";
        return local + "://" + host + url.substring(pathStart);
    }
}
