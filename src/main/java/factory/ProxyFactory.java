/*
 * Wraps the given listener in a new PlayerProxyImpl and hands it back as a PlayerProxy.
 */
package factory;

import proxy.PlayerProxy;

import impl.PlayerProxyImpl;

public class ProxyFactory {

    public static PlayerProxy create(PlayerProxy.Listener listener) {
        return new PlayerProxyImpl(listener);
    }
}
