/*
 * Dagger component that builds the commerce factories from the Android module plus the Converge
 * card reader, printer, device provider, accounts and version info modules, instead of the
 * simulator's provider modules.
 */
package com.fenterio.commerce;

import dagger.Component;

@Component(modules = { 	AndroidModule.class,
						ConvergeCardReadersModule.class,		// besides simulator
						ConvergePrintersModule.class,			// besides simulator
						DeviceProviderModule.class,				// besides simulator
                        AccountsModule.class,
                        ConvergeVersionInfoModule.class})
public interface CommerceFactoriesAndroid extends CommerceFactories
{
}
