package org.melvevan.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A setup: which components run, each with its configuration. It is read from
 * the file SETUP_PATH/&lt;name&gt;.setup, which holds a section for each
 * component, headed by its class name in brackets, followed by the
 * component's configuration as KEY=VALUE lines; '#' starts a comment. A value
 * written ${NAME} is a parameter the operator gives.
 */
public class Setup {

	public static final String		EXTENSION	= ".setup";

	/**
	 * Group 1 is the parameter name between the braces, e.g. "${PORT}" gives "PORT"; "${}" gives
	 * an empty name.
	 */
	private static final Pattern	PARAMETER	= Pattern
														.compile("\\$\\{([^}]*)\\}");

	private String					name;
	private List<String>			components		= new ArrayList<String>();
	private List<HashMap<String, String>>	configurations	= new ArrayList<HashMap<String, String>>();

	public Setup(String name) throws IOException {

		this.name = name;
		for (String line : Files.readAllLines(Paths
				.get(ConstantsDesktop.SETUP_PATH + name + EXTENSION))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// A bracketed line opens a new section, e.g. "[ a.B ]" names component "a.B". A
			// KEY=VALUE line before any section throws.
			if (line.startsWith("[") && line.endsWith("]")) {
				components.add(line.substring(1, line.length() - 1).trim());
				configurations.add(new HashMap<String, String>());
			} else if (line.contains("=") && !configurations.isEmpty()) {
				// Splits at the first '=', so the value may itself contain '='.
				int index = line.indexOf('=');
				configurations.get(configurations.size() - 1).put(
						line.substring(0, index).trim(),
						line.substring(index + 1).trim());
			} else
				throw new IOException("Setup \"" + name
						+ "\" cannot read line: " + line);
		}
	}

	public String getName() {

		return name;
	}

	/**
	 * @return class names of the components, in the order of the file.
	 */
	public List<String> getComponents() {

		return components;
	}

	/**
	 * @param index
	 *            the component's index in getComponents()
	 * @param parameters
	 *            values of the parameters
	 * @return the component's configuration, its parameters replaced by their
	 *         values.
	 */
	public HashMap<String, String> getConfiguration(int index,
			final HashMap<String, String> parameters) {

		HashMap<String, String> configuration = new HashMap<String, String>();
		// Works on a fresh copy, so the stored values keep their ${NAME} form. A parameter that is
		// not given becomes "". quoteReplacement keeps '$' and '\' in a value literal. E.g.
		// "port=${PORT}" with PORT=5 gives "port=5".
		for (Map.Entry<String, String> entry : configurations.get(index)
				.entrySet())
			configuration.put(entry.getKey(), PARAMETER.matcher(entry.getValue())
					.replaceAll(match -> Matcher.quoteReplacement(parameters
							.getOrDefault(match.group(1), ""))));
		return configuration;
	}

	/**
	 * @param parameters
	 *            values of the parameters
	 * @return an empty message if every parameter the setup uses is given and
	 *         not empty, else a message naming the missing ones.
	 */
	public String checkParameters(HashMap<String, String> parameters) {

		// A sorted set, so each name appears once and in order, e.g. "Please give the parameters:
		// A, B".
		Set<String> missing = new TreeSet<String>();
		for (HashMap<String, String> configuration : configurations)
			for (String value : configuration.values()) {
				Matcher matcher = PARAMETER.matcher(value);
				while (matcher.find())
					if (parameters.get(matcher.group(1)) == null
							|| parameters.get(matcher.group(1)).isEmpty())
						missing.add(matcher.group(1));
			}
		return missing.isEmpty() ? "" : "Please give the parameters: "
				+ String.join(", ", missing);
	}
}
