package com.fenterio.commerce;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Offers the simulated card reader: wired searches find one reader, named as SimulatedCardReader
 * names itself, and providing that name gives a new reader over a new SimulatedCardReader.
 */
public class SimulatedCardReaderProvider extends SimulatedDeviceProvider<ECLCardReaderInterface> {

	public SimulatedCardReaderProvider(ECLDispatcher dispatcher) {
		super(dispatcher, new SimulatedCardReader(dispatcher).getName());
	}

	@Override
	public ECLCardReaderInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> connectionTypes) {
		SimulatedCardReader simulatedCardReader = new SimulatedCardReader(dispatcher);
		if (simulatedCardReader.getName().equalsIgnoreCase(deviceName)) {
			return new CardReader(dispatcher, simulatedCardReader);
		}
		return null;
	}

	@Override
	public List<ECLVersionInfo> getVersionInfos() {
		return Arrays.asList(new ECLVersionInfo("Simulated Card Reader", "1.0"));
	}
}
