/*
 * Hosts the Flutter UI and connects native features to it. onCreate builds the crash and database
 * services first, then creates one BaseChannel subclass per feature on the Flutter view, giving
 * each the service, Couchbase database, activity or context it needs. Key presses are passed to
 * InputChannel before the normal handling runs. onDestroy closes the channels before the services
 * they draw on.
 */
package com.galdanex.kasa;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galdanex.kasa.channels.CrashChannel;
import com.galdanex.kasa.channels.DatabaseChannel;
import com.galdanex.kasa.channels.FenterioChannel;
import com.galdanex.kasa.channels.HardwareChannel;
import com.galdanex.kasa.channels.InputChannel;
import com.galdanex.kasa.channels.InventoryChannel;
import com.galdanex.kasa.channels.InvoiceChannel;
import com.galdanex.kasa.channels.PayoutChannel;
import com.galdanex.kasa.channels.PurchaseChannel;
import com.galdanex.kasa.channels.SoundChannel;
import com.galdanex.kasa.channels.StationChannel;
import com.galdanex.kasa.channels.UserChannel;
import com.galdanex.kasa.channels.VendorChannel;
import com.galdanex.kasa.services.CrashService;
import com.galdanex.kasa.services.DatabaseService;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterView;

public class MainActivity extends FlutterActivity {

    //region Fields

    private CrashService _crashService;
    private DatabaseService _databaseService;

    private CrashChannel _crashChannel;
    private DatabaseChannel _databaseChannel;
    private InventoryChannel _inventoryChannel;
    private InvoiceChannel _invoiceChannel;
    private UserChannel _userChannel;
    private StationChannel _stationChannel;
    private VendorChannel _vendorChannel;
    private PayoutChannel _payoutChannel;
    private PurchaseChannel _purchaseChannel;
    private InputChannel _inputChannel;
    private FenterioChannel _fenterioChannel;
    private SoundChannel _soundChannel;
    private HardwareChannel _hardwareChannel;

    //endregion

    //region Life Cycle

    @Override
    public void onDestroy() {
        // Dispose of method channel handlers.
        _soundChannel.close();
        // The channels are closed in nearly the reverse of their creation order, and all of them
        // before the services below, because several channels hold a database taken from
        // _databaseService.
        _fenterioChannel.close();
        _inputChannel.close();
        _hardwareChannel.close();
        _payoutChannel.close();
        _purchaseChannel.close();
        _vendorChannel.close();
        _stationChannel.close();
        _userChannel.close();
        _invoiceChannel.close();
        _inventoryChannel.close();
        _databaseChannel.close();
        _crashChannel.close();
        // Dispose of services.
        _databaseService.close();
        _crashService.close();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because here it sets up the Flutter view that
        // getFlutterView returns below. Every channel uses that view as its messenger.
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
        // Initialize properties.
        final Application application = this.getApplication();
        final Context applicationContext = this.getApplicationContext();
        final FlutterView flutterView = this.getFlutterView();
        // Instantiate services.
        _crashService = new CrashService();
        // The crash service already exists at this point, so a failure in the database constructor
        // is reported through it instead of ending onCreate.
        try {
            _databaseService = new DatabaseService(applicationContext);
        } catch (Exception exception) {
            _crashService.report(exception);
        }
        // Instantiate method channel handlers.
        _crashChannel = new CrashChannel(flutterView, _crashService);
        _databaseChannel = new DatabaseChannel(flutterView, _databaseService);
        // The inventory, user, station and vendor channels receive the public database. The
        // invoice, payout and purchase channels receive the private one.
        _inventoryChannel = new InventoryChannel(flutterView, _databaseService.Public);
        _invoiceChannel = new InvoiceChannel(flutterView, _databaseService.Private);
        _userChannel = new UserChannel(flutterView, _databaseService.Public);
        _stationChannel = new StationChannel(flutterView, _databaseService.Public);
        _vendorChannel = new VendorChannel(flutterView, _databaseService.Public);
        _payoutChannel = new PayoutChannel(flutterView, _databaseService.Private);
        _purchaseChannel = new PurchaseChannel(flutterView, _databaseService.Private);
        // HardwareChannel needs the activity itself because it passes it to
        // HardwareService.factory. FenterioChannel needs the Application for its FenterioService.
        _hardwareChannel = new HardwareChannel(flutterView, this);
        _inputChannel = new InputChannel(flutterView);
        _fenterioChannel = new FenterioChannel(flutterView, application);
        _soundChannel = new SoundChannel(flutterView, applicationContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The input channel sees every key first and returns nothing. The key therefore still goes
        // through the default handling, and this method returns whatever super decides.
        _inputChannel.handleKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    //endregion

    //region Alerts

    private void showAlert(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    //endregion

}
