package com.fenterio.commerce;

import dagger.Component;

/**
 * Builds the stack with simulator device providers in place of real hardware. Both builds share
 * the Android, accounts and version modules.
 */
@Component(modules = { 	AndroidModule.class,
						CardReaderProviderModule.class,			// just for simulator
						PrinterProviderModule.class,			// just for simulator
						CheckReaderProviderModule.class,		// just for simulator
						AccountsModule.class,
						ConvergeVersionInfoModule.class })
public interface CommerceFactoriesAndroidSimulator extends CommerceFactories
{
}
