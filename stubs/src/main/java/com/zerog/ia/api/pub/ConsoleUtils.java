/*
 * Stand-in for the installer framework's API (a host program that can't be had): prompts read from
 * a console (standard input in the host) and text written to it. Answering "back", or the end of
 * the input, asks to go back to the previous step.
 */
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ConsoleUtils {
	public static final String BACK = "back";
	private static final int WIDTH = 79;

	private final BufferedReader in;
	private final PrintStream out;

	public ConsoleUtils(InputStream in, PrintStream out) {
		this.in = new BufferedReader(new InputStreamReader(in));
		this.out = out;
	}

	/**
	 * Reads one answer, trimmed. When required, an empty answer asks again.
	 */
	public String promptAndGetValue(String prompt, boolean required) throws PreviousRequestException {
		while (true) {
			String answer = read(prompt + ": ");
			if (!required || answer.length() > 0) {
				return answer;
			}
		}
	}

	/** An empty answer takes the default value. */
	public String promptAndGetValueWithDefaultValue(String prompt, String defaultValue) throws PreviousRequestException {
		String answer = read(prompt + " [" + defaultValue + "]: ");
		return answer.length() == 0 ? defaultValue : answer;
	}

	/** Asks until the answer is y(es) or n(o), in any case. */
	public boolean promptAndYesNoChoice(String prompt) throws PreviousRequestException {
		while (true) {
			String answer = read(prompt + " (Y/N): ").toLowerCase();
			if (answer.equals("y") || answer.equals("yes")) {
				return true;
			}
			if (answer.equals("n") || answer.equals("no")) {
				return false;
			}
		}
	}

	public void wprint(String text) {
		out.print(text);
		out.flush();
	}

	public void wprintln(String text) {
		out.println(text);
	}

	/** Prints the text with its lines broken between words to fit the console width. */
	public void wprintlnWithBreaks(String text) {
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			StringBuffer line = new StringBuffer();
			String[] words = lines[i].split(" ");
			for (int j = 0; j < words.length; j++) {
				if (line.length() > 0 && line.length() + 1 + words[j].length() > WIDTH) {
					out.println(line);
					line.setLength(0);
				} else if (j > 0) {
					line.append(' ');
				}
				line.append(words[j]);
			}
			out.println(line);
		}
	}

	private String read(String prompt) throws PreviousRequestException {
		wprint(prompt);
		String answer;
		try {
			answer = in.readLine();
		} catch (IOException e) {
			answer = null;
		}
		if (answer == null || answer.trim().equalsIgnoreCase(BACK)) {
			throw new PreviousRequestException();
		}
		return answer.trim();
	}
}
