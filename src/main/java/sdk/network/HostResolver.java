/*
 * Pairs each hostname with an address and collects every DNS answer received along the way. Names
 * that are not dotted-quad literals and contain no colon are looked up for IPv4, and the first
 * address returned is used. A failed or empty lookup keeps the name itself as the address. The
 * hosts list matches the input order one-to-one.
 */
package sdk.network;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import sdk.data.model.network.DnsResult;
import sdk.network.data.remote.doh.IpVersion;
import sdk.network.data.remote.network.HiveApiClient;

public abstract class HostResolver {
	public static final HostResolutionResult resolveHosts(List<String> hostnames) {
	ArrayList dnsResults = new ArrayList<>();
	ArrayList hosts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hostnames, 10));
	for (String host : hostnames) {
	String address;
	// IPv4 literals and IPv6 addresses are used as they are; everything else goes through DNS
	if (!new Regex("^(\\d{1,3}\\.){3}\\d{1,3}$").matches(host) &&
		!StringsKt.contains(host, ":", false)) {
	DnsResult result = HiveApiClient.INSTANCE.getDnsClient().resolve(host, IpVersion.V4);
	dnsResults.add(result);
	if (result.getSuccess() && !result.getIps().isEmpty()) {
	address = (String) CollectionsKt.first(result.getIps());
	} else {
	address = host;
	}
	} else {
	address = host;
	}
	hosts.add(new ResolvedHost(host, address));
	}
	return new HostResolutionResult(hosts, dnsResults);
	}
}
