/*
 * Wires the Android commerce object graph. Builder collects modules, and build() fills in defaults
 * and insists on the Nornelin module. The private constructor then runs initialize once to create
 * every Provider. Nornelin providers give the Handler, Context, Bitmap, Base64 and Connections;
 * the dispatcher is made from the Handler and then handed to the card reader, printer and check
 * reader factories. Each public getter just calls get() on one stored provider, so all lookups
 * after construction go through the same provider objects, with Dagger's SetFactory combining set
 * contributions where it is used.
 */
package com.fenterio.commerce;

import dagger.internal.MembersInjectors;
import dagger.internal.SetFactory;

import nornelin.NornelinAndroidModule;
import nornelin.NornelinAndroidModule_ProvidesBase64Factory;
import nornelin.NornelinAndroidModule_ProvidesBitmapFactory;
import nornelin.NornelinAndroidModule_ProvidesBitmapFactoryFactory;
import nornelin.NornelinAndroidModule_ProvidesConnectionsFactory;
import nornelin.NornelinAndroidModule_ProvidesContextFactory;
import nornelin.NornelinAndroidModule_ProvidesHandlerFactory;
import nornelin.content.Context;
import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapFactory;
import nornelin.hardware.Connections;
import nornelin.os.Handler;
import nornelin.util.Base64;

import java.util.List;
import java.util.Set;

import javax.inject.Provider;

public final class DaggerCommerceFactoriesAndroid
    implements CommerceFactoriesAndroid {
  private Provider<Handler> handlerProvider;
  private Provider<ECLDispatcher> dispatcherProvider;
  private Provider<Context> contextProvider;
  private Provider<Bitmap> bitmapProvider;
  private Provider<BitmapFactory> bitmapFactoryProvider;
  /**
   * Returned as is by getConvergeCardReaders; unlike printers, it is not wrapped in a SetFactory.
   */
  private Provider<Set<DeviceProvider<ECLCardReaderInterface>>> cardReaderProviders;
  private Provider<Set<DeviceProvider<ECLPrinterInterface>>> printerProviders;
  /**
   * SetFactory wrapper over printerProviders; getConvergePrinters reads this field, not
   * printerProviders.
   */
  private Provider<Set<DeviceProvider<ECLPrinterInterface>>> printerSet;
  /**
   * Returned directly by getConvergeCheckReaders, with no SetFactory wrapper.
   */
  private Provider<Set<DeviceProvider<ECLCheckReaderInterface>>> checkReaderProviders;
  private Provider<Base64> base64Provider;
  private Provider<Set<AccountFactory>> accountCreatorProviders;
  /**
   * SetFactory wrapper over accountCreatorProviders, and the field getAccountCreators reads.
   */
  private Provider<Set<AccountFactory>> accountCreatorSet;
  private Provider<Connections> connectionsProvider;
  private Provider<Set<List<ECLVersionInfo>>> convergeVersionInfoProvider;
  private Provider<Set<List<ECLVersionInfo>>> androidVersionInfoProvider;
  /**
   * Combines both version-info contributions; each element of the resulting set is one List of
   * ECLVersionInfo.
   */
  private Provider<Set<List<ECLVersionInfo>>> versionInfoSet;

  /**
   * Only build() calls this, and only after checking that nornelinAndroidModule is set. The assert
   * runs only when assertions are enabled.
   */
  private DaggerCommerceFactoriesAndroid(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * The order matters: each create call receives providers assigned earlier in this method, and a
   * field used before its assignment would still be null and be captured as null by the factory.
   * Module references are read from the builder at this point, so setter calls made on the builder
   * after build() do not reach this component.
   */
  private void initialize(final Builder builder) {  
    this.handlerProvider = NornelinAndroidModule_ProvidesHandlerFactory.create(builder.nornelinAndroidModule);

    // The dispatcher is built on the Handler from the Nornelin module. Every device provider below
    // takes this dispatcher, so it must exist first.
    this.dispatcherProvider = ECLDispatcher_Factory.create(handlerProvider);

    this.contextProvider = NornelinAndroidModule_ProvidesContextFactory.create(builder.nornelinAndroidModule);

    this.bitmapProvider = NornelinAndroidModule_ProvidesBitmapFactory.create(builder.nornelinAndroidModule);

    // Takes bitmapProvider as well as the module, so bitmapProvider must be assigned on the line
    // before.
    this.bitmapFactoryProvider = NornelinAndroidModule_ProvidesBitmapFactoryFactory.create(builder.nornelinAndroidModule, bitmapProvider);

    // Card readers are the only devices here that get the Context too; the printer and check
    // reader factories take only the dispatcher.
    this.cardReaderProviders = ConvergeCardReadersModule_ProvidesCardReaderProvidersFactory.create(builder.convergeCardReadersModule, dispatcherProvider, contextProvider);

    this.printerProviders = ConvergePrintersModule_ProvidesStarMicronicsFactory.create(builder.convergePrintersModule, dispatcherProvider);

    // One-contribution SetFactory: each get() yields a set with the elements of the set that
    // printerProviders supplies.
    this.printerSet = SetFactory.create(printerProviders);

    this.checkReaderProviders = ConvergeCheckReadersModule_ProvidesCheckReadersFactory.create(builder.convergeCheckReadersModule, dispatcherProvider);

    this.base64Provider = NornelinAndroidModule_ProvidesBase64Factory.create(builder.nornelinAndroidModule);

    this.accountCreatorProviders = AccountsModule_ProvidesConvergeAccountCreatorFactory.create(builder.accountsModule);

    this.accountCreatorSet = SetFactory.create(accountCreatorProviders);

    this.connectionsProvider = NornelinAndroidModule_ProvidesConnectionsFactory.create(builder.nornelinAndroidModule);

    this.convergeVersionInfoProvider = ConvergeVersionInfoModule_ProvidesConvergeCommerceVersionInfoFactory.create(builder.convergeVersionInfoModule);

    this.androidVersionInfoProvider = ConvergeVersionInfoModule_ProvidesAndroidConvergeCommerceVersionInfoFactory.create(builder.convergeVersionInfoModule);

    // Two contributions from the same module: each get() merges the lists from both factories into
    // one set, so getVersionInfo returns the entries of both.
    this.versionInfoSet = SetFactory.create(convergeVersionInfoProvider, androidVersionInfoProvider);
  }

  /**
   * Every getter calls get() on its provider at each call; this class keeps no copy of any result.
   */
  @Override
  public ECLDispatcher getDispatcher() {      return dispatcherProvider.get();
    }
  
  @Override
  public Context getContext() {      return contextProvider.get();
    }
  
  @Override
  public BitmapFactory getBitmapFactory() {      return bitmapFactoryProvider.get();
    }
  
  @Override
  public Set<DeviceProvider<ECLCardReaderInterface>> getConvergeCardReaders() {      return cardReaderProviders.get();
    }
  
  /**
   * Reads printerSet, the SetFactory wrapper, rather than printerProviders.
   */
  @Override
  public Set<DeviceProvider<ECLPrinterInterface>> getConvergePrinters() {      return printerSet.get();
    }
  
  @Override
  public Set<DeviceProvider<ECLCheckReaderInterface>> getConvergeCheckReaders() {      return checkReaderProviders.get();
    }
  
  @Override
  public Base64 getBase64() {      return base64Provider.get();
    }
  
  /**
   * Dagger's no-op members injector sets nothing on the passed HttpTransport.
   */
  @Override
  public void injectTransport(final HttpTransport instance) {    MembersInjectors.<HttpTransport>noOp().injectMembers(instance);
  }
  
  @Override
  public Set<AccountFactory> getAccountCreators() {      return accountCreatorSet.get();
    }
  
  @Override
  public Connections getConnections() {      return connectionsProvider.get();
    }
  
  @Override
  public Set<List<ECLVersionInfo>> getVersionInfo() {      return versionInfoSet.get();
    }

  /**
   * Holds the modules used by initialize. Only nornelinAndroidModule must be set; every other
   * module falls back to a new no-arg instance in build().
   */
  public static final class Builder {
    private AndroidModule androidModule;
    private ConvergeCardReadersModule convergeCardReadersModule;
    private ConvergePrintersModule convergePrintersModule;
    /**
     * Typed as DeviceProviderModule although it feeds the check reader factory; build() falls back
     * to a new DeviceProviderModule when it is unset.
     */
    private DeviceProviderModule convergeCheckReadersModule;
    private AccountsModule accountsModule;
    private ConvergeVersionInfoModule convergeVersionInfoModule;
    private NornelinAndroidModule nornelinAndroidModule;
    
    /**
     * Private, so builder() is the only way to get one.
     */
    private Builder() {}
    
    /**
     * Defaults are stored back into the builder, so calling build() again reuses the same module
     * objects. The defaults are filled in before the Nornelin check throws.
     */
    public CommerceFactoriesAndroid build() {
      if (androidModule == null) {
        this.androidModule = new AndroidModule();
      }
      if (convergeCardReadersModule == null) {
        this.convergeCardReadersModule = new ConvergeCardReadersModule();
      }
      if (convergePrintersModule == null) {
        this.convergePrintersModule = new ConvergePrintersModule();
      }
      if (convergeCheckReadersModule == null) {
        this.convergeCheckReadersModule = new DeviceProviderModule();
      }
      if (accountsModule == null) {
        this.accountsModule = new AccountsModule();
      }
      if (convergeVersionInfoModule == null) {
        this.convergeVersionInfoModule = new ConvergeVersionInfoModule();
      }
      // The Nornelin module supplies the Handler, Context, Bitmap, Base64 and Connections, and it
      // has no default.
      if (nornelinAndroidModule == null) {
        throw new IllegalStateException("nornelinAndroidModule must be set");
      }
      // Passes the builder itself; initialize reads its module fields directly, so it must not be
      // null.
      return new DaggerCommerceFactoriesAndroid(this);
    }
    
    /**
     * Every setter rejects null with a NullPointerException named after the field, replaces any
     * earlier value and returns this for chaining.
     */
    public Builder androidModule(AndroidModule androidModule) {
      if (androidModule == null) {
        throw new NullPointerException("androidModule");
      }
      this.androidModule = androidModule;
      return this;
    }
    
    public Builder convergeCardReadersModule(ConvergeCardReadersModule convergeCardReadersModule) {
      if (convergeCardReadersModule == null) {
        throw new NullPointerException("convergeCardReadersModule");
      }
      this.convergeCardReadersModule = convergeCardReadersModule;
      return this;
    }
    
    public Builder convergePrintersModule(ConvergePrintersModule convergePrintersModule) {
      if (convergePrintersModule == null) {
        throw new NullPointerException("convergePrintersModule");
      }
      this.convergePrintersModule = convergePrintersModule;
      return this;
    }
    
    public Builder convergeCheckReadersModule(DeviceProviderModule convergeCheckReadersModule) {
      if (convergeCheckReadersModule == null) {
        throw new NullPointerException("convergeCheckReadersModule");
      }
      this.convergeCheckReadersModule = convergeCheckReadersModule;
      return this;
    }
    
    public Builder accountsModule(AccountsModule accountsModule) {
      if (accountsModule == null) {
        throw new NullPointerException("accountsModule");
      }
      this.accountsModule = accountsModule;
      return this;
    }
    
    public Builder convergeVersionInfoModule(ConvergeVersionInfoModule convergeVersionInfoModule) {
      if (convergeVersionInfoModule == null) {
        throw new NullPointerException("convergeVersionInfoModule");
      }
      this.convergeVersionInfoModule = convergeVersionInfoModule;
      return this;
    }
    
    /**
     * Required: if this is never called, build() throws IllegalStateException.
     */
    public Builder nornelinAndroidModule(NornelinAndroidModule nornelinAndroidModule) {
      if (nornelinAndroidModule == null) {
        throw new NullPointerException("nornelinAndroidModule");
      }
      this.nornelinAndroidModule = nornelinAndroidModule;
      return this;
    }
  }
}
