package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenterio.commerce.ECLAccountInterface;
import com.fenterio.commerce.ECLCardReaderInterface;
import com.fenterio.commerce.ECLCardReaderListener;
import com.fenterio.commerce.ECLTransactionProgress;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Card sales through the app as its start command runs them: the host starts the gateway stand-in
 * (whose rules give the outcome from the amount) and provides the reader its settings name, and the
 * tests play the Dart side's fenterio calls.
 */
public abstract class AppSaleCase extends AppCase {
    static final String CONFIGURE = "fenterio configure {\"merchantId\":\"0017340\",\"userId\":\"apiuser\",\"pin\":\"%s\","
            + "\"vendorId\":\"v\",\"vendorAppName\":\"kasa\",\"vendorAppVersion\":\"1\",\"serverType\":\"DEMO\"}";

    /** Starts the app with the reader's settings, then configures and initializes the payments. */
    protected boolean open(String... settings) throws Exception {
        String[] all = new String[settings.length + 1];
        all[0] = "flutter.console.timeout=60000";
        System.arraycopy(settings, 0, all, 1, settings.length);
        if (!start(all))
            return false;
        assertTrue(ok(String.format(CONFIGURE, "PIN1234")).isNull());
        assertTrue(ok("fenterio initialize").isNull());
        return true;
    }

    /**
     * The app's card reader would go with its process; here the next test's app starts in the same
     * process, where the wrappers keep their readers, so the reader the app's account holds is
     * disconnected (before AppCase closes the app).
     */
    @After
    public void disconnectReader() throws Exception {
        ECLAccountInterface account = host == null ? null : ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(host.activity, "_fenterioChannel"), "_fenterioService"), "_account");
        ECLCardReaderInterface reader = account == null ? null : account.getCardReaders().getSelectedDevice();
        if (reader == null)
            return;
        final CountDownLatch gone = new CountDownLatch(1);
        reader.addConnectionListener((ECLCardReaderListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ECLCardReaderListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("cardReaderDisconnected"))
                        gone.countDown();
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                }));
        reader.disconnect();
        for (int i = 0; i < 1000 && !gone.await(10, TimeUnit.MILLISECONDS); i++)
            host.idle();
    }

    protected JsonNode sale(String reference, int amount) throws Exception {
        return ok(saleCall(reference, amount));
    }

    static String saleCall(String reference, int amount) {
        return "fenterio sale {\"reference\":\"" + reference + "\",\"amount\":" + amount + "}";
    }

    /** Runs the app until the console has printed text. */
    protected void awaitPrinted(String text) throws InterruptedException {
        for (int i = 0; i < 3000 && !printed().contains(text); i++) {
            host.idle();
            Thread.sleep(10);
        }
        assertTrue(printed(), printed().contains(text));
    }

    /** The fenterio pushes Dart heard, in order, as "method" or "method ARGUMENT". */
    protected List<String> pushes() {
        List<String> pushes = new ArrayList<>();
        for (String line : printed().split("\n"))
            if (line.startsWith("<< fenterio "))
                pushes.add(line.substring(12).replace(" null", "").replace("\"", ""));
        return pushes;
    }

    /** Each transactionProgress push names an ECLTransactionProgress; the sale's run from start to end. */
    protected static void assertSaleProgress(List<String> pushes) {
        List<String> progress = new ArrayList<>();
        for (String push : pushes)
            if (push.startsWith("transactionProgress "))
                progress.add(ECLTransactionProgress.valueOf(push.substring(20)).name());
        assertEquals(pushes.toString(), "STARTING", progress.get(0));
        assertEquals(pushes.toString(), "TRANSACTION_COMPLETED", progress.get(progress.size() - 1));
        assertTrue(pushes.toString(), progress.contains("ONLINE_AUTHORISATION"));
    }
}
