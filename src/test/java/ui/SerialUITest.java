/*
 * Creates a fresh SerialData.db from schema.sql, starts SerialUI, selects ttyUSB0 and clicks its
 * button through the event queue, then writes frames to the device. Polls the STATUS table until
 * two rows exist and checks they hold only the well-formed frames, stamped with today's day, month
 * and year.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import serial.SerialDevice;

class SerialUITest {

	@Test
	void recordsEachFrameAsARowOfStatusAndSkipsBadAndUnfinishedOnes() throws Exception {
		// Deleting first means rows left over from an earlier run cannot satisfy the row check.
		Files.deleteIfExists(Path.of("SerialData.db"));
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:SerialData.db"); Statement s = c.createStatement()) {
			s.executeUpdate(Files.readString(Path.of(System.getProperty("basedir"), "schema.sql")));
		}
		SerialDevice device = new SerialDevice();
		try {
			SerialUI.main(new String[0]);
			// An empty task queued with invokeAndWait returns only after the events queued before
			// it have run, so the frame exists when it is looked up next.
			EventQueue.invokeAndWait(() -> {});
			Container pane = ((JFrame) Frame.getFrames()[0]).getContentPane();
			// The combo box and button are found by their positions 1 and 2 in the content pane,
			// so reordering the UI breaks these casts.
			JComboBox<?> comboBox = (JComboBox<?>) pane.getComponent(1);
			JButton button = (JButton) pane.getComponent(2);
			EventQueue.invokeAndWait(() -> {
				comboBox.setSelectedItem("ttyUSB0");
				button.doClick();
			});
			Thread.sleep(1000);
			// This unfinished frame has no closing brace or newline, and 103 must never reach the
			// table.
			device.write("{103,4");
			Thread.sleep(500);
			// The frame with abc as its id is not numeric and must be skipped, leaving 12,34 and
			// 102,31.
			device.write("{12,34}\n{abc,20}\n{102,31}\n");

			LocalDate d = LocalDate.now();
			String today = "," + d.getDayOfMonth() + "," + d.getMonthValue() + "," + d.getYear();
			List<String> rows = new ArrayList<>();
			// Retries up to 50 times at 200 ms, about 10 seconds, rebuilding the list each time
			// until two rows are read.
			for(int i=0;i<50 && rows.size()<2;++i) {
				Thread.sleep(200);
				rows.clear();
				try (Connection c = DriverManager.getConnection("jdbc:sqlite:SerialData.db"); Statement s = c.createStatement();
						ResultSet r = s.executeQuery("SELECT DEVICEID,STATUSID,DAY,MONTH,YEAR FROM STATUS")) {
					while(r.next())
						rows.add(r.getInt(1) + "," + r.getInt(2) + "," + r.getInt(3) + "," + r.getInt(4) + "," + r.getInt(5));
				}
			}
			assertEquals(List.of("12,34" + today, "102,31" + today), rows);
			assertEquals("ttyUSB0", comboBox.getSelectedItem());
			// The button text is expected to read CLOSE APP after the click.
			assertEquals("CLOSE APP", button.getText());
		} finally {
			device.stop();
		}
	}
}
