/*
 * A stateless Runnable that writes one log line through EpubUtil naming the engine version, read
 * when it runs.
 */
package app.reader;

/**
 * The task EpubUtil.postTask posts at the host's start: it logs the engine's version once the
 * posting thread's queue reaches it.
 */
class PendingTask implements Runnable
{
	@Override
	public void run()
	{
		EpubUtil.log("reader engine " + EpubUtil.getVersion());
	}
}
