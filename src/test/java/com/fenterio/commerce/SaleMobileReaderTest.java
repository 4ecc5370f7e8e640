/*
 * Runs card sales through the transaction processor on the RUA mobile reader. The rua.reader.file
 * property chooses the reader's behaviour: setUp points it at the swipe sample, and a test can
 * change it before its sale starts. swipeReaderWith copies the swipe sample into the temporary
 * folder with one extra line, which varies a single field. Each sale runs until its Outcome
 * releases done, and then the outcome or the first error is checked. tearDown disconnects the
 * selected reader and clears the saved settings.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import gateway.GatewayServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Card sales through the SDK as the app calls it, on the mobile card reader (mobile-reader wrapper
 * and reader SDK stand-in, stubs/readers/*.properties), which the sale finds, connects and updates.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleMobileReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the account's saved settings, which tearDown clears so the next test's account starts
     * without them.
     */
    private final SdkTestSupport.AccountListener settings = new SdkTestSupport.AccountListener();
    private ConvergeAccount account;
    private ECLTransactionProcessorInterface processor;

    @Before
    public void setUp() throws Exception {
        System.setProperty("fenterio.simulator", "false");
        System.setProperty("rua.reader.file", "stubs/readers/swipe.properties");
        account = SdkTestSupport.openAccount(settings);
        processor = account.getTransactionProcessor();
    }

    /**
     * The wrapper's device manager is one per process, and the providers keep this account's settings: the next
     * test finds the reader once it is let go, and updates it again.
     */
    @After
    public void tearDown() throws Exception {
        SdkTestSupport.disconnect(account.getCardReaders().getSelectedDevice());
        settings.settings.clear();
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
        System.clearProperty("rua.reader.file");
    }

    /** The sample swipe reader's file with one more line, which overrides its key. */
    private String swipeReaderWith(String line) throws IOException {
        // newFile fails if the name already exists, so this can be called only once per test.
        File file = folder.newFile("reader.properties");
        // The extra line comes last after a newline, so when the file is loaded as properties its
        // value replaces any earlier line with the same key.
        Files.write(file.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/readers/swipe.properties")),
                StandardCharsets.UTF_8) + "\n" + line + "\n").getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void swipedSaleEndingIn13CentsIsDeclined() throws Exception {
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome();
        // 1013 ends in 13 cents, which the gateway declines; the entry type confirms the card was
        // swiped.
        new SdkTestSupport.CardSale(processor, 1013, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.errors);
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) ended.outcome;
        assertEquals(ECLTransactionAuthorizationResult.DECLINED, outcome.getAuthorizationResult());
        assertFalse(outcome.isApproved());
        assertEquals(ECLCardEntryType.SWIPE, outcome.getCardEntryType());
    }

    /** A reader that hands over no encrypted track leaves the sale without card data: the gateway refuses it. */
    @Test
    public void swipeWithoutCardDataIsRefused() throws Exception {
        // An empty card.encryptedTrack value leaves the request without track data, and the
        // gateway's MissingField comes back nested in the SDK error.
        System.setProperty("rua.reader.file", swipeReaderWith("card.encryptedTrack="));
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome();
        new SdkTestSupport.CardSale(processor, 1234, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.outcome);
        ECLCommerceError error = (ECLCommerceError) ended.errors.get(0);
        assertEquals(ECLConvergeError.Codes.MissingField, ((ECLConvergeError) error.getNestedErrors().get(0)).getCode());
    }

    @Test
    public void tappedCardIsApproved() throws Exception {
        // The contactless sample file is used as it stands, without an extra line.
        System.setProperty("rua.reader.file", "stubs/readers/contactless.properties");
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome();
        new SdkTestSupport.CardSale(processor, 1234, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.errors);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, ended.outcome.getAuthorizationResult());
    }

    /** The chip's data reaches the SDK, whose TLV translator has no native library (its name is blanked). */
    @Test
    public void chipSaleStopsAtTheTlvTranslation() throws Exception {
        System.setProperty("rua.reader.file", "stubs/readers/chip.properties");
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome();
        new SdkTestSupport.CardSale(processor, 1234, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.outcome);
        // The sale fails in the SDK with ECLCardReaderEmvTlvTranslationFailure and has no outcome.
        assertEquals(ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure, ((ECLCommerceError) ended.errors.get(0)).getCode());
    }

    @Test
    public void saleCancelledWhileTheReaderWaitsForTheCardFails() throws Exception {
        // card.entry=none leaves the reader waiting for a card, which gives time to cancel.
        System.setProperty("rua.reader.file", swipeReaderWith("card.entry=none"));
        // Released on CARD_READER_TRANSACTION_STARTED, so cancelTransaction is called only once
        // the reader is waiting.
        final CountDownLatch prompted = new CountDownLatch(1);
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome() {
            @Override
            public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
                if (progress == ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED) {
                    prompted.countDown();
                }
            }
        };
        SdkTestSupport.CardSale sale = new SdkTestSupport.CardSale(processor, 1234, ended);
        SdkTestSupport.runUntil(prompted);
        // The same Outcome is passed as the cancel listener; the sale ends with
        // ECLTransactionCanceled and no outcome.
        processor.cancelTransaction(sale.transaction, sale.tender, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.outcome);
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, ((ECLCommerceError) ended.errors.get(0)).getCode());
    }
}
