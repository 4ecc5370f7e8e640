/*
 * Checks the data rules under the reader jobs with no reader attached. RuaCardDataConverter turns
 * a reader parameter map into RuaCardData. CardTrackParser and CvmListParser read track and CVM
 * strings, and TlvParser splits EMV hex. EventCallbackHandler passes reader answers through
 * MessageQueue to a visitor. swipe() builds the shared clear magstripe answer, and hex() turns
 * track text into the hex form that map carries. The routing test gives each queue a proxy visitor
 * that drops each visited object into a blocking queue, so the test can wait for delivery with a
 * timeout.
 */
package com.fenterio.terminal.roam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.TLV;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;
import com.fenterio.terminal.roam.util.CardTrackParser;
import com.fenterio.terminal.roam.util.CvmListParser;
import com.fenterio.terminal.roam.util.TlvParser;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The rules the reader jobs rest on: turning the reader's answer into card data, reading tracks,
 * parsing EMV TLV, and routing each reader answer to the flow as the response type of its command.
 */
public class ReaderDataRulesTest {

    /**
     * Encodes each ASCII byte as two uppercase hex digits, so "%B" becomes "2542"; the converter
     * is expected to decode this back to the track text.
     */
    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Builds a fresh map on each call, so a test can add or overwrite entries without affecting
     * other tests. In track 2, the '=' is followed by expiry 2812 and then service code 101, which
     * the first test reads back.
     */
    private static Map<Parameter, Object> swipe() {
        Map<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
        parameters.put(Parameter.CardType, CardType.MagneticStripe);
        parameters.put(Parameter.PAN, "4761739001010010");
        parameters.put(Parameter.CardExpDate, "2812");
        parameters.put(Parameter.CardHolderName, "DOE/JOHN");
        parameters.put(Parameter.Track1Data, hex("%B4761739001010010^DOE/JOHN^2812101000000000?"));
        parameters.put(Parameter.Track2Data, hex(";4761739001010010=28121010000000000?"));
        return parameters;
    }

    @Test
    public void clearSwipeBecomesCardDataWithDecodedTracksAndNames() {
        RuaCardData card = new RuaCardDataConverter().toCardData(swipe());

        assertEquals(RuaCardReadSource.MAGSTRIPE, card.getCardReadSource());
        // A magstripe read is expected to report the EMV track format, while a contactless read in
        // a later test reports MSD_CONTACTLESS.
        assertEquals(RuaTrackDataFormat.EMV, card.getTrackDataFormat());
        assertTrue(card.getTrack2().startsWith(";4761739001010010=2812101"));
        assertEquals("101", card.getServiceCode());
        // The name "DOE/JOHN" splits at the slash: the last name comes before it and the first
        // name after it.
        assertEquals("JOHN", card.getCardholderFirstName());
        assertEquals("DOE", card.getCardholderLastName());
        // The map holds no EncryptedTrack or KSN, so the card is expected to be unencrypted with a
        // null KSN.
        assertFalse(card.isEncrypted());
        assertNull(card.getEncryptionKsn());
    }

    @Test
    public void encryptedTrackIsKeptOnlyWhenItIsHex() {
        Map<Parameter, Object> parameters = swipe();
        // A hex EncryptedTrack with a KSN marks the card encrypted, and both values are carried
        // through unchanged.
        parameters.put(Parameter.EncryptedTrack, "A1B2C3D4");
        parameters.put(Parameter.KSN, "FFFF9876543210E00001");
        RuaCardData card = new RuaCardDataConverter().toCardData(parameters);
        assertTrue(card.isEncrypted());
        assertEquals("A1B2C3D4", card.getTrackAllEncrypted());
        assertEquals("FFFF9876543210E00001", card.getEncryptionKsn());

        // The same map with a non-hex track: the converter drops it, so isEncrypted turns false
        // and the encrypted track is null.
        parameters.put(Parameter.EncryptedTrack, ";4761739001010010=2812?");
        card = new RuaCardDataConverter().toCardData(parameters);
        assertFalse(card.isEncrypted());
        assertNull(card.getTrackAllEncrypted());
    }

    @Test
    public void readSourceFollowsTheReadersCardType() {
        Map<Parameter, Object> parameters = swipe();
        // Only the card type differs from swipe(), so the read source and the track format follow
        // from it alone.
        parameters.put(Parameter.CardType, CardType.ContactlessEMV);
        RuaCardData card = new RuaCardDataConverter().toCardData(parameters);
        assertEquals(RuaCardReadSource.CONTACTLESS, card.getCardReadSource());
        assertEquals(RuaTrackDataFormat.MSD_CONTACTLESS, card.getTrackDataFormat());
    }

    @Test
    public void serviceCodeComesFromTrack2ThenTrack1AndTrack1sAccountIsItsPan() {
        // The track 1 account field sits between "%B" and the first '^'.
        assertEquals("4761739001010010", CardTrackParser.extractTrack1Pan("%B4761739001010010^DOE/JOHN^2812101000?"));
        // The expected result is the three digits after the four-digit expiry. Here that is 201
        // from track 2 "=2812201...", which wins over track 1's 101.
        assertEquals("201", CardTrackParser.resolvePan("%B4761739001010010^DOE/JOHN^2812101000?", ";4761739001010010=2812201000?"));
        // With no track 2, the digits come from track 1 after "^DOE/JOHN^2812", giving 101; if
        // neither track parses, the result is null.
        assertEquals("101", CardTrackParser.resolvePan("%B4761739001010010^DOE/JOHN^2812101000?", null));
        assertNull(CardTrackParser.resolvePan("garbage", "more garbage"));
        // Only a first digit of 2 or 6 counts, so "201" passes and "101" does not.
        assertTrue(CardTrackParser.hasTwoOrSixPrefix("201"));
        assertFalse(CardTrackParser.hasTwoOrSixPrefix("101"));
    }

    @Test
    public void cvmResultKeepsItsZeroBytes() {
        // The bytes 1F, 00 and 02 map to method, rule and result in turn; the test expects the 00
        // byte to be read as a rule, not skipped.
        CardholderValidationOutcome outcome = CvmListParser.parseValidationResult("1F0002");
        assertEquals(CardholderValidationMethod.NO_CVM_REQUIRED, outcome.getMethod());
        assertEquals(CardholderValidationRule.APPLY_WITH_NO_RESTRICTION, outcome.getRule());
        assertEquals(CardholderValidationResult.RESULT_SUCCESSFUL, outcome.getResult());
    }

    @Test
    public void tlvParserReadsNestedLongAndMultiByteTags() {
        String value = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF"
                + "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF"
                + "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF"
                + "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF";
        // Template 70 has length 0B, which is 11 bytes: 9F27 01 80 (4 bytes), 9F36 02 0001 (5) and
        // 8A 00 (2). Next, 5F2A 02 0840 sits at top level. Then tag 8E uses long-form length 81
        // 80: one length byte follows, 0x80 = 128, matching the four lines of 64 hex digits (32
        // bytes each).
        List<TLV> tlvs = TlvParser.parse("70" + "0B" + "9F2701" + "80" + "9F3602" + "0001" + "8A" + "00"
                + "5F2A020840" + "8E8180" + value);

        assertEquals(3, tlvs.size());
        TLV template = tlvs.get(0);
        assertTrue(template.isNested);
        assertEquals("9F27", template.tlvList.get(0).tag);
        assertEquals("80", template.tlvList.get(0).value);
        assertEquals("0001", template.tlvList.get(1).value);
        // A zero length gives an empty value, not null.
        assertEquals("", template.tlvList.get(2).value);
        assertEquals("0840", tlvs.get(1).value);
        // The length field is expected as decimal text, so 0x80 reads as "128".
        assertEquals("128", tlvs.get(2).length);
        assertEquals(value, tlvs.get(2).value);

        // Null input gives an empty list rather than an exception.
        assertTrue(TlvParser.parse(null).isEmpty());
        // 9F26 claims 8 bytes but only 2 follow; the expected result keeps the complete 9F27 entry
        // and drops the short one.
        assertEquals(1, TlvParser.parse("9F270180" + "9F2608AABB").size());
    }

    /** A visitor that hands over each response it is given. */
    private static RuaEventVisitor collector(final LinkedBlockingQueue<Object> seen) {
        // Only the first argument of visit is queued; any other interface method records nothing
        // and returns null.
        return (RuaEventVisitor) Proxy.newProxyInstance(RuaEventVisitor.class.getClassLoader(),
                new Class<?>[]{RuaEventVisitor.class}, (proxy, method, args) -> {
                    if (method.getName().equals("visit")) seen.add(args[0]);
                    return null;
                });
    }

    @Test
    public void readerAnswersReachTheNewestQueueAsTheResponseOfTheirCommand() throws Exception {
        LinkedBlockingQueue<Object> older = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Object> newest = new LinkedBlockingQueue<>();
        MessageQueue olderQueue = new MessageQueue(collector(older));
        MessageQueue newestQueue = new MessageQueue(collector(newest));
        // Both queues listen, yet the checks below expect only the one added last to get the
        // answers.
        EventCallbackHandler handler = new EventCallbackHandler();
        handler.addListener(olderQueue);
        handler.addListener(newestQueue);

        Map<Parameter, Object> start = new EnumMap<>(Parameter.class);
        start.put(Parameter.Command, Command.EMVStartTransaction);
        start.put(Parameter.ResponseCode, ResponseCode.Success);
        // An EMVStartTransaction answer with Success is expected to arrive as a ResponseVariantW
        // that keeps the reader's parameter map.
        handler.onResponse(start);
        Object response = newest.poll(5, TimeUnit.SECONDS);
        assertTrue(response instanceof ResponseVariantW);
        assertSame(ResponseCode.Success, ((Response) response).getParameters().get(Parameter.ResponseCode));

        Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
        data.put(Parameter.Command, Command.EMVTransactionData);
        data.put(Parameter.CryptogramInformationData, "80");
        // A transaction-data answer holding CryptogramInformationData is expected to arrive as a
        // RuaCryptogramInformationEvent.
        handler.onResponse(data);
        assertTrue(newest.poll(5, TimeUnit.SECONDS) instanceof RuaCryptogramInformationEvent);

        // Progress messages take the same route as responses and reach the newest queue.
        handler.onProgress(ProgressMessage.CardInserted, null);
        assertSame(ProgressMessage.CardInserted, ((RuaProgressEvent) newest.poll(5, TimeUnit.SECONDS)).getProgressMessage());

        Map<Parameter, Object> unrouted = new EnumMap<>(Parameter.class);
        unrouted.put(Parameter.Command, Command.GenerateBeep);
        // GenerateBeep has no routing, so nothing reaches either queue; the 300 ms wait bounds how
        // long the test looks.
        handler.onResponse(unrouted);
        assertNull(newest.poll(300, TimeUnit.MILLISECONDS));
        assertTrue(older.isEmpty());

        // Once the newest listener is removed, the older one becomes the receiver.
        handler.removeListener(newestQueue);
        handler.onResponse(start);
        assertTrue(older.poll(5, TimeUnit.SECONDS) instanceof ResponseVariantW);
        olderQueue.stop();
        newestQueue.stop();
    }
}
