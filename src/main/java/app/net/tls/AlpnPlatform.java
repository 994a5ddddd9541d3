/*
 * Negotiates ALPN through SSLParameters.setApplicationProtocols and
 * SSLSocket.getApplicationProtocol. Both methods are looked up by reflection, so the class can be
 * loaded on runtimes that lack them. buildIfSupported returns null in that case, so callers must
 * check before using the result. Otherwise configureTlsExtensions writes the protocol names onto a
 * socket and getSelectedProtocol reads back the one that was chosen.
 */
package app.net.tls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;

final class AlpnPlatform extends Platform {

    /**
     * Resolved once in buildIfSupported and reused for every socket.
     */
    final Method setApplicationProtocols;
    final Method getApplicationProtocol;

    AlpnPlatform(Method setApplicationProtocols, Method getApplicationProtocol) {
        this.setApplicationProtocols = setApplicationProtocols;
        this.getApplicationProtocol = getApplicationProtocol;
    }

    @Override
    public void configureTlsExtensions(SSLSocket socket, String hostname,
                                 List<Protocol> protocols) {
        try {
            // The changed parameters take effect only when they are passed back through
            // setSSLParameters afterwards.
            SSLParameters params = socket.getSSLParameters();
            List<String> names = Platform.alpnProtocolNames(protocols);
            // The array is wrapped in an Object[] so that the varargs invoke passes the whole
            // String[] as one argument instead of spreading it into separate arguments.
            setApplicationProtocols.invoke(params, new Object[] {
                    names.toArray(new String[names.size()]) });
            socket.setSSLParameters(params);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflective failures come out as an unchecked AssertionError that has no message or
            // cause.
            throw new AssertionError();
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        try {
            String protocol = (String) getApplicationProtocol.invoke(socket);
            // Both null and an empty string are reported as null, so callers test only for null.
            return protocol == null || protocol.equals("") ? null : protocol;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new AssertionError();
        }
    }

    public static AlpnPlatform buildIfSupported(){
        try {
            // If either lookup throws NoSuchMethodException, the method returns null and no
            // instance is created.
            Method setApplicationProtocols = SSLParameters.class.getMethod(
                    "setApplicationProtocols", String[].class);
            Method getApplicationProtocol = SSLSocket.class.getMethod("getApplicationProtocol");
            return new AlpnPlatform(setApplicationProtocols, getApplicationProtocol);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }
}
