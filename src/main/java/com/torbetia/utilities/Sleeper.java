package com.torbetia.utilities;

/**
 * Class that helps slow down any processed classes that want to make use of it
 * by sleeping between invocations.
 */
public class Sleeper 
{
	// INSTANCE VARIABLES
	/**
	 * The amount of time to sleep in milli seconds.
	 */
	private long interval;

	/**
	 * The time in mili seconds when sleep was last called, or 0 if not yet called.
	 */
	private long lastInvocation;

	/**
	 * The amount of time in milli seconds the class last slept.
	 */
	private long lastSleepAmount;

	// INSTANCE METHODS	
	/**
	 * Constructor has interval in mili seconds
	 * @param lInterval the time in mili seconds to sleep inbetween Threads.sleep calls.
	 */
	public Sleeper(long lInterval)
	{
		// A zero or negative interval is stored as 0, so sleepIfNecessary never sleeps.
		if(lInterval > 0)
			interval = lInterval;
		else
			interval = 0;
		lastSleepAmount = 0;
		lastInvocation = 0;
	}
	/**
	 * Records the current time as the last invocation.
	 */
	public void start()
	{
		invoked();
	}
	/**
	 * Sleeps for the rest of the interval if less than the interval has passed since the last invocation.
	 * @return True if it slept and false if not
	 */
	public boolean sleepIfNecessary()
	{
		boolean bSlept = false;
		// Before the first invocation this measures from now, so elapsed is about 0 and the first
		// call sleeps the whole interval.
		long lTimeSinceLastInvocation = getTimeNow() - getLastInvocationTime();

		if(lTimeSinceLastInvocation < getInterval())
		{
			// Sleeps only the rest of the interval, e.g. interval 3000 with 1200 elapsed sleeps
			// 1800. An interrupted sleep reports false.
			bSlept = sleep(getInterval() - lTimeSinceLastInvocation);
			lastSleepAmount = getInterval() - lTimeSinceLastInvocation;
		}
		else
		{
			// A call that does not sleep is an invocation too, so the next interval runs from now.
			invoked();
		}
		return bSlept;
	}
	/**
	 * Sleeps for the given time and records the invocation.
	 * @param lSleepTime Time in milli seconds.
	 * @return boolean type as sleep success or failure.
	 */
	public boolean sleep(long lSleepTime)
	{
		boolean bSleptWell = true;
		try
		{
			// A negative time makes Thread.sleep throw IllegalArgumentException, which is not
			// caught here.
			Thread.sleep(lSleepTime);
		}
		catch(InterruptedException ie)
		{
			bSleptWell = false;
			// The interrupt is kept for the caller to see.
			Thread.currentThread().interrupt();
		}
		finally
		{
			// Runs even when interrupted, so the invocation time is always updated.
			invoked();
		}
		return bSleptWell;
	}
	/**
	 * Returns the time in milli seconds of the last invocation of sleep or the current time
	 * if it has not been called yet.
	 * @return last invocation time in milli seconds
	 */
	public long getLastInvocationTime()
	{
		long lRet = 0;

		// 0 means sleep or start has never been called.
		if(lastInvocation > 0)
			lRet = lastInvocation;
		else
			lRet = getTimeNow();

		return lRet;
	}
	
	/**
	 * Sets the interval to the given amount in millis.
	 * @param nInterval The interval to sleep between. IE every three seconds, or 3000 milli seconds.
	 */
	public void setInterval(long nInterval)
	{
		if(nInterval > 0)
			interval = nInterval;
		else
			interval = 0;
	}
	public long getInterval()
	{
		return interval;
	}
	/**
	 * Gets the amount of time slept last call.
	 * @return Last amount slept
	 */
	public long getLastAmountSlept()
	{
		return lastSleepAmount;
	}
	public String toString()
	{
		StringBuffer sbString = new StringBuffer(40);

		sbString.append("Sleep interval of ").append(this.getInterval()).append(", last slept at ");
		sbString.append(this.getLastInvocationTime());
		return sbString.toString();
	}

	// UTILITY METHODS
	private long getTimeNow()
	{
		return (System.currentTimeMillis());
	}
	/**
	 * Called after any method causing a sleep in this class is called. Sets the lastInvocation
	 * variable to now.
	 */
	private void invoked()
	{
		lastInvocation = getTimeNow();
	}
} // End Sleeper class
