/*
 * A small Swing window lists the serial ports in a combo box beside one button. The first press
 * opens the chosen port and starts a 100 ms timer. Each tick reads a byte, and on '{' collects
 * characters up to '}'. It parses the two comma-separated integers found there and inserts them,
 * with the current date and time, into the SQLite table STATUS. The portopened flag makes a second
 * press close the port and end the process.
 */
package ui;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class SerialUI {

	private JFrame frame;
	/**
	 * Created on the first button press and never stopped; the application exits instead.
	 */
	private Timer timer = null;
	/**
	 * False until the first press; chooses between the open branch and the close-and-exit branch.
	 */
	boolean portopened = false;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SerialUI window = new SerialUI();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public SerialUI() {
		initialize();
	}


	/**
	 * Opens a new connection to SerialData.db in the working directory on every call. Any failure,
	 * such as a missing STATUS table, shows a dialog and terminates the process.
	 */
	public void writeDataToDB(int deviceID, int statusID)
	{
		Connection c = null;
		Statement stmt = null;
		try {
			
			// Loads the SQLite JDBC driver; if it is not on the classpath the exception lands in
			// the catch below.
			Class.forName("org.sqlite.JDBC");
			c = DriverManager.getConnection("jdbc:sqlite:SerialData.db");
			// With autocommit off, the row becomes visible only after the commit below.
			c.setAutoCommit(false);
			System.out.println("Opened database successfully");

			stmt = c.createStatement();
			
			LocalTime lt = LocalTime.now();
			LocalDate date = LocalDate.now();
			// The date and time are split into six separate integer columns taken from the moment
			// of insertion.
			String sql = "INSERT INTO STATUS (DEVICEID,STATUSID,DAY,MONTH,YEAR,HOUR,MINUTES,SECOND) "+
							"VALUES (" + deviceID +", " + statusID +", " + date.getDayOfMonth()+ ", "+ date.getMonthValue()+", " + date.getYear()+", "+
							lt.getHour()+", " + lt.getMinute()+", " + lt.getSecond()+" );";
			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
		} catch ( Exception e ) {
			System.err.println( e.getClass().getName() + ": " + e.getMessage() );
			JOptionPane.showMessageDialog(null, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		System.out.println("Records created successfully");
	}


	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(SerialUI.class.getResource("/com/sun/java/swing/plaf/windows/icons/HardDrive.gif")));
		frame.setBounds(100, 100, 303, 177);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(null);
		frame.setResizable(false);

		JLabel lblComPort = new JLabel("COM PORT");
		lblComPort.setFont(new Font("Times New Roman", Font.PLAIN, 18));
		lblComPort.setBounds(35, 22, 94, 22);
		frame.getContentPane().add(lblComPort);

		int numOfPorts = 0;
		SerialPort[] p = SerialPort.getCommPorts();

		for(SerialPort serial : p)
		{
			System.out.println(serial.getSystemPortName());
			numOfPorts++;
		}
		// The count from the first pass always equals p.length, so the array is filled exactly.
		String[] ports = new String[numOfPorts];
		numOfPorts = 0;
		for(SerialPort serial : p)
		{
			ports[numOfPorts++] = serial.getSystemPortName();
		}

		// Entries keep the order of p, so a combo index maps straight to its SerialPort.
		JComboBox comboBox = new JComboBox(ports);
		comboBox.setFont(new Font("Tahoma", Font.PLAIN, 18));
		comboBox.setBounds(158, 22, 82, 20);
		frame.getContentPane().add(comboBox);


		JButton btnOpenPort = new JButton("OPEN PORT");
		btnOpenPort.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOpenPort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println(comboBox.getSelectedIndex());
				// The port is picked by combo index from the list shown at startup.
				SerialPort comPort = p[comboBox.getSelectedIndex()];
				if(!portopened)
				{
					// The flag is set before opening, so the next press takes the close branch
					// even if openPort failed.
					portopened = true;
					btnOpenPort.setText("CLOSE APP");
					comPort.openPort();
					comPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
					try
					{
						// A Swing Timer fires on the event dispatch thread, so each tick and the
						// database write run there.
						timer = new Timer(100, new ActionListener() {
							
							@Override
							public void actionPerformed(ActionEvent e) {
								String message = "";
								InputStream in=comPort.getInputStreamWithSuppressedTimeoutExceptions();
								char c = 0;
								try { c = (char)in.read(); } catch (IOException e1) { 
									JOptionPane.showMessageDialog(null, e1.getMessage(), null, JOptionPane.ERROR_MESSAGE);
									System.exit(0);
									e1.printStackTrace(); }
								// a message has the form {deviceID,statusID}
								if(c == '{')
								{
									// This loops until '}' arrives or a read times out or fails, and holds the event thread
									// meanwhile; the '}' itself is never added to message.
									while(c != '}' && c != (char)-1)
									{
										// The leading '{' is kept in message.
										message = message + c;
										try { c = (char)in.read(); } catch (IOException e1) { e1.printStackTrace(); break; }
									}
								}
								// Only a frame closed by '}' and longer than 3 chars, with the leading
								// '{' counted, is parsed: "{1,2" (4) passes, an unfinished one is dropped.
								if(c == '}' && message.length() > 3)
								{
									System.out.println(message+"}");
									try
									{
										// For message "{12,3", fields is ["{12","3"] and
										// substring(1) strips the brace, giving 12 and 3. A
										// non-numeric or missing field throws; the exception is
										// printed and no row is written.
										String fields[] = message.split(",");
										
										int val1 = Integer.parseInt(fields[0].substring(1));
										int val2 = Integer.parseInt(fields[1]);
										writeDataToDB(val1, val2);
									} catch(Exception c1) { System.out.println(c1.getMessage()); }
								}
							}
						});
					} 
					catch (Exception e2) 
					{
						e2.printStackTrace();
						JOptionPane.showMessageDialog(null, e2.getMessage(), null, JOptionPane.ERROR_MESSAGE);
					}
					timer.start();
				}
				else
				{
					// Closes the port at the current combo selection, then ends the process.
					comPort.closePort();
					System.exit(0);
				}
			}
		});
		btnOpenPort.setBounds(35, 77, 205, 23);
		frame.getContentPane().add(btnOpenPort);
	}
}
