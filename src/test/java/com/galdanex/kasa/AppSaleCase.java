package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenterio.commerce.ECLTransactionProgress;

import java.util.ArrayList;
import java.util.List;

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
