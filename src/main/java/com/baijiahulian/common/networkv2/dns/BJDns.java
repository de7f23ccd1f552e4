package com.baijiahulian.common.networkv2.dns;

import okhttp3.Dns;

/**
 * Host name resolver handed to the network client; lookup comes from okhttp3.Dns.
 */
public interface BJDns extends Dns {
}
