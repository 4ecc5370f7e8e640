/*
 * Wires the simulator version of the commerce object graph, using simulated card reader, printer
 * and check reader factories in place of the Converge device modules. Builder gathers modules, and
 * build() fills in defaults and requires the Nornelin module. The constructor then hands the
 * builder to initialize, which creates every Provider once in dependency order. Nornelin supplies
 * the Handler, Context, Bitmap, Base64 and Connections, and the dispatcher built from the Handler
 * is the only dependency the three simulated device factories take. Each getter calls get() on one
 * stored provider.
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

public final class DaggerCommerceFactoriesAndroidSimulator
    implements CommerceFactoriesAndroidSimulator {
  private Provider<Handler> handlerProvider;
  private Provider<ECLDispatcher> dispatcherProvider;
  private Provider<Context> contextProvider;
  private Provider<Bitmap> bitmapProvider;
  private Provider<BitmapFactory> bitmapFactoryProvider;
  /**
   * Raw contribution from the simulated card reader module; no getter reads it directly, only
   * through cardReaderSet.
   */
  private Provider<Set<DeviceProvider<ECLCardReaderInterface>>> simulatedCardReaderProvider;
  private Provider<Set<DeviceProvider<ECLCardReaderInterface>>> cardReaderSet;
  /**
   * Raw printer contribution; getConvergePrinters goes through printerSet instead.
   */
  private Provider<Set<DeviceProvider<ECLPrinterInterface>>> simulatedPrinterProvider;
  private Provider<Set<DeviceProvider<ECLPrinterInterface>>> printerSet;
  /**
   * Raw check reader contribution; getConvergeCheckReaders goes through checkReaderSet instead.
   */
  private Provider<Set<DeviceProvider<ECLCheckReaderInterface>>> simulatedCheckReaderProvider;
  private Provider<Set<DeviceProvider<ECLCheckReaderInterface>>> checkReaderSet;
  private Provider<Base64> base64Provider;
  /**
   * Raw account factory contribution, read only through accountCreatorSet.
   */
  private Provider<Set<AccountFactory>> accountCreatorProvider;
  private Provider<Set<AccountFactory>> accountCreatorSet;
  private Provider<Connections> connectionsProvider;
  private Provider<Set<List<ECLVersionInfo>>> convergeVersionInfoProvider;
  private Provider<Set<List<ECLVersionInfo>>> androidVersionInfoProvider;
  /**
   * Combined set of the two version-info contributions, returned by getVersionInfo.
   */
  private Provider<Set<List<ECLVersionInfo>>> versionInfoSet;

  /**
   * Only build() calls this, and only after checking that nornelinAndroidModule is set. The assert
   * runs only when assertions are enabled.
   */
  private DaggerCommerceFactoriesAndroidSimulator(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Each assignment depends only on fields assigned before it, so moving a line earlier would pass
   * a still-null provider to a factory. Module references are taken from the builder now, so later
   * changes to the builder affect only later builds.
   */
  private void initialize(final Builder builder) {  
    // Comes first because the dispatcher on the next line is built from it.
    this.handlerProvider = NornelinAndroidModule_ProvidesHandlerFactory.create(builder.nornelinAndroidModule);

    // All three simulated device factories receive this dispatcher, so it must be assigned before
    // them; otherwise they would capture a null Provider.
    this.dispatcherProvider = ECLDispatcher_Factory.create(handlerProvider);

    this.contextProvider = NornelinAndroidModule_ProvidesContextFactory.create(builder.nornelinAndroidModule);

    this.bitmapProvider = NornelinAndroidModule_ProvidesBitmapFactory.create(builder.nornelinAndroidModule);

    // Depends on bitmapProvider, assigned just above.
    this.bitmapFactoryProvider = NornelinAndroidModule_ProvidesBitmapFactoryFactory.create(builder.nornelinAndroidModule, bitmapProvider);

    // Unlike the Converge card reader factory, the simulated one gets only the dispatcher, not the
    // Context.
    this.simulatedCardReaderProvider = SimulatedCardReadersModule_ProvidesSimulatedCardReaderProviderFactory.create(builder.simulatedCardReadersModule, dispatcherProvider);

    // Every device kind here gets a one-contribution SetFactory; get() returns a set with the
    // elements of that single contributed set.
    this.cardReaderSet = SetFactory.create(simulatedCardReaderProvider);

    this.simulatedPrinterProvider = SimulatedPrintersModule_ProvidesSimulatedPrinterProviderFactory.create(builder.simulatedPrintersModule, dispatcherProvider);

    this.printerSet = SetFactory.create(simulatedPrinterProvider);

    this.simulatedCheckReaderProvider = SimulatedCheckReadersModule_ProvidesSimulatedCheckReaderProviderFactory.create(builder.simulatedCheckReadersModule, dispatcherProvider);

    this.checkReaderSet = SetFactory.create(simulatedCheckReaderProvider);

    this.base64Provider = NornelinAndroidModule_ProvidesBase64Factory.create(builder.nornelinAndroidModule);

    this.accountCreatorProvider = AccountsModule_ProvidesConvergeAccountCreatorFactory.create(builder.accountsModule);

    // Same single-contribution wrapping as the device sets, for the account factories.
    this.accountCreatorSet = SetFactory.create(accountCreatorProvider);

    this.connectionsProvider = NornelinAndroidModule_ProvidesConnectionsFactory.create(builder.nornelinAndroidModule);

    this.convergeVersionInfoProvider = ConvergeVersionInfoModule_ProvidesConvergeCommerceVersionInfoFactory.create(builder.convergeVersionInfoModule);

    this.androidVersionInfoProvider = ConvergeVersionInfoModule_ProvidesAndroidConvergeCommerceVersionInfoFactory.create(builder.convergeVersionInfoModule);

    // Merges both version-info contributions, so the resulting set holds the lists supplied by
    // each factory.
    this.versionInfoSet = SetFactory.create(convergeVersionInfoProvider, androidVersionInfoProvider);
  }

  /**
   * No result is kept here; each call goes back to the provider, and whether the same object comes
   * back depends on that factory.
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
  
  /**
   * Reads the SetFactory wrapper, not simulatedCardReaderProvider.
   */
  @Override
  public Set<DeviceProvider<ECLCardReaderInterface>> getConvergeCardReaders() {      return cardReaderSet.get();
    }
  
  @Override
  public Set<DeviceProvider<ECLPrinterInterface>> getConvergePrinters() {      return printerSet.get();
    }
  
  @Override
  public Set<DeviceProvider<ECLCheckReaderInterface>> getConvergeCheckReaders() {      return checkReaderSet.get();
    }
  
  @Override
  public Base64 getBase64() {      return base64Provider.get();
    }
  
  /**
   * Dagger's no-op members injector leaves the passed HttpTransport unchanged.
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
    /**
     * The three simulated device modules each have their own setter and a no-arg default in
     * build(), replacing the Converge device modules used by the non-simulator builder.
     */
    private CardReaderProviderModule simulatedCardReadersModule;
    private PrinterProviderModule simulatedPrintersModule;
    private CheckReaderProviderModule simulatedCheckReadersModule;
    private AccountsModule accountsModule;
    private ConvergeVersionInfoModule convergeVersionInfoModule;
    private NornelinAndroidModule nornelinAndroidModule;
    
    /**
     * Private, so builder() is the only way to get one.
     */
    private Builder() {}
    
    /**
     * Defaults are stored back into the builder, so calling build() again reuses the same module
     * objects. The defaults are filled in before the Nornelin check throws IllegalStateException.
     */
    public CommerceFactoriesAndroidSimulator build() {
      if (androidModule == null) {
        this.androidModule = new AndroidModule();
      }
      if (simulatedCardReadersModule == null) {
        this.simulatedCardReadersModule = new CardReaderProviderModule();
      }
      if (simulatedPrintersModule == null) {
        this.simulatedPrintersModule = new PrinterProviderModule();
      }
      if (simulatedCheckReadersModule == null) {
        this.simulatedCheckReadersModule = new CheckReaderProviderModule();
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
      // Passes the builder itself; initialize reads its module fields directly.
      return new DaggerCommerceFactoriesAndroidSimulator(this);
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
    
    public Builder simulatedCardReadersModule(CardReaderProviderModule simulatedCardReadersModule) {
      if (simulatedCardReadersModule == null) {
        throw new NullPointerException("simulatedCardReadersModule");
      }
      this.simulatedCardReadersModule = simulatedCardReadersModule;
      return this;
    }
    
    public Builder simulatedPrintersModule(PrinterProviderModule simulatedPrintersModule) {
      if (simulatedPrintersModule == null) {
        throw new NullPointerException("simulatedPrintersModule");
      }
      this.simulatedPrintersModule = simulatedPrintersModule;
      return this;
    }
    
    public Builder simulatedCheckReadersModule(CheckReaderProviderModule simulatedCheckReadersModule) {
      if (simulatedCheckReadersModule == null) {
        throw new NullPointerException("simulatedCheckReadersModule");
      }
      this.simulatedCheckReadersModule = simulatedCheckReadersModule;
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
     * Required: if this is never called, build() throws IllegalStateException after filling in the
     * other defaults.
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
