/*
 * Runs ReadSerial.main while the serial device is up and checks its printed output: every name in
 * ReadSerial.ports appears on its own line, ttyUSB0 among them, and the output ends with what the
 * device sent.
 */
package serial;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ReadSerialTest {

	@Test
	void printsThePortNamesThenWhatTheSecondPortSent() throws Exception {
		SerialDevice device = new SerialDevice();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		String frames = "{101,20}\n".repeat(120);
		try {
			device.write(frames);
			System.setOut(new PrintStream(printed, true));
			ReadSerial.main(new String[0]);
		} finally {
			System.setOut(out);
			device.stop();
		}
		String text = printed.toString();
		assertTrue(Arrays.asList(ReadSerial.ports).contains("ttyUSB0"), text);
		for(String port : ReadSerial.ports)
			assertTrue(text.contains(port + "\n"), text);
		// 120 frames of 9 characters make 1080, so only the first 1000 of them are expected at the
		// very end of the output.
		assertTrue(text.endsWith(frames.substring(0, 1000)), text);
	}
}
