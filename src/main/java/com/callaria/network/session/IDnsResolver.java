/*
 * Maps a hostname to candidate IP addresses; SessionImpl uses the first.
 */
package com.callaria.network.session;

import java.net.InetAddress;
import java.util.List;

public interface IDnsResolver {
    public List<InetAddress> lookup(String hostname);
}
