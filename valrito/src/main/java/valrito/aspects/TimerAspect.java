package valrito.aspects;

import org.apache.log4j.Logger;

/**
 * Logs how long the timed methods took. The timing code is already woven into its callers; they
 * reach the logger through the accessor below.
 */
public class TimerAspect {

	private static Logger logger = Logger.getLogger(TimerAspect.class);

	/**
	 * One instance per class loader; aspectOf always returns it.
	 */
	private static final TimerAspect instance = new TimerAspect();

	public static TimerAspect aspectOf() {
		return instance;
	}

	/**
	 * The woven callers reach the private logger through this accessor, so its name must stay as
	 * it is for them to link.
	 */
	public static Logger ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger() {
		return logger;
	}
}
