/*
 * Stand-in for the Plux driver's Device, which no registry serves, for a
 * sensor these machines do not have: only what PluxDataReceiverThread calls.
 * The port names a recording, a text file with one frame a line (eight
 * numbers, the analog channels, separated by blanks or commas). Frames are
 * handed out at the acquisition frequency, so a session runs in real time.
 * A port that names no readable file fails as an unreachable port does; the
 * end of the recording fails as a lost connection does.
 */
package plux.newdriver.bioplux;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Device {

	/** One sample of the eight analog channels. */
	public static class Frame {

		public double[]	an_in	= new double[8];

		public Frame() {

		}
	}

	private BufferedReader	recording;
	private int				frequency;
	private int				channelMask;
	private long			started;
	private long			framesRead;

	public Device(String port) throws IOException {

		recording = new BufferedReader(new FileReader(port));
	}

	/**
	 * Starts the acquisition.
	 * 
	 * @param frequency
	 *            frames a second
	 * @param channelMask
	 *            a bit for each analog channel; channels left out read 0
	 * @param bits
	 *            resolution; the recording's values are handed out as they
	 *            are
	 */
	public void BeginAcq(int frequency, int channelMask, int bits) {

		this.frequency = frequency;
		this.channelMask = channelMask;
		started = System.currentTimeMillis();
		framesRead = 0;
	}

	/**
	 * Fills the frames with the next frames of the recording, once they are
	 * due.
	 */
	public void GetFrames(int count, Frame[] frames) throws IOException,
			InterruptedException {

		for (int i = 0; i < count; i++) {
			String line = recording.readLine();
			if (line == null)
				throw new IOException("Connection lost.");
			String[] values = line.trim().split("[\\s,;]+");
			for (int channel = 0; channel < 8; channel++)
				frames[i].an_in[channel] = (channelMask >> channel & 1) == 1 ? Double
						.parseDouble(values[channel]) : 0;
		}
		framesRead += count;
		long due = started + framesRead * 1000 / frequency;
		Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
	}

	/**
	 * Ends the acquisition and releases the sensor.
	 */
	public void EndAcq() throws IOException {

		recording.close();
	}
}
