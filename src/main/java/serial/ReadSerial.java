/*
 * Prints each serial port's system name into ports, then opens the second listed port and echoes
 * 1000 bytes read from it as characters before closing it.
 */
package serial;

import com.fazecast.jSerialComm.SerialPort;

import java.io.InputStream;

public class ReadSerial {

	public static String[] ports;
	static int index = 0;
	public static void main(String[] args) {
		SerialPort[] p = SerialPort.getCommPorts();

		ports = new String[p.length];
		for(SerialPort serial : p)
		{
			System.out.println(serial.getSystemPortName());
			ports[index++] = serial.getSystemPortName();
		}
		
		SerialPort comPort = SerialPort.getCommPorts()[1];
		comPort.openPort();
		// Semi-blocking reads wait up to 100 ms for data.
		comPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
		InputStream in=comPort.getInputStream();
		try
		{
			for(int i=0;i<1000;++i)
				System.out.print((char)in.read());
			in.close();
		} catch (Exception e) { e.printStackTrace(); }
		
		comPort.closePort();
	}

}
