/*
 * Forwards telephony callbacks to the MobileCollector singleton. Null service states and signal
 * strengths are dropped, while cell info is forwarded even when it is null.
 */
package sdk.network;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.util.List;

import sdk.network.repository.collectors.mobile.MobileCollector;

public final class MobileStateListener extends PhoneStateListener {
	@Override
	public final void onServiceStateChanged(ServiceState serviceState) {
	if (serviceState != null) {
	MobileCollector.INSTANCE.updateSimCardServiceMetadata(serviceState);
	}
	}
	@Override
	public final void onCellInfoChanged(List cellInfo) {
	MobileCollector.INSTANCE.updateSimCardCells(cellInfo);
	}
	@Override
	public final void onDataConnectionStateChanged(int state, int networkType) {
	// The collector takes the network type first and the connection state second, the reverse of
	// the callback's argument order.
	MobileCollector.INSTANCE.updateSimCardNetworkType(networkType, state);
	}
	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
	if (signalStrength != null) {
	MobileCollector.INSTANCE.updateSignal(signalStrength);
	}
	}
}
