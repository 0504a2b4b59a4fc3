package com.renlaria.android.functions;

/**
 * Represents a boolean predicate function.
 * 
 * @param <Arg1>
 *            the type of arg 1
 */
public interface BoolFunction1<Arg1> {
	/**
	 * Call function, see function description and appropriate implementation
	 * 
	 * @param v
	 *            the domain value of function
	 * @return the result of predicate
	 */
	public boolean f(Arg1 v);
}
