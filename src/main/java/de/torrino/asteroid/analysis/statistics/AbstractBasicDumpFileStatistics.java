package de.torrino.asteroid.analysis.statistics;

import de.torrino.asteroid.Property;

/**
 * The HTML report of a statistics: its title and a table of its properties. Subclasses may
 * replace the body.
 */
public abstract class AbstractBasicDumpFileStatistics implements DumpFileStatistics {

	/**
	 * A whole HTML page with the title and the body of this statistics.
	 */
	public String getHtmlReport() {
		StringBuilder b = new StringBuilder();
		appendOpenTag(b, "html");
		appendOpenTag(b, "head");
		appendTaggedText(b, getTitle(), "title");
		appendCloseTag(b, "head");
		appendOpenTag(b, "body");
		appendHtmlBody(b);
		appendCloseTag(b, "body");
		appendCloseTag(b, "html");
		return b.toString();
	}

	/**
	 * Appends this statistics as a section of a larger page.
	 */
	public void appendToHtml(StringBuilder b) {
		appendSection(b, "h2");
	}

	/**
	 * Appends the body of the page of {@link #getHtmlReport()}.
	 */
	protected void appendHtmlBody(StringBuilder b) {
		appendSection(b, "h1");
	}

	/**
	 * @return the style of the left column of the property table
	 */
	protected String getLeftColumnAlign() {
		return "text-align:left";
	}

	private void appendSection(StringBuilder b, String headingTag) {
		appendTaggedText(b, getTitle(), headingTag);
		appendOpenTag(b, "table", attr("border", 1));
		for (Property property : getProperties()) {
			appendOpenTag(b, "tr");
			appendOpenTag(b, "td", attr("style", getLeftColumnAlign()));
			appendText(b, String.valueOf(property.getKey()));
			appendCloseTag(b, "td");
			appendTaggedText(b, String.valueOf(property.getValue()), "td");
			appendCloseTag(b, "tr");
		}
		appendCloseTag(b, "table");
	}

	/**
	 * The share of a part in a whole, for instance "25.0 %".
	 */
	protected static String percentify(int part, int whole) {
		return whole == 0 ? "-" : String.format("%.1f %%", 100.0 * part / whole);
	}

	/**
	 * Appends an opening tag.
	 * @param tag the tag name
	 * @param attributes attributes made by {@link #attr(String, Object)}
	 */
	protected static void appendOpenTag(StringBuilder b, String tag, String... attributes) {
		b.append('<').append(tag);
		for (String attribute : attributes) {
			b.append(attribute);
		}
		b.append('>');
	}

	/**
	 * An attribute for {@link #appendOpenTag(StringBuilder, String, String...)}, its value escaped.
	 */
	protected static String attr(String name, Object value) {
		StringBuilder b = new StringBuilder(" ").append(name).append("=\"");
		appendText(b, String.valueOf(value));
		return b.append('"').toString();
	}

	/**
	 * Appends the text, escaped, between an opening and a closing tag.
	 */
	protected static void appendTaggedText(StringBuilder b, String text, String tag) {
		appendOpenTag(b, tag);
		appendText(b, text);
		appendCloseTag(b, tag);
	}

	protected static void appendCloseTag(StringBuilder b, String tag) {
		b.append("</").append(tag).append(">\n");
	}

	private static void appendText(StringBuilder b, String text) {
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
			}
		}
	}
}
