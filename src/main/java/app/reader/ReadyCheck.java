/*
 * Abstract readiness test that subclasses answer through isReady.
 */
package app.reader;

abstract class ReadyCheck 
{
	abstract boolean isReady();
}
