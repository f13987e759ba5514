/*
 * doRegulate rewrites text for HTML display, each of its two steps skipped when the matching
 * ignore flag is set; with both flags true it returns the input unchanged, even null.
 */
package com.norbemex.haiyan.edu.util;

//将文本中的换行转换为<br>标签

public class ATHtmlRegular
{
	private boolean ignoreBrTag = false;
	private boolean ignoreEnterTag = false;

	public ATHtmlRegular()
	{
	}

	public boolean isIgnoreBrTag()
	{
		return ignoreBrTag;
	}

	public void setIgnoreBrTag(boolean ignoreBrTag)
	{
		this.ignoreBrTag = ignoreBrTag;
	}

	public boolean isIgnoreEnterTag()
	{
		return ignoreEnterTag;
	}

	public void setIgnoreEnterTag(boolean ignoreEnterTag)
	{
		this.ignoreEnterTag = ignoreEnterTag;
	}

	public String doRegulate(String sSource)
	{
		String sRet = sSource;
		if (!ignoreEnterTag)
		{
			// CRLF pairs are folded to LF first so each becomes one tag, e.g. "a\r\nb" gives
			// "a<br>b".
			sRet = sRet.replace("\r\n", "\n").replace("\n", "<br>");
		}
		if (!ignoreBrTag)
		{
			sRet = sRet.replace("<br><\n>", "<br>");
		}
		return sRet;
	}
}
