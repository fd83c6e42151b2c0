/*
 * Describes one content class of data and how it was sampled. Only the content class and the type
 * are set on construction, and the other fields hold Java defaults (0 or null) until their setters
 * run.
 */
package org.melvevan.core.data;

/**
 * Describes the data of one content class: its type, sample rate, channels
 * and the properties of the converter it was measured with.
 */
public class DataDescription {

	/**
	 * Routing key: LifeCycleManager.deliver hands an entry to each component whose input
	 * descriptions hold a content class equal to this one.
	 */
	private String		contentClass;
	private DataType	type;
	private double		sampleRate;
	private int			numberOfChannels;
	private double		lsbValue;
	private int			adcResolution;
	private int			baseLine;
	private int			adcZero;
	private String		unit;
	/**
	 * The setter stores the array reference it gets, and the getter returns that same array.
	 */
	private String[]	namesOfChannels;

	public DataDescription(String contentClass, DataType type) {

		this.contentClass = contentClass;
		this.type = type;
	}

	public String getContentClass() {

		return contentClass;
	}

	public double getSampleRate() {

		return sampleRate;
	}

	public void setSampleRate(double sampleRate) {

		this.sampleRate = sampleRate;
	}

	public int getNumberOfChannels() {

		return numberOfChannels;
	}

	public void setNumberOfChannels(int numberOfChannels) {

		this.numberOfChannels = numberOfChannels;
	}

	public double getLsbValue() {

		return lsbValue;
	}

	public void setLsbValue(double lsbValue) {

		this.lsbValue = lsbValue;
	}

	public int getAdcResolution() {

		return adcResolution;
	}

	public void setAdcResolution(int adcResolution) {

		this.adcResolution = adcResolution;
	}

	public int getBaseLine() {

		return baseLine;
	}

	public int getAdcZero() {

		return adcZero;
	}

	public String getUnit() {

		return unit;
	}

	public void setUnit(String unit) {

		this.unit = unit;
	}

	public String[] getNamesOfChannels() {

		return namesOfChannels;
	}

	public void setNamesOfChannels(String[] namesOfChannels) {

		this.namesOfChannels = namesOfChannels;
	}
}
