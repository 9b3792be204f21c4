package de.torrino.asteroid.analysis.statistics;

import de.torrino.asteroid.PropertyProvider;
import de.torrino.asteroid.analysis.FrameKeyInfo;

import java.util.Collection;

/**
 * Interface for statistics and reports of a dump file.
 *
 */
public interface DumpFileStatistics extends PropertyProvider {
	/**
	 * Receives the frame infos in order; some statistics compare consecutive entries.
	 */
	void analyse(Collection<FrameKeyInfo> infos);

	String getTitle();

	String getHtmlReport();

	void appendToHtml(StringBuilder b);

	boolean needPreparation();
}
