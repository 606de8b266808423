/*
 * Constructor launches the basedir's stubs/serial-device process and waits for it to create
 * DEVICE; write puts frames into that path, and stop ends the process.
 */
package serial;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts stubs/serial-device, the device's stand-in, and writes frames as the device would send them.
 */
public class SerialDevice {

	static final Path DEVICE = Path.of("/tmp/serial-device");
	private Process socat;

	public SerialDevice() throws Exception {
		socat = new ProcessBuilder(System.getProperty("basedir") + "/stubs/serial-device").inheritIO().start();
		// Polls at most 50 times at 100 ms, about 5 seconds, then goes on even if DEVICE never
		// appeared.
		for(int i=0;i<50 && !Files.exists(DEVICE);++i)
			Thread.sleep(100);
	}

	public void write(String frames) throws Exception {
		Files.writeString(DEVICE, frames);
	}

	public void stop() throws Exception {
		socat.destroy();
		// Waiting for the exit keeps a later test from starting a second process while this one
		// still runs.
		socat.waitFor();
	}
}
