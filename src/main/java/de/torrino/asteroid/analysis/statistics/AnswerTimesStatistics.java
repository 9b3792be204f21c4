/*
 * Builds a histogram of answer times for a dump file. For each frame that has at least one button
 * record, the delay from the frame's receive time to the first button's timestamp is counted in a
 * map sorted by delay. getProperties then emits one row per distinct delay, in ascending order,
 * and a final row with the weighted average.
 */
package de.torrino.asteroid.analysis.statistics;

import de.torrino.asteroid.Property;
import de.torrino.asteroid.analysis.FrameKeyInfo;
import de.torrino.i18n.I18n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public class AnswerTimesStatistics extends AbstractBasicDumpFileStatistics {
	private static class Counter {
		/**
		 * Starts at 1 because a Counter is only created when its delay is first seen.
		 */
		private int counter = 1;

		public void advance() {
			counter++;
		}

		public int getCounter() {
			return counter;
		}

		public String toString() {
			return Integer.toString(counter);
		}
	}

	private SortedMap<Long, Counter> stats = new TreeMap<Long, Counter>();

	public void analyse(Collection<FrameKeyInfo> infos) {
		for (FrameKeyInfo info : infos) {
			if (!info.getButtons().isEmpty()) {
				// Only the first button of a frame is used; any later buttons in the same frame do
				// not affect the statistics.
				Long duration = info.getButtons().get(0).getTimestamp() - info.getFrameInfo().getReceiveTime();
				Counter counter = stats.get(duration);
				if (counter == null) {
					counter = new Counter();
					stats.put(duration, counter);
				} else {
					counter.advance();
				}
			}
		}
	}

	public String getTitle() {
		return I18n.getString("titleAnswerTimeStat");
	}

	public boolean needPreparation() {
		return false;
	}

	@Override
	protected String getLeftColumnAlign() {
		return "text-align:right";
	}

	public Collection<Property> getProperties() {
		Collection<Property> props = new ArrayList<Property>(stats.size() + 1);
		long average = 0;
		int frames = 0;
		for (Long duration : stats.keySet()) {
			Counter counter = stats.get(duration);
			props.add(new Property<String, Counter>(String.format("%d ms", duration), counter));
			// Sums each delay weighted by its count, e.g. delay 10 seen twice and delay 40 seen
			// once give (20 + 40) / 3 = 20 ms.
			average += duration * counter.getCounter();
			frames += counter.getCounter();
		}
		props.add(new Property<String, String>(I18n.getString("propAnswerTimeAverage"), String.format("%f ms", (double) average / frames)));
		return props;
	}
}
