/*
 * Builds the set of card reader providers by looking up each provider class by name at run time
 * and creating it reflectively. A provider is included only when its class is found and its
 * construction succeeds. Providers are tried in a fixed order: Nomad, RBA, MagTek audio, MagTek
 * Bluetooth, then RUA. RBA and RUA providers are cached in static fields and reused by later
 * calls, while the others are created anew each time. Construction failures are caught: the RBA
 * and RUA paths log them, the others drop them silently, and in either case that provider is left
 * out of the set.
 */
package com.fenterio.commerce;

import dagger.Provides;

import nornelin.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@dagger.Module
public class ConvergeCardReadersModule
{
	/**
	 * Cached RBA provider. Because the field is static, it is shared by all module instances, and
	 * once set it is returned on every later call.
	 */
	private static DeviceProvider<ECLCardReaderInterface> rbaCardReaderProvider;
	private static DeviceProvider<ECLCardReaderInterface> ruaCardReaderProvider;
	private static final Logger logger = LoggerFactory.getLogger(ConvergeCardReadersModule.class);

    @Provides
    Set<DeviceProvider<ECLCardReaderInterface>> provideCardReaderProviders(final ECLDispatcher dispatcher, final Context context)
    {
        // A LinkedHashSet keeps insertion order, so the providers iterate in the order they are
        // tried below.
        Set<DeviceProvider<ECLCardReaderInterface>> cardReaderProviders = new LinkedHashSet<DeviceProvider<ECLCardReaderInterface>>();

        // Provider classes are looked up through this module's class loader, so only classes
        // visible to that loader can be found.
        ClassLoader classLoader = this.getClass().getClassLoader();
        DeviceProvider<ECLCardReaderInterface> cardReaderProvider = null;

        // Each create method returns null when its class is missing or construction fails. The
        // assignment inside each condition reuses one variable for every attempt.
        if ((cardReaderProvider = createNomadProvider(classLoader, dispatcher, context)) != null)
        {
            cardReaderProviders.add(cardReaderProvider);
        }

        if ((cardReaderProvider = createRbaProvider(classLoader, dispatcher, context)) != null)
        {
            cardReaderProviders.add(cardReaderProvider);
        }

        if ((cardReaderProvider = createMagTekAudioProvider(classLoader, dispatcher, context)) != null)
        {
            cardReaderProviders.add(cardReaderProvider);
        }

        if ((cardReaderProvider = createMagTekBluetoothProvider(classLoader, dispatcher, context)) != null)
        {
            cardReaderProviders.add(cardReaderProvider);
        }

        if ((cardReaderProvider = createRuaProvider(classLoader, dispatcher, context)) != null)
        {
            cardReaderProviders.add(cardReaderProvider);
        }

        return cardReaderProviders;
    }

    DeviceProvider<ECLCardReaderInterface> createMagTekAudioProvider(final ClassLoader classLoader,
                                                                     final ECLDispatcher dispatcher,
                                                                     final Context context)
    {
        DeviceProvider<ECLCardReaderInterface> cardReaderProvider = null;

        // Any Exception is swallowed and null is returned, including ClassNotFoundException when
        // the class is absent and InvocationTargetException when its constructor throws. An Error
        // such as NoClassDefFoundError is not an Exception and escapes.
        try
        {
            // Passing false loads the class without running its static initializers; they run when
            // the constructor is invoked below.
            final Class magTekAudioCardReaderProviderClass = Class.forName("com.fenterio.commerce.MagTekAudioCardReaderProvider", false, classLoader);

            if ( magTekAudioCardReaderProviderClass != null)
            {
                cardReaderProvider = (DeviceProvider<ECLCardReaderInterface>)magTekAudioCardReaderProviderClass.getDeclaredConstructor(ECLDispatcher.class, Context.class).newInstance(dispatcher, context);
            }
        }
        catch (Exception e)
        {
        }

        return cardReaderProvider;
    }

    DeviceProvider<ECLCardReaderInterface> createMagTekBluetoothProvider(final ClassLoader classLoader,
                                                                         final ECLDispatcher dispatcher,
                                                                         final Context context)
    {
        DeviceProvider<ECLCardReaderInterface> cardReaderProvider = null;

        try
        {
            final Class magTekBluetoothCardReaderProviderClass = Class.forName("com.fenterio.commerce.MagTekBluetoothCardReaderProvider", false, classLoader);

            if ( magTekBluetoothCardReaderProviderClass != null)
            {
                cardReaderProvider = (DeviceProvider<ECLCardReaderInterface>)magTekBluetoothCardReaderProviderClass.getDeclaredConstructor(ECLDispatcher.class, Context.class).newInstance(dispatcher, context);
            }
        }
        catch (Exception e)
        {
        }

        return cardReaderProvider;
    }

    DeviceProvider<ECLCardReaderInterface> createNomadProvider(final ClassLoader classLoader,
                                                               final ECLDispatcher dispatcher,
                                                               final Context context)
    {
        DeviceProvider<ECLCardReaderInterface> cardReaderProvider = null;

        try
        {
            // All four classes must load. If any is missing, the exception skips the rest of the
            // block and no Nomad provider is added.
            final Class nomadCardReaderProviderClass = Class.forName("com.fenterio.commerce.NomadCardReaderProvider", false, classLoader);
            final Class nomadClass = Class.forName("com.fenterio.commerce.Nomad", false, classLoader);
            final Class nomadAndroidFactoryClass = Class.forName("com.fenterio.commerce.NomadAndroidFactory", false, classLoader);
            final Class nomadFactoryClass = Class.forName("com.fenterio.commerce.NomadFactory", false, classLoader);

            if (   nomadCardReaderProviderClass != null
                && nomadClass != null
                && nomadAndroidFactoryClass != null
                && nomadFactoryClass != null)
            {
                // Construction is chained. The Android factory gets the context, Nomad is built
                // through its constructor declared with the NomadFactory type, and the provider
                // then takes the Nomad and the dispatcher, in that order.
                Object nomadFactory = nomadAndroidFactoryClass.getDeclaredConstructor(Context.class).newInstance(context);

                if (nomadFactory != null)
                {
                    Object nomad = nomadClass.getDeclaredConstructor(nomadFactoryClass).newInstance(nomadFactory);

                    if (nomad != null)
                    {
                        cardReaderProvider = (DeviceProvider<ECLCardReaderInterface>)nomadCardReaderProviderClass.getDeclaredConstructor(nomadClass, ECLDispatcher.class).newInstance(nomad, dispatcher);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        return cardReaderProvider;
    }

	DeviceProvider<ECLCardReaderInterface> createRbaProvider(final ClassLoader classLoader,
															 final ECLDispatcher dispatcher,
															 final Context context)
	{
		// Fast path: a provider created by an earlier call is returned without taking the lock.
		if (rbaCardReaderProvider != null)
			return rbaCardReaderProvider;

		synchronized (this)
		{
			// The check is repeated after taking the lock on this module instance, so a caller
			// that waited on the lock reuses a provider set by the caller before it.
			if (rbaCardReaderProvider == null)
			{
				try
				{
					final Class rbaCardReaderProviderClass = Class.forName("com.fenterio.commerce.RBACardReaderProvider", false, classLoader);
					if ( rbaCardReaderProviderClass != null)
					{
						// The constructor takes a dispatcher, a context and a boolean, which is
						// always true here.
						rbaCardReaderProvider = (DeviceProvider<ECLCardReaderInterface>) rbaCardReaderProviderClass.getDeclaredConstructor(ECLDispatcher.class, Context.class, boolean.class).newInstance(dispatcher, context, true);
					}
				}
				catch(Exception e)
				{
					// Unlike the unlogged providers, a failure here is logged. The field stays
					// null, so the next call tries again.
					logger.error("New Error in providesRBACardReaderProvider: ", e);
				}
			}
		}

		return rbaCardReaderProvider;
	}

	DeviceProvider<ECLCardReaderInterface> createRuaProvider(final ClassLoader classLoader,
															 final ECLDispatcher dispatcher,
															 final Context context)
	{
		// Same cache, lock and recheck pattern as createRbaProvider, using its own static field.
		if (ruaCardReaderProvider != null)
			return ruaCardReaderProvider;

		synchronized (this)
		{
			if (ruaCardReaderProvider == null)
			{
				try
				{
					final Class ruaCardReaderProviderClass = Class.forName("com.fenterio.commerce.RuaCardReaderProvider", false, classLoader);

					if ( ruaCardReaderProviderClass != null)
					{
						ruaCardReaderProvider = (DeviceProvider<ECLCardReaderInterface>)ruaCardReaderProviderClass.getDeclaredConstructor(ECLDispatcher.class, Context.class, boolean.class).newInstance(dispatcher, context, true);
					}
				}
				catch(Exception e)
				{
					// Logged like the RBA failure; the field stays null and a later call retries.
					logger.error("New Error in providesRuaCardReaderProvider: ", e);
				}
			}
		}

		return ruaCardReaderProvider;
	}
}
