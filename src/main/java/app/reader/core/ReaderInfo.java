/*
 * Thin wrapper whose constructor ignores its context and whose getVersion returns
 * EpubUtil.getVersion unchanged.
 */
package app.reader.core;

import android.content.Context;

import app.reader.EpubUtil;

/**
 * Tells about the reader engine: its version is EpubUtil.getVersion.
 */
public class ReaderInfo
{
	public ReaderInfo(Context context)
	{
	}

	public String getVersion()
	{
		return EpubUtil.getVersion();
	}
}
