package com.fenterio.commerce;

import nornelin.content.Context;
import nornelin.graphics.BitmapFactory;
import nornelin.hardware.Connections;
import nornelin.util.Base64;

import java.util.List;
import java.util.Set;

/**
 * Class to 
 *  - hold arguments that need to passed into commerce-android, and
 *  - create the actual components of the commerce stack.
 */
public interface CommerceFactories
{
	/*
	 * Arguments
	 */
	public Context getContext();
	/**
	 * Arguments are supplied from outside. The components below are built by whichever component
	 * chooses the modules.
	 */
	public Connections getConnections();

	/*
	 * Components
	 */
	public ECLDispatcher getDispatcher();
	public Base64 getBase64();
	public BitmapFactory getBitmapFactory();
    public Set<DeviceProvider<ECLCardReaderInterface>> getConvergeCardReaders();
	public Set<DeviceProvider<ECLPrinterInterface>> getConvergePrinters();
	public Set<AccountFactory> getAccountCreators();
	/**
	 * A set of lists: each version module contributes its own list.
	 */
	public Set<List<ECLVersionInfo>> getVersionInfo();

	/*
	 * used for injecting the http transport
	 */
	public void injectTransport(HttpTransport httpTransport);

	/**
	 * Each Set getter collects the providers contributed by the chosen modules.
	 */
	public Set<DeviceProvider<ECLCheckReaderInterface>> getConvergeCheckReaders();
}
