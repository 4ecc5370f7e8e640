/*
 * Launches each command-line main class in a child JVM that uses this JVM's java binary, class
 * path and terminal-file property, and copies the child's merged output into a shared buffer on a
 * background thread. Each test first writes a terminal file through TerminalRig, then starts one
 * program and polls the buffer with awaitOutput for the lines it expects. It then checks the files
 * the terminal received or the exit code. The @After hook kills any child still running, so a
 * program that never exits does not outlive its test.
 */
package com.fenterio.terminal.ingenico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Each command-line program, run as its README command runs it (a JVM of its own) against a
 * terminal file, up to the result it sets out to give.
 */
public class CommandLineProgramsTest extends TerminalTest {

    /**
     * One child per test. stop() kills it, and tests that expect the program to end call waitFor
     * on it.
     */
    private Process program;
    /**
     * A StringBuffer, because the reader thread appends while the test thread calls indexOf; its
     * methods are synchronized, so both threads see a consistent buffer.
     */
    private final StringBuffer output = new StringBuffer();

    @After
    public void stop() {
        if (program != null) {
            // Once the child is gone its output stream ends, so the reader thread leaves its loop
            // either by a null line or by the IOException it swallows.
            program.destroyForcibly();
        }
    }

    private void run(File workingDir, String mainClass, String... args) throws IOException {
        // TerminalRig sets rba.terminal.file only in this JVM, so it is passed on explicitly;
        // without it the child would not find the terminal written for this test.
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Drba.terminal.file=" + System.getProperty("rba.terminal.file"), "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one reader see every line, and the child cannot stall on
        // an unread stderr pipe.
        program = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(program.getInputStream()))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    output.append(line).append('\n');
                }
            } catch (IOException e) {
                // the program was stopped
            }
        });
        // A daemon thread, so a reader still blocked on a live child does not keep the test JVM
        // from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    private void awaitOutput(String text, int seconds) throws InterruptedException {
        // Multiplying by 1000L does the arithmetic in long; for example, 90 seconds gives a
        // deadline 90000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The whole buffer is searched each time, so text printed before an earlier awaitOutput
        // call also matches; successive calls check that lines are present, not their order.
        while (output.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Checked once more after the loop, so a timeout fails with the whole output in the
        // message.
        assertTrue("no \"" + text + "\" in:\n" + output, output.indexOf(text) >= 0);
    }

    private static byte[] resource(String name) throws IOException {
        // Reads a class-path resource whole, for byte-for-byte comparison with what the terminal
        // stored; a missing resource ends in an exception here.
        try (InputStream in = CommandLineProgramsTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void wrapperMainAppliesTheBundleToTheTerminal() throws Exception {
        // The rig is built before run, because its constructor sets the property that run hands to
        // the child.
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        run(tmp.getRoot(), "com.fenterio.terminal.ingenico.IngenicoRbaWrapper");

        awaitOutput("About to reboot device after update", 20);
        // By the reboot message, the bundle's file must already sit in the terminal's files folder
        // with exactly the bytes of the copy on the test class path.
        assertArrayEquals(resource("/ipp320_0840/EMVCONTACT.XML"), Files.readAllBytes(rig.file("EMVCONTACT.XML").toPath()));
    }

    @Test
    public void wrapperMainDownloadsTheFileGiven() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        File sent = tmp.newFile("PROMPTS.DAT");
        Files.write(sent.toPath(), "prompt file".getBytes());
        run(tmp.getRoot(), "com.fenterio.terminal.ingenico.IngenicoRbaWrapper", "-downloadfile", sent.getPath());

        awaitOutput("Device Reboot Starting", 20);
        // Checked only after the reboot line has appeared, so the download's success line must
        // have been printed before the terminal restarts.
        assertTrue(output.toString(), output.indexOf("Download File Finished Successfully") >= 0);
        assertEquals("prompt file", new String(Files.readAllBytes(rig.file("PROMPTS.DAT").toPath())));
    }

    /** An application older than the bundle's minimum: the firmware, the terminal's own restart, then the bundle. */
    @Test
    public void deviceConnectorUpdatesATerminalThatIsOutOfDate() throws Exception {
        // The two versions differ, 22.0.4 against 23.0.4, which sends the program down the
        // firmware path before the bundle.
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "config.91.5=22.0.4", "firmware.version=23.0.4");
        run(tmp.getRoot(), "com.fenterio.terminal.ingenico.demo.DeviceConnector");

        awaitOutput("--- Connected!", 20);
        awaitOutput("-- device NOT up to date --", 10);
        awaitOutput("will automatically reboot soon..", 10);
        // 90 seconds covers the firmware transfer and the terminal's restart; the waits around it
        // stay short.
        awaitOutput("firmware applied, Fenterio customizations about to be applied..", 90);
        awaitOutput("About to reboot device after update", 10);
        assertArrayEquals(resource("/ipp320_0840/TGZ030617.TGZ"), Files.readAllBytes(rig.file("TGZ030617.TGZ").toPath()));
        assertTrue(rig.file("EMVCONTACT.XML").exists());
    }

    @Test
    public void firmwareUpdaterSendsTheFirmwareAndChecksTheTerminalAfterItsReboot() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "config.14.1=IPP320_FENTERIO_US_EMV_011");
        // The firmware file goes into the working directory that run gives the child; the next
        // test runs the same program without it and expects failure.
        Files.write(tmp.getRoot().toPath().resolve("TGZ030617.TGZ"), resource("/ipp320_0840/TGZ030617.TGZ"));
        run(tmp.getRoot(), "com.fenterio.terminal.ingenico.demo.FirmwareUpdater");

        awaitOutput("Download Completed.  Waiting for Device to Reboot...", 20);
        awaitOutput("SUCCESS!  You may now unplug the device...", 60);
        // The program must end by itself with exit code 0 within 10 seconds of printing success.
        assertTrue(program.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
        assertArrayEquals(resource("/ipp320_0840/TGZ030617.TGZ"), Files.readAllBytes(rig.file("TGZ030617.TGZ").toPath()));
    }

    @Test
    public void firmwareUpdaterWithoutTheFirmwareFileFailsAndExits() throws Exception {
        // The rig is kept only for its side effects: it writes the terminal file and sets the
        // property.
        new TerminalRig(tmp.getRoot());
        run(tmp.getRoot(), "com.fenterio.terminal.ingenico.demo.FirmwareUpdater");

        awaitOutput("Resource file write failed", 30);
        assertTrue(program.waitFor(10, TimeUnit.SECONDS));
        // A missing firmware file must end the program with exit code 1, not leave it waiting.
        assertEquals(1, program.exitValue());
    }

    @Test
    public void fileSenderSendsItsFileOverTheNetworkLink() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        run(tmp.getRoot(), "com.fenterio.terminal.ingenico.demo.IngenicoFileSenderDemo");

        awaitOutput("Successfully Sent ", 20);
        assertArrayEquals(resource("/ipp320_0840/R04200004B3.OGZ"), Files.readAllBytes(rig.file("R04200004B3.OGZ").toPath()));
    }

    @Test
    public void transactionDemoTakesASwipedCardOnline() throws Exception {
        // The form answers come from the terminal file, so the demo's screens are answered without
        // input.
        new TerminalRig(tmp.getRoot(), "form.FENTERIO_PAY1=B", "form.FENTERIO_AMTV=Y");
        run(tmp.getRoot(), "com.fenterio.terminal.ingenico.demo.IngenicoTransactionDemo");

        awaitOutput("onStatusUpdate: CARD_SWIPED", 20);
        awaitOutput("onStatusUpdate: ONLINE_AUTHORISATION", 10);
    }

    @Test
    public void transactionDemoPrintsTheChipsAuthorizationRequest() throws Exception {
        // The demo's return takes a chip card only where the refund application is allowed: an
        // Interac card in Canada.
        new TerminalRig(tmp.getRoot(), "config.7.44=1", "card.entry=chip",
                "card.track1=%B4506445006931933^TESTCARD/INTERAC^27122011000000000000?",
                "card.track2=;4506445006931933=27122011000000000000?",
                "emv.4F=A0000002771010", "emv.84=A0000002771010", "emv.82=3800", "emv.9F26=1A2B3C4D5E6F7081");
        run(tmp.getRoot(), "com.fenterio.terminal.ingenico.demo.IngenicoTransactionDemo");

        awaitOutput("onEmvAuthRequestDataAvailable :: EMV TLV Data", 20);
        // The chip request's 5A tag must print the card number given in the track data above.
        awaitOutput("[5A] :: [4506445006931933]", 5);
    }
}
