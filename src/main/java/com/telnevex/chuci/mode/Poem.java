package com.telnevex.chuci.mode;

/**
 * Title and text of a poem, fixed at construction; getFormatTitle wraps the title in 《》, so 静夜思
 * becomes 《静夜思》.
 */
public class Poem {
	private final String title;
	private final String content;

	public Poem(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getFormatTitle() {
		return "《" + title + "》";
	}
}
